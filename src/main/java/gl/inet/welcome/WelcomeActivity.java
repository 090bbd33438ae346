/*
 * Hosts the add-device flow: onCreate installs a custom title bar and, on a fresh start, a
 * WelcomeStack. onActivityResult receives the scanner result for request code 0 and hands the
 * parsed device to the WelcomeController inside that stack.
 */
package gl.inet.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;

import gl.inet.common.Const;
import gl.inet.common.RouteService;
import gl.inet.home.R;

public class WelcomeActivity extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.controller_stack);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.title_bar);
        // Only now: on recreation super.onCreate restores the fragments, whose onCreate looks up the
        // title bar, and they are not added again.
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            WelcomeStack vs = new WelcomeStack();
            this.getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, vs).commit();
        }
    }
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == 0){
            // With no result intent there is nothing to add.
            if(data == null){
                return;
            }
            String s = data.getExtras().getString("device");
            Log.d("", s);
            try{
               FragmentManager fm = this.getSupportFragmentManager();
               // The lookup walks two levels: first the WelcomeStack in the activity's container,
               // then the controller shown in the stack's own container.
               Fragment fr = fm.findFragmentById(R.id.simple_fragment).getChildFragmentManager().findFragmentById(R.id.simple_fragment); 
                RouteService rs = RouteService.getInstance();
                // The scanned text holds two space-separated tokens, so "abc 123" gives ddns "abc"
                // plus the DDNS suffix and code "123". Text without a second token throws and is
                // caught below, and so does the cast when another controller is showing.
                String[] ss = s.split(" ");
                String ddns = ss[0] + Const.INET_DDNS_SUFFIX;
                String code = ss[1] ;
                ((WelcomeController)fr).onAddDevice(Const.INET_LAN_IP, ddns, code, "", 1);
            }catch(Exception e){
            	e.printStackTrace();
            }
    	}
        super.onActivityResult(requestCode, resultCode, data);
    }
}
