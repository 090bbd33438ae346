/*
 * Static helpers for user feedback: an alert dialog or a centered toast for a message, a
 * reflective switch that keeps a dialog up after a button press, and a ready-made exit
 * confirmation. Button and title texts are the string constants inherited from BaseConst. Each
 * notify overload shows nothing when it is given a null activity.
 */
package gl.inet.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;

public class GuiUtil extends BaseConst {
	
	/**
	 * Modal notice with one confirm button that only closes it; success picks the info icon,
	 * otherwise the alert icon.
	 */
	public static void applyNotify(Activity av, 
			String title, 
			String message, 
			boolean success){
		
		// With a null activity this fails only when assertions are enabled; otherwise nothing is
		// shown.
		if ( av == null ) { 
			assert false; 
		} else {
			int iconId = success? 
					android.R.drawable.ic_dialog_info : 
					android.R.drawable.ic_dialog_alert;
					
			new AlertDialog.Builder(av)
                .setIcon(iconId)
                .setMessage(message)
                .setTitle(title)
                .setNegativeButton(GUI_ACTION_CONFIRM, null)
                .show();			
		}
	}
	
	/**
	 * Centered toast whose length is picked by longtime; the activity only supplies the context.
	 */
	public static void applyNotify(Activity av, 
			String message, 
			boolean longtime){
		
		if ( av == null ) { 
			assert false; 
		} else {
			
			// The LENGTH_LONG given here is always replaced by the duration set below.
			Toast toast = Toast.makeText(av, message, Toast.LENGTH_LONG );
			toast.setGravity(Gravity.CENTER, 0, 0);
			if ( longtime ) {
				toast.setDuration(Toast.LENGTH_LONG);
			} else {
				toast.setDuration(Toast.LENGTH_SHORT);
			}
			toast.show();
		}
	}
	
	/**
	 * Same centered toast as the boolean overload, but the caller passes the duration constant
	 * directly.
	 */
	public static void applyNotify(Activity av, 
			String message, 
			int time){
		
		if ( av == null ) { 
			assert false; 
		} else {
			
			Toast toast = Toast.makeText(av, message, Toast.LENGTH_LONG );
			toast.setGravity(Gravity.CENTER, 0, 0);
			// time is passed unchanged as the toast duration.
			toast.setDuration(time);
			toast.show();
		}
	}
		
	/**
	 * With flag false, a dismiss that follows a button press leaves the dialog on screen; passing
	 * true again lets the next dismiss close it. An AlertDialog fits the lookup below, since its
	 * direct superclass Dialog declares mShowing.
	 */
	public static void holdDialog(DialogInterface dialog, boolean flag){
		try {
			// mShowing is looked up only on the direct superclass of the dialog's runtime class;
			// if it is not declared there, the error is printed and the dialog is left as it was.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			// The field is private, so access checks must be lifted before it can be written.
			field.setAccessible(true);
			field.set(dialog, flag); // setting false to mShowing will not dismiss
										// dialog
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Returns the dialog without showing it. Confirm finishes the activity and then ends the whole
	 * process; cancel only closes the dialog.
	 */
	public static Dialog exitDialog(final Activity av){
		 AlertDialog.Builder builder = new AlertDialog.Builder(av);
		  	builder.setIcon(android.R.drawable.ic_dialog_alert);
		  	builder.setTitle(GUI_ACTION_EXIT_TITLE);
		  	builder.setMessage(GUI_ACTION_EXIT_MESSAGE);
		  	builder.setPositiveButton(GUI_ACTION_CONFIRM, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					av.finish();
					// System.exit ends the process right after the finish, so static state such as
					// the HttpService and NotifyService instances starts afresh on the next
					// launch.
					System.exit(0);	
				}
			});
		  	
		  	// The listener is empty because the dialog closes by itself after any button press.
		  	builder.setNegativeButton(GUI_ACTION_CANCEL, new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		  	
			Dialog dialog = builder.create();
			return dialog;
	}
	
}
