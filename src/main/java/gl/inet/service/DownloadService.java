/*
 * Manages download tasks on the current router through its CGI interface and keeps a local task
 * list in a DownloadTaskManager. The ...Async methods do their work on a new thread and report the
 * outcome to registered controllers with a ServiceMsg code. Most request methods build a /dl URL
 * whose id selects the operation, send it through HttpHelper and parse the reply with JsonResult.
 * Task replies use the text form tkid:result, with several entries joined by ';', and the two
 * inner classes parse them. The task count is kept both in taskSize and in the manager's list:
 * queryAllTask refreshes both, while queryAllTask2 updates only taskSize.
 */
package gl.inet.service;

import android.util.Log;

import gl.inet.base.BaseService;
import gl.inet.common.Const;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//=======================
//== download service ==
//=======================
public class DownloadService extends BaseService {

	/**
	 * The shared instance, created on the first getInstance call.
	 */
	private static DownloadService xs    = null;
	private RouteService              rs  = RouteService.getInstance();
	private ArrayList<StorageService.Dir> downloadFiles;
	
	//=====================
	//===download task===
	//=====================
	private int taskSize = 0;
	/**
	 * The local list of known tasks. Its entries carry an "id" value, which removeTask reads by
	 * position.
	 */
	private DownloadTaskManager       dtm =  
			new DownloadTaskManager(this);

	public static DownloadService  getInstance(){

		if ( xs == null ) {
			xs = new DownloadService();
		}

		return xs;
	}

	
	public DownloadService() {
	}

	
	@Override
	public void reset() {
		
	}
	
	//=============================================
   //===get the number of task in download list===
   //=============================================
	public int getTaskSize() {
		// Returns the larger count because queryAllTask2 updates only taskSize, while createTask
		// changes only dtm. For example, taskSize 3 after a listing, plus one created task, gives
		// max(3, 4) = 4.
		return Math.max(taskSize, dtm.size());
	}

	
	public void removeTaskAsync(final int index) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Controllers get only the boolean outcome; no error text is sent.
				boolean ret = removeTask(index);

