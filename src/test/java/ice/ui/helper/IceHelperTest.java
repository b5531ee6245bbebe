/*
 * Robolectric tests of the form helpers. They cover IceHelper finding tagged IIceUI views through
 * nested layouts and filling them from a model, Bundle or ContentValues. They also cover
 * collecting values back into ContentValues, a Bundle, JSON or a model, and MListAdapter filling
 * rows with its convert listener. Last come MEditText's drawable taps and pollute flag and
 * MImageView's default image.
 */
package ice.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.me.model.TextSizeBean;
import cn.com.zennotor.party.model.InitBean;
import ice.ui.IIceUI;
import ice.ui.MEditText;
import ice.ui.MImageView;

@RunWith(RobolectricTestRunner.class)
public class IceHelperTest {

    /**
     * Field names match the view tags; Convertor on type shows 1 as 是, and a number with no label,
     * such as 5, is shown as is.
     */
    public static class Model {
        String title;
        @Convertor("0=否,1=是")
        int type;
        String note;
    }

    private final Context ctx = App.get();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private MEditText edit(LinearLayout parent, String tag) {
        // Built with no attributes; its tag is the field or key name it binds to.
        MEditText e = new MEditText(ctx, null);
        e.setTag(tag);
        parent.addView(e);
        return e;
    }

    @Test
    public void fillAndCollect() throws Exception {
        LinearLayout root = new LinearLayout(ctx);
        MEditText title = edit(root, "title");
        LinearLayout inner = new LinearLayout(ctx);
        root.addView(inner);
        MEditText type = edit(inner, "type");
        MEditText note = edit(inner, "note");
        root.addView(new TextView(ctx));
        IceHelper helper = new IceHelper();
        // Views come depth first in child order, so the nested edits follow title; each MEditText
        // also counts as a TextView, making four with the plain one.
        assertEquals(Arrays.asList(title, type, note), helper.getViews(root, IIceUI.class));
        assertEquals(4, helper.getViews(root, TextView.class).size());

        note.setValue("old");
        Model m = new Model();
        m.title = "T";
        m.type = 1;
        // A model fills every tagged view: note's field is null, so its old text becomes empty.
        helper.setMViewValues(root, (Object) m);
        assertEquals("T", title.getValue());
        assertEquals("是", type.getValue());
        assertEquals("", note.getValue());
        m.type = 5;
        helper.setMViewValues(root, (Object) m);
        assertEquals("5", type.getValue());

        // Bundle and ContentValues fill only the keys they hold
        Bundle b = new Bundle();
        b.putString("title", "B");
        b.putString("type", "1");
        // The Bundle has no note, so note keeps its empty value; ContentValues then sets only note
        // and leaves title as B.
        helper.setMViewValues(root, b);
        ContentValues cv = new ContentValues();
        cv.put("note", "C");
        helper.setMViewValues(root, cv);
        assertEquals("B", title.getValue());
        assertEquals("C", note.getValue());

        // type holds the text 1 from the Bundle, so every collector returns it and the model's int
        // field gets 1.
        assertEquals("1", helper.getContentValues(root).getAsString("type"));
        assertEquals("B", helper.getValuesToBundle(root).getString("title"));
        assertEquals("C", helper.getJSONValues(root).getString("note"));
        Model back = helper.getValuesToModel(root, Model.class);
        assertEquals("B", back.title);
        assertEquals(1, back.type);
        assertEquals("C", back.note);
        // text that is no number skips the int field
        type.setValue("");
        back = helper.getValuesToModel(root, Model.class);
        assertEquals(0, back.type);
        assertEquals("C", back.note);
    }

