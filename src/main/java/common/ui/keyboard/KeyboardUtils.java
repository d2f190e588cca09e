/*
 * Shows and hides the soft keyboard through the activity's input method manager.
 */
package common.ui.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

/**
 * Shows and hides the soft keyboard for a text field; a missing field or activity is ignored.
 */
public class KeyboardUtils {
    public static void showKeyboard(FragmentActivity activity, View view) {
        if (activity == null || view == null) return;
        // Gives the field focus first, so the keyboard opens for it.
        view.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(FragmentActivity activity, View view) {
        // Uses the field's window token; the flags value 0 requests a plain hide.
        if (activity == null || view == null) return;
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
