/*
 * Robolectric tests that drive the library's alert, loading and single-choice dialogs on a
 * throwaway Activity and check what each one displays and reports back. Each test builds its
 * dialogs on the activity field, clicks their views directly, and counts callbacks through
 * one-element arrays. TestSupport.reset is called after every test.
 */
package cn.com.zennotor.lib.core.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.party.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new test instance for each method, so every test gets its own activity,
     * already taken through setup, to act as the dialogs' context.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void alertAndLoadingDialogsShowWhatTheyAreGiven() {
        RbAlertDialog d = new RbAlertDialog(act);
        // A one-element array lets the lambda change the count, since a captured local int would
        // have to stay effectively final.
        final int[] oks = {0};
        View.OnClickListener ok = v -> oks[0]++;
        TextView msg = d.findViewById(R.id.dialog_alert_message);
        d.show("M0"); // a message alone offers no button that does nothing
        assertEquals(View.GONE, d.getConfirmButton().getVisibility());
        // With a listener and no title or cancel text set, only the message and the confirm button
        // are meant to show.
        d.show("M1", ok);
        assertTrue(d.isShowing());
        assertEquals("M1", msg.getText().toString());
        assertEquals(View.GONE, d.getTitleTextView().getVisibility());
        assertEquals(View.GONE, d.getCancleButton().getVisibility());
        // One confirm click runs the listener once, so the count goes from 0 to 1.
        d.getConfirmButton().performClick();
        assertEquals(1, oks[0]);

        // The title and confirm label set here are checked only after the next show.
        d.setText("T", "好", null);
        d.show("", ok, null); // empty message keeps the last one; cancel shows and closes
        assertEquals("M1", msg.getText().toString());
        assertEquals("T", d.getTitleTextView().getText().toString());
        assertEquals(View.VISIBLE, d.getTitleTextView().getVisibility());
        assertEquals("好", d.getConfirmButton().getText().toString());
        assertEquals(View.VISIBLE, d.getCancleButton().getVisibility());
        // Cancel closes the dialog without running the confirm listener, so the count stays at 1.
        d.getCancleButton().performClick();
        assertFalse(d.isShowing());
        assertEquals(1, oks[0]);

        // For this dialog, setRefreshing(true) is what shows it and setRefreshing(false) dismisses
        // it, while the message set beforehand stays in its text view.
        RbLoadingDialog l = new RbLoadingDialog(act);
        l.setMessage("检测中...");
        l.setRefreshing(true);
        assertTrue(l.isShowing());
        assertEquals("检测中...", ((TextView) l.findViewById(R.id.tv_text)).getText().toString());
        l.setRefreshing(false);
        assertFalse(l.isShowing());
    }

    /**
     * Returns the drawable resource that the check image in row i was created from, read through
     * its Robolectric shadow, so a checked row can be told from an unchecked one. Child i matches
     * item i only while the whole list fits on screen from the top.
     */
    private static int mark(ListView lv, int i) {
        ImageView iv = lv.getChildAt(i).findViewById(R.id.image);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void singleChooseDialogMarksTheValueAndReportsThePick() {
        SingleChooseDialog d = new SingleChooseDialog(act);
        final String[] picked = {null};
        d.setSingleItemClickListener(v -> picked[0] = v);
        d.setTitle("字号");
        d.loadData(new String[]{"小", "中", "大"});
        d.loadData((List<String>) null); // keeps the items
        d.show("中");
        // Idling the main looper lets the ListView lay out its rows, so that getChildAt has
        // children to read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = d.findViewById(R.id.listview);
        assertEquals(3, lv.getChildCount());
        assertEquals("字号", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.rb_single_uncheck, mark(lv, 0));
        // Showing with the value of item 1 marks that row and leaves row 0 unmarked.
        assertEquals(R.drawable.rb_single_check, mark(lv, 1));

        // Clicking row 2 reports its item, moves the mark from row 1 to row 2, and closes the
        // dialog.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        assertEquals("大", picked[0]);
        assertEquals(R.drawable.rb_single_uncheck, mark(lv, 1));
        assertEquals(R.drawable.rb_single_check, mark(lv, 2));
        assertFalse(d.isShowing());

        picked[0] = null;
        // Shown with no value to mark and then cancelled, the dialog closes without calling the
        // listener, so picked stays null.
        d.show(null);
        d.findViewById(R.id.cancel).performClick();
        assertFalse(d.isShowing());
        assertNull(picked[0]);
    }
}
