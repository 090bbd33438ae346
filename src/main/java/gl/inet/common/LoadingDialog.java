/*
 * A dialog whose only content is an indeterminate ProgressBar. Building one dismisses the earlier
 * loading dialog if it is still showing, so a caller keeps at most one on screen; the caller still
 * has to call show().
 */
package gl.inet.common;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A spinner dialog in the given theme, shown while something loads.
 */
public class LoadingDialog extends Dialog {

	/**
	 * dialog is the one this replaces (the caller's field, null at first); it goes if it is showing.
	 */
	public LoadingDialog(Activity av, Dialog dialog, int theme) {
		super(av, theme);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		setContentView(new ProgressBar(av));
	}
}
