/*
 * Holds the app's shared UI text and a few network and validation values as public static fields,
 * most of them starting with built-in Chinese text that init overwrites with the matching entries
 * from the app's string resources. Because the fields are static, whatever init last loaded is
 * what any reader in the process sees. Before the first call, each field declared without a value
 * is null and the rest keep their built-in text. Besides labels and messages, the fields carry URL
 * fragments, a DDNS host suffix, regex text for password and code checks, and a reserved-port
 * list, and init can replace those from resources too. The final fields, the five FACE_ ints,
 * INET_DDNS_LABEL, INET_STORAGE_CONFIRM_OPEN and INET_LAN_IP, are never touched by init.
 */
package gl.inet.common;

import android.app.Activity;
import android.content.res.Resources;

import gl.inet.home.R;

/**
 * Every member except BITMAP_MAX_SIZE is static, so callers use Const.NAME directly without
 * creating an object, and a write to any non-final field by any code is seen by all later readers.
 */
public class Const {
	public static String INET_HTTP = "http://";
	public static String INET_CGI = "/cgi-bin";
	public static String INET_VIDEO_PORT = ":8080";
	/**
	 * The FACE_ values are distinct compile-time constants from 0 to 4; javac copies static final
	 * int constants into the classes that read them, so after changing one here those classes must
	 * be recompiled to see the new value.
	 */
	public static final int FACE_HOME = 0;
	public static final int FACE_ROUTE = 1;
	public static final int FACE_VIDEO = 2;
	public static final int FACE_XGET = 3;
	public static final int FACE_STORAGE = 4;

	// =============================================================================
	// 定義iNet设备常量
	//

	public static String INET_SYS_COMMUNICATION_NO_RESPONSE = "iNet无应答";
	/**
	 * INET_DDNS_LABLE is replaced by init from resources, while INET_DDNS_LABEL on the next line
	 * is final and always reads DDNS; the two names differ only in the order of the last two
	 * letters, so check which one a caller uses before changing either.
	 */
	public static String INET_DDNS_LABLE = "域名";
	public static final String INET_DDNS_LABEL = "DDNS";
	public static String INET_DDNS_NAME = "ddns";
	public static String INET_CODE_LABEL = "S/N";
	public static String INET_CODE_NAME = "code";
	public static String INET_ALIAS_LABEL = "别名";
	public static String INET_ALIAS_NAME = "alias";
	public static String INET_IP_LABEL = "IP地址";
	public static String INET_IP_NAME = "ip";
	public static String INET_VIDEO_LABLE = "摄像头";
	public static String INET_VIDEO_NAME = "video";
	/**
	 * A field declared without a value, like this one, is null until init assigns it; every such
	 * field in this class is assigned somewhere in init, so reading one before the first call
	 * yields null rather than a fallback text.
	 */
	public static String LOG_MSG_ABOUT_FAILED;

	public static String INET_XGET_PARTITION_LABLE = "路径";
	public static String INET_XGET_PARTITION_NAME = "driver";
	public static String INET_VIDEO_FPS_LABLE = "每秒帧数";
	public static String INET_VIDEO_FPS_NAME = "fps";
	public static String INET_VIDEO_RESOLUTION_LABLE = "分辨率";
	public static String INET_VIDEO_RESOLUTION_NAME = "resolution";
	public static String INET_VIDEO_PARAM_LABLE = "摄像头信息";
	public static String INET_VIDEO_PARAM_NAME = "videoinfo";

	/**
	 * These five prefixes end in a colon and a space so that a value can be appended directly, for
	 * example 版本: followed by a version string; once init replaces them, any separator comes from
	 * the resource text instead.
	 */
	public static String INET_VIDEO_MODEL = "型号: ";
	public static String INET_VIDEO_DRIVER = "驱动: ";
	public static String INET_VIDEO_VERSION = "版本: ";
	public static String INET_VIDEO_SUPPORT_YUV = "是否支持YUV: ";
	public static String INET_VIDEO_SUPPORT_MJPEG = "是否支持MJPEG: ";

	public static String INET_PASSWORD_LABEL = "密码";
	public static String INET_PASSWORD_NAME = "password";

	/**
	 * DDNS_PROFIX has no leading dot and init never reassigns it, whereas INET_DDNS_SUFFIX further
	 * down starts with a dot and is reloaded from resources; appending the suffix default to a
	 * name abc gives abc.ddns-host.example.
	 */
	public static String DDNS_PROFIX = "ddns-host.example";

	/**
	 * This is regex source text, not a compiled Pattern; read as a whole-string match it accepts
	 * eight or more ASCII letters or digits, so abc12345 passes, abc1234 (seven characters) fails
	 * and abc_12345 fails on the underscore. init replaces it from resources, so the loaded locale
	 * can change the rule itself, and keeping the failure message on the next line consistent with
	 * it depends on the resources.
	 */
	public static String INET_CONFIG_PWD_PARTENT = "[0-9a-zA-Z]{8,}";
	public static String INET_CONFIG_PWD_VALIDATE_FAILURE = "密码格式错误，8位字母或者数字";
	/**
	 * As a whole-string match this accepts exactly sixteen ASCII letters or digits: fifteen or
	 * seventeen characters fail, as does any space or punctuation. Like the password rule, init
	 * replaces it with resource text.
	 */
	public static String INET_CONFIG_CODE_PARTENT = "[0-9a-zA-Z]{16}";
	public static String INET_CONFIG_CODE_VALIDATE_FAILURE = "验证码格式错误，16位字母或者数字";
	/**
	 * Unlike the two patterns above, this is a comma-joined list rather than a regex; splitting on
	 * commas gives ten entries from 21 to 445. A whole-entry comparison treats 80 as listed and
	 * 8080 as not, while a substring search on the raw text would also match 2 or 13. init may
	 * replace the whole list from resources.
	 */
	public static String INET_CONFIG_PORT_PARTENT = "21,22,23,53,67,80,137,138,139,445";
	public static String INET_CONFIG_PORT_VALIDATE_FAILURE = "端口已经使用";

