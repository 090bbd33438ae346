/*
 * A dialog fragment for choosing the router partition to download a magnet link to. onCreateView
 * asks for partitions; the reply builds dwnPaths from the partitions' mount points and shows the
 * device's current download directory, in red unless it exactly matches a mount. Tapping the path
 * row or its arrow opens a popup of those mounts. Picking one sends an asynchronous set-path
 * request and shows progress, and the reply sets success. The download button opens
 * DownloadActivity only once success is true and storage exists. Service registrations are made in
 * onCreate and removed in onDestroy.
 */
package gl.inet.movie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;
import gl.inet.download.DownloadActivity;
import gl.inet.download.DownloadService;
import gl.inet.home.R;
import gl.inet.storage.StorageService;

import java.util.ArrayList;

public class MovieDwnDialogController extends BaseController 
{		
	
	/**
	 * tv shows the download path and nt the notice title above it.
	 */
	private TextView tv,nt;
	private LinearLayout bottomLy=null;
	private MovieService serv =null;
	private RouteService routeService =null;
	private StorageService ss =null;
	private String[] dwnPaths;		
	private ArrayList<StorageService.Partition> ListpartitionMsg = null;
	private String pwd =null;
	/**
	 * Set to true on the first match and not reset by any shown code, so it stays true for later
	 * partition replies.
	 */
	private boolean blnSame=false;
	/**
	 * Gates the path popup; it stays false until a partition reply arrives.
	 */
	private boolean blnHasPar;
	/**
	 * Starts false and becomes true only when a set-path reply reports success. The download
	 * button therefore refuses even when the current directory already matches a mount, until a
	 * path is picked in the popup.
	 */
	private boolean success=false;
	private String magnet=null;
	private ImageView imgPath;
	private DownloadService ds=null;
	
	/**
	 * The MovieService, RouteService and DownloadService are shared instances; the StorageService
	 * is created per controller.
	 */
	public MovieDwnDialogController() 
	{
		this.serv = MovieService.getInstance();
		this.routeService= RouteService.getInstance();
		this.ss =new StorageService();
		this.ds = DownloadService.getInstance();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// These registrations are what deliver messages 30 and 32 here, to each instance: a
		// turned dialog's controller is a new one, restored from saved state.
		this.serv.registerController(this);
		this.ss.registerController(this);
		this.ds.registerController(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registrations in onCreate, so a destroyed dialog stops receiving service
		// messages.
		this.serv.unRegisterController(this);
		this.ss.unRegisterController(this);
		this.ds.unRegisterController(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v=inflater.inflate(R.layout.download_dialog, container,false);
		ImageView iv=(ImageView)v.findViewById(R.id.path_pull_view);
		
		final LinearLayout ly=(LinearLayout)v.findViewById(R.id.path_layout);
		this.bottomLy = (LinearLayout)v.findViewById(R.id.bottom_layout);		
		this.tv=(TextView)v.findViewById(R.id.dwnld_path);
		this.nt=(TextView)v.findViewById(R.id.notice_title);
		// The dialog opens in the invalid-path state (red notice and icon) until a popup item is
		// chosen.
		this.nt.setText(getString(R.string.Invalid_Path));
		this.nt.setTextColor(Color.RED);
		this.imgPath=(ImageView)v.findViewById(R.id.path_image);
		this.imgPath.setImageResource(R.drawable.red_path_notice_64px);

		this.magnet = this.getActivity().getIntent().getStringExtra("query");	
		Log.i("click","magnet from dwn =="+magnet);
		
		
		Button dwnBtn =(Button)v.findViewById(R.id.sure_dwn);
		dwnBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				Log.i("click","success =="+success);
				if(success)
				{
					// The storage check comes last: even after a path has been set, a missing
					// storage device closes the dialog with a notice.
					if (!MovieDwnDialogController.this.ss.hasStorage())
					{
						GuiUtil.applyNotify(MovieDwnDialogController.this.getActivity(), Const.INET_STORAGE_NOSTORAGE_AVAILABLE, false);
						MovieDwnDialogController.this.getActivity().finish();
						return;
					}
					// The magnet goes on under "query", and the dialog finishes so that going back
					// skips it.
					Intent intent = new Intent(MovieDwnDialogController.this.getActivity(), DownloadActivity.class);
					intent.putExtra("query", magnet);
					MovieDwnDialogController.this.getActivity().startActivity(intent);
					MovieDwnDialogController.this.getActivity().finish();	
					Toast.makeText(MovieDwnDialogController.this.getActivity(), getString(R.string.downlaod_msg_begain_downloading), Toast.LENGTH_SHORT).show();		
				}
				else
				{
					Toast.makeText(MovieDwnDialogController.this.getActivity(),MovieDwnDialogController.this.getString(R.string.downlaod_path_path_does_not_exist_reset) , Toast.LENGTH_SHORT).show();
					
				}
							
			}
		});
		
