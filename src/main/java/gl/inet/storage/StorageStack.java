/*
 * Hosts a storage controller inside a nested fragment container: onCreate adds one
 * StorageController, parented to this stack, to the child fragment manager under tag "0", and
 * onCreateView supplies the controller_stack layout that holds that container.
 */
package gl.inet.storage;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseController;
import gl.inet.home.R;

public class StorageStack extends BaseController{
    private StorageController   storageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start, because on recreation the child fragment manager
        // restores the controller itself, and adding it again would create a second copy.
        if (savedInstanceState == null) {
            storageView = new StorageController();
            storageView.setParent(this);
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.add(R.id.simple_fragment, storageView,"0").commit();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        View v = inflater.inflate(R.layout.controller_stack, container, false);
        return v;
    }
    
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
