/*
 * Drives a folder browser over StorageService, which holds the listings and does the network work
 * asynchronously. Taps, row buttons, dialogs and back start service calls and show a progress
 * dialog; the service later posts a reply to this controller's handler, and onHandleMessage closes
 * the progress and redraws. The screen's place is the pair level and pwd, which change only when a
 * cd reply succeeds, so a failed cd leaves the current listing as it was. refresh rebuilds items
 * and rowViews from the service's current data and must run after every change to the listing.
 */
package gl.inet.storage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.common.Const;
import gl.inet.common.ServiceMsg;
import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Browses the router's USB storage. Level 0 lists partitions, level 1 and deeper list the
 * folder pwd. Row buttons post 100 to 103 to this controller's handler, and StorageService
 * replies arrive as 30 and 42 to 48.
 */
public class StorageController extends BaseController implements
		OnItemClickListener {

	/**
	 * Shared instance; this screen is registered with it from onCreateView until onDestroyView.
	 */
	private StorageService ss = StorageService.getInstance();

	private ListView storageList;

	private StorageAdapter adapter;

	// rows shown by the adapter, and one view cache per row for it
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> rowViews = new ArrayList<HashMap<String, Object>>();

	/**
	 * 0 for the partition list; each folder step down adds 1, so a partition's mount is level 1
	 * and one of its subfolders level 2.
	 */
	private int level = 0;

	/**
	 * Path of the shown folder, empty at level 0; its last segment is the title.
	 */
	private String pwd = "";

	// folder asked for with cdAsync, taken as pwd when reply 42 arrives
	private String cdPwd;

	// file being shared, read back for its link on reply 45
	private StorageService.Dir shareDir;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.storage, container, false);

		storageList = (ListView) layout.findViewById(R.id.storage_list);
		storageList.setOnItemClickListener(this);
		// The adapter gets the same items and rowViews lists that refresh fills, so they are
		// refilled in place and never replaced.
		adapter = new StorageAdapter(this, items, getHandler(), rowViews);

		left.setVisibility(View.VISIBLE);
		left.setText(BaseConst.GUI_ACTION_BACK);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		right.setVisibility(View.INVISIBLE);
		title.setVisibility(View.VISIBLE);

		// Registering before the partition request lets its reply find this controller.
		ss.registerController(this);
		// This draws the partitions the service already holds while the new request runs.
		refresh();
		showProgress(Const.INET_STORAGE_STORAGE_DIR);
		ss.getPartitionsAsync();
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ss.unRegisterController(this);
	}

	/**
	 * Goes up one level, and finishes the activity at the partition list. A back press while a
	 * task runs only cancels its progress, as in BaseController.
	 */
	@Override
	public boolean onBack() {
		if (!super.onBack()) {
			// A false from the base class means it used the press, so this screen does not move.
			return false;
		}
		if (level == 0) {
			getActivity().finish();
		} else if (level == 1) {
			level = 0;
			pwd = "";
			refresh();
		} else {
			// Example: pwd "/p/a" at level 2 asks for "/p" at level 1.
			cd(pwd.substring(0, pwd.lastIndexOf('/')), level - 1);
		}
		return true;
	}

	private void cd(String path, int toLevel) {
		// Remembered until the reply arrives, since the reply carries only the new level; a second
		// cd before then overwrites it.
		cdPwd = path;
		showProgress(Const.INET_STORAGE_CD_DIR);
		ss.cdAsync(path, toLevel);
	}

	/**
	 * Shows the partitions or the service's current listing, and the place in the title.
	 */
	public void refresh() {
		adapter.reset();
		if (level == 0) {
			items.addAll(ss.getPartitionItem());
		} else {
			items.addAll(ss.getDirsItem());
		}
		// the adapter caches row views by position, so each listing starts with empty entries
		rowViews.clear();
		// For example, 5 rows get 5 empty maps, indexed like items.
		for (int i = 0; i < items.size(); i++) {
			rowViews.add(new HashMap<String, Object>());
		}
		// a new wrapper also closes the row left open in the previous listing
		storageList.setAdapter(new SlideExpandableListAdapter(adapter,
				R.id.storage_expandable_toggle_button, R.id.storage_expandable));

		if (level == 0) {
			title.setText(Const.INET_STORAGE_MAIN_DEFAULT_TITLE);
		} else {
			// Example: pwd "/p/a" titles the screen "a".
			title.setText(pwd.substring(pwd.lastIndexOf('/') + 1));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (level == 0) {
			// Partition rows map by position to the service's partition list, so the list view's
			// order must match the service's.
			cd(ss.getPartition(position).mount, 1);
			return;
		}
		// Folder rows map by position to the service's current listing; an entry that is neither a
		// folder nor a file does nothing.
		StorageService.Dir dir = ss.getDir(position);
		if (dir.isDir()) {
			cd(dir.path(), level + 1);
		} else if (dir.isFile()) {
			// the file is fetched to the phone; reply 44 brings its local path
			showProgress(Const.INET_STORAGE_DOWNLOAD_DIR);
			ss.downloadAsync(dir);
		}
	}

	private void askRename(String name, int pos) {
		final StorageService.Dir dir = ss.getDir(pos);
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.rename_layout, null);
		final EditText edit = (EditText) v.findViewById(R.id.edit_rename);
		// The current name is filled in so the user can edit it.
		edit.setText(name);

		new AlertDialog.Builder(getActivity())
				.setTitle(BaseConst.GUI_ACTION_MODIFY)
				.setView(v)
				.setPositiveButton(BaseConst.GUI_ACTION_CONFIRM,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String newName = edit.getText().toString().trim();
								// an empty or unchanged name sends nothing
								if (newName.isEmpty() || newName.equals(dir.name)) {
									return;
								}
								showProgress(BaseConst.GUI_ACTION_MODIFY);
								ss.mvAsync(dir, newName);
							}
						})
				.setNegativeButton(BaseConst.GUI_ACTION_CANCEL, null).show();
	}

	private void confirmDelete(final int pos) {
		final StorageService.Dir dir = ss.getDir(pos);
		new AlertDialog.Builder(getActivity())
				.setTitle(BaseConst.GUI_ACTION_WARNING)
				.setMessage(Const.INET_STORAGE_CONFIRM_DELETE)
				.setPositiveButton(BaseConst.GUI_ACTION_YES,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// the row is dropped from the service's list on reply 43
								adapter.setIndexRemoved(pos);
								showProgress(Const.INET_STORAGE_RM_DIR);
								ss.rmAsync(dir);
							}
						})
				.setNegativeButton(BaseConst.GUI_ACTION_NO, null).show();
	}

	/**
	 * Closes the progress, then shows the new listing or a failure notice.
	 */
	private void showResult(boolean success) {
		closeProgress();
		if (success) {
			refresh();
		} else {
			GuiUtil.applyNotify(getActivity(), Const.LOG_MSG_ABOUT_FAILED, false);
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Both keys are read for every message; row-button messages carry neither, so they read as
		// false and null.
		boolean success = msg.getData().getBoolean("success");
		String description = msg.getData().getString("description");
		switch (msg.what) {
		// share the file at arg1
		case ServiceMsg.ON_MSG_STORAGE_SHARE:
			shareDir = ss.getDir(msg.arg1);
			showProgress(Const.INET_STORAGE_SHARE_DIR);
			ss.shareAsync(shareDir);
			break;
		// unshare the file at arg1
		case ServiceMsg.ON_MSG_STORAGE_CANCEL_SHARE:
			showProgress(Const.INET_STORAGE_UNSHARE_DIR);
			ss.unShareAsync(ss.getDir(msg.arg1));
			break;
		// rename: the row's title and position come in the data
		case ServiceMsg.ON_MSG_STORAGE_RENAME:
			askRename(msg.getData().getString("title"), msg.getData().getInt("pos"));
			break;
		// delete the row at arg1 after confirmation
		case ServiceMsg.ON_MSG_STORAGE_DELETE:
			confirmDelete(msg.arg1);
			break;
		// partitions loaded
		case ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO:
			closeProgress();
			// A partition reply that arrives after the user has moved into a folder only closes
			// the progress and does not redraw.
			if (level == 0) {
				refresh();
			}
			if (!success) {
				GuiUtil.applyNotify(getActivity(),
						Const.INET_STORAGE_NOSTORAGE_AVAILABLE, false);
			}
			break;
		// folder listed: indication is the new level
		case ServiceMsg.ON_MSG_REQUEST_CD_INFO:
			// only the cd this screen asked for moves it
			if (cdPwd == null) {
				break;
			}
			closeProgress();
			if (success) {
				// The level is taken from the reply, not from the toLevel passed to cd.
				level = msg.getData().getInt("indication");
				pwd = cdPwd;
				refresh();
			}
			// Cleared on failure too, so a later cd reply that this screen did not ask for is
			// ignored.
			cdPwd = null;
			break;
		case ServiceMsg.ON_MSG_REMOVE_DIR_INFO:
			// Only a non-negative stored index removes a row from the service's listing.
			if (success && adapter.getIndexRemoved() >= 0) {
				ss.removeDir(adapter.getIndexRemoved());
			}
			// showResult then redraws from the service's listing, which no longer has the removed
			// row.
			showResult(success);
			break;
		// file downloaded: description is the local path
		case ServiceMsg.ON_MSG_DOWNLOAD_DIR_INFO:
			closeProgress();
			if (success) {
				GuiUtil.applyNotify(getActivity(), BaseConst.GUI_ACTION_DOWNLOAD,
						description, true);
			} else {
				GuiUtil.applyNotify(getActivity(), Const.LOG_MSG_ABOUT_FAILED, false);
			}
			break;
		case ServiceMsg.ON_MSG_SHARE_DIR_INFO:
			// showResult runs first, so the link notice appears after the progress closes and the
			// listing is redrawn.
			showResult(success);
			if (success) {
				GuiUtil.applyNotify(getActivity(), BaseConst.GUI_ACTION_SHARE,
						shareDir.getShareUrl(), true);
			}
			break;
		// unshare, rename and new folder already changed the service's listing
		case ServiceMsg.ON_MSG_UNSHARE_DIR_INFO:
		case ServiceMsg.ON_MSG_MV_INFO:
		case ServiceMsg.ON_MSG_MD_INFO:
			showResult(success);
			break;
		}
	}
}
