/*
 * Wraps a JSON reply object that always has a boolean "success" and a "result" that may be an
 * array, string, object or number, and offers typed views of that result.
 */
package gl.inet.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResult
{
	private boolean success = false;
	private JSONObject root;
	private JSONArray resultJson;
	private String resultString;

	public JsonResult(String jsonStr)throws JSONException
	{
		root = new JSONObject(jsonStr);
		// getBoolean throws if "success" is absent or not boolean, so the constructor fails and no
		// object is built.
		success = root.getBoolean("success");
		try
		{
			// A non-array "result" throws here and is ignored, leaving getArrayResult returning
			// null.
			resultJson = root.getJSONArray("result");
		}catch (JSONException e)
		{
			
		}
		resultString=root.getString("result");
		
		
	}

	public boolean getSuccess()
	{
		return success;
	}

	public JSONArray getArrayResult()
	{
		return resultJson;
	}

	public String getStringResult()
	{
		return resultString;
	}

	public JSONObject getJsonResult()
	{
		return root.optJSONObject("result");
	}

	public int getResultCode()
	{
		return root.optInt("result");
	}
	
	/**
	 * On a missing key the stack trace is printed and "" is returned.
	 */
	public String getString(String key)
	{
		String a="";
		try
		{
			a=root.getString(key);
		}catch (JSONException e)
		{
		  e.printStackTrace();	
		}
		return a;
	}
}
