/*
 * Declares the request operations that deliver results through an HttpCallBack<T>. Each send
 * overload narrows the full form, which takes a request object, an optional IRefreshingView and an
 * error-tip flag. sendCoat follows the same pattern but adds an optional Bundle. sendFile takes a
 * parameter map for upload. Callers that need lower-level access can get the base URL and the
 * shared OkHttpClient; RbDownloadTask, for example, downloads through such a client.
 */
package cn.com.zennotor.lib.core.net;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.zennotor.lib.core.ui.IRefreshingView;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 网络请求接口
 * <p>
 * 网络请求规定
 * Normal Requst Body:
 * {@code
 * {
 * "status": "true",
 * "message": "",
 * "timestamp": 1465974425974,
 * "data": [
 * {
 * "id": 17,
 * "username": "admin"
 * },
 * {
 * "id": 18,
 * "username": "admin2"
 * }
 * ]
 * }
 * <p>
 * <p>
 * }
 */
public interface IHttp {
    <T> void send(String uri, @Nullable Object obj, @Nullable IRefreshingView refreshingView, boolean isShowErrorTip, HttpCallBack<T> callBack);

    <T> void send(String uri, @Nullable Object obj, @Nullable IRefreshingView refreshingView, HttpCallBack<T> callBack);

    <T> void send(String uri, @Nullable IRefreshingView refreshingView, HttpCallBack<T> callBack);

    <T> void send(String uri, HttpCallBack<T> callBack);

    <T> void sendCoat(String uri, @Nullable Object obj, @Nullable Bundle bundle, @Nullable IRefreshingView refreshingView, boolean isShowErrorTip, HttpCallBack<T> callBack);

    <T> void sendCoat(String uri, @Nullable Object obj, @Nullable Bundle bundle, @Nullable IRefreshingView refreshingView, HttpCallBack<T> callBack);

    <T> void sendCoat(String uri, @Nullable Object obj, @Nullable IRefreshingView refreshingView, boolean isShowErrorTip, HttpCallBack<T> callBack);

    <T> void sendCoat(String uri, @Nullable Object obj, @Nullable IRefreshingView refreshingView, HttpCallBack<T> callBack);

    String getRootUrl();

    OkHttpClient getHttpClient();

    <T> void sendFile(String uri, Map<String, Object> params, @Nullable IRefreshingView refreshingView, final HttpCallBack<T> callBack);

}