	public static String INET_CONFIG_WAN_SUCCESS = "修改Internet设置成功！";
	public static String INET_CONFIG_WAN_SUCCESS_HINT = "请等待2~3分钟路由器设置生效.";
	public static String INET_CONFIG_WAN_FAILURE = "修改Internet设置失败！";
	public static String INET_CONFIG_SYS_SUCCESS = "修改系统设置成功！";
	public static String INET_CONFIG_SYS_FAILURE = "修改系统设置失败！";
	/**
	 * The system and WIFI success and failure hints share their default text pairwise but are
	 * loaded from separate resource IDs in init, so a translation may make each pair differ.
	 */
	public static String INET_CONFIG_SYS_FAILURE_HINT = "请重新登录.";
	public static String INET_CONFIG_SYS_SUCCESS_HINT = "请重新登录.";
	public static String INET_CONFIG_WIFI_SUCCESS = "修改WIFI设置成功！";
	public static String INET_CONFIG_WIFI_FAILURE = "修改WIFI设置失败！";
	public static String INET_CONFIG_WIFI_FAILURE_HINT = "请将手机重新连接WIFI并登录";
	public static String INET_CONFIG_WIFI_SUCCESS_HINT = "请将手机重新连接WIFI并登录";

	public static String INET_STORAGE_CONFIRM_DELETE;
	public static String INET_STORAGE_CONFIRM_DELETE_DOWNLOADING_TASK;
	public static String INET_STORAGE_CONFIRM_DELETING_TASK;
	/**
	 * Final and not loaded by init, so this prompt keeps its built-in Chinese text in every
	 * locale; being a String constant, it is also copied by javac into the classes that read it.
	 */
	public static final String INET_STORAGE_CONFIRM_OPEN = "打开远程文件";
	public static String INET_HOME_ADD_TITLE = "添加iNet设备";
	public static String INET_HOME_ADD_SUCCESS = "添加iNet设备成功！";
	public static String INET_HOME_MODIFY_TITLE = "修改iNet设备";
	public static String INET_HOME_MODIFY_SUCCESS = "修改iNet设备成功！";
	/**
	 * INET_XGETD_NOUSBSTORAGE_AVALIBLE and INET_STORAGE_NOSTORAGE_AVAILABLE share the same default
	 * text but are separate fields loaded from separate resources, so changing one leaves the
	 * other as it is.
	 */
	public static String INET_XGETD_NOUSBSTORAGE_AVALIBLE = "无可用的USB存储";
	public static String INET_HOME_NOINETAVAIALBE = "未登录iNet,请登录";
	public static String INET_VIDEO_NODEVICE_AVAILABLE = "没有可用的MJPEG/YUV摄像头";
	public static String INET_STORAGE_NOSTORAGE_AVAILABLE = "无可用的USB存储";
	public static String INET_HOME_FIRSTLOING_SWICTHTO_WIFISYS_CONFIG = "密码已经更改，WIFI密码与访问密码相同，请重新连接WIFI";
	public static String DOWNLOAD_PATH_HNIT = "正在下载到: ";
	public static String downlaod_msg_storage_lack = "存储空间不足";

	public static String INET_VIDEO_REQUEST_VIDEO_INFO = "正在获取摄像头信息...";
	public static String INET_VIDEO_CONNECT_VIDEO_SUCCESS = "连接摄像头成功";
	public static String INET_VIDEO_CONNECT_VIDEO_FAILURE = "连接摄像头失败";
	public static String INET_VIDEO_CONNECT_VIDEO_INFO = "正在连接摄像头...";
	public static String INET_VIDEO_RESTART_VIDEO_INFO = "摄像头异常，正在重启...";
	public static String INET_VIDEO_SETTING_VIDEO_SUCCESS = "更改摄像头参数成功";
	public static String INET_VIDEO_SETTING_VIDEO_FAILURE = "更改摄像头参数失败";
	public static String INET_VIDEO_SETTING_VIDEO_INFO = "正在更改摄像头参数...";
	public static String INET_CONFIG_REEQUEST_CONFIG_INFO = "正在获取路由器设置信息...";
	public static String INET_CONFIG_SETTING_SYS_CONFIG_INFO = "正在设置系统参数...";

	public static String INET_HOME_FIRLOING_ONGOING = "首次登录，正在更改密码...";
	public static String LOGING = "登录中...";

	public static String INET_HOME_LOGINNING = "正在登录...";
	public static String INET_HOME_LOGIN_TITLE = "登录";
	public static String INET_HOME_LOGGIN_SUCCESS = "登录iNet成功";
	public static String INET_HOME_LOGGIN_FAILURE = "登录iNet失败";
	public static String INET_HOME_LOGGIN_WAITWIFI_STARTUP = "更改系统和WIFI密码成功，请重新连接WIFI后登录";

	/**
	 * init leaves INET_HOME_WIFICLOSE and INET_HOME_WIFIOPEN unassigned, so they keep this
	 * built-in text whatever the locale.
	 */
	public static String INET_HOME_WIFICLOSE = "正在关闭WIFI...";
	public static String INET_HOME_WIFIOPEN = "正在打开WIFI...";

	public static String INET_STORAGE_TITLE;
	public static String INET_STORAGE_MAIN_DEFAULT_TITLE = "挂载的驱动器";
	public static String INET_STORAGE_CD_DIR = "正在访问目录...";
	public static String INET_STORAGE_STORAGE_DIR = "正在加载驱动器...";

