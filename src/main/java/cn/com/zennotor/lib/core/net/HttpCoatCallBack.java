/*
 * Callback subtype that keeps single-argument onSuccess(T) as its required hook.
 */
package cn.com.zennotor.lib.core.net;

/**
 * 通过startService方式的http请求回调接口，只能用onSuccess接收回传转递的数据
 *
 * @param <T>
 */
public abstract class HttpCoatCallBack<T> extends HttpCallBack<T> {
    public abstract void onSuccess(T t);
}
