/*
 * Hosts the downloading screen. On first creation it adds a DownloadingController, given this
 * stack as parent, to the R.id.simple_fragment container of the controller_stack layout through
 * the child fragment manager.
 */
package gl.inet.download;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseController;
import gl.inet.home.R;

public class DownloadStack extends BaseController {

    private DownloadingController dlController;

    public DownloadStack() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the fragment manager brings the child back itself, so adding is skipped to
        // avoid a second copy, and dlController stays null.
        if (savedInstanceState == null) {
            dlController = new DownloadingController();
            dlController.setParent(this);
            
            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            ft.add(R.id.simple_fragment, dlController);
            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.controller_stack, container, false);
        return v;
    }

}
