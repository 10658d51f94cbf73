/*
 * Short user messages: Snackbars anchored to a view or an activity's content, and toasts for
 * messages that must stay visible after the caller's screen closes.
 */
package com.cyvenix.status_saver.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

public class SnackbarUtils {

    public static void showSnackbar(String message, View view, Activity activity) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackbar(String message, Activity activity) {
        // The activity's content root gives the Snackbar a parent when the caller has no specific
        // view.
        showSnackbar(message, activity.findViewById(android.R.id.content), activity);
    }

    /** A toast, which outlives the screen that its callers leave right after. */
    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
