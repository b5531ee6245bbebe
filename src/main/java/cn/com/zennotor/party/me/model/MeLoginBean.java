/*
 * Holds one login result: token, auth, password flag, mobile and message. It is marked for ORMLite
 * storage and can be passed between components as a Parcelable. The fields have getters only; in
 * the tests instances are filled from JSON by Gson. Parceling writes the RbBean id first, then the
 * five strings, and the parcel constructor reads them back in the same order.
 */
package cn.com.zennotor.party.me.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.zennotor.lib.core.model.RbBean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录用户信息，由 ORMLite 存储（MeHelper），并通过 Intent 以 "loginBean" 传递。
 * 登录返回：token（登录成功）、auth（需设置或输入密码时的凭证）、password（"0" 未设置密码，"1" 已设置）、
 * mobile、msg（失败时的提示信息）
 */
@DatabaseTable
public class MeLoginBean extends RbBean implements Parcelable {

    @DatabaseField
    private String token;
    @DatabaseField
    private String auth;
    @DatabaseField
    private String password;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String msg;

    public MeLoginBean() {
    }

    /**
     * The read order must match writeToParcel exactly: id, token, auth, password, mobile, msg;
     * swapping two reads would silently swap values.
     */
    protected MeLoginBean(Parcel in) {
        // The row id from RbBean travels too, so a copy rebuilt from a parcel still refers to the
        // same database row.
        set_id(in.readLong());
        token = in.readString();
        auth = in.readString();
        password = in.readString();
        mobile = in.readString();
        msg = in.readString();
    }

    public String getToken() {
        return token;
    }

    public String getAuth() {
        return auth;
    }

    public String getPassword() {
        return password;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(get_id());
        dest.writeString(token);
        dest.writeString(auth);
        dest.writeString(password);
        dest.writeString(mobile);
        dest.writeString(msg);
    }

    /**
     * Parcelable requires this CREATOR; it is what rebuilds the bean when it is read back, for
     * example with getParcelableExtra.
     */
    public static final Creator<MeLoginBean> CREATOR = new Creator<MeLoginBean>() {
        @Override
        public MeLoginBean createFromParcel(Parcel in) {
            return new MeLoginBean(in);
        }

        @Override
        public MeLoginBean[] newArray(int size) {
            return new MeLoginBean[size];
        }
    };
}
