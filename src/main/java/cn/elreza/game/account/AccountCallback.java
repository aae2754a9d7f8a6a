/*
 * Callbacks for account login and bind outcomes. Most carry the channel, and the two failure
 * callbacks also carry a return code and message.
 */
package cn.elreza.game.account;

public interface AccountCallback {

    void onAccountChanged(int channel);
    void onAccountLoginSucc(int channel);
    void onAccountBindSucc(int channel);
    void onAccountLoginCanceled(int channel);
    void onAccountBindFailed(int retCode, String msg, int channel);
    void onAccountLoginFailed(int retCode, String msg, int channel);
    void onAccountBindedBefore(int type, String msg);
}
