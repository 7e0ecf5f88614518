package com.oblarix.loginui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.oblarix.loginlib.utils.GlobalEnvirment;
import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.loginui.utils.EoeProcessView;
import com.oblarix.mylibrary.R;

/**
 * The login UI. EoeActModel swaps its screens into root_vg.
 */
public class EoeLoginActivity extends Activity {

    private EoeProcessView yProcessView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_eoe_login);
        // The protocols, the cache file names and YiSaveToFile read the application from here.
        GlobalEnvirment.gAppContext = getApplication();
        EoeActModel.instance().init(this);
        EoeActModel.instance().showDefaultFrgmen();
    }

    public void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.root_vg, fragment).commit();
    }

    public void showProcessBar(String msg) {
        hideProcessBar();
        yProcessView = new EoeProcessView(this, msg);
        yProcessView.show();
    }

    public void hideProcessBar() {
        if (yProcessView != null) {
            yProcessView.dismiss();
            yProcessView = null;
        }
    }

    /**
     * Only the screens that can return take the back key; the others ignore it.
     */
    @Override
    public void onBackPressed() {
        if (EoeActModel.instance().dispatchBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        EoeActModel.instance().finishEvent();
    }
}
