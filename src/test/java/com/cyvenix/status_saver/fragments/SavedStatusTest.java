/*
 * Drives the saved-status screen through Robolectric: listing saved photos and videos, sharing,
 * deleting through a confirm dialog or from a viewer, and the messages when there is nothing to
 * list. Setup clears saved statuses, saves two images and one video straight into the saved
 * folders, and grants storage. Each test opens a new activity from its launcher button.
 */
package com.cyvenix.status_saver.fragments;

import static com.cyvenix.status_saver.Phone.deleteDialog;
import static com.cyvenix.status_saver.Phone.item;
import static com.cyvenix.status_saver.Phone.rows;
import static com.cyvenix.status_saver.Phone.tab;
import static com.cyvenix.status_saver.fragments.RecentStatusTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.cyvenix.status_saver.Phone;
import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.activities.ImageViewerActivity;
import com.cyvenix.status_saver.activities.SavedStatusActivity;
import com.cyvenix.status_saver.activities.VideoPlayerActivity;
import com.cyvenix.status_saver.utils.StatusPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavedStatusTest {
    /**
     * These are the same folders that the recent screen's save writes into.
     */
    File images = new File(StatusPaths.ROOT_PATH + StatusPaths.IMAGES_DIR);
    File videos = new File(StatusPaths.ROOT_PATH + StatusPaths.VIDEOS_DIR);

    @Before
    public void twoImagesAndAVideoAreSaved() throws Exception {
        Phone.clearSaved();
        Phone.writeImage(images, "old.jpg", 1000000L);
        // new.png has the larger last argument, so it is row 0 and old.jpg is row 1.
        Phone.writeImage(images, "new.png", 2000000L);
        Phone.writeVideo(videos, "clip.mp4", 1500000L);
        Phone.grantStorage();
    }

    static SavedStatusActivity open() {
        return Phone.openFromLauncher(R.id.saved_status_button, SavedStatusActivity.class);
    }

    @Test
    public void listsSavedPhotosAndVideosNewestFirstInTwoTabs() {
        SavedStatusActivity saved = open();
        assertEquals(saved.getString(R.string.saved_status), shown(saved.getWindow().getDecorView(), R.id.title_text));
        assertNotNull(saved.findViewById(R.id.ad_view));
        TabLayout tabs = saved.findViewById(R.id.tab_layout);
        assertEquals(saved.getString(R.string.photos), shown(tabs.getTabAt(0).getCustomView(), R.id.tvTabText));
        assertEquals(saved.getString(R.string.videos), shown(tabs.getTabAt(1).getCustomView(), R.id.tvTabText));

        SavedImagesFragment photos = (SavedImagesFragment) tab(saved, 0);
        assertEquals(2, rows(photos));
        assertEquals("new.png", photos.mediaList.get(0).fileName);
        assertEquals("old.jpg", photos.mediaList.get(1).fileName);
        SavedVideosFragment clips = (SavedVideosFragment) tab(saved, 1);
        assertEquals(1, rows(clips));
        assertEquals("clip.mp4", clips.mediaList.get(0).fileName);

        Phone.recreateView(photos);
        Phone.recreateView(clips);
        assertEquals(2, rows(photos));
        assertEquals(1, rows(clips));
    }

    @Test
    public void sharesThroughAChooser() throws Exception {
        Phone.installSharer();
        SavedStatusActivity saved = open();
        item(tab(saved, 0), 0).findViewById(R.id.share_button).performClick();
        Intent shared = Phone.sharedIntent(saved);
        // As on the recent screen, a .png is shared as image/jpeg.
        assertEquals("image/jpeg", shared.getType());
        assertEquals(Uri.fromFile(new File(images, "new.png")), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        item(tab(saved, 1), 0).findViewById(R.id.share_button).performClick();
        shared = Phone.sharedIntent(saved);
        assertEquals("video/mp4", shared.getType());
        assertEquals(Uri.fromFile(new File(videos, "clip.mp4")), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenDeletesTheFileAndItsRowOrKeepsThemOnCancel() {
        SavedStatusActivity saved = open();
        Fragment photos = tab(saved, 0);
        item(photos, 0).findViewById(R.id.delete_button).performClick();
        DialogFragment dialog = deleteDialog(saved);
        assertEquals(saved.getString(R.string.are_you_sure_you_want_to_delete_selected_image),
                shown(dialog.getDialog().getWindow().getDecorView(), R.id.message));
        // Cancel closes the dialog; the file and both rows stay.
        dialog.getDialog().findViewById(R.id.cancel_button).performClick();
        assertNull(deleteDialog(saved));
        assertTrue(new File(images, "new.png").exists());
        assertEquals(2, rows(photos));

        item(photos, 1).findViewById(R.id.delete_button).performClick();
        dialog = deleteDialog(saved);
        // The dialog holds the bean of the row that was tapped, so confirming removes old.jpg and
        // not row 0.
        assertEquals("old.jpg", ((SavedImagesFragment.ImageDeleteDialog) dialog).statusBean.fileName);
        dialog.getDialog().findViewById(R.id.confirm_button).performClick();
        assertFalse(new File(images, "old.jpg").exists());
        assertTrue(new File(images, "new.png").exists());
        // The file goes and the tab drops from 2 rows to 1 without being reopened.
        assertEquals(1, rows(photos));

        Fragment clips = tab(saved, 1);
        item(clips, 0).findViewById(R.id.delete_button).performClick();
        DialogFragment videoDialog = deleteDialog(saved);
        assertEquals(saved.getString(R.string.are_you_sure_you_want_to_delete_selected_video),
                shown(videoDialog.getDialog().getWindow().getDecorView(), R.id.message));
        videoDialog.getDialog().findViewById(R.id.confirm_button).performClick();
        assertFalse(new File(videos, "clip.mp4").exists());
        assertEquals(0, rows(clips));
    }

    @Test
    public void tapOpensTheViewerWithCode2WhoseDeleteComesBackAndDeletes() {
        SavedStatusActivity saved = open();
        Fragment photos = tab(saved, 0);
        item(photos, 0).performClick();
        // Peek leaves the intent queued so openStarted can build the viewer; code 2 marks a saved
        // photo, where the recent list uses 1.
        ShadowActivity.IntentForResult opened = shadowOf(saved).peekNextStartedActivityForResult();
        assertEquals(2, opened.requestCode);

        ImageViewerActivity viewer = Phone.openStarted(saved, ImageViewerActivity.class);
        // A viewer opened from this list shows a delete button.
        viewer.findViewById(R.id.delete_button).performClick();
        deleteDialog(viewer).getDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(viewer.isFinishing());
        // The viewer's result has to go back to the list by hand before the file and row are
        // checked; row 0 was new.png.
        shadowOf(saved).receiveResult(opened.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertFalse(new File(images, "new.png").exists());
        assertEquals(1, rows(photos));

        item(tab(saved, 1), 0).performClick();
        opened = shadowOf(saved).getNextStartedActivityForResult();
        // A saved video opens the player with code 4.
        assertEquals(4, opened.requestCode);
        assertEquals(VideoPlayerActivity.class.getName(), opened.intent.getComponent().getClassName());
    }

    @Test
    public void saysWhyThereIsNothingToList() throws Exception {
        new File(videos, "clip.mp4").delete();
        // With the video gone the images still fill the screen, so the empty message appears
        // inside the video tab.
        assertEquals(Phone.app().getString(R.string.no_videos_saved_yet), shown(tab(open(), 1).getView(), R.id.empty_text));

        for (File image : images.listFiles()) image.delete();
        // The video is written back so that the screen-level message isn't shown and the photos
        // tab shows its own.
        Phone.writeVideo(videos, "clip.mp4", 1500000L);
        assertEquals(Phone.app().getString(R.string.no_images_saved_yet), shown(tab(open(), 0).getView(), R.id.empty_text));

        new File(videos, "clip.mp4").delete();
        // With both folders empty the whole screen shows one message, and it still does after
        // clearSaved.
        assertEquals(Phone.app().getString(R.string.no_status_downloaded_yet), shown(open().getWindow().getDecorView(), R.id.message_text));
        Phone.clearSaved();
        assertEquals(Phone.app().getString(R.string.no_status_downloaded_yet), shown(open().getWindow().getDecorView(), R.id.message_text));

        // Denial comes last because every open above needed the storage granted in setup.
        shadowOf(Phone.app()).denyPermissions(Phone.STORAGE);
        SavedStatusActivity refused = open();
        refused.onRequestPermissionsResult(1, new String[] {Phone.STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.media_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }
}
