/*
 * A callback that receives each result, either parsed data with the server's message or null data
 * with an error text.
 */
package com.tq.shequ.api;

public interface ResponseCallback {

  public void onResult(BasicResponse data, String err);

}
