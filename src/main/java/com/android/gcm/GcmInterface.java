/*
 * Callback that receives a message count after new messages are fetched.
 */
package com.android.gcm;

/**
 * 當收到推播訊息之後需要攜帶的資料
 */
public interface GcmInterface {
  
  public void onNotify(int count);
}
