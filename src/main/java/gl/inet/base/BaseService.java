/*
 * Base for services that push results to the BaseController objects registered with them.
 * Controllers are kept in registration order, and that order is the index used by
 * sendMessageToController. Each broadcast calls sendMessageToUI on every listed controller in
 * turn. Subclasses can store the latest indication and result description here for controllers to
 * read. getActivity falls back to the first registered controller when no activity has been set.
 */
package gl.inet.base;

import android.app.Activity;

import java.util.ArrayList;

public abstract class BaseService {
	/**
	 * Duplicates are allowed, so a controller registered twice is called twice per broadcast.
	 */
	private ArrayList<BaseController> listenControlls;
	private int indication;
	private String operationResultDescription;
	private Activity activity;

	/**************************************************
	 * Function: BaseService Description: constructor
	 *************************************************/
	public BaseService() {
		listenControlls = new ArrayList<BaseController>();
		// Starts as an empty string rather than null, so callers can read it before any result is
		// set.
		operationResultDescription = "";
	}

	/**************************************************
	 * Function: reset Description: To reset the service
	 *************************************************/
	public abstract void reset();

	/**************************************************
	 * Function: registerController Description: To registerController
	 *************************************************/
	public void registerController(BaseController ctrl) {
		listenControlls.add(ctrl);
	}

	/**************************************************
	 * Function: unRegisterController Description: To unRegisterController
	 *************************************************/
	public void unRegisterController(BaseController ctrl) {
		// Matches by identity and removes only the first match, so a duplicate registration stays
		// listed once.
		for (int i = 0; i < listenControlls.size(); i++) {
			BaseController tmp = listenControlls.get(i);

			if (tmp == ctrl) {
				listenControlls.remove(i);
				break;
			}
		}
	}

	/**************************************************
	 * Function: unRegisterControllers Description: To unRegisterControllers
	 *************************************************/
	public void unRegisterControllers() {
		listenControlls.clear();
	}

	/**************************************************
	 * Function: sendMessageToControllers Description: To sendMessageToUI
	 *************************************************/
	public void sendMessageToControllers(int msgId, boolean result,
			int indeication, String description) {
		// The assert is checked only when assertions are enabled. Otherwise an empty list just
		// means no controller is called.
		assert listenControlls.size() > 0;

		for (int i = 0; i < listenControlls.size(); i++) {
			BaseController ctrl = listenControlls.get(i);

			ctrl.sendMessageToUI(msgId, result, indeication, description);
		}
	}

	/**************************************************
	 * Function: sendMessageToControllers Description: To sendMessageToUI
	 *************************************************/
	public void sendMessageToControllers(int msgId, boolean result,
			int indeication, int Type, String description) {
		assert listenControlls.size() > 0;

		for (int i = 0; i < listenControlls.size(); i++) {
			BaseController ctrl = listenControlls.get(i);

			ctrl.sendMessageToUI(msgId, result, indeication, Type, description);
		}
	}

	/**************************************************
	 * Function: sendMessageToController Description: To sendMessageToUI
	 *************************************************/
	public void sendMessageToController(int index, int msgId, boolean result,
			int indeication, String description) {
		assert listenControlls.size() > 0;

		// Index follows registration order, and an index outside the list throws
		// IndexOutOfBoundsException.
		BaseController ctrl = listenControlls.get(index);

		ctrl.sendMessageToUI(msgId, result, indeication, description);
	}

	/**************************************************
	 * Function: getOperationResultDescription Description: To
	 * getOperationDescription
	 *************************************************/
	public String getOperationResultDescription() {
		return operationResultDescription;
	}

	public void setOperationResultDescription(
			String operationResultDescription) {
		this.operationResultDescription = operationResultDescription;
	}

	public int getIndication() {
		return indication;
	}

	public void setIndication(int indication) {
		this.indication = indication;
	}

	/**
	 * An explicitly set activity wins; otherwise the first controller's is used, and null is
	 * returned only when neither exists.
	 */
	public Activity getActivity() {
		if (activity != null) {
			return activity;
		} else if (listenControlls.size() > 0) {
			return listenControlls.get(0).getActivity();
		} else {
			return null;
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
