/*
 * Searches a movie list by keyword and lets the user open or download a result. The Enter key or
 * the search button resets the page to 1. It then asks MovieService for that page on a worker
 * thread and advances pageIndex, so the footer's load-more button always requests the next page.
 * Replies arrive in onHandleMessage, which reloads the adapter from MovieService's shared list.
 * Tapping a row stores its magnet, then either opens the detail screen or asks StorageService for
 * partitions; that answer picks a download screen using the stored magnet.
 */
package gl.inet.movie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import java.util.HashMap;

public class MovieSearchController extends BaseController implements  View.OnClickListener, AdapterView.OnItemClickListener {
	private MovieService serv = MovieService.getInstance();
	private RouteService rs = RouteService.getInstance();
	private StorageService ss = new StorageService();
	private RouteDevice dev  = new RouteDevice();
	
	private Button back,btMore;
	private ImageButton search;
	private EditText edtText;
	private ListView movieListView;	
	private MovieAdapter adapter;
	private View moreView;
	private String[] dwnPaths;
	/**
	 * Always the next page to request: 1 before a search, 2 right after the first page is asked
	 * for, and so on.
	 */
	private int pageIndex;			// for more search
	private int type;				// search type
	/**
	 * Set by onItemClick and read only later, when the partition reply arrives, so it holds the
	 * row tapped last.
	 */
	private String magnet ;
	private String douban_url = null;
	private String searchKey;
	private ArrayList<StorageService.Partition> ListpartitionMsg = null;
	private boolean blnSame = false;
	private String pwd = null;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Once for each instance: a turned screen's controller is a new one, restored from saved state.
		if(adapter == null){
			// Registers with both services, whose messages arrive in onHandleMessage; the adapter
			// starts with no rows.
			adapter = new MovieAdapter(this,null);
			serv.registerController(this);
			ss.registerController(this);
			// These are the start values until the first search sets type to 3.
			pageIndex = 1;
			type = -1;
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.search_layout, container, false);
			
