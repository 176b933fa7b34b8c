package com.ellavio.nemt_silver.WebserviceManger;

/**
 * The app's HTTP client: the served android-async-http client under the name the files import.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
