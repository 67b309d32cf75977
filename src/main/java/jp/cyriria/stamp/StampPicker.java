/*
 * Process-wide singleton that drives the stamp picker UI inside a Unity host activity and reports
 * back to Unity through UnitySendMessage on the game object StampPicker. setup must run first: it
 * stores the activity and parses the JSON config that the pager and page fragments read through
 * getInstance. open attaches a StampPickerFragment into the stampPicker container and shows the
 * keyboard, and close removes it, hides the keyboard and sends CloseCallback. keyboardShown is
 * shared state that AndroidBug5497Workaround reads on each layout pass and that showKeyboard and
 * hideKeyboard keep in step.
 */
package jp.cyriria.stamp;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.unity3d.player.UnityPlayer;

@SuppressWarnings("FieldCanBeLocal")
public final class StampPicker {

    // Logger tag
    private static final String TAG = "StampPicker";

    // Singleton instance
    private static final StampPicker INSTANCE = new StampPicker();

    // StampPicker fragment
    protected StampPickerFragment fragment;

    // Unity3d activity
    protected FragmentActivity activity;

    // Cyriria config
    protected StampPickerConfig config;

    // Current category index at the moment, used in stamp collection
    protected int currentCategoryIndex;

    /**
     * Package-private so AndroidBug5497Workaround can read it; it tracks the soft keyboard as
     * toggled here and starts as hidden.
     */
    boolean keyboardShown = false;
    private StampPicker() {
        // INSTANCE is still null while the static initializer builds the first object, so only
        // that construction passes and any later one throws.
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static StampPicker getInstance() {
        return INSTANCE;
    }

    public void setup(final FragmentActivity activity, final String jsonConfig) {
        Log.d(TAG, "Setup");
        this.activity = activity;
        // A new config replaces the previous one; malformed JSON still yields a config with
        // defaults, because StampPickerConfig catches parse errors. currentCategoryIndex is kept
        // as it was.
        config = new StampPickerConfig(jsonConfig);
    }

    public void open() {
        if (fragment != null) {
            // Already activated
            Log.d(TAG, "Already opened");
            return;
        }
        if (activity == null) {
            Log.d(TAG, "Activity is null");
        }

        // fragment doubles as the open flag: it is non-null from here until close clears it.
        fragment = new StampPickerFragment();

        FragmentTransaction fragTrans = activity.getSupportFragmentManager().beginTransaction();
        fragTrans.replace(DynR.id(activity, "stampPicker"), fragment);
        // Putting the replace on the back stack lets a back press pop the picker.
        fragTrans.addToBackStack(null);
        fragTrans.commit();

        // Shown after the commit call; commit only schedules the transaction, so the keyboard may
        // appear before the fragment's views exist.
        showKeyboard();

    }

    public void close() {
        Log.d(TAG, "Close");
        if (fragment == null) {
            // Already deactivated
            Log.d(TAG, "Already closed");
            return;
        }
        if(activity==null){
            Log.d(TAG, "Activity is null");
        }
        // The keyboard is hidden before the fragment is removed, while keyboardShown is still
        // true, so the toggle actually runs.
        hideKeyboard();
        FragmentTransaction fragTrans = activity.getSupportFragmentManager().beginTransaction();
        fragTrans.remove(fragment);
        fragTrans.commit();
        // Cleared so a later open builds a fresh fragment and setText stops forwarding text.
        fragment = null;
        // Unity is told on each close that gets past the guard, whether it comes from a stamp tap,
        // teardown or a direct call.
        UnityPlayer.UnitySendMessage("StampPicker", "CloseCallback", "");
    }

    /**
     * close runs first because it needs activity for the fragment transaction and keyboard
     * service, which are cleared just after.
     */
    public void teardown() {
        close();
        activity = null;
        config = null;
    }

    /**
     * Ignored unless the picker is open; null text is dropped as well.
     */
    public void setText(String text) {
        if (fragment == null) {
            // Non activated
            return;
        }
        if (text == null) {
            return;
        }

        fragment.setText(text);
    }

    public void sendText(String text) {
        Log.d(TAG, "Send text: " + text);
        // Unlike setText, this forwards to Unity whether or not the picker is open.
        UnityPlayer.UnitySendMessage("StampPicker", "SendText", text);
    }

    public void sendStamp(String tag) {
        Log.d(TAG, "Send stamp: " + tag);
        // tag is the "categoryId,stampId" string that StampCollectionFragment builds for each
        // button.
        UnityPlayer.UnitySendMessage("StampPicker", "SendStamp", tag);
    }

    // ===== Getters/Setters ===========================================================================================

    public StampPickerConfig getConfig() {
        return this.config;
    }

    public int getCurrentCategoryIndex() {
        return this.currentCategoryIndex;
    }

    public void setCurrentCategoryIndex(int currentIndex) {
        this.currentCategoryIndex = currentIndex;
    }

    public void showKeyboard() {
        // toggleSoftInput flips the keyboard instead of setting it, so this guard keeps a second
        // call from hiding a keyboard that is already up.
        if (keyboardShown) {
            return;
        }
        if(activity==null){
            Log.d(TAG, "Activity is null");
        }
        // The flag is set before the toggle so AndroidBug5497Workaround sees the shown state on
        // the next layout pass.
        keyboardShown = true;
        InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void hideKeyboard() {
        // Same guard as showKeyboard: a second hide would otherwise toggle the keyboard back on.
        if (!keyboardShown) {
            return;
        }
        if(activity==null){
            Log.d(TAG, "Activity is null");
        }
        keyboardShown = false;
        InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
    }

}
