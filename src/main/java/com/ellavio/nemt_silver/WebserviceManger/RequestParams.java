package com.ellavio.nemt_silver.WebserviceManger;

/**
 * The served android-async-http request parameters under the name the files import.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
