/*
 * Base fragment for screens that nest child screens in R.id.simple_fragment through its child
 * fragment manager and back stack, and that show a progress dialog while a background task runs.
 * Worker threads report back through sendMessageToUI, which posts a message to the handler.
 * Message id 0 closes the dialog, and every message is then passed to the subclass hook
 * onHandleMessage. Subclasses set future and executor so that onBack can cancel the running task.
 */
package gl.inet.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import gl.inet.home.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class BaseController extends Fragment {

	protected BaseController parent;
	protected ProgressView progressView;
	protected Future<String> future;
	protected ExecutorService executor;
	protected View layout; 
	protected TextView title;
	protected Button left;
	protected Button right;

	/**
	 * Bound to the thread that creates the fragment, normally the main thread, so handleMessage
	 * and onHandleMessage run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				closeProgress();
				break;
			}
			onHandleMessage(msg);
		}
	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);

		// The title bar belongs to the host Activity; if it has none, left, right and title stay
		// null.
		View titleBar = getActivity().findViewById(R.id.title_bar);
		if (titleBar != null) {
			left = (Button) titleBar.findViewById(R.id.back);
			right = (Button) titleBar.findViewById(R.id.ok);
			title = (TextView) titleBar.findViewById(R.id.title);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Replaces whatever sits in R.id.simple_fragment and tags it with the index as text. Any
	 * exception, for instance from committing after state was saved, is dropped, and the screen
	 * simply isn't shown.
	 */
	public void pushController(int index, BaseController ctrl) {
		try {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ctrl.setParent(this);
			ft.replace(R.id.simple_fragment, ctrl, String.valueOf(index));
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
		} catch (Exception ex) {

		}
	}

	public void replaceController(BaseController ctrl) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Both the pop and the transaction below are queued, and they run in that order.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		}

		// Added, not replaced, with tag "0"; parent isn't set, so getParent falls back to the
		// parent fragment.
		ft.add(R.id.simple_fragment, ctrl, "0");

		ft.addToBackStack(null);
		ft.commit();
	}

	public void popController(int count) {
		// Runs count + 1 times: count 0 pops one entry, count 2 pops three.
		for (int k = 0; k <= count; k++) {
			getChildFragmentManager().popBackStack();
		}
	}

	protected void onHandleMessage(Message msg) {

	}

	public void showProgress(String hint) {
		// A dialog already showing keeps its style; only its text changes.
		if (progressView == null || !progressView.isShowing()) {
			progressView = new ProgressView(this);
			progressView.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressView.setMessage(hint);
			progressView.setIndeterminate(true);
			progressView.setCanceledOnTouchOutside(false);
			Window window = progressView.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog window is drawn at 30% opacity, and the screen behind isn't dimmed.
			lp.alpha = 0.3f;
			lp.dimAmount = 0.0f;
			window.setAttributes(lp);
			progressView.show();
		} else {
			updateProgress(hint);
		}
	}
	
	public boolean onBack(){
		try {
			if (progressView != null && progressView.isShowing()) {
				progressView.setMessage(getString(R.string.downlaod_msg_cancel));
				// Cancels the task off the UI thread, interrupting it. If future or executor is
				// null, the exception is caught and message 0 is still sent, so the dialog always
				// closes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							future.cancel(true);
							executor.shutdown();
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendMessageToUI(0, true, 0, "");
					}
				}).start();
				// False means the back press was used to cancel the task; true means no dialog was
				// showing.
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void showProgress2(String hint) {
		if (progressView == null || !progressView.isShowing()) {
			progressView = new ProgressView(this);
			progressView.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressView.setMessage(hint);
			progressView.setCanceledOnTouchOutside(false);
			progressView.setMessage(hint);
			// Range 0..100, so updateProgress2 takes a percentage: 45 fills the bar to 45%.
			progressView.setMax(100);
			progressView.setProgress(0);
			progressView.setSecondaryProgress(0);
			progressView.setIndeterminate(false);
			Window window = progressView.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 0.6f;
			lp.dimAmount = 0.3f;
			window.setAttributes(lp);
			progressView.show();
		} else {
			updateProgress(hint);
		}

	}

	public void updateProgress2(int percent, String description) {
		// Unlike updateProgress, this also writes to a dialog that is no longer showing.
		if (progressView != null) {
			progressView.setProgress(percent);
			progressView.setMessage(description);
		}
	}

	public void updateProgress(String hint) {
		if (progressView != null && progressView.isShowing()) {
			progressView.setMessage(hint);
		}
	}

	public void closeProgress() {
		if (progressView != null) {
			// Dismisses even a dialog that isn't showing; mcloseProgress below leaves such a
			// dialog referenced.
			progressView.dismiss();
			progressView = null;
		}
	}

	public void mcloseProgress() {
		if (progressView != null && progressView.isShowing()) {
			progressView.dismiss();
			progressView = null;
		}
	}

	public void asyncUpdateUI(Runnable run) {
		Activity av = getActivity();
		// Dropped silently when the fragment is detached and has no Activity.
		if (av != null)
			av.runOnUiThread(run);
	}
	
	public void autoLogin(){
		
	}

	public void sendMessageToUI(int msgId, boolean result, int indeication, String description) {
		// Can be called from a worker thread. The Bundle keys indication, success and description
		// are the ones to read in onHandleMessage.
		Message msg = handler.obtainMessage(msgId);
		Bundle bundle = new Bundle();
		bundle.putInt("indication", indeication);
		bundle.putBoolean("success", result);
		bundle.putString("description", description);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Same as above, with an extra "type" key.
	 */
	public void sendMessageToUI(int msgId, boolean result, int indeication, int type, String description) {
		Message msg = handler.obtainMessage(msgId);
		Bundle bundle = new Bundle();
		bundle.putInt("indication", indeication);
		bundle.putInt("type", type);
		bundle.putBoolean("success", result);
		bundle.putString("description", description);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public BaseController getParent() {
		// A controller the fragment manager made anew (the phone turned) lost the field: its
		// parent is then the stack whose child manager holds it.
		return parent != null ? parent : (BaseController) getParentFragment();
	}

	public void setParent(BaseController parent) {
		this.parent = parent;
	}
}
