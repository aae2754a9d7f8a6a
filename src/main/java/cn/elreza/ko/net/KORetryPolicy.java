/*
 * Extends DefaultRetryPolicy so a request's timeout and retry count can be copied from an existing
 * policy and then overridden one field at a time. resolveViaNetwork builds one from the queue
 * default when a KORequest sets a non-negative retryCount or retryTimeoutMs.
 */
package cn.elreza.ko.net;

import cn.elreza.android.volley.DefaultRetryPolicy;
import cn.elreza.android.volley.RetryPolicy;
import cn.elreza.ko.log.Logger;

/**
 * Retry policy whose timeout and retry count can be set per request.
 **/
public class KORetryPolicy extends DefaultRetryPolicy {

  private final static Logger LOG = Logger.getLogger(KORetryPolicy.class);

  public KORetryPolicy(int pTimeoutMs, int pRetryCount) {
    super();
    this.mCurrentRetryCount = pRetryCount;
    this.mCurrentTimeoutMs = pTimeoutMs;
  }

  /**
   * Copies the other policy's current timeout and retry count, so each setter changes only its own
   * field.
   */
  public KORetryPolicy(RetryPolicy pPolicy) {
    super();
    this.mCurrentTimeoutMs = pPolicy.getCurrentTimeout();
    this.mCurrentRetryCount = pPolicy.getCurrentRetryCount();
  }



  public void setCurrentRetryCount(int pCount){
	  mCurrentRetryCount = pCount;
  }

  public void setCurrentTimeout(int pCurrentTimeout) {
    mCurrentTimeoutMs = pCurrentTimeout;
  }

}
