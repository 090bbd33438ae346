/*
 * Keeps the camera list and stream settings for the router selected in RouteService, as one shared
 * instance. getVideos asks the router's video_cgi for devices and its fps and resolution config,
 * rebuilds videoList and videosMap and remembers the first device supporting MJPEG or YUV. The
 * async wrappers run the network calls on new threads and report through sendMessageToControllers.
 * While currentIndex is -1 the current device falls back to that first supporting device.
 * setVideoParam stores new settings only when the router answers success, and restart reposts the
 * stored ones.
 */
package gl.inet.monitor;

import gl.inet.base.AlogrithmUntil;
import gl.inet.base.BaseService;
import gl.inet.base.GuiUtil;
import gl.inet.common.Const;
import gl.inet.common.HttpService;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoService extends BaseService {
	/**
	 * Index into videoList; -1 until getVideos finds a supporting device.
	 */
	private int firstSupportVideoDevIndex;
	private static VideoService instance;
	private RouteService rs = RouteService.getInstance();
	public String resolution;
	/**
	 * Filled by getResolutionItems3 from AlogrithmUntil.findStringArray for the current
	 * resolution.
	 */
	public int resolutionIndex;
	public String fps;
	public int fpsIndex;
	public int currentIndex;

	/**
	 * Keyed by device name: a later device with the same name replaces the earlier one here, while
	 * both stay in videoList.
	 */
	private HashMap<String, VideoDevice> videosMap = new HashMap<String, VideoDevice>();
	private ArrayList<VideoDevice> videoList = new ArrayList<VideoDevice>();

	/**
	 * Synchronized, so concurrent first calls create a single instance.
	 */
	public synchronized static VideoService getInstance() {
		if (instance == null) {
			instance = new VideoService();
		}
		return instance;
	}

	private VideoService() {
		this.reset();
	}

	@Override
	public void reset() {
		this.videosMap.clear();
		this.videoList.clear();
		currentIndex = -1;
		resolutionIndex = -1;
		fpsIndex = -1;
		resolution = "";
		fps = "";
		firstSupportVideoDevIndex = -1;
	}

	public String getDescription() {
		VideoDevice vd = this.getCurrentVideo();
		return (vd == null ? Const.INET_VIDEO_NODEVICE_AVAILABLE2 : vd
				.getModel());
	}

	/*
	 * for ListView adapter
	 */
	public ArrayList<HashMap<String, Object>> getDevicesItems3() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < this.videoList.size(); i++) {
			HashMap<String, Object> h = new HashMap<String, Object>();
			h.put("title", this.videoList.get(i).getName());
			h.put("info", this.videoList.get(i).getDescription());
			list.add(h);
		}
		return list;
	}

	public String[] getDevicesItems() {
		String[] a = new String[this.videoList.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = this.videoList.get(i).getName();
		}
		return a;
	}

	/**
	 * For example "video0,video1"; empty when there are no devices.
	 */
	public String getDevicesItems2() {	
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < this.videoList.size(); i++) {
			sb.append(this.videoList.get(i).getName()).append(",");
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}
	
	public String[] getFpsnItems2(){
		String[] fps = {"5", "10", "15", "20", "25", "30"};
		return fps;
	}
	

	/*
	 * for ListView adapter
	 */
	public ArrayList<HashMap<String, Object>> getFpsnItems() {
		String[] fps = {"5", "10", "15", "20", "25", "30"};
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < fps.length; i++) {
			HashMap<String, Object> h = new HashMap<String, Object>();
			h.put("title", fps[i]);
			list.add(h);
		}
		// Also stores in fpsIndex the lookup of the current fps in this list.
		fpsIndex = AlogrithmUntil.findStringArray(fps, this.fps, true);
		return list;
	}

	/*
	 * for ListView adapter
	 */
	public ArrayList<HashMap<String, Object>> getResolutionItems3(String name) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		VideoDevice video = this.videosMap.get(name);
		if (video != null) {
			String[] a = video.resolutions();
			for (int i = 0; i < a.length; i++) {
				HashMap<String, Object> h = new HashMap<String, Object>();
				h.put("title", a[i]);
				list.add(h);
			}
			resolutionIndex = AlogrithmUntil.findStringArray(a, this.resolution, true);
			return list;
		}
		return list;
	}
	
	public String[] getResolutionItems(String name){
		VideoDevice video = this.videosMap.get(name);
		return video == null? new String[0]: video.resolutions();
	}

	public String getResolutionItems2(String name) {
		VideoDevice video = this.videosMap.get(name);
		return video == null? "" : video.resolutions2();
	}


	public void getVideosAsync(final RouteDevice dev) {
		new Thread(new Runnable() {
			public void run() {
				// Result is -1 for no response, -2 for bad JSON, 0 for no devices and 1 once
				// parsed.
				int videos = VideoService.this.getVideos(dev);
				boolean success = false;
				String message = "";
				// Success needs a non-negative result and a device supporting MJPEG or YUV in this
				// fetch.
				boolean check = checkVideo();
				if (videos < 0) {
					message = Const.INET_VIDEO_NODEVICE_AVAILABLE;
				} else if (!check) {
					message = Const.INET_VIDEO_NODEVICE_AVAILABLE;
				} else {
					success = true;
				}
				sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_VIDEOS_INFO,
						success, 0, message);
			}
		}).start();
	}

	/**
	 * Both indices are cleared before the request, so even a failed fetch leaves no current device
	 * until one is found.
	 */
	public int getVideos(RouteDevice dev) {
		// Cleared so the next getCurrentVideo falls back to the first supporting device of this
		// fetch, none until one is found.
		currentIndex = -1;
		firstSupportVideoDevIndex = -1;
		String urlRequest = dev.routeHostCGI() + "/video_cgi?action=get";
		String resp = HttpService.getInstance().get(urlRequest);
		if (resp != null && !resp.isEmpty()) {
			try {
				JSONObject root = new JSONObject(resp);
				JSONArray devices = root.getJSONArray("devices");
				// Returns before clearing, so the previous lists stay while the indices remain -1.
				if (devices.length() == 0) {
					return 0;
				}

				// Read before the lists are cleared, so a JSON error here keeps the old lists.
				JSONObject config = root.getJSONObject("config");
				this.setFps(config.getString("fps"));
				this.resolution = config.getString("resolution");
				this.videoList.clear();
				this.videosMap.clear();
				for (int i = 0; i < devices.length(); i++) {
					JSONObject video = devices.getJSONObject(i);
					VideoDevice videoDev = new VideoDevice(video);
					if (videoDev.supportMJPEG() || videoDev.supportYUV()) {
						// Only the first one counts: devices [unsupported, MJPEG, YUV] give 1.
						if (this.firstSupportVideoDevIndex == -1) {
							this.firstSupportVideoDevIndex = i;
						}
					}
					this.videoList.add(videoDev);
					this.videosMap.put(videoDev.getName(), videoDev);
				}
				return 1;
			} catch (JSONException e) {
				e.printStackTrace();
				return -2;
			}
		} else {
			setOperationResultDescription(Const.INET_SYS_COMMUNICATION_NO_RESPONSE);
			return -1; // INET_SYS_COMMUNICATION_NO_RESPONSE
		}
	}

	/**
	 * -1 gives null; any other index goes to the list unchecked.
	 */
	public VideoDevice getVideoDevice(int index) {
		if (index != -1) {
			return this.videoList.get(index);
		} else {
			return null;
		}
	}

	/**
	 * For example "640x480/15fps@video0"; empty when there is no current device.
	 */
	public String toString() {
		VideoDevice video = this.getCurrentVideo();
		return video != null ? this.resolution + "/" + this.getFps() + "fps"
				+ "@" + video.getName() : "";
	}

	public void setVideoParamAsync(final String name, final String resolution,
			final String fps) {

		new Thread(new Runnable() {
			public void run() {
				// The setting message goes out first, then the result with its success flag.
				sendMessageToControllers(ServiceMsg.ON_MSG_SETTING_VIDEO_INFO, true, 0, "");

				// true is success
				boolean success = setVideoParam(name, resolution, fps);
				sendMessageToControllers(ServiceMsg.ON_MSG_SETTED_VIDEO_INFO,
						success, 0, "");
			}
		}).start();
	}

	/**
	 * Reposts the stored resolution and fps for the current device; MonitorView calls it after a
	 * stream error, and it needs a current device.
	 */
	public void restart() {
		VideoService vs = VideoService.getInstance();
		VideoDevice vd = vs.getCurrentVideo();
		vs.setVideoParam(vd.getName(), vs.resolution, vs.fps);
	}

	/**
	 * Posts action=set with the device, resolution and fps. Success needs a response whose JSON
	 * has success true; an empty response, bad JSON or a missing key counts as failure and keeps
	 * the stored values.
	 */
	public boolean setVideoParam(String name, String resolution, String fps) {
		RouteDevice dev = rs.getCurrentRouteDevice();
		String urlRequest = dev.routeHostCGI() + "/video_cgi";
		NameValuePair param1 = new BasicNameValuePair("action", "set");
		NameValuePair param2 = new BasicNameValuePair("device", name);
		NameValuePair param3 = new BasicNameValuePair("resolution", resolution);
		NameValuePair param4 = new BasicNameValuePair("fps", fps);
		String resp = HttpService.getInstance().postWithTimeout(urlRequest, 10000,
				param1, param2, param3, param4);
		boolean setResult;
		if (resp != null && !resp.isEmpty()) {
			setResult = false;
			try {
				JSONObject object = new JSONObject(resp);
				setResult = object.getBoolean("success");
			} catch (JSONException e) {
			}
		} else {
			setResult = false;
		}
		if (setResult) {
			this.resolution = resolution;
			this.setFps(fps);
		}
		return setResult;
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	/**
	 * Same fallback as getCurrentVideo; stays -1 when no device supports a format.
	 */
	public int getCurrentIndex() {
		if (this.currentIndex == -1) {
			this.currentIndex = this.firstSupportVideoDevIndex;
		}
		return this.currentIndex;
	}

	public boolean checkVideo() {
		return this.firstSupportVideoDevIndex != -1;
	}

	/**
	 * Null when the list is empty or no supporting device exists.
	 */
	public VideoDevice getCurrentVideo() {
		if (this.currentIndex == -1) {
			this.currentIndex = this.firstSupportVideoDevIndex;
		}
		return (this.videoList.size() == 0 || this.currentIndex == -1) ? null
				: this.videoList.get(this.currentIndex);
	}

	public String getFps() {
		return fps;
	}

	public void setFps(String fps) {
		this.fps = fps;
	}

	public boolean hasVideo() {
		return this.videoList.size() > 0;
	}

	/**
	 * Shows the no-device notice on the service's activity when the last fetch found no supporting
	 * device.
	 */
	public boolean checkVideoUI() {
		boolean result = false;
		if (!this.checkVideo()) {
			GuiUtil.applyNotify(this.getActivity(),
					Const.INET_VIDEO_NODEVICE_AVAILABLE, false);
		} else {
			result = true;
		}
		return result;
	}

}
