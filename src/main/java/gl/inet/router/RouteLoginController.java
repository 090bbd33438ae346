/*
 * Asks for a router password, logs in to a device through RouteService and reports the outcome on
 * screen. onCreateView builds the password field, rewires the activity's second title bar and
 * registers with the service. The confirm button starts an asynchronous login, and its result
 * comes back as an ON_MSG_LOGING message to onHandleMessage. Registration lasts until
 * onDestroyView.
 */
package gl.inet.router;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.base.PasswordConfigItem;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;
import gl.inet.home.R;

public class RouteLoginController extends BaseController implements View.OnClickListener{
	public int index;
	/**
	 * Set after a failed login; this controller never clears it.
	 */
	public boolean blnError = false;
	private RouteService rs = RouteService.getInstance();
	private PasswordConfigItem password;
	public RouteDevice dev;
	/**
	 * 1 shows an empty login-setting password field; any other value prefills the device's stored
	 * password, so dev must be set first.
	 */
	public int mode;
	
	public void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
	}
	
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		   View v = inflater.inflate(R.layout.login, container, false);	 
		   
		   if(mode == 1){
			   password = new PasswordConfigItem(
						Const.INET_LOGIN_SETTING_PWD, Const.INET_LOGIN_SETTING_PWD, ""
				  );
		   }else{
			   password = new PasswordConfigItem(
						Const.INET_PASSWORD_LABEL, Const.INET_PASSWORD_NAME, dev.getPwd()
						);
		   }
		   
		   password.setConfig(v, R.id.login_password);
		   password.setActivity(getActivity());
		   
		   View titleBar = getActivity().findViewById(R.id.title_bar2);
		   LinearLayout left = (LinearLayout)titleBar.findViewById(R.id.back);
		   TextView title =(TextView)titleBar.findViewById(R.id.title);
		   Button  right = (Button)titleBar.findViewById(R.id.ok);
		   left.setVisibility(View.VISIBLE);
		   left.setBackgroundResource(R.drawable.back);

		   // The back label carries id 1, so the label added by an earlier view is removed before
		   // a new one is added and labels do not pile up.
		   View subView = titleBar.findViewById(1);
		   left.removeView(subView);
		   TextView tv1 = new TextView(getActivity());
		   tv1.setId(1);
		   tv1.setText(BaseConst.GUI_ACTION_BACK);
		   LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   tv1.setLayoutParams(lp1);
		   tv1.setGravity(Gravity.CENTER);
		   tv1.setPadding(2, 2, 2, 2);
		   tv1.setTextColor(Color.WHITE);
		   tv1.setTextSize(16);
		   title.setText(BaseConst.GUI_ACTION_LOGIN);
		   left.addView(tv1, lp1);    
		   // Back opens the router list, turns off auto-login and pops this controller.
		   left.setOnClickListener(new View.OnClickListener(){
			   public void onClick(View v){
				   Intent intent = new Intent(RouteLoginController.this.getActivity(), RouterManageActivity.class);
				   RouteLoginController.this.getActivity().startActivityForResult(intent, 0);
				   rs.setAutoLogin(false);
				   RouteLoginController.this.getParent().popController(0);
			   }
		   });
		   right.setVisibility(View.VISIBLE);
		   right.setOnClickListener(new View.OnClickListener(){
			   @Override
			   public void onClick(View v){
				   password.getConfig();
				   String pwd = password.valueString();
				   RouteLoginController.this.showProgress(Const.INET_HOME_LOGINNING);
				   // The result arrives through onHandleMessage, which closes the progress shown
				   // above.
				   rs.loginAsync(dev, pwd, false);
			   }
		   });
		   right.setText(BaseConst.GUI_ACTION_CONFIRM);

		   // Needed so the login result reaches onHandleMessage; undone in onDestroyView.
		   rs.registerController(this);
		   return v;
    }
  	
	
   public void onDestroyView(){
	   super.onDestroyView();
	   rs.unRegisterController(this);
   }

    
    public void onClick(View v){
    	
    }
    
	protected void onHandleMessage(Message msg){
		boolean success = msg.getData().getBoolean("success");
		String description = msg.getData().getString("description");
		 switch(msg.what){
		 	case ServiceMsg.ON_MSG_LOGING:
		 		this.closeProgress();
		 		// On success, other registered controllers are told through ON_MSG_LOGING_AUTO and
		 		// this screen pops. On failure the screen stays open and shows the service's
		 		// description.
		 		if(success){
		 			rs.sendMessageToControllers(ServiceMsg.ON_MSG_LOGING_AUTO, true, 0, "");
		 			this.getParent().popController(0);
		 		}else{
		 			GuiUtil.applyNotify(this.getActivity(),
		 					Const.INET_HOME_LOGGIN_FAILURE + ": " + description, false);
		 			this.blnError = true;
		 		}
		 		break;
		 }
	}
}
