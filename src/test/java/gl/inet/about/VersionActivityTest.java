package gl.inet.about;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import gl.inet.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

	@Test
	public void showsTheManifestVersionName() {
		VersionActivity av = Robolectric.setupActivity(VersionActivity.class);
		TextView version = (TextView) av.findViewById(R.id.version_msg);
		assertEquals("Version: 1.0", version.getText().toString());
	}
}
