/*
 * Shows the app's version name in a text view, prefixed with "Version: ". The inherited back
 * button finishes the hosting activity, and the confirm button is hidden. getVersionName reads the
 * name from PackageManager using this app's own package name.
 */
package gl.inet.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.home.R;

public class VersionController extends BaseController implements View.OnClickListener {

    private TextView versionView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.version_layout, container, false);
        left.setVisibility(View.VISIBLE);
        left.setText(BaseConst.GUI_ACTION_BACK);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // INVISIBLE rather than GONE, so the confirm button still takes up its space and the title
        // bar keeps the same layout as on screens that show it.
        right.setVisibility(View.INVISIBLE);

        versionView = (TextView) v.findViewById(R.id.version_msg);
        versionView.setText("Version: "+ getVersionName());

        return v;
    }

    /**
     * Queries PackageManager for this app's own package with flags 0 and returns its versionName,
     * which the platform leaves null when the manifest declares none.
     */
    private String getVersionName() {
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        return version;
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }
}
