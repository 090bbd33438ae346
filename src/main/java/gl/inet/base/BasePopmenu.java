/*
 * Builds a popup menu of text rows inside an inflated layout and shows it in a PopupWindow at a
 * given spot. Rows are kept in a list whose positions are the indexes used by setSelect,
 * setTextColor and setOnClickListener. setBackground and setTextSize must be called before
 * addMenu, since each row copies those values when it is made. Separators go into the layout but
 * not into the row list, so a row's index can differ from its child position in the layout.
 */
package gl.inet.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import gl.inet.home.R;

import java.util.ArrayList;

public class BasePopmenu {

	private Activity activity;
	private LinearLayout layout;
	private PopupWindow menu;
	private ArrayList<TextView> menuList;
	private int size;
	private int width;
	private int height;
	private int backgroundResid;
	private int foucusResid;
	private int select;
	private int textSize;

	/**
	 * The width is used as given, in pixels, but the height is scaled by screen density: a height
	 * of 40 at density 1.5 gives rows 60 pixels tall.
	 */
	public BasePopmenu(Activity av, int width, int height) {
		this.activity = av;

		// Map density
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float dpi = dm.density;
		menuList = new ArrayList<TextView>();

		this.width = width;
		this.height = (int) (height * dpi);

		LayoutInflater inflater = activity.getLayoutInflater();
		View v = inflater.inflate(R.layout.base_popup_menu, null);

		v.setBackgroundColor(Color.GRAY);

		layout = (LinearLayout) v.findViewById(R.id.base_popup_menu);
		size = 0;
	}

	/**
	 * The select field starts at 0, so the first call restores row 0's normal background. A stale
	 * index left after clear is skipped by the size check, and -1 changes nothing.
	 */
	public void setSelect(int select) {
		if (select != -1) {
			if (this.select < menuList.size()) {
				TextView old = menuList.get(this.select);
				old.setBackgroundResource(backgroundResid);
			}
			this.select = select;
			TextView newer = menuList.get(select);
			newer.setBackgroundResource(foucusResid);
		}
	}

	public void setBackground(int id1, int id2) {
		backgroundResid = id1;
		foucusResid = id2;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	public void clear() {
		size = 0;
		menuList.clear();
		layout.removeAllViews();
	}

	public TextView addMenu(String text) {
		TextView textView = new TextView(activity);
		textView.setText(text);
		// Ids count up from 0 and are reset by clear, so a row's id equals its index in menuList.
		textView.setId(size++);

		LayoutParams lp1 = new LayoutParams(width, height);
		textView.setLayoutParams(lp1);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(2, 2, 2, 2);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundResource(backgroundResid);
		textView.setTextSize(textSize);

		layout.addView(textView, lp1);
		menuList.add(textView);
		return textView;
	}

	public void addSeperator() {
		View v = new View(activity);
		LayoutParams lp1 = new LayoutParams(width, 1);
		v.setLayoutParams(lp1);
		v.setBackgroundColor(Color.LTGRAY);
		layout.addView(v, lp1);
	}

	/**
	 * Every row is reset to black first, so only the row at index keeps the given color.
	 */
	public void setTextColor(int color, int index) {

		for (int i = 0; i < menuList.size(); i++) {
			menuList.get(i).setTextColor(Color.BLACK);
		}

		menuList.get(index).setTextColor(color);
	}

	public void setOnClickListener(int id, View.OnClickListener l) {
		TextView v = menuList.get(id);
		v.setOnClickListener(l);
	}

	/**
	 * A new PopupWindow is made on each call. The background drawable and outside-touchable flag
	 * let a touch outside the window close it.
	 */
	public void show(View v, int gravity, int x, int y) {
		menu = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setOutsideTouchable(true);

		menu.showAtLocation(v, gravity, x, y);

	}

	/**
	 * Returns false before the first show, when no window exists yet.
	 */
	public boolean isShowing() {
		return menu != null ? menu.isShowing() : false;
	}

	public void dismiss() {
		if (menu != null) {
			menu.dismiss();
		}
	}
}