	public static String INET_CONFIG_SETTING_WAN_INFO = "正在修改Inernet设置...";
	public static String INET_CONFIG_SETTING_WIFI_INFO = "正在修改WIFI设置...";
	public static String INET_CONFIG_SETTING_SYS_INFO = "正在修改系统设置...";

	public static String INET_HOME_DDNS_INRESOLVIBLE = "无法解析设备域名，IP地址无法访问，请检查设置和设备的联网情况";
	public static String INET_HOME_IPISNOTREACHIBLE = "无法访问该设备，请检查访问模式是否匹配、地址信息是否正确、设备联网是否正确";
	public static String INET_NO_ROUTE_AVAILABLE = "无可用的iNet设备";
	public static String INET_XGET_SETTINGPATH_SUCCESS = "设置下载路径成功";

	public static String INET_STORAGE_RM_DIR = "正在删除文件...";
	/**
	 * INET_STORAGE_RM_DIR above is reloaded by init, but this message and the next two are not, so
	 * these three keep their Chinese defaults in every locale.
	 */
	public static String INET_STORAGE_SHARE_DIR = "正在分享文件...";
	public static String INET_STORAGE_UNSHARE_DIR = "正在取消分享...";
	public static String INET_STORAGE_DOWNLOAD_DIR = "正在下载文件...";
	public static String INET_XGET_STARTDOWNLOAD_TASK = "正在添加下载任务...";
	public static String INET_XGET_REQUESTALL_TASK = "正在获取下载任务...";
	public static String INET_XGET_SETTINGPATH = "正在设置下载路径...";
	public static String INET_XGET_SETTINGPATH_FAILURE = "设置下载路径失败";

	/**
	 * Reloaded by init, unlike DDNS_PROFIX, so the suffix comes from the resources once init has
	 * run; a resource value without the leading dot would join a name and the domain with no
	 * separator, giving abcddns-host.example in the example above.
	 */
	public static String INET_DDNS_SUFFIX = ".ddns-host.example";
	/**
	 * The router's own LAN address, given to a newly added router. The system property
	 * gl.inet.lan.ip points it at another address.
	 */
	public static final String INET_LAN_IP = System.getProperty("gl.inet.lan.ip", "192.168.8.1");
	public static String INET_NETWORK_STATUS = "网络状态";
	public static String INET_NETWORK_INAVIALABLE_HINT = "当前网络不可用，是否设置网络";
	public static String INET_NETWORK_INAVIALABLE = "未接入网络";
	public static String INET_ACTION_DONE = "完成";
	public static String INET_ACTION_EDIT = "编辑";
	public static String INET_SETTING_PWD;
	public static String INET_LOGIN_SETTING_PWD = "设置密码";
	public static String INET_LOGIN_SETTING_LOGIN_PWD = "设置登录密码";
	public static String INET_LOGIN_SETTING_MANAGE_PWD = "设置设备管理密码";
	public static String INET_LOGIN_FIRSTLOGIN_TITLE = "首次登录iNet";
	public static String INET_HOME_DEVICE_EXSISTS = "此iNet设备已经存在";
	public static String INET_MONITOR_TITLE = "监控";
	public static String INET_ACCESS_BY_DEVICE_IP = "通过设备IP访问";
	public static String INET_ACCESS_BY_DEVICE_DNS = "通过域名访问";
	public static String INET_ACCESS_TYPE = "访问类型";
	public static String INET_SERVICE_PORT_NOIDENTICAL = "视频端口和访问端口不能相同";
	public static String INET_STORAGE_DRIVE_USED_TITLE = "已用";
	public static String INET_STORAGE_DRIVE_FREE_TITLE = "空闲";
	public static String INET_INTERNET_ACCESS_TYPE = "模式";
	public static String INET_INTERNET_DHCP = "DHCP(动态获取IP)";
	public static String INET_INTERNET_STATIC = "STATIC(手动设置IP)";
	public static String INET_INTERNET_PPPOE = "PPPOE(拨号上网)";
	public static String INET_INTERNET_REPEATER = "Repeater(Wifi中继)";
	public static String INET_CONFIG_INTERNET_DNS = "DNS";
	public static String INET_CONFIG_WIFI_SSID = "SSID";
	public static String INET_CONFIG_PORT_SYS_RESERVED = "此端口系统保留，请重试";
	public static String INET_CONFIG_SCANWIFI_LIST_INFO = "正在获取可用WIFI网络...";
	public static String INET_CONFIG_REQUEST_REBOOT_CONFIG_INFO = "正在重启iNet...";
	public static String INET_CONFIG_REBOOT_SUCCESS = "重启iNet成功,请重新登录";
	public static String INET_CONFIG_REBOOT_FAILURE = "重启iNet失败";
	public static String INET_CONFIG_REBOOT_TITLE = "重启iNet";
	public static String INET_CONFIG_REBOOT_MESSAGE = "确定要重启iNet吗?";
	public static String INET_STORAGE_BUTTON_TITLE_EDIT = "编辑";
	public static String INET_VIDEO_UNSUPPORT = "选择的摄像头不支持MJPEG/YUV";
	public static String INET_XGET_PASTE_URL = "粘帖下载地址";
	public static String INET_XGET_ADDTASK_SUCCESS = "添加下载任务成功！";
	public static String INET_XGET_TASKEXISITS = "任务已经存在！";
	public static String INET_PASSWORD_REQUIREMENT = "密码长度至少8位";
	public static String INET_XGET_DOWNLOAD_ERROR = "下载出现错误，已停止!";

