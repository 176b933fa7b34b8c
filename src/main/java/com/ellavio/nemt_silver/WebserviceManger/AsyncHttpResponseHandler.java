package com.ellavio.nemt_silver.WebserviceManger;

/**
 * The served android-async-http response handler under the name the files import.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
