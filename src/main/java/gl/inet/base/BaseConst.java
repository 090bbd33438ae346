/*
 * Global text table for the UI: most fields start null and are filled by init from the string
 * resources of the current locale, so init must run before they are read. A few fields carry fixed
 * literal text, and init never touches them. Values are read once; a later locale change shows up
 * only if init is called again.
 */
package gl.inet.base;

import android.app.Activity;
import android.content.res.Resources;

import gl.inet.home.R;

public class BaseConst {
	/**
	 * Filled by init from the resource of the same name.
	 */
	public static String GUI_ACTION_EXIT_TITLE;
	public static String GUI_ACTION_EXIT_MESSAGE;

	/**
	 * Null until init runs, like every field here that has no literal value.
	 */
	public static String GUI_ACTION_CONFIRM;
	public static String GUI_ACTION_CANCEL;
	public static String GUI_ACTION_CLEAR;
	public static String GUI_ACTION_ADD;
	public static String GUI_ACTION_MODIFY;
	public static String GUI_ACTION_EDIT;
	public static String GUI_ACTION_SCAN;
	public static String GUI_ACTION_COMPLETE;

	/**
	 * Fixed literal text, final and not taken from resources, so it doesn't follow the device
	 * language.
	 */
	public static final String GUI_ACTION_RESUME = "继续";
	public static final String GUI_ACTION_STOP = "停止";

	/**
	 * Literal defaults that init leaves alone; other code may reassign them, since they aren't
	 * final.
	 */
	public static String GUI_ACTION_REBOOT = "重启";
	public static String GUI_ACTION_CLOSEWIFI = "关闭WIFI";
	public static String GUI_ACTION_OPENWIFI = "打开WIFI";

	/**
	 * BaseConfigItem.IP_ADDRESS_FORMAT_ERROR copies this when that class initializes, so that copy
	 * is null if the class initializes before init.
	 */
	public static String IP_FORMAT_ERROR;
	public static String GUI_ACTION_YES;
	public static String GUI_ACTION_NO;
	public static String GUI_ACTION_BACK;

	public static String GUI_ACTION_REGISTER;

	public static String NET_ACCCESS_EXCEPTION;

	public static String GUI_ACTION_LOGIN;

	public static String GUI_ACTION_LOGOUT;

	public static String GUI_ACTION_WARNING;

	public static String GUI_ACTION_HINT;

	public static String GUI_ACTION_SEND;

	public static String GUI_ACTION_MAIL;

	public static String GUI_LABEL_TITLE;

	public static String GUI_LABEL_CONTENT;

	public static String GUI_LABEL_INTERNET;

	public static String GUI_LABEL_WIFI;

	public static String GUI_LABEL_ACCESS;

	/**
	 * init assigns nothing here, so it stays null unless other code sets it.
	 */
	public static String GUI_LABEL_DOWNLOAD;

	public static String GUI_LABEL_DOWNLOADING;

	public static String GUI_LABEL_DOWNLOADED;

	public static String GUI_ACTION_SHARE;

	public static String GUI_ACTION_UNSHARE;

	public static String GUI_ACTION_SHARE_TO;

	public static String GUI_ACTION_DELETE;

	public static String GUI_ACTION_DOWNLOAD;

	public static String GUI_ACTION_APPLY;

	public static String GUI_ACTION_SETTING;

	public static String GUI_LABEL_MONITOR;

	public static String GUI_LABEL_REMOTE;

	public static String GUI_LABEL_STORAGE;

	public static String GUI_LABEL_DEVICE;

	public static String GUI_LABEL_HOME;

	public static String GUI_LABEL_ABOUT;

	public static String GUI_LABEL_MOVIE;

	public static String GUI_LABEL_FEEDBACK;

	public static String GUI_LABEL_UNLOGIN;

	public static String GUI_LABEL_NUMBEROF;

	public static String GUI_ACTION_MANNUAL;

	public static String GUI_LABEL_TASK;

	public static String GUI_LABEL_USB;

	public static String GUI_LABEL_PARTITION;

	public static String GUI_LABEL_CAMERA;

	public static String GUI_LABEL_NONE;

	public static String GUI_LABEL_CONTACT;

	public static String GUI_LABEL_HELP;

	public static String GUI_ACTION_MANAGE;

	public static String GUI_LABEL_OFTEN;

