/*
 * Holds the USB storage state of the current router, namely its partition list and the directory
 * listing fetched last, and runs storage requests against that router's CGI endpoints. Each public
 * *Async method starts a new thread that calls the matching request, then reports the boolean
 * result to registered controllers with a ServiceMsg code, so results arrive off the calling
 * thread. Requests build their URL from RouteService's current device, send through HttpHelper and
 * parse the JSON reply. Partition and listing fetches that succeed swap in whole new lists under
 * the instance lock. The item getters turn those lists into rows whose positions match list
 * indexes.
 */
package gl.inet.service;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseService;
import gl.inet.common.Const;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageService extends BaseService{
	 private static StorageService ss;
	 /**
	  * Every request reads the current device from this RouteService at call time, so switching
	  * routers redirects later requests.
	  */
	 private static RouteService rs 	= RouteService.getInstance();

	 /**
	  * Replaced whole by setPartition; reset clears whichever list is current in place.
	  */
	 public ArrayList<Partition> partitions = new ArrayList<Partition>();
	 private ArrayList<Dir> dirs = new ArrayList<Dir>();

	 public static StorageService getInstance(){
		if(ss==null) ss =  new StorageService();
		return ss;
	 }

	 @Override 
	 public void reset() {
		 partitions.clear();
		 dirs.clear();
	 }
	 
	 /**
	  * Swaps the reference under the instance lock; the caller's list becomes the live one.
	  */
	 public void setPartition(ArrayList<Partition> part){
		synchronized(this){
			partitions = null;
			partitions = part;
		}
	 }

	 public int getPartitionSize(){
		synchronized(this){
			return partitions.size();
		}
	 }
	 
	 public boolean hasStorage() {
		 return partitions.size() > 0;
	 }

	 /**
	  * Example: with two partitions the text is "2" followed by the number-of and partition
	  * labels; with none it is the none label, a table space and the USB label.
	  */
	 public String getDescription(){
		String str;
		
		if(!hasStorage()) {
			str = BaseConst.GUI_LABEL_NONE
					+ BaseConst.STD_TABLESPACE
					+ BaseConst.GUI_LABEL_USB;
		}else{ 
			str = partitions.size() + BaseConst.GUI_LABEL_NUMBEROF + BaseConst.GUI_LABEL_PARTITION;
		}
		return str;
	}
	 
	 public int getDirSize(){
		 
		synchronized(this){
			return dirs.size();
		}
	 }
	 
	 public void setDirs(ArrayList<Dir> dirs){
		 
		synchronized(this){
			this.dirs = null;
			this.dirs = dirs;
		}
	 }
	 
	 /**
	  * A new thread is started on each call; the outcome arrives as ON_MSG_REQUEST_PARTITION_INFO
	  * with the boolean result.
	  */
	 public void getPartitionsAsync(){
		 new Thread(new Runnable(){
			@Override
			public void run() {
				boolean result = getPartitions();
				sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO, result, 0, "");
			}}).start();
	 }
	 
	 /**
	  * Sends id=1 to storage_cgi and, when the reply reports success, replaces the partition list
	  * with one Partition per record. The result is whether any partitions are held afterwards,
	  * not whether this request worked. For example, if an earlier fetch stored two partitions and
	  * this reply has a false success flag, the list is kept and true is returned. Returns false
	  * at once when there is no current device or the response is null or empty.
	  */
	 boolean getPartitions(){

		boolean result = false;	
		RouteDevice dev = rs.getCurrentRouteDevice();
		
		if(dev==null)return result;
		
		StringBuffer buf = new StringBuffer();
		
	    buf.append(dev.routeHostCGI()).append("/storage_cgi");
		
		NameValuePair gl_id  = new BasicNameValuePair("id",  "1");

	    String url = buf.toString();
		
	    String response = HttpHelper.getInstance().get(url, gl_id); 
	    
		if(response==null || response.isEmpty()){
			return result;
		}
		
		//解析获取到的JSON数据
		boolean success = false;
		
		ArrayList<Partition> tmpPartitions = new ArrayList<Partition>();
		
		
		try {
			JsonResult rt=new JsonResult(response);
			
			if(rt.getSuccess()){
				success = true;
				
				JSONArray arr=rt.getArrayResult();
	
				for(int i=0;i<arr.length();i++){
					String partRecord = arr.getString(i);
					Partition part = new Partition();
					// A record with fewer than six fields is kept with its fields empty.
					part.initWithString(partRecord);	
					tmpPartitions.add(part);
				}
				
			}
			
		} catch (JSONException e) {
			// A parse error leaves success false, so the earlier list stays in place.
			e.printStackTrace();
		}
		
		if(success){
				setPartition(tmpPartitions);
		}
				
		result = getPartitionSize()>0;
		
    	return result;
	}
	 
	/**
	 * level is not used by cd; it is passed back unchanged as the int argument of
	 * ON_MSG_REQUEST_CD_INFO so the controller can tell which depth the listing belongs to.
	 */
	public void cdAsync(final String pwd, final int level){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean result = cd(pwd);
				sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_CD_INFO, result, level, "");
			}
		}).start();
	}
	
	/**
	 * Lists the directory pwd by sending id=2 and pwd to storage_cgi. Each record is split on "|"
	 * into a Dir, and the listing replaces dirs only when the reply reports success and every
	 * record parses. Returns false for an empty response, a false success flag or any parse error.
	 */
	public boolean cd(String pwd){
		
		boolean result = false;	
		
		RouteDevice dev = rs.getCurrentRouteDevice();
		
		NameValuePair gl_id  = new BasicNameValuePair("id",  "2");
		NameValuePair change  = new BasicNameValuePair("pwd",  pwd);
		  
	    String url = new StringBuilder().append(dev.routeHostCGI()).append("/storage_cgi").toString();
		
	    String response = HttpHelper.getInstance().get3(url, gl_id, change); 

		if(response==null || response.isEmpty()){
			return result;
		}
		
		try {
			
			JsonResult  rt = new JsonResult(response);
			
			if(!rt.getSuccess()){
				return result;
			}

			JSONArray arr=rt.getArrayResult();				
			// The listing is read apart and swapped in whole, so readers and a failure partway
			// keep the old one.
			ArrayList<Dir> tmpDirs = new ArrayList<Dir>();
			for(int i=0;i<arr.length();i++){
				String dirRecord = arr.getString(i);
				Dir dir = new Dir();					
				
				dir.initWithString(dirRecord, dev);
				
				// Set after parsing because the record has no directory part; path(), and with it
				// dl, share and unShare, needs it. rm sends it as its own parameter.
				dir.pwd = pwd;
				
				// skip download helper files
				if(dir.name.contains(".aria") ||
						dir.name.equalsIgnoreCase("xgetd.log") ){
					continue;
				}
				tmpDirs.add(dir);
			}
			setDirs(tmpDirs);
			result = true;
						
		}catch(JSONException e){
			e.printStackTrace();	
		}catch(Exception ei){
			ei.printStackTrace();
		}
		
    	return result;
	}
	
	/**
	 * The outcome arrives as ON_MSG_REMOVE_DIR_INFO; the cached listing is not changed here, so
	 * the caller removes the entry with removeDir or lists again.
	 */
	public void rmAsync(final Dir dir){
		new Thread(new Runnable(){
			@Override
			public void run() {
				boolean result = rm(dir);
				sendMessageToControllers(ServiceMsg.ON_MSG_REMOVE_DIR_INFO, result, 0, "");
			}
		}).start();
	}
	
	/**
	 * Sends id=3 with the directory and the file name as separate parameters; success is the
	 * reply's success flag.
	 */
	private boolean rm(Dir dir){		
		
		boolean result = false;	
		 
		RouteDevice dev = rs.getCurrentRouteDevice();
		
		NameValuePair gl_id = new BasicNameValuePair("id",  "3");
		NameValuePair pwd = new BasicNameValuePair("pwd",  dir.pwd);
		NameValuePair file = new BasicNameValuePair("file", dir.name);
	   	  
		String url = new StringBuilder().append(dev.routeHostCGI())
				.append("/storage_cgi").toString();
		
		String response = HttpHelper.getInstance().get3(url, gl_id, pwd, file); 

		if(response==null || response.isEmpty()){
			return result;
		}
  
		try {
			JsonResult  rt = new JsonResult(response);//解析获取到的JSON数据
			if(rt.getSuccess()){
				result = true;
			}	
		}catch(JSONException e){
			e.printStackTrace();	
		}

    	return result;
	}
	
	public void dlAsync(final Dir dir){
		new Thread(new Runnable(){
			@Override
			public void run() {
				boolean result = dl(dir);
				sendMessageToControllers(ServiceMsg.ON_MSG_DOWNLOAD_DIR_INFO, result, 0, "");
			}
		}).start();
	}
	
	private boolean dl(Dir dir){
		
		boolean result = false;	
		 
		RouteDevice dev = rs.getCurrentRouteDevice();
		
		// The full path from path() goes in the pwd parameter; the URL already ends with "?".
		NameValuePair pwd = new BasicNameValuePair("pwd",  dir.path());  
		
		String url = new StringBuilder().append(dev.routeHostCGI()).append("/download_file?").toString();
		
		String response = HttpHelper.getInstance().get3(url, pwd);

		if(response==null || response.isEmpty()) {
			return result;
		}
  	
		try {
			JsonResult  rt = new JsonResult(response);//解析获取到的JSON数据
			
			if(rt.getSuccess()){
				result = true;
			}
			
		}catch(JSONException e){
			e.printStackTrace();	
		}
		
    	return result;
	}
 
	public void shareAsync(final Dir dir) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				boolean result = share(dir);
				sendMessageToControllers(ServiceMsg.ON_MSG_SHARE_DIR_INFO, result, 0, "");
			}
		}).start();
	}
 
	/**
	 * Sends id=6 with action=share and the full path. The reply is read as a plain JSON object,
	 * and success means it holds a "url" string, which becomes the Dir's share URL so that isShare
	 * turns true.
	 */
	private boolean share(Dir dir) {
		
		boolean result = false;	
		
		RouteDevice dev = rs.getCurrentRouteDevice();
		
		NameValuePair id = new BasicNameValuePair("id", "6");
		NameValuePair action = new BasicNameValuePair("action", "share");
		NameValuePair file = new BasicNameValuePair("file", dir.path());
	   
		String url = new StringBuilder().append(dev.routeHostCGI())
				.append("/storage_cgi").toString();
		
		String response = HttpHelper.getInstance().get3(url, id, action, file);
		if (response==null || response.isEmpty()) {
			return result;
		}
	  
		try {
			JSONObject result_obj = new JSONObject(response);
			dir.setShareUrl(result_obj.getString("url"));
			result = true;
		}catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	public void unShareAsync(final Dir dir) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				boolean result = unShare(dir);
				sendMessageToControllers(ServiceMsg.ON_MSG_UNSHARE_DIR_INFO, result, 0, "");
			}
		}).start();
	}
	 
	/**
	 * Same request as share but with action=remove. Only a true "success" field counts, and only
	 * then are both share fields cleared, so isShare becomes false.
	 */
	private boolean unShare(Dir dir) {
			
			boolean result = false;	
			
			RouteDevice dev = rs.getCurrentRouteDevice();
			
			NameValuePair id = new BasicNameValuePair("id", "6");
			NameValuePair action = new BasicNameValuePair("action", "remove");
			NameValuePair file = new BasicNameValuePair("file", dir.path());
		   
			String url = new StringBuilder().append(dev.routeHostCGI())
					.append("/storage_cgi").toString();
			
			String response = HttpHelper.getInstance().get3(url, id, action, file);
			if (response==null || response.isEmpty()) {
				return result;
			}
		  
			try {
				JSONObject result_obj  = new JSONObject(response);
				if (result_obj.getBoolean("success")) {
					result = true;
					dir.setUnShare();
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
	}

	/**
	 * Element i describes partitions.get(i), so an index picked from this array can be passed
	 * straight to getPartition.
	 */
	public String[] getPartitionItemLabel() {
		
		String[] listItem = new String[partitions.size()];
		
		for(int i = 0; i < partitions.size(); i++){
			Partition part = partitions.get(i);
			listItem[i] = part.label2();
		}
		
		return listItem;
	}
	
	public String[] getPartitionItemName(){
		
		String[] listItem = new String[partitions.size()];
		
		for(int i = 0; i < partitions.size(); i++){
			Partition part = partitions.get(i);
			listItem[i] =  part.mount;
		}
		
		return listItem;
		
	}
	
	/**
	 * Each row holds title (the partition name), info (label()) and type 0.
	 */
	public ArrayList<HashMap<String, Object>> getPartitionItem() {
		
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			
		for(int i = 0; i < partitions.size(); i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			Partition part = partitions.get(i);
			map.put("title", part.name);
			map.put("info",  part.label());
			map.put("type",  0);
			listItem.add(map);
		}
		
		return listItem;
	}
	
	/**
	 * Builds under the lock the same rows as getDirsItem: type 1 for directories and 2 otherwise.
	 * Only non-directories get a share key, set to 1 when shared and 0 when not.
	 */
	public ArrayList<HashMap<String, Object>> getDirsItem2() {
		
		synchronized(this){
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
			for(int i = 0; i < dirs.size(); i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				Dir dir = dirs.get(i);
				
				if(dir.isDir()){
					map.put("type",  1);
				}else{
					if (dir.isShare()) {
						map.put("share", 1);
					}else {
						map.put("share", 0);
					}
					map.put("type",  2);
				}
				map.put("title", dir.name);
				map.put("info",  dir.label());
				listItem.add(map);
			}
			
			return listItem;
		}
		
	}
	
	public ArrayList<HashMap<String, Object>> getDirsItem() {
		
		synchronized(this){
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
			for(int i = 0; i < dirs.size(); i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				Dir dir = dirs.get(i);
				
				if(dir.isDir()){
					map.put("type",  1);
				}else{
					if (dir.isShare()) {
						map.put("share", 1);
					}else {
						map.put("share", 0);
					}
					map.put("type",  2);
				}
				map.put("title", dir.name);
				map.put("info",  dir.label());
				listItem.add(map);
			}
			
			return listItem;
		}
		
	}
	
	/**
	 * Indexes follow the list order, matching the rows built by the item getters.
	 */
	public Partition getPartition(int index){
		return partitions.get(index); 
	}
	
	public Dir getDir(int curDelPosition) {
		return dirs.get(curDelPosition);
	}

	/**
	 * Changes only the local listing; no request is sent.
	 */
	public void removeDir(int curDelPosition) {
		dirs.remove(curDelPosition);
	}

	/**
	 * Returns the live list, so a later setDirs swaps it out from under a caller holding it.
	 */
	public ArrayList<Dir> getDirs() {
		return dirs;
	}
	
	/**
	 * Inner class with one record per listing entry; the share fields are empty strings when the
	 * entry is not shared.
	 */
	public class Dir{
		public String type;
		public String size;
		public String time;
		public String name;
		public String pwd;

		private String shareName;
		private String shareUrl;
		
		/**
		 * Fields are in the order type|size|time|name|shareName. For example "d|4096|t|movies"
		 * gives a directory named movies that is not shared. Fewer than four fields throws an
		 * index exception. The return value is false on every path.
		 */
		public boolean initWithString(String s, RouteDevice dev){
			
			String[] array=s.split("\\|");
			
			type = array[0];
			
			name = array[3];

			size = array[1];
			
			time = array[2];
			
			// String.split drops trailing empty fields, so "-|10|t|a.mkv|" has four parts and
			// counts as not shared.
			if (array.length > 4) {
				setShareName(array[4]);
				setShareUrl(dev);
			}else {
				setShareName("");
				setShareUrl("");
			}
			
			return false;
		}
		
		/**
		 * Example: pwd "/mnt/sda1" and name "a.mkv" give "/mnt/sda1/a.mkv".
		 */
		public String path(){
			return new StringBuilder().append(pwd).append("/").append(name).toString();
		}
		
		public boolean isDir(){
			return  type.equalsIgnoreCase("d");
		}

		/**
		 * Type "-" or "l" counts as a file; any other type that is not "d" is neither a file nor a
		 * directory.
		 */
		public boolean isFile(){
			return  type.equalsIgnoreCase("-") || type.equalsIgnoreCase("l");
		}
		

		/**
		 * Shared when either field is non-empty.
		 */
		public boolean isShare(){
			 return !shareName.isEmpty() || !shareUrl.isEmpty();
		}
		
		public String label(){
			String str = new StringBuilder().append(size).append(" ").append(time).toString();
			return str;
		}

		public String getShareName() {
			return shareName;
		}

		public String getShareUrl() {
			return shareUrl;
		}

		public void setShareUrl(String shareUrl) {
			this.shareUrl = shareUrl;
		}
		
		/**
		 * Builds the link from the device's DNS URL and the share name, e.g. share name x gives
		 * the DNS URL followed by "/download.php?file=x".
		 */
		private void setShareUrl(RouteDevice dev) {
			shareUrl = new StringBuilder().append(dev.getDnsUrl())
					.append("/download.php?file=").append(shareName).toString();
		}
		
		public void setShareName(String shareName) {
			this.shareName = shareName;
		}

		public void setUnShare(){
			shareName = "";
			shareUrl = "";
		}
		
		/**
		 * The path is appended after "?" without a parameter name and without encoding.
		 */
		public String getDownloadUrl(RouteDevice dev) {
			return new StringBuilder().append(dev.getDnsUrl())
					.append("/download_file?").append(path()).toString();
		}
	}
	/**
	 * Inner class with one USB partition, parsed from a ":"-separated record.
	 */
	public class Partition{
		public String type;
		public  String name;
		public  String mount;
		public  String size;
		public  String use;
		public  String remain;
		public  String percent;
		
		public boolean initWithString(String s){
			
			name = "";
			type = "";
			mount = "";
			size = "";
			use = "";
			remain = "";
			percent = "";
					
			// Order is name:size:use:remain:percent:mount, e.g. "sda1:7.5G:1G:6.5G:13%:/mnt/sda1"
			// gives name sda1 and mount /mnt/sda1. Fields after the sixth are ignored.
			String[] array=s.split(":");
			
			if(array.length<6) return false;
			
			name = array[0];
			
			mount = array[5];
			
			size = array[1];
					
			use = array[2];
			
			remain = array[3];
			
			percent = array[4];
			
			return false;
		}

		/**
		 * Example: "/mnt/sda1 7.5G/6.5G(" plus the used title plus "13%)"; the figure after the
		 * slash is the remaining space.
		 */
		public String label(){
			String str = new StringBuilder().append(mount).append(" ").append(size).append("/")
						.append(remain).append("(").append(Const.INET_STORAGE_DRIVE_USED_TITLE)
					.append(percent).append(")").toString();
			
			return str;
		}
		
		/**
		 * Example: "/mnt/sda1 (6.5G" plus the free title plus ")".
		 */
		public String label2(){
			String str = new StringBuilder().append(mount).append(" (").append(remain).append(Const.INET_STORAGE_DRIVE_FREE_TITLE).append(")").toString();
			return str;
		}
	}
	
}
