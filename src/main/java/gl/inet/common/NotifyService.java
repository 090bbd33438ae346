/*
 * Holds the news list. getFoundDataList fetches and parses it, getNotifyListAsync runs that on a
 * new thread and reports the result as message 60, and viewNotify marks an item as read. The read
 * ids live in hasViewdItems, which load fills from shared preferences and save writes back.
 * unviewedCount is recomputed on each fetch as the number of fetched ids not in that set.
 */
package gl.inet.common;

import android.app.Activity;
import android.content.SharedPreferences;

import gl.inet.base.BaseService;
import gl.inet.common.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the notification list and tracks which ids have been opened, keeping that set across
 * sessions through save and load.
 */
public class NotifyService extends BaseService{

	private static String TAG = "click";
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filled only by getFoundDataList while it holds the service's lock; getListItem hands out
	 * copies.
	 */
	private ArrayList<HashMap<String, Object>> notifyItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Ids the user has opened, stored as both key and value; only the keys matter, since lookups
	 * use containsKey or get against null.
	 */
	private HashMap<String,String> hasViewdItems = new HashMap<String,String>();
	private static int unviewedCount = 0; 
	
	public NotifyService(){
		unviewedCount = 0;
	}
	
	/*region instance define*/
    public static NotifyService instance;
    /**
     * Built on first use; HomeActivity's onCreate loads the stored read ids into it.
     */
    static public NotifyService getInstance(){
        if (instance==null) instance = new NotifyService();
        return instance;
    }

    @Override
    public void reset() {
    	;
    }
    
   
    /**
     * Each id lowers the unread count only once, and the opened ids are saved for the next start.
     * When the count reaches 0, message 61 goes to the controllers.
     */
    public synchronized void viewNotify(String id){
    	if(!hasViewdItems.containsKey(id)){
    		unviewedCount--;
    		if(unviewedCount == 0){
    			this.sendMessageToControllers(ServiceMsg.ON_MSG_NOTIFY_HASALL_VIEWED, true,0, "");
    		}
    			
    		hasViewdItems.put(id, id);
    		// save rewrites the whole stored list each time, so opening a third item stores all
    		// three ids.
    		save(getActivity());
    	}
    }
    
    public synchronized boolean isViewed(String id){
    	return hasViewdItems.containsKey(id);
    
    }
    /**
     * Returns true while the count is above 0, that is, while fetched ids remain unopened.
     */
    public synchronized boolean hasNoViewedNofity(){
    	return unviewedCount > 0;
    }
    
    public int getFoundDataList(final String tag){
		String urlRequest = "http://www.notify.example/mobile/whatisnew.php";
		
		// Blocks the calling thread on the network outside the lock, so readers are not held up
		// while it waits. get returns null on failure and "" on a non-200 answer.
		String resp = HttpService.getInstance().get(urlRequest);
    	// The list and its unread count are cleared and refilled under the service's lock, so
    	// readers never see a half-filled list; a failure leaves them empty, not stale. Returns
    	// -1 for a null or empty response or bad JSON; otherwise it returns the item count.
    	synchronized(this){
    	notifyItems.clear();
    	unviewedCount = 0;
    	
		if(resp == null || resp.isEmpty()){
			return -1;
		}
		try{
			// A JSONException partway through, such as a missing field, returns -1 but leaves the
			// items parsed before it in the list and in the count.
			JSONArray arr = new JSONArray(resp);
			for(int i=0;i<arr.length();i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject obj = arr.getJSONObject(i);
				String id = obj.getString("id");				
				map.put("id",id);
				map.put("publish", obj.getString("publish"));
	    		map.put("title", obj.getString("title"));	    			
	    		map.put("url", obj.getString("url"));
	    		map.put("html", obj.getString("html"));	    			
	    		map.put("expire", obj.getString("expire"));
	    		map.put("tag", obj.getString("tag"));
	    		map.put("picture", obj.getString("picture"));

	    		// For example, fetched ids 1, 2 and 3 with 2 already read give unviewedCount 2 and
	    		// viewed flags "0", "1" and "0".
	    		String viewed = hasViewdItems.get(id);
				if(viewed == null){
					// Every fetched id not yet opened adds one to the count.
					unviewedCount++;
					map.put("viewed", "0");	    				
				}else{
					map.put("viewed", "1");
				}
					
				notifyItems.add(map);
			}
	        
		}catch(JSONException e){
			e.printStackTrace();
			return -1;
		}
    	return notifyItems.size();
    	}
    }
    
    public void getNotifyListAsync(){
    	getNotifyListAsync("");
    }

    /**
     * Each call starts its own thread, so overlapping calls refill the list one after another
     * under the lock, and each sends message 60.
     */
    public void getNotifyListAsync(final String tag){
    	new Thread(new Runnable() {
    		
			@Override
			public void run() {
				int count = getFoundDataList( tag);//查找
				boolean ret = false;
				// A count of 0 is still success; only -1 reports failure in message 60.
				if(count >= 0){
					ret = true;
				}
				sendMessageToControllers(ServiceMsg.ON_MSG_GET_NOTIFY_LIST,ret,0,"");
				
			}
		}).start();
    }
    
    /**
     * Keeps the opened ids for the next start; message 61 tells the controllers that none is left unread.
     */
    public void updateNotifyStatus(boolean allViewed, Activity av){
    	// Unlike viewNotify, this changes neither the read set nor the count; the caller decides
    	// allViewed.
    	save(av);
    	if(allViewed){
    		sendMessageToControllers(ServiceMsg.ON_MSG_NOTIFY_HASALL_VIEWED, true, 0, "");
    	}
    }

    /**
     * A copy taken under the lock, so a fetch running meanwhile does not change what callers
     * hold; the items themselves are the service's own.
     */
    public synchronized ArrayList<HashMap<String, Object>> getListItem(){
    	return new ArrayList<HashMap<String, Object>>(notifyItems);
    }
    
	public void save(Activity av){
		// Same preferences file and key that load reads.
		SharedPreferences store = av.getSharedPreferences("gl.inet.nsmaps", Activity.MODE_PRIVATE);
		// Ids "3" and "7" are stored as "3\n7\n". In load, split drops the trailing empty piece
		// and gives ["3","7"].
		String viewdIds = "";
		 Iterator<Map.Entry<String, String>> iter = hasViewdItems.entrySet().iterator();
		    while (iter.hasNext()) {
		      Map.Entry<String, String> entry = iter.next();
		      Object key = entry.getKey();		     
		      // newline-separated, as load() splits on "\n"
		      viewdIds += key.toString() + "\n";   
		    }
		 // commit writes synchronously and replaces the previously stored list as a whole.
		 store.edit().putString("viewedNotifyIds", viewdIds).commit();
		 
	}

	/**
	 * HomeActivity calls this in onCreate, so ids opened in earlier runs count as read in later
	 * fetches.
	 */
	public void load(Activity av){
		synchronized(this){
			if(av != null){
				SharedPreferences store = av.getSharedPreferences("gl.inet.nsmaps", Activity.MODE_PRIVATE);
				String viewdIds = store.getString("viewedNotifyIds", "");
				
				// Loaded ids are added to the current set; nothing is cleared. A null activity
				// loads nothing.
				if(!viewdIds.isEmpty()){
					
					String[] ids = viewdIds.split("\n");
					for(int i=0;i<ids.length;i++){
						String id = ids[i];
						hasViewdItems.put(id, id);
					}
				}
			}
		}
	}
}
