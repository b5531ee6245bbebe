/*
 * UI tests for three pieces. MainActivity's bottom menu must switch fragments by tag and reuse a
 * fragment already made. A minimal RbRefreshingActivity's canChildScrollUp must decide whether a
 * downward drag starts a refresh. DatePickerFragment must report the picked date. idle runs the
 * main looper for 2 s after each interaction, so posted work and animations finish before the
 * assertions.
 */
package cn.com.zennotor.lib.core.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import cn.com.zennotor.lib.core.view.RbRadioButton;
import cn.com.zennotor.lib.core.view.RbRadioGroup;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.home.HomeFragment;
import cn.com.zennotor.party.me.MeFragment;
import cn.com.zennotor.party.moments.MomentsFragment;
import cn.com.zennotor.party.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The bottom menu (RbRadioGroup of RbRadioButtons) shows the fragment whose FragmentGroupTag is the label. */
    @Test
    public void mainMenuSwitchesFragmentsByTag() throws Exception {
        // The home endpoint gets a stub reply, written with single quotes that are swapped for
        // double ones. The activity is usable once its initialization bean appears in appMap.
        TestSupport.serve("/api/v1.0/home", ("{'icons':[],'page2':[{'title':'S','link':'http://127.0.0.1:18080/s'}],"
                + "'page5':'http://127.0.0.1:18080/me','android_checker':{'versionCode':'1'}}").replace('\'', '"'));
        TestSupport.login("13800000001", "tk");
        final MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> act.appMap.get("key_initialization_bean") != null);
        RbRadioGroup group = act.findViewById(R.id.menu);
        RbRadioButton home = act.findViewById(R.id.menu_home), moments = act.findViewById(R.id.menu_moments);
        // Startup shows the home tag, and its fragment is kept for the identity check at the end.
        assertEquals("首页", act.getCurrentTag());
        GroupBaseFragment first = act.getCurrentFragment();
        assertTrue(first instanceof HomeFragment);
        assertTrue(home.isChecked());

        moments.performClick();
        idle();
        assertEquals("动态", act.getCurrentTag());
        assertTrue(act.getCurrentFragment() instanceof MomentsFragment);
        assertEquals(R.id.menu_moments, group.getSelectedId());
        assertTrue(moments.isChecked());
        assertFalse(home.isChecked());
        // The checked button's text takes the red colour and the unchecked one the grey.
        assertEquals(Color.parseColor("#C62828"), moments.getTextView().getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), home.getTextView().getCurrentTextColor());

        // Checking by id on the group switches fragments just as a click does.
        group.check(R.id.menu_me);
        idle();
        assertTrue(act.getCurrentFragment() instanceof MeFragment);
        assertFalse(moments.isChecked());
        // back to a tag already shown: the same fragment instance
        home.performClick();
        idle();
        // The same instance proves that returning to a tag reuses its fragment rather than
        // creating a new one.
        assertSame(first, act.getCurrentFragment());
    }

    /** A minimal RbRefreshingActivity; declaring canChildScrollUp registers it with the swipe layout. */
    public static class Refreshing extends RbRefreshingActivity {
        /**
         * refreshes counts onSwipeRefresh calls, and canChildScrollUp returns scrollUp, which the
         * test flips between drags.
         */
        int refreshes;
        boolean scrollUp;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_me);
            View child = new View(this);
            child.setClickable(true); // takes the touch, as the app's web views do
            // The child gives the swipe layout a target view to ask about upward scrolling.
            swipe_container.addView(child);
        }

        @Override
        protected void onSwipeRefresh() {
            refreshes++;
        }

        public boolean canChildScrollUp() {
            return scrollUp;
        }
    }

    private static void drag(View v, float x0, float x1) {
        // Goes DOWN at (x0, 10), MOVEs to (x1, 40), (x1, 300) and (x1, 450), then UP at the last
        // point, 20 ms apart. That is 440 px down and x1 - x0 sideways.
        float[][] pts = {{x0, 10}, {x1, 40}, {x1, 300}, {x1, 450}};
        for (int i = 0; i < 5; i++) {
            float[] p = pts[Math.min(i, 3)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, p[0], p[1], 0));
        }
        idle();
    }

    @Test
    public void swipeRefreshFollowsTheActivitysScrollUpRule() {
        Refreshing act = Robolectric.buildActivity(Refreshing.class).setup().get();
        idle();
        View swipe = act.findViewById(R.id.swipe_container);
        // While the child can still scroll up, a straight drag down must not start a refresh.
        act.scrollUp = true;
        drag(swipe, 100, 100);
        assertFalse(act.swipe_container.isRefreshing());
        act.scrollUp = false;
        drag(swipe, 10, 200); // sideways beyond 1/15 of the width: left to the child
        assertFalse(act.swipe_container.isRefreshing());
        // A straight 440 px drag down with scrollUp false starts the refresh.
        drag(swipe, 100, 100);
        assertTrue(act.swipe_container.isRefreshing());
        // views are not drawn here, so end the spinner's animation by hand
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
        // onSwipeRefresh runs only once the animation has ended, and then exactly once.
        assertEquals(1, act.refreshes);
        act.setRefreshing(false);
        assertFalse(act.swipe_container.isRefreshing());
    }

    @Test
    public void datePickerReportsThePickedDate() {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final long[] got = new long[4];
        // The dialog must open on the day passed to newInstance, which the day-of-month assertion
        // checks.
        DatePickerFragment f = DatePickerFragment.newInstance(2020, 1, 29);
        f.setOnDatePickerListener(new DatePickerFragment.OnDatePickerListener() {
            @Override
            public void onDateSet(DatePickerFragment fragment, int year, int month, int day, long date) {
                got[0] = year;
                got[1] = month;
                got[2] = day;
                got[3] = date;
            }
        });
        f.show(act.getSupportFragmentManager(), "date");
        idle();
        DatePickerDialog dialog = (DatePickerDialog) f.getDialog();
        assertEquals(29, dialog.getDatePicker().getDayOfMonth());
        // updateDate changes the shown picker before the positive button is clicked. The listener
        // gets the year, month and day as passed, plus a timestamp whose Calendar fields match
        // them, so month uses Calendar's zero-based MONTH numbering.
        f.updateDate(2021, 11, 31);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(got[3]);
        assertArrayEquals(new long[]{2021, 11, 31}, new long[]{got[0], got[1], got[2]});
        assertEquals(2021, c.get(Calendar.YEAR));
        assertEquals(11, c.get(Calendar.MONTH));
        assertEquals(31, c.get(Calendar.DAY_OF_MONTH));
    }
}
