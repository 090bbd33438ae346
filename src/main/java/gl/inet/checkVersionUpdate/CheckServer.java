/*
 * An Activity base whose installApk opens a package file with the system viewer for the Android
 * package MIME type, which starts the installer. setActivity must be called first, because the
 * activity it receives, not this one, starts the intent.
 */
package gl.inet.checkVersionUpdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Base of the update screen: hands a downloaded package to the system's package installer.
 */
public class CheckServer extends Activity {
	private Activity activity;

	/** The activity that starts the installer. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Starts the package installer for the package file. */
	public void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
