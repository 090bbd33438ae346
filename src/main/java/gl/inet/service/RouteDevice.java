/*
 * Holds one router's connection settings, login state and system parameters, and builds the URLs
 * used to reach its CGI endpoint and video stream. The settings survive restarts as
 * newline-separated text: toString writes them, init(String[]) reads them back, and save and load
 * move that text through SharedPreferences under the key "config". getSysParam copies values out
 * of the JSON tree in root, so root must be filled before it is called. Access type 1 makes the
 * WAN address the preferred route; any other value prefers the LAN IP.
 */
package gl.inet.service;

import android.content.SharedPreferences;

import gl.inet.common.Const;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteDevice {

    private String localIp;
    private String ddns;
    private String code;
    private String wanIp;
    private String pwd;

    private boolean logged;
    private String videoPort;
    private int accessType;
    private String wanUrl;
    private String ssid;
    private String downloadPath;
    private String alias;
    private String wifiChannel;
    private String wifiEncryptMode;

    private boolean logging;
    public SharedPreferences setting;
    public JSONObject root;

    public boolean isWanReachable;
    public boolean isLanReachable;
    private String errorDescription;

    /**
     * Relies on errorDescription being non-null, which the private init guarantees by setting it
     * to "".
     */
    public boolean hasError() {

        if ( errorDescription.isEmpty() )
            return false;

        return true;
    }

    public void clearError() {

        errorDescription = "";
    }

    public RouteDevice(String ip, String ddns, String code, String alias, int accessType) {
        init(ip, ddns, code, "", false, accessType, alias);
    }

    public RouteDevice() {
        init("", "", "", "", false, 0, "");
    }

    private void init(String ip, String ddns, String code, String pwd, boolean logged, int accessType, String alias) {
        setLocalIp(ip);
        setDdns(ddns);
        setCode(code);
        setPwd(pwd);
        setLogged(logged);
        this.accessType = accessType;
        this.alias = alias;
        setWanUrl("");
        wanIp = "";
        videoPort = "";
        this.errorDescription = "";
        setSsid("");
        // Only this initializer sets logging to true; init(String[]) leaves it unchanged.
        logging = true;
    }

    /**
     * Restores the fields from the line-separated form written by {@link #toString()}.
     */
    public void init(String[] items) {
        // Field order matches toString: ip, ddns, code, pwd, logged, accessType, wanUrl, wanIp,
        // videoPort, alias.
        boolean logged = Boolean.valueOf(items[4]);
        int acess = Integer.valueOf(items[5]);
        setLocalIp(items[0]);
        setDdns(items[1]);
        setCode(items[2]);
        setPwd(items[3]);
        setLogged(logged);
        this.accessType = acess;
        // String.split drops trailing empty strings, so an empty alias leaves fewer than ten items
        // and the old alias is kept.
        if (items.length > 9) this.alias = items[9];

        // If wanUrl, wanIp, videoPort and alias were all empty, split gives six items and items[6]
        // throws; the exception is caught, leaving those fields as they were.
        try {
            setWanUrl(items[6]);
            wanIp = items[7];
            videoPort = items[8];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasPassword() {
        if (getPwd() != null && !getPwd().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The last field gets no trailing newline, so the text splits back into ten items in the order
     * init(String[]) expects.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getLocalIp()).append("\n");
        sb.append(getDdns()).append("\n");
        sb.append(getCode()).append("\n");
        sb.append(getPwd()).append("\n");
        sb.append(isLogged()).append("\n");
        sb.append(accessType).append("\n");
        sb.append(getWanUrl()).append("\n");
        sb.append(wanIp).append("\n");
        sb.append(videoPort).append("\n");
        sb.append(alias);
        return sb.toString();
    }

    /**
     * Case-insensitive checks mean "Router.Example" versus "router.example" is no change; a new
     * ddns, IP or access type clears the login, while a new code or alias alone does not.
     */
    public void update(String ip, String ddns, String code, int accessType, String alias) {
        boolean ddnsModified = false;
        if (!getDdns().equalsIgnoreCase(ddns)) {
            ddnsModified = true;
        }

        boolean ipModified = false;
        if (!getLocalIp().equalsIgnoreCase(ip)) {
            ipModified = true;
        }

        boolean accessTypeModified = false;
        if (this.accessType != accessType) {
            accessTypeModified = true;
        }

        if (ddnsModified || ipModified || accessTypeModified) {
            setLogged(false);
        }

        this.accessType = accessType;
        setDdns(ddns);
        setCode(code);
        setLocalIp(ip);
        this.alias = alias;
    }

    public String videoHost() {
        String host;

        if (accessType == 1) {
            host = Const.INET_HTTP + wanIp + ":" + videoPort;
        } else {
            host = Const.INET_HTTP + getLocalIp() + ":" + videoPort;
        }

        return host;
    }

    public void setAccessType(int type) {
        this.accessType = type;
    }

    public int getAccessType() {
        return accessType;
    }

    /**
     * Falls back from alias to the first DDNS label for WAN access, otherwise to the local IP.
     */
    public String getIdentity() {
        String identity = "";

        if (!alias.isEmpty()) {
            identity = alias;
        } else {
            if (accessType == 1) {
                identity = getDdnsPrefix();
            } else {
                identity = getLocalIp();
            }
        }

        return identity;
    }

    /**
     * Uses the preferred route unless its reachability flag is false, then the other one; since
     * both flags start false, type 1 gives the local URL and other types give the WAN URL until
     * the flags are set.
     */
    public String routeHostCGI() {

        if (accessType == 1) {
            if (!isWanReachable) {
                return localHostCGI();
            } else {
                return wanHostCGI();
            }
        } else {
            if (!isLanReachable) {
                return wanHostCGI();
            } else {
                return localHostCGI();
            }
        }
    }

    private String localHostCGI() {
        return Const.INET_HTTP + getLocalIp() + Const.INET_CGI;
    }

    /**
     * wanUrl is used as-is, so it must already carry its scheme, unlike the local form, which adds
     * Const.INET_HTTP.
     */
    private String wanHostCGI() {
        return getWanUrl() + Const.INET_CGI;
    }

    public HashMap<String, Object> getData() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.clear();
        data.put("ip", getLocalIp());
        data.put("ddns", getDdns());
        data.put("code", getCode());

        String identity = getLocalIp();
        if (!getSsid().isEmpty()) {
            identity += "@" + getSsid();
        } else {
            identity = getLocalIp();
        }

        data.put("alias", alias);
        data.put("identity", identity);
        data.put("accessType", accessType);

        return data;
    }

    public String getDnsUrl() {
        String ddns = "http://" + getDdns();
        return ddns;
    }

    public String getDnsHost() {
        String ddns = getDdns() + "." + Const.DDNS_PROFIX;
        return ddns;
    }

    /**
     * Port, SSID and download path are replaced only by non-empty values; channel and encryption
     * are always assigned, so they become null when their keys are missing.
     */
    public void getSysParam() {
        String port = (String) getValueByKey("ddns", "video_port");

        if (port != null && !port.isEmpty())
            videoPort = port;

        String ssid = (String) getValueByKey("wifi", "wifi_ssid");
        if (ssid != null && !ssid.isEmpty()) {
            setSsid(ssid);
        }

        String downloadPath = (String) getValueByKey("download_config", "root");
        if (downloadPath != null && !downloadPath.isEmpty())
            setDownloadPath(downloadPath);

        String channel = (String) getValueByKey("wifi", "wifi_channel");
        String encryption = (String) getValueByKey("wifi", "wifi_encryption");
        setWifiChannel(channel);
        setWifiEncryptMode(encryption);
    }

    /**
     * A null argument reuses the SharedPreferences from an earlier call; commit writes
     * synchronously.
     */
    public void save(SharedPreferences sp) {
        if (sp != null) {
            this.setting = sp;
        }
        setting.edit().putString("config", toString()).commit();
    }

    /**
     * Stored text is ignored when empty, but the login flag is reset either way, so a loaded
     * device always starts logged out.
     */
    public void load(SharedPreferences setting) {
        String config = setting.getString("config", "");
        if (!config.isEmpty()) {
            String[] items = config.split("\n");
            init(items);
        }
        setLogged(false);
    }

    /**
     * A missing section or key makes the org.json getters throw JSONException, which is swallowed
     * so the caller sees null.
     */
    public Object getValueByKey(String section, String key) {
        String s = null;
        if (root != null) {
            try {
                JSONObject map = root.getJSONObject(section);
                if (map != null) {
                    s = map.getString(key);
                }
            } catch (JSONException e) {
            }
        }
        return s;
    }

    /**
     * Joins the array's elements with commas and strips the final one, so ["a","b"] gives "a,b"
     * and an empty array gives ""; null means root, the section or the key was missing.
     */
    public String getArrayValueByKey(String section, String key) {
        String s = null;
        if (root != null) {
            try {
                JSONObject map = root.getJSONObject(section);
                if (map != null) {
                    JSONArray arr = map.getJSONArray(key);
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < arr.length(); i++) {
                        sb.append(arr.getString(i)).append(",");
                    }
                    if (sb.length() > 0) {
                        sb.setLength(sb.length() - 1);
                    }

                    return sb.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return s;
    }

    /**
     * Reads and writes of logged lock on this instance; no other field is guarded.
     */
    public boolean isLogged() {
        synchronized (this) {
            return logged;
        }
    }

    public void setLogged(boolean logged) {
        synchronized (this) {
            this.logged = logged;
        }
    }

    public String getVideoSource() {
        return videoHost() + "/?action=stream";
    }

    public String getDownloadPartition() {
        return downloadPath;
    }

    public String getDownloadDir() {
        return downloadPath + File.separator + "download";
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getDdnsPrefix() {

        // "abc.example.com" gives "abc"; a ddns with no dots comes back whole as the single
        // element.
        String[] result = ddns.split("\\.");
        if (result.length > 0)
            return result[0];

        // Reached only when the split yields no elements, as for a string made of dots alone.
        return ddns;
    }

    public String getDdns() {
        return ddns;
    }

    public void setDdns(String ddns) {
        this.ddns = ddns;
    }

    public String getWanUrl() {
        return wanUrl;
    }

    public void setWanUrl(String wanUrl) {
        this.wanUrl = wanUrl;
    }

    public void setWanIp(String wanIp) {
        this.wanIp = wanIp;
    }

    public String getWanIp() {
        return wanIp;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAlias() {
        return alias;
    }

    public String getWifiChannel() {
        return wifiChannel;
    }

    public void setWifiChannel(String wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    public String getWifiEncryptMode() {
        return wifiEncryptMode;
    }

    public void setWifiEncryptMode(String wifiEncryptMode) {
        this.wifiEncryptMode = wifiEncryptMode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public boolean isLogging() {
        return logging;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

}
