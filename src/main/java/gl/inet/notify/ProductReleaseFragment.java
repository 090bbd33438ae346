/*
 * Shows the "product" entries of the notification list held by the NotifyService singleton, in a
 * list with pull-to-refresh and load-more. onCreateView fills productNotifyItems from the service,
 * builds a NotifyAdapter over it and wires the list listeners. A tap marks the item viewed, queues
 * its id through handler to ns.viewNotify, and opens NotifyItemDetailActivity on the item's "html"
 * page. Refresh and load-more only wait a second off the UI thread, so the items change only when
 * the view is rebuilt. Registering in onCreate lets the service deliver onHandleMessage results
 * until onDestroy.
 */
package gl.inet.notify;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.charon.pulltorefreshlistview.PullToRefreshListView;

import gl.inet.base.BaseController;
import gl.inet.common.NotifyService;
import gl.inet.common.ServiceMsg;
import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductReleaseFragment extends BaseController{
	private NotifyService ns= NotifyService.getInstance();	
	private View v;
	private NotifyAdapter adapter;
	/**
	 * Built along with the fragment, so it posts to the creating thread's looper. A what-2 message
	 * carries a notification id in obj, and ns.viewNotify runs only after the click handler that
	 * sent it has returned.
	 */
	private Handler handler = new Handler(){
		 @Override
	        public void handleMessage(Message msg)
	        {
	            super.handleMessage(msg);
	            switch(msg.what)
	            {
	            	case 2:
	            		ns.viewNotify(msg.obj.toString());
	            		break;
	            	
	            }
	        }
	};
	private PullRefreshAndLoadMoreListView mPullRefreshAndLoadMoreListView;
	ArrayList<HashMap<String, Object>> list = null;
	private ArrayList<HashMap<String, Object>> productNotifyItems = new ArrayList<HashMap<String, Object>>();
	private static int mtag;
	private NotifyService RS = NotifyService.getInstance();
	/**
	 * The tag goes into the static mtag, so the latest call overwrites one value shared by every
	 * instance instead of storing it per fragment.
	 */
	public static ProductReleaseFragment newInstance(int tag) {
        ProductReleaseFragment productReleaseFragment = new ProductReleaseFragment();
        mtag = tag;
        return productReleaseFragment;
	}
	public static ProductReleaseFragment newInstance() {
		ProductReleaseFragment productReleaseFragment = new ProductReleaseFragment();
		return productReleaseFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ns.registerController(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Gone (the phone turned, say): its messages would find no activity.
		ns.unRegisterController(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// getData must come before initView, which builds the adapter over productNotifyItems.
		// findView must also come first, because initView sets listeners on the list view it
		// finds.
		v = inflater.inflate(R.layout.notify,null);
		getData();
		findView();
		initView();
		
		// If nothing matched, for example when the service held only "promotion" and "software"
		// entries, the placeholder image R.id.img is shown.
		if(productNotifyItems.size() == 0){
			ImageView i = (ImageView)v.findViewById(R.id.img);
			i.setVisibility(v.VISIBLE);
		}
		return v;
	}

	private void findView(){

		mPullRefreshAndLoadMoreListView = (PullRefreshAndLoadMoreListView) v.findViewById(R.id.palmlv);
	}

	/**
	 * Keeps each map whose "tag" is "product", in service order. Every map needs a "tag" entry
	 * since equals is called on it, and an empty service list leaves productNotifyItems empty.
	 */
	private void getData(){
		productNotifyItems.clear();
		list = ns.getListItem();
		for(int i = 0;i<list.size();i++){
			HashMap<String,Object> map = list.get(i);
			if(map.get("tag").equals("product")){		
				// Category 3 is written into the map object itself, so the same map reached
				// through list carries it too.
				map.put("categroy", 3);
				productNotifyItems.add(map);
			}
		}
		
	
	}
	
	private void initView(){		
		adapter = new NotifyAdapter(ProductReleaseFragment.this,productNotifyItems,handler);
		adapter.setListView(mPullRefreshAndLoadMoreListView);
		mPullRefreshAndLoadMoreListView.setAdapter(adapter);

		mPullRefreshAndLoadMoreListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Fetches nothing: the background thread sleeps one second, then
						// onPostExecute, on the UI thread, closes the refresh header.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								// 模拟 访问网络
								SystemClock.sleep(1000);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								/**
								 * 提示用户 网络加载完毕 本例中 没有真正的 访问网络, 所以，什么都没发生..
								 */
								mPullRefreshAndLoadMoreListView.onRefreshComplete();
							}
						}.execute();
					}
				});

		mPullRefreshAndLoadMoreListView
				.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// A new task is made per request, as an AsyncTask instance can execute
						// only once.
						new LoadDataTask().execute();
					}
				});
		mPullRefreshAndLoadMoreListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// List position p maps to item p-2, so position 2 opens the first item;
						// the header (0), the picture row (1) and a footer hold none.
						if (position >= 2 && position - 2 < productNotifyItems.size()) {
                            /*标记已读*/
                            productNotifyItems.get(position-2).put("viewed", "1");
                            HashMap<String, Object> map = productNotifyItems.get(position-2);
                            final String idd = map.get("id").toString();
                            map.put("viewed", "1");
                            // Queuing through handler defers ns.viewNotify(idd) until this
                            // handler, including the startActivity call below, has finished.
                            Message msg = new Message();
                            msg.obj = idd;
                            msg.what = 2;
                            handler.sendMessage(msg);
                            HashMap<String, Object> mmap = new HashMap<String, Object>();
							mmap.put("id", "1");
							// Receives the raw list position, not the item index position-2.
							adapter.updateView(position, mmap);
							String URL = productNotifyItems.get(position-2).get("html").toString();
							
							Intent intent = new Intent();
							intent.setClass(getActivity(), NotifyItemDetailActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putString("url", URL);
							intent.putExtras(mBundle);
							startActivity(intent);
						}

					}
				});

	}
	  /**
	   * Acts only on a successful ON_MSG_GET_NOTIFY_LIST. A bundle without "success" reads as
	   * false, so such a message is ignored.
	   */
	  @Override
	    protected void onHandleMessage(Message msg){
	        Bundle b = msg.getData();
	        boolean ret = b.getBoolean("success");
	        switch(msg.what)
	        {
	            case ServiceMsg.ON_MSG_GET_NOTIFY_LIST:
	            	if(ret){
	            		// The flag handed to updateNotifyStatus is the inverse of what
	            		// hasNoViewedNofity returns, passed along with the host activity.
	            		boolean hasNewRelease = !ns.hasNoViewedNofity();
		            	ns.updateNotifyStatus(hasNewRelease,getActivity());
		            }
	            	break;
	        }
	    }

		/**
		 * Adds no items: it waits a second, then redraws the current productNotifyItems and closes
		 * the load-more footer.
		 */
		private class LoadDataTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				// Cancellation is checked once, before sleeping, so a cancel during the sleep
				// still waits the full second.
				if (!isCancelled()) {
					SystemClock.sleep(1000);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
								
				adapter.notifyDataSetChanged();
				mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
				super.onPostExecute(result);
			}

			@Override
			protected void onCancelled() {
				// A cancelled task skips onPostExecute, so the footer is closed here as well, or
				// it would stay in its loading state.
				mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
			}
		}


}
