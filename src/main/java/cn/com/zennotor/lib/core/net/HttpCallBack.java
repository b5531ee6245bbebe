/*
 * Base callback for HTTP results. It keeps the response type argument so getGeneric can recover
 * it, and it handles errors with a default message.
 */
package cn.com.zennotor.lib.core.net;

import android.text.TextUtils;

import cn.com.zennotor.lib.core.RbApplication;
import cn.com.zennotor.lib.core.model.CoatInBean;
import cn.com.zennotor.lib.core.tool.Boast;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class HttpCallBack<T> {
    public abstract void onSuccess(T t);

    /**
     * 开启后台服务方案，后台服务收集的信息传递到前台
     *
     * @param coatInBean BackService想传递给前台的信息封装类
     * @param t
     */
    public void onSuccess(CoatInBean coatInBean, T t) {

    }

    public void onFailure(DataException e) {
        String errMsg = e.getMessage();
        // Only code 11 with a non-empty message shows a message; any other failure stays silent
        // unless overridden.
        if (e.getCode() == 11 && !TextUtils.isEmpty(errMsg)) {//默认提示自定义错误信息
            Boast.showText(RbApplication.get().getApplication(), errMsg);
        }
    }

    public Type getGeneric() {
        // Reads the subclass's direct superclass, so new HttpCallBack<User>(){} yields User; a raw
        // subclass fails the ParameterizedType cast.
        Type mySuperClass = getClass().getGenericSuperclass();
        return ((ParameterizedType) mySuperClass)
                .getActualTypeArguments()[0];
    }
}
