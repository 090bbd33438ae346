/*
 * Shows a paged list of films and reuses the activity's title bar for its search button, menu
 * button and title. onCreateView registers with MovieService and asks for page 1 of the latest
 * list. Replies come back through onHandleMessage as ON_MSG_GET_MOVIE_RANK_LIST, which loads the
 * service's current items into the adapter. The fields type and pageIndex are shared state: each
 * menu choice resets them and sends a new request, and the footer button requests pageIndex and
 * then moves it on. Tapping an item either opens a detail screen or asks StorageService for
 * partitions, and the partition reply decides what follows.
 */
package gl.inet.movie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.common.Const;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;
import gl.inet.download.DownloadActivity;
import gl.inet.home.R;
import gl.inet.storage.StorageService;

import java.util.ArrayList;
import java.util.HashMap;

public class MovieMainController extends BaseController  implements AdapterView.OnItemClickListener {
    private static String TAG = "click";
	/**
	 * The three services are singletons; this controller is registered with them to receive their
	 * messages in onHandleMessage.
	 */
	private MovieService serv = MovieService.getInstance();
	private RouteService   rs = RouteService.getInstance();
	private StorageService  ss = StorageService.getInstance();
    private MovieAdapter adapter;
    private ListView movieListView;
    private View titleBar;
    private TextView title;
    private  Button btMore, right;
    private View moreView;

    private String searchKey;
    /**
     * The next page to request. After any paged request it is one past the page just asked for, so
     * the footer button can send it as is.
     */
    private int pageIndex;
    /**
     * The list shown now: -1 latest, 0, 1 and 2 the day, week and month rankings, 3 to 6 the
     * categories from the popup menu.
     */
    private int type;
    /**
     * The magnet of the last tapped item. It is read later, when the partition reply arrives, so
     * it must stay set until then.
     */
    private String magnet;

    public TextView declareView;
    
    private PopupWindow popupWindow;
    private ViewStub viewStub;
    private boolean blnShowViewStub = false;
    private String douban_url = null;
    
