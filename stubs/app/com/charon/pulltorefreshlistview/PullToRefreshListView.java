/* Stand-in for the pull-to-refresh list library: a ListView with one header row that calls
 * OnRefreshListener when the user pulls the list down from its top and lets go. */
package com.charon.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {
	private static final String PULL_TEXT = "Pull to refresh";
	private static final String RELEASE_TEXT = "Release to refresh";
	private static final String REFRESHING_TEXT = "Refreshing...";

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private final float pullDistance;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	/** y of the touch where the list was at its top, or -1 while no pull is tracked */
	private float startY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = 60 * context.getResources().getDisplayMetrics().density;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 12, 0, 12);
		header.setText(PULL_TEXT);
		// Not selectable, so a tap on the header reaches no OnItemClickListener.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText(PULL_TEXT);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && isAtTop()) {
				startY = ev.getY();
			}
			if (!refreshing && startY >= 0) {
				header.setText(isPulled(ev) ? RELEASE_TEXT : PULL_TEXT);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!refreshing && isPulled(ev) && onRefreshListener != null) {
				refreshing = true;
				header.setText(REFRESHING_TEXT);
				onRefreshListener.onRefresh();
			} else if (!refreshing) {
				header.setText(PULL_TEXT);
			}
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (!refreshing) {
				header.setText(PULL_TEXT);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isPulled(MotionEvent ev) {
		return startY >= 0 && isAtTop() && ev.getY() - startY >= pullDistance;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}
