/*
 * List adapter that shows one row per map in the list, using the map's titleKey entry as the row
 * text. A radio image marks the row whose position equals selectItem. Rows are recycled through a
 * ViewHolder stored in each view's tag.
 */
package gl.inet.base;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ParamSettingAdaptor extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> list;
	protected BaseController ctrl;
	private LayoutInflater layoutInflater;
	/**
	 * -1 means no row is selected, so every row gets the plain radio image.
	 */
	private int selectItem =-1;  
	private String titleKey;

	public ParamSettingAdaptor(BaseController ctrl,
			ArrayList<HashMap<String, Object>> list) {
		this.ctrl = ctrl;
		this.list = list;
		titleKey = "title";
		layoutInflater = LayoutInflater.from(ctrl.getActivity());
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list != null ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			
			// Inflation and view lookups happen only for new rows. Recycled rows reuse the holder
			// from their tag.
			convertView = layoutInflater.inflate(
					R.layout.monitor_param_setting_listitem, null);
			
			 holder.title=(TextView)convertView.findViewById(R.id.monitor_param_setting_list_title);
             holder.img=(ImageView)convertView.findViewById(R.id.monitor_param_setting_list_image);
             convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> map = list.get(position);
		// Each map must hold a value under titleKey, because calling toString on a missing entry
		// throws NullPointerException.
		holder.title.setText(map.get(titleKey).toString());
		holder.title.setTextColor(Color.BLACK);

		if (selectItem==position) {
            holder.img.setBackgroundDrawable(
            		ctrl.getActivity().getResources().
                 getDrawable(R.drawable.setting_radio_press));
		}
		else
		{
		    // This branch is needed because a recycled row may still carry the pressed image from
		    // an earlier position.
		    holder.img.setBackgroundDrawable(
		    		ctrl.getActivity().getResources().
                    getDrawable(R.drawable.setting_radio));
		   }
		return convertView;
	}
	
	/**
	 * The list is swapped without notifyDataSetChanged, so shown rows change only after that call
	 * or another refresh.
	 */
	public void update(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
	}

	//set the selected index of the list.
	public void setSelectItem(int selectItem){
		this.selectItem=selectItem;
	}
	
	//get the selected index of the list.
	public int getSelectItem(){
		return this.selectItem;
	}
	 //the map key of the list item title
	public String getTitleKey() {
		return titleKey;
	}

	/**
	 * Takes effect on rows drawn after the change, for example after the next
	 * notifyDataSetChanged.
	 */
	public void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}

	
    public final class ViewHolder{
		
		  public TextView title;
		  public ImageView img;
		
	}
}
