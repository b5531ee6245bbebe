/*
 * Sends every request as an HTTP POST through one process-wide OkHttp client and hands each
 * outcome to an HttpCallBack on the thread that runs the static Handler. The send overloads all
 * end in the five-argument send, which builds a form or multipart body with doParams, enqueues the
 * call, and puts the raw body text or a failure code into a Message. The sendCoat overloads first
 * wrap the parameters in a CoatOutBean whose data is encrypted with a fresh IV. The handler then
 * unwraps a msgid envelope or a decrypted CoatInBean and converts the payload with Gson to the
 * callback's generic type. The shared state is the static client, Gson, Handler, request counter,
 * and the IV held in EncryptConfig.
 */
package cn.com.zennotor.lib.core.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.zennotor.lib.core.RbApplication;
import cn.com.zennotor.lib.core.config.AppInitConfigure;
import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.encryption.Aes;
import cn.com.zennotor.lib.core.encryption.EncryptConfig;
import cn.com.zennotor.lib.core.model.CoatInBean;
import cn.com.zennotor.lib.core.model.CoatOutBean;
import cn.com.zennotor.lib.core.tool.DeviceUtils;
import cn.com.zennotor.lib.core.tool.LogUtils;
import cn.com.zennotor.lib.core.ui.IRefreshingView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.Proxy;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络通讯模块的实现
 *
 * 本类同时做了线程切换的处理，网络请求在后台线程中执行，结果通过Handler分发给回调函数
 */

public class RbHttp implements IHttp {

    /**
     * Log tag passed to every LogUtils.v call in this class.
     */
    private static final String TAG = "==GXRB==RbHttp";

    /** 标识网络请求成功的消息代码 */
    public static final int RETURN_SUCCESS = 3;

    /** 标识网络请求失败的消息代码 */
    public static final int RETURN_FAILED = 4;

    /**
     * Not assigned anywhere in this class, so subclasses that need a base address override
     * getRootUrl.
     */
    private String rootUrl = "";

    /**
     * Static, so numbering runs across all instances; send reads it and then increments it, and
     * doParams logs requestIndex - 1 to match.
     */
    private static int requestIndex = 0;    // 调试用，访问链接的下标

    /**
     * Static and built at most once by initHttpClient until clear sets it back to null.
     */
    private static OkHttpClient httpClient;

    /** json解析用 */
    private static Gson gson = new Gson();

    /** 证书文件对应的TrustManager，由getSSLContext设置 */
    private X509TrustManager trustManager;