		movieListView = (ListView)v.findViewById(R.id.listview_movie);
		movieListView.setFastScrollEnabled(false);
		// The load-more footer starts GONE and takes no space until a result page of 20 or more
		// rows arrives.
		moreView = inflater.inflate(R.layout.moredata, null);
		moreView.setVisibility(View.GONE);
		btMore = (Button) moreView.findViewById(R.id.bt_load);
		ProgressBar pg = (ProgressBar)moreView.findViewById(R.id.pg);		
		btMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				// Requests the page after the last one asked for. pageIndex advances at once,
				// before the reply, so a second tap asks for the page after that.
				showProgress(Const.INET_MOVIE_SEARCHING);	
				serv.searchMoviceListAsync(searchKey, pageIndex);	
				pageIndex++;
			}
		});	
		back = (Button)v.findViewById(R.id.back);
		back.setOnClickListener(this);
		movieListView.setOnItemClickListener(this);	
		// The footer is added before setAdapter, which older Android versions require for list
		// footers.
		movieListView.addFooterView(moreView);
		movieListView.setAdapter(adapter);
		//Search editview
		search = (ImageButton)v.findViewById(R.id.search);
		search.setOnClickListener(this);
		edtText = (EditText)v.findViewById(R.id.search_edit_value);
		edtText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edtText.setInputType(InputType.TYPE_CLASS_TEXT);
		edtText.setOnKeyListener( new View.OnKeyListener() {
			 @Override
			 public boolean onKey(View v, int keyCode, KeyEvent event) {
				 Activity av = getActivity();
				 // Acts only on Enter key-down, so one press starts one search; returning true
				 // consumes that event, and other keys fall through to the field.
				 if((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
				 {
					 InputMethodManager imm = (InputMethodManager) av.getSystemService(Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						
					 type = 3;
					 pageIndex = 1;
					 // The text is trimmed, so a query of only spaces counts as empty and gets an
					 // error on the field instead of a request.
					 searchKey = edtText.getText().toString().trim();
					 if(searchKey.isEmpty() || searchKey.length() <= 0){
						 edtText.requestFocus();
						 edtText.setError(getString(R.string.search_hint));						 
					 } else {
						showProgress(Const.INET_MOVIE_SEARCHING);
						// Page 1 is requested, then pageIndex becomes 2 for the footer's next
						// load.
						serv.searchMoviceListAsync(searchKey, pageIndex);
						pageIndex++;							
					 }									
					 return true;
				 }
				  return false;
			 }
		});
		return v;
	}
	@Override
	protected void onHandleMessage(Message msg) {		
		boolean success = msg.getData().getBoolean("success");
		int indication;  //result
		switch(msg.what) {
		case ServiceMsg.ON_MSG_GET_MOVIE_SEARCH_LIST:
			// indication carries the result searchMovice computed on the worker thread: its row
			// count, or -1 when the response was empty or not valid JSON.
			indication = msg.getData().getInt("indication");
			closeProgress();
			if(indication > 0){			
				Log.i("click", "indication > 0");
				ArrayList<HashMap<String, Object>> addMovie = serv.getListItem();
				// pageIndex is already one past the page just fetched: after the first search it
				// is 2.
				adapter.update(addMovie,-1, pageIndex);
				adapter.notifyDataSetChanged();
				movieListView.setBackgroundResource(R.drawable.background);
				// With fewer than 20 rows the footer is hidden, so no further page can be asked
				// for. INVISIBLE still keeps the row's space, unlike the GONE set at creation.
				if(addMovie.size() >= 20){
					moreView.setVisibility(View.VISIBLE);
				} else {
					moreView.setVisibility(View.INVISIBLE);
				}				
			} else if(indication == 0) {
				Log.i("click", "indication = 0");
				// The controller may be detached by the time the reply arrives, so the toast
				// checks for an activity first.
				if(getActivity()!= null){
					CharSequence text = "没有搜索到相关资源";
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(getActivity(), text, duration);
					toast.show();
				}
			} else if(indication < 0) {
				Log.i("click", "indication < 0");
				if(getActivity()!= null){
					CharSequence text = "网络异常,请检查网络后重试";
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(getActivity(), text, duration);
					toast.show();
				}
			}
			break;
		case ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO:
			// This is the reply to the getPartitionsAsync call made in onItemClick.
			// checkPartionInfo picks between the download dialog activity and a confirm dialog,
			// and both use the magnet stored at tap time.
			if(!ss.checkPartionInfo()){
					Intent dwnintent = new Intent(getActivity(),MovieDwnDialogActivity.class);
					dwnintent.putExtra("query", magnet);
					getActivity().startActivity(dwnintent);	
			}else{
				String strMessage = getString(R.string.INET_MOVIE_HASNOT_DETAIL);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(BaseConst.GUI_ACTION_HINT);
				builder.setMessage(Const.INET_MOVIE_HASNOT_DETAIL);
				builder.setPositiveButton(BaseConst.GUI_ACTION_CONFIRM, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// This check uses the shared StorageService instance, not the ss field
						// that fetched the partitions; without storage the user is only notified.
						StorageService ss =StorageService.getInstance();
						if(!ss.hasStorage()){
							GuiUtil.applyNotify(getActivity(), Const.INET_STORAGE_NOSTORAGE_AVAILABLE, false);
						}else{
							Intent intent = new Intent(getActivity(),DownloadActivity.class);
							intent.putExtra("query", magnet);
							getActivity().startActivity(intent);
						}
						
					}
				});
				builder.setNegativeButton(BaseConst.GUI_ACTION_CANCEL, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			break;
	    default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search:
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// These are the same steps as the Enter key in the search field, so keep the two in
			// step when changing either.
			type = 3;
			pageIndex = 1;
			searchKey = edtText.getText().toString().trim();
			if(searchKey == null || searchKey.length() <= 0){
				edtText.requestFocus();
				edtText.setError(getString(R.string.search_hint));				
			} else {
				showProgress(Const.INET_MOVIE_SEARCHING);
				serv.searchMoviceListAsync(searchKey, pageIndex);
				pageIndex++;				
			}					
			break;
		case R.id.back:			
			getActivity().finish();
			break;
		default:
			break;
		}		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// MovieService stores a missing douban_url as an empty string, so isEmpty separates rows
		// with a detail page from rows without one.
		HashMap<String,Object> map = (HashMap<String, Object>) movieListView.getItemAtPosition(position);
		magnet = (String) map.get("magnet");
		Log.i("click", "onItemClick magnet ==" + magnet);
		douban_url = (String) map.get("douban_url");
		Log.i("click", "onItemClick douban_url ==" + douban_url);
		if(!douban_url.isEmpty()){
				Intent intent = new Intent(getActivity(),MovieDetailActivity.class);
				intent.putExtra("query",douban_url);
				intent.putExtra("magnet", magnet);
				// The activity starts it with request code 0, so any result goes to the activity,
				// not to this controller.
				getActivity().startActivityForResult(intent, 0);
		} else {			
			// Each tap gets a fresh, registered StorageService to fetch partitions; its answer
			// arrives as ON_MSG_REQUEST_PARTITION_INFO.
			ss = new StorageService();
			ss.registerController(this);
			ss.getPartitionsAsync();
		}
	}
	
}
