/*
 * Client-side store for a router's attached storage. It asks the router's storage CGI for
 * partitions and directory listings, and for deleting, renaming, creating folders, sharing and
 * unsharing entries, then keeps the parsed results in the partitions and dirs lists that list
 * screens read. Most xxxAsync methods run their blocking counterpart on a new thread and report
 * the boolean outcome to controllers under a ServiceMsg id, so screens learn of results only
 * through those messages. getPartitions fills the partition list and cd fills the dir list, and
 * the item builders and index accessors read whatever those last stored. Static helpers measure
 * local space with StatFs and download files into a GL-iNet folder on external storage.
 */
package gl.inet.storage;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseService;
import gl.inet.common.Const;
import gl.inet.common.HttpService;
import gl.inet.common.JsonResult;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageService extends BaseService{
	/**
	 * Shared route service; every request takes its target router from its current device at call
	 * time.
	 */
	private static RouteService rs = RouteService.getInstance();
	private static StorageService ss;
	/**
	 * Returned by the external-storage size helpers when no medium is mounted.
	 */
	private static final int ERROR = -1;
	/**
	 * Parsed partitions from the last successful getPartitions; setPartition swaps the whole list
	 * rather than editing it.
	 */
	public ArrayList<Partition> partitions = new ArrayList<Partition>();
	/**
	 * Entries of the directory last listed by cd; cd, the list builders and the size getter use
	 * the instance lock around it.
	 */
	private ArrayList<Dir> dirs = new ArrayList<Dir>();
	
	/**
	 * Lazily creates the single instance on first call and returns the same object afterwards.
	 */
	static public StorageService getInstance() {
		if (ss == null)
			ss = new StorageService();
		return ss;
	}
	
	/**
	 * Returns true when the current device's download directory equals "<mount>/download" for one
	 * of the known partitions; for example, mount "/mnt/sda1" matches "/mnt/sda1/download". With
	 * no current device the answer is false, and with no partitions nothing can match.
	 */
	public boolean checkPartionInfo() {
		ss = getInstance();
		boolean blnSame = false;
		RouteDevice rd =rs.getCurrentRouteDevice();
		
		if (rd!=null){
			String pwd =rd.getDownloadDir();
			Log.i("click", "服务器下载ServiceMsg pwd == " + pwd);
			ArrayList<Partition> ListpartitionMsg = ss.getPartition();
			
			String[] dwnPaths = new String[ListpartitionMsg.size()];
			Partition pa;
			for (int g=0;g<ListpartitionMsg.size();g++){
				pa	= ListpartitionMsg.get(g);
				dwnPaths[g] = pa.mount + "/download";
				Log.i("click", "当前挂载分区pa.mount ==" + pa.mount);
			}
			
			for (int i=0;i<dwnPaths.length;i++){
				if (pwd.equals(dwnPaths[i])) {
					blnSame = true;
					break;
				}
			}
			
			Log.i("click", "current blnSame ==" + blnSame);
			return blnSame;
		}else {
			return false;
		}
	}
	
	@Override
	public void reset() {
		partitions.clear();
		dirs.clear();
	}
	
	/**
	 * The caller's list becomes the live list by reference, so later changes the caller makes to
	 * it show up here too.
	 */
	public void setPartition(ArrayList<Partition> part) {
		synchronized(this) {
			partitions = null;
			partitions = part;
		}
	}
	
	public int getPartitionSize() {
		synchronized(this) {
			return partitions.size();
		}
	}

	public boolean hasStorage() {
		return partitions.size() > 0;
	}

	//返回sd卡的可用空间和已用空间
		public static String getSdHaveUseAndCanUse() {
			StringBuilder sb = new StringBuilder();
			// get total
			long Total = getTotalExternalMemorySize();
			// get available
			long Available = getAvailableExternalMemorySize();
			// get can use
			double haveuse = (Total - Available) / 1024 / 1024.0 / 1024.0;
			double canUse = Available / 1024 / 1024.0 / 1024.0;
			// get round
			double mcanUse = Math.round(canUse * 100) / 100.0;
			double mhaveuse = Math.round(haveuse * 100) / 100.0;

			sb.append("已用").append(mhaveuse).append("G").append("/").append("可用").append(mcanUse).append("G");
			String description = sb.toString();
			return description;

		}

		/**
		 * 判断外部存储空间是否可用
		 */
		public static boolean externalMemoryAvailable() {
			return android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
		}

		/**
		 * 获取存储卡的可用空间 需要可用的存储空间
		 * 
		 * @return Memory available
		 */
		public static long getAvailableExternalMemorySize() {
			if (externalMemoryAvailable()) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// Both factors are long, so large cards don't overflow int.
				return availableBlocks * blockSize;
			} else {
				return ERROR;
			}
		}

		/**
		 * 获取存储卡的总空间
		 * 
		 * @return Total memory
		 */
		public static long getTotalExternalMemorySize() {
			if (externalMemoryAvailable()) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				return totalBlocks * blockSize;
			} else {
				return ERROR;
			}
		}

		/**
		 * 获取系统存储路径 手机总内存
		 * 
		 * @return Total memory
		 */
		public static long getTotalInternalMemorySize() {
			// Internal storage is measured on the data directory, with no mounted check because it
			// is always present.
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;

		}

		/**
		 * 获取系统存储路径 手机可用内存
		 * 
		 * @return Memory available
		 */
		public static long getAvailableInternalMemorySize() {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		}
		
		/**
		 * Creates the GL-iNet folder under external storage when it is missing, so callers can
		 * write into it right away.
		 */
		public static String getLocalStorageDir() {
			String glInetDir= Environment.getExternalStorageDirectory() + "/GL-iNet";
			File destDir = new File(glInetDir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			return glInetDir;
		}
	
	/**
	 * Reads "none ... USB" when no partitions are held; otherwise the count plus labels, for
	 * example "2" followed by the partition labels.
	 */
	public String getDescription() {
		String str;
		if (hasStorage() == false) 
			str = BaseConst.GUI_LABEL_NONE + BaseConst.STD_TABLESPACE + BaseConst.GUI_LABEL_USB;
		else 
			str = String.valueOf(partitions.size()) + BaseConst.GUI_LABEL_NUMBEROF + BaseConst.GUI_LABEL_PARTITION;
		return str;
	}
	public int getDirSize() {
		synchronized(this) {
			return dirs.size();
		}
	}
	
	public void setDirs(ArrayList<Dir> dirs) {
		synchronized(this) {
			this.dirs = null;
			this.dirs = dirs;
		}
	}
	
	/**
	 * Result comes back as ON_MSG_REQUEST_PARTITION_INFO, with the boolean from getPartitions and
	 * a zero second argument.
	 */
	public void getPartitionsAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = getPartitions();
				Log.i("click", "result==" + result);
				sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO, result, 0, "");
			}
		}).start();
	}
	
	/**
	 * Blocking call that requests id=1 from the storage CGI and replaces the partition list when
	 * the reply reports success. The returned value is whether any partitions are held afterwards,
	 * so an empty or failed reply leaves the earlier list in place and can still yield true.
	 */
	public boolean getPartitions() {
		RouteDevice dev = rs.getCurrentRouteDevice();
		if(dev == null) {
			return false;
		}
		StringBuffer request = new StringBuffer();
		request.append(dev.routeHostCGI());
		request.append("/storage_cgi");
		NameValuePair param1 = new BasicNameValuePair("id", "1");
		
		String urlRequest = request.toString();
		
		HttpService hs = HttpService.getInstance();
		String resp = hs.get(urlRequest, param1);
		if(resp == null || resp.isEmpty()) {
			return false;
		}
		boolean success = false;
		ArrayList<Partition> tmp = new ArrayList<Partition>();
		try {
			JsonResult rt = new JsonResult(resp);
			if(rt.getSuccess()) {
					success = true;
					JSONArray arr = rt.getArrayResult();
					// Each array element is one colon-separated partition record parsed by
					// Partition.initWithString.
					for(int i = 0; i < arr.length(); ++i) {
						String partRecord = arr.getString(i);
						Partition part = new Partition();
						part.initWithString(partRecord);
						tmp.add(part);
					}
					Log.i("click", "tmp.size==" + tmp.size());
					
					Partition pa;
					for (int g=0;g<tmp.size();g++){
						pa	= tmp.get(g);
						Log.i("click", "pa.name ==" + pa.name);
						Log.i("click", "pa.mount ==" + pa.mount);
						Log.i("click", "pa.size ==" + pa.size);
						Log.i("click", "pa.use ==" + pa.use);
						Log.i("click", "pa.remain ==" + pa.remain);
						Log.i("click", "pa.percent ==" + pa.percent);
						Log.i("click", "pa.type ==" + pa.type);
					}
					
					setPartition(tmp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(success) {
			setPartition(tmp);
		}
		return getPartitionSize() > 0;
	}
	
	
	public void cdAsync(final String pwd, final int level) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = cd(pwd);
				// level is sent back unchanged in the message.
				sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_CD_INFO, result, level, "");

			}
		}).start();
	}
	
	/**
	 * Blocking listing of the router directory pwd (id=2). Entries whose name contains ".aria", or
	 * that equal "xgetd.log" in any case, are left out of the stored listing. A false result means
	 * there was no reply or the router did not report success.
	 */
	public boolean cd(String pwd) {
		RouteDevice dev = rs.getCurrentRouteDevice();
		NameValuePair param1 = new BasicNameValuePair("id", "2");
		NameValuePair param2 = new BasicNameValuePair("pwd", pwd);
		String urlRequest = dev.routeHostCGI() + "/storage_cgi";
		
		HttpService hs = HttpService.getInstance();
		String resp = hs.get3(urlRequest, param1, param2);
			
		if(resp == null || resp.isEmpty()) {
			return false;
		}
		try {
			JsonResult rt = new JsonResult(resp);
			if(rt.getSuccess()) {
				JSONArray arr = rt.getArrayResult();
				// The listing is replaced only when the router reports success, and under the lock
				// its readers hold. On an empty reply or a failure the old entries stay.
				synchronized(this) {
					dirs.clear();
					for(int i = 0; i < arr.length(); ++i) {
						String dirRecord = arr.getString(i);
						Dir dir = new Dir();
						dir.initWithString(dirRecord, dev);
						// pwd is set on every parsed entry so that path(), rm and mv can address
						// it later.
						dir.pwd = pwd;
						if(dir.name.contains(".aria"))
							continue;
						if(dir.name.equalsIgnoreCase("xgetd.log"))
							continue;
						dirs.add(dir);
					}
				}
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Runs rm on a new thread and reports the outcome as ON_MSG_REMOVE_DIR_INFO; the local listing
	 * is not changed here, so callers refresh or call removeDir themselves.
	 */
	public void rmAsync(final Dir dir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = rm(dir);
				sendMessageToControllers(ServiceMsg.ON_MSG_REMOVE_DIR_INFO, result, 0, "");
			}
		}).start();
	}
	
	/**
	 * Sends id=3 with the entry's folder and name. True only when the reply parses and reports
	 * success; the cached listing is left as it is.
	 */
	private boolean rm(Dir dir) {
		RouteDevice dev = rs.getCurrentRouteDevice();
		NameValuePair param1 = new BasicNameValuePair("id", "3");
		NameValuePair param2 = new BasicNameValuePair("pwd", dir.pwd);
		NameValuePair param3 = new BasicNameValuePair("file", dir.name);

		String urlRequest = dev.routeHostCGI() + "/storage_cgi";
		
		HttpService hs = HttpService.getInstance();
		String resp = hs.get3(urlRequest, param1, param2, param3);
			
		if(resp == null || resp.isEmpty()) {
			return false;
		}
		
		try {
			JsonResult rt = new JsonResult(resp);
			if(rt.getSuccess()) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Renames dir.name to name inside dir.pwd (id=5 with src and dest). On success the local Dir
	 * object is renamed in place, so the listing shows the new name without a new cd.
	 */
	private boolean mv(Dir dir, String name) {
		RouteDevice dev = rs.getCurrentRouteDevice();
		NameValuePair param1 = new BasicNameValuePair("id", "5");
		NameValuePair param2 = new BasicNameValuePair("pwd", dir.pwd);
		NameValuePair param3 = new BasicNameValuePair("src", dir.name);
		NameValuePair param4 = new BasicNameValuePair("dest", name);

		String urlRequest = dev.routeHostCGI() + "/storage_cgi";
		
		HttpService hs = HttpService.getInstance();
		String resp = hs.get3(urlRequest, param1, param2, param3,param4);
			
		if(resp == null || resp.isEmpty()) {
			return false;
		}
		
		try {
			JsonResult rt = new JsonResult(resp);
			if(rt.getSuccess()) {
				dir.name = name;
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void mvAsync(final Dir dir, final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = mv(dir, name);
				sendMessageToControllers(ServiceMsg.ON_MSG_MV_INFO, result, 0, "");
			}
		}).start();
	}
	
	/**
	 * Asks the router to create folder name inside dir.pwd. On success it appends a local entry
	 * that copies type, size text and file size from dir, so it shows as a folder only when dir
	 * itself is one.
	 */
	private boolean md(Dir dir, String name) {
		RouteDevice dev = rs.getCurrentRouteDevice();
		NameValuePair param1 = new BasicNameValuePair("id", "5");
		NameValuePair param2 = new BasicNameValuePair("pwd", dir.pwd);
		NameValuePair param3 = new BasicNameValuePair("dir", name);

		String urlRequest = dev.routeHostCGI() + "/storage_cgi";
		
		HttpService hs = HttpService.getInstance();
		String resp = hs.get3(urlRequest, param1, param2, param3);
		
		if(resp == null || resp.isEmpty()) {
			return false;
		}
		
		try {
			JsonResult rt = new JsonResult(resp);
			if(rt.getSuccess()) {
				Dir newDir = new Dir();
				newDir.name = name;
				newDir.type = dir.type;
				newDir.pwd = dir.pwd;
				newDir.fileSize = dir.fileSize;
				newDir.sizeDes = dir.sizeDes;
				dirs.add(newDir);
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void mdAsync(final Dir dir, final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = md(dir, name);
				sendMessageToControllers(ServiceMsg.ON_MSG_MD_INFO, result, 0, "");
			}
		}).start();
	}
	
	/**
	 * Sends the entry's full path as the pwd parameter to download_file and treats a success reply
	 * as the result; no file is written locally.
	 */
	private boolean dl(Dir dir) {
		RouteDevice dev = rs.getCurrentRouteDevice();
		NameValuePair param1 = new BasicNameValuePair("pwd", dir.path());
		String urlRequest = dev.routeHostCGI() + "/download_file?";
		
		HttpService hs = HttpService.getInstance();
		String resp = hs.get3(urlRequest, param1);
		
		if(resp == null || resp.isEmpty()) {
			return false;
		}
		
		try {
			JsonResult rt = new JsonResult(resp);
			if(rt.getSuccess()) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Result comes back as ON_MSG_DOWNLOAD_DIR_INFO, the same id that download uses, with an empty
	 * text argument.
	 */
	public void dlAsync(final Dir dir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = dl(dir);
				sendMessageToControllers(ServiceMsg.ON_MSG_DOWNLOAD_DIR_INFO, result, 0, "");
			}
		}).start();
	}
	
	public void shareAsync(final Dir dir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = share(dir);
				sendMessageToControllers(ServiceMsg.ON_MSG_SHARE_DIR_INFO, result, 0, "");
			}
		}).start();
	}
	
	/**
	 * Asks the router to share the entry (id=6, action=share). The reply is read as a plain JSON
	 * object whose "url" field becomes the share URL; a reply without that field fails as a
	 * JSONException and returns false.
	 */
	private boolean share(Dir dir) {
		RouteDevice dev = rs.getCurrentRouteDevice();
		NameValuePair param1 = new BasicNameValuePair("id", "6");
		NameValuePair param2 = new BasicNameValuePair("action", "share");
		NameValuePair param3 = new BasicNameValuePair("file", dir.path());
		
		String urlRequest = dev.routeHostCGI() + "/storage_cgi";
		
		HttpService hs = HttpService.getInstance();
		String resp = hs.get3(urlRequest, param1, param2, param3);
		
		if(resp == null || resp.isEmpty()) {
			return false;
		}
		
		try {
			JSONObject obj = new JSONObject(resp);
			dir.setShareUrl(obj.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Unlike the other async wrappers, this sends no message itself; download posts its own.
	 */
	public void downloadAsync(final Dir dir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(dir);
			}
		}).start();
	}
	
	/**
	 * Fetches the entry into the local GL-iNet folder under its own name and reports the result
	 * with the local path attached.
	 */
	public boolean download(Dir dir) {
		String glInetDir=getLocalStorageDir();
		String destFile = glInetDir + File.separator + dir.name;
		try {
			// The canonical target must stay inside the GL-iNet folder. A name like "../x"
			// resolves to a sibling of that folder, fails the prefix test and returns false
			// without sending any message.
			String basePath = new File(glInetDir).getCanonicalPath() + File.separator;
			if (!new File(destFile).getCanonicalPath().startsWith(basePath)) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		RouteDevice dev = rs.getCurrentRouteDevice();
		// Only spaces are escaped: "/mnt/sda1/my file.txt" becomes "/mnt/sda1/my%20file.txt",
		// appended as the raw query string.
		String mpath = dir.path().replace(" ", "%20");
		String urlRequest = dev.routeHostCGI() + "/download_file?" + mpath;
		boolean result = false ;
		try {
			result = HttpService.getInstance().download(urlRequest,destFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Message 44 carries the local file path, which the controller shows only after a
		// successful download.
		sendMessageToControllers(ServiceMsg.ON_MSG_DOWNLOAD_DIR_INFO, result, 0, destFile);
		return result;
	}
	
	public void unShareAsync(final Dir dir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = unShare(dir);
				sendMessageToControllers(ServiceMsg.ON_MSG_UNSHARE_DIR_INFO, result, 0, "");
			}
		}).start();
	}
	
	/**
	 * Asks the router to stop sharing the entry (id=6, action=remove). When the reply's "success"
	 * is true, the share name and URL are cleared locally, so isShare turns false.
	 */
	private boolean unShare(Dir dir) {
		RouteDevice dev = rs.getCurrentRouteDevice();
		NameValuePair param1 = new BasicNameValuePair("id", "6");
		NameValuePair param2 = new BasicNameValuePair("action", "remove");
		NameValuePair param3 = new BasicNameValuePair("file", dir.path());
		
		String urlRequest = dev.routeHostCGI() + "/storage_cgi";
		
		HttpService hs = HttpService.getInstance();
		String resp = hs.get3(urlRequest, param1, param2, param3);
		if(resp == null || resp.isEmpty()) {
			return false;
		}
		
		try {
			JSONObject obj = new JSONObject(resp);
			if(obj.getBoolean("success")) {
				dir.setShareName("");
				dir.setShareUrl("");
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * One label2 string per partition, in list order, for a picker; index i matches
	 * getPartition(i).
	 */
	public String[] getPartitionItemLabel(){
		String[] listItem = new String[partitions.size()];
		for (int i=0;i<partitions.size();i++){
			Partition part = partitions.get(i);
			listItem[i] = part.label2();
		}
		return listItem;
	}
	
	/**
	 * Mount paths in the same order as getPartitionItemLabel, so a chosen index maps to both.
	 */
	public String[] getPartitionItemName(){
		String[] listItem = new String[partitions.size()];
		for (int i=0;i<partitions.size();i++){
			Partition  part = partitions.get(i);
			listItem[i] = part.mount;
		}
		return listItem;
	}
	
	/**
	 * One row map per partition with "title" as the name, "info" as label() and "type" 0.
	 */
	public ArrayList<HashMap<String, Object>> getPartitionItem() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
		for (int i=0;i<partitions.size();i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			Partition part = partitions.get(i);
			map.put("title", part.name);
			map.put("info", part.label());
			map.put("type", 0);
			listItem.add(map);
		}
		
		return listItem;
	}

	/**
	 * Builds the same maps as getDirsItem: "type" 1 for folders; otherwise "type" 2 with "share"
	 * set to 1 or 0 from isShare.
	 */
	public ArrayList<HashMap<String, Object>> getDirsItem2() {
		synchronized(this) {
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
			for (int i=0;i<dirs.size();i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				Dir dir = dirs.get(i);
				if (dir.isDir()){
					map.put("type", 1);
				} else{
					if (dir.isShare()){
						map.put("share", 1);
					}else {
						map.put("share", 0);
					}
					map.put("type", 2);
				}
				map.put("title", dir.name);
				map.put("info", dir.label());
				listItem.add(map);
			}
			return listItem;
		}
	}
	
	/**
	 * Held under the lock cd uses, so a listing is never read while it is being rebuilt.
	 */
	public ArrayList<HashMap<String, Object>> getDirsItem() {
		synchronized(this) {
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
			for (int i=0;i<dirs.size();i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				Dir dir = dirs.get(i);
				if (dir.isDir()){
					map.put("type", 1);
				} else{
					if (dir.isShare()){
						map.put("share", 1);
					}else {
						map.put("share", 0);
					}
					map.put("type", 2);
				}
				map.put("title", dir.name);
				map.put("info", dir.label());
				listItem.add(map);
			}
			return listItem;
		}
	}
	
	public Partition getPartition(int index) {
		return partitions.get(index);
	}
	
	public ArrayList<Partition> getPartition() {
		return partitions;
	}
	
	public Dir getDir(int position) {
		return dirs.get(position);
	}
	
	/**
	 * Position refers to the current listing, so it must come from the same rows that getDirsItem
	 * last built.
	 */
	public void removeDir(int index) {
		dirs.remove(index);
	}
	
	/**
	 * Returns the live list itself, not a copy, so changes made through it alter the stored
	 * listing.
	 */
	public ArrayList<Dir> getDirs() {
		return dirs;
	}
	
	/**
	 * One router partition, with every value kept as the text the router sent.
	 */
	public class Partition {
		public String name;
		public String type;
		public String mount;
		public String size;
		public String use;
		public String remain;
		public String percent;
		
		/**
		 * Expects colon-separated fields in this order: name, size, used, remaining, percent,
		 * mount. Fields are cleared first so no value from an earlier parse survives. The returned
		 * value is false on both paths and is not read here.
		 */
		public boolean initWithString(String s) {
			name = "";
			type = "";
			mount = "";
			size = "";
			use = "";
			remain = "";
			percent = "";
			String[] array = s.split(":");
			if(array.length == 0)
				return false;
			
			name = array[0];
			mount = array[5];
			size = array[1];
			use = array[2];
			remain = array[3];
			percent = array[4];
			
		
			
			return false;
		}
		
		/**
		 * Reads as "<mount> <size>/<remain>(<used title><percent>)".
		 */
		public String label() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(mount);
			buffer.append(" ");
			buffer.append(size);
			buffer.append("/");
			buffer.append(remain);
			buffer.append("(");
			buffer.append(Const.INET_STORAGE_DRIVE_USED_TITLE);
			buffer.append(percent);
			buffer.append(")");
			return buffer.toString();
		}
		
		/**
		 * For mount "/mnt/sda1" and remain "10G" this gives "/mnt/sda1 (10G" followed by the free
		 * title and ")".
		 */
		public String label2() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(mount);
			buffer.append(" (");
			buffer.append(remain);
			buffer.append(Const.INET_STORAGE_DRIVE_FREE_TITLE);
			buffer.append(")");
			return buffer.toString();
		}
	}
	
	
	/**
	 * One entry of a listed router directory; pwd is the folder it was listed in and name is its
	 * own name.
	 */
	public class Dir {
		public String pwd = "";
		public String name = "";
		public String type = "";
		public String sizeDes = "";
		public String fileSize = "";
		public String time = "";
		private String shareName = "";
		private String shareUrl = "";
		
		/**
		 * Expects '|'-separated fields: type, size text, time, name, share name, then an optional
		 * byte size. For example "-|12MB|t|a.txt||12582912" gives a file named "a.txt" that is not
		 * shared and has fileSize "12582912". Index 4 is read without a check, so records need at
		 * least five fields. The returned value is always false.
		 */
		public boolean initWithString(String s, RouteDevice dev) {
			String[] array = s.split("\\|");
			type = array[0];
			name = array[3];
			sizeDes = array[1];
			time = array[2];
			fileSize = "0";
			setShareName("");
			setShareUrl("");
			if (array.length>5){
				fileSize = array[5];
			}
			if (array[4].isEmpty()==false){
				setShareName(array[4]);
				// Must follow setShareName, because the URL is built from the share name just
				// stored.
				setShareUrl(dev);
			}
			return false;
		}
		
		public String path() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(pwd);
			buffer.append("/");
			buffer.append(name);
			return buffer.toString();
		}
		/**
		 * Returns the same string as path().
		 */
		public String getSmbUrl() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(pwd);
			buffer.append("/");
			buffer.append(name);
			return buffer.toString();
		}
		/**
		 * Uses the device's DNS URL, not its CGI host, in front of download_file and the entry
		 * path.
		 */
		public String getDownloadUrl(RouteDevice dev) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(dev.getDnsUrl());
			buffer.append("/download_file?");
			buffer.append(path());
			return buffer.toString();
		}
		
		/**
		 * Turns the size text into bytes. Normally the last two characters are the unit and the
		 * rest the number, so "3KB" becomes 3 * 1024 = 3072. If that number part is not an
		 * integer, the last character is taken as the unit instead. Any unit other than B, KB, MB
		 * or GB keeps the bare number.
		 */
		public long size() {
			int size = 0;
			long realSize = 0;
			String sizeStr = null;
			String sizeDesStr = null;
			sizeStr = sizeDes.substring(0, sizeDes.length() - 2);
			sizeDesStr = sizeDes.substring(sizeDes.length() - 2, sizeDes.length());
			try {
				size = Integer.valueOf(sizeStr);
			} catch (Exception e) {
				size = Integer.valueOf(sizeDes.substring(0, sizeDes.length() - 1));
				sizeDesStr = sizeDes.substring(sizeDes.length() - 1, sizeDes.length());
			}
			realSize = size;
			if (!sizeDesStr.equalsIgnoreCase("B")) {
				if (sizeDesStr.equalsIgnoreCase("MB"))
					realSize = size * 1024L * 1024L;
				else if (sizeDesStr.equalsIgnoreCase("KB"))
					realSize = size * 1024L;
				else if (sizeDesStr.equalsIgnoreCase("GB"))
					realSize = size * 1024L * 1024L * 1024L;
			}
			return realSize;
		}
		
		
		
		public boolean isDir() {
			return type.equalsIgnoreCase("d");
		}
		public boolean isFile() {
			return type.equalsIgnoreCase("-")
					|| type.equalsIgnoreCase("l");
		}
		/**
		 * Whole mebibytes above 2, so a file of 2.5 MiB truncates to 2 and is not large, while 3
		 * MiB is.
		 */
		public boolean isLargeFile() {
			long size = size();
			return size/1024/1024 > 2;
		}
		/**
		 * Same truncation as isLargeFile: 200.9 MiB is not huge, 201 MiB is.
		 */
		public boolean isHugeFile() {
			long size = size();
			return size/1024/1024 > 200;
		}
		public String label() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(sizeDes);
			buffer.append(" ");
			buffer.append(time);
			return buffer.toString();
		}
		public boolean isShare() {
			// True when either a share name or a share URL is set; clearing both is the only way
			// back to unshared.
			return !shareName.isEmpty() || !shareUrl.isEmpty();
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
		 * Share links use the DNS URL with download.php and the share name as the file parameter.
		 */
		private void setShareUrl(RouteDevice dev) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(dev.getDnsUrl());
			buffer.append("/download.php?file=");
			buffer.append(shareName);
			shareUrl = buffer.toString();
		}
		public void setShareName(String shareName) {
			this.shareName = shareName;
		}
		public void setUnShare() {
			shareName = "";
			shareUrl = "";
		}
	}
}
