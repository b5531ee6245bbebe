/*
 * Checks the tool classes. HumanizeDate is checked at the boundaries of its relative-time labels,
 * and FileUtils on size formatting, directory size and deletion. LogUtils is checked for
 * appending, XmlHelper on an asset read and a save/read round trip, and DeviceUtils on keeping
 * stored ids. NetworkUtils is checked on its network codes, and MD5Util, Aes and EncryptConfig on
 * their results. tearDown restores the IV and the encrypted flag that md5AesAndEncryptConfig
 * changes.
 */
package cn.com.zennotor.lib.core.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.com.zennotor.lib.core.config.AppInitConfigure;
import cn.com.zennotor.lib.core.encryption.Aes;
import cn.com.zennotor.lib.core.encryption.EncryptConfig;
import cn.com.zennotor.lib.core.encryption.MD5Util;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.me.model.TextSizeBean;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @After
    public void tearDown() throws Exception {
        EncryptConfig.setEncryptIV(EncryptConfig.INIT_ENCRYPT_IV);
        AppInitConfigure.get().setEncrypted(true);
        TestSupport.reset();
    }

    @Test
    public void humanizeDateRanges() {
        HumanizeDate h = HumanizeDate.get();
        long now = System.currentTimeMillis();
        long min = 60000L;
        // Three days back lies past the yesterday range, so the label falls to a month-day date.
        long old = now - 3 * 24 * 60 * min;
        // Under 60 s gives the just-now label. Minutes are floored, so 5 min 5 s shows 5, and 59
        // min 59 s still shows minutes.
        assertEquals("刚刚", h.getTime(now - 59000));
        assertEquals("5分钟前", h.getTime(now - 5 * min - 5000));
        assertEquals("59分钟前", h.getTime(now - 59 * min - 59000));
        // Exactly 60 min switches to hours. 24 h minus 1 s still shows 23 hours, while exactly 24
        // h and also 47 h show yesterday.
        assertEquals("1小时前", h.getTime(now - 60 * min));
        assertEquals("23小时前", h.getTime(now - 24 * 60 * min + 1000));
        assertEquals("昨天", h.getTime(now - 24 * 60 * min));
        assertEquals("昨天", h.getTime(now - 47 * 60 * min));
        assertEquals(new SimpleDateFormat("M月d日").format(new Date(old)), h.getTime(old));
        // A time one minute in the future gives an empty string.
        assertEquals("", h.getTime(now + min));
        // getTimeWithHm adds HH:mm after the yesterday label; for older times it uses M-d HH:mm.
        assertEquals("昨天 " + new SimpleDateFormat("HH:mm").format(new Date(now - 30 * 60 * min)),
                h.getTimeWithHm(now - 30 * 60 * min));
        assertEquals(new SimpleDateFormat("M-d HH:mm").format(new Date(old)), h.getTimeWithHm(old));
        // A string that cannot be parsed as a date also gives an empty string.
        assertEquals("", h.getTime("not a date"));
    }

    @Test
    public void fileSizesAndDirectories() throws Exception {
        // Below 1024 the size is plain bytes. Above that it is divided by 1024 per unit and cut to
        // two decimals. For example, 457324/1024 = 446.605 gives "446.60KB", 2736630/1048576 =
        // 2.6099 gives "2.60MB", and 26546326326/1073741824 = 24.723 gives "24.72GB".
        assertEquals("1023B", FileUtils.formatFileSize(1023));
        assertEquals("1.00KB", FileUtils.formatFileSize(1024));
        assertEquals("1.49KB", FileUtils.formatFileSize(1535)); // truncated, not rounded
        assertEquals("446.60KB", FileUtils.formatFileSize(457324));
        assertEquals("2.60MB", FileUtils.formatFileSize(2736630));
        assertEquals("24.72GB", FileUtils.formatFileSize(26546326326L));

        File dir = new File(App.get().getCacheDir(), "d");
        File sub = new File(dir, "s");
        sub.mkdirs();
        Files.write(new File(dir, "a").toPath(), new byte[3]);
        Files.write(new File(sub, "b").toPath(), new byte[5]);
        // The two files give 3 + 5 = 8, and the subfolder's own length is counted as well. A plain
        // file passed as the directory gives 0.
        assertEquals(8 + sub.length(), FileUtils.getDirectorySize(dir));
        assertEquals(0, FileUtils.getDirectorySize(new File(dir, "a")));
        // Deletion is recursive through sub and returns true once the folder is gone.
        assertTrue(FileUtils.deleteDirectory(dir));
        assertFalse(dir.exists());

        // LogUtils.output makes the folders and appends
        File log = new File(dir, "x/y/log.txt");
        // dir was deleted just above, so output must create x/y itself. Each call appends its text
        // followed by "\n".
        LogUtils.output(log, "one");
        LogUtils.output(log, "two");
        assertEquals("one\ntwo\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
    }

    @Test
    public void xmlReadAndSave() {
        // The asset holds four entries, read into TextSizeBean by index: label at 1 and text size
        // 1.3 at 3.
        List<TextSizeBean> sizes = new XmlHelper(App.get()).readFromAssets("text_size.xml", TextSizeBean.class);
        assertEquals(4, sizes.size());
        assertEquals("标准", sizes.get(1).getLabel());
        assertEquals(1.3f, sizes.get(3).getTextSize(), 0f);

        // Only the third bean is checked before saving. Reading the bytes back must keep every
        // label and size, keep that check, and leave the others unchecked.
        sizes.get(2).setChecked(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XmlHelper().save(sizes, out);
        List<TextSizeBean> back = new XmlHelper().read(new ByteArrayInputStream(out.toByteArray()), TextSizeBean.class);
        assertEquals(4, back.size());
        assertEquals("特大", back.get(3).getLabel());
        assertEquals(0.85f, back.get(0).getTextSize(), 0f);
        assertTrue(back.get(2).isChecked());
        assertFalse(back.get(1).isChecked());
    }

    @Test
    public void deviceIds() {
        // Android 10 and later: getDeviceId throws although the permission is granted
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) App.get().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("abc", DeviceUtils.getUuid());
        assertEquals(UUID.nameUUIDFromBytes("abc".getBytes()).toString(), DeviceUtils.getOldUuid());
        // stored: a changed ANDROID_ID does not change either id
        Settings.Secure.putString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID, "def");
        assertEquals("abc", DeviceUtils.getUuid());
        assertEquals(UUID.nameUUIDFromBytes("abc".getBytes()).toString(), DeviceUtils.getOldUuid());
        assertEquals("abc", App.get().getSharedPreferences("device_id.xml", 0).getString("device_id", null));
    }

    @Test
    public void networkCodes() {
        Context app = App.get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row holds the active NetworkInfo (null for none), the expected code and the
        // expected state. A disconnected wifi counts as none, and an unknown mobile subtype is
        // treated as 2g.
        Object[][] cases = {
                {null, -1, "none"},
                {ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED), -1, "none"},
                {net(ConnectivityManager.TYPE_WIFI, 0), 1, "wifi"},
                {net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE), 2, "2g"},
                {net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN), 2, "2g"},
                {net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA), 3, "3g"},
                {net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE), 4, "4g"},
        };
        for (Object[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo((NetworkInfo) c[0]);
            assertEquals(c[1], NetworkUtils.getNetworkCode(app));
            assertEquals(c[2], NetworkUtils.getNetworkState(app));
            // isNetworkActive is true for exactly the rows whose state is not "none".
            assertEquals(!"none".equals(c[2]), NetworkUtils.isNetworkActive(app));
        }
    }

    private static NetworkInfo net(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void md5AesAndEncryptConfig() throws Exception {
        // MD5 returns the digest as uppercase hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.MD5("abc"));
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", MD5Util.MD5(""));

        // Aes.encText must match the JDK's AES/CBC/PKCS5Padding over UTF-8 with Base64 output. The
        // Chinese text makes sure multibyte characters are encoded the same way.
        byte[] key = "0123456789abcdef".getBytes();
        byte[] iv = EncryptConfig.INIT_ENCRYPT_IV.getBytes();
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        String expected = java.util.Base64.getEncoder().encodeToString(c.doFinal("{\"a\":\"党建\"}".getBytes("UTF-8")));
        assertEquals(expected, Aes.encText("{\"a\":\"党建\"}", key, iv));
        assertEquals("{\"a\":\"党建\"}", Aes.decText(expected, key, iv));

        // The AES key is the first 16 hex characters of the MD5 of the app signature's SHA-1,
        // taken as bytes, so it is 16 bytes long.
        String sig = RbUtils.getSignatureSHA1(App.get());
        assertArrayEquals(MD5Util.MD5(sig).substring(0, 16).getBytes(), EncryptConfig.getEncryptKeys());
        assertEquals(EncryptConfig.INIT_ENCRYPT_IV, EncryptConfig.getEncryptIV());
        EncryptConfig.setEncryptIV("abcdefghijklmnop");
        assertEquals("abcdefghijklmnop", EncryptConfig.getEncryptIV());
        // Setting null returns the IV to INIT_ENCRYPT_IV instead of storing null.
        EncryptConfig.setEncryptIV(null);
        assertEquals(EncryptConfig.INIT_ENCRYPT_IV, EncryptConfig.getEncryptIV());
        assertEquals("party_1.0.0", EncryptConfig.getAppName());
        assertEquals("1", EncryptConfig.isEncryptForSubmit());
        // isEncryptForSubmit follows the encrypted flag as the string "1" or "0"; tearDown sets
        // the flag back to true.
        AppInitConfigure.get().setEncrypted(false);
        assertEquals("0", EncryptConfig.isEncryptForSubmit());
    }
}
