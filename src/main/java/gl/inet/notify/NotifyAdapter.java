/*
 * List adapter for notification entries, where row 0 is a hidden image header and each later row
 * shows one map from the list, offset by one. getView recycles rows through holder objects stored
 * in the view tag and picks the holder by view type. A handler and two updateView methods let
 * other code hide a row's flag in place; they need setListView to have been called first.
 */
package gl.inet.notify;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;

import gl.inet.base.BaseController;
import gl.inet.base.ImageLoader2;
import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

public  class NotifyAdapter extends BaseAdapter {

	
	/**
	 * The three-argument constructor replaces this with the caller's list itself, so later changes
	 * to that list, and reset, are shared with the caller.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater layoutInflater;
	private PullRefreshAndLoadMoreListView listView;
	
	protected BaseController ctrl = null;
	
	final int TYPE_img = 0;
	final int TYPE_detail = 1;
	
	/**
	 * This form leaves ctrl null and keeps the empty list.
	 */
	public NotifyAdapter(BaseController ctl) {
		layoutInflater = LayoutInflater.from(ctl.getActivity());
	}
	public NotifyAdapter(BaseController ctl,
			ArrayList<HashMap<String, Object>> list2, Handler handler) {
		layoutInflater = LayoutInflater.from(ctl.getActivity());
		this.ctrl =ctl;
		this.list = list2;
		
		
	}
	public void setListView(PullRefreshAndLoadMoreListView listView)
	{
		this.listView = listView;
	}
	public void reset(){
		 list.clear();
	 }
	@Override
	public int getCount() {
		// One extra row for the header; for example, 5 entries give 6 rows.
		return list != null ? list.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewDetHolder Detholder = null;
		ViewIMGHolder IMGholder = null;
		// Because getViewTypeCount reports two types, the ListView only hands back a convertView
		// of the same type, so the tag cast below matches the holder created for it.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			//img
			case TYPE_img:
				try {
					convertView = layoutInflater.inflate(R.layout.notify_img_item, parent ,false);
					IMGholder = new ViewIMGHolder();
					IMGholder.img = (ImageView) convertView.findViewById(R.id.News_Pic);
					IMGholder.text = (TextView) convertView.findViewById(R.id.News_Title);
					IMGholder.position = position;
					convertView.setVisibility(View.GONE);
					convertView.setTag(IMGholder);
				} catch (Exception e) {
					e.printStackTrace();
					return convertView;
				}
				break;
			//detail
			case TYPE_detail:
				try {
					convertView = layoutInflater.inflate(R.layout.notify_listitem, parent ,false);
					convertView.setBackgroundResource(R.drawable.movie_list_background_select);
					
					Detholder = new ViewDetHolder();
					Detholder.titel = (TextView) convertView.findViewById(R.id.notify_title);
					Detholder.flag = (TextView) convertView.findViewById(R.id.flag);
					Detholder.detail = (TextView) convertView.findViewById(R.id.notify_detail);
					Detholder.date = (TextView) convertView.findViewById(R.id.notify_date);
					Detholder.icon = (ImageView) convertView.findViewById(R.id.btn_icon);
					convertView.setTag(Detholder);
				} catch (Exception e) {
					e.printStackTrace();
					return convertView;
				}
				break;
			}	
			
		} else {
			switch (type) {
			case TYPE_img:
				try {
					IMGholder = (ViewIMGHolder) convertView.getTag();
				} catch (Exception e) {
					e.printStackTrace();
					return convertView;
				}
				break;
			case TYPE_detail:
				try {
					Detholder = (ViewDetHolder) convertView.getTag();
					
				} catch (Exception e) {
					e.printStackTrace();
					return convertView;
				}
				break;
			}
		}
		//do with the object.
		switch (type) {
		case TYPE_img:
			try {
				HashMap<String, Object> map = list.get(position);
				String photoUrl = "http://www.vendor.example/w/wp-content/uploads/2013/12/10.jpg";
				try {
					ImageLoader2 ld = new ImageLoader2();
					ld.showImageAsyn(IMGholder.img,photoUrl,R.drawable.gl_inet_log);
				} catch (Exception e) {
					e.printStackTrace();
				}
				IMGholder.img.setVisibility(View.GONE);
			} catch (Exception e) {	e.printStackTrace();}	
			break;
		case TYPE_detail:
			try {
				// A recycled row may carry a hidden flag from an earlier entry, so the flag is
				// made visible before the viewed check decides again.
				Detholder.flag.setVisibility(View.VISIBLE);
				// Entry rows start at position 1, so position 1 shows list index 0.
				HashMap<String, Object> map = list.get(position - 1);
				String title = map.get("title").toString();
				// A missing key or non-numeric value throws here, and the catch leaves the row
				// partly filled from its previous use.
				int flag = Integer.parseInt(map.get("categroy").toString());
				int review = Integer.parseInt(map.get("viewed").toString());
				String pic = map.get("picture").toString();
				Log.i("click","pic ==" + pic);
				String date = map.get("publish").toString();
				ImageLoader2 ld = new ImageLoader2();
				// categroy 1 to 4 picks the fallback drawable for loading the picture URL; other
				// values load no icon.
				if(flag==1){
					try {
						ld.showImageAsyn(Detholder.icon,pic,R.drawable.discount48px);
					} catch (Exception e) {	e.printStackTrace();}
				}else if(flag==2){
					try {
						ld.showImageAsyn(Detholder.icon,pic,R.drawable.fireware_update);
					} catch (Exception e) {	e.printStackTrace();}
				}else if(flag==3){
					try {
						ld.showImageAsyn(Detholder.icon,pic,R.drawable.news_product80px);
					} catch (Exception e) {	e.printStackTrace();}
				}else if(flag==4){
					try {
						ld.showImageAsyn(Detholder.icon,pic,R.drawable.story80px);
					} catch (Exception e) {	e.printStackTrace();}
				}
				// viewed equal to 1 hides the flag but keeps its space in the layout.
				if(review== 1){
					Detholder.flag.setVisibility(View.INVISIBLE);
				}
				Detholder.titel.setText(title);
				Detholder.date.setText(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return (position ==0) ? TYPE_img : TYPE_detail;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Expects message 1 with the row position in arg1 and the entry map in obj; it runs on the
	 * thread that created the adapter.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int pos = msg.arg1;
				HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
				updateView(pos,map);
				break;
			}
		}
	};
	public Handler getHandler()
	{
		return handler;
	}
	public void updateView(int index,HashMap<String, Object> map){

		// Converts the adapter position into an index among the visible child rows; for example,
		// first visible 3 and index 5 give child 2. Rows scrolled above the top return early.
		int visiblePos = listView.getFirstVisiblePosition();
		int offset = index - visiblePos;
		if(offset<0){return;}
		View view = listView.getChildAt(offset);
		ViewDetHolder holder=(ViewDetHolder) view.getTag();
		// This overload reads the "id" key of the passed map.
		int review =Integer.parseInt(map.get("id").toString());
		if(review == 1){
			holder.flag.setVisibility(View.INVISIBLE);
		}
	}
	public void updateView(int index){
        int visiblePos = listView.getFirstVisiblePosition();
        int offset = index - visiblePos;
        if(offset<0){return;}
        // This overload looks the map up itself at list index index and reads its "review" key.
        HashMap<String, Object> map = list.get(index);
        View view = listView.getChildAt(offset);
        ViewDetHolder holder=(ViewDetHolder) view.getTag();
        int review =Integer.parseInt(map.get("review").toString());
        if(review == 1){
            holder.flag.setVisibility(View.INVISIBLE);
        }
    }
	/**
	 * Holder for entry rows, kept as the view tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewDetHolder {
		public TextView titel;
		public TextView flag;
		public TextView detail;
		public TextView date;
		public ImageView icon;
		public int position;
	}

	public class ViewIMGHolder {
		public ImageView img;
		public int position;
		public TextView text;
	}
}