    /**
     * One listener shared by every button here; it tells them apart by view id.
     */
    msetOnClickListener mlst = new msetOnClickListener();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Once for each instance: after a rotation the fragment is a new one, restored from saved
		// state.
		if (null == adapter){
            Log.i(TAG , "onCreate");
		    adapter = new MovieAdapter(this, null);
		    pageIndex = 1;
		    type = -1;
		}
	}

	@Override
	public void onStart() {
        super.onStart();
        // Hidden again on each start, whatever was shown before; the menu is still reachable
        // through the more_movie button.
        right.setVisibility(View.INVISIBLE);
		right.setText(R.string.INET_MOVIE_MORE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.movie, container, false);
		
		//Display more view when scroll to the end of the list
	    movieListView = (ListView)v.findViewById(R.id.movie_list);
	    moreView = inflater.inflate(R.layout.moredata, null);
	    moreView.setVisibility(View.INVISIBLE);
	    btMore = (Button)moreView.findViewById(R.id.bt_load);
	    
	    // The title bar belongs to the activity, not to the inflated layout, so its changes
	    // outlive this view and are undone in onDestroyView.
	    titleBar = getActivity().findViewById(R.id.title_bar2);
        View left = titleBar.findViewById(R.id.back);
        left.setVisibility(View.INVISIBLE);
        View seachBtn = titleBar.findViewById(R.id.search_movie);
        seachBtn.setVisibility(View.VISIBLE);
        seachBtn.setOnClickListener(mlst);
        
        right = ((Button)titleBar.findViewById(R.id.ok));
        right.setText(R.string.INET_MOVIE_MORE);
		right.setVisibility(View.INVISIBLE);
        
        ImageButton more = ((ImageButton)titleBar.findViewById(R.id.more_movie));
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(mlst);
		
		//Set title
		title = (TextView)titleBar.findViewById(R.id.title);
		title.setVisibility(View.INVISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText(Const.INET_MOVIE_LATEST);
		
		//Display empty view when the operation should be done
	    ProgressBar bar = (ProgressBar)moreView.findViewById(R.id.pg); 
	    // type was just set to -1, so the footer test below always holds and the footer is added.
	    pageIndex = 1;
		type = -1;
		if(type == -1 || type == 3){
			// The footer is added before setAdapter below, as ListView needs on older platform
			// versions.
			movieListView.addFooterView(moreView);
		}
		
		//Set default display content: the answer may come before onResume, so the service knows
		//this controller before it is asked.
		serv.registerController(this);
		showProgress(Const.INET_MOVIE_SEARCHING);
		Log.i("click", "serv.getMoviceListAsync(type, pageIndex)");
		serv.getMoviceListAsync(type, pageIndex);
		title.setText(R.string.TITLE_INET_MOVIE_LATEST);
		// The first page is now requested, so the next click on the footer asks for page 2.
		pageIndex++;
		
		movieListView.setOnItemClickListener(this);
		movieListView.setAdapter(adapter);
		btMore.setOnClickListener(mlst);
		right.setOnClickListener(mlst);
		// A click on the root view reaches the listener, but its id is not one of the cases there,
		// so it falls to default.
		v.setOnClickListener(mlst);
		
		return v;
	}

	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG , "onPause");
		// The services hold this controller only until onPause, from onResume (MovieService also
		// from onCreateView, for the first page).
		serv.unRegisterController(this);
		ss.unRegisterController(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG , "onResume");
		// Once only: onCreateView may have registered it already.
		serv.unRegisterController(this);
		serv.registerController(this);
		ss.registerController(this);

	}
	
    
    public void showPopupWindow(View v) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.menu_dialog, null);
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.setAnimationStyle(R.style.AnimTop2);
        title.setVisibility(View.VISIBLE);
        
        layout.findViewById(R.id.meiju_btn).setOnClickListener(mlst);
        layout.findViewById(R.id.hanju_btn).setOnClickListener(mlst);
        layout.findViewById(R.id.riju_btn).setOnClickListener(mlst);
        layout.findViewById(R.id.d_show_btn).setOnClickListener(mlst);
        layout.findViewById(R.id.lastest_movie_btn).setOnClickListener(mlst);
        layout.findViewById(R.id.monthly_ranking_btn).setOnClickListener(mlst);
        layout.findViewById(R.id.weekly_rank_btn).setOnClickListener(mlst);
        layout.findViewById(R.id.dayly_rank_btn).setOnClickListener(mlst);
        layout.findViewById(R.id.copyright_btn).setOnClickListener(mlst);
        
        
        viewStub = (ViewStub)layout.findViewById(R.id.stub);
        viewStub.inflate();
        viewStub.setVisibility(View.GONE);
        TextView  tv= (TextView)layout.findViewById(R.id.copyright_view);
       
    	try {
			String s= tv.getText().toString();
			// A rough width of the text in font-size units; see getPixels.
			int titleLength = getPixels(s);
			Log.i("click", "titleLength ==" + titleLength);
			// The popup is not laid out yet, so its width is measured here.
			layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int menu_dialogWidth = layout.getMeasuredWidth();
			Log.i("click", "menu_dialogWidth ==" + menu_dialogWidth);
			int titleWidth = menu_dialogWidth-tv.getPaddingLeft()-tv.getPaddingRight();
			// For example, a measured width of 300 with 10 padding on each side leaves 280; at a
			// text size of 20 that is 14 units per line. A zero here makes the next division
			// throw, which the catch below absorbs, leaving the height as it was.
			int singleLineLength = titleWidth/(int)tv.getTextSize();
			// Continuing the example, 30 units give 2 lines.
			int lineNum = titleLength/singleLineLength; 
			lineNum = (lineNum == 0) ? 1 : lineNum;
			// lineNum is never 0 here, so one extra line is always added: 2 becomes 3, and the
			// height becomes three line heights plus 5 pixels.
			lineNum = (lineNum == 0) ? lineNum : lineNum+1;
			tv.setHeight(tv.getLineHeight()*lineNum+5);
			
		}
		catch (Exception e) 
		{
			  e.printStackTrace();
		}   
    	
        // The vertical offset is the anchor's bottom plus its height, measured from the top of the
        // window.
        popupWindow.showAtLocation(v,Gravity.TOP|Gravity.RIGHT,0,v.getBottom()+v.getHeight());
    
	}
	
	/**
	 * Estimates display width from characters. ASCII digits and letters count 1, other letters 2
	 * and anything else 1, and the sum is halved, rounding down. For example "AB" plus two
	 * non-ASCII letters gives 1+1+2+2 = 6, so 3. A null or empty string gives 0.
	 */
	public static int getPixels(String parseStr){
		//Check length
		if(null == parseStr || parseStr.length() <= 0){
			return 0;
		}
		//Displayed character
		int pixelsLength = 0;
		//transfer to char array
		char cParseStr[] = parseStr.toCharArray();
		//scan whole char
		for(int i=(cParseStr.length-1); i>=0; i--){
			//get char
			char temp = cParseStr[i];
			//ASCII digit or letter counts 1, other letters 2, anything else 1
			if( (temp>='0') && (temp<='9') 
			   || (temp>='a') && (temp<='z')
			   ||  (temp>='A') && (temp<='Z')){
				pixelsLength++;
			}else if(Character.isLetter(temp)){
				pixelsLength+=2;
			}else {
				pixelsLength++;
			}

		}
		
		pixelsLength = pixelsLength/2;
		return pixelsLength;
	}
  
	@Override
	public void onDestroyView()	{
	    super.onDestroyView();
        // restore the normal
	    View titleBar = getActivity().findViewById(R.id.title_bar2);
        View left = titleBar.findViewById(R.id.back);
        TextView title = (TextView)titleBar.findViewById(R.id.title);
        
        View  seachBtn = titleBar.findViewById(R.id.search_movie);
        seachBtn.setVisibility(View.GONE);
		ImageButton  more = ((ImageButton)titleBar.findViewById(R.id.more_movie));
		more.setVisibility(View.INVISIBLE);
		title.setVisibility(View.INVISIBLE);
		// The popup is dismissed here so that it does not outlive this view.
		if(null!=popupWindow&&popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
	}
	public void removeSearchbox()	{}
	public void showSearchbox(){}

	 /**
	  * Runs for replies from the services that hold this controller.
	  */
	 protected void onHandleMessage(Message msg) {
		   switch (msg.what) {
		   case ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO: // partition info received
			   // When the partition check fails, the download dialog screen opens with the stored
			   // magnet.
			   if(!ss.checkPartionInfo())		  {
					Intent dwnintent = new Intent(getActivity(), MovieDwnDialogActivity.class);
					dwnintent.putExtra("query", magnet);
					getActivity().startActivity(dwnintent);
					closeProgress();
				}
				else if(rs.checkVerison171())
				{
					closeProgress();
					String hintMsg = getString(R.string.INET_MOVIE_HASNOT_DETAIL);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle(BaseConst.GUI_ACTION_HINT);
					builder.setMessage(Const.INET_MOVIE_HASNOT_DETAIL);
					builder.setPositiveButton(BaseConst.GUI_ACTION_CONFIRM,
						new DialogInterface.OnClickListener() {
							// On confirm, storage is checked again at that moment, and the
							// download screen receives the magnet stored when the item was tapped.
							public void onClick(DialogInterface dialog, int whichButton) {
								  if(!ss.hasStorage())
							      {
								    	GuiUtil.applyNotify(getActivity(), Const.INET_STORAGE_NOSTORAGE_AVAILABLE, false);    			    		
							      }
							      else
							      {         
							    	Log.i("click", "!download magnet ==" + magnet);
								    Intent intent = new Intent(getActivity(), DownloadActivity.class);
								    intent.putExtra("query",  magnet);
							        getActivity().startActivity(intent);    
								}
							}
						});

					builder.setNegativeButton(BaseConst.GUI_ACTION_CANCEL,
						new DialogInterface.OnClickListener() {				
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
					builder.create().show();
				}
				
		        // Runs on every path of this case, so the progress is closed even when neither
		        // branch applies.
		        closeProgress();
		        break;
		   case ServiceMsg.ON_MSG_GET_MOVIE_RANK_LIST: // movie list received
		    int indication = msg.getData().getInt("indication");
		    // The rank type comes from the reply, not from the field type, so the footer follows
		    // the list that actually arrived.
		    int rankType   = msg.getData().getInt("type");
		    Log.i("click", "rankType==" + rankType);
		    closeProgress();
		    if(indication > 0){
				ArrayList<HashMap<String , Object>> list = serv.getListItem();
				// pageIndex has already been moved on past the page just received when it is
				// passed here.
				adapter.update(list, type, pageIndex);
				adapter.notifyDataSetChanged();
				//Rank types 0, 1 and 2 (day, week, month) have no more data button
				if(rankType != 0 
						&& rankType != 1
						&& rankType != 2){
					moreView.setVisibility(View.VISIBLE);
				}else{
					moreView.setVisibility(View.GONE);
				}
				
		    }else if(indication < 0){
		    	//Request is failed
		    	GuiUtil.applyNotify(getActivity(), Const.INET_MOVIE_GETRESOURCE_FAILURE, false);
		    }
	        break;
	     default:
	        break;
	  
		   }
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes every item is a map, as the adapter holds; "magnet" and "douban_url"
		// are read from it.
		HashMap<String , Object> map = (HashMap<String , Object>)movieListView.getItemAtPosition(position);
		magnet = (String)map.get("magnet");
		Log.i("click", "onItemClick magnet ==" + magnet);
		douban_url = (String)map.get("douban_url");
		// A null douban_url throws here; an empty one means there is no detail page for the item.
		if(!douban_url.isEmpty()){
			Log.i("click", "!douban_url.isEmpty() magnet ==" + magnet);
			Intent intent = new Intent(getActivity(), MovieDetailActivity.class);
			intent.putExtra("query", douban_url);
			intent.putExtra("magnet", magnet);
			// The activity starts the detail screen, so any result goes to the activity with
			// request code 0.
			getActivity().startActivityForResult(intent, 0);
		}else{
			//Download torrent file directly	
		    showProgress("loading...");
			// The reply arrives as ON_MSG_REQUEST_PARTITION_INFO and is handled in onHandleMessage
			// using magnet.
			ss.getPartitionsAsync();
		}
		
	}
	
	  public class msetOnClickListener implements android.view.View.OnClickListener{
	      public void onClick(View v){
	        int id = v.getId();
	        switch(id){
	        // Compares the clicked view id with a layout id.
	        case R.layout.movie:
	        	if(null!=popupWindow)
	        	{
	        		popupWindow.dismiss();
	        	}
	        	break;
	        case R.id.meiju_btn:
	        	    Log.i(TAG , "click meiju_btn");
	        	    showProgress(Const.INET_MOVIE_SEARCHING);
					title.setText(R.string.INET_MOVIE_CATEGORY_MEIJU);
					// A category pages as the latest films do: the list starts over at its first
					// page, and more asks for its next ones.
					type = 3;
					pageIndex = 1;
					serv.getMoviceListAsync(type , pageIndex);
					pageIndex++;
					popupWindow.dismiss();
					break;
	        case R.id.hanju_btn:
					title.setText(R.string.INET_MOVIE_CATEGORY_HANJU);
				    showProgress(Const.INET_MOVIE_SEARCHING);
					title.setText(R.string.INET_MOVIE_CATEGORY_HANJU);					
					type = 4;
					pageIndex = 1;
					serv.getMoviceListAsync(type , pageIndex);
					pageIndex++;
					popupWindow.dismiss();
					break;
	        case R.id.riju_btn:
					title.setText(R.string.INET_MOVIE_CATEGORY_RIJU);
				 	showProgress(Const.INET_MOVIE_SEARCHING);
					title.setText(R.string.INET_MOVIE_CATEGORY_RIJU);
					type = 5;
					pageIndex = 1;
					serv.getMoviceListAsync(type , pageIndex);
					pageIndex++;
					popupWindow.dismiss();
					break;
	        case R.id.d_show_btn:
					title.setText(R.string.INET_MOVIE_CATEGORY_DSHOW);
					showProgress(Const.INET_MOVIE_SEARCHING);
					title.setText(R.string.INET_MOVIE_CATEGORY_DSHOW);
					type = 6;
					pageIndex = 1;
					serv.getMoviceListAsync(type , pageIndex);
					pageIndex++;
					popupWindow.dismiss();
					break;
	        case R.id.lastest_movie_btn:
	            showProgress(Const.INET_MOVIE_SEARCHING);
				title.setText(R.string.TITLE_INET_MOVIE_LATEST);
				type = -1;
				pageIndex = 1;
				serv.getMoviceListAsync(type , pageIndex);
				pageIndex++;
				popupWindow.dismiss();
				break;
	        case R.id.monthly_ranking_btn:
	            showProgress(Const.INET_MOVIE_SEARCHING);
	        	title.setText(R.string.TITLE_INET_MOVIE_RANKING_MONTH);
	        	popupWindow.dismiss();
	        	type = 2;
	        	pageIndex = 1;
				// The rankings are requested as page 0 and pageIndex is not moved on. The reply
				// hides the footer for these types, so no further page is asked for.
				serv.getMoviceListAsync(type , 0);
				break;
	        case R.id.weekly_rank_btn:
	            showProgress(Const.INET_MOVIE_SEARCHING);
	        	title.setText(R.string.TITLE_INET_MOVIE_RANKING_WEEK);
	        	type = 1;
	        	pageIndex = 1;
		    	serv.getMoviceListAsync(type , 0);
				popupWindow.dismiss();
				break;
	        case R.id.dayly_rank_btn:
	            showProgress(Const.INET_MOVIE_SEARCHING);
	        	title.setText(R.string.TITLE_INET_MOVIE_RANKING_DAY);
	        	type = 0;
	        	pageIndex = 1;
	        	serv.getMoviceListAsync( type , 0);
				popupWindow.dismiss();
				break;
	        case R.id.copyright_btn:
	        	if(blnShowViewStub==false){
	        		viewStub.setVisibility(View.VISIBLE);
	        		blnShowViewStub = true;
	        	}else{
	        		blnShowViewStub = true;
	        		viewStub.setVisibility(View.GONE);
	        		blnShowViewStub = false;
	        	}
	        	break;
	        case	R.id.bt_load:
	        	// With a searchKey it pages through the search results for it, else through the
	        	// list of type. Each click moves pageIndex forward by one.
	        	if(searchKey == null){
	        		showProgress(Const.INET_MOVIE_SEARCHING);
		        	serv.getMoviceListAsync(type , pageIndex);
	        		pageIndex++;
	        	}else{
	            	showProgress(Const.INET_MOVIE_SEARCHING);
	            	serv.searchMoviceListAsync(searchKey , pageIndex);
	            	pageIndex++;
	        	}
	        	break;
	        case R.id.ok:
                // top and top1 are read but not used; the popup positions itself from the view.
                int top = v.getTop();
		        showPopupWindow(v);
		        break;
		    case R.id.search_movie:
		    	// The search runs in its own activity and not in this list.
		    	Intent intent = new Intent(getActivity(), MoiveSearchMovieActivity.class);
	            getActivity().startActivity(intent);
		    	break;
		    case R.id.more_movie:
                int top1 = v.getTop();
		        showPopupWindow(v);
		        break;
	        default:
		        break;
	        }
	      }
	  }
	
}
