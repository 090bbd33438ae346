/*
 * Lists the saved routers and lets the user select, edit, delete or add one. The adapter reports
 * edit and delete taps to handler, which pushes a RouteInfoController or asks for confirmation.
 * Tapping a row makes it the current device and closes the activity. The add button opens the
 * welcome screen, and a successful ON_MSG_ADDDEVICE from the service refreshes the list. refresh
 * rebuilds the list from RouteService and keeps the highlighted row in step with the current
 * device.
 */
package gl.inet.router;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;
import gl.inet.home.R;
import gl.inet.welcome.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteManageController extends BaseController implements View.OnClickListener{
	
	public  ListView deviceView;
	private RouteManageAdapter adapter;

	public RouteInfoController routerInfo;

	private RouteService rs = RouteService.getInstance();
	  
	private AlertDialog devAlertD = null;
	  
	@SuppressLint("HandlerLeak")
	private  Handler handler = new Handler(){
	  @Override
	  public void handleMessage(Message msg) {
		  super.handleMessage(msg);
		  switch(msg.what){
		  	case ServiceMsg.ON_MSG_DEV_EDIT:
		  		RouteInfoController ctrl = new RouteInfoController();
				ctrl.setParent(getParent());
				// Mode 0 with index edits the tapped row, and back then pops to this list instead
				// of finishing the activity.
				ctrl.setOnBackFinish(false);
				ctrl.mode = 0;
				ctrl.index = msg.arg1;
				getParent().pushController(0, ctrl);
		   		break;
		  	case ServiceMsg.ON_MSG_DEV_DELETE:
		  		final int position = msg.arg1;
				RouteDevice dev =  rs.getDevice(position);
				devAlertD =  new AlertDialog.Builder(getActivity())
		  				.setTitle(GuiUtil.GUI_ACTION_WARNING)
		  				.setMessage(Const.INET_STORAGE_CONFIRM_DELETE + dev.getDdns() + "？")
		  				.setPositiveButton(GuiUtil.GUI_ACTION_YES, new DialogInterface.OnClickListener() {
		  					@Override
		  					public void onClick(DialogInterface dialog, int whichButton) {
		  						// When the current device is deleted, the highlight moves to row 0
		  						// before the list shrinks.
		  						if(rs.getCurrentDeviceIndex() == position){
		  							adapter.setSelectItem(0);
		  						}
		  						rs.deleteDevice(position);
		  						refresh(true);
									devAlertD.dismiss();
		  					}
		  				})
		  				.setNegativeButton(GuiUtil.GUI_ACTION_NO, new DialogInterface.OnClickListener() {
		  					@Override
		  					public void onClick(DialogInterface dialog, int whichButton) {	
		  						devAlertD.dismiss();
		  					}
		  				}).show();

		   		break;
		  }
	  }
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.device, container, false);
		
		deviceView = (ListView) v.findViewById(R.id.device_list);
		deviceView.setVisibility(View.VISIBLE);
		deviceView.setOnItemClickListener(deviceItemClick);
		deviceView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		deviceView.setFocusableInTouchMode(true);
		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		adapter = new RouteManageAdapter(RouteManageController.this, list, handler);
		
		View titleBar = getActivity().findViewById(R.id.title_bar); 
		
		// Falls back to the activity's title bar buttons when the base controller has not set
		// them.
		if(left == null){
			left = (Button) titleBar.findViewById(R.id.back);
		}
		
		if(right == null){
			right = (Button) titleBar.findViewById(R.id.ok);
		}
		 
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				RouteManageController.this.getActivity().finish();
			}     
        });
        left.setText(BaseConst.GUI_ACTION_BACK);

        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(RouteManageController.this.getActivity(), WelcomeActivity.class);
				 // Tells the welcome screen it was opened from here.
				 intent.putExtra("hasBase", true);
				 RouteManageController.this.getActivity().startActivityForResult(intent, 0);
			}
        });
        right.setText(BaseConst.GUI_ACTION_ADD);
        title.setVisibility(View.VISIBLE);
        
        title.setText(BaseConst.GUI_LABEL_DEVICE);
        
		// Paired with unRegisterController in onDestroyView, so service messages reach
		// onHandleMessage only while the view exists.
		rs.registerController(this);
		refresh(true);
		return v;
	}
		
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		rs.unRegisterController(this);
	}
	
	
	AdapterView.OnItemClickListener deviceItemClick = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
			// The row position is taken as the device index in RouteService.
			RouteManageController.this.getActivity().finish();
			rs.setCurrentDeviceIndex(position);
		}
	}; 
	
	/**
	 * With select true, the current device is highlighted unless its index is -1; with false, the
	 * highlight is cleared. Each call wraps the adapter in a new SlideExpandableListAdapter.
	 */
	public void refresh(boolean select){
		ArrayList<HashMap<String, Object>> list = rs.getDeviceList();
		adapter.update(list);
	
		deviceView.setAdapter(new SlideExpandableListAdapter(
				adapter,
				R.id.device_expandable_toggle_button,
				R.id.device_expandable));
		
		if(select){
			if(rs.getCurrentDeviceIndex() != -1){
				adapter.setSelectItem(rs.getCurrentDeviceIndex());
			}
		}else{
			adapter.setSelectItem(-1);
		}
		adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Clears the highlight without reloading the list.
	 */
	public void unloadView(){
		adapter.setSelectItem(-1);
		adapter.notifyDataSetInvalidated();
	}

	protected void onHandleMessage(Message msg){
		boolean success = msg.getData().getBoolean("success");
		switch(msg.what){
			case ServiceMsg.ON_MSG_ADDDEVICE:
				if(success){
					refresh(true);
				}
				 break;
		}
	}

	@Override
	public void onClick(View v){}
}
