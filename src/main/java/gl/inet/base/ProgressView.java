package gl.inet.base;

import android.app.ProgressDialog;
import android.view.KeyEvent;

/**
 * Loading dialog displayed while data is loading
 */
public class ProgressView extends ProgressDialog {
	private BaseController ctrl;

	public ProgressView(BaseController ctrl) {
		super(ctrl.getActivity());
		this.ctrl = ctrl;
	}

	/********************************************************
	 * Function : onKeyDown()
	 * Description : To listen the return key
	 * Input : keyCode ,event
	 * Output : Processed successfully
	 * *****************************************************
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed to the controller's onBack and consumed, so the dialog's default cancel
		// does not run. Other keys get the ProgressDialog behavior.
		boolean flag;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			ctrl.onBack();
			flag = true;
			break;
		}
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

}
