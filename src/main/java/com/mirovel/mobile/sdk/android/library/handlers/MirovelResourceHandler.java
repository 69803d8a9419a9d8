/*
 * Resource call handler that adds a typed success callback carrying the response headers.
 */
package com.mirovel.mobile.sdk.android.library.handlers;

import java.util.List;

import retrofit.client.Header;

public interface MirovelResourceHandler<T> extends MirovelErrorResourceHandler {
  void resourceSuccess(T resource,List<Header> headers);
}