		Button cancelBtn =(Button)v.findViewById(R.id.cancel_dwn);
		cancelBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
			
		});
		
		// Requested only after tv is assigned, because the reply writes the path into it.
		this.ss.getPartitionsAsync();

		ly.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (!blnHasPar)
				{
					Toast.makeText(getActivity(), getString(R.string.downlaod_no_storage_devices_download), Toast.LENGTH_SHORT).show();
				}
				else
				{
					dwn_path_pull_PopupWindow(ly,tv);
				}
			}
			
		});

		iv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (!blnHasPar)
				{
					Toast.makeText(getActivity(), getString(R.string.downlaod_no_storage_devices_download), Toast.LENGTH_SHORT).show();
				}
				else
				{
					dwn_path_pull_PopupWindow(ly,tv);
				}
			}
			
		});
		return v;
	}
	
	@Override
	protected void onHandleMessage(Message msg)
	{
		switch (msg.what)
		{
			// partition list received
			case ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO:
				Bundle info = msg.getData();
				RouteDevice dev = routeService.getCurrentRouteDevice();
				// The popup lists the paths built below, so blnHasPar needs a current device too.
				this.blnHasPar = info.getBoolean("success") && dev != null;		
				// With no current device, pwd, dwnPaths and the path text keep their earlier
				// values.
				if (dev != null)
				{
					this.pwd = dev.getDownloadDir();	
					Log.i("click","当前pwd =="+pwd);
					this.ListpartitionMsg = this.ss.getPartition();
					// Example: partitions mounted at /mnt/sda1 and /mnt/sdb1 give dwnPaths
					// {"/mnt/sda1", "/mnt/sdb1"}. Each index matches ListpartitionMsg, which the
					// popup relies on.
					dwnPaths = new String[this.ListpartitionMsg.size()];
					for (int g = 0; g < this.ListpartitionMsg.size(); g++)
					{
						StorageService.Partition pa = ListpartitionMsg.get(g);
						dwnPaths[g] = pa.mount;
					}
					for (int i1 = 0; i1 < dwnPaths.length; i1++)
					{
						// An exact string match: a pwd of "/mnt/sda1/download" does not equal
						// "/mnt/sda1", so blnSame stays as it was.
						if (this.pwd.equals(dwnPaths[i1]))
						{
							this.blnSame = true;
							break;
						}
					}
					// replaceAll takes a regular expression and removes every "/download" it
					// finds, so "/mnt/sda1/download" is shown as "/mnt/sda1".
					String path = this.pwd.replaceAll("/download", "");
					// Red marks a directory that is not exactly one of the mounts; white marks a
					// match.
					if (!this.blnSame)
					{
						if (path == null)
						{
							this.tv.setText(getString(R.string.downlaod_no_storage_devices_download));
							this.tv.setTextColor(Color.RED);
						}
						this.tv.setText(path);
						this.tv.setTextColor(Color.RED);
					}
					else
					{
						this.tv.setText(path);
						this.tv.setTextColor(Color.WHITE);						
					}					
				}
				break;
			// download partition set
			case ServiceMsg.ON_MSG_SETTING_DOWNLOADPATH_INFO:
				// Reply to setDownloadPartitionAsync. The progress shown after picking a path is
				// closed; on success the download button becomes active.
				boolean success = msg.getData().getBoolean("success");
				// The flag is kept for the download button; the progress is closed whichever way
				// the reply goes.
				this.success = success;
				if (success)
				{
					closeProgress();									
				}
				else
				{
					closeProgress();
					Toast.makeText(getActivity(),getString(R.string.downlaod_setPath_failed),
							Toast.LENGTH_LONG).show();	
				}
				break;
		}
	}

	/**
	 * Shows a dropdown of dwnPaths under the anchor view v, as wide as v and shifted up 10 pixels.
	 * It is focusable and dismissed by touches outside it.
	 */
	public void dwn_path_pull_PopupWindow(View v, final TextView tv)
	{
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dwn_path_pull_dialog, null);
		ListView ls = (ListView) layout.findViewById(R.id.lv_dialog);
		// The adapter holds the array as it is when the popup opens; a later partition reply
		// builds a new array and does not change this list.
		listAdapter adapter = new listAdapter(getActivity(), this.dwnPaths);
		ls.setAdapter(adapter);
		ls.setCacheColorHint(0);
		ls.setFooterDividersEnabled(true);
		final PopupWindow dwnPathpop = new PopupWindow(getActivity());
		dwnPathpop.setBackgroundDrawable(new BitmapDrawable());
		dwnPathpop.setWidth(v.getWidth());
		dwnPathpop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		dwnPathpop.setOutsideTouchable(true);
		dwnPathpop.setFocusable(true);
		dwnPathpop.setContentView(layout);
		dwnPathpop.showAsDropDown(v, 0, -10);
		ls.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// position indexes both dwnPaths and ListpartitionMsg, which line up only because
				// the reply fills both from the same list in the same order.
				tv.setText(MovieDwnDialogController.this.dwnPaths[position]);	
				tv.setTextColor(Color.BLACK);		
				MovieDwnDialogController.this.nt.setTextColor(Color.WHITE);
				MovieDwnDialogController.this.nt.setText(getString(R.string.INET_DOWNLOAD_TITLE));				
				MovieDwnDialogController.this.imgPath.setImageResource(R.drawable.path_ok_64);

				String path = MovieDwnDialogController.this.ListpartitionMsg.get(position).mount;				
				Log.i("click","set path =="+path);
				// The device's path is updated at once, without waiting. The router's answer comes
				// back as ON_MSG_SETTING_DOWNLOADPATH_INFO, which closes this progress and sets
				// success.
				MovieDwnDialogController.this.ds.setDownloadPartitionAsync(path);
				RouteDevice dev =  MovieDwnDialogController.this.routeService.getCurrentRouteDevice();
				dev.setDownloadPath(path);
				MovieDwnDialogController.this.showProgress(getString(R.string.download_path_setting));					
				dwnPathpop.dismiss();
			}
		});

	}


	/**
	 * Shows one text row per path string; getItem and getItemId both return the row position.
	 */
	public class listAdapter extends BaseAdapter
	{
		String[] lsText;
		Context mContext;

		public listAdapter(Context context, String[] listItems)
		{
			lsText = listItems;
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return this.lsText.length;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHodler holder;
			// Reuses a recycled row's holder so that findViewById runs only when a row is first
			// inflated.
			if (convertView == null)
			{

				holder = new ViewHodler();
				convertView = LayoutInflater.from(this.mContext).inflate(
						R.layout.text, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_text);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHodler) convertView.getTag();
			}
			holder.textView.setText(this.lsText[position]);

			return convertView;
		}
	}

	class ViewHodler
	{
		TextView textView;
    }
}
