/*
 * Shows the router's download tasks. onCreateView wraps a DownloadTaskAdapter in
 * SlideExpandableListAdapter and registers with DownloadService and StorageService. If a router
 * device is current, it also creates a task from a "query" intent extra and asks for all tasks.
 * Service replies come into onHandleMessage, which rebuilds the rows from
 * downloadService.getItem(). Row buttons post to the private handler, which resumes, stops or
 * removes a task by its position. Monitoring runs only between onResume and onPause.
 */
package gl.inet.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.common.Const;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;
import gl.inet.home.R;
import gl.inet.storage.StorageService;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadingController extends BaseController implements
		OnClickListener, OnItemClickListener {

	private DownloadService downloadService = DownloadService.getInstance();
	private DownloadTaskAdapter adapter;

	public ListView xgetView;

	private DownloadTaskController addTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; addTask is parented to this controller's own parent.
		if (savedInstanceState == null) {
			addTask = new DownloadTaskController();
			addTask.setParent(this.getParent());
		}
	}

	@Override
	public boolean onBack() {
		getActivity().finish();
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater
				.inflate(R.layout.downloading, container, false);

		xgetView = (ListView) layout.findViewById(R.id.xget_list);

		left.setVisibility(View.VISIBLE);
		left.setText(BaseConst.GUI_ACTION_BACK);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}

		});

		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						DownloadTaskActivity.class);
				// Opens the add-link screen with request code 0.
				getActivity().startActivityForResult(intent, 0);
			}
		});
		right.setText(BaseConst.GUI_ACTION_ADD);
		
		// Registration happens before any request below is sent, so their replies find this
		// controller registered.
		downloadService.registerController(this);
		StorageService.getInstance().registerController(this);

		xgetView.setOnItemClickListener(this);
		// Rows start empty and are filled by refreshDownloading once a reply arrives.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		adapter = new DownloadTaskAdapter(this, listItem, handler);

		// The ids passed in name each row's toggle button and the area it slides open.
		xgetView.setAdapter(new SlideExpandableListAdapter(adapter,
				R.id.expandable_toggle_button, R.id.expandable, R.id.layt));

		// With no current device, no request is sent and the list stays empty.
		if (RouteService.getInstance().getCurrentRouteDevice() != null) {
			Intent intent = getActivity().getIntent();
			if (intent != null) {
				String xlUrl = intent.getStringExtra("query");
				// The extra is blanked once it is read, so building the view again does not add
				// the same link a second time.
				intent.putExtra("query", "");

				if (xlUrl != null && !xlUrl.isEmpty()) {
					downloadService.createTaskAsync(xlUrl);
				}
			}

			showProgress(Const.INET_XGET_REQUESTALL_TASK);
			downloadService.queryAllTaskAsync();
		}
		return layout;
	}

	@Override
	public void onResume() {
		// Started before super.onResume and stopped in onPause, so monitoring runs only while the
		// screen is in front.
		downloadService.startMonitor();
		super.onResume();
	}

	@Override
	public void onPause() {
		downloadService.stopMonitor();
		super.onPause();
	}

	public void onAddTask(String xlUrl) {
		showProgress(Const.INET_XGET_STARTDOWNLOAD_TASK);
		downloadService.createTaskAsync(xlUrl);
	}

	public void refreshDownloading() {
		// Rows are rebuilt from the service each time; update swaps the list, then
		// notifyDataSetChanged redraws it.
		ArrayList<HashMap<String, Object>> listItem = downloadService.getItem();
		for (int i = 0; i < listItem.size(); i++) {
			HashMap<String, Object> map = listItem.get(i);
			Log.i("refreshDownloading", " refreshDownloading()  xgetTitle =="
					+ map.get("xgetTitle"));
		}
		adapter.update(listItem);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.print(position);

	}

	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that builds this
	 * controller; it receives the row button Messages from DownloadTaskAdapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// resume the task at msg.arg1
			case ServiceMsg.ON_MSG_DOWNLOADING_CONTINUE:
				showProgress("loading");
				downloadService.resumeTaskAsync(msg.arg1);
				break;
			// pause the task at msg.arg1
			case ServiceMsg.ON_MSG_DOWNLOADING_SUSPEND:
				showProgress("loading");
				downloadService.stopTaskAsync(msg.arg1);
				break;
			// delete the task at msg.arg1 after confirmation
			case ServiceMsg.ON_MSG_DOWNLOADING_DELETE:
				// The position is copied into a final local so the dialog's listener can use it
				// after this message is gone; "No" only closes the dialog.
				final int pos = msg.arg1;
				new AlertDialog.Builder(getActivity())
						.setTitle(GuiUtil.GUI_ACTION_WARNING)
						.setMessage(Const.INET_STORAGE_CONFIRM_DELETE_DOWNLOADING_TASK)
						.setPositiveButton(GuiUtil.GUI_ACTION_YES,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										showProgress(Const.INET_STORAGE_CONFIRM_DELETING_TASK);
										downloadService.removeTaskAsync(pos);
									}
								}).setNegativeButton(GuiUtil.GUI_ACTION_NO,
								null).show();
				break;
			}
		}
	};

	@Override
	protected void onHandleMessage(Message msg) {
		// description is shown only when a stop or resume fails.
		boolean success = msg.getData().getBoolean("success");
		String description = msg.getData().getString("description");
		switch (msg.what) {
		case ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO:
			closeProgress();
			if (!success) {
				GuiUtil.applyNotify(getActivity(),
						Const.INET_STORAGE_NOSTORAGE_AVAILABLE, false);
			}
			break;
		case ServiceMsg.ON_MSG_REQUEST_DOWNLOADTASK_INFO:
			closeProgress();
			if (success) {
				refreshDownloading();
			} else {
				// On failure, a reply to a create or query shows the "task exists" notice.
				GuiUtil.applyNotify(getActivity(), Const.INET_XGET_TASKEXISITS, true);
			}
			break;
		case ServiceMsg.ON_MSG_REQUEST_DOWNLOADING_INFO:
			// No progress dialog is closed here; this reply refreshes the rows quietly.
			Log.i("click", "receive ON_MSG_REQUEST_DOWNLOADING_INFO");
			refreshDownloading();
			break;
		case ServiceMsg.ON_MSG_REMOVE_DOWNLOADTASK_INFO:
			closeProgress();
			refreshDownloading();
			break;
		case ServiceMsg.ON_MSG_REQUEST_ALL_DOWNLOADTASK_INFO:
			closeProgress();
			refreshDownloading();
			break;
		case ServiceMsg.ON_MSG_STOP_DOWNLOADTASK_INFO:
		case ServiceMsg.ON_MSG_RESUME_DOWNLOADTASK_INFO:
			// Stop and resume replies share handling: refresh on success, show the service's
			// description on failure, and close the progress either way.
			if (success)
				refreshDownloading();
			else
				GuiUtil.applyNotify(getActivity(), description, true);
			closeProgress();
			break;
		}
	}
}
