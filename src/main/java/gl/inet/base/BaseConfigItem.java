/*
 * Base for one labelled setting on a form: it binds a label view and a value view inside a
 * container, and subclasses read and write the widgets. setConfig must run first, since it sets
 * layout, which the view getters and getConfig rely on. validate checks the stored value, not the
 * on-screen one, against an optional regex and shows a toast on a mismatch.
 */
package gl.inet.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseConfigItem {
	public static final String IP_VALIDATE_PATTERN = "(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}";
	/**
	 * Copied once when this class initializes, so it holds null if that happens before
	 * BaseConst.init.
	 */
	public static final String IP_ADDRESS_FORMAT_ERROR = BaseConst.IP_FORMAT_ERROR;

	public String key;
	public String label;
	public Object value;
	public boolean enabled;
	public int labelViewId;
	public int valueViewId;
	public Pattern validatePattern;
	public String validatePatternString;
	public String validateFailuredescription;
	public String validateSuccessDescription;
	public boolean needValidate;
	public View layout = null;
	protected Activity av;

	public void setActivity(Activity av) {
		this.av = av;
	}

	public void setNeedValidate(boolean validate) {
		this.needValidate = validate;
	}

	public BaseConfigItem(int labelViewId, int valueViewId, String label, String key, Object value) {
		this.needValidate = false;
		this.labelViewId = labelViewId;
		this.valueViewId = valueViewId;
		this.key = key;
		this.label = label;
		this.value = value;
	}

	public String valueString() {
		// A null value gives an empty string; otherwise surrounding whitespace is trimmed.
		return value != null ? value.toString().trim() : "";
	}

	public void setPattern(String patternString, String failureDescription, String successDescription) {
		this.validatePatternString = patternString;
		this.validatePattern = Pattern.compile(patternString);
		this.needValidate = true;
		this.validateFailuredescription = failureDescription;
		this.validateSuccessDescription = successDescription;
	}

	public boolean named(String name) {
		return key.equalsIgnoreCase(name);
	}

	protected abstract Object onGetConfigValue(View valueView);

	protected abstract void onSetConfigName(View nameView, String label);

	protected abstract void onSetConfigValue(View valueView, Object value);

	public void clear() {

	}

	/**
	 * Returns true when validation is off, and false with no toast when value or the pattern is
	 * null; otherwise it returns the match result after calling the matching hook.
	 */
	public boolean validate(Activity av) {
		if (!this.needValidate) {
			return true;
		}
		if (value != null && this.validatePattern != null) {
			Matcher m = this.validatePattern.matcher(value.toString());
			boolean valid = m.matches();
			if (!valid) {
				onValidateFailure(av);
			} else {
				onValidateSuccess(av);
			}
			return valid;
		}
		return false;
	}

	protected void onValidateFailure(Activity av) {
		// Shown centred; the duration set next overrides the long length passed here.
		Toast toast = Toast.makeText(av, this.validateFailuredescription, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	protected void onValidateSuccess(Activity av) {
	}

	public View getValueView() {
		// Both view getters return null until setConfig has set layout.
		return layout != null ? getView(valueViewId) : null;
	}

	public View getLableView() {
		return layout != null ? getView(labelViewId) : null;
	}

	public void setVisible(int visibility) {
		View v = getValueView();
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	public void setVisible(int id, int visibility) {
		View v = getView(id);
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	public View getView(int id) {
		return layout.findViewById(id);
	}

	public void setEnabled(boolean enabled) {
		View v = getValueView();
		if (v != null) {
			v.setEnabled(enabled);
			if (!enabled) {
				v.setBackgroundColor(Color.GRAY);
			}
		}
	}

	public Object getConfig() {
		// Reads through the subclass hook from the widget currently on screen; value is not
		// updated.
		View v = layout.findViewById(valueViewId);
		return v != null ? onGetConfigValue(v) : null;
	}

	public View setConfig(View v, int viewId, String label, Object value) {
		// The item's container is looked up inside v, then its label and value views inside that
		// container.
		this.layout = v.findViewById(viewId);

		TextView nameView = (TextView) layout.findViewById(labelViewId);
		this.onSetConfigName(nameView, label);

		View valueView = layout.findViewById(valueViewId);
		this.onSetConfigValue(valueView, value);

		return this.layout;
	}

	/**
	 * Same as the overload above, but fills the views from the stored label and value.
	 */
	public View setConfig(View v, int viewId) {
		this.layout = v.findViewById(viewId);

		TextView nameView = (TextView) layout.findViewById(labelViewId);
		this.onSetConfigName(nameView, label);

		View valueView = layout.findViewById(valueViewId);
		this.onSetConfigValue(valueView, value);

		return this.layout;
	}
}