    @Test
    public void listAdapterFillsRows() {
        ListView parent = new ListView(ctx);
        // Gson's lenient parsing accepts the unquoted keys and single quotes.
        List<InitBean.MeetingBean> meetings = new Gson().fromJson("[{title:'m1'},{title:'m2'}]",
                new TypeToken<List<InitBean.MeetingBean>>() { }.getType());
        // Given only a layout, the adapter fills views by tag: the view tagged title gets each
        // meeting's title.
        MListAdapter adapter = new MListAdapter(ctx, meetings, R.layout.item_home_meetings_list);
        View row = adapter.getView(0, null, parent);
        IIceUI title = row.findViewWithTag("title");
        assertEquals("m1", title.getValue());
        // Passing the row back reuses it, so the same title view now shows the second item.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("m2", title.getValue());

        final List<TextSizeBean> sizes = Arrays.asList(new TextSizeBean("小", 0.85f), new TextSizeBean("大", 1.15f));
        // Given a field name and an id, the label field is written into the view with id tv_label.
        adapter = new MListAdapter(ctx, sizes, R.layout.item_me_text_size_setting, "label", R.id.tv_label);
        row = adapter.getView(1, null, parent);
        assertEquals("大", ((TextView) row.findViewById(R.id.tv_label)).getText().toString());

        // convertData gets a clone, and what it returns is shown and handed to convertView
        final List<TextSizeBean> shown = new ArrayList<>();
        adapter.setOnConvertViewListener(new MListAdapter.OnConvertViewListener<TextSizeBean>() {
            @Override
            public void convertView(int position, View view, android.view.ViewGroup p, TextSizeBean model) {
                shown.add(model);
            }

            @Override
            public TextSizeBean convertData(TextSizeBean model) {
                assertNotSame(sizes.get(0), model);
                model.setLabel("*" + model.getLabel());
                // The first call returns the edited clone; later calls return null, so the adapter
                // falls back to the list item itself.
                return shown.isEmpty() ? model : null;
            }
        });
        row = adapter.getView(0, null, parent);
        assertEquals("*小", ((TextView) row.findViewById(R.id.tv_label)).getText().toString());
        assertEquals("小", sizes.get(0).getLabel());
        adapter.getView(0, row, parent);
        assertSame(sizes.get(0), shown.get(1));
        assertEquals("小", ((TextView) row.findViewById(R.id.tv_label)).getText().toString());
    }

    @Test
    public void editTextDrawableClicksAndPollution() {
        MEditText e = new MEditText(ctx, null);
        ColorDrawable left = new ColorDrawable();
        left.setBounds(0, 0, 20, 20);
        ColorDrawable right = new ColorDrawable();
        right.setBounds(0, 0, 20, 20);
        e.setCompoundDrawables(left, null, right, null);
        // With 20 px drawables in a 200 px width, x 190 falls on the right drawable, 10 on the
        // left and 100 on neither.
        e.layout(0, 0, 200, 40);
        final List<String> clicks = new ArrayList<>();
        e.setOnDrawableListener(new MEditText.OnDrawableListener() {
            public void onDrawableLeftClick(View view) {
                clicks.add("left");
            }

            public void onDrawableRightClick(View view) {
                clicks.add("right");
            }

            public void onDrawableTopClick(View view) {
                clicks.add("top");
            }

            public void onDrawableBottomClick(View view) {
                clicks.add("bottom");
            }
        });
        e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 190, 10, 0));
        // Only ACTION_UP reports a drawable click.
        assertTrue(clicks.isEmpty());
        assertTrue(e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 190, 10, 0)));
        e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(Arrays.asList("right", "left"), clicks);
        // in a parent 150 px from the screen's left: a tap in the middle, then on the left drawable
        for (int x : new int[] {100, 10}) {
            MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 150, 10, 0);
            // offsetLocation moves only the local x back by 150, so hits follow local coordinates:
            // 100 stays on neither drawable and 10 still hits the left.
            up.offsetLocation(-150, 0);
            e.dispatchTouchEvent(up);
        }
        assertEquals(Arrays.asList("right", "left", "left"), clicks);

        e.setValue("a");
        // setValue leaves the pollute flag clear, while setText sets it.
        assertFalse(e.isPollute());
        e.setText("b");
        assertTrue(e.isPollute());
        e.clear();
        assertEquals("", e.getValue());
    }

    @Test
    public void imageViewDefaultSrc() {
        MImageView plain = new MImageView(ctx, null);
        assertNull(plain.getDrawable());
        assertFalse(plain.isPollute());
        MImageView view = new MImageView(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.default_src, "@drawable/image_default").build());
        // default_src is shown from construction on.
        assertEquals(R.drawable.image_default, shadowOf(view.getDrawable()).getCreatedFromResId());
        // offline the value is kept and the default stays
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline the URL is still kept as the value, while the default image stays.
        view.setValue("http://127.0.0.1:18080/a.png");
        assertEquals("http://127.0.0.1:18080/a.png", view.getValue());
        assertEquals(R.drawable.image_default, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
