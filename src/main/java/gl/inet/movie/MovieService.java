/*
 * Fetches movie lists from a remote movies endpoint over HTTP and parses them into row maps for
 * the movie screens. getMoviceList loads ranked, new or tagged lists, and searchMovice loads
 * keyword results. Each returns the row count, or -1 on an empty response or bad JSON, and on
 * success replaces the shared list. The Async variants run these on a new thread and broadcast the
 * count to registered controllers, which then read the rows with getListItem. Overlapping loads
 * each publish when done, so the list a controller reads is whichever finished last.
 */
package gl.inet.movie;

import android.util.Log;

import gl.inet.base.BaseService;
import gl.inet.common.HttpService;
import gl.inet.common.ServiceMsg;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieService extends BaseService {
	
	private static MovieService instance = null;
	private static String TAG = "click";
	/** The last list loaded, whole: each load fills its own and puts it here when done. */
	private volatile ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
	/**
	 * The instance is created on the first call and reused afterwards, so all controllers share
	 * one list.
	 */
	public static MovieService getInstance(){
		if (MovieService.instance == null) {
			MovieService.instance = new MovieService();
		}
		return MovieService.instance;
	}
	@Override
	public void reset() {
	}
	
	/**
	 * type picks the query: -1 action new, 0 day, 1 week, 2 month, and 3 to 6 a tag filter. Only
	 * -1 and 3 to 6 send index as the page, and any other type leaves url empty.
	 */
	public int getMoviceList(int type, int index) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
		int i = -1;
		HttpService service ;
				
		String url = "";
		if(type == -1){
			url = "http://www.vendor.example/mobile/movies.php" + "?action=new&page=" + index;
		} else if(type == 0){
			url = "http://www.vendor.example/mobile/movies.php" + "?action=day";
		} else if(type == 1){
			url = "http://www.vendor.example/mobile/movies.php" + "?action=week";
		} else if(type == 2){
			url = "http://www.vendor.example/mobile/movies.php" + "?action=month";
		} else if(type == 3){
			url = "http://www.vendor.example/mobile/movies.php"+"?action=new&tag=美剧&page=" + index;
		} else if(type == 4){
			url = "http://www.vendor.example/mobile/movies.php"+"?action=new&tag=韩剧&page=" + index;
		} else if(type == 5){
			url = "http://www.vendor.example/mobile/movies.php"+"?action=new&tag=日剧&page=" + index;
		} else if(type == 6){
			url = "http://www.vendor.example/mobile/movies.php"+"?action=new&tag=3D&page=" + index;
		} 
		service = HttpService.getInstance();
		String resp = service.getWithAuth(type, url);
		// An empty reply leaves the shared list as it was and returns -1.
		if (resp == null || resp.isEmpty()) {
			Log.i(TAG, "resp==null ||" +" resp.isEmpty()");			
		} else {
			JSONObject jobj;
			try {
				jobj = new JSONObject(resp);
				JSONArray jarray = jobj.getJSONArray("list"); 
				for( int j = 0; j < jarray.length(); j++ ){ 	
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jobjList = jarray.getJSONObject(j); 
					// The five fields read with plain getString are required: if one is missing,
					// JSONException drops the whole page with -1.
					map.put("name", jobjList.getString("name")); 
					map.put("magnet", jobjList.getString("magnet")); 
					map.put("size", jobjList.getString("size")); 
					map.put("time", jobjList.getString("time")); 
					map.put("tag", jobjList.getString("tag")); 
					// The four optional fields default to an empty string, so readers never get
					// null; MovieSearchController relies on this for douban_url.
					if(jobjList.has("photo")){
						map.put("photo", jobjList.getString("photo"));
					}else{
						map.put("photo", "");
					}
					if(jobjList.has("douban_title")){
						map.put("douban_title", jobjList.getString("douban_title")); 
					}else{
						map.put("douban_title", "");
					}
					if(jobjList.has("douban_photo")){
						map.put("douban_photo", jobjList.getString("douban_photo"));
					}else{
						map.put("douban_photo", ""); 
					}
					if(jobjList.has("douban_url")){
						map.put("douban_url", jobjList.getString("douban_url")); 
					}else{
						map.put("douban_url", ""); 
					}
					listItem.add(map); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return i;
			} 
			// Zero entries counts as a success: it returns 0 and replaces the shared list with an
			// empty one.
			i = listItem.size();
			this.listItem = listItem;
		}	
		return i;		
	}
	
	/**
	 * Uses the same parsing and return rules as getMoviceList, for page index of a keyword search
	 * sent as action, word and page pairs.
	 */
	public int searchMovice(String word, int index){
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
		int i = -1;
		HttpService service = null;
		String url = "http://www.vendor.example/mobile/movies.php";
		String page = String.valueOf(index);
		NameValuePair action = new BasicNameValuePair("action","search");
		NameValuePair query = new BasicNameValuePair("word", word);
		NameValuePair value = new BasicNameValuePair("page", page);
		service = HttpService.getInstance();
		String resp = service.getWithAuth(-1, url,action, query,value);
		if (resp == null || resp.isEmpty()) {
			return -1;
		}
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(resp);
			JSONArray jarray = jobj.getJSONArray("list"); 
			// i doubles as the loop counter here; the count returned comes from listItem.size().
			for( i = 0; i < jarray.length(); i++ ){ 	
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jobjList = jarray.getJSONObject(i); 
				map.put("name", jobjList.getString("name")); 
				map.put("magnet", jobjList.getString("magnet")); 
				map.put("size", jobjList.getString("size")); 
				map.put("time", jobjList.getString("time")); 
				map.put("tag", jobjList.getString("tag")); 
				if(jobjList.has("photo")){
					map.put("photo", jobjList.getString("photo"));
				}else{
					map.put("photo", "");
				}
				if(jobjList.has("douban_title")){
					map.put("douban_title", jobjList.getString("douban_title"));
				}else{
					map.put("douban_title", "");
				}
				if(jobjList.has("douban_photo")){
					map.put("douban_photo", jobjList.getString("douban_photo"));
				}else{
					map.put("douban_photo", "");
				}
				if(jobjList.has("douban_url")){
					map.put("douban_url", jobjList.getString("douban_url"));
				}else{
					map.put("douban_url", "");
				}
				listItem.add(map); 
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		} 
		
		this.listItem = listItem;
		return listItem.size();
	
	}
	public void searchMoviceListAsync(final String word, final int page){
		// Each call starts its own thread, and earlier ones are not cancelled.
		new Thread(new Runnable(){
			@Override
			public void run() {				
				int i = searchMovice(word,page);
				Log.i(TAG, "searchMovice i ==" + i);				
				sendMessageToControllers(ServiceMsg.ON_MSG_GET_MOVIE_SEARCH_LIST, true, i, "");
			}
		}).start(); 	

	}
	public void getMoviceListAsync(final int type, final int index){
		new Thread(new Runnable(){
			@Override
			public void run() {
				int i = getMoviceList(type, index);
				Log.i(TAG, "getMoviceList i ==" + i);	
				// The type is also sent, so a receiver can tell which list the count belongs to.
				sendMessageToControllers(ServiceMsg.ON_MSG_GET_MOVIE_RANK_LIST, true, i, type, "");
			}
		}).start(); 	
	}
	public ArrayList<HashMap<String, Object>> getListItem() {
        return listItem;
    }
}
