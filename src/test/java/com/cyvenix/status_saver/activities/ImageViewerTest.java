/*
 * Drives the image viewer from both launcher lists. From recent photos it shows the decoded image,
 * saves it once and shares it. From saved photos it deletes only after confirmation. Pinch and
 * drag gestures zoom and pan the image.
 */
package com.cyvenix.status_saver.activities;

import static com.cyvenix.status_saver.custom_widgets.TouchTransformTrackerTest.touch;
import static com.cyvenix.status_saver.Phone.deleteDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.cyvenix.status_saver.Phone;
import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.custom_widgets.ZoomableDraweeView;
import com.cyvenix.status_saver.utils.StatusPaths;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {
    File statuses;

    /**
     * The saved folder is emptied first, because a copy left by an earlier test would hide the
     * save button.
     */
    @Before
    public void whatsAppHoldsAPhoto() throws Exception {
        Phone.clearSaved();
        statuses = Phone.installWhatsApp();
        Phone.writeImage(statuses, "photo.png", 1000000L);
        Phone.grantStorage();
    }

    /** Opens the launcher's screen, taps its first photo and starts the viewer that it asks for. */
    static ImageViewerActivity openViewer(int button, Class<? extends FragmentActivity> screen) {
        // The first tab holds photos, so item 0 is the only photo written for the test.
        FragmentActivity list = Phone.openFromLauncher(button, screen);
        Phone.item(Phone.tab(list, 0), 0).performClick();
        return Phone.openStarted(list, ImageViewerActivity.class);
    }

    @Test
    public void fromRecentPhotosShowsTheImageSavesItOnceAndShares() throws Exception {
        ImageViewerActivity viewer = openViewer(R.id.recent_status_button, RecentStatusActivity.class);
        Uri uri = Uri.fromFile(new File(statuses, "photo.png"));
        // Fresco decodes off the main thread, so this polls up to 200 times at 20 ms, idling the
        // looper so finished results get delivered, until the bitmap is cached.
        for (int i = 0; i < 200 && !Fresco.getImagePipeline().isInBitmapMemoryCache(uri); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(((ZoomableDraweeView) viewer.findViewById(R.id.image_view)).getHierarchy().hasImage());

        // Opened from recent statuses, the viewer hides delete.
        assertEquals(View.GONE, viewer.findViewById(R.id.delete_button).getVisibility());
        viewer.findViewById(R.id.save_button).performClick();
        // Saving copies the photo into the images folder under its own name.
        assertTrue(new File(StatusPaths.ROOT_PATH + StatusPaths.IMAGES_DIR, "photo.png").exists());
        assertEquals(viewer.getString(R.string.status_saved_successfully), Phone.snackbar(viewer));
        assertEquals(View.GONE, viewer.findViewById(R.id.save_button).getVisibility());

        Phone.installSharer();
        viewer.findViewById(R.id.share_button).performClick();
        // The chooser wraps the real send intent, which carries the original status file's uri
        // rather than the saved copy.
        Intent shared = Phone.sharedIntent(viewer);
        assertEquals("image/jpeg", shared.getType());
        assertEquals(uri, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // A fresh viewer finds the saved copy and hides save from the start.
        ImageViewerActivity again = openViewer(R.id.recent_status_button, RecentStatusActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.save_button).getVisibility());
    }

    @Test
    public void fromSavedPhotosDeletesOnlyOnceConfirmed() throws Exception {
        // With one saved photo, the saved list's first item is kept.png.
        Phone.writeImage(new File(StatusPaths.ROOT_PATH + StatusPaths.IMAGES_DIR), "kept.png", 1000000L);
        ImageViewerActivity viewer = openViewer(R.id.saved_status_button, SavedStatusActivity.class);
        assertEquals(View.GONE, viewer.findViewById(R.id.save_button).getVisibility());

        viewer.findViewById(R.id.delete_button).performClick();
        // Cancel only closes the dialog and the viewer stays open.
        deleteDialog(viewer).getDialog().findViewById(R.id.cancel_button).performClick();
        assertNull(deleteDialog(viewer));
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.delete_button).performClick();
        deleteDialog(viewer).getDialog().findViewById(R.id.confirm_button).performClick();
        // Confirming finishes the viewer with RESULT_OK, returning the bean (naming kept.png) and
        // the deleted flag.
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        assertTrue(result.getBooleanExtra("was_media_deleted", false));
        assertTrue(result.getStringExtra("status_bean").contains("kept.png"));
    }

    @Test
    public void pinchZoomsNeverBelowTheFittedSizeAndDragPans() {
        ImageViewerActivity viewer = openViewer(R.id.recent_status_button, RecentStatusActivity.class);
        ZoomableDraweeView view = viewer.findViewById(R.id.image_view);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // Two fingers 100 apart spread to 200 apart, so the scale doubles to 2.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        assertEquals(2f, view.getTransform().getScale(), 1e-4);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 50, 100, 250, 100));

        float[] before = new float[9];
        float[] after = new float[9];
        view.getTransform().getMatrix().getValues(before);
        // One finger remains; moving it from (50, 100) to (80, 140) pans by 30 and 40.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 140));
        view.getTransform().getMatrix().getValues(after);
        assertEquals(30f, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 1e-4);
        assertEquals(40f, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 1e-4);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80, 140));

        // Fingers 300 apart pinch to 20 apart, which would shrink by 20/300, but the scale is held
        // at the fitted size of 1.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 0, 100, 300, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 100, 160, 100));
        assertEquals(1f, view.getTransform().getScale(), 1e-4);
    }
}
