/* Stand-in for the pull-to-refresh list library's load-more list: a PullToRefreshListView that
 * also calls OnLoadMoreListener once when the user scrolls to the last row, until
 * onLoadMoreComplete(). It adds no footer, so positions count only the one header. */
package com.charon.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class PullRefreshAndLoadMoreListView extends PullToRefreshListView
		implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean loadingMore;
	private int scrollState = SCROLL_STATE_IDLE;

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
		loadMoreAtEnd();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
		loadMoreAtEnd();
	}

	/**
	 * Only a scroll by the user counts (not a layout pass), and only on a list taller than the
	 * screen, so a pull down on a short list refreshes without loading more.
	 */
	private void loadMoreAtEnd() {
		if (scrollState != SCROLL_STATE_IDLE && onLoadMoreListener != null && !loadingMore
				&& getCount() > getHeaderViewsCount() && getLastVisiblePosition() == getCount() - 1
				&& canScrollList(-1)) {
			loadingMore = true;
			onLoadMoreListener.onLoadMore();
		}
	}
}
