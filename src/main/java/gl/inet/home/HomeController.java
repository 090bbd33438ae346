/*
 * Drives the home screen for the currently selected router: feature tiles, a shortcut menu for
 * Wi-Fi and reboot, and a title bar that shows login progress. onCreate registers with the route,
 * storage and notification services, and onDestroy drops them. onCreateView registers with the
 * system and download services, and onDestroyView drops those. onCreateView rewires the activity's
 * title bar, wires the tiles, fills their labels and the title, then starts autoLogin. Service
 * results come back through onHandleMessage, which updates labels, title and the loading
 * animation, or opens the setup or login screens.
 */
package gl.inet.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.BasePopmenu;
import gl.inet.base.GuiUtil;
import gl.inet.base.ParamSettingAdaptor;
import gl.inet.common.Const;
import gl.inet.common.NotifyService;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;
import gl.inet.common.SystemService;
import gl.inet.download.DownloadActivity;
import gl.inet.download.DownloadService;
import gl.inet.monitor.MonitorActivity;
import gl.inet.monitor.VideoService;
import gl.inet.router.RouteLoginController;
import gl.inet.router.RouterConfigActivity;
import gl.inet.router.RouterManageActivity;
import gl.inet.storage.StorageActivity;
import gl.inet.storage.StorageService;
import gl.inet.welcome.SetupActivity;
import gl.inet.welcome.WelcomeActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeController extends BaseController{

	/**
	 * Title-bar image that shows either the loading animation or the refresh icon; onDestroy sets
	 * it to null.
	 */
	private ImageView animView;
	private TextView monitorText;
	private TextView downloadText;
	private TextView storageText;
	private TextView settingText;
	private TextView shortcutText;
	
	private View rootView;
	private View monitorView;
	private View downloadView;
	private View storageView;
	private View settingView;
	private View shortcutView;

	private Dialog shortcutDialog;
	
	private ParamSettingAdaptor loginAdapter;
	/**
	 * The service fields hold shared instances from getInstance(), so the current device and the
	 * auto-login flag they keep are not owned by this controller.
	 */
	private RouteService rs = RouteService.getInstance();
	private SystemService ss2 = SystemService.getInstance();
	private VideoService vs = VideoService.getInstance();
	private DownloadService ds = DownloadService.getInstance();
	private StorageService ss = StorageService.getInstance();
	private NotifyService ns = NotifyService.getInstance();
	
	private BasePopmenu menu;
	
	private String TAG = "click";
	/**
	 * Loading animation last loaded by autoLogin; a one-shot pre-draw listener starts it.
	 */
	private AnimationDrawable anim = null;
	private PopupWindow popupWindow;
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// These three are registered here and released in onDestroy, so they keep delivering
		// messages while the view is destroyed and created again.
		rs.registerController(this);
		ss.setActivity(getActivity());
		ss2.setActivity(getActivity());
		vs.setActivity(getActivity());
		ss.registerController(this);
		ns.registerController(this);
		loginAdapter = new ParamSettingAdaptor(this, null);
		loginAdapter.setTitleKey("ddns");
		
		menu = new BasePopmenu(getActivity(),250,50);
	}
	
	/**
	 * Looks up each tile inside its layout, attaches click handlers and sets the text colours. It
	 * must run before updateButton or resetButton, which write to the TextView fields it assigns.
	 * Every tile except the shortcut first asks rs.checkDeviceUI() and does nothing if that is
	 * false; activities are started through the host activity with request code 0.
	 */
	public void initHomeButton(View v){
		View monitorlay = v.findViewById(R.id.monitor_lay);
		View downloadlay = v.findViewById(R.id.downlaod_lay);
		View storagelay = v.findViewById(R.id.storage_lay);
		View settinglay = v.findViewById(R.id.setting_lay);
		View shortcutlay = v.findViewById(R.id.shortcut_lay);
		
		monitorView = monitorlay.findViewById(R.id.monitor_layout_view);
		downloadView = downloadlay.findViewById(R.id.download_layout_view);
		storageView = storagelay.findViewById(R.id.storage_layout_view);
		settingView = settinglay.findViewById(R.id.setting_layout_view);	
		shortcutView = shortcutlay.findViewById(R.id.shortcut_layout_view);	
		
		monitorView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Monitoring needs both the router check and the video service check to pass.
				if(!rs.checkDeviceUI() || !vs.checkVideoUI()){//判断路由器是否支持
					return;
				}
				Intent intent = new Intent(getActivity(), MonitorActivity.class);
				getActivity().startActivityForResult(intent,0);
			}
		
		});
		
		downloadView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.i(TAG, "click monitorView");
				if(!rs.checkDeviceUI()){//判断路由器是否支持
					return;
				}
				// Without storage only a notice is shown; with storage the download screen also
				// needs rs.checkVerison171() to pass.
				if(!ss.hasStorage()){  //判断路由器是否有存储空间
					GuiUtil.applyNotify(getActivity(),Const.INET_STORAGE_NOSTORAGE_AVAILABLE, false);
					
				}else{
					if(!rs.checkVerison171()) {
						return;
					}
					Intent intent = new Intent(getActivity(), DownloadActivity.class);
					getActivity().startActivityForResult(intent,0);
				}			
			}
		
		});
		
		storageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(!rs.checkDeviceUI()){//判断路由器是否支持
					return;
				}
				// Same storage gate as the download tile, without the version check.
				if(!ss.hasStorage()){  //判断路由器是否有存储空间
					GuiUtil.applyNotify(getActivity(),Const.INET_STORAGE_NOSTORAGE_AVAILABLE, false);
					
				}else{
					Intent intent = new Intent(getActivity(), StorageActivity.class);
					getActivity().startActivityForResult(intent,0);	
				}				
				
			}
		
		});
		
		settingView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(!rs.checkDeviceUI()){//判断路由器是否支持
					return;
				}
				Intent intent = new Intent(getActivity(), RouterConfigActivity.class);
				getActivity().startActivityForResult(intent,0);		
			}
		
		});
		
		shortcutView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only a logged-in current device gets the menu, which keeps showOpMenu from
				// reading a null device when it is reached from here.
				RouteDevice dev = rs.getCurrentRouteDevice();
				if(dev == null){
					return;
				}
				
				if(!dev.isLogged()){
					return;
				}
				showOpMenu(v);
			}
		
		});
		
		 monitorText = (TextView)monitorlay.findViewById(R.id.monitor_textview);
		 downloadText = (TextView)downloadlay.findViewById(R.id.download_textview);
		 storageText = (TextView)storagelay.findViewById(R.id.storage_textview);
		 settingText = (TextView)settinglay.findViewById(R.id.setting_textview);
		 shortcutText = (TextView)shortcutlay.findViewById(R.id.shortcut_textview);
		
		 monitorText.setTextColor(Color.BLACK);
		 downloadText.setTextColor(Color.BLACK);
		 storageText.setTextColor(Color.BLACK);
		 settingText.setTextColor(Color.BLACK);
		 shortcutText.setTextColor(Color.BLACK);
	
		
	}
	
	/**
	 * Builds a popup from the common dialog layout with a Wi-Fi toggle and a reboot button for the
	 * current device, and shows it only when that device is logged in. The background drawable,
	 * together with the outside-touchable and focusable settings, lets a tap outside or Back
	 * dismiss it.
	 */
	public void showPopupWindow(View v){
		//设置contentView
				View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.common_dialog, null);
				popupWindow = new PopupWindow(getActivity());
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
		        popupWindow.setContentView(contentView);
		        
		        popupWindow.setAnimationStyle(R.style.MyDialogStyleTop);
				
				Button closeWifi = (Button)contentView.findViewById(R.id.close_wifi);
				Button rebootWifi = (Button)contentView.findViewById(R.id.reboot);
				
				final RouteDevice dev = rs.getCurrentRouteDevice();
				if(dev.isLogged()){
					closeWifi.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							if(dev.isWifiOpen){
								showProgress(Const.INET_HOME_WIFICLOSE);
							}else{
								showProgress(Const.INET_HOME_WIFIOPEN);
							}
							// The second argument is the opposite of the current state: with Wi-Fi
							// open, the progress text is the closing one and false is passed.
							rs.closewifiAsync(dev,!dev.isWifiOpen);
							popupWindow.dismiss();
						}
					});
					
					rebootWifi.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							showProgress(Const.INET_CONFIG_REQUEST_REBOOT_CONFIG_INFO);
							rs.rebootAsync();
							popupWindow.dismiss();
						}
					});
				
					
					int xPos = 0;
			        // Because of Gravity.BOTTOM the y offset is measured up from the bottom edge;
			        // a view with bottom 400 and height 100 gives 500 pixels.
			        popupWindow.showAtLocation(shortcutText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, xPos, v.getBottom() + v.getHeight());
				}
	}
	
    @Override
	public void onPause () {
		super.onPause ();
		Log.i("lifeciycle", "onPause");
	}
    
    @Override
	public void onResume () {
		super.onResume ();
		// Each return to this screen shows the first loading frame again.
		animView.setImageResource(R.drawable.loading_01);
		Log.i("lifeciycle", "onResume");
		
	}
    
    @Override
	public void onDestroyView () {
		super.onDestroyView ();
		// onCreateView registers with these again.
		ss2.unRegisterController(this);
		ds.unRegisterController(this);
	}
    
    @Override
	public void onDestroy () {
		super.onDestroy ();
		Log.i("lifeciycle", "onDestroy");
		// No message may reach the views dropped below (a new controller takes over when the
		// phone turns).
		rs.unRegisterController(this);
		ss.unRegisterController(this);
		ns.unRegisterController(this);
		animView=null;
		title.setText(" ");
		title = null;
	}
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState){
		Log.i("lifeciycle", "onCreateView");
		// attachToRoot is false; the returned view is added by the caller of onCreateView.
		rootView = inflater.inflate(R.layout.home, container, false);
		
		// The title bar belongs to the host activity, so its views are shared and are set up again
		// each time this view is created.
		View titleBar = getActivity().findViewById(R.id.title_bar2);
		title = (TextView)getActivity().findViewById(R.id.title);
		if(title != null){
			title.setVisibility(View.VISIBLE);
		}
		LinearLayout left = (LinearLayout)titleBar.findViewById(R.id.back);
		
		int width = getActivity().getResources().getDrawable(R.drawable.glinet3).getIntrinsicWidth();
		int height = getActivity().getResources().getDrawable(R.drawable.glinet3).getIntrinsicHeight();
		
		// Any earlier logo container, which carries id 1, is removed before the new one is added,
		// so creating the view again replaces the logo instead of stacking another. The new
		// container takes the intrinsic size of the logo drawable.
		View subView = titleBar.findViewById(1);
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setId(1);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, height);
		ll.setLayoutParams(lp1);
		ll.setGravity(Gravity.CENTER);
		
		left.removeView(subView);
		
		left.addView(ll, lp1);
	
		
		ll.setBackgroundResource(R.drawable.glinet3);
		
		left.setBackgroundResource(R.drawable.ok_select);
		title.setText(BaseConst.GUI_ACTION_LOGIN);

		animView = (ImageView)titleBar.findViewById(R.id.anim);
		animView.setImageResource(R.drawable.loading_01);

		left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				rs.setAutoLogin(false);//切换路由器前处理
				getParent().popController(0);
			}
		
		});
		
		Button right = (Button)titleBar.findViewById(R.id.ok);
		left.setVisibility(View.VISIBLE);
		// Tapping the left area opens router management when routes exist; otherwise it opens the
		// welcome screen with hasBase set.
		left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!rs.empty()) {
					Intent intent = new Intent(getActivity(),
							RouterManageActivity.class);
					getActivity().startActivityForResult(intent, 0);
				}else{
					Intent intent = new Intent(getActivity(), WelcomeActivity.class);
					intent.putExtra("hasBase", true);
					startActivityForResult(intent,0);
				}
				
			}
		
		});
		// The right button stays hidden, and its listener does nothing.
		right.setVisibility(View.INVISIBLE);
		right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		
		});
		right.setText(BaseConst.GUI_ACTION_ADD);
		
		// Order matters here: initHomeButton assigns the label fields that updateButton writes,
		// and animView is assigned above before autoLogin uses it.
		initHomeButton(rootView);
		updateButton();
		updateTitle();
				
		autoLogin();		
		// ss2 and ds are registered here and released in onDestroyView, matching the lifetime of
		// the view.
		ss2.registerController(this); //监听信号
		ds.registerController(this);
		
		ns.getNotifyListAsync();  //获取系统消息列表
		
		// Tapping the refresh icon shows the refreshing text and runs autoLogin again, which is
		// how the user retries after a failure.
		animView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				animView.setImageResource(R.drawable.loading_01);
				title.setText(getActivity().getString(R.string.LOG_MSG_ABOUT_REFRESH));
				autoLogin();
			}
			
		});
		
		return rootView;
	}
	
	
	//代码默认布局
	public void showOpMenu2() {
		// Shows the shortcut actions as a plain list in a dialog. The first entry is labelled
		// close or open Wi-Fi from dev.isWifiOpen, and the second is reboot.
		final RouteDevice dev = rs.getCurrentRouteDevice();
		View v = View.inflate(getActivity(), R.layout.menu_list, null);
		ListView lv = (ListView) v.findViewById(R.id.menu_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (shortcutDialog.isShowing()) {
					shortcutDialog.dismiss();
				}
			}
		});
	
		HashMap<String, Object> h1 = new HashMap<String, Object>();
		if(dev.isWifiOpen){
			h1.put("title", BaseConst.GUI_ACTION_CLOSEWIFI);
		}else{
			h1.put("title", BaseConst.GUI_ACTION_OPENWIFI);
		}
		
		HashMap<String, Object> h2 = new HashMap<String, Object>();
		h2.put("title", BaseConst.GUI_ACTION_REBOOT);
		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		list.add(h1);
		list.add(h2);
		
		String[] sw = new String[2];
		if(dev.isWifiOpen){
			sw[0] = BaseConst.GUI_ACTION_CLOSEWIFI;
		}else{
			sw[0] = BaseConst.GUI_ACTION_OPENWIFI;
		}
		sw[1] = BaseConst.GUI_ACTION_REBOOT;
		// The list view is backed by the string array sw, which holds the same two labels.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1, sw);
		
		lv.setAdapter(adapter);
		shortcutDialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		shortcutDialog.addContentView(v,params);
		shortcutDialog.show();
	}
	    
	
	/**
	 * Rebuilds the shared popup menu each time, dismissing and clearing it first so items from an
	 * earlier showing are not kept. A logged-in device gets a Wi-Fi toggle and a reboot entry,
	 * each preceded by a separator; otherwise the menu is shown with no items. Each action shows a
	 * progress message that onHandleMessage closes on ON_MSG_CONFIG_WIFICTRL or
	 * ON_MSG_CONFIG_REBOOT.
	 */
	public void showOpMenu(View v) {

		menu.dismiss();
		menu.clear();
		
		menu.setTextSize(17);
		menu.setBackground(R.drawable.storage_list_popmenu_select, R.drawable.popupmenu_press);
		TextView item = null;
		
		final RouteDevice dev = rs.getCurrentRouteDevice();
		if(dev.isLogged()){
			menu.addSeperator();
			
			if(dev.isWifiOpen){
				item = menu.addMenu(BaseConst.GUI_ACTION_CLOSEWIFI);
			}else{
				item = menu.addMenu(BaseConst.GUI_ACTION_OPENWIFI);
			}
			
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(dev.isWifiOpen){
						showProgress(Const.INET_HOME_WIFICLOSE);
					}else{
						showProgress(Const.INET_HOME_WIFIOPEN);
					}
					rs.closewifiAsync(dev,!dev.isWifiOpen);
					menu.dismiss();
				}

			});
			
			menu.addSeperator();
			item = menu.addMenu(BaseConst.GUI_ACTION_REBOOT);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgress(Const.INET_CONFIG_REQUEST_REBOOT_CONFIG_INFO);
					rs.rebootAsync();
					menu.dismiss();
				}
			});
		}
	
		menu.show(v, Gravity.CENTER, 0, v.getBottom()+v.getHeight());
	}

	@Override
	protected void onHandleMessage(Message msg){
		// A controller restored on another tab when the phone turned has no views yet, and one
		// destroyed has none left: onCreateView shows the state anew.
		if(animView == null){
			return;
		}
		// Every message carries success, description and indication in its data bundle. Missing
		// keys read as false, null and 0.
		boolean success = msg.getData().getBoolean("success");
		String description = msg.getData().getString("description");
		int indication = msg.getData().getInt("indication");
	
		// dev is read once for all cases; only the network case allows it to be null.
		RouteDevice dev = rs.getCurrentRouteDevice();

		switch ( msg.what ){
		case ServiceMsg.ON_MSG_FIRSTLOGING:  //首次登录结果：进入初始化或登录界面
			Log.i(TAG, "ON_MSG_FIRSTLOGING first login");
			if(success){
				// viewCtrl gets this controller's parent here, but it is pushed only when the
				// device has no saved password.
				RouteLoginController viewCtrl = new RouteLoginController();
				viewCtrl.setParent(getParent());
				
				if(indication == 1){ //indication=1,first login success, then goto setup
					Log.i(TAG, "indication == 1");
					Intent intent = new Intent(getActivity(),SetupActivity.class);
					getActivity().startActivityForResult(intent,0);
					animView.setVisibility(View.GONE);
				}else{
					if(dev.hasPassword()){ //有密码则自动登录
						rs.loginAsync(dev, dev.getPwd(), true);
						Log.i(TAG, "dev.hasPassword()");
						
						String ncurtime = new Timestamp(System.currentTimeMillis()).toString();//获取当前时间
						Log.i("timer", "当前时间 == "+ncurtime);
						
					}else{   //no password, then goto login
						Log.i(TAG, "not dev.hasPassword()");
						viewCtrl.dev = dev;
						viewCtrl.mode = 0;
						getParent().pushController(0, viewCtrl);
						animView.setVisibility(View.GONE);
					}
				}
			}else{
				// On failure the tiles fall back to plain titles, while the settings label keeps
				// its text. The spinner becomes the refresh icon, so tapping it retries through
				// autoLogin.
				GuiUtil.applyNotify(getActivity(),Const.INET_HOME_LOGGIN_FAILURE + ": " + description, false);
				title.setText(Const.LOG_MSG_ABOUT_FAILED);
				
				storageText.setText(Const.INET_STORAGE_TITLE);
				monitorText.setText(Const.INET_MONITOR_TITLE);
				downloadText.setText(Const.INET_DOWNLOAD_TITLE);
				final AnimationDrawable animationDrawable=(AnimationDrawable) animView.getBackground();
				
				// The running animation is stopped on the next pre-draw, and the listener removes
				// itself so it runs once.
				animView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
					@Override
					public boolean onPreDraw() {
						if(animationDrawable.isRunning()){
							animationDrawable.stop();
						}
						animView.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
					
				});
				
				animView.setImageResource(R.drawable.refresh48px);
			}
			break;
		case ServiceMsg.ON_MSG_LOGING_AUTO: 
			closeProgress();
			updateButton();
			updateTitle();
			// Success clears the logging flag, so a later ON_MSG_NETWORK_CONNECTED may start a new
			// login if the device is marked logged out again.
			if(success){
				dev.setLogging(false);
				animView.setVisibility(View.GONE);

			}else{
				//登录失败，提示用户
				if(description != null && !description.isEmpty()){
					GuiUtil.applyNotify(getActivity(),Const.INET_HOME_LOGGIN_FAILURE + ": " + description, false);
				}else{
					GuiUtil.applyNotify(getActivity(),Const.INET_HOME_LOGGIN_FAILURE + ": " + description, false);
				}
			
				// A password error drops the saved password and clears the device error before
				// autoLogin runs again, so the retry does not reuse the rejected password.
				// setLogging(true) keeps ON_MSG_NETWORK_CONNECTED from starting a second check in
				// the meantime.
				if(description != null && description.contains("Password")){
						dev.setLogging(true);
						dev.clearError();
						dev.setPwd("");
						autoLogin();
			
				}
				
			}
			break;
		case ServiceMsg.ON_MSG_NETWORK_CONNECTED:  //检测选中的路由器是否有效
			
			// Losing the network marks the device logged out and resets the labels. It also shows
			// the refresh icon, making it visible even if a login had hidden it.
			if(!success){
				if (dev != null) {
					dev.setLogged(false);
				}
				resetButton();
				
				title.setText(Const.INET_NETWORK_INAVIALABLE);
				if(animView.getVisibility() == View.GONE || animView.getVisibility() == View.INVISIBLE){
					animView.setVisibility(View.VISIBLE);
				}
				animView.setImageResource(R.drawable.refresh48px);
			
			}else{
				// The logging flag is set before autoLogin, so repeated connected messages start
				// only one check. A device that is already logging or logged in is left alone.
				if(dev != null && !dev.isLogging() && !dev.isLogged()){
					dev.setLogging(true);
					autoLogin();
				}
			}
			break;
		case ServiceMsg.ON_MSG_CHANGELOGIN:
			Log.i(TAG, "ON_MSG_CHANGELOGIN  changeAutoLogin()");
			changeAutoLogin();
			break;
		case ServiceMsg.ON_MSG_ADDDEVICE:
			Log.i(TAG, "receive msg from addDevice");
			updateButton();
			updateTitle();
			break;
		case ServiceMsg.ON_MSG_DELETEDEVICE:
			updateButton();
			updateTitle();
			break;
		case ServiceMsg.ON_MSG_CONFIG_REBOOT:
			closeProgress();
			break;
		case ServiceMsg.ON_MSG_CONFIG_WIFICTRL:
			closeProgress();
			break;
		case ServiceMsg.ON_MSG_REQUEST_DOWNLOADTASK_INFO:
		case ServiceMsg.ON_MSG_REMOVE_DOWNLOADTASK_INFO:
		case ServiceMsg.ON_MSG_REQUEST_ALL_DOWNLOADTASK_INFO:
			// Download task counts feed the download label, so all three task messages refresh the
			// tiles on success.
			if(success){
				updateButton();
			}
			break;
		case ServiceMsg.ON_MSG_GET_NOTIFY_LIST:
			if(success){
				// The News mark follows ns.hasNoViewedNofity(): its negation is passed as the
				// all-viewed flag.
				updateNotifyStatus(!ns.hasNoViewedNofity());
			}
			break;
		case ServiceMsg.ON_MSG_NOTIFY_HASALL_VIEWED:
			updateNotifyStatus(true);
			break;
		}
	}
	
	/**
	 * The News tab's icon carries the unread mark until every notification has been viewed.
	 */
	private void updateNotifyStatus(boolean hasAllviewed){
		// news_tab is looked up in the host activity's layout, not in this controller's view.
		TextView news = (TextView)getActivity().findViewById(R.id.news_tab);
		news.setCompoundDrawablesWithIntrinsicBounds(0, hasAllviewed ? R.drawable.home_news_select
				: R.drawable.home_news_select_notify, 0, 0);
	}

	@Override
	public void autoLogin(){
		
		RouteDevice dev = rs.getCurrentRouteDevice();
		
		if(dev != null){
			if(!rs.isAutoLogin()){  //自动登录未开启
				rs.setAutoLogin(true);
				dev.setLogging(false);
        	}else{
				if(!dev.isLogged()){
		        	Log.i("click", "!dev.isLogged()");   
		        	
					rs.checkLoginAsync(dev);
					animView.setVisibility(View.VISIBLE);

					try{
						// The animation drawable is loaded fresh on each call and kept in anim for
						// the listener below.
						anim = (AnimationDrawable)getActivity().getResources().getDrawable(R.anim.loading);
					
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					animView.setBackgroundDrawable(anim);  
					// Returning true lets every frame draw. The listener starts the loading animation
					// on the next pre-draw, once the view is laid out, and then removes itself.
					animView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
						@Override
						public boolean onPreDraw() {
							anim.start();
							animView.getViewTreeObserver().removeOnPreDrawListener(this);
							return true;
						}
						
					});
				}
			}
		}
	}

		/**
		 * Makes the same decision as autoLogin, but before checking it sets the settings label to
		 * the device identity, the other tiles to plain titles and the title to its not-logged-in
		 * text, so counts shown earlier are cleared while the check runs. The animation is set up
		 * only while the controller has an activity.
		 */
		public void changeAutoLogin() {
			Log.i(TAG, "changeAutoLogin()");
			
			String curtime = new Timestamp(System.currentTimeMillis()).toString();//获取当前时间
			Log.i("timer", "当前时间 == "+curtime);
			
			RouteDevice dev = rs.getCurrentRouteDevice();
			
			if(dev != null){
				if(!rs.isAutoLogin()){  //自动登录未开启
					rs.setAutoLogin(true);
					dev.setLogging(false);
	        	}else{
					if(!dev.isLogged()){
			        	updateButtonAfterChangeLog();
			        	updateTitle();
						rs.checkLoginAsync(dev);
						animView.setVisibility(View.VISIBLE);
						
						if(getActivity() != null){
							final AnimationDrawable anim = (AnimationDrawable)getActivity().getResources().getDrawable(R.anim.loading);
							animView.setBackgroundDrawable(anim);  
							animView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
								@Override
								public boolean onPreDraw() {
									anim.start();
									animView.getViewTreeObserver().removeOnPreDrawListener(this);
									return true;
								}
								
							});
						}
					}
				}
			}
		}
		
		/**
		 * Sets all four tile labels to their plain titles.
		 */
		public void initButton(){
			storageText.setText(Const.INET_STORAGE_TITLE);
			monitorText.setText(Const.INET_MONITOR_TITLE);
			downloadText.setText(Const.INET_DOWNLOAD_TITLE);	
			settingText.setText(Const.INET_CONFIG_TITLE);			
		}
	
	/**
	 * Fills the tiles from the shared services for the current device, or resets them when there
	 * is none. The settings label is the identity, with the network id appended once the device is
	 * logged in. With storage, download and storage show counts; for example, a task size of 3
	 * gives 3 followed by the count label, the separator constant and the task label. Without
	 * storage, both show ss.getDescription().
	 */
	public void updateButton(){
		RouteDevice dev = rs.getCurrentRouteDevice();
		if(dev != null){
			String identity = dev.getIdentity();
			
			Log.i(TAG, "updateButton() identity =="+identity);
			if(!dev.isLogged()){
				settingText.setText(identity);
			}else{
				settingText.setText(dev.getIdentity() + ""
	                       + SystemService.getInstance().getNetworkId());
			}

			if(!ss.hasStorage()){   //没有存储空间
				downloadText.setText(ss.getDescription());
				storageText.setText(ss.getDescription());  

			}else{
				downloadText.setText(ds.getTaskSize() + BaseConst.GUI_LABEL_NUMBEROF
						+ BaseConst.STD_TABLESPACE + BaseConst.GUI_LABEL_TASK);
				storageText.setText(ss.getPartitionSize()+ BaseConst.GUI_LABEL_NUMBEROF
						+ BaseConst.STD_TABLESPACE + BaseConst.GUI_LABEL_PARTITION);
			}
			
			// No camera items gives the none-camera label; otherwise the label is the video
			// service's description.
			if(vs.getDevicesItems3().size() == 0){
				monitorText.setText(BaseConst.GUI_LABEL_NONE + BaseConst.STD_TABLESPACE + BaseConst.GUI_LABEL_CAMERA);
			}else{
				monitorText.setText(vs.getDescription());
			}
		}else{
			resetButton();
		}
	}
	
	/**
	 * Handles the settings label like updateButton, but the other three tiles get plain titles
	 * instead of service figures.
	 */
	public void updateButtonAfterChangeLog(){
		RouteDevice dev = rs.getCurrentRouteDevice();
		if(dev != null){
			String identity = dev.getIdentity();
			
			Log.i(TAG, "updateButton() identity =="+identity);
			if(!dev.isLogged()){
				settingText.setText(identity);
			}else{
				settingText.setText(dev.getIdentity() + ""
	                       + SystemService.getInstance().getNetworkId());
			}
			
			storageText.setText(Const.INET_STORAGE_TITLE);
			monitorText.setText(Const.INET_MONITOR_TITLE);
			downloadText.setText(Const.INET_DOWNLOAD_TITLE);	
		}else{
			resetButton();
		}
	}
	
	public void resetButton(){
		storageText.setText(Const.INET_STORAGE_TITLE);
		monitorText.setText(Const.INET_MONITOR_TITLE);
		downloadText.setText(Const.INET_DOWNLOAD_TITLE);	
		settingText.setText(Const.INET_CONFIG_TITLE);			
	}
	
	/**
	 * A current device that is not logged in shows the logging-in text, and a logged-in one shows
	 * its identity. When there is no device, the no-route text is shown.
	 */
	public void updateTitle(){
		RouteDevice dev = rs.getCurrentRouteDevice();
		if(dev != null){
			String identity = dev.getIdentity();
			if(!dev.isLogged()){
				title.setText(Const.LOGING);
			}else{
				title.setText(identity);
			}
		}else{
			title.setText(Const.INET_NO_ROUTE_AVAILABLE);
		}
	}
}
