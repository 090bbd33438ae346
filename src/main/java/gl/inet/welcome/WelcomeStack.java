/*
 * Acts as the container stack for the add-device flow. On a fresh start, onCreate creates a
 * WelcomeController and a RouteInfoController, both parented to this stack, and adds only the
 * WelcomeController to the child container. onCreateView supplies the controller_stack layout that
 * holds that container.
 */
package gl.inet.welcome;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseController;
import gl.inet.home.R;
import gl.inet.router.RouteInfoController;

public class WelcomeStack extends BaseController {
    private RouteInfoController editView;
    private WelcomeController   wc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is skipped on recreation, where the child fragment manager restores its own
        // fragments.
        if (savedInstanceState == null) {
        	editView = new RouteInfoController();
        	editView.setParent(this);
        	wc = new WelcomeController();
        	wc.setParent(this);
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.add(R.id.simple_fragment, wc);
            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        View v = inflater.inflate(R.layout.controller_stack, container, false);
        return v;
    }
}
