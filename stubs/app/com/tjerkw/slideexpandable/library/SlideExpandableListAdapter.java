/* Stand-in for the slide-expandable list library: wraps a ListAdapter so that a toggle view in
 * each row shows or hides that row's expandable view. One row is open at a time. */
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class SlideExpandableListAdapter implements ListAdapter {
	private final ListAdapter wrapped;
	private final int toggleId;
	private final int expandableId;
	/** id of a second view in the row that toggles it as well, or 0 for none */
	private final int secondToggleId;
	private int openPosition = -1;
	private View openView;

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleId, int expandableId) {
		this(wrapped, toggleId, expandableId, 0);
	}

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleId, int expandableId,
			int secondToggleId) {
		this.wrapped = wrapped;
		this.toggleId = toggleId;
		this.expandableId = expandableId;
		this.secondToggleId = secondToggleId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		final View expandable = row.findViewById(expandableId);
		if (expandable == null) {
			return row;
		}
		// A recycled row may have been open for another position.
		expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
		if (position == openPosition) {
			openView = expandable;
		}
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(position, expandable);
			}
		};
		View toggleView = row.findViewById(toggleId);
		if (toggleView != null) {
			toggleView.setOnClickListener(toggle);
		}
		View secondToggle = secondToggleId == 0 ? null : row.findViewById(secondToggleId);
		if (secondToggle != null) {
			secondToggle.setOnClickListener(toggle);
		}
		return row;
	}

	/**
	 * Shows and hides the expandable view at once, with no slide animation, whereas the library
	 * animates it open and shut.
	 */
	private void toggle(int position, View expandable) {
		if (position == openPosition) {
			expandable.setVisibility(View.GONE);
			openPosition = -1;
			openView = null;
			return;
		}
		if (openView != null && openView != expandable) {
			openView.setVisibility(View.GONE);
		}
		expandable.setVisibility(View.VISIBLE);
		openPosition = position;
		openView = expandable;
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}
}
