/*
 * Integer codes that services pass to sendMessageToControllers so that controllers can tell which
 * operation a message reports. The codes are grouped in numeric bands by feature: session and
 * router setup, video, storage and downloads, and a band from 1000 up for request outcomes. Every
 * value is distinct, so a controller can switch on them without clashes. The order in the source
 * is not numeric order.
 */
package gl.inet.service;

public class ServiceMsg {
	/**
	 * 0-16 cover device management, login and router configuration.
	 */
	public static final int ON_MSG_MANAGEDEVICE					= 0;
	public static final int ON_MSG_FIRSTLOGING              	= 1;
	public static final int ON_MSG_DEFAULT_LOGING              	= 2;
	public static final int ON_MSG_LOGING_AUTO              	= 3;
	public static final int ON_MSG_LOGOUT						= 4;
	/**
	 * SystemService sends this once per second with the connected state as the boolean argument.
	 */
	public static final int ON_MSG_NETWORK_CONNECTED			= 5;
	public static final int ON_MSG_CHANGELOGIN					= 6;
	public static final int ON_MSG_ADDDEVICE					= 7;
	public static final int ON_MSG_DELETEDEVICE					= 8;
	public static final int ON_MSG_NETWORK_NOTIFICATION2     	= 9;
	/**
	 * Value 16 is declared ahead of 10 to 15 but still lies within the opening band.
	 */
	public static final int ON_MSG_LOGING     	= 16;
	public static final int ON_MSG_SETTING_WAN_CONFIG_INFO      	= 10;
	public static final int ON_MSG_SETTING_WIFI_CONFIG_INFO     	= 11;
	public static final int ON_MSG_SETTING_SYS_CONFIG_INFO      	= 12;
	public static final int ON_MSG_GETTING_ALL_CONFIG_INFO      	= 13;
	public static final int ON_MSG_GETTING_SCANWIFI_LIST_INFO	= 14;
	public static final int ON_MSG_CONFIG_REBOOT      			= 15;
	
	/**
	 * The 1000 band sits apart from the feature codes, so a controller can handle request outcomes
	 * separately from feature results.
	 */
	public static final int MSG_REQUEST_SERVICE_ASYNC_OPERATION_FAILIURE      	= 1000;
	public static final int MSG_REQUEST_SERVICE_ASYNC_OPERATION_SUCCESS			= 1001;
	public static final int MSG_REQUEST_CONTROLLER_UNLOAD						= 1002;
	public static final int MSG_REQUEST_CONTROLLER_LOAD      					= 1003;
    /**
     * 100 lies outside the other bands.
     */
    public static final int ON_MSG_WAIT_WIFI_STARTUP = 100;

	/**
	 * Codes 20 to 25 form the video band.
	 */
	public static final int ON_MSG_REQUEST_VIDEOS_INFO      		= 20;
	public static final int ON_MSG_REQUEST_VIDEO_FAILURE    		= 21;
	public static final int ON_MSG_CONNECT_VIDEO_INFO       		= 22;
	public static final int ON_MSG_SETTING_VIDEO_INFO       		= 23;
	public static final int ON_MSG_RESTART_VIDEO_INFO       		= 24;
	public static final int ON_MSG_SETTED_VIDEO_INFO         		= 25;

	/**
	 * Codes 30 to 37 and 41 to 46 are the storage band; StorageService sends 30 for partitions and
	 * 42 to 46 for listing, remove, download, share and unshare.
	 */
	public static final int ON_MSG_REQUEST_PARTITION_INFO    	= 30;
	public static final int ON_MSG_REQUEST_DOWNLOADTASK_INFO 	= 31;
	public static final int ON_MSG_SETTING_DOWNLOADPATH_INFO 	= 32;
	public static final int ON_MSG_GETING_DOWNLOADPATH_INFO  	= 33;
	public static final int ON_MSG_REQUEST_DOWNLOADING_INFO  	= 34;
	public static final int ON_MSG_REMOVE_DOWNLOADTASK_INFO  	= 35;
	public static final int ON_MSG_REQUEST_ALL_DOWNLOADTASK_INFO  	= 36;
	public static final int ON_MSG_REQUEST_ALL_DOWNLOADFILE_INFO  	= 37;
	/**
	 * 70 stands alone, between the storage codes and 100.
	 */
	public static final int ON_MSG_CHECK_POPUPMENU                  = 70;
	public static final int ON_MSG_REQUEST_STORAGE_INFO  	    = 41;
	public static final int ON_MSG_REQUEST_CD_INFO  	        = 42;
	public static final int ON_MSG_REMOVE_DIR_INFO  	        = 43;
    public static final int ON_MSG_DOWNLOAD_DIR_INFO  	        = 44;
    public static final int ON_MSG_SHARE_DIR_INFO  	            = 45;
    public static final int ON_MSG_UNSHARE_DIR_INFO  	        = 46;
    public static final int ON_MSG_GET_MOVIE_LIST  	            = 50;

}
