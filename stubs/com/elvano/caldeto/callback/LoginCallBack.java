/*
 * Stand-in for the CaldeTo SDK's sign-in callback (the CaldeTo ads, sign-in, billing and
 * analytics SDK): told the outcome of CaldeToLogin.login.
 */
package com.elvano.caldeto.callback;

public interface LoginCallBack {

    void onSuccess(String msg);

    void onFaild(String msg);
}