	public static String INET_CONFIG_TITLE;
	public static String INET_CONFIG_WAN_TITLE;
	public static String INET_CONFIG_WIFI_TITLE;
	public static String INET_CONFIG_SYS_TITLE;
	public static String INET_CONFIG_WAN_INFO;
	public static String INET_CONFIG_WIFI_INFO;
	public static String INET_CONFIG_SYS_INFO;
	public static String INET_CONFIG_WAN_TAB;
	public static String INET_CONFIG_WIFI_TAB;
	public static String INET_CONFIG_SYS_TAB;
	public static String INET_CONFIG_DOWNLOAD_TITLE;
	public static String INET_CONFIG_DOWNLOAD_INFO;
	public static String INET_FEEDBACK_CONTANCT_HINT;
	public static String INET_HOME_ADD_HINT;
	public static String INET_CONFIG_WIFI_PASSWORD = "WIFI密码";
	public static String INET_CONFIG_WIFI_LOCALIP = "本机地址";
	public static String INET_CONFIG_ACCESS_PORT = "访问端口";
	public static String INET_CONFIG_ACCESS_PASSWORD = "访问密码";
	public static String INET_CONFIG_VIDEO_PORT = "视频端口";
	public static String INET_CONFIG_WAN_USER_NAME = "用户";
	public static String INET_GATEWAY_LABEL = "网关";
	public static String INET_MOVIE_TITLE;
	public static String INET_MOVIE_SEARCHING;
	public static String INET_HOME_LOGGIN_PWD_NOTDEFAULT;
	public static String INET_CONFIG_WAN_REPEATOR_NOTE;
	public static String INET_MOVIE_GETRESOURCE_FAILURE;
	public static String INET_DOWNLOAD_TITLE;

	public static String INET_HOME_ADD_MANNUAL;
	public static String INET_HOME_ADD_SCAN;
	public static String INET_MOVIE_RANKING;
	public static String INET_MOVIE_LATEST;
	public static String INET_MOVIE_DETAIL_TITLE;
	public static String INET_MOVIE_COPYRIGHT_DECLARE;
	public static String INET_MOVIE_HASNOT_DETAIL;
	public static String INET_VIDEO_NODEVICE_AVAILABLE2;

	/**
	 * The three ranking labels are replaced by init, but INET_MOVIE_SEARCH is never assigned there
	 * and keeps its default text in every locale.
	 */
	public static String INET_MOVIE_RANKING_DAY = "每日排行";
	public static String INET_MOVIE_RANKING_WEEK = "每周排行";
	public static String INET_MOVIE_RANKING_MONTH = "每月排行";
	public static String INET_MOVIE_SEARCH = "搜索";

	/**
	 * Unlike the rest of the class, this field is neither static nor public: it can be read only
	 * through a Const instance by code in package gl.inet.common, and init never sets it.
	 */
	int BITMAP_MAX_SIZE = 307200;

