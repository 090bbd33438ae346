/*
 * Drives the camera screen. It asks VideoService for the router's cameras, starts MonitorView on
 * the router's video source, and reacts to the service's messages to show progress, failures and
 * setting results. The setting panel fills three ParamSettingAdaptor lists from VideoService.
 * Applying sends the camera name, resolution and fps to the router, and on success the view's
 * stream is closed and reopened. The controller registers with VideoService when its view is
 * built, unregisters when the view goes, and ignores messages that arrive after that.
 */
package gl.inet.monitor;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.base.ParamSettingAdaptor;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;
import gl.inet.home.R;

/**
 * Live camera view of the current router. The right title button opens the camera, resolution
 * and fps lists, and pressing it again applies the selected rows.
 */
public class MonitorController extends BaseController implements
		AdapterView.OnItemClickListener {

	private VideoService vs = VideoService.getInstance();
	private RouteService rs = RouteService.getInstance();

	private MonitorView monitorView;
	private View settingView;
	/**
	 * Three lists, each with its own adapter; onItemClick tells them apart by the ListView passed
	 * as parent.
	 */
	private ListView cameraList;
	private ListView resolutionList;
	private ListView fpsList;
	private ParamSettingAdaptor cameraAdapter;
	private ParamSettingAdaptor resolutionAdapter;
	private ParamSettingAdaptor fpsAdapter;

	/**
	 * Camera of the last apply. It becomes the current one once the router accepts it.
	 */
	private int settingIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// layout, title, left and right are inherited from BaseController; the last three are the
		// shared title bar's views.
		layout = inflater.inflate(R.layout.monitor, container, false);

		monitorView = (MonitorView) layout.findViewById(R.id.video_view);
		settingView = layout.findViewById(R.id.monitor_setting);
		cameraList = (ListView) layout.findViewById(R.id.monitor_camera_list);
		resolutionList = (ListView) layout
				.findViewById(R.id.monitor_resolution_list);
		fpsList = (ListView) layout.findViewById(R.id.monitor_fps_list);

		cameraAdapter = new ParamSettingAdaptor(this, null);
		resolutionAdapter = new ParamSettingAdaptor(this, null);
		fpsAdapter = new ParamSettingAdaptor(this, null);
		cameraList.setAdapter(cameraAdapter);
		resolutionList.setAdapter(resolutionAdapter);
		fpsList.setAdapter(fpsAdapter);
		cameraList.setOnItemClickListener(this);
		resolutionList.setOnItemClickListener(this);
		fpsList.setOnItemClickListener(this);

		title.setText(BaseConst.GUI_LABEL_MONITOR);

		left.setVisibility(View.VISIBLE);
		left.setText(BaseConst.GUI_ACTION_BACK);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		right.setVisibility(View.VISIBLE);
		right.setText(BaseConst.GUI_ACTION_SETTING);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button opens the panel and, while the panel is visible, applies it;
				// showSetting and hideSetting switch its label.
				if (settingView.getVisibility() == View.VISIBLE) {
					applySetting();
				} else {
					showSetting();
				}
			}
		});

		// The view reports frames through this handler, so it is set before any playback.
		monitorView.setHandler(getHandler());
		// Pairs with unRegisterController in onDestroyView.
		vs.registerController(this);

		// Playback starts once the camera list is back (message 20).
		RouteDevice dev = rs.getCurrentRouteDevice();
		// Without a current router nothing is requested and no progress is shown.
		if (dev != null) {
			showProgress(Const.INET_VIDEO_REQUEST_VIDEO_INFO);
			vs.getVideosAsync(dev);
		}
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops playback and unregisters; a later onCreateView registers again and requests the
		// cameras anew.
		monitorView.stopPlayback();
		vs.unRegisterController(this);
	}

	/**
	 * Back first cancels a running progress, then closes the settings, and only then finishes.
	 */
	@Override
	public boolean onBack() {
		if (!super.onBack()) {
			return false;
		}
		if (settingView.getVisibility() == View.VISIBLE) {
			hideSetting();
			return false;
		}
		getActivity().finish();
		return true;
	}

	/**
	 * Starts the view only while its surface exists. Otherwise surfaceCreated starts it, so the
	 * view's thread never loops waiting for a surface.
	 */
	private void startPlayback() {
		Surface surface = monitorView.getHolder().getSurface();
		if (surface != null && surface.isValid()) {
			monitorView.startPlayback();
		}
	}

	/**
	 * Fills the lists from VideoService, each with its current value selected.
	 */
	private void showSetting() {
		// No current camera, either because none was found or because the list never came, leaves
		// nothing to set, and a toast says so.
		VideoDevice video = vs.getCurrentVideo();
		if (video == null) {
			GuiUtil.applyNotify(getActivity(),
					Const.INET_VIDEO_NODEVICE_AVAILABLE, false);
			return;
		}
		cameraAdapter.update(vs.getDevicesItems3());
		// The selected row is the camera now in use; an applied camera becomes that only after the
		// router accepts it.
		cameraAdapter.setSelectItem(vs.getCurrentIndex());
		cameraAdapter.notifyDataSetChanged();

		showResolutions(video.getName());

		// getFpsnItems also sets fpsIndex to the current fps.
		fpsAdapter.update(vs.getFpsnItems());
		fpsAdapter.setSelectItem(vs.fpsIndex);
		fpsAdapter.notifyDataSetChanged();

		settingView.setVisibility(View.VISIBLE);
		right.setText(BaseConst.GUI_ACTION_APPLY);
	}

	private void showResolutions(String name) {
		// getResolutionItems3 also sets resolutionIndex to the current resolution in this list,
		// or -1 when the camera does not offer it.
		resolutionAdapter.update(vs.getResolutionItems3(name));
		resolutionAdapter.setSelectItem(vs.resolutionIndex);
		resolutionAdapter.notifyDataSetChanged();
	}

	private void hideSetting() {
		settingView.setVisibility(View.GONE);
		right.setText(BaseConst.GUI_ACTION_SETTING);
	}

	/**
	 * Sends the selected rows to the router. Nothing happens until every list has a selection.
	 */
	private void applySetting() {
		// Rows are positions in the lists as last filled; resolution refers to the selected
		// camera's list, since clicking a camera refills it.
		int camera = cameraAdapter.getSelectItem();
		int resolution = resolutionAdapter.getSelectItem();
		int fps = fpsAdapter.getSelectItem();
		if (camera == -1 || resolution == -1 || fps == -1) {
			return;
		}
		// Positions are mapped back to values through getResolutionItems(name) and getFpsnItems2,
		// so those arrays must be in the same order as the lists shown.
		String name = vs.getVideoDevice(camera).getName();
		// Kept until the settings result arrives; a failed apply leaves the current camera
		// unchanged.
		settingIndex = camera;
		hideSetting();
		// The router restarts the stream, so read errors are expected until the next frame.
		monitorView.setChangeSetting(true);
		vs.setVideoParamAsync(name, vs.getResolutionItems(name)[resolution],
				vs.getFpsnItems2()[fps]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == cameraList) {
			// The camera is checked before its row is selected, so an unusable camera is never
			// marked and the resolution list keeps the previous camera's entries.
			VideoDevice video = vs.getVideoDevice(position);
			// A camera with neither MJPEG nor YUV has no resolutions.
			if (!video.supportMJPEG() && !video.supportYUV()) {
				GuiUtil.applyNotify(getActivity(), Const.INET_VIDEO_UNSUPPORT,
						false);
				return;
			}
			showResolutions(video.getName());
		}
		// Serves all three lists. For the camera list it runs after the resolutions were refilled,
		// and their selection was already set from resolutionIndex.
		ParamSettingAdaptor adapter = (ParamSettingAdaptor) parent.getAdapter();
		adapter.setSelectItem(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Messages still queued when the view went are dropped.
		if (getView() == null) {
			return;
		}
		// Every handled message carries a success flag in its data bundle.
		boolean success = msg.getData().getBoolean("success");
		switch (msg.what) {
		// camera list from the router
		case ServiceMsg.ON_MSG_REQUEST_VIDEOS_INFO:
			// hasVideo guards against a successful answer that lists no cameras.
			if (success && vs.hasVideo()) {
				updateProgress(Const.INET_VIDEO_CONNECT_VIDEO_INFO);
				// The flag is shared by all views, so it is armed again for this session.
				monitorView.setSessionStart(true);
				monitorView.setSource(rs.getCurrentRouteDevice().getVideoSource());
				startPlayback();
			} else {
				closeProgress();
				GuiUtil.applyNotify(getActivity(),
						Const.INET_VIDEO_NODEVICE_AVAILABLE, false);
			}
			break;
		// first frame of a session, or the stream could not be opened
		case ServiceMsg.ON_MSG_CONNECT_VIDEO_INFO:
			// Clears the change-setting flag set by applySetting, whether the first frame came or
			// the stream failed to open.
			closeProgress();
			monitorView.setChangeSetting(false);
			if (!success) {
				GuiUtil.applyNotify(getActivity(),
						Const.INET_VIDEO_CONNECT_VIDEO_FAILURE, false);
			}
			break;
		// settings request started
		case ServiceMsg.ON_MSG_SETTING_VIDEO_INFO:
			// The progress stays until message 22 or a failed result closes it.
			showProgress(Const.INET_VIDEO_SETTING_VIDEO_INFO);
			break;
		// settings result
		case ServiceMsg.ON_MSG_SETTED_VIDEO_INFO:
			if (success) {
				// Only now does the applied camera become the current one, so the next showSetting
				// selects it.
				vs.setCurrentIndex(settingIndex);
				GuiUtil.applyNotify(getActivity(),
						Const.INET_VIDEO_SETTING_VIDEO_SUCCESS, false);
				updateProgress(Const.INET_VIDEO_CONNECT_VIDEO_INFO);
				// Closing the stream makes the view reopen it at the new size. If it had already
				// stopped, startPlayback runs it again. The next frame reports 22.
				monitorView.setSessionStart(true);
				monitorView.closeStream();
				startPlayback();
			} else {
				// No stream restart follows a failure, so the flag is cleared here rather than by
				// message 22.
				closeProgress();
				monitorView.setChangeSetting(false);
				GuiUtil.applyNotify(getActivity(),
						Const.INET_VIDEO_SETTING_VIDEO_FAILURE, false);
			}
			break;
		}
	}
}
