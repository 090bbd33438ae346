/*
 * Keeps the address, login and status details of one router and chooses whether to reach it over
 * the LAN or the WAN. toString writes the fields as newline-separated text, save stores that text
 * in SharedPreferences, and load splits it back and passes it to init(String[]). Configuration
 * parsed elsewhere is placed in the public root field; getValueByKey and getSysParam then copy
 * values from it. accessType 1 prefers the WAN path and any other value prefers the LAN path, with
 * the two reachability flags deciding when to fall back.
 */
package gl.inet.common;

import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteDevice {

	private String localIp;
	private String ddns;
	private String code;
	private String pwd;
	private boolean logged;
	private String wanUrl;
	private String wanIp;
	private String ssid;
	private String videoPort;
	
	private String downloadPath;
	private int accessType;
	public boolean isWifiOpen;
	public boolean isWanReachable;//外网可访问
	public boolean isLanReachable;//局域网可访问
	
	/**
	 * Parsed configuration whose top-level keys are sections such as "wifi" or "ddns", each
	 * holding string subkeys; while it is null every lookup returns null.
	 */
	public JSONObject root;
	
	private boolean logging;
	private String alias;// 别名
	private String wifiChannel;
	private String wifiEncryptMode;
	private String errorDescription;
	private String version;
	private String newVersion;
	
	/**
	 * Set by save when it is given a non-null argument; a later save(null) writes through this
	 * stored instance and throws if none was ever set.
	 */
	public SharedPreferences setting;
	
	/**
	 * The password starts empty and the device starts logged out; the alias is trimmed in init.
	 */
	public RouteDevice(String localIp,String ddns, String code ,String alias,int AccessType ) {
		init(localIp,ddns,code,"",false,AccessType,alias);
	}
	
	
	public RouteDevice() {
		init("","","","",false,0,"");
	}
	
	/**
	 * Relies on errorDescription being non-null, which both constructors and clearError ensure;
	 * setErrorDescription(null) would make this throw.
	 */
	public boolean hasError(){
		return !errorDescription.isEmpty();
	}
	
	
	
	public void clearError(){
		this.errorDescription="";
	}
	
	/**
	 * Only this path trims the alias; update and init(String[]) store it as given. logging starts
	 * true.
	 */
	private void init(String localIp,String ddns, String code,String pwd,boolean isLogged ,int accessType,String alias){
		this.setLocalIp(localIp);
		this.setDdns(ddns);
		this.setCode(code);
		this.setPwd(pwd);
		this.setLogged(isLogged);
		this.accessType=accessType;
		this.alias=alias.trim();
	    
		this.setWanUrl("");
		this.wanIp="";
		this.videoPort="";
		this.errorDescription="";
		this.setSsid("");
		this.logging=true;
		this.version="";
		this.newVersion="";
	}
	
	/**
	 * Expects the order toString writes: ip, ddns, code, password, logged, access type, WAN URL,
	 * WAN IP, video port, alias. Fewer than six entries or a non-numeric access type throws here,
	 * outside the try.
	 */
	public void init(String[]args){
		boolean isLogged = Boolean.valueOf(args[4]);
		int accessType =  Integer.valueOf(args[5]);
		this.setLocalIp(args[0]);
		this.setDdns(args[1]);
		this.setCode(args[2]);
		this.setPwd(args[3]);
		this.setLogged(isLogged);
		this.accessType=accessType;
		if(args.length >9) this.alias=args[9];
		
		// String.split drops trailing empty fields, so a record with empty WAN IP, port and alias
		// has only seven entries. The try then fails at args[7], keeping the earlier wanIp and
		// videoPort.
		try {
			this.setWanUrl(args[6]);
			this.wanIp=args[7];
			this.videoPort=args[8];
		} catch (Exception e) {
			e.printStackTrace();}

	}
	
	public boolean hasPassword(){
		return getPwd()!=null && !getPwd().isEmpty();
	}
	
	
	@Override
	public String toString() {
		StringBuffer sb=new StringBuffer();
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
	 * Clears the login when the ddns name or local IP (compared ignoring case) or the access type
	 * changes; changing only the code or alias keeps the session.
	 */
	public void update(String localIp,String ddns, String code, int accessType, String alias) {
		boolean ddnsChanged=false,ipChanged = false,accessChanged=false;
		if(!this.getDdns().equalsIgnoreCase(ddns)){
			ddnsChanged=true;
		}
		if(!this.getLocalIp().equalsIgnoreCase(localIp)){
			ipChanged=true;
		}
		if(this.accessType != accessType){
			accessChanged = true;
		}
		if(ddnsChanged || ipChanged || accessChanged) this.setLogged(false);
		
		this.accessType=accessType;
		this.setDdns(ddns);
		this.setCode(code);
		this.setLocalIp(localIp);
		this.alias=alias;
	}
	
	
	/**
	 * With accessType 1, the WAN IP is used while isWanReachable is true, otherwise the local IP.
	 * For other types, the local IP is used unless isLanReachable is false. Both forms become
	 * INET_HTTP + host + ":" + videoPort.
	 */
	public String videoHost(){		
	    return (accessType==1)?
	    (isWanReachable ?Const.INET_HTTP+wanIp+":"+videoPort : Const.INET_HTTP+getLocalIp()+":"+videoPort):
	    	(!isLanReachable?Const.INET_HTTP+wanIp+":"+videoPort : Const.INET_HTTP+getLocalIp()+":"+videoPort);
	}
	
	public void setAccessType(int mode){
		this.accessType=mode;
	}
	
	public int getAccessType(){
		return accessType;
	}
	
	/**
	 * Shows the alias when set. Otherwise it uses the first ddns label for WAN access (1), or the
	 * local IP for any other access type.
	 */
	public String getIdentity(){
		return !alias.isEmpty() ? alias : accessType==1 ?this.getDdnsPrefix() :this.getLocalIp()  ;
	}

	/**
	 * Applies the same WAN/LAN choice as videoHost, but the WAN side uses wanUrl as a full URL,
	 * while the local side prepends INET_HTTP itself.
	 */
	public String routeHostCGI(){
		
	    return (accessType==1)?
	    		(!isWanReachable ? this.localHostCGI() : this.wanHostCGI()):
	    		(!isLanReachable?this.wanHostCGI() : this.localHostCGI());
	 
	}
	
	private String localHostCGI(){
		return Const.INET_HTTP+getLocalIp()+Const.INET_CGI;
	}
	
	private String wanHostCGI(){
		return getWanUrl()+Const.INET_CGI;
	}
	
	
	/**
	 * "identity" is the local IP, followed by "@" and the SSID when the SSID is known, for example
	 * ip@ssid.
	 */
	public HashMap<String ,Object> getData(){
		HashMap <String, Object> map=new HashMap<String, Object>() ;
		map.clear();
		map.put("ip", getLocalIp());
		map.put("ddns", getDdns());
		map.put("code", getCode());
		String ip= getLocalIp();
		if(!getSsid().isEmpty())
			ip+="@"+getSsid();
		else 
			ip=this.getLocalIp() ;
		map.put("alias", alias);
		map.put("identity", ip);
		map.put("accessType", this.accessType);

		return map;
	}
	
	public String getDnsUrl(){
		return Const.INET_HTTP + this.getDdns();
	}
	
	public String getDnsHost(){		
		return this.getDdns()+"."+Const.DDNS_PROFIX;
	}
	
	
	/**
	 * Call only after root is filled. An empty or missing port, SSID or download path keeps the
	 * old value, while the channel and encryption are overwritten even with null. The Wi-Fi counts
	 * as open only when "up" is "true", ignoring case.
	 */
	public void getSysParam(){
		String port= (String) this.getValueByKey("ddns", "video_port");
		if(port!=null && !port.isEmpty()) this.videoPort=port;
		
		String ssid=  (String)getValueByKey("wifi","wifi_ssid");
		if(ssid!=null && !ssid.isEmpty()) this.setSsid(ssid);
		
		String wifistatus = (String) getValueByKey("wifi", "up");	 
		if(wifistatus!=null && wifistatus.equalsIgnoreCase("true")){
			this.isWifiOpen=true;
		}else {
			this.isWifiOpen=false;
		}		
		String downloadPath = (String)getValueByKey("download_config", "root");
		if(downloadPath!=null && !downloadPath.isEmpty()) this.setDownloadPath(downloadPath);
		
		String wchannel = ( String ) getValueByKey("wifi", "wifi_channel") ;
		String wencryptmode = (String) getValueByKey("wifi", "wifi_encryption") ;
		this.setWifiChannel(wchannel);
		this.setWifiEncryptMode(wencryptmode);
	}
	
	public void save(SharedPreferences sharePreference){
		if(sharePreference!=null) this.setting=sharePreference;
		// commit writes synchronously and the key "config" holds the whole toString record.
		setting.edit().putString("config", this.toString()).commit();
	}
	 
	/**
	 * Always ends logged out, even when the stored record says logged in, so a fresh login is
	 * required after restoring.
	 */
	public void load(SharedPreferences setting){
		String cfg=setting.getString("config", "");
		if(!cfg.isEmpty()){
			String[] inicfg= cfg.split("\n");
			this.init(inicfg);		
		}
	    this.setLogged(false);
	}
	
	
	/**
	 * A missing section or subkey is caught and yields null rather than an exception.
	 */
	public Object getValueByKey(String mainkey, String subkey) {
		Object obj = null;
		if(root ==null) return obj ;
		try {
			JSONObject object = root.getJSONObject(mainkey);
			if(object!=null)
			obj = object.getString(subkey);
		} catch (JSONException e) {
			// missing section or key yields null
		}
		return obj;
	}
	
	/**
	 * Joins the array items with commas and removes the final comma, so ["a","b"] gives "a,b" and
	 * an empty array gives "". A missing key gives null.
	 */
	public String getArrayValueByKey(String mainkey, String subkey) {
		if(root ==null) return null ;
		try {
			JSONObject object = root.getJSONObject(mainkey);
			if(object!=null){
				JSONArray array=object.getJSONArray(subkey);
				StringBuffer s=new StringBuffer();
				for(int n=0; n<array.length();n++){
					 s.append(array.getString(n)).append(",");
				}
				if(s.length()>0) s.setLength(s.length()-1);
				return s.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean isLogged() {
		// Only the logged flag is guarded by this object's monitor; the other fields are read and
		// written without locking.
		synchronized (this) {
			return logged;	
		}
	}

	public void setLogged(boolean isLogged) {
		synchronized (this) {
			this.logged = isLogged;
		}
	}

	
	public String getVideoSource(){
		return videoHost()+"/?action=stream";
		
	}
	
	public String getDownloadPartition(){
		return this.downloadPath;
	}
	/**
	 * If no download path was ever set, this yields "null" followed by the separator and
	 * "download".
	 */
	public String getDownloadDir(){
		return this.downloadPath+File.separator+"download";
	}
		
	public void setDownloadPath(String downloadPath){
		this.downloadPath=downloadPath;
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
	
	/**
	 * Splits on literal dots, so "abc.host" gives "abc". A ddns made only of dots splits to
	 * nothing and is returned whole.
	 */
	public String getDdnsPrefix(){
		String []result=this.ddns.split("\\."); 
		return result.length>0?result[0]:ddns;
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
	
	
	public void setWanIp(String ipaddr){
		this.wanIp=ipaddr;
	}
	
	public String getWanIp(){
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

	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	public String getNewVersion() {
		return newVersion;
	}
	
	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}
	
	
	
}
