/*
 * Runs a three-page swipeable guide and counts how many times it has been opened in the "count"
 * preferences file. onCreate builds the pager screen, adds one dot indicator per page, and
 * attaches three page fragments through FragmentAdapter. The dots and the pager stay in step both
 * ways: tapping a dot moves the pager to that page, and selecting a page enlarges its dot while
 * shrinking the others. initTab runs before the page listener is set, so imageViews is filled
 * before any page-change callback reads it.
 */
package gl.inet.newFeatures;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gl.inet.home.R;

import java.util.ArrayList;

public class GuideMain extends FragmentActivity {
	private ViewPager viewPager = null; // android-support-v4中的滑动组件
	private ImageView[] imageViews;  // 装ImageView数组 
    private ImageView imageView;
    private SharedPreferences preferences;
    private ViewGroup group,main;
    public int a=0;
    public int i=0;
    static final public String PREFS_NAME= "MyPrefsFile";
    static final public String FIRST_RUN = "first";
    int count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		preferences = this.getSharedPreferences("count", Context.MODE_WORLD_READABLE); 
		// Number of earlier openings; 0 when the key has never been stored.
		count = preferences.getInt("count", 0);

			main = (ViewGroup) getLayoutInflater().inflate(R.layout.guide_main, null);
			viewPager = (ViewPager) main.findViewById(R.id.viewpager); 
			group = (ViewGroup)main.findViewById(R.id.viewGroup);
			initTab();
			setContentView(main);
		
		initViewPager();
		viewPager.setOnPageChangeListener(new GuidePageChangeListener()); // 页面变化时的监听器
		SharedPreferences.Editor editor = preferences.edit();//存入数据
		                    
		// Pre-increment stores the new total, so a read of 0 is saved as 1.
		editor.putInt("count", ++count);//存放数据
		                    
		editor.commit();//完成提交
	}
	private void initTab() {     
        // Three dots, one for each of the three fragments added in initViewPager; onPageSelected
        // indexes this array by page position, so both counts must change together.
        imageViews = new ImageView[3];      
        // The loop counter is the field i, so it is left at 3 after setup.
        for (i = 0; i < imageViews.length; i++) {   
            imageView = new ImageView(this);   
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,   
                    ViewGroup.LayoutParams.WRAP_CONTENT)); 
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,   
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            
            lp.setMargins(40, 40, 40, 30);
            imageView.setLayoutParams(lp);
            imageViews[i] = imageView;   
            //设置第一个风景点为选中状态  
            if (i == 0) {   
            	imageViews[i].setBackgroundResource(R.drawable.dot32px);   
            } else {   
                imageViews[i].setBackgroundResource(R.drawable.dot24px);   
            }
            imageViews[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Maps the tapped dot back to its index by reference; every listener sits on
					// an element of imageViews, so where finds a match.
					viewPager.setCurrentItem(where(imageViews,(ImageView) v));
				}
			});
            group.addView(imageViews[i]);   
        }

    } 
	/**
	 * Linear search comparing references, not content; returns the first matching index, or -1
	 * when v is not in the array.
	 */
	public int where(ImageView[] imageViews,ImageView v) {
		for (int i = 0; i < imageViews.length; i++)
	    {
	        if (imageViews[i] == v)
	            return i;
	    }

	    return -1;
	}
	private void initViewPager() {
		ArrayList<Fragment> fragmentArray = new ArrayList<Fragment>();
		fragmentArray.add(new Fragment_onepage());
		fragmentArray.add(new Fragment_twopage());
		fragmentArray.add(new Fragment_threepage());
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentArray));
		viewPager.setCurrentItem(0);
	}
	
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
        	
            for (int i=0;i<imageViews.length;i++){
            	// Marks the selected dot large on every pass and resets each other index to small,
            	// so only position ends large; for position 2, dots 0 and 1 become small.
            	imageViews[position].setBackgroundResource(R.drawable.dot32px);
            	if(position!=i){
            		imageViews[i].setBackgroundResource(R.drawable.dot24px);
            	}
            }
        }

    }
}
