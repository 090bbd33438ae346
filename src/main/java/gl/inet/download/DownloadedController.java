/*
 * Browses the router's storage to show downloaded files. The controller keeps the current path in
 * pwd and its depth in level: level 0 lists partitions and higher levels list one directory's
 * entries. Every move calls StorageService.cdAsync with the target path and level. The reply
 * arrives in onHandleMessage, which commits the level the reply reports and rebuilds the list with
 * a new StorageAdapter. Deletion goes through rmAsync the same way, and the row index is kept by
 * the adapter until the reply comes.
 */
package gl.inet.download;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import gl.inet.base.BaseController;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;
import gl.inet.home.R;
import gl.inet.storage.StorageService;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadedController extends BaseController implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener {
	/**
	 * A StorageService made for this controller, not obtained through getInstance;
	 * registerController below ties its replies to this controller.
	 */
	private StorageService storageService = new StorageService();

	private RouteService routeService = RouteService.getInstance();

	public ListView storageView;

	public TextView titleView;

	private StorageAdapter adapter;

	public int level;

	public String title;

	public String pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored controller is a new instance too, so it registers and opens the same way.
		if (pwd == null) {
			storageService.registerController(this);

			RouteDevice dev = routeService.getCurrentRouteDevice();
			if (dev != null) {
				pwd = dev.getDownloadDir();
				update(1, pwd);
			}
		}
	}

	/**
	 * Only records the two fields; the list is redrawn by refresh.
	 */
	public void update(int level, String pwd) {
		this.pwd = pwd;
		this.level = level;

	}

	@Override
	public boolean onBack() {
		// Level 1 is the starting directory, and level 0 the partitions shown when there was no
		// device, so back closes the activity there instead of going up.
		if (level <= 1) {
			getActivity().finish();
		} else {
			cddotdot();
		}
		return true;
	}

	/**
	 * Goes up one directory. For example, pwd "/mnt/sda1/dl/movies" at level 3 becomes
	 * "/mnt/sda1/dl", the title becomes "dl", and the cd is sent with level 2.
	 */
	public void cddotdot() {
		int i = pwd.lastIndexOf('/');
		// A pwd with no '/' gives index -1, and substring then throws.
		pwd = pwd.substring(0, i);

		if (level == 1) {
			update(0, pwd);
			autoLogin();
		} else {
			showProgress(Const.INET_STORAGE_CD_DIR);
			i = pwd.lastIndexOf('/');
			if (level != 1) {
				title = pwd.substring(i + 1, pwd.length());
			}
			// level changes only when the reply arrives, while pwd has already been cut here.
			storageService.cdAsync(pwd, level - 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.download_done, container,
				false);

		storageView = (ListView) layout.findViewById(R.id.storage_list);
		storageView.setOnItemClickListener(this);
		storageView.setOnItemLongClickListener(this);

		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		
		right.setVisibility(View.INVISIBLE);

		// Loads the current pwd at the current level as soon as the view exists.
		autoLogin();
		return layout;
	}

	@Override
	public void autoLogin() {
		showProgress(Const.INET_XGET_REQUESTALL_TASK);
		storageService.cdAsync(pwd, level);
	}

	/**
	 * Clears the path and title, then redraws from the lists the service holds now.
	 */
	public void unloadView() {
		title = "";
		pwd = "";
		refresh();
	}

	/**
	 * A new adapter is built on every call, so its indexRemoved starts fresh. Partitions are shown
	 * at level 0 and directory entries at any other level.
	 */
	public void refresh() {
		if (level == 0) {
			ArrayList<HashMap<String, Object>> list = storageService
					.getPartitionItem();
			this.adapter = new StorageAdapter(this, list);
			storageView.setAdapter(adapter);
		} else {
			ArrayList<HashMap<String, Object>> list = storageService
					.getDirsItem2();
			this.adapter = new StorageAdapter(this, list);
			storageView.setAdapter(adapter);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// At level 0 the row position indexes the service's partitions directly.
		if (level == 0) {
			showProgress(Const.INET_STORAGE_CD_DIR);
			StorageService.Partition part = storageService.partitions
					.get(position);
			pwd = part.mount;
			title = part.name;
		} else {
			StorageService.Dir dir = storageService.getDir(position);
			// A tap on a file does nothing; only directories are entered.
			if (dir.isFile()) {
				return;
			}

			showProgress(Const.INET_STORAGE_CD_DIR);
			pwd = dir.path();
			title = storageService.getDir(position).name;
		}

		// Asks for one level deeper; level itself changes only when the reply arrives.
		storageService.cdAsync(pwd, level + 1);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Called by a StorageAdapter row's delete button with that row's position.
	 */
	public void onDeleteFile(int curDelPosition) {
		StorageService.Dir dir = storageService.getDir(curDelPosition);
		if (dir != null) {
			showProgress(Const.INET_STORAGE_RM_DIR);
			storageService.rmAsync(dir);
		} else {
			assert false;
		}
	}

	/**
	 * For 42, a successful cd updates level and list, and the progress closes either way. For 43,
	 * a successful rm removes the entry at the adapter's indexRemoved and lists what is left.
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		// A reply that arrives once the screen was made anew (turned) finds this controller gone.
		if (getActivity() == null)
			return;
		// For a cd reply, "indication" carries the level that becomes current.
		boolean success = msg.getData().getBoolean("success");
		int level = msg.getData().getInt("indication");
		switch (msg.what) {
		case ServiceMsg.ON_MSG_REQUEST_CD_INFO:
			if (success) {
				update(level, pwd);
				refresh();
			}
			closeProgress();
			break;
		case ServiceMsg.ON_MSG_REMOVE_DIR_INFO:
			closeProgress();
			if (success) {
				// The adapter set this index when the row's delete button was pressed.
				int index = adapter.getIndexRemoved();
				storageService.removeDir(index);
				refresh();
			}
			break;
		}
	}
}