				sendMessageToControllers(ServiceMsg.ON_MSG_REMOVE_DOWNLOADTASK_INFO, ret,
						0, "");
			}
		}).start();
	}
	
	//========================================
	//===remove a task   /dl?id=3&tkid=$tkid&file=
	//========================================
	private boolean removeTask(int index) {
		boolean ok =  true; 

		// index is a position in dtm's list and must be in range. An empty id skips the request
		// and counts as success.
		String tkid =  dtm.getItemByIndex(index).get("id").toString();
		if ( !tkid.isEmpty() ) {
			RouteDevice dev = rs.getCurrentRouteDevice();
			if ( dev == null ) {
				return false;
			}
			StringBuffer  requestURL = new StringBuffer();

			requestURL.append(dev.routeHostCGI());
			// Operation id 3 removes a task; the file parameter is sent empty.
			requestURL.append("/dl?id=3&tkid=").append(tkid);
			requestURL.append("&file=");

			String  urlRequest = requestURL.toString();
			String  resp = HttpHelper.getInstance().get(urlRequest);
			
			if ( resp != null && !resp.isEmpty() ) {

				try {
					JsonResult rt = new JsonResult(resp);
					// The local entry is removed only when the router reports success, which keeps
					// dtm in step with the router.
					if ( rt.getSuccess() ) {
						dtm.removeTask(index);
					}
				} catch (JSONException e) {
					ok = false;
				}	
																 
			} else {
				ok = false;
			}	

		}

		return ok;
	}

	public void createTaskAsync(final String url) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The parsed result lives only for this call; its tkid reaches dtm inside
				// createTask.
				XgetTaskCtlResult result = new XgetTaskCtlResult();
				boolean ret = createTask(url, result);

				sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_DOWNLOADTASK_INFO, ret,
						0, "");
			}
		}).start();
	}
	
	//========================================
	//===check the download daemon   /dl?id=7
	//========================================
	private boolean checkDeamon() {
		// ok becomes true whenever the reply is non-empty and parses as JSON.
		boolean ok = false;

		RouteDevice dev = rs.getCurrentRouteDevice();
		StringBuffer  requestURL = new StringBuffer();

		requestURL.append(dev.routeHostCGI());
    		requestURL.append("/dl?id=7");
		String  urlRequest = requestURL.toString();
		String  resp = HttpHelper.getInstance().get(urlRequest);
		
		 Log.d("createTask", urlRequest +  " resp:" + resp);
		if ( resp != null && !resp.isEmpty() ) {
			
			try {
				JsonResult rt = new JsonResult(resp);
				rt.getSuccess();
				ok = true;
			} catch (JSONException e) {
				
			}	
				
													 
		}
		return ok;
	}
	
	//========================================
	//===create a task   /dl?id=0&url=$url
	//===result format:  tkid:result
	//========================================	   
	private boolean createTask(String url, XgetTaskCtlResult result) {
		boolean ret = false;

		// With no current device, nothing is sent and the result is false.
		RouteDevice dev = rs.getCurrentRouteDevice();
		if ( dev == null ) {
			return ret;
		}
		StringBuffer  requestURL = new StringBuffer();

		requestURL.append(dev.routeHostCGI());
		// The link is encoded because it travels as a query parameter, so characters such as '&'
		// and '=' in it cannot split the request.
		String   urlEncode = URLEncoder.encode(url);
		requestURL.append("/dl?id=0&url=");
		requestURL.append(urlEncode);
		String  urlRequest = requestURL.toString();
		String  resp = HttpHelper.getInstance().get(urlRequest);
		
		 Log.d("createTask", urlRequest +  " resp:" + resp);
		if ( resp != null && !resp.isEmpty() ) {
			
			try {
				JsonResult rt = new JsonResult(resp);
				if ( rt.getSuccess() ) {
					String addTaskResult = rt.getStringResult();
					// An empty result string returns false without touching result or the
					// operation description.
					if ( addTaskResult.isEmpty() ) {
						return ret;						
					}
					result.initWithString( addTaskResult);		
				}
			} catch (JSONException e) {
				return ret;
			}	
				
			// If the router reported failure, result was never filled, so tkid stays null and
			// isValid fails with an empty description. A reply such as 12:0 gives tkid 12, which
			// is added to dtm, while a tkid of -1 is rejected.
			ret = result.isValid(); 
			if ( !ret ) {
				setOperationResultDescription(result.getDescription());
			} else {
				dtm.addTask(result.tkid);				

				ret = true;
			}													 
		}

		return ret;
	}


	//========================================
	//===setDownloadPartitionAsync
	//========================================	   	
	public void setDownloadPartitionAsync(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = setDownloadPartition(path);

				sendMessageToControllers(ServiceMsg.ON_MSG_SETTING_DOWNLOADPATH_INFO, result,
						0, "");
			}
		}).start();
	}
	
	
	//========================================
	//===set the download partition on the router
	//========================================	   	
	private boolean setDownloadPartition(String path){
		boolean result = true;
		
		RouteDevice dev = RouteService.getInstance().getCurrentRouteDevice();

		if ( dev == null ) {
			result = false;
		} else {
			String urlRequest = "";

			// Unlike the task calls, this one posts form fields to router_cgi instead of building
			// a /dl query.
			urlRequest =  dev.routeHostCGI() + "/router_cgi";
			{

				NameValuePair param1 = new BasicNameValuePair("action", "updatedownload");
				NameValuePair param2 = new BasicNameValuePair("root",   path);				

				String  resp = HttpHelper.getInstance().postWithTimeout(urlRequest, 10000, param1, param2);
				if ( resp != null && !resp.isEmpty() ) {

					try {
						JSONObject json   = new JSONObject(resp);				
						// The success field decides the result. A missing success or error field
						// throws JSONException, which also yields false.
						result  = json.getBoolean("success");
						
						if ( !result ){
							setOperationResultDescription(json.getString("error"));
						}	
						
					} catch (JSONException e) {
						result = false;
					}
				} else {
					result =  false;
				}					
			}			
		}

		return result;
	}
	

	//========================================
	//===get Download Partition      async                ==
	//========================================	   
	public void getDownloadPartitionAsync() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				RouteService    rs       = RouteService.getInstance();
				RouteDevice currentRoute = rs.getCurrentRouteDevice();
				StorageService ss        = StorageService.getInstance();

				
				if ( currentRoute == null ) {
					sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO,
							false, 0, Const.INET_NO_ROUTE_AVAILABLE);					
				} else {												
					// Partitions are fetched first. Only when that succeeds is the device config
					// refreshed with getConfig, and only then is its download partition read.
					boolean resultStorage = ss.getPartitions(); // first get partition list from device
					
					if ( !resultStorage ) {
						sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO,
								false, 0, "");						
					} else {
						rs.getConfig(currentRoute);
						String downloadPath    = currentRoute.getDownloadPartition();
						// On success the path travels in the message's text field; on failure that
						// field holds an error text or is empty.
						sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO,
								true, 0, downloadPath);					
					}
				}
			}	
		}).start();
	}	
	
	
	//========================================
	//===query a task   /dl?id=5&tkid=$tkid  (verbose: /dl?id=6&tkid=$tkid)
	//========================================	   
	//return code: 
	//    0 : success
	//    -1: no device or no response
	//    -2: bad response
	//    -3: bad return data
	//    3 : web return error
	//========================================	   
	public int queryTask(String tkid, boolean verbose, DownloadTaskStatus result) {
		// -1 stays when there is no device or the reply is null or empty.
		int ret = -1;

		RouteDevice dev = rs.getCurrentRouteDevice();
		if ( dev != null ) {
			StringBuffer  requestURL = new StringBuffer();

			requestURL.append(dev.routeHostCGI());

			if ( !verbose) {
				requestURL.append("/dl?id=5&tkid=").append(tkid);
			} else {
				// verbose changes only the operation id, 5 or 6; both replies go to the same
				// parser.
				requestURL.append("/dl?id=6&tkid=").append(tkid);
			}

			String  urlRequest = requestURL.toString();
			String  resp;
			{
				resp= HttpHelper.getInstance().get(urlRequest);
			}

			if ( resp != null && !resp.isEmpty() ) {
				ret = -2;

				try {
					JsonResult rt = new JsonResult(resp);
					if ( rt.getSuccess() ) {
						String queryTaskResp = rt.getStringResult();
						result.initWithString(queryTaskResp);

						ret = 0; // success;
					} else {
						ret = 3;					 //web return error
					}
				} catch (JSONException e) {
				} catch (Exception e) {
					e.printStackTrace();
					ret =  -3; // bad return data
				}					
			}

		} 

		return ret;
	}
	
	
	public void queryAllTaskAsync() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean result = queryAllTask();

				sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_ALL_DOWNLOADTASK_INFO, result,
						0, "");
			}
		}).start();
	}


	//========================================
	//===query all file from download dir      ==
	//========================================	   
	public void queryAllFileAsync() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean result = queryAllFile();

				sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_ALL_DOWNLOADFILE_INFO, result,
						0, "");
			}
		}).start();
	}


	public boolean queryAllFile(){
		boolean ok = true;

		RouteDevice dev = rs.getCurrentRouteDevice();
		if ( dev == null ) {
			ok = false;
		} else {
			StorageService ss = StorageService.getInstance();
			// ok is false only when there is no current device; the outcome of cd does not affect
			// it.
			ss.cd(dev.getDownloadPartition());
		}
		
			
		return ok;
	}

	//========================================
	//===query all tasks   /dl?id=4
	//===rebuilds the local task list
	//========================================	   
	public boolean queryAllTask() {
		boolean ok = false;

		RouteDevice dev = rs.getCurrentRouteDevice();
		// Without a device, ok stays false and nothing is sent.
		if ( dev == null ) {

		} else {
			StringBuffer  requestURL = new StringBuffer();

			requestURL.append(dev.routeHostCGI());

			requestURL.append("/dl?id=4");  //list task

			String  urlRequest = requestURL.toString();
			String  resp = HttpHelper.getInstance().get(urlRequest);
			Log.d("queryAllTask", urlRequest +  " resp:" + resp);
			if ( resp != null && !resp.isEmpty() ) {

				XgetQueryTaskResults qtrs  = new XgetQueryTaskResults();
				try {
					JsonResult rt = new JsonResult(resp);
					if ( rt.getSuccess() ) {
						String queryTaskResp = rt.getStringResult();
						qtrs.initWithData(queryTaskResp);
					} else {
						// A failed or unparsable reply returns before dtm is cleared, so the old
						// list is kept.
						return ok;
					}
				} catch (JSONException e) {
					return ok;
				}	

				// dtm is rebuilt from the router's list, and taskSize is set to match. If the
				// router's list text is empty, initWithData adds nothing, so dtm ends empty and
				// taskSize is 0.
				dtm.clearTasks();

				//add  new tasks				
				XgetTaskCtlResult tcr;
				for (int i = 0; i<qtrs.size(); i++) {
					tcr = qtrs.get(i);
					dtm.addTask(tcr.tkid);			 
				}	
				taskSize = dtm.size();
				
				ok = true;
			} else {
				ok =  false;
			}	

		}

		return ok;
	}


	//========================================
	//===query all tasks   /dl?id=4
	//===only updates the task count
	//========================================	   
	public boolean queryAllTask2() {
		boolean ok = false;

		RouteDevice dev = rs.getCurrentRouteDevice();
		if ( dev == null ) {

		} else {
			StringBuffer  requestURL = new StringBuffer();

			requestURL.append(dev.routeHostCGI());
			requestURL.append("/dl?id=4");

			String  urlRequest = requestURL.toString();
			String  resp = HttpHelper.getInstance().get(urlRequest);

			if ( resp != null && !resp.isEmpty() ) {

				XgetQueryTaskResults qtrs  = new XgetQueryTaskResults();
				try {
					JsonResult rt = new JsonResult(resp);
					if ( rt.getSuccess() ) {
						String queryTaskResp = rt.getStringResult();
						qtrs.initWithData(queryTaskResp);
					} else {
						return ok;
					}
				} catch (JSONException e) {
					return ok;
				}	

				// Only the count changes; dtm keeps its entries, and getTaskSize reconciles the
				// two by taking the larger count.
				taskSize = qtrs.size();
				ok = true;
			} else {
				ok =  false;
			}	

		}

		return ok;
	}

	public ArrayList<HashMap<String,Object>> getItem() {
		return dtm.getItem();
	}

	//=========================
	//=== task list query result ==
	//=========================
	public class XgetQueryTaskResults {

		/**
		 * Filled by initWithData and read by index in queryAllTask and queryAllTask2.
		 */
		public ArrayList<XgetTaskCtlResult> taskResults; 	
		
		public XgetQueryTaskResults(){
			taskResults = new ArrayList<XgetTaskCtlResult>();
		}

		//entries are separated by ';'
		public boolean initWithData(String data){
			// An empty string returns false and keeps the previous entries; otherwise the list is
			// replaced. For example, "3:0;7:1" gives two results with tkids 3 and 7. Entries that
			// fail to parse are still added, with tkid null.
			if ( !data.isEmpty() ) {			
				String[] array = data.split(";");
				taskResults.clear();

				for (int i = 0; i < array.length; i++) {
					XgetTaskCtlResult result = new XgetTaskCtlResult();
					result.initWithString(array[i]);
					taskResults.add(result);
				}							
				return true;
			}
			return false;
		}

		public int size(){
			return taskResults.size();
		}

		public XgetTaskCtlResult get(int index){
			return taskResults.get(index);
		}
	}

	//=========================
	//=== download operation result ==
	//=========================
	public class XgetTaskCtlResult {

		/**
		 * isValid treats a null tkid or "-1" as invalid.
		 */
		public String tkid;
		public int    result;
		/**
		 * Set only by isValid, to empty text when tkid is null.
		 */
		public String description;

		public String getDescription() {
			return description;
		}

		//format: tkid:result
		public boolean initWithString(String str){
			boolean ok = false;

			// split drops trailing empty parts, so "12:" gives one part and returns false with the
			// fields unchanged. "12:0" sets tkid 12 and result 0, and a non-numeric second part
			// throws NumberFormatException.
			String[] arr = str.split(":");						
			if ( arr.length >= 2 ) {
				tkid   = arr[0];
				result = Integer.valueOf(arr[1]);
			
				ok = true;
			} 		 			

			return ok;
		}

		public boolean isValid() {			
			boolean ok = false;
			if ( tkid == null ) {
				description = "";
			} else {		
				if ( !tkid.equalsIgnoreCase("-1") ) {
					ok = true;
				}
			}		
			return ok;
		}

	}
}