    /**
     * Created during static initialisation, so the constructor without a Looper binds it to the
     * Looper of the thread that first loads RbHttp, and every callback runs there. The Message's
     * obj is always a CallBackMessage. For successes, the data Bundle holds "result" and
     * "hasCoatData"; for failures, arg1 holds the code.
     */
    private static Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public synchronized boolean handleMessage(Message msg) {
            Bundle msgData = msg.getData();
            CallBackMessage backMessage = (CallBackMessage) msg.obj;
            HttpCallBack callBack = backMessage.getCallBack();

            // The refreshing view is switched off before any branch, so it also stops on failures
            // and on early breaks.
            IRefreshingView refreshingView = backMessage.getRefreshingView();
            if(null != refreshingView) {
                refreshingView.setRefreshing(false);
            }
            switch (msg.what) {
                case RETURN_SUCCESS:
                    String result = msgData.getString("result");
                    CoatInBean inBean = null;
                    boolean hasCoatData = msgData.getBoolean("hasCoatData");

                    // An HttpCoatCallBack takes precedence over hasCoatData, and inBean stays null
                    // on this path. For example, {"msgid":"1","msg":"ok","result":"[]"} leaves
                    // result as "[]". An empty object or a parse error gives -9, and any other
                    // msgid gives 11 with the server's msg.
                    if(callBack instanceof HttpCoatCallBack) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.length() == 0) {
                                callBack.onFailure(new DataException(-9));
                                break;
                            }
                            // Compares against the string "1", so the success test is a text match
                            // on the msgid value.
                            boolean success = String.valueOf(1).equals(jsonObject.getString("msgid"));
                            if(!success) {
                                callBack.onFailure(new DataException(11, jsonObject.getString("msg")));
                                break;
                            }
                            result = jsonObject.getString("result");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailure(new DataException(-9));
                            break;
                        }
                    } else if (hasCoatData) {
                        // Used for requests sent through sendCoat. decodeData returns null when
                        // the body is not a CoatInBean or decryption throws, and that maps to -9.
                        // A code other than "1" maps to 11, and the whole bean is attached to the
                        // exception.
                        inBean = decodeData(result);
                        if (inBean == null) {
                            callBack.onFailure(new DataException(-9));
                            break;
                        }
                        boolean success = String.valueOf(1).equals(inBean.getCode());
                        if (!success) {
                            DataException dataException = new DataException(11, inBean.getMsg());
                            dataException.setCoatInBean(inBean);
                            callBack.onFailure(dataException);
                            break;
                        }
                        result = inBean.getData();
                    }

                    // A callback typed as String receives the unwrapped text as it is, without
                    // Gson and without the two-argument onSuccess.
                    Type t = callBack.getGeneric();
                    if (t.equals(String.class)) {
                        callBack.onSuccess(result);
                        break;
                    }
                    Object obj = null;
                    try {
                        // Gson also returns null without throwing for some inputs, such as an
                        // empty string, and that case falls through to the same failure 10 below.
                        obj = gson.fromJson(result, t);
                    } catch (JsonParseException e) {
                        LogUtils.v(TAG, e.getMessage());
                        // On a parse error the raw text is appended to network.txt under the
                        // client log path before failure code 10 is reported.
                        String netLogFilePath = RbConst.CLIENT_LOG_PATH + File.separator + "network.txt";
                        File networkFile = new File(netLogFilePath);
                        LogUtils.output(networkFile, "Json解析出错：" + result);
                    }

                    // For a decoded CoatInBean, the two-argument onSuccess runs first. After it,
                    // the callback still receives either onFailure(10) when obj is null or the
                    // one-argument onSuccess.
                    if (hasCoatData && inBean != null) {
                        callBack.onSuccess(inBean, obj);
                    }

                    if (null == obj) {
                        callBack.onFailure(new DataException(10));
                        break;
                    }
                    callBack.onSuccess(obj);
                    break;
                case RETURN_FAILED:
                    // Only -10 (network error or request body failure) and 11 (HTTP status not
                    // successful) are posted in this class; any other arg1 calls nothing.
                    int failureType = msg.arg1;
                    switch (failureType) {
                        case -10:
                            callBack.onFailure(new DataException(-10));
                            break;
                        case 11:
                            String errorMsg = msg.getData().getString("msg");
                            callBack.onFailure(new DataException(11, errorMsg));
                            break;
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });


    /**
     * Each construction calls initHttpClient, but the static client is built only when it is
     * currently null.
     */
    public RbHttp() {
        initHttpClient();
    }

    /**
     * 初始化连接客户端
     */
    private void initHttpClient() {
        if (null == httpClient) {
            // The timeouts are fixed here at 20 s for connect and 15 s each for read and write.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS);
            // The base getProxy returns null, so no proxy is set unless a subclass overrides the
            // hook.
            Proxy proxy = getProxy();
            if (null != proxy) {
                builder.proxy(proxy);
            }
            // getSSLContext also assigns trustManager, so it must run before the next line reads
            // that field. When it returns null, OkHttp keeps its default trust settings.
            SSLContext sslContext = getSSLContext();
            if (null != sslContext) {
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            }

            httpClient = builder.build();
        }
    }

    /**
     * Hook for subclasses; its result is read once, while the client is built.
     */
    protected Proxy getProxy() {
        return null;
    }

    /**
     * 读取HTTPS认证证书并设置SSLContext
     *
     * @return 认证后的SSLContext
     */
    private SSLContext getSSLContext() {
        // Without a configured certificate name, nothing is loaded and null is returned.
        SSLContext sslContext = null;
        String certificateName = getCertificateName();
        if (TextUtils.isEmpty(certificateName)) {
            return null;
        }

        try {
            CertificateFactory cf = CertificateFactory
                    .getInstance("X.509");

            // The certificate is read from the application's assets under the configured name.
            InputStream caInput =
                    new BufferedInputStream(RbApplication.get().getApplication().getAssets().open(certificateName));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca="
                        + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null gives an empty in-memory KeyStore, so the single asset
            // certificate, stored under alias "ca", is its only entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            // Only the first trust manager is kept for OkHttp's sslSocketFactory call, while the
            // SSLContext is initialised with the full array.
            trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            sslContext = SSLContext.getInstance("TLS");
            // Create an SSLContext that uses our TrustManager
            sslContext.init(null, tmf.getTrustManagers(), null);

        } catch (Exception e) {
            // Any failure while reading the certificate or building the context is printed and not
            // rethrown.
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * 获得服务器证书文件的文件名
     *
     * @return 证书文件名
     */
    private String getCertificateName() {
        return AppInitConfigure.get().getCertificationName();
    }

    /**
     * 解析结果
     * @param result 结果字符串
     * @return 解析后的bean
     */
    private static CoatInBean decodeData(String result) {
        // Both the null result and the parse exception end in null, since inBean is only assigned
        // when fromJson returns normally.
        CoatInBean inBean = null;
        try {
            inBean = gson.fromJson(result, CoatInBean.class);
            if (inBean == null) return null;
        } catch (Exception e) {
            return inBean;
        }
        // The IV from the response replaces the stored one before decryption, because decryption
        // reads it back from EncryptConfig. Outgoing requests make their own IV.
        EncryptConfig.setEncryptIV(inBean.getIv());

        // When data is null, the bean is returned undecrypted, but the IV from the response has
        // already replaced the stored one.
        String ciphertext = inBean.getData();
        if (ciphertext != null) {
            try {
                byte[] key = EncryptConfig.getEncryptKeys();
                // Decryption happens only when AppInitConfigure reports encryption on; otherwise
                // the data is kept as received. Either way, a failure here makes the method return
                // null.
                if (AppInitConfigure.get().isEncrypted()) {
                    ciphertext = Aes.decText(ciphertext, key, EncryptConfig.getEncryptIV().getBytes());
                }
                inBean.setData(ciphertext);
                LogUtils.v(TAG, "onResponse.result.cleartext：" + inBean);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return inBean;
    }

    /**
     *  发送请求并指定解析类型
     *
     * @param url 地址
     * @param callBack 回调函数
     * @param <T> 泛型类型
     */
    @Override
    public <T> void send(String url, HttpCallBack<T> callBack) {
        // The overloads add defaults step by step: no refreshing view, then no params, then form
        // encoding.
        send(url, null, callBack);
    }

    /**
     * 发送请求并指定解析类型
     *
     * @param url 地址
     * @param refreshingView 刷新器
     * @param callBack 回调函数
     * @param <T> 泛型类型
     */
    @Override
    public <T> void send(String url, @Nullable IRefreshingView refreshingView, HttpCallBack<T> callBack) {
        send(url, null, refreshingView, callBack);
    }

    /**
     * 以表单提交方式发送请求并指定解析类型
     *
     * @param url 地址
     * @param params 主体
     * @param refreshingView 刷新器
     * @param callBack 回调函数
     * @param <T> 泛型类型
     */
    @Override
    public <T> void send(String url, @Nullable Object params, @Nullable IRefreshingView refreshingView, HttpCallBack<T> callBack) {
        send(url, params, refreshingView, true, callBack);
    }

    /**
     * 发送请求并指定解析类型<br/>
     * 所有请求都通过此方法，使用post方式
     *
     * @param url 请求URL
     * @param refreshingView 接收刷新操作
     * @param callBack 接收请求响应结果
     * @param <T> 泛型
     */
    @Override
    public <T> void send(String url, @Nullable Object params, @Nullable IRefreshingView refreshingView, boolean isForm, HttpCallBack<T> callBack) {
        // Pairs the callback with the optional refreshing view so the handler can reach both from
        // msg.obj.
        final CallBackMessage backMessage = new CallBackMessage();
        backMessage.setCallBack(callBack);

        // The view is switched on here and switched off again by the handler, whatever the result.
        if (null != refreshingView) {
            refreshingView.setRefreshing(true);
            backMessage.setRefreshingView(refreshingView);
        }
        // Captured before the increment so the logs for this request all share one number. For
        // example, with requestIndex at 4, this request logs as [4] and the counter becomes 5.
        final int currentIndex = requestIndex;
        requestIndex ++;

        // The path is appended to getRootUrl() without inserting a separator.
        String requestUrl = getRootUrl() + url;
        LogUtils.v(TAG, String.format("url[%s]: %s" , currentIndex, requestUrl));

        Request.Builder reqBuilder = new Request.Builder();
        // Null params become an empty Bundle, so doParams still sends uuid and, if set, branch.
        if(null == params) {
            params = new Bundle();
        }
        // This is read later inside onResponse to choose the decoding path in the handler. It
        // belongs to this request alone.
        final boolean hasCoatData = (params instanceof CoatOutBean);
        // If building the body throws, nothing is sent and the callback gets -10.
        try {
            RequestBody body = doParams(params, isForm);
            reqBuilder.post(body);
        } catch (Exception e) {
            e.printStackTrace();
            // Posted straight to the handler, so the callback learns about the failure
            // asynchronously even though nothing was enqueued.
            mHandler.obtainMessage(RETURN_FAILED, -10, 0, backMessage).sendToTarget();
            return;
        }
        Request request = reqBuilder.url(requestUrl).build();

        // Created once per request and filled by whichever of onFailure or onResponse OkHttp calls
        // for this call.
        final Message message = new Message();
        message.obj = backMessage;

        // OkHttp runs these callbacks on its own threads, so results only reach the HttpCallBack
        // through mHandler.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = RETURN_FAILED;
                message.arg1 = -10;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    message.what = RETURN_SUCCESS;
                    Bundle bundle = new Bundle();

                    ResponseBody body = response.body();
                    // string() reads the whole body into memory and closes it.
                    String result = body.string();
                    LogUtils.v(TAG, String.format("onResponse.result[%s]: %s", currentIndex, result));

                    bundle.putString("result", result);
                    bundle.putBoolean("hasCoatData", hasCoatData);

                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } else {
                    // The reason phrase of a status other than 2xx reaches the callback as
                    // DataException 11.
                    String msg = response.message();
                    response.close();
                    LogUtils.v(TAG, String.format("response.is.not.successful.msg[%s]: %s", currentIndex, msg));
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", msg);
                    message.what = RETURN_FAILED;
                    message.arg1 = 11;
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 发送请求文件
     *
     * @param url 地址
     * @param params 主体
     * @param refreshingView 刷新器
     * @param callBack 回调函数
     * @param <T> 泛型类型
     */
    @Override
    public <T> void sendFile(String url, Map<String, Object> params, @Nullable IRefreshingView refreshingView, HttpCallBack<T> callBack) {
        // Always multipart. A Map may hold File values, which are sent as file parts.
        send(url, params, refreshingView, false, callBack);
    }

    /**
     * 发送带校验前端信息的请求
     *
     * @param url 地址
     * @param params 主体
     * @param refreshingView 刷新器
     * @param isForm 是否表单提交
     * @param callBack 回调函数
     * @param <T> 泛型类型
     */
    @Override
    public <T> void sendCoat(String url, @Nullable Object params, @Nullable IRefreshingView refreshingView, boolean isForm, HttpCallBack<T> callBack) {
        sendCoat(url, params, null, refreshingView, isForm, callBack);
    }

    /**
     * 以表单提交方式发送带校验前端信息的请求
     * @param url 地址
     * @param params 主体
     * @param refreshingView 刷新器
     * @param callBack 回调函数
     * @param <T> 泛型类型
     */
    @Override
    public <T> void sendCoat(String url, @Nullable Object params, @Nullable IRefreshingView refreshingView, HttpCallBack<T> callBack) {
        sendCoat(url, params, refreshingView, true, callBack);
    }

    /**
     * 以表单提交方式发送带校验前端信息的请求
     * @param url 地址
     * @param params 主体
     * @param openParams 开放参数
     * @param refreshingView 刷新器
     * @param callBack 回调函数
     * @param <T> 泛型类型
     */
    @Override
    public <T> void sendCoat(String url, @Nullable Object params, @Nullable Bundle openParams, @Nullable IRefreshingView refreshingView, HttpCallBack<T> callBack) {
        sendCoat(url, params, openParams, refreshingView, true, callBack);
    }

    /**
     * 发送带校验前端信息的请求
     * @param url 地址
     * @param params 主体
     * @param openParams 开放参数
     * @param refreshingView 刷新器
     * @param isForm 是否表单提交
     * @param callBack 回调函数
     * @param <T> 泛型类型
     */
    @Override
    public <T> void sendCoat(String url, @Nullable Object params, @Nullable Bundle openParams,
                             @Nullable IRefreshingView refreshingView, boolean isForm, HttpCallBack<T> callBack) {
        // The CoatOutBean built here is what makes send mark the request hasCoatData, so the
        // handler decodes the reply with decodeData.
        CoatOutBean fullParams = createCoatOutBean(params, openParams);
        send(url, fullParams, refreshingView, isForm, callBack);
    }

    /**
     * 创建带校验前端信息的数据对象
     * @param params 主体
     * @param openParams 开放参数
     * @return 带校验前端信息的数据对象
     */
    private CoatOutBean createCoatOutBean(Object params, Bundle openParams) {
        // Sets appname, the enc flag, a new IV, the encrypted data and, when openParams is given,
        // an "open" field holding the JSON text of that Bundle unencrypted.
        CoatOutBean outBean = new CoatOutBean();
        outBean.setAppname(EncryptConfig.getAppName());
        outBean.setEnc(EncryptConfig.isEncryptForSubmit());
        // Each message gets a fresh IV, and data is encrypted with that same IV, so the server
        // can decrypt data with it.
        String iv = EncryptConfig.newEncryptIV();
        outBean.setIv(iv);
        outBean.setData(encryptParams(params, iv));
        if (null != openParams) {
            outBean.setOpen(bundleToJSONObject(openParams).toString());
        }

        return outBean;
    }

    /**
     * 数据主体加密
     * @param params 主体
     * @param iv 本条消息的IV
     * @return 加密后的String数据
     */
    private String encryptParams(Object params, String iv) {
        String enParams = null;
        // Bundles become JSON with uuid and time added. Other objects get the same two values
        // through reflection and are serialised with Gson. Null params arrive here from sendCoat
        // and take the reflection branch.
        if(params instanceof Bundle) {
            JSONObject jsonObject = bundleToJSONObject((Bundle) params);
            try {
                jsonObject.put("uuid", DeviceUtils.getUuid());
                // Time is in whole seconds; for example, 5123 ms gives "5".
                jsonObject.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                enParams = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // 为实体对象添加uuid和time
            Object newObj = addEssentialParamsForBean(params);
            enParams = gson.toJson(newObj);
        }
        // 加密
        LogUtils.v(TAG, "params.data.cleartext: " + enParams);
        try {
            byte[] key = EncryptConfig.getEncryptKeys();
            // Encryption depends on the same AppInitConfigure switch that decodeData reads, and it
            // uses this message's IV, not the one stored in EncryptConfig.
            if (AppInitConfigure.get().isEncrypted()) {
                enParams = Aes.encText(enParams, key, iv.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enParams;
    }

    /**
     * Bundle转JSONObject
     * @param bundle bundle
     * @return json对象
     */
    private JSONObject bundleToJSONObject(Bundle bundle) {
        // getString returns null for values that are not Strings, and putting null removes the
        // key, so such entries are left out of the JSON.
        JSONObject jsonObject = new JSONObject();
        Set<String> set = bundle.keySet();
        try {
            for (String key : set) {
                jsonObject.put(key, bundle.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 为实体对象添加UUID和TIME
     * @param obj 实体
     * @return 实体对象
     */
    private Object addEssentialParamsForBean(Object obj) {
        Class clz = obj.getClass();
        try {
            // Looking up uuid comes first; a bean without a uuid field throws here, and its time
            // field is then left unset too.
            Field field = clz.getDeclaredField("uuid");
            field.setAccessible(true);
            field.set(obj, DeviceUtils.getUuid());
            field = clz.getDeclaredField("time");
            field.setAccessible(true);
            field.set(obj, String.valueOf(System.currentTimeMillis() / 1000));
        } catch (NoSuchFieldException e) {
            // 实体没有该字段时忽略
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 构造参数
     *
     * @param params 参数主体
     * @return RequestBody
     */
    private RequestBody doParams(Object params, boolean isForm) throws Exception {
        // Relies on send having just incremented requestIndex; params.toString() also requires
        // params to be non-null, which send guarantees.
        LogUtils.v(TAG, String.format("params[%s]: %s" , requestIndex - 1, params.toString()));
        RequestBody body;
        // The branch value is read per request and added as a "branch" field in both body types
        // only when it is not empty.
        String serverBranch = AppInitConfigure.get().getServerBranch();

        if (isForm) {
            FormBody.Builder builder = new FormBody.Builder();

            // Bundle entries whose value is not a String read back as null and are skipped.
            if (params instanceof Bundle) {
                Bundle bundle = (Bundle) params;
                Set<String> keySets = bundle.keySet();
                for (String key : keySets) {
                    String value = bundle.getString(key);
                    if (null != value) {
                        builder.add(key, value);
                    }
                }
            } else {
                // Every declared field must hold a String or null. Any other type throws out of
                // doParams, and send then reports -10 without sending the request.
                Field[] fields = params.getClass().getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    String key = field.getName();
                    String value = (String)field.get(params);
                    if (null != value) {
                        builder.add(key, value);
                    }
                }
            }
            if (!TextUtils.isEmpty(serverBranch)) {
                builder.add("branch", serverBranch);
            }
            // uuid is always added last, after the caller's fields, so a bean or Bundle that
            // already has a uuid key sends it twice.
            builder.add("uuid", DeviceUtils.getUuid());
            body = builder.build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            if(params instanceof Bundle) {
                Bundle bundle = (Bundle)params;
                Set<String> keySets = bundle.keySet();
                for (String key : keySets) {
                    String value = bundle.getString(key);
                    if (null != value) {
                        builder.addFormDataPart(key, value);
                    }
                }
            } else if(params instanceof Map) {
                // The map's "Content-Type" entry sets the media type for every File part and falls
                // back to application/octet-stream when it is empty. Because that entry is itself
                // a non-null String, it is also sent as an ordinary form part.
                Map<String, Object> map = (Map)params;
                Set<String> keySets = map.keySet();
                for (String key : keySets) {
                    Object value = map.get(key);
                    if (value instanceof File) {
                        File file = (File)value;
                        String contentType = null;
                        String contentTypeKey = "Content-Type";
                        if (map.containsKey(contentTypeKey)) {
                            contentType = (String)map.get(contentTypeKey);
                        }
                        if (TextUtils.isEmpty(contentType)) {
                            contentType = "application/octet-stream";
                        }

                        builder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(contentType), file));
                    } else if (null != value) {
                        // Non-File values are sent as their toString() text, and null values are
                        // skipped.
                        builder.addFormDataPart(key, value.toString());
                    }
                }
            } else {
                // The same reflection rule as the form branch applies here: each declared field is
                // cast to String.
                Field[] fields = params.getClass().getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    String key = field.getName();
                    String value = (String)field.get(params);
                    if (null != value) {
                        builder.addFormDataPart(key, value);
                    }
                }
            }
            if (!TextUtils.isEmpty(serverBranch)) {
                builder.addFormDataPart("branch", serverBranch);
            }
            builder.addFormDataPart("uuid", DeviceUtils.getUuid());
            body = builder.build();
        }

        return body;
    }

    /**
     * 获得连接客户端
     *
     * @return 连接客户端
     */
    @Override
    public OkHttpClient getHttpClient() {
        // Returns the shared client, which is null after clear until an RbHttp constructor builds
        // it again.
        return httpClient;
    }

    /**
     * 清除所有缓存并销毁连接客户端
     */
    public void clear() {
        // When the client has a cache, it is deleted and a failed delete is only printed. After
        // that the static field is set to null, so send on any instance needs a new constructor
        // call first.
        Cache cache = httpClient.cache();
        if (null != cache) {
            try {
                cache.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        httpClient = null;
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    /**
     * Inner class carried as Message.obj from send to the handler; the refreshing view stays null
     * when the caller passed none.
     */
    private class CallBackMessage {
        private HttpCallBack callBack;
        private IRefreshingView refreshingView;

        public HttpCallBack getCallBack() {
            return callBack;
        }

        public void setCallBack(HttpCallBack callBack) {
            this.callBack = callBack;
        }

        public IRefreshingView getRefreshingView() {
            return refreshingView;
        }

        public void setRefreshingView(IRefreshingView refreshingView) {
            this.refreshingView = refreshingView;
        }
    }
}
