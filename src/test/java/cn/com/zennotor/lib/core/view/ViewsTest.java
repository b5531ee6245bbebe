/*
 * Robolectric tests for the library's custom views, each checked by what a user would see after
 * clicks, fake touches or direct callback calls. Most tests build a view on a plain Activity and
 * attach it with show, which runs the main looper so layout is done before anything is read. The
 * touch and pinch helpers build raw MotionEvents, so zoom gestures can be replayed with exact
 * finger positions along x. TestSupport.reset is called after each test.
 */
package cn.com.zennotor.lib.core.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.tool.FileUtils;
import cn.com.zennotor.lib.core.webkit.RbWebViewTextZoomWarnDialog;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.ui.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Sets v as the activity's content, then runs pending main-looper work so that layout and
     * posted callbacks are done before the caller reads sizes, children or positions.
     */
    private View show(View v) {
        act.setContentView(v);
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    /**
     * Builds one event with a pointer for each x value, with ids 0, 1 and so on, all at y 0.
     * Passing two values gives a two-finger event whose second finger is at xs[1].
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xs[i];
        }
        return MotionEvent.obtain(0, 0, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Replays a two-finger gesture: the first finger stays at x 0 while the second goes down at
     * from and comes up at to, so the gap between the fingers changes from from to to.
     */
    private static void pinch(View v, float from, float to) {
        // Index 1 shifted into the action's pointer-index bits marks the second pointer as the one
        // going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 0, from));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 0, to));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
    }

    /** In a web screen: the title, pinch zoom of the text (RbZoomTouch), the one-time zoom tip, back. */
    @Test
    public void webScreenTitlePinchZoomTipAndBack() {
        // The title passed in this extra is expected back in the screen's title view.
        Intent i = new Intent(App.get(), WebActivity.class)
                .putExtra("url", "http://127.0.0.1:18080/p").putExtra("title", "标题");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        RbTitleView title = web.getTitleView();
        assertEquals("标题", title.getTitleView().getText().toString());

        WebView wv = web.findViewById(R.id.web_view);
        // Spreading the fingers from 200 to 300 px raises the text zoom to 125, both in the saved
        // settings and in the WebView.
        pinch(wv, 200, 300);
        assertEquals(125, RbFavoriteSetting.get(web).getWebViewTextZoom());
        assertEquals(125, wv.getSettings().getTextZoom());
        pinch(wv, 300, 299.5f); // within 1 px: no zoom
        // Closing the fingers from 300 to 200 px brings the zoom back down to 100.
        pinch(wv, 300, 200);
        assertEquals(100, wv.getSettings().getTextZoom());

        // The one-time zoom tip dialog appears once a page load reports progress 100.
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        chrome.onProgressChanged(wv, 100);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof RbWebViewTextZoomWarnDialog);
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.tv_know).performClick();
        assertFalse(tip.isShowing());
        // A second full load shows no new dialog, so the latest dialog is still the tip.
        chrome.onProgressChanged(wv, 100);
        assertSame(tip, ShadowDialog.getLatestDialog());

        // A click on the title's back view finishes the screen.
        title.getBackView().performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void nextIndicatorShowsLabelIconAndValue() {
        // The attributes give the label text and the arrow image, and the indicator built without
        // rb_next_src further down keeps its arrow hidden.
        RbNextIndicator n = new RbNextIndicator(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rb_label, "缓存").addAttribute(R.attr.rb_next_src, "@drawable/rb_ic_back").build());
        assertEquals("缓存", n.getLabelTextView().getText().toString());
        assertEquals(View.VISIBLE, n.getNextImageView().getVisibility());
        // An empty value hides the value text, while a non-empty one shows it and is returned by
        // getValue.
        n.setValue("");
        assertEquals(View.GONE, n.getValueTextView().getVisibility());
        n.setValue("3M");
        assertEquals(View.VISIBLE, n.getValueTextView().getVisibility());
        assertEquals("3M", n.getValue());
        RbNextIndicator plain = new RbNextIndicator(act, Robolectric.buildAttributeSet().build());
        assertEquals(View.GONE, plain.getNextImageView().getVisibility());
    }

    @Test
    public void radioButtonLabelFollowsItsStateInTheGroup() {
        RbRadioGroup g = new RbRadioGroup(act);
        // A button shows its unchecked text until it is checked, and b has no checked text set at
        // all.
        RbRadioButton a = new RbRadioButton(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rb_checked_text, "开").addAttribute(R.attr.rb_unchecked_text, "关").build());
        RbRadioButton b = new RbRadioButton(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rb_unchecked_text, "B").build());
        a.setId(1);
        b.setId(2);
        g.addView(a);
        g.addView(b);
        assertEquals("关", a.getTextView().getText().toString());
        a.performClick();
        assertEquals("开", a.getTextView().getText().toString());
        // Checking b unchecks a, whose label then falls back to its unchecked text.
        b.performClick();
        assertEquals("关", a.getTextView().getText().toString());
        assertEquals("B", b.getTextView().getText().toString());
        assertFalse(a.isChecked());
        assertTrue(b.isChecked());
        // rb_checked in the attributes makes a button start checked and show its checked text,
        // even outside any group.
        RbRadioButton c = new RbRadioButton(act, Robolectric.buildAttributeSet().addAttribute(R.attr.rb_checked, "true")
                .addAttribute(R.attr.rb_checked_text, "开").addAttribute(R.attr.rb_unchecked_text, "关").build());
        assertEquals("开", c.getTextView().getText().toString());
        g.removeView(b); // the checked one leaves the group
        // With b gone, a click checks a again.
        a.performClick();
        assertTrue(a.isChecked());
    }

    @Test
    public void listViewAsksForMoreEveryThresholdItems() {
        // Sixty rows are far more than fit on screen, so the list has room to scroll.
        String[] items = new String[60];
        Arrays.fill(items, "x");
        RbListView lv = new RbListView(act, Robolectric.buildAttributeSet().build());
        lv.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, items));
        final int[] loads = {0};
        // Registers the load-more callback with a threshold of 5, and the next assertion makes
        // sure row 5 is visible before the first idle event is counted.
        lv.setOnMyListeners(() -> loads[0]++, 5);
        show(lv);
        int last = lv.getLastVisiblePosition();
        assertTrue(last >= 5);
        lv.onScrollStateChanged(lv, RbListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
        lv.onScrollStateChanged(lv, RbListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]); // not again until scrolled on
        // Scrolling five rows further lets the next idle event ask again, so the count becomes 2.
        lv.setSelection(last + 5);
        shadowOf(Looper.getMainLooper()).idle();
        lv.onScrollStateChanged(lv, RbListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads[0]);
        // After reset, an idle event asks again at the same position without any scrolling, so the
        // count reaches 3.
        lv.reset();
        lv.onScrollStateChanged(lv, RbListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(3, loads[0]);
    }

    @Test
    public void imageExplorerPagesTheModelsOverTheUrls() {
        RbImageExplorer ex = new RbImageExplorer(act);
        final List<String> sheets = new ArrayList<>();
        // The listener records each page report as position/count, for example 1/2.
        ex.init((position, count) -> sheets.add(position + "/" + count));
        ex.setUrls(Arrays.asList("u1", "u2", "u3"));
        // When models are set alongside urls, the pager pages the two models rather than the three
        // urls.
        ex.setImageModels(Arrays.<ImageExploreModel>asList(() -> "http://127.0.0.1:18080/m1", () -> "m2"));
        ex.notifyDataSetChanged();
        show(ex);
        ViewPager vp = ex.findViewById(R.id.view_pager);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals("[1/2, 1/2]", sheets.toString()); // page 1 is shown while page 2 is made
        // An empty model list makes the pager fall back to the three urls.
        ex.setImageModels(new ArrayList<ImageExploreModel>());
        ex.notifyDataSetChanged();
        assertEquals(3, vp.getAdapter().getCount());
        // The second argument of setUrls and setImageModels picks the page shown after
        // notifyDataSetChanged, counted from 0.
        ex.setUrls(Arrays.asList("u1", "u2", "u3"), 2);
        ex.notifyDataSetChanged();
        assertEquals(2, vp.getCurrentItem());
        ex.setImageModels(Arrays.<ImageExploreModel>asList(() -> "m1", () -> "m2"), 1);
        ex.notifyDataSetChanged();
        assertEquals(1, vp.getCurrentItem());
    }

    @Test
    public void openUpImageViewTakesFourImagesAndReportsCounts() {
        RbOpenUpImageView v = new RbOpenUpImageView(act, null);
        final List<String> counts = new ArrayList<>();
        v.setOnImageChangeListener((max, n) -> counts.add(max + ":" + n));
        show(v);
        View add = v.findViewById(R.id.iv_add_image);
        ViewGroup row = v.findViewById(R.id.ll_first_layout);
        // Clicking the add tile starts an image pick for a result, and its request code is the one
        // that onActivityResult must get back.
        add.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Intent data = new Intent().setData(Uri.parse("file:///none.jpg"));
        // A wrong request code and a cancelled result both add nothing, so the row still holds
        // only the add tile.
        v.onActivityResult(pick.requestCode + 1, Activity.RESULT_OK, data);
        v.onActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(1, row.getChildCount());
        // The add tile stays visible before each of the four accepted picks, and each pick reports
        // max 4 with the new image count.
        for (int n = 1; n <= 4; n++) {
            assertEquals(View.VISIBLE, add.getVisibility());
            v.onActivityResult(pick.requestCode, Activity.RESULT_OK, data);
        }
        assertEquals(View.GONE, add.getVisibility());
        assertEquals("[4:1, 4:2, 4:3, 4:4]", counts.toString());
        // The row holds four images plus the add tile, which stays in the last place.
        assertEquals(5, row.getChildCount());
        assertSame(add, row.getChildAt(4));

        // Deleting the second image reports 4:3 and shows the add tile again, and one more pick
        // brings the count back to 4:4.
        v.getUpImageItemView().get(1).findViewById(R.id.iv_delete).performClick();
        assertEquals(4, row.getChildCount());
        assertEquals(3, v.getUpImageItemView().size());
        assertEquals(View.VISIBLE, add.getVisibility()); // room again after a delete
        v.onActivityResult(pick.requestCode, Activity.RESULT_OK, data);
        assertEquals(View.GONE, add.getVisibility());
        // clear removes every image, shows the add tile again, and reports 4:0.
        v.clear();
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(1, row.getChildCount());
        assertEquals("[4:1, 4:2, 4:3, 4:4, 4:3, 4:4, 4:0]", counts.toString());
    }

    @Test
    public void qrCodeViewSavesTheCodeImageOnLongPress() throws Exception {
        // Besides being attached, the view's caption is checked to include the app name.
        QrCodeDownloadView q = (QrCodeDownloadView) show(new QrCodeDownloadView(act));
        assertEquals("扫描二维码下载" + act.getString(R.string.app_name) + "客户端",
                ((TextView) q.findViewById(R.id.tv_qr_code_download)).getText().toString());
        FileUtils.deleteDirectory(new File(RbConst.CLIENT_IMAGE_PATH)); // as after a fresh install
        // A long press opens a popup and dims the activity window to 0.4 alpha, and tapping save
        // closes the popup and restores alpha 1.
        assertTrue(q.performLongClick());
        PopupWindow pop = shadowOf(App.get()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(0.4f, act.getWindow().getAttributes().alpha, 0.001);
        pop.getContentView().findViewById(R.id.tv_save).performClick();
        assertFalse(pop.isShowing());
        assertEquals(1f, act.getWindow().getAttributes().alpha, 0.001);

        // The toast carries the saved file's path after its six-character prefix, and that file
        // must hold exactly the bytes of the drawable resource.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片已保存至"));
        InputStream in = act.getResources().openRawResource(R.drawable.app_download_qr_code);
        // The buffer is sized from available() on the raw resource stream, and the read-count
        // check confirms that every one of those bytes was read.
        byte[] want = new byte[in.available()];
        assertEquals(want.length, in.read(want));
        assertArrayEquals(want, Files.readAllBytes(new File(toast.substring(6)).toPath()));

        File folder = new File(RbConst.CLIENT_IMAGE_PATH);
        FileUtils.deleteDirectory(folder);
        assertTrue(folder.createNewFile()); // a file where the folder should be: the save fails
        q.performLongClick();
        shadowOf(App.get()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_save).performClick();
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        // The blocking file is removed again after the failed save.
        folder.delete();
    }
}
