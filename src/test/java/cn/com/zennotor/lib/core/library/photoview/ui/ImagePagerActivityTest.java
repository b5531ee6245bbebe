/*
 * Runs the image viewer activity under Robolectric against a local mock server that serves one PNG
 * and answers a 404 for any "missing" path. It opens the pager on three URLs at index 1 and
 * long-presses the shown image to bring up a popup. Saving from that popup must write the PNG's
 * exact bytes into the client image folder. The same steps on the 404 page must end in the failure
 * toast, and a plain tap on an image must finish the activity.
 */
package cn.com.zennotor.lib.core.library.photoview.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.TestSupport;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The image viewer pages, closes on a tap and saves on a long press. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Sends one MotionEvent at the view's centre with down time and event time both now. A DOWN,
     * an idle longer than the long-press timeout, then an UP makes a long press; a DOWN followed
     * at once by an UP makes a tap.
     */
    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    @Test
    public void pagesFromIndexSavesOnLongPressClosesOnTap() throws Exception {
        // The served bytes are the app's default drawable, read by a path relative to the module
        // directory. The same array is compared later with the saved file, byte for byte.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/image_default.png"));
        MockWebServer server = TestSupport.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the third URL contains "missing", so it is the one page whose download
                // fails; the other two get the PNG body.
                return request.getPath().contains("missing") ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(new Buffer().write(png));
            }
        });
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(server.url("/0.png").toString(),
                server.url("/1.png").toString(), server.url("/missing.png").toString()));
        // The extra image_index of 1 opens the middle of the three pages, which the next two
        // assertions check as count 3 and current item 1.
        ImagePagerActivity act = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(App.get(), ImagePagerActivity.class).putExtra("image_urls", urls).putExtra("image_index", 1))
                .setup().get();
        ViewPager pager = act.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // long press on the shown image, then save: the image lands in the client's image folder
        View image = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.image);
        touch(image, MotionEvent.ACTION_DOWN);
        // Idling one second lets the long-press callback posted on the DOWN run before the UP
        // arrives, so the popup is shown instead of a tap being seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(image, MotionEvent.ACTION_UP);
        PopupWindow pop = shadowOf(App.get()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The click must dismiss the popup at once. The save itself finishes later, so the test
        // polls for the toast rather than checking it right away.
        pop.getContentView().findViewById(R.id.tv_save).performClick();
        assertFalse(pop.isShowing());
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至"));
        // The toast text is the fixed prefix followed by the saved path, so cutting the prefix off
        // yields the file, whose parent must be RbConst.CLIENT_IMAGE_PATH.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存至".length()));
        assertEquals(new File(RbConst.CLIENT_IMAGE_PATH), saved.getParentFile());
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));

        // a failed download says so
        pager.setCurrentItem(2);
        // The page change is settled on the main looper before instantiateItem is asked for the
        // fragment of item 2.
        shadowOf(Looper.getMainLooper()).idle();
        image = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.image);
        touch(image, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(image, MotionEvent.ACTION_UP);
        shadowOf(App.get()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("图片保存失败"));
        assertTrue(ShadowToast.showedToast("图片保存失败"));

        // a tap on the image closes the viewer
        touch(image, MotionEvent.ACTION_DOWN);
        touch(image, MotionEvent.ACTION_UP);
        // The tap's effect is only checked after the looper has run for a second, so delayed tap
        // handling has time to call finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(act.isFinishing());
    }
}
