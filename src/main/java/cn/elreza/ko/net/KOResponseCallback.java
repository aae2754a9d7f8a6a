package cn.elreza.ko.net;

/**
 * Callback for a request run by {@link KORequestWorker}.
 *
 * @param <R> the reply type
 */
public interface KOResponseCallback<R> {
    /** Called when the request starts. */
    void beforeRequestStart();

    /** Called with a reply whose status is success. */
    void onResponseSucceed(R pResult);

    /** Called with a reply whose status is failure. */
    void onResponseFailure(R pResult);

    /** Called when no usable reply was received. */
    void onRequestError(int pErrorCode, String pErrMsg);

    /** Called last, after any of the above. */
    void afterResponseEnd();
}
