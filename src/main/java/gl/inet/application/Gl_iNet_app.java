/*
 * Holds a static reference to the running Application, set in onCreate; getInstance returns null
 * before that.
 */
package gl.inet.application;

import android.app.Application;

public class Gl_iNet_app extends Application {
	/**
	 * Application对象
	 */
	private static Gl_iNet_app moAappInstance;

	public static Gl_iNet_app getInstance() {
		return moAappInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		moAappInstance = this;
	}

}
