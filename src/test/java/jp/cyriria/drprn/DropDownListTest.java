/*
 * Checks that DropDownList shows its static options in a dialog with the given index checked.
 * Clicking an option must send "<name>.OnChange(<index>)" to Unity and close the dialog. The
 * picker activity is set up first, and TestSupport.reset clears the recorded Unity messages so
 * only this test's message is compared.
 */
package jp.cyriria.drprn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import jp.cyriria.TestSupport;
import jp.cyriria.stamp.StampPickerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DropDownListTest {
    @Test
    public void tapSendsTheIndexAndCloses() throws Exception {
        TestSupport.reset();
        Robolectric.buildActivity(StampPickerFragmentActivity.class).setup();
        DropDownList.options_array = new String[] {"Red", "Green", "Blue"};
        DropDownList list = new DropDownList();
        list.Init("Menu");
        list.Show(1);
        // Runs pending main-looper work so the dialog is showing before the latest one is fetched.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(3, dialog.getListView().getCount());
        // Show(1) marks the second option, "Green", as checked.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        // The prefix "Menu" is the name given to Init, and 2 is the clicked position.
        assertEquals(Collections.singletonList("Menu.OnChange(2)"), UnityPlayer.SENT);
        assertFalse(dialog.isShowing());
    }
}
