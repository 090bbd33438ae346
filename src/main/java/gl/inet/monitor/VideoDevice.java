/*
 * Describes one camera from the router's video JSON: name, driver, model, version, supported
 * formats and its list of resolution choices. The constructor fills the fields, taking resolutions
 * from mjpeg_support when MJPEG is supported, or from yuv_support only when YUV alone is. The
 * other methods render those choices as text for lists and dialogs, and currentParamIndex stays -1
 * until setCurrentParamIndex picks an entry.
 */
package gl.inet.monitor;

import gl.inet.base.BaseConst;
import gl.inet.common.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDevice {
	private String name;
	private String driver;
	private String model;
	private String version;
	private boolean supportMJPEG;
	private boolean supportYUV;
	private ArrayList<VideoParam> params;
	private int currentParamIndex;
	/**
	 * fps and fpsDesc are parallel: index i of each names the same rate.
	 */
	public final static String[] fps = {"5","10","15","20","25","30"};
	public final static String[] fpsDesc = {"5fps","10fps","15fps","20fps","25fps","30fps"};

	public class VideoParam {
		public String width;
		public String height;
		public String fps;

		/**
		 * Splits "640x480" into width "640" and height "480". Without an "x", the failure is
		 * printed, width keeps the whole string and height and fps stay null, so isValid reports
		 * false.
		 */
		public VideoParam(String resolution, String fps) {
			try {
				String[] s = resolution.split("x");
				this.width = s[0];
				this.height = s[1];
				this.fps = fps;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * JSON entries carry no rate, so every parameter built here gets 15.
		 */
		public VideoParam(JSONObject json) {
			try {
				width = json.getString("width");
				height = json.getString("height");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fps = "15";
		}

		public VideoParam() {

		}

		/**
		 * Compares only "WxH", ignoring case and fps.
		 */
		public boolean equal(VideoParam v) {
			return this.resolution().equalsIgnoreCase(v.resolution());
		}

		public String resolution() {
			return width + "x" + height;
		}

		/**
		 * For example "640x480 (15fps)"; empty when width is unset.
		 */
		public String toString() {
			if (this.width != null) {
				return this.width + "x" + this.height + " (" + this.fps + "fps"
						+ ")";
			} else {
				return "";
			}

		}

		public boolean isValid() {
			return this.width != null && this.height != null && this.fps != null;
		}
	}

	/**
	 * A missing key stops parsing at that point and fields read so far keep their values; params
	 * stays null when neither format is supported or parsing stops first.
	 */
	public VideoDevice(JSONObject video) {
		try {
			setName(video.getString("device"));
			driver = video.getString("driver");
			setModel(video.getString("model"));
			version = video.getString("version");
			supportMJPEG = video.getBoolean("MJPEG");
			supportYUV = video.getBoolean("YUV");
			if (supportMJPEG) {
				JSONArray mjpeg_support = video.getJSONArray("mjpeg_support");
				params = new ArrayList<>();
				for (int i = 0; i < mjpeg_support.length(); i++) {
					JSONObject tmp = mjpeg_support.getJSONObject(i);
					VideoParam vp = new VideoParam(tmp);
					params.add(vp);
				}
			}
			if (!supportMJPEG && supportYUV) {
				params = new ArrayList<>();
				JSONArray yuv_support = video.getJSONArray("yuv_support");
				for (int i = 0; i < yuv_support.length(); i++) {
					JSONObject tmp = yuv_support.getJSONObject(i);
					VideoParam vp = new VideoParam(tmp);
					params.add(vp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// -1 means no parameter is chosen; getCurrentParam asserts one has been.
		currentParamIndex = -1;
	}

	public String getDescription() {
		return this.getModel() + " " + driver;
	}

	public void setCurrentParamIndex(int index) {
		this.currentParamIndex = index;
	}

	public VideoParam getCurrentParam() {
		assert (this.currentParamIndex != -1);
		return this.params.get(currentParamIndex);
	}

	public boolean equal(VideoDevice other) {
		return this.getName().equalsIgnoreCase(other.getName());
	}

	public String description() {
		StringBuffer sb = new StringBuffer();
		sb.append(Const.INET_VIDEO_MODEL).append(this.getModel()).append("\n");
		sb.append(Const.INET_VIDEO_DRIVER).append(this.driver).append("\n");
		sb.append(Const.INET_VIDEO_VERSION).append(this.version).append("\n");
		if (this.supportMJPEG) {
			sb.append(Const.INET_VIDEO_SUPPORT_MJPEG).append(
					BaseConst.GUI_ACTION_YES).append("\n");
		} else {
			sb.append(Const.INET_VIDEO_SUPPORT_MJPEG).append(
					BaseConst.GUI_ACTION_NO).append("\n");
		}
		if (this.supportYUV) {
			sb.append(Const.INET_VIDEO_SUPPORT_YUV).append(
					BaseConst.GUI_ACTION_YES);
		} else {
			sb.append(Const.INET_VIDEO_SUPPORT_YUV).append(
					BaseConst.GUI_ACTION_NO);
		}
		return sb.toString();
	}

	public String[] resolutions() {
		String[] items = new String[this.params.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = this.params.get(i).resolution();
		}
		return items;
	}
	
	/**
	 * Comma-joined, e.g. two params give "640x480,320x240" with the trailing comma dropped; empty
	 * when there are none.
	 */
	public String resolutions2(){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.params.size(); i++) {
			sb.append(this.params.get(i).resolution()).append(",");
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	public boolean supportMJPEG() {
		return supportMJPEG;
	}

	public boolean supportYUV() {
		return supportYUV;
	}

	public ArrayList<VideoParam> getParams() {
		return this.params;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
