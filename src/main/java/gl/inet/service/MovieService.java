/*
 * Fetches a JSON array of movies from a fixed URL and turns each object into a map with title,
 * info, magnet and id. The maps go into one list shared by the instance and returned by every
 * getter. The async variant fetches on a new thread, waits five seconds and then notifies the
 * controllers.
 */
package gl.inet.service;

import gl.inet.base.BaseService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieService extends BaseService
{

	private static MovieService instance;

	public static MovieService getInstance()
	{
		if (instance == null)
		{
			instance = new MovieService();
		}
		return instance;
	}
	
	@Override
	public void reset() 
	{
		
	}

	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	public ArrayList<HashMap<String, Object>> getMoviceList()
	{
		// The list is cleared first, so an empty reply leaves it empty, and a parse error keeps
		// only the entries read before it.
		listItem.clear();
		String urlRequest = "http://www.router-vendor.example/video.php";
		String link = HttpHelper.getInstance().get(urlRequest);
		
		
		if (link == null || link.isEmpty())
		{
			return listItem;
		}
		
		try
		{
			JSONArray jsonArray = new JSONArray(link);
			for (int i=0;i<jsonArray.length();i++)
			{
				HashMap<String, Object>  map=new HashMap<String, Object>();
				JSONObject obj=jsonArray.getJSONObject(i);
				// getString throws if a key is missing, which ends the loop at that entry.
				map.put("title",obj.getString("title"));
				map.put("info",obj.getString("info"));
				map.put("magnet",obj.getString("magnet"));
				map.put("id",obj.getString("id"));
				listItem.add(map);
			}
		
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return listItem;
	}
	
	public void getMoviceListAsync()
	{
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				getMoviceList();
				try
				{
					Thread.sleep(5*1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// Reports success whatever the fetch produced.
				sendMessageToControllers(ServiceMsg.ON_MSG_GET_MOVIE_LIST,true,0,"");
			}
		});
		thread.start();
	}
	
	public ArrayList<HashMap<String, Object>> getListItem()
	{
		return listItem;
	}
	
	public void setListItem(ArrayList<HashMap<String, Object>> listItem)
	{
		this.listItem = listItem;
	}
}
