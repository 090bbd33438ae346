/*
 * Opens a single notification. On first creation it reads url, html and id from the launching
 * intent's extras and marks that id as viewed in the shared NotifyService. It then passes url and
 * html to a new NofityViewController by assigning its fields directly, and adds that controller.
 * The custom title bar is installed before super.onCreate, and on recreation the restored fragment
 * is kept instead of adding a new one.
 */
package gl.inet.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import gl.inet.common.NotifyService;
import gl.inet.home.R;

public class NofityActivity extends FragmentActivity {
    private NotifyService ns = NotifyService.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.controller_stack);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        // Only now: on recreation super.onCreate restores the fragment, whose onCreate looks up the
        // title bar.
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent i =  getIntent();
            // getExtras() returns null when the intent carries no extras, so callers must supply
            // the extras; a missing key reads as null.
            String url = i.getExtras().getString("url");
            String html = i.getExtras().getString("html");
            String id  = i.getExtras().getString("id");
            ns.viewNotify(id);
            NofityViewController vs = new NofityViewController();
            vs.html = html;
            vs.url = url;
            getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, vs).commit();
        }
    }
}