	/**
	 * Fills the localized fields from the given Activity's resources, so the text follows that
	 * Activity's current configuration; calling it again, for example after a locale change,
	 * overwrites every field it loads with the new values. Each step is an independent assignment,
	 * so their order does not matter for correctness, except that if one lookup throws, every
	 * field after it keeps its previous value, either the built-in text or null.
	 */
	public static void init(Activity av) {
		// Only the Resources object is used and the Activity is not stored, so this call does not
		// keep a reference to the Activity after it returns.
		Resources rs = av.getResources();
		// getText returns a CharSequence. The cast holds for plain string resources, but a string
		// resource with styling markup comes back as a Spanned object, and the cast then throws
		// ClassCastException and stops init at that field.
		INET_SYS_COMMUNICATION_NO_RESPONSE = (String) rs
				.getText(R.string.INET_SYS_COMMUNICATION_NO_RESPONSE);
		INET_DDNS_LABLE = (String) rs.getText(R.string.INET_DDNS_LABLE);
		INET_DDNS_NAME = (String) rs.getText(R.string.INET_DDNS_NAME);

		INET_CODE_LABEL = (String) rs.getText(R.string.INET_CODE_LABEL);
		INET_CODE_NAME = (String) rs.getText(R.string.INET_CODE_NAME);
		INET_ALIAS_LABEL = (String) rs.getText(R.string.INET_ALIAS_LABEL);
		INET_ALIAS_NAME = (String) rs.getText(R.string.INET_ALIAS_NAME);
		INET_IP_LABEL = (String) rs.getText(R.string.INET_IP_LABEL);
		INET_IP_NAME = (String) rs.getText(R.string.INET_IP_NAME);
		INET_VIDEO_LABLE = (String) rs.getText(R.string.INET_VIDEO_LABLE);
		INET_VIDEO_NAME = (String) rs.getText(R.string.INET_VIDEO_NAME);
		LOG_MSG_ABOUT_FAILED = (String) rs
				.getText(R.string.LOG_MSG_ABOUT_FAILED);
		INET_XGET_PARTITION_LABLE = (String) rs
				.getText(R.string.INET_XGET_PARTITION_LABLE);
		INET_XGET_PARTITION_NAME = (String) rs
				.getText(R.string.INET_XGET_PARTITION_NAME);
		INET_VIDEO_FPS_LABLE = (String) rs
				.getText(R.string.INET_VIDEO_FPS_LABLE);
		INET_VIDEO_FPS_NAME = (String) rs
				.getText(R.string.INET_VIDEO_FPS_NAME);
		INET_VIDEO_RESOLUTION_LABLE = (String) rs
				.getText(R.string.INET_VIDEO_RESOLUTION_LABLE);
		INET_VIDEO_RESOLUTION_NAME = (String) rs
				.getText(R.string.INET_VIDEO_RESOLUTION_NAME);
		INET_VIDEO_PARAM_LABLE = (String) rs
				.getText(R.string.INET_VIDEO_PARAM_LABLE);
		INET_VIDEO_PARAM_NAME = (String) rs
				.getText(R.string.INET_VIDEO_PARAM_NAME);

		INET_PASSWORD_LABEL = (String) rs.getText(R.string.INET_PASSWORD_LABEL);
		INET_PASSWORD_NAME = (String) rs.getText(R.string.INET_PASSWORD_NAME);

		// Overwrites the validation pattern with resource text, so the rule in force depends on
		// the loaded locale; a translated value that is not a valid regex causes no error here,
		// only when some code compiles it.
		INET_CONFIG_PWD_PARTENT = (String) rs
				.getText(R.string.INET_CONFIG_PWD_PARTENT);
		INET_CONFIG_PWD_VALIDATE_FAILURE = (String) rs
				.getText(R.string.INET_CONFIG_PWD_VALIDATE_FAILURE);
		INET_CONFIG_CODE_PARTENT = (String) rs
				.getText(R.string.INET_CONFIG_CODE_PARTENT);
		INET_CONFIG_CODE_VALIDATE_FAILURE = (String) rs
				.getText(R.string.INET_CONFIG_CODE_VALIDATE_FAILURE);
		// The reserved-port list is replaced the same way, so the set of rejected ports can differ
		// between locales.
		INET_CONFIG_PORT_PARTENT = (String) rs
				.getText(R.string.INET_CONFIG_PORT_PARTENT);
		INET_CONFIG_PORT_VALIDATE_FAILURE = (String) rs
				.getText(R.string.INET_CONFIG_PORT_VALIDATE_FAILURE);

		INET_CONFIG_WAN_SUCCESS = (String) rs
				.getText(R.string.INET_CONFIG_WAN_SUCCESS);
		INET_CONFIG_WAN_SUCCESS_HINT = (String) rs
				.getText(R.string.INET_CONFIG_WAN_SUCCESS_HINT);
		INET_CONFIG_WAN_FAILURE = (String) rs
				.getText(R.string.INET_CONFIG_WAN_FAILURE);
		INET_CONFIG_SYS_SUCCESS = (String) rs
				.getText(R.string.INET_CONFIG_SYS_SUCCESS);
		INET_CONFIG_SYS_FAILURE = (String) rs
				.getText(R.string.INET_CONFIG_SYS_FAILURE);
		INET_CONFIG_SYS_FAILURE_HINT = (String) rs
				.getText(R.string.INET_CONFIG_SYS_FAILURE_HINT);
		INET_CONFIG_SYS_SUCCESS_HINT = (String) rs
				.getText(R.string.INET_CONFIG_SYS_SUCCESS_HINT);
		INET_CONFIG_WIFI_SUCCESS = (String) rs
				.getText(R.string.INET_CONFIG_WIFI_SUCCESS);
		INET_CONFIG_WIFI_FAILURE = (String) rs
				.getText(R.string.INET_CONFIG_WIFI_FAILURE);
		INET_CONFIG_WIFI_FAILURE_HINT = (String) rs
				.getText(R.string.INET_CONFIG_WIFI_FAILURE_HINT);
		INET_CONFIG_WIFI_SUCCESS_HINT = (String) rs
				.getText(R.string.INET_CONFIG_WIFI_SUCCESS_HINT);

		INET_HOME_ADD_TITLE = (String) rs.getText(R.string.INET_HOME_ADD_TITLE);
		INET_HOME_ADD_SUCCESS = (String) rs
				.getText(R.string.INET_HOME_ADD_SUCCESS);
		INET_HOME_MODIFY_TITLE = (String) rs
				.getText(R.string.INET_HOME_MODIFY_TITLE);
		INET_XGETD_NOUSBSTORAGE_AVALIBLE = (String) rs
				.getText(R.string.INET_XGETD_NOUSBSTORAGE_AVALIBLE);

		INET_HOME_NOINETAVAIALBE = (String) rs
				.getText(R.string.INET_HOME_NOINETAVAIALBE);
		INET_VIDEO_NODEVICE_AVAILABLE = (String) rs
				.getText(R.string.INET_VIDEO_NODEVICE_AVAILABLE);
		INET_STORAGE_NOSTORAGE_AVAILABLE = (String) rs
				.getText(R.string.INET_STORAGE_NOSTORAGE_AVAILABLE);

		INET_HOME_FIRSTLOING_SWICTHTO_WIFISYS_CONFIG = (String) rs
				.getText(R.string.INET_HOME_FIRSTLOING_SWICTHTO_WIFISYS_CONFIG);

		INET_VIDEO_REQUEST_VIDEO_INFO = (String) rs
				.getText(R.string.INET_VIDEO_REQUEST_VIDEO_INFO);
		INET_VIDEO_CONNECT_VIDEO_SUCCESS = (String) rs
				.getText(R.string.INET_VIDEO_CONNECT_VIDEO_SUCCESS);
		INET_VIDEO_CONNECT_VIDEO_FAILURE = (String) rs
				.getText(R.string.INET_VIDEO_CONNECT_VIDEO_FAILURE);
		INET_VIDEO_CONNECT_VIDEO_INFO = (String) rs
				.getText(R.string.INET_VIDEO_CONNECT_VIDEO_INFO);
		INET_VIDEO_SETTING_VIDEO_SUCCESS = (String) rs
				.getText(R.string.INET_VIDEO_SETTING_VIDEO_SUCCESS);
		INET_VIDEO_SETTING_VIDEO_FAILURE = (String) rs
				.getText(R.string.INET_VIDEO_SETTING_VIDEO_FAILURE);
		INET_VIDEO_SETTING_VIDEO_INFO = (String) rs
				.getText(R.string.INET_VIDEO_SETTING_VIDEO_INFO);

		INET_CONFIG_REEQUEST_CONFIG_INFO = (String) rs
				.getText(R.string.INET_CONFIG_REEQUEST_CONFIG_INFO);
		INET_CONFIG_SETTING_SYS_CONFIG_INFO = (String) rs
				.getText(R.string.INET_CONFIG_SETTING_SYS_CONFIG_INFO);

		INET_HOME_FIRLOING_ONGOING = (String) rs
				.getText(R.string.INET_HOME_FIRLOING_ONGOING);

		INET_HOME_LOGINNING = (String) rs.getText(R.string.INET_HOME_LOGINNING);
		INET_HOME_LOGIN_TITLE = (String) rs
				.getText(R.string.INET_HOME_LOGIN_TITLE);
		INET_HOME_LOGGIN_SUCCESS = (String) rs
				.getText(R.string.INET_HOME_LOGGIN_SUCCESS);
		INET_HOME_LOGGIN_FAILURE = (String) rs
				.getText(R.string.INET_HOME_LOGGIN_FAILURE);
		INET_HOME_LOGGIN_WAITWIFI_STARTUP = (String) rs
				.getText(R.string.INET_HOME_LOGGIN_WAITWIFI_STARTUP);

		INET_STORAGE_MAIN_DEFAULT_TITLE = (String) rs
				.getText(R.string.INET_STORAGE_MAIN_DEFAULT_TITLE);

		INET_STORAGE_CD_DIR = (String) rs.getText(R.string.INET_STORAGE_CD_DIR);
		INET_STORAGE_STORAGE_DIR = (String) rs
				.getText(R.string.INET_STORAGE_STORAGE_DIR);
		INET_CONFIG_SETTING_WAN_INFO = (String) rs
				.getText(R.string.INET_CONFIG_SETTING_WAN_INFO);
		INET_CONFIG_SETTING_WIFI_INFO = (String) rs
				.getText(R.string.INET_CONFIG_SETTING_WIFI_INFO);
		INET_CONFIG_SETTING_SYS_INFO = (String) rs
				.getText(R.string.INET_CONFIG_SETTING_SYS_INFO);

		INET_HOME_DDNS_INRESOLVIBLE = (String) rs
				.getText(R.string.INET_HOME_DDNS_INRESOLVIBLE);
		INET_HOME_IPISNOTREACHIBLE = (String) rs
				.getText(R.string.INET_HOME_IPISNOTREACHIBLE);
		INET_NO_ROUTE_AVAILABLE = (String) rs
				.getText(R.string.INET_NO_ROUTE_AVAILABLE);
		INET_XGET_SETTINGPATH_SUCCESS = (String) rs
				.getText(R.string.INET_XGET_SETTINGPATH_SUCCESS);
		INET_STORAGE_RM_DIR = (String) rs.getText(R.string.INET_STORAGE_RM_DIR);
		INET_XGET_STARTDOWNLOAD_TASK = (String) rs
				.getText(R.string.INET_XGET_STARTDOWNLOAD_TASK);

		INET_XGET_SETTINGPATH = (String) rs.getText(R.string.INET_XGET_SETTINGPATH);

		INET_XGET_SETTINGPATH_FAILURE = (String) rs
				.getText(R.string.INET_XGET_SETTINGPATH_FAILURE);
		INET_DDNS_SUFFIX = (String) rs.getText(R.string.INET_DDNS_SUFFIX);
		INET_NETWORK_STATUS = (String) rs.getText(R.string.INET_NETWORK_STATUS);
		INET_NETWORK_INAVIALABLE_HINT = (String) rs
				.getText(R.string.INET_NETWORK_INAVIALABLE_HINT);
		INET_NETWORK_INAVIALABLE = (String) rs
				.getText(R.string.INET_NETWORK_INAVIALABLE);
		INET_ACTION_DONE = (String) rs.getText(R.string.INET_ACTION_DONE);
		INET_ACTION_EDIT = (String) rs.getText(R.string.INET_ACTION_EDIT);

		INET_LOGIN_SETTING_LOGIN_PWD = (String) rs
				.getText(R.string.INET_LOGIN_SETTING_LOGIN_PWD);
		INET_LOGIN_SETTING_MANAGE_PWD = (String) rs
				.getText(R.string.INET_LOGIN_SETTING_MANAGE_PWD);
		INET_LOGIN_FIRSTLOGIN_TITLE = (String) rs
				.getText(R.string.INET_LOGIN_FIRSTLOGIN_TITLE);

		INET_HOME_DEVICE_EXSISTS = (String) rs
				.getText(R.string.INET_HOME_DEVICE_EXSISTS);

		INET_ACCESS_BY_DEVICE_IP = (String) rs
				.getText(R.string.INET_ACCESS_BY_DEVICE_IP);
		INET_ACCESS_BY_DEVICE_DNS = (String) rs
				.getText(R.string.INET_ACCESS_BY_DEVICE_DNS);
		INET_ACCESS_TYPE = (String) rs.getText(R.string.INET_ACCESS_TYPE);
		INET_SERVICE_PORT_NOIDENTICAL = (String) rs
				.getText(R.string.INET_SERVICE_PORT_NOIDENTICAL);

		INET_INTERNET_ACCESS_TYPE = (String) rs
				.getText(R.string.INET_INTERNET_ACCESS_TYPE);
		// Field and resource names differ here: INET_INTERNET_DHCP reads the resource
		// INET_INTERNET_DHCPE, so searching the string resources for the field's own name misses
		// its entry.
		INET_INTERNET_DHCP = (String) rs.getText(R.string.INET_INTERNET_DHCPE);
		INET_INTERNET_STATIC = (String) rs
				.getText(R.string.INET_INTERNET_STATIC);
		INET_INTERNET_PPPOE = (String) rs.getText(R.string.INET_INTERNET_PPPOE);
		INET_INTERNET_REPEATER = (String) rs
				.getText(R.string.INET_INTERNET_REPEATER);
		INET_CONFIG_INTERNET_DNS = (String) rs
				.getText(R.string.INET_CONFIG_INTERNET_DNS);
		INET_CONFIG_WIFI_SSID = (String) rs.getText(R.string.INET_CONFIG_WIFI_SSID);
		INET_CONFIG_PORT_SYS_RESERVED = (String) rs
				.getText(R.string.INET_CONFIG_PORT_SYS_RESERVED);
		INET_CONFIG_SCANWIFI_LIST_INFO = (String) rs
				.getText(R.string.INET_CONFIG_SCANWIFI_LIST_INFO);
		INET_CONFIG_REQUEST_REBOOT_CONFIG_INFO = (String) rs
				.getText(R.string.INET_CONFIG_REQUEST_REBOOT_CONFIG_INFO);
		INET_CONFIG_REBOOT_SUCCESS = (String) rs
				.getText(R.string.INET_CONFIG_REBOOT_SUCCESS);
		INET_CONFIG_REBOOT_FAILURE = (String) rs
				.getText(R.string.INET_CONFIG_REBOOT_FAILURE);
		INET_CONFIG_REBOOT_TITLE = (String) rs
				.getText(R.string.INET_CONFIG_REBOOT_TITLE);
		INET_CONFIG_REBOOT_MESSAGE = (String) rs
				.getText(R.string.INET_CONFIG_REBOOT_MESSAGE);
		INET_STORAGE_BUTTON_TITLE_EDIT = (String) rs
				.getText(R.string.INET_STORAGE_BUTTON_TITLE_EDIT);

		INET_VIDEO_UNSUPPORT = (String) rs
				.getText(R.string.INET_VIDEO_UNSUPPORT);

		INET_XGET_PASTE_URL = (String) rs.getText(R.string.INET_XGET_PASTE_URL);
		INET_XGET_ADDTASK_SUCCESS = (String) rs
				.getText(R.string.INET_XGET_ADDTASK_SUCCESS);
		INET_XGET_TASKEXISITS = (String) rs.getText(R.string.INET_XGET_TASKEXISITS);
		INET_PASSWORD_REQUIREMENT = (String) rs
				.getText(R.string.INET_PASSWORD_REQUIREMENT);
		INET_XGET_DOWNLOAD_ERROR = (String) rs.getText(R.string.INET_XGET_DOWNLOAD_ERROR);
		INET_HOME_ADD_HINT = (String) rs.getText(R.string.INET_HOME_ADD_HINT);
		INET_CONFIG_WIFI_PASSWORD = (String) rs
				.getText(R.string.INET_CONFIG_WIFI_PASSWORD);
		INET_CONFIG_WIFI_LOCALIP = (String) rs
				.getText(R.string.INET_CONFIG_WIFI_LOCALIP);
		INET_CONFIG_ACCESS_PORT = (String) rs
				.getText(R.string.INET_CONFIG_ACCESS_PORT);
		INET_CONFIG_ACCESS_PASSWORD = (String) rs
				.getText(R.string.INET_CONFIG_ACCESS_PASSWORD);
		INET_CONFIG_VIDEO_PORT = (String) rs
				.getText(R.string.INET_CONFIG_VIDEO_PORT);
		INET_CONFIG_WAN_USER_NAME = (String) rs
				.getText(R.string.INET_CONFIG_WAN_USER_NAME);
		INET_GATEWAY_LABEL = (String) rs.getText(R.string.INET_GATEWAY_LABEL);

		INET_HOME_ADD_HINT = (String) rs.getText(R.string.INET_HOME_ADD_HINT);
		INET_VIDEO_MODEL = (String) rs.getText(R.string.INET_VIDEO_MODEL);
		INET_VIDEO_DRIVER = (String) rs.getText(R.string.INET_VIDEO_DRIVER);
		INET_VIDEO_VERSION = (String) rs.getText(R.string.INET_VIDEO_VERSION);
		INET_VIDEO_SUPPORT_YUV = (String) rs
				.getText(R.string.INET_VIDEO_SUPPORT_YUV);
		INET_VIDEO_SUPPORT_MJPEG = (String) rs
				.getText(R.string.INET_VIDEO_SUPPORT_MJPEG);
		INET_STORAGE_DRIVE_FREE_TITLE = (String) rs
				.getText(R.string.INET_STORAGE_DRIVE_FREE_TITLE);
		INET_STORAGE_DRIVE_USED_TITLE = (String) rs
				.getText(R.string.INET_STORAGE_DRIVE_USED_TITLE);
		INET_LOGIN_SETTING_PWD = (String) rs
				.getText(R.string.INET_LOGIN_SETTING_PWD);
		INET_HOME_LOGIN_TITLE = (String) rs
				.getText(R.string.INET_HOME_LOGIN_TITLE);

		INET_CONFIG_TITLE = (String) rs.getText(R.string.INET_CONFIG_TITLE);
		INET_CONFIG_WAN_TITLE = (String) rs
				.getText(R.string.INET_CONFIG_WAN_TITLE);
		INET_CONFIG_WIFI_TITLE = (String) rs
				.getText(R.string.INET_CONFIG_WIFI_TITLE);
		INET_CONFIG_SYS_TITLE = (String) rs
				.getText(R.string.INET_CONFIG_SYS_TITLE);
		INET_CONFIG_WAN_INFO = (String) rs.getText(R.string.INET_CONFIG_WAN_INFO);
		INET_CONFIG_WIFI_INFO = (String) rs
				.getText(R.string.INET_CONFIG_WIFI_INFO);
		INET_CONFIG_SYS_INFO = (String) rs.getText(R.string.INET_CONFIG_SYS_INFO);
		INET_CONFIG_WAN_TAB = (String) rs.getText(R.string.INET_CONFIG_WAN_TAB);
		INET_CONFIG_WIFI_TAB = (String) rs.getText(R.string.INET_CONFIG_WIFI_TAB);
		INET_CONFIG_SYS_TAB = (String) rs.getText(R.string.INET_CONFIG_SYS_TAB);
		INET_CONFIG_DOWNLOAD_TITLE = (String) rs
				.getText(R.string.INET_CONFIG_DOWNLOAD_TITLE);
		INET_CONFIG_DOWNLOAD_INFO = (String) rs
				.getText(R.string.INET_CONFIG_DOWNLOAD_INFO);
		INET_VIDEO_RESTART_VIDEO_INFO = (String) rs
				.getText(R.string.INET_VIDEO_RESTART_VIDEO_INFO);
		INET_VIDEO_NODEVICE_AVAILABLE2 = (String) rs
				.getText(R.string.INET_VIDEO_NODEVICE_AVAILABLE2);
		INET_STORAGE_CONFIRM_DELETE = (String) rs
				.getText(R.string.INET_STORAGE_CONFIRM_DELETE);
		INET_FEEDBACK_CONTANCT_HINT = (String) rs
				.getText(R.string.INET_FEEDBACK_CONTANCT_HINT);
		INET_HOME_MODIFY_SUCCESS = (String) rs
				.getText(R.string.INET_HOME_MODIFY_SUCCESS);
		INET_XGET_REQUESTALL_TASK = (String) rs
				.getText(R.string.INET_XGET_REQUESTALL_TASK);
		INET_MOVIE_TITLE = (String) rs.getText(R.string.INET_MOVIE_TITLE);
		INET_STORAGE_TITLE = (String) rs.getText(R.string.INET_STORAGE_TITLE);
		INET_DOWNLOAD_TITLE = (String) rs.getText(R.string.INET_DOWNLOAD_TITLE);
		INET_MONITOR_TITLE = (String) rs.getText(R.string.INET_MONITOR_TITLE);
		INET_MOVIE_SEARCHING = (String) rs.getText(R.string.INET_MOVIE_SEARCHING);
		INET_HOME_LOGGIN_PWD_NOTDEFAULT = (String) rs
				.getText(R.string.INET_HOME_LOGGIN_PWD_NOTDEFAULT);
		INET_SETTING_PWD = (String) rs.getText(R.string.INET_SETTING_PWD);
		INET_CONFIG_WAN_REPEATOR_NOTE = (String) rs
				.getText(R.string.INET_CONFIG_WAN_REPEATOR_NOTE);
		INET_MOVIE_GETRESOURCE_FAILURE = (String) rs
				.getText(R.string.INET_MOVIE_GETRESOURCE_FAILURE);
		INET_HOME_ADD_MANNUAL = (String) rs.getText(R.string.INET_HOME_ADD_MANNUAL);
		INET_HOME_ADD_SCAN = (String) rs.getText(R.string.INET_HOME_ADD_SCAN);
		INET_MOVIE_RANKING_DAY = (String) rs
				.getText(R.string.INET_MOVIE_RANKING_DAY);
		INET_MOVIE_RANKING_WEEK = (String) rs
				.getText(R.string.INET_MOVIE_RANKING_WEEK);
		INET_MOVIE_RANKING_MONTH = (String) rs
				.getText(R.string.INET_MOVIE_RANKING_MONTH);
		INET_MOVIE_RANKING = (String) rs.getText(R.string.INET_MOVIE_RANKING);
		INET_MOVIE_LATEST = (String) rs.getText(R.string.INET_MOVIE_LATEST);
		INET_MOVIE_COPYRIGHT_DECLARE = (String) rs
				.getText(R.string.INET_MOVIE_COPYRIGHT_DECLARE);
		INET_MOVIE_HASNOT_DETAIL = (String) rs
				.getText(R.string.INET_MOVIE_HASNOT_DETAIL);
		INET_MOVIE_DETAIL_TITLE = (String) rs
				.getText(R.string.INET_MOVIE_DETAIL_TITLE);
		// DOWNLOAD_PATH_HNIT is loaded from downlaod_msg_downloading_to, another case where the
		// resource name does not match the field; its default ends in a colon and a space, so a
		// path can be appended directly.
		DOWNLOAD_PATH_HNIT = (String) rs.getText(R.string.downlaod_msg_downloading_to);

		downlaod_msg_storage_lack = (String) rs.getText(R.string.downlaod_msg_storage_lack);
		// LOGING takes its text from LOG_MSG_ABOUT_LOGING, not from a resource with its own name.
		LOGING = (String) rs.getText(R.string.LOG_MSG_ABOUT_LOGING);

		// These two confirmation texts have no built-in default and are assigned last, so an
		// exception anywhere earlier in init leaves both of them null.
		INET_STORAGE_CONFIRM_DELETE_DOWNLOADING_TASK = (String) rs
				.getText(R.string.INET_STORAGE_CONFIRM_DELETE_DOWNLOADING_TASK);
		INET_STORAGE_CONFIRM_DELETING_TASK = (String) rs
				.getText(R.string.INET_STORAGE_CONFIRM_DELETING_TASK);
	}

}
