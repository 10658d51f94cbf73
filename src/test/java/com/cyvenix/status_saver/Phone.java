package com.cyvenix.status_saver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvenix.status_saver.activities.MainActivity;
import com.cyvenix.status_saver.utils.StatusPaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The phone's side of the tests: WhatsApp (another app) and its statuses, storage permission, the launcher. */
public final class Phone {
    /**
     * The one permission the tests grant. It equals the string name the app checks.
     */
    public static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stands in for WhatsApp: its package is installed and its status folder made. */
    public static File installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        // mkdirs' result is not checked, since the folder may already exist.
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        return statuses;
    }

    /** Another app that takes ACTION_SEND of any type, so that sharing has a chooser to show. */
    public static void installSharer() throws Exception {
        ComponentName sharer = new ComponentName("com.example.sharer", "com.example.sharer.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        // The activity must be registered before a filter can be added to it.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(sharer, filter);
    }

    /** The intent that a chooser, the activity's next start, offers to share. */
    public static Intent sharedIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Null when nothing started. Otherwise the shared intent is the one wrapped in the
        // chooser's EXTRA_INTENT.
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(STORAGE);
    }

    /** Empties the app's saved folders, which outlive a test's external storage. */
    public static void clearSaved() {
        // Removes the whole root, not only its subfolders. The save code makes the folders again
        // with mkdirs.
        delete(new File(StatusPaths.ROOT_PATH));
    }

    private static void delete(File file) {
        // Depth-first, because a folder cannot be deleted while it holds files. listFiles gives
        // null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** Writes a PNG (a real one in NATIVE graphics mode) of one colour. */
    public static File writeImage(File dir, String name, long lastModified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(7, 94, 84));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set after the stream closes, so the write does not move the time again.
        file.setLastModified(lastModified);
        return file;
    }

    public static File writeVideo(File dir, String name, long lastModified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Not a playable video: the tests only check its path, its copy and the player's
            // recorded state.
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        file.setLastModified(lastModified);
        return file;
    }

    /** Starts the launcher, taps one of its buttons and starts the screen that it opens. */
    public static <T extends Activity> T openFromLauncher(int buttonId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(buttonId).performClick();
        // The intent from the tap is passed on, so the screen gets the same extras.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Starts the screen that an activity opened for a result, with that request's intent. */
    public static <T extends Activity> T openStarted(Activity from, Class<T> screen) {
        // Peek leaves the request queued, so a test can still read its request code afterwards.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The fragment of a status screen's tab: 0 photos, 1 videos. */
    public static Fragment tab(FragmentActivity screen, int index) {
        // Relies on the manager's fragment list keeping the tabs' order.
        return screen.getSupportFragmentManager().getFragments().get(index);
    }

    /** Has a tab's view made anew, as when its pager detaches and attaches it again. */
    public static void recreateView(Fragment tab) {
        // commitNow both times, so the view is rebuilt before this returns.
        tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
        tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
    }

    /** How many rows a tab's list holds. */
    public static int rows(Fragment tab) {
        // Idles the main looper first, so posted list updates land before counting.
        ShadowLooper.idleMainLooper();
        return ((RecyclerView) tab.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** The grid item at a position of a tab's list. */
    public static View item(Fragment tab, int position) {
        RecyclerView grid = tab.getView().findViewById(R.id.recycler_view);
        // Only works for positions already laid out; others have no view holder.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The confirm-delete dialog that the activity shows, or null. */
    public static DialogFragment deleteDialog(Activity activity) {
        // Runs pending transactions first, so a dialog just shown or dismissed is found, or
        // absent, right away.
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
    }

    /** The text of the Snackbar now shown in the activity. */
    public static String snackbar(Activity activity) {
        // Idles first, so a Snackbar posted by a click is on screen.
        ShadowLooper.idleMainLooper();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private Phone() {
    }
}
