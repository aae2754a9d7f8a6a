/*
 * Starts Google Play in-app purchases through an IabHelper supplied by the caller, using one
 * shared instance reached through Handle.getInstance(); the private constructor keeps other code
 * from creating more.
 */
package com.elvano.zom3d;

import com.example.android.trivialdrivesample.util.IabHelper;

/**
 * @description: 充值类
 */
public class GooglePay {

    private static final String           TAG               = GooglePay.class
                                                            .getSimpleName();
    private IabHelper mHelper;

    private GooglePay(){
    }
    /**
     * @Description: 执行支付
     * @param pPayActivity 当前交易的Activity-UnityPlayerActivity
     * @param pHelper IabHelper对象
     * @param pProductID 支付的商品ID
     * @param pPurchaseFinishedListener 交易结束监听对象
     */
    public void startGoolPay(UnityPlayerActivity pPayActivity, IabHelper pHelper, String pProductID,
                             IabHelper.OnIabPurchaseFinishedListener pPurchaseFinishedListener)
    {
        // Uses request code 10001 and an empty developer payload; the outcome is reported to the
        // given listener, not returned.
        pHelper.launchPurchaseFlow(pPayActivity, pProductID, 10001,
                pPurchaseFinishedListener, "");
    }


    /**
     * 内部类持有唯一实例,通过 Handle.getInstance() 获取.
     */
    public static class Handle {
        /**
         * Created when Handle is first loaded, so the instance exists before any getInstance call
         * returns.
         */
        private static GooglePay googlePay  = new GooglePay();
        public static GooglePay getInstance() {
            return googlePay ;
        }
    }
}
