package cn.elreza.ko.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether a network is connected and notifies listeners when connectivity changes.
 */
public class NetWorkManager {
    /** Network type passed to listeners when no network is active. */
    public static final int NETWORK_TYPE_NONE = -1;

    /**
     * Eager singleton, so the process has one receiver and one listener list.
     */
    private static final NetWorkManager INSTANCE = new NetWorkManager();

    /**
     * Copy-on-write lets a listener register or unregister inside onNetWorkChanged without
     * breaking the loop in notifyListeners.
     */
    private final List<INetWorkChangeListener> mListeners = new CopyOnWriteArrayList<INetWorkChangeListener>();
    private Context mContext;
    private BroadcastReceiver mReceiver;

    private NetWorkManager() {
    }

    public static NetWorkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and starts listening for connectivity changes (once).
     */
    public synchronized void init(Context pCtx) {
        // The application context keeps the registration from holding an activity. pCtx is used if
        // that returns null.
        Context tempAppCtx = pCtx.getApplicationContext();
        mContext = tempAppCtx != null ? tempAppCtx : pCtx;
        // Stops a second init from registering another receiver. A later call still replaces
        // mContext, but the receiver stays on the first one.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context pReceiverCtx, Intent pIntent) {
                    // Every connectivity broadcast notifies, so a listener may get the same type
                    // more than once.
                    notifyListeners();
                }
            };
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * True when the active network is connected; false before init or with no active network.
     */
    public boolean hasNetwork() {
        NetworkInfo tempInfo = getActiveNetworkInfo();
        return tempInfo != null && tempInfo.isConnected();
    }

    public void registerNetWorkChangeListener(INetWorkChangeListener pListener) {
        // Null and duplicate listeners are ignored, so each listener is called once per broadcast.
        if (pListener != null && !mListeners.contains(pListener)) {
            mListeners.add(pListener);
        }
    }

    public void unregisterNetWorkChangeListener(INetWorkChangeListener pListener) {
        mListeners.remove(pListener);
    }

    private NetworkInfo getActiveNetworkInfo() {
        // Before init there is no context, so this reports no network.
        if (mContext == null) {
            return null;
        }
        ConnectivityManager tempManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return tempManager == null ? null : tempManager.getActiveNetworkInfo();
    }

    private void notifyListeners() {
        NetworkInfo tempInfo = getActiveNetworkInfo();
        // A network that exists but is not connected is reported as NETWORK_TYPE_NONE.
        int tempType = (tempInfo != null && tempInfo.isConnected()) ? tempInfo.getType() : NETWORK_TYPE_NONE;
        for (INetWorkChangeListener listener : mListeners) {
            listener.onNetWorkChanged(tempType);
        }
    }

    /**
     * Listener for connectivity changes.
     */
    public interface INetWorkChangeListener {
        /**
         * @param pNetworkType the ConnectivityManager type of the active network, or {@link #NETWORK_TYPE_NONE}
         */
        void onNetWorkChanged(int pNetworkType);
    }
}
