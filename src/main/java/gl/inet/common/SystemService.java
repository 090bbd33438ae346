/*
 * Keeps watch on the device's network connection and offers Wi-Fi and connectivity helpers to the
 * controllers registered with it. Registering a controller fetches the WifiManager from the
 * activity. It also starts a Timer whose MonitorTask asks ConnectivityManager each second whether
 * the active network is connected and forwards that flag as ON_MSG_NETWORK_CONNECTED. The other
 * queries read the active network's type name when called, so they need a registered activity.
 * checkNetworkState adds a UI path: when no network is available, it shows a dialog whose OK
 * button opens the system Wi-Fi settings.
 */
package gl.inet.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import gl.inet.base.BaseController;
import gl.inet.base.BaseService;
import gl.inet.common.Const;

import java.util.Timer;
import java.util.TimerTask;

public class SystemService extends BaseService{

	private Timer timer;
	private WifiManager wifiManager;
	private static SystemService instance;
	  
	private SystemService(){
		
	}
	
	/**
	 * Creates the single instance on first use; being synchronized, two threads calling first at
	 * the same time still get one shared object.
	 */
	public synchronized static SystemService getInstance(){
		if(instance==null){
			instance = new SystemService();
		}
		return instance;
	}
	@Override public void reset(){
		
	}
	
	@Override
	public void registerController(BaseController ctrl) {
		super.registerController(ctrl);
        // wifiManager is assigned only here, so getWifiSSID and disconnect need a controller to
        // have registered first.
        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		// Each registration starts a new one-second poller in place of the earlier one, which is
		// cancelled.
		if (timer != null) timer.cancel();
		timer = new Timer();
		// The first check runs one second after registration and then every second, on the Timer's
		// own background thread rather than the UI thread.
		timer.schedule(new MonitorTask(), 1000, 1000);
	}
	
	@Override
	public void unRegisterController(BaseController ctrl) {
		super.unRegisterController(ctrl);
		// The poller only tells the registered controllers; the next registration starts it again.
		timer.cancel();
	}
	
 	private String getWifiSSID(){
  		WifiInfo wifiInfo = wifiManager.getConnectionInfo();       
		return wifiInfo.getSSID();		
	}
	
	private String getNetworkType(){

		ConnectivityManager conManager=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo=conManager.getActiveNetworkInfo();
	    
		// With no active network the type is the empty string, which getNetworkId turns into an
		// empty id and isWifiAccess treats as not Wi-Fi.
		return networkInfo != null ? networkInfo.getTypeName() : "";
	}	
	
	public String getNetworkId(){

		String type = getNetworkType();

		return type.isEmpty() ? "" : getNetworkID(type);
	}
	
	
	private class MonitorTask extends TimerTask{
		@Override
		public void run() {

			ConnectivityManager conManager=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			NetworkInfo networkInfo=conManager.getActiveNetworkInfo();
 			
			// Stays false when there is no active network, so controllers still get a message each
			// second, carrying false.
			boolean active = false;
			
			if(networkInfo != null){
				active = networkInfo.isConnected();
			} 		
 			// The connected flag travels as the boolean argument; the int is 0 and the text is
 			// empty.
 			sendMessageToControllers(ServiceMsg.ON_MSG_NETWORK_CONNECTED, active, 0, "");
		}
	}
	
	
	public boolean isWifiAccess(){
		return getNetworkType().equalsIgnoreCase("WIFI");
	}

	public void disconnect(){
		wifiManager.disconnect();
	}
	
	public String getNetworkID(String name){
		return name.equalsIgnoreCase("WIFI") ? "@WIFI" : "@" + name;
	}
	
	/**
	 * 切换到系统Wifi设置
	 */
	public void switchToSysWifiConfig(){

		int deviceSdk = Build.VERSION.SDK_INT;
		    
		// On SDK level 10 and below nothing happens, so the OK button of the dialog in
		// checkNetworkState then has no effect.
		if( deviceSdk > 10 ){   
		      
		   Intent mIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		   getActivity().startActivity(mIntent);
		   
		}
	}

	/**
	 * Returns whether the active network reports itself available. A false result also builds and
	 * shows an alert on the activity, so Android requires this to be called on the UI thread.
	 */
	public boolean checkNetworkState() {

		boolean flag = false;
		// 得到网络连接信息
		ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		
		// 去进行判断网络是否连接
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		if (!flag) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(Const.INET_NETWORK_STATUS);
			builder.setMessage(Const.INET_NETWORK_INAVIALABLE_HINT);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switchToSysWifiConfig();
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only dismisses the dialog; the method has already returned
							// false by then.
							dialog.cancel();
						}
					});
			builder.create();
			builder.show();
		}
		return flag;
	}
	
}