	/**
	 * Like GUI_LABEL_DOWNLOAD, not assigned by init.
	 */
	public static String GUI_LABEL_MANAGMENT;

	// the News tab and its four lists
	public static String GUI_LABEL_LATEST_NEWS;
	/**
	 * Filled by init together with GUI_LABEL_LATEST_NEWS above.
	 */
	public static String GUI_NOTIFY_PROMOTIONS;
	public static String GUI_NOTIFY_UPDATE;
	public static String GUI_NOTIFY_PUBLISH;
	public static String GUI_NOTIFY_STROY;

	// device managment setting string fragment
	public static String STD_DEVICE_TITLE;
	/**
	 * Neither this nor STD_DEVICE_TITLE is assigned by init.
	 */
	public static String STD_MANAGEMENT_TITLE;
	/**
	 * A single space, not from resources.
	 */
	public static String STD_TABLESPACE = " ";

	/**
	 * Static; each call overwrites every resource-backed field, so calling it again with an
	 * Activity in a new configuration reloads the text in that locale.
	 */
	public static void init(Activity av) {
		// Only the Activity's Resources are used; the Activity itself is not kept.
		Resources rs = av.getResources();

		// Each getText result is cast to String. That holds for plain resource text, but markup in
		// a string makes getText return a styled CharSequence, and the cast then throws
		// ClassCastException.
		GUI_ACTION_EXIT_TITLE = (String) rs.getText(R.string.GUI_ACTION_EXIT_TITLE);
		GUI_ACTION_EXIT_MESSAGE = (String) rs.getText(R.string.GUI_ACTION_EXIT_MESSAGE);

		GUI_ACTION_CONFIRM = (String) rs.getText(R.string.GUI_ACTION_CONFIRM);
		GUI_ACTION_CANCEL = (String) rs.getText(R.string.GUI_ACTION_CANCEL);
		GUI_ACTION_CLEAR = (String) rs.getText(R.string.GUI_ACTION_CLEAR);
		GUI_ACTION_ADD = (String) rs.getText(R.string.GUI_ACTION_ADD);
		GUI_ACTION_MODIFY = (String) rs.getText(R.string.GUI_ACTION_MODIFY);
		GUI_ACTION_EDIT = (String) rs.getText(R.string.GUI_ACTION_EDIT);
		GUI_ACTION_SCAN = (String) rs.getText(R.string.GUI_ACTION_SCAN);
		GUI_ACTION_COMPLETE = (String) rs.getText(R.string.GUI_ACTION_COMPLETE);

		// Loaded here, but see the copy in BaseConfigItem that may be taken earlier.
		IP_FORMAT_ERROR = (String) rs.getText(R.string.IP_FORMAT_ERROR);

		GUI_ACTION_YES = (String) rs.getText(R.string.GUI_ACTION_YES);
		GUI_ACTION_NO = (String) rs.getText(R.string.GUI_ACTION_NO);
		GUI_ACTION_BACK = (String) rs.getText(R.string.GUI_ACTION_BACK);

		GUI_ACTION_REGISTER = (String) rs.getText(R.string.GUI_ACTION_REGISTER);

		NET_ACCCESS_EXCEPTION = (String) rs.getText(R.string.NET_ACCCESS_EXCEPTION);

		GUI_ACTION_LOGIN = (String) rs.getText(R.string.GUI_ACTION_LOGIN);

		GUI_ACTION_LOGOUT = (String) rs.getText(R.string.GUI_ACTION_LOGOUT);
		GUI_ACTION_WARNING = (String) rs.getText(R.string.GUI_ACTION_WARNING);
		GUI_ACTION_HINT = (String) rs.getText(R.string.GUI_ACTION_HINT);
		GUI_ACTION_SEND = (String) rs.getText(R.string.GUI_ACTION_SEND);
		GUI_ACTION_MAIL = (String) rs.getText(R.string.GUI_ACTION_MAIL);

		GUI_LABEL_TITLE = (String) rs.getText(R.string.GUI_LABEL_TITLE);
		GUI_LABEL_CONTENT = (String) rs.getText(R.string.GUI_LABEL_CONTENT);

		GUI_LABEL_INTERNET = (String) rs.getText(R.string.GUI_LABEL_INTERNET);
		GUI_LABEL_WIFI = (String) rs.getText(R.string.GUI_LABEL_WIFI);
		GUI_LABEL_ACCESS = (String) rs.getText(R.string.GUI_LABEL_ACCESS);
		// GUI_LABEL_DOWNLOAD is skipped in this list; only its two state variants are loaded.
		GUI_LABEL_DOWNLOADING = (String) rs.getText(R.string.GUI_LABEL_DOWNLOADING);
		GUI_LABEL_DOWNLOADED = (String) rs.getText(R.string.GUI_LABEL_DOWNLOADED);

		GUI_ACTION_SHARE = (String) rs.getText(R.string.GUI_ACTION_SHARE);
		GUI_ACTION_UNSHARE = (String) rs.getText(R.string.GUI_ACTION_UNSHARE);
		GUI_ACTION_SHARE_TO = (String) rs.getText(R.string.GUI_ACTION_SHARE_TO);
		GUI_ACTION_DELETE = (String) rs.getText(R.string.GUI_ACTION_DELETE);
		GUI_ACTION_DOWNLOAD = (String) rs.getText(R.string.GUI_ACTION_DOWNLOAD);
		GUI_ACTION_APPLY = (String) rs.getText(R.string.GUI_ACTION_APPLY);
		GUI_ACTION_SETTING = (String) rs.getText(R.string.GUI_ACTION_SETTING);

		// Every R.string id named here must exist in the resources, or this class won't compile
		// against R.
		GUI_LABEL_MONITOR = (String) rs.getText(R.string.GUI_LABEL_MONITOR);
		GUI_LABEL_REMOTE = (String) rs.getText(R.string.GUI_LABEL_REMOTE);
		
		GUI_LABEL_STORAGE = (String) rs.getText(R.string.GUI_LABEL_STORAGE);
		GUI_LABEL_DEVICE = (String) rs.getText(R.string.GUI_LABEL_DEVICE);
		GUI_LABEL_HOME = (String) rs.getText(R.string.GUI_LABEL_HOME);
		GUI_LABEL_ABOUT = (String) rs.getText(R.string.GUI_LABEL_ABOUT);
		GUI_LABEL_MOVIE = (String) rs.getText(R.string.GUI_LABEL_MOVIE);
		GUI_LABEL_FEEDBACK = (String) rs.getText(R.string.GUI_LABEL_FEEDBACK);
		GUI_LABEL_UNLOGIN = (String) rs.getText(R.string.GUI_LABEL_UNLOGIN);
		GUI_LABEL_NUMBEROF = (String) rs.getText(R.string.GUI_LABEL_NUMBEROF);
		GUI_ACTION_MANNUAL = (String) rs.getText(R.string.GUI_ACTION_MANNUAL);
		GUI_LABEL_TASK = (String) rs.getText(R.string.GUI_LABEL_TASK);
		GUI_LABEL_USB = (String) rs.getText(R.string.GUI_LABEL_USB);
		GUI_LABEL_PARTITION = (String) rs.getText(R.string.GUI_LABEL_PARTITION);
		GUI_LABEL_CAMERA = (String) rs.getText(R.string.GUI_LABEL_CAMERA);
		GUI_LABEL_NONE = (String) rs.getText(R.string.GUI_LABEL_NONE);
		GUI_LABEL_CONTACT = (String) rs.getText(R.string.GUI_LABEL_CONTACT);
		GUI_LABEL_HELP = (String) rs.getText(R.string.GUI_LABEL_HELP);
		GUI_ACTION_MANAGE = (String) rs.getText(R.string.GUI_ACTION_MANAGE);
		GUI_LABEL_OFTEN = (String) rs.getText(R.string.GUI_LABEL_OFTEN);

		GUI_LABEL_LATEST_NEWS = (String) rs.getText(R.string.GUI_LABEL_LATEST_NEWS);
		GUI_NOTIFY_PROMOTIONS = (String) rs.getText(R.string.GUI_NOTIFY_PROMOTIONS);
		GUI_NOTIFY_UPDATE = (String) rs.getText(R.string.GUI_NOTIFY_UPDATE);
		GUI_NOTIFY_PUBLISH = (String) rs.getText(R.string.GUI_NOTIFY_PUBLISH);
		GUI_NOTIFY_STROY = (String) rs.getText(R.string.GUI_NOTIFY_STROY);
	}
}
