/*
 * Wraps one spinner-style ProgressDialog bound to the given activity; because it is not
 * cancelable, the user cannot dismiss it, and hideLoading closes it.
 */
package cn.elreza.game.zommando.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 模态的加载中提示.
 */
public class VSLoading {

    private final ProgressDialog mDialog;

    public VSLoading(Activity pActivity) {
        mDialog = new ProgressDialog(pActivity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
    }

    public void showLoading() {
        mDialog.show();
    }

    public void hideLoading() {
        mDialog.dismiss();
    }
}
