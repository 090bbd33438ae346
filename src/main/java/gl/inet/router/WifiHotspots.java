/*
 * Parses a JSON object's "stations" array into hotspots, each holding an SSID and an encryption
 * string. The hotspots are returned by position or as a list of SSIDs in array order.
 */
package gl.inet.router;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiHotspots{
	private ArrayList<WifiHostspot> wifiHotspots = new ArrayList<WifiHostspot>();
	
	public WifiHotspots(JSONObject json){
		// A JSONException stops parsing and keeps the stations read so far.
		try {
			  JSONArray arr = json.getJSONArray("stations");
			  for(int i = 0; i < arr.length(); i ++){
				  WifiHostspot  spot = new WifiHostspot(arr.getJSONObject(i));
				  wifiHotspots.add(spot);
			  }   
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	 public WifiHostspot getSpot(int index){
		 return wifiHotspots.get(index);
	 }
	 
	public String[] getHotspotNames(){
		String[] names = new String[this.wifiHotspots.size()];
		
		for(int i = 0; i < names.length; i ++){
			names[i] = this.wifiHotspots.get(i).getSsid();
		}
		
		return names;
	}

	public  class WifiHostspot{
		private String ssid;
		private String encryption;
		
		public WifiHostspot(JSONObject obj){
			  // If "SSID" is missing, neither field is set and both stay null.
			  try {
				setSsid(obj.getString("SSID"));
				setEncryption(obj.getString("Encryption"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public String getSsid() {
			return ssid;
		}
		
		public void setSsid(String ssid) {
			this.ssid = ssid;
		}
		
		public String getEncryption() {
			return encryption;
		}
		
		public void setEncryption(String encryption) {
			this.encryption = encryption;
		}
	}
}
