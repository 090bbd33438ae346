/*
 * Shows the add-device screen with two ways in, scanning a code or entering details by hand.
 * Scanning starts the scanner through the host activity with request code 0, so the result reaches
 * WelcomeActivity.onActivityResult, which calls onAddDevice. Manual entry pushes a
 * RouteInfoController onto the parent stack. onAddDevice stores the device in RouteService, closes
 * the activity and saves.
 */
package gl.inet.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.Zxing.view.CaptureActivity;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.home.R;
import gl.inet.router.RouteInfoController;
import gl.inet.router.RouterManageActivity;

public class WelcomeController extends BaseController {
   private RouteService rs = RouteService.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        layout = inflater.inflate(R.layout.welcome, container, false);
        ImageButton   scan   = (ImageButton)layout.findViewById(R.id.scan_add);
        ImageButton   manual = (ImageButton)layout.findViewById(R.id.manual_add);
        this.right.setVisibility(View.INVISIBLE);
        scan.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
            	Activity av = WelcomeController.this.getActivity();
            	// Any value but PERMISSION_GRANTED shows the notice instead of opening the scanner.
            	int checkCameraPermission = av.checkCallingOrSelfPermission("android.permission.CAMERA");
            	if (checkCameraPermission != PackageManager.PERMISSION_GRANTED ) {
            		GuiUtil.applyNotify(av, av.getString(R.string.INET_WELCOME_NO_CAMERA_PERMISSION), false);
            	} else {
            		Intent intent = new Intent(av, CaptureActivity.class);
            		// The scanner is started on the activity, not the fragment, so the result goes
            		// to the activity's onActivityResult and not to this controller.
            		av.startActivityForResult(intent,0);
            	}
            }
        });
        manual.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                RouteInfoController editView = new RouteInfoController();
                // The pushed controller gets mode 0 and shares this controller's parent, so it
                // sits in the same stack.
                editView.mode = 0;
                editView.setParent(WelcomeController.this.getParent());
                WelcomeController.this.getParent().pushController(0, editView);
            }
        });
        left.setVisibility(View.VISIBLE);
        this.left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				WelcomeController.this.getActivity().finish();
				Intent i = WelcomeController.this.getActivity().getIntent();
				// RouterManageActivity opens only when the launching intent's hasBase extra is
				// false and RouteService is not empty.
				if(!i.getExtras().getBoolean("hasBase")&&(!rs.empty())){
						Intent intent = new Intent(WelcomeController.this.getActivity(),RouterManageActivity.class);
						WelcomeController.this.startActivityForResult(intent, 0);
				}
			}
        });
        this.left.setText(BaseConst.GUI_ACTION_BACK);
        this.title.setText(BaseConst.GUI_ACTION_ADD + BaseConst.GUI_LABEL_DEVICE);
        return layout;
    }
    
    @Override
	protected void onHandleMessage(Message msg) {
    }

    public int onAddDevice(String ip, String ddns, String code, String alias,int accessType){
        RouteService rs = RouteService.getInstance();
        RouteDevice dev = new RouteDevice(ip, ddns, code, alias,accessType);
        // This is read before addDevice, so it describes the state from before this device was
        // added.
        boolean firstDevice = rs.isFirst();
        boolean ret = rs.addDevice(dev);
		int i;
		// When addDevice returns false, the device is reported as already existing, the screen
		// stays open and the method returns 3. On success it returns 0.
		if(!ret){
			GuiUtil.applyNotify(this.getActivity(), Const.INET_HOME_DEVICE_EXSISTS, false);
			i = 3;
		}else{		
			this.getActivity().finish();
				if(firstDevice){
				    // The first device added becomes the current one, at index 0.
				    rs.setCurrentDeviceIndex(0);
				}
			// Saving comes after the index is set, so the stored state includes the current
			// device.
			rs.save();
			i=0;
		}
		return  i;
    }
}
