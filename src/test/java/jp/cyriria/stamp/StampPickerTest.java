/*
 * Tests the StampPicker window on a fresh StampPickerFragmentActivity. The open helper builds the
 * config JSON and calls setup, then open, then settles. Each test then finds views by resource
 * name through DynR and taps or types. Its result is read from UnityPlayer.SENT, as calls such as
 * SendText, SendStamp and CloseCallback in the order they were made. StampPickerConfig is also
 * checked alone for its defaults and its parsing.
 */
package jp.cyriria.stamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;

import jp.cyriria.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StampPickerTest {
    private StampPickerFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(StampPickerFragmentActivity.class).setup().get();
    }

    /** Two categories: "animals" with 9 stamps, "food" with 3; 2 rows by 4 columns. */
    private void open(String extra) {
        StringBuilder animals = new StringBuilder();
        for (int i = 1; i <= 9; i++) {
            animals.append(i > 1 ? "," : "").append("{\"Id\":\"a").append(i).append("\",\"Url\":\"file://example/stamp_red.png\"}");
        }
        String json = "{\"RowCount\":2,\"ColumnCount\":4" + extra + ",\"Categories\":["
                + "{\"Id\":\"animals\",\"Url\":\"file://example/category_yellow.png\",\"Stamps\":[" + animals + "]},"
                + "{\"Id\":\"food\",\"Url\":\"\",\"Stamps\":[{\"Id\":\"f1\",\"Url\":\"\"},{\"Id\":\"f2\",\"Url\":\"\"},{\"Id\":\"f3\",\"Url\":\"\"}]}]}";
        StampPicker.getInstance().setup(activity, json);
        StampPicker.getInstance().open();
        TestSupport.settle();
    }

    private <T extends View> T view(String name) {
        // findViewById returns null when the view is gone, which the close test relies on.
        return activity.findViewById(DynR.id(activity, name));
    }

    private void assertSent(String... calls) {
        assertEquals(Arrays.asList(calls), UnityPlayer.SENT);
    }

    @Test
    public void openShowsFieldStampPagesIndicatorAndCategories() {
        open("");
        assertTrue(view("textField").isShown());
        ViewPager pager = view("pager");
        // Nine stamps at eight per page give 2 pages. Only the selected category is counted; food
        // would add a third page otherwise.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinePageIndicator) view("indicator")).getCount());
        // a8 ends the first page and a9 starts the second, so both pages must be built at once.
        assertNotNull(pager.findViewWithTag("animals,a8"));
        assertNotNull(pager.findViewWithTag("animals,a9"));
        LinearLayout bottomBar = view("bottomBar");
        assertEquals(2, bottomBar.getChildCount());
        // The button of the selected category is disabled and dimmed to alpha 0.5, while the other
        // stays enabled.
        assertFalse(bottomBar.getChildAt(0).isEnabled());
        assertEquals(0.5f, bottomBar.getChildAt(0).getAlpha(), 0f);
        assertTrue(bottomBar.getChildAt(1).isEnabled());

        // With the keyboard shown, the window is laid out no more once it has settled.
        assertTrue(StampPicker.getInstance().keyboardShown);
        // The listener is added after settling, so any layout it counts would come from a
        // repeating layout pass.
        int[] layouts = {0};
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        TestSupport.settle();
        assertEquals(0, layouts[0]);
    }

    @Test
    public void styleablesAreFoundByName() {
        assertArrayEquals(jp.cyriria.bkrs3dx.R.styleable.LinePageIndicator, DynR.styleables(activity, "LinePageIndicator"));
        assertArrayEquals(jp.cyriria.bkrs3dx.R.styleable.LinePageIndicator,
                jp.cyriria.sdk.utilities.DynR.styleables(activity, "LinePageIndicator"));
        assertArrayEquals(jp.cyriria.bkrs3dx.R.styleable.LinePageIndicator,
                jp.cyriria.nativecamera.DynR.styleables(activity, "LinePageIndicator"));
    }

    @Test
    public void eachRowShowsAndOneCategoryHasNoCategoryBar() {
        StringBuilder stamps = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            stamps.append(i > 1 ? "," : "").append("{\"Id\":\"s").append(i).append("\",\"Url\":\"\"}");
        }
        // Three rows of three fit nine stamps, so all eight fit on one page, with s8 in the third
        // row. That row must have height and be on screen, and a single category leaves the bottom
        // bar hidden.
        StampPicker.getInstance().setup(activity, "{\"RowCount\":3,\"ColumnCount\":3,\"Categories\":[{\"Id\":\"c\",\"Url\":\"\",\"Stamps\":[" + stamps + "]}]}");
        StampPicker.getInstance().open();
        TestSupport.settle();
        ViewPager pager = view("pager");
        View last = pager.findViewWithTag("c,s8");
        assertTrue(last.getHeight() > 0);
        assertTrue(last.getGlobalVisibleRect(new android.graphics.Rect()));
        assertFalse(view("bottomBar").isShown());
    }

    @Test
    public void editorActionSendsTextThenCloses() {
        open("");
        EditText field = view("textField");
        field.setText("hello");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The text is sent before CloseCallback.
        assertSent("StampPicker.SendText(hello)", "StampPicker.CloseCallback()");
    }

    @Test
    public void blankTextIsSentOnlyWhenAllowed() {
        open("");
        EditText field = view("textField");
        // Blank text without AllowBlank sends nothing and the picker stays open.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertSent();

        StampPicker.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();
        // The close above may have recorded calls, so SENT is cleared before the second open.
        UnityPlayer.SENT.clear();
        open(",\"AllowBlank\":1");
        ((EditText) view("textField")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertSent("StampPicker.SendText()", "StampPicker.CloseCallback()");
    }

    @Test
    public void stampTapSendsCategoryAndStampThenCloses() {
        open("");
        ((ViewPager) view("pager")).findViewWithTag("animals,a9").performClick();
        assertSent("StampPicker.SendStamp(animals,a9)", "StampPicker.CloseCallback()");
        TestSupport.settle();
        assertNull(view("pager"));
    }

    @Test
    public void categoryTapShowsThatCategorysPages() {
        open("");
        LinearLayout bottomBar = view("bottomBar");
        // Child 1 is food: its 3 stamps fit one page of 8, and the enabled states of the two
        // buttons swap.
        bottomBar.getChildAt(1).performClick();
        TestSupport.settle();
        ViewPager pager = view("pager");
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, ((LinePageIndicator) view("indicator")).getCount());
        assertNotNull(pager.findViewWithTag("food,f3"));
        assertNull(pager.findViewWithTag("animals,a1"));
        assertTrue(bottomBar.getChildAt(0).isEnabled());
        assertFalse(bottomBar.getChildAt(1).isEnabled());
    }

    @Test
    public void cancelCloses() {
        open("");
        ((View) view("cancelButton")).performClick();
        assertSent("StampPicker.CloseCallback()");
    }

    @Test
    public void setTextIsCutToMaxCountWithoutNewlines() {
        open(",\"MaxCharacterCount\":5");
        // The cut comes before the newline is removed: "ab\ncdefg" cut to 5 characters is
        // "ab\ncd", which becomes "abcd".
        StampPicker.getInstance().setText("ab\ncdefg");
        assertEquals("abcd", ((EditText) view("textField")).getText().toString());
    }

    @Test
    public void configKeepsDefaultsAndStopsAtTheFirstMissingKey() {
        StampPickerConfig config = new StampPickerConfig(
                "{\"Categories\":[{\"Id\":\"c\",\"Url\":\"\",\"Stamps\":[]},{\"Id\":\"d\",\"Stamps\":[]}]}");
        // RowCount and ColumnCount are missing, so the defaults 2 and 4 remain. The second
        // category has no Url, so parsing stops there and only the first is kept, with 0 pages.
        assertEquals(2, config.getRowCount());
        assertEquals(4, config.getColumnCount());
        assertEquals(1, config.getCategoryCount());
        assertEquals(0, config.getPageCount(0));
        // Three stamps at 1 × 2 per page need 2 pages, so a partly filled page still counts.
        assertEquals(2, new StampPickerConfig("{\"RowCount\":1,\"ColumnCount\":2,\"Categories\":[{\"Id\":\"c\",\"Url\":\"\",\"Stamps\":"
                + "[{\"Id\":\"1\",\"Url\":\"\"},{\"Id\":\"2\",\"Url\":\"\"},{\"Id\":\"3\",\"Url\":\"\"}]}]}").getPageCount(0));
        // A JSON array in place of an object gives no categories rather than an exception.
        assertTrue(new StampPickerConfig("[]").getCategories().isEmpty());
    }
}
