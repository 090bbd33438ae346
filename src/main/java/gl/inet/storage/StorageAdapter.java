/*
 * Binds a list of storage entries to three row layouts for a ListView owned by a
 * StorageController. Each entry is a map holding "title", "info" and an integer "type" of 0, 1 or
 * 2. getView inflates a new row or reuses a recycled one, and records that row's child views in a
 * parallel list of maps under "holder.*" keys. It then reads the views back from that list to set
 * the icon, text, colours and button state. Buttons on type 1 and type 2 rows post Messages
 * carrying the row position to the given Handler, so the handler's owner performs rename, delete,
 * share and cancel-share.
 */
package gl.inet.storage;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StorageAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Parallel to list by position: entry n receives the views currently showing row n. It is
	 * supplied by the caller, so it must hold a map at every index list has, or getView's
	 * get(position) throws.
	 */
	ArrayList<HashMap<String, Object>> marraylistHashMap = null;
	/**
	 * The same list object the caller passed in, so reset empties the caller's list as well. Type
	 * 2 entries also need an Integer "share".
	 */
	private ArrayList<HashMap<String, Object>> list;
	private int selectItem = -1;
	/**
	 * Set to -1 by reset and otherwise only through setIndexRemoved; this class only stores and
	 * returns it.
	 */
	private int indexRemoved;
	private Handler handler;
	/**
	 * The handler's owner must use these same values for what. SHARE_FILE, DISSHARE_FILE and
	 * DELETE_FILE put the position in arg1, while RENAME_FILE sends title and pos in a Bundle.
	 */
	private static final int SHARE_FILE = 100;
	private static final int DISSHARE_FILE = 101;
	private static final int RENAME_FILE = 102;
	private static final int DELETE_FILE = 103;
	protected StorageController ctrl;

	/**
	 * Holder for type 0 rows: an icon and two text lines, with no buttons.
	 */
	public final class ViewHolderDef {
		public TextView title;
		public TextView info;
		public ImageView img;
		public int position;
		public LinearLayout btnLayout;
	}

	/**
	 * Holder for type 1 rows: a directory icon, an expandable area opened by dropdown, and delete
	 * and rename buttons.
	 */
	public final class ViewHolderTwo {
		public TextView title;
		public TextView info;
		public ImageView img;
		public View dropdown;
		public LinearLayout linearlayout_storage_list;// 折叠内容布局
		public Button delete;
		public Button rename;
		public int position;
		public LinearLayout btnLayout;
	}

	/**
	 * Holder for type 2 rows: like type 1, plus share and cancel-share buttons.
	 */
	public final class ViewHolderFour {
		public TextView title;
		public TextView info;
		public ImageView img;
		public View dropdown;
		public LinearLayout linearlayout_storage_list;// 折叠内容布局
		public Button share;
		public Button cancel_share;
		public Button delete;
		public Button rename;
		public int position;
		public LinearLayout btnLayout;
	}

	/**
	 * The inflater comes from the controller's activity, so the controller must already be
	 * attached to an activity when the adapter is built.
	 */
	public StorageAdapter(StorageController storageController,
			ArrayList<HashMap<String, Object>> array, Handler ha,
			ArrayList<HashMap<String, Object>> marraylistHashMap2) {
		layoutInflater = LayoutInflater.from(storageController.getActivity());
		list = array;
		ctrl = storageController;
		handler = ha;
		this.marraylistHashMap = marraylistHashMap2;
	}

	public void reset() {
		list.clear();
		indexRemoved = -1;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than throwing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when an earlier entry is removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// toString on a missing "title" or "info" throws NullPointerException here, outside every
		// try block, so the exception reaches the ListView.
		HashMap<String, Object> map = list.get(position);
		final String title = map.get("title").toString();
		final String info = map.get("info").toString();
		final Integer type = (Integer) map.get("type");

		ViewHolderDef holderdef = null;
		ViewHolderTwo holder = null;
		ViewHolderFour holderfour = null;

		// A fresh row: inflate the layout for its type, fill a holder, copy the same views into
		// this position's map, and tag the view with the holder.
		if (view == null) {
			try {
				// A type other than 0, 1 or 2 matches no case and leaves view null; a null type
				// fails on unboxing and is caught below.
				switch (type) {
				case 0:
					view = layoutInflater.inflate(
							R.layout.storage_listitem_contian_none, parent,
							false);

					holderdef = new ViewHolderDef();

					holderdef.title = (TextView) view
							.findViewById(R.id.default_storage_title);

					holderdef.info = (TextView) view
							.findViewById(R.id.default_storage_detail_info);
					holderdef.img = (ImageView) view
							.findViewById(R.id.default_storage_image);
					holderdef.position = position;

					marraylistHashMap.get(position).put(
							"holder.title",
							(TextView) view
									.findViewById(R.id.default_storage_title));
					marraylistHashMap
							.get(position)
							.put("holder.info",
									(TextView) view
											.findViewById(R.id.default_storage_detail_info));
					marraylistHashMap.get(position).put(
							"holder.img",
							(ImageView) view
									.findViewById(R.id.default_storage_image));
					view.setTag(holderdef);
					break;
				case 1:
					view = layoutInflater.inflate(
							R.layout.storage_listitem_contian_two_item, parent,
							false);

					holder = new ViewHolderTwo();

					holder.title = (TextView) view
							.findViewById(R.id.two_storage_title);

					holder.info = (TextView) view
							.findViewById(R.id.two_storage_detail_info);
					holder.img = (ImageView) view
							.findViewById(R.id.two_storage_image);
					holder.position = position;
					holder.linearlayout_storage_list = (LinearLayout) view
							.findViewById(R.id.storage_expandable);
					holder.dropdown = view
							.findViewById(R.id.storage_expandable_toggle_button);

					holder.delete = (Button) view
							.findViewById(R.id.two_storage_delete);
					holder.rename = (Button) view
							.findViewById(R.id.two_storage_rename);

					marraylistHashMap.get(position).put(
							"holder.title",
							(TextView) view
									.findViewById(R.id.two_storage_title));
					marraylistHashMap.get(position).put(
							"holder.info",
							(TextView) view
									.findViewById(R.id.two_storage_detail_info));
					marraylistHashMap.get(position).put(
							"holder.img",
							(ImageView) view
									.findViewById(R.id.two_storage_image));
					marraylistHashMap.get(position).put(
							"holder.layout",
							(LinearLayout) view
									.findViewById(R.id.storage_expandable));
					marraylistHashMap
							.get(position)
							.put("holder.drop",
									view.findViewById(R.id.storage_expandable_toggle_button));
					marraylistHashMap.get(position).put(
							"holder.delete",
							(Button) view.findViewById(R.id.two_storage_delete));
					marraylistHashMap.get(position).put(
							"holder.rename",
							(Button) view.findViewById(R.id.two_storage_rename));

					view.setTag(holder);
					break;
				case 2:
					view = layoutInflater.inflate(
							R.layout.storage_listitem_contian_four_item,
							parent, false);

					holderfour = new ViewHolderFour();

					holderfour.title = (TextView) view
							.findViewById(R.id.four_storage_title);
					holderfour.info = (TextView) view
							.findViewById(R.id.four_storage_detail_info);
					holderfour.img = (ImageView) view
							.findViewById(R.id.four_storage_image);
					holderfour.position = position;
					holderfour.linearlayout_storage_list = (LinearLayout) view
							.findViewById(R.id.storage_expandable);
					holderfour.dropdown = view
							.findViewById(R.id.storage_expandable_toggle_button);

					// four category have 4 buttons
					holderfour.share = (Button) view
							.findViewById(R.id.four_share);
					holderfour.cancel_share = (Button) view
							.findViewById(R.id.four_cancel_share);
					holderfour.delete = (Button) view
							.findViewById(R.id.four_delete);
					holderfour.rename = (Button) view
							.findViewById(R.id.four_rename);

					marraylistHashMap.get(position).put(
							"holder.title",
							(TextView) view
									.findViewById(R.id.four_storage_title));
					marraylistHashMap.get(position).put(
							"holder.info",
							(TextView) view
									.findViewById(R.id.four_storage_detail_info));
					marraylistHashMap.get(position).put(
							"holder.img",
							(ImageView) view.findViewById(R.id.four_storage_image));
					marraylistHashMap.get(position).put(
							"holder.layout",
							(LinearLayout) view
									.findViewById(R.id.storage_expandable));
					marraylistHashMap
							.get(position)
							.put("holder.drop",
									view.findViewById(R.id.storage_expandable_toggle_button));
					marraylistHashMap.get(position).put(
							"holder.cancel",
							(Button) view.findViewById(R.id.four_cancel_share));
					marraylistHashMap.get(position).put(
							"holder.share",
							(Button) view.findViewById(R.id.four_share));
					marraylistHashMap.get(position).put(
							"holder.delete",
							(Button) view.findViewById(R.id.four_delete));
					marraylistHashMap.get(position).put(
							"holder.rename",
							(Button) view.findViewById(R.id.four_rename));
					view.setTag(holderfour);
					break;

				}
			} catch (Exception e) {
				// A failed inflation or lookup prints the trace and returns the view as it stands,
				// possibly null or untagged.
				e.printStackTrace();
				return view;
			}
		} else {
			// The ListView only hands back views of the same getItemViewType, so the tag's holder
			// class matches type.
			try {
				switch (type) {
				case 0:
					holderdef = (ViewHolderDef) view.getTag();
					break;
				case 1:
					holder = (ViewHolderTwo) view.getTag();
					break;
				case 2:
					holderfour = (ViewHolderFour) view.getTag();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return view;
			}

		}

		try {
			ImageView mimg;
			TextView mtitle;
			TextView minfo;
			Button mbtn1;
			Button mbtn2;
			Button mbtn3;
			Button mbtn4;

			// Views are read from this row's entry in marraylistHashMap, not from the holder. The
			// holder fills that entry whenever it holds no views or another view's, so the entry
			// follows the recycled view passed in.
			switch (type) {
			case 0:
				mimg = (ImageView) marraylistHashMap.get(position).get(
						"holder.img");
				mtitle = (TextView) marraylistHashMap.get(position).get(
						"holder.title");
				minfo = (TextView) marraylistHashMap.get(position).get(
						"holder.info");
				// For example, row 0 first inflates view A and its map stores A's image. After
				// scrolling, A is reused for row 7, and row 0 later gets view B. B's image differs
				// from A's, so every key is rewritten to B's views.
				if (mimg != holderdef.img) {
					marraylistHashMap.get(position).put("holder.img",
							holderdef.img);
					marraylistHashMap.get(position).put("holder.title",
							holderdef.title);
					marraylistHashMap.get(position).put("holder.info",
							holderdef.info);
				}
				mimg = (ImageView) marraylistHashMap.get(position).get(
						"holder.img");
				mtitle = (TextView) marraylistHashMap.get(position).get(
						"holder.title");
				minfo = (TextView) marraylistHashMap.get(position).get(
						"holder.info");
				// Text colours are set on every bind because a recycled view keeps whatever state
				// it last had.
				mimg.setImageResource(R.drawable.drive);
				mtitle.setText(title);
				minfo.setText(info);
				mtitle.setTextColor(Color.DKGRAY);
				minfo.setTextColor(Color.GRAY);
				break;

			case 1:
				mimg = (ImageView) marraylistHashMap.get(position).get(
						"holder.img");
				mtitle = (TextView) marraylistHashMap.get(position).get(
						"holder.title");
				minfo = (TextView) marraylistHashMap.get(position).get(
						"holder.info");
				View drop = (View) marraylistHashMap.get(position).get(
						"holder.drop");
				View layout = (View) marraylistHashMap.get(position).get(
						"holder.layout");
				mbtn3 = (Button) marraylistHashMap.get(position).get(
						"holder.delete");
				mbtn4 = (Button) marraylistHashMap.get(position).get(
						"holder.rename");

				if (mimg != holder.img) {
					marraylistHashMap.get(position).put("holder.img",
							holder.img);
					marraylistHashMap.get(position).put("holder.title",
							holder.title);
					marraylistHashMap.get(position).put("holder.info",
							holder.info);
					marraylistHashMap.get(position).put("holder.drop",
							holder.dropdown);
					marraylistHashMap.get(position).put("holder.layout",
							holder.linearlayout_storage_list);
					marraylistHashMap.get(position).put(
							"holder.delete",holder.delete);
					marraylistHashMap.get(position).put("holder.rename",
							holder.rename);
				}
				mimg = (ImageView) marraylistHashMap.get(position).get(
						"holder.img");
				mtitle = (TextView) marraylistHashMap.get(position).get(
						"holder.title");
				minfo = (TextView) marraylistHashMap.get(position).get(
						"holder.info");
				drop = (View) marraylistHashMap.get(position).get(
						"holder.drop");
				layout = (View) marraylistHashMap.get(position).get(
						"holder.layout");
				mbtn3 = (Button) marraylistHashMap.get(position).get(
						"holder.delete");
				mbtn4 = (Button) marraylistHashMap.get(position).get(
						"holder.rename");

				// Type 1 rows always show the directory icon; only the toggle visibility depends
				// on the title.
				mimg.setImageResource(R.drawable.storage_directory);
				String tis = map.get("title").toString();

				// Only a row titled exactly download hides its dropdown toggle and expandable
				// area; a view recycled for another row shows its toggle again.
				if (tis.equals("download")) {
					drop.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
				} else {
					drop.setVisibility(View.VISIBLE);
				}

				mtitle.setText(title);
				minfo.setText(info);
				mtitle.setTextColor(Color.DKGRAY);
				minfo.setTextColor(Color.GRAY);
				// The listener is replaced on every bind, so a recycled button reports the title
				// and position of the row it shows now, not its first row.
				mbtn4.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = RENAME_FILE;
						Bundle b = new Bundle();
						b.putString("title", title);
						b.putInt("pos", position);
						Log.i("click", "msg rename");
						msg.setData(b);
						handler.sendMessage(msg);
					}
				});
				// Delete sends only the position in arg1; the receiver must look up the entry
				// itself.
				holder.delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = DELETE_FILE;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				});

				break;
			case 2:
				mimg = (ImageView) marraylistHashMap.get(position).get(
						"holder.img");
				mtitle = (TextView) marraylistHashMap.get(position).get(
						"holder.title");
				minfo = (TextView) marraylistHashMap.get(position).get(
						"holder.info");
				drop = (View) marraylistHashMap.get(position).get(
						"holder.drop");
				layout = (View) marraylistHashMap.get(position).get(
						"holder.layout");
				mbtn3 = (Button) marraylistHashMap.get(position).get(
						"holder.delete");
				mbtn4 = (Button) marraylistHashMap.get(position).get(
						"holder.rename");
				mbtn1 = (Button) marraylistHashMap.get(position).get(
						"holder.share");
				mbtn2 = (Button) marraylistHashMap.get(position).get(
						"holder.cancel");
				if (mimg != holderfour.img) {
					marraylistHashMap.get(position).put("holder.img",
							holderfour.img);
					marraylistHashMap.get(position).put("holder.title",
							holderfour.title);
					marraylistHashMap.get(position).put("holder.info",
							holderfour.info);
					marraylistHashMap.get(position).put("holder.drop",
							holderfour.dropdown);
					marraylistHashMap.get(position).put("holder.layout",
							holderfour.linearlayout_storage_list);
					marraylistHashMap.get(position).put(
							"holder.delete",
							holderfour.delete);
					marraylistHashMap.get(position).put("holder.rename",
							holderfour.rename);
					marraylistHashMap.get(position).put("holder.cancel",
							holderfour.cancel_share);
					marraylistHashMap.get(position).put("holder.share",
							holderfour.share);
				}
				mimg = (ImageView) marraylistHashMap.get(position).get(
						"holder.img");
				mtitle = (TextView) marraylistHashMap.get(position).get(
						"holder.title");
				minfo = (TextView) marraylistHashMap.get(position).get(
						"holder.info");
				drop = (View) marraylistHashMap.get(position).get(
						"holder.drop");
				layout = (View) marraylistHashMap.get(position).get(
						"holder.layout");
				mbtn3 = (Button) marraylistHashMap.get(position).get(
						"holder.delete");
				mbtn4 = (Button) marraylistHashMap.get(position).get(
						"holder.rename");
				mbtn1 = (Button) marraylistHashMap.get(position).get(
						"holder.share");
				mbtn2 = (Button) marraylistHashMap.get(position).get(
						"holder.cancel");

				// A share value of 0 disables and greys the cancel-share button and shows the
				// plain file icon. Any other value enables cancel-share in white and shows the
				// shared-file icon. A missing "share" throws and is caught below, leaving the row
				// partly bound.
				int share = (Integer) map.get("share");
				if (share == 0) {
					mimg.setImageResource(R.drawable.storage_file);
					mbtn2.setEnabled(false);
					mbtn2.setTextColor(Color.GRAY);
				} else {
					mbtn2.setEnabled(true);
					mbtn2.setTextColor(Color.WHITE);
					mimg.setImageResource(R.drawable.storage_file_share);
				}

				mtitle.setText(title);
				minfo.setText(info);
				mtitle.setTextColor(Color.DKGRAY);
				minfo.setTextColor(Color.GRAY);

				// All four listeners are reset on each bind, so each one captures the position for
				// the current row only.
				mbtn1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = SHARE_FILE;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				});
				mbtn2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = DISSHARE_FILE;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				});
				mbtn4.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = RENAME_FILE;
						Bundle b = new Bundle();
						b.putString("title", title);
						b.putInt("pos", position);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				});
				mbtn3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = DELETE_FILE;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				});

				break;
			}

		} catch (Exception e) {
			// Any binding error is printed and the view is still returned, possibly showing text
			// or state left from a previous row.
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// The value is used as a recycler slot index, so it must lie in 0..getViewTypeCount()-1.
		// Here that is 0 to 2, matching the three cases in getView.
		return (Integer) list.get(position).get("type");
	}

	@Override
	public int getViewTypeCount() {
		// One count for each of the three row layouts that getView inflates.
		return 3;
	}

	/**
	 * Only stores the value.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getIndexRemoved() {
		return indexRemoved;
	}

	/**
	 * Lets the caller record which index it removed, for later reading through getIndexRemoved.
	 */
	public void setIndexRemoved(int indexRemoved) {
		this.indexRemoved = indexRemoved;
	}

}
