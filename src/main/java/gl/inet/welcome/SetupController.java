/*
 * Shows a password screen that finishes first-login setup of the current router. The confirm
 * button reads the entered password and, unless it equals one refused value, shows progress and
 * starts RouteService.firstLoginAsync. The service answers later through onHandleMessage, which
 * closes the progress and, on success, disconnects and ends the activity.
 */
package gl.inet.welcome;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.base.PasswordConfigItem;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;
import gl.inet.common.SystemService;
import gl.inet.home.R;

public class SetupController extends BaseController implements OnClickListener{
    public  RouteDevice dev;
    private RouteService rs = RouteService.getInstance();
    public  int index;
    public  int mode;
    private PasswordConfigItem password;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        View v = inflater.inflate(R.layout.login, container, false);
        password = new PasswordConfigItem(Const.INET_LOGIN_SETTING_PWD,Const.INET_LOGIN_SETTING_PWD,"");
        password.setConfig(v, R.id.login_password);
        password.setActivity(this.getActivity());
        
        this.left.setVisibility(View.VISIBLE);
        this.left.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				getActivity().finish();
			}
        });
        this.left.setText(BaseConst.GUI_ACTION_BACK);
        
        this.title.setText(Const.INET_HOME_FIRLOING_ONGOING);
        this.right.setVisibility(View.VISIBLE);
        this.right.setOnClickListener(new OnClickListener(){
            public void onClick(View view){
            	password.getConfig();
            	String pwd = password.valueString();
            	// The comparison ignores case, so any casing of this value is refused with a
            	// notice and no request is sent.
            	if(pwd.equalsIgnoreCase("goodlife")){
            		GuiUtil.applyNotify(getActivity(), Const.INET_HOME_LOGGIN_PWD_NOTDEFAULT, false);
            	}else{
            		RouteDevice dev = rs.getCurrentRouteDevice();
            		showProgress(Const.INET_SETTING_PWD);
		    		// The same password goes in both arguments, and the result arrives later as a
		    		// message, so the progress stays on screen until onHandleMessage closes it.
		    		rs.firstLoginAsync(dev, pwd, pwd);
            	}
            }
        });
        this.right.setText(BaseConst.GUI_ACTION_CONFIRM);
        
        // Registering here and unregistering in onDestroyView ties the delivery of service
        // messages to the lifetime of this view.
        rs.registerController(this);
        return v;
    }
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		rs.unRegisterController(this);
	}
	@Override
	protected void onHandleMessage(Message msg) {
		// A missing success key reads as false and is handled as a failure.
		boolean success = msg.getData().getBoolean("success");
		String  description = msg.getData().getString("description");
		switch(msg.what){
	       case ServiceMsg.ON_MSG_WAIT_WIFI_STARTUP:
	       {
	    	   // Progress closes on either outcome, and on failure the screen stays open.
	    	   closeProgress();
	    	   if(success){
	    		   GuiUtil.applyNotify(getActivity(), Const.INET_HOME_LOGGIN_WAITWIFI_STARTUP, true);
	    		   SystemService.getInstance().disconnect();
	    		   getActivity().finish();
	    	   }
	       }
		default:
				break;
		}
	}
	@Override
	public void onClick(View v) {
	}
}
