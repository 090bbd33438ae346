/*
 * Shows a web page inside this fragment and starts a download for a magnet link. onCreateView
 * loads the intent's "query" address in a JavaScript-enabled WebView that keeps followed links
 * inside itself, and sets up the activity's custom title bar: back finishes the activity, and the
 * right button asks the StorageService for partitions. The reply arrives in onHandleMessage, which
 * opens either DownloadActivity or the path-picking MovieDwnDialogActivity, and passes the
 * "magnet" extra on under the key "query". The public webView field is what the hosting activity's
 * back key uses to step back through the page history.
 */
package gl.inet.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;
import gl.inet.download.DownloadActivity;
import gl.inet.home.R;
import gl.inet.storage.StorageService;

import java.util.ArrayList;

public class MovieDetailController extends BaseController implements OnClickListener
{
	private ArrayList<StorageService.Partition> ListpartitionMsg = null;
	private boolean blnSame=false;
	private String[] dwnPaths;
	private String pwd =null;
	private String douban_url =null;
	private StorageService ss =null;
	private RouteDevice dev = new RouteDevice();
	private RouteService routeService= RouteService.getInstance();
	
	public String url;
	public String magnet;
	/**
	 * Null until onCreateView runs; the hosting activity reads it directly on the back key.
	 */
	public WebView webView;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.community, container, false);
		this.webView = (WebView) v.findViewById(R.id.webView);
		this.webView.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the address here and returning true keeps every followed link in this
				// WebView rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});

		// "query" is the page address; "magnet" is only carried forward to the download screens.
		Intent i = this.getActivity().getIntent();
		this.url = i.getStringExtra("query");
		this.magnet = i.getStringExtra("magnet");

		this.ss = new StorageService();
		// The partition request made by the title bar's right button goes through this instance,
		// and its reply is handled by the ON_MSG_REQUEST_PARTITION_INFO case below.
		this.ss.registerController(this);
		
		try
		{
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.loadUrl(this.url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The title bar exists only because the activity requests FEATURE_CUSTOM_TITLE and fills
		// it in before super.onCreate.
		View titleBar = this.getActivity().findViewById(R.id.title_bar);
		Button left = (Button) titleBar.findViewById(R.id.back);
		Button right = (Button) titleBar.findViewById(R.id.ok);
		TextView title = (TextView) titleBar.findViewById(R.id.title);

		left.setVisibility(View.VISIBLE);
		left.setText(BaseConst.GUI_ACTION_BACK);
		left.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MovieDetailController.this.getActivity().finish();
			}
		});
		
		right.setVisibility(View.VISIBLE);
		right.setText(Const.INET_DOWNLOAD_TITLE);
		right.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only sends the request; which screen opens is decided when the reply reaches
				// onHandleMessage.
				MovieDetailController.this.ss.getPartitionsAsync();
				Log.i("click","cliclk blnSame == "+blnSame);				
			}
		});
		
		title.setVisibility(View.VISIBLE);
		title.setText(Const.INET_MOVIE_DETAIL_TITLE);
		
		return v;
	}
	
	public boolean canGoBack()
	{
		return this.webView.canGoBack();
	}
	
	/**
	 * Replaces the given layout's contents with a 100 by 50 white "back" label. Tapping it empties
	 * and hides the layout, then pops the parent's controller at index 0.
	 */
	private void addTextBackButton(final LinearLayout left)
	{
		left.setVisibility(View.VISIBLE);
		int height = 50;
		int width = 100;
		TextView tv1 = new TextView(this.getActivity());
		tv1.setText(BaseConst.GUI_ACTION_BACK);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, height);
		tv1.setLayoutParams(lp1);
		tv1.setGravity(Gravity.CENTER);
		tv1.setTextColor(0xFFFFFFFF);
		tv1.setTextSize(17);
		left.removeAllViews();
		left.addView(tv1, lp1);
		
		left.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				left.removeAllViews();
				left.setVisibility(View.INVISIBLE);
                
				MovieDetailController.this.getParent().popController(0);
			}
		});
	}
	
	@Override
	protected void onHandleMessage(Message msg)
	{
		switch (msg.what)
		{
			// partition list received
			case ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO:
				// checkPartionInfo runs on the field's StorageService. The storage test just below
				// runs on the shared instance, because the local ss shadows the field.
				if(ss.checkPartionInfo())
				{	
					StorageService ss=StorageService.getInstance();
					if (!ss.hasStorage())
					{
						GuiUtil.applyNotify(this.getActivity(), Const.INET_STORAGE_NOSTORAGE_AVAILABLE, false);
						// Leaving the switch here means no download screen opens.
						break;
					}
					// When this check fails, nothing is opened.
					if (this.routeService.checkVerison171())
					{
						Intent intent = new Intent(getActivity(), DownloadActivity.class);
						intent.putExtra("query", magnet);
						getActivity().startActivity(intent);
					}
				}
				else
				{
					// With no partition info, the user is sent to pick a download path first; the
					// dialog controller reads the magnet back from "query".
					Intent dwnintent = new Intent(this.getActivity(), MovieDwnDialogActivity.class);
					dwnintent.putExtra("query", magnet);
	                getActivity().startActivity(dwnintent);
					
                }				
				break;
		}
	}	

	@Override
	public void onClick(View v)
	{
		v.getId();
	}
}
