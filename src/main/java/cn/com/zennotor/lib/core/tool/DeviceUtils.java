/*
 * Static helpers that read device facts through the application context from RbApplication.
 * getUuid and getOldUuid each derive an identifier on first use and store it in the same
 * preferences file under different keys, so later calls return the stored value. getUuid depends
 * on getIMEI, which checks the phone-state permission first. The remaining helpers report tablet
 * screen size and external storage state. They also read an EMUI version through reflection on
 * SystemProperties and look for root through build tags, a file check and the shell commands run
 * by canExecuteCommand.
 */
package cn.com.zennotor.lib.core.tool;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.com.zennotor.lib.core.RbApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 一些设备相关的工具类。
 */
public class DeviceUtils {
    // logcat
    public static final String TAG = "==GXRB==DeviceUtils";
    /**
     * SharedPreferences文件名。
     */
    protected static final String PREFS_FILE = "device_id.xml";

    /**
     * 保存设备id的key
     */
    protected static final String PREFS_DEVICE_ID = "device_id";

    /**
     * 获取设备唯一uuid，优先使用IMEI，其次androidId
     *
     * @return 获取设备唯一uuid
     */
    public static String getUuid() {
        String id = null;
        Context context = RbApplication.get().getApplication();
        // Mode 0 is Context.MODE_PRIVATE. getOldUuid uses the same file with its own key.
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        id = prefs.getString(PREFS_DEVICE_ID, null);

        // An id is derived only when none is stored yet. The order of preference is IMEI, then
        // ANDROID_ID, then a random UUID, so the stored value may be in any of those three forms.
        if (id == null) {
            // 权限 android.permission.READ_PHONE_STATE
            String imei = getIMEI();
            if (imei != null) {
                id = imei;
            } else {
                // 获取设备唯一uuid
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // 排除已知的无效androidId
                if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                    id = androidId;
                } else {
                    // A random id stays stable only because it is written to preferences below.
                    // Clearing app data removes it, and the next call makes a new one.
                    id = UUID.randomUUID().toString();
                }
            }
            // Write the value out to the prefs file
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * 获取设备唯一uuid，兼容旧版本的uuid
     *
     * @return 设备uuid
     */
    public static String getOldUuid() {
        // This key is kept apart from getUuid's key, so both ids can exist side by side. This
        // method always stores UUID text, while getUuid may store a raw IMEI or ANDROID_ID.
        String keyOldUuid = "old_device_id";
        Context context = RbApplication.get().getApplication();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        String id = prefs.getString(keyOldUuid, null);
        // A stored string is parsed back with UUID.fromString, which throws
        // IllegalArgumentException on malformed text. A fresh id is name-based (UUID version 3, an
        // MD5 of the UTF-8 bytes), so equal input strings always give equal UUIDs.
        UUID uuid;

        // 如果本地保存了uuid，直接生成
        if (id != null) {
            // Use the ids previously computed and stored in the prefs file
            uuid = UUID.fromString(id);
        } else {
            // 获取设备唯一uuid
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // androidId为null或为已知的无效值时，改用设备id
                if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    // 权限 android.permission.READ_PHONE_STATE
                    final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    // 获取电话uuid，wifi设备则会返回null
                    if (deviceId != null) {
                        uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                    } else {
                        uuid = UUID.randomUUID();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // utf8 is an alias of UTF-8, which every Java platform must support, so this
                // checked exception is only rethrown as an unchecked one.
                throw new RuntimeException(e);
            } catch (SecurityException e) {
                // getDeviceId without the permission, or from Android 10: as on a wifi device
                uuid = UUID.randomUUID();
            }

            // Write the value out to the prefs file
            prefs.edit().putString(keyOldUuid, uuid.toString()).commit();
        }

        // The new id has already been written with commit, which runs synchronously, unlike the
        // asynchronous apply used in getUuid.
        return uuid.toString();
    }

    /**
     * 获取设备IMEI标识，需要权限 android.permission.READ_PHONE_STATE
     */
    public static String getIMEI() {
        String imei = null;
        Context context = RbApplication.get().getApplication();
        // getSystemService is called on every path, even when the permission check below skips the
        // lookup.
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // 6.0以上需要处理权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0 the permission is checked first, so a denied permission yields null
            // instead of a SecurityException. From Android 10 getDeviceId throws even with the
            // permission, and that also yields null.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    imei = mTelephonyMgr.getDeviceId();
                } catch (SecurityException e) {
                    imei = null;
                }
            }
        } else {
            // Before Android 6.0 permissions are granted at install time, so no runtime check is
            // made here. A SecurityException from this call is not caught and reaches the caller.
            imei = mTelephonyMgr.getDeviceId();
        }

        // Logs at verbose level, and null is logged as well.
        LogUtils.v(TAG, "imei: " + imei);
        return imei;
    }

    /**
     * 是不是平板设备。
     *
     * @return 平板返回true，手机返回false
     */
    public static boolean isTabletDevice() {
        Context context = RbApplication.get().getApplication();
        // screenLayout packs several fields. Masking with SCREENLAYOUT_SIZE_MASK keeps only the
        // size bucket, so both LARGE and XLARGE count as tablet. For example, XLARGE (4) >= LARGE
        // (3) gives true, and NORMAL (2) gives false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 判断SDCard是否存在
     *
     * @return SD卡是否可用
     */
    public static boolean isSdcardAvailable() {
        String sdcardState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts. A read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
        return sdcardState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取EMUI版本号
     *
     * @return EMUI版本号, 如果为空, 代表不是华为设备或出异常
     */
    public static String getEmuiVersion() {
        // Starts empty, so every failure path returns an empty string rather than null.
        String emuiVerion = "";

        Class<?>[] paramTypes = {String.class};
        Object[] params = {"ro.build.version.emui"};

        String buildVersion;
        try {
            // SystemProperties is not part of the public SDK, so it is reached through reflection.
            // get(String) is static, so the receiver passed to invoke is ignored.
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemPropertiesClass.getDeclaredMethod("get", paramTypes);
            buildVersion = (String) getMethod.invoke(SystemPropertiesClass, params);

            LogUtils.d(TAG, "get EMUI version is:" + buildVersion);
            // A property that is not set yields an empty value, which keeps the empty default.
            if (!TextUtils.isEmpty(buildVersion)) {
                emuiVerion = buildVersion;
            }
        } catch (ClassNotFoundException e) {
            // Each caught failure is only logged, and the empty default is returned.
            LogUtils.e(TAG, " getEmuiVersion wrong, ClassNotFoundException");
        } catch (LinkageError e) {
            LogUtils.e(TAG, " getEmuiVersion wrong, LinkageError");
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, " getEmuiVersion wrong, NoSuchMethodException");
        } catch (NullPointerException e) {
            LogUtils.e(TAG, " getEmuiVersion wrong, NullPointerException");
        } catch (Exception e) {
            LogUtils.e(TAG, " getEmuiVersion wrong");
        }
        return emuiVerion;
    }


    /**
     * 判断设备是否root
     *
     * @return true 为root
     */
    public static boolean isRooted() {
        boolean root = false;
        String buildTags = Build.TAGS;
        // The test-keys tag in Build.TAGS marks a system image signed with test keys instead of
        // release keys, and that alone is treated as rooted.
        if (buildTags != null && buildTags.contains("test-keys")) {
            root = true;
        } else {
            try {
                // If this file exists, the method returns true at once without running any
                // command.
                File file = new File("/system/app/Superuser.apk");
                if (file.exists()) {
                    return true;
                }
            } catch (Exception e) {
                // 忽略，继续通过命令检测
            }
            // The OR short-circuits, so each later command runs only if the earlier ones printed
            // nothing. At most four processes are started.
            root = canExecuteCommand("/system/xbin/which su")
                    || canExecuteCommand("/system/bin/which su") || canExecuteCommand("which su")
                    || canExecuteCommand("busybox which su");
        }
        return root;
    }


    /**
     * Runs the command as a child process and counts any first line of standard output as success.
     * For "which su", output appears only when su is found. Exceptions, such as an IOException
     * when the binary is missing, give false.
     */
    private static boolean canExecuteCommand(String command) {
        boolean executedSuccessfully;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            // Only one line is read, and readLine blocks until the process writes a line or closes
            // its output.
            if (in.readLine() != null) {
                executedSuccessfully = true;
            } else {
                executedSuccessfully = false;
            }
        } catch (Exception e) {
            executedSuccessfully = false;
        } finally {
            if (process != null) {
                // destroy runs on every outcome, success or exception, so the child process is
                // ended.
                process.destroy();
            }
        }

        return executedSuccessfully;
    }


}
