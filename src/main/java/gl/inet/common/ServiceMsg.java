/*
 * Defines integer codes used as message identifiers between services and controllers. The
 * four-digit decimal codes report async results and controller loading. Small hexadecimal codes
 * cover device management, login, settings, video, downloads, storage, movie lists and
 * notifications, and a few decimal codes cover storage and device actions.
 */
package gl.inet.common;

public class ServiceMsg {
	/**
	 * Async operation results use failure and success codes next to each other.
	 */
	public static final int MSG_REQUEST_SERVICE_ASYNC_OPERATION_FAILIURE = 1000;
	public static final int MSG_REQUEST_SERVICE_ASYNC_OPERATION_SUCCESS = 1001;

	public static final int MSG_REQUEST_CONTROLLER_UNLOAD = 1002;
	public static final int MSG_REQUEST_CONTROLLER_LOAD = 1003;
	
	/**
	 * Device list and login lifecycle codes run sequentially from zero.
	 */
	public static final int ON_MSG_MANAGEDEVICE = 0x0000;
	public static final int ON_MSG_FIRSTLOGING = 0x0001;
	public static final int ON_MSG_DEFAULT_LOGING = 0x0002;
	public static final int ON_MSG_LOGING_AUTO = 0x0003;
	public static final int ON_MSG_LOGOUT = 0x0004;
	public static final int ON_MSG_NETWORK_CONNECTED = 0x0005;
	public static final int ON_MSG_CHANGELOGIN = 0x0006;
	public static final int ON_MSG_ADDDEVICE = 0x0007;
	public static final int ON_MSG_DELETEDEVICE = 0x0008;
	public static final int ON_MSG_NETWORK_NOTIFICATION2 = 0x0009;
	public static final int ON_MSG_REQUEST_ALL_DOWNLOADFILE_INFO = 0x0025;
	/**
	 * Actions on a storage entry: share, cancel share, rename and delete.
	 */
	public static final int ON_MSG_STORAGE_SHARE= 100;
	public static final int ON_MSG_STORAGE_CANCEL_SHARE= 101;
	public static final int ON_MSG_STORAGE_RENAME= 102;
	public static final int ON_MSG_STORAGE_DELETE= 103;
	
	/**
	 * Edit and delete for a device entry continue the storage action block.
	 */
	public static final int ON_MSG_DEV_EDIT= 104;
	public static final int ON_MSG_DEV_DELETE= 105;
	
	public static final int ON_MSG_LOGING = 0x000A;// 发出登录请求

	/**
	 * Router setting requests for WAN, Wi-Fi and system, followed by reading all config, scanning
	 * Wi-Fi, reboot and Wi-Fi control.
	 */
	public static final int ON_MSG_SETTING_WAN_CONFIG_INFO = 0x000A;
	public static final int ON_MSG_SETTING_WIFI_CONFIG_INFO = 0x000B;
	public static final int ON_MSG_SETTING_SYS_CONFIG_INFO = 0x000C;
	public static final int ON_MSG_GETTING_ALL_CONFIG_INFO = 0x000D;
	public static final int ON_MSG_GETTING_SCANWIFI_LIST_INFO = 0x000E;
	public static final int ON_MSG_CONFIG_REBOOT = 0x000F;
	public static final int ON_MSG_CONFIG_WIFICTRL = 0x0010;
	
	/**
	 * Video stream request, failure, connect, setting and restart codes.
	 */
	public static final int ON_MSG_REQUEST_VIDEOS_INFO = 0x0014;
	public static final int ON_MSG_REQUEST_VIDEO_FAILURE = 0x0015;
	public static final int ON_MSG_CONNECT_VIDEO_INFO = 0x0016;
	public static final int ON_MSG_SETTING_VIDEO_INFO = 0x0017;
	public static final int ON_MSG_RESTART_VIDEO_INFO = 0x0018;
	public static final int ON_MSG_SETTED_VIDEO_INFO = 0x0019;

	/**
	 * Download partition, task and path codes.
	 */
	public static final int ON_MSG_REQUEST_PARTITION_INFO = 0x001E;
	public static final int ON_MSG_REQUEST_DOWNLOADTASK_INFO = 0x001F;
	public static final int ON_MSG_SETTING_DOWNLOADPATH_INFO = 0x0020;
	public static final int ON_MSG_DOWNLOAD_DIR_INFO = 0x002C ;
	public static final int ON_MSG_GETING_DOWNLOADPATH_INFO = 0x0021;
	
	/**
	 * Download task progress, removal, listing, stop and resume.
	 */
	public static final int ON_MSG_REQUEST_DOWNLOADING_INFO = 0x0022;
	public static final int ON_MSG_REMOVE_DOWNLOADTASK_INFO = 0x0023;
	public static final int ON_MSG_REQUEST_ALL_DOWNLOADTASK_INFO = 0x0024;
	public static final int ON_MSG_STOP_DOWNLOADTASK_INFO = 0x0026;
	public static final int ON_MSG_RESUME_DOWNLOADTASK_INFO = 0x0027;

	/**
	 * Storage browsing codes: storage info, change directory, remove, share, unshare, move and
	 * make directory.
	 */
	public static final int ON_MSG_REQUEST_STORAGE_INFO = 0x0029;
	public static final int ON_MSG_REQUEST_CD_INFO = 0x002A;
	public static final int ON_MSG_REMOVE_DIR_INFO= 0x002B;
	
	public static final int ON_MSG_SHARE_DIR_INFO= 0x002D;
	public static final int ON_MSG_UNSHARE_DIR_INFO= 0x002E;

	public static final int ON_MSG_MV_INFO=0x002F;
	public static final int ON_MSG_MD_INFO=0x0030;
	
	/**
	 * Movie list requests for new, ranked and searched titles.
	 */
	public static final int ON_MSG_GET_MOVIE_NEW_LIST=0x0032;
	public static final int ON_MSG_GET_MOVIE_RANK_LIST=0x0033;
	public static final int ON_MSG_GET_MOVIE_SEARCH_LIST=0x0034;
	
	public static final int ON_MSG_GET_NOTIFY_LIST=0x003C;
	public static final int ON_MSG_CHECK_POPUPMENU=0x0046;
 
	public static final int ON_MSG_NOTIFY_HASALL_VIEWED=0x003D;
	
	public static final int ON_MSG_WAIT_WIFI_STARTUP=0X64;
	
	/**
	 * Local file download codes: large file, small file, free external memory size, and continue,
	 * suspend or delete of a running download.
	 */
	public static final int ON_MSG_DOWNLOAD_LARGET_FILE=0X51;
	public static final int ON_MSG_DOWNLOAD_SMALL_FILE=0X52;
	public static final int ON_MSG_AVALAIBLE_EXTERNAL_MEMORYSIZE=80;
	public static final int ON_MSG_DOWNLOADING_CONTINUE=0x5A;
	public static final int ON_MSG_DOWNLOADING_SUSPEND=0x5B;
	public static final int ON_MSG_DOWNLOADING_DELETE=0x5C;	
}
