/*
 * Robolectric tests of the update dialog. A MockWebServer answers the apk path with the payload
 * and keeps the method and body of each download-record call. download() prepares the server, a
 * logged-in user, mounted storage and a MainActivity once per test. Each call then shows the
 * dialog for a version whose file path points at the server and presses its download button. One
 * test follows a good download to the installer and the record; the other checks that a missing
 * file or removed storage toasts and closes the dialog.
 */
package cn.com.zennotor.party.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.tool.RbUtils;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.model.VersionBean;
import cn.com.zennotor.party.ui.MainActivity;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The update dialog downloads the new version and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DialogExtTest {

    /**
     * 50000-byte payload served as the apk; the saved file must have this length.
     */
    private final byte[] apk = new byte[50000];
    /**
     * Filled on the server's thread; read only after waitFor sees an entry.
     */
    private final List<String> records = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Built on a test's first download() call and reused, so a second call keeps the same server,
     * user and activity.
     */
    private MainActivity main;

    /** The update dialog on a MainActivity, its download button pressed. */
    private AlertDialog download(String path) throws Exception {
        if (main == null) {
            TestSupport.serve(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String line = request.getRequestLine();
                    if (line.contains("/app/update.apk")) {
                        return new MockResponse().setBody(new Buffer().write(apk));
                    }
                    if (line.contains("/json/interface/appDownloadRecord.php")) {
                        records.add(request.getMethod() + " " + request.getBody().readUtf8());
                        return new MockResponse().setBody("{}");
                    }
                    return new MockResponse().setResponseCode(404);
                }
            });
            TestSupport.login("13800000000", "T1");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // RbConst's paths are fixed when first read (maybe in an earlier test): storage must match
            ShadowEnvironment.setExternalStorageDirectory(new File(RbConst.GXRB_FOLDER_PATH).getParentFile().toPath());
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        VersionBean version = new Gson().fromJson("{\"versionCode\":\"99\",\"versionName\":\"9.9\","
                + "\"mustUpdate\":\"0\",\"explanation\":\"新功能\"}", VersionBean.class);
        // The URL is server_url plus the path; the proxy that serve set routes it to the local
        // server.
        version.setFilePath(main.getString(R.string.server_url) + path);
        new DialogExt(main).showAlertDialogForUpdate(version);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新功能", shadowOf(dialog).getMessage().toString());
        // The positive button starts the download; idle() runs what the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void downloadsWithProgressThenInstallsAndRecords() throws Exception {
        final AlertDialog dialog = download("/app/update.apk");
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // While downloading, the button is disabled and shows the progress, and the dialog stays
        // open.
        assertFalse(button.isEnabled());
        assertTrue(dialog.isShowing());
        final File file = new File(RbConst.CLIENT_CACHE_PATH + "/app/update.apk");
        TestSupport.waitFor(() -> "100%".equals(button.getText().toString()));
        assertEquals("100%", button.getText().toString());
        // The file lands under CLIENT_CACHE_PATH at the path it has in the URL.
        assertEquals(apk.length, file.length());
        assertTrue(dialog.isShowing());
        // At 100% the installer has not started yet; it comes after a delay.
        assertNull(shadowOf(App.get()).getNextStartedActivity());

        // 1500 ms of looper time covers the delayed close and install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(dialog.isShowing());
        Intent install = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk goes to the installer as a content URI of the app's FileProvider, with read
        // permission granted.
        assertEquals("content", install.getData().getScheme());
        assertEquals("cn.com.zennotor.party.fileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/update.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        TestSupport.waitFor(() -> !records.isEmpty());
        String record = records.get(0);
        // The record is a POST with the downloaded versionName and the running version name.
        assertTrue(record, record.startsWith("POST ") && record.contains("down_version=9.9")
                && record.contains("cur_version=" + RbUtils.getVersionName(App.get())));
    }

    @Test
    public void failuresSaySoAndClose() throws Exception {
        AlertDialog dialog = download("/app/missing.apk");
        final String failure = App.get().getString(R.string.version_failure);
        // The 404 for the missing file must end in the failure toast, a closed dialog and no
        // record.
        TestSupport.waitFor(() -> ShadowToast.showedToast(failure));
        assertTrue(ShadowToast.showedToast(failure));
        assertFalse(dialog.isShowing());
        assertTrue(records.isEmpty());
        // no storage: nothing is fetched
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        dialog = download("/app/update.apk");
        assertEquals(main.getString(R.string.version_no_sdcard), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
