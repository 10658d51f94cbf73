/*
 * Drives the recent-status screen through Robolectric: its two tabs, saving, sharing, opening a
 * viewer, and the messages shown when there is nothing to list. Setup clears saved statuses,
 * installs WhatsApp with two photos, one video and a .nomedia file, and grants storage. Each test
 * then opens a new activity from its launcher button, so the screen reads the folder as it is at
 * that moment. The open and shown helpers are also used by SavedStatusTest.
 */
package com.cyvenix.status_saver.fragments;

import static com.cyvenix.status_saver.Phone.item;
import static com.cyvenix.status_saver.Phone.rows;
import static com.cyvenix.status_saver.Phone.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.cyvenix.status_saver.Phone;
import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.activities.ImageViewerActivity;
import com.cyvenix.status_saver.activities.RecentStatusActivity;
import com.cyvenix.status_saver.activities.VideoPlayerActivity;
import com.cyvenix.status_saver.utils.StatusPaths;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecentStatusTest {
    File statuses;

    @Before
    public void whatsAppHoldsTwoPhotosAndAVideo() throws Exception {
        Phone.clearSaved();
        statuses = Phone.installWhatsApp();
        Phone.writeImage(statuses, "a.jpg", 1000000L);
        // b.png has the largest last argument, so it is row 0 of the photos tab, ahead of a.jpg;
        // c.mp4 goes to the videos tab whatever its value.
        Phone.writeImage(statuses, "b.png", 3000000L);
        Phone.writeVideo(statuses, "c.mp4", 2000000L);
        // .nomedia must not become a row; the photos tab still has exactly 2 rows and the videos
        // tab 1.
        new File(statuses, ".nomedia").createNewFile();
        Phone.grantStorage();
    }

    static RecentStatusActivity open() {
        return Phone.openFromLauncher(R.id.recent_status_button, RecentStatusActivity.class);
    }

    /**
     * Reads a TextView's text under any root view, such as the decor view, a tab's custom view or
     * a fragment's view.
     */
    static String shown(View root, int textId) {
        return ((TextView) root.findViewById(textId)).getText().toString();
    }

    @Test
    public void listsPhotosAndVideosNewestFirstInTwoTabs() {
        RecentStatusActivity recent = open();
        assertEquals(recent.getString(R.string.recent_status), shown(recent.getWindow().getDecorView(), R.id.title_text));
        assertNotNull(recent.findViewById(R.id.ad_view));
        TabLayout tabs = recent.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(recent.getString(R.string.photos), shown(tabs.getTabAt(0).getCustomView(), R.id.tvTabText));
        assertEquals(recent.getString(R.string.videos), shown(tabs.getTabAt(1).getCustomView(), R.id.tvTabText));

        ImageStatusesFragment photos = (ImageStatusesFragment) tab(recent, 0);
        assertEquals("b.png", photos.statuses.get(0).fileName);
        assertEquals("a.jpg", photos.statuses.get(1).fileName);
        assertEquals(2, rows(photos));
        // Row 1 (a.jpg) has a controller set on its thumbnail, so an image load was set up for it.
        assertTrue(((SimpleDraweeView) item(photos, 1).findViewById(R.id.thumbnail)).hasController());

        VideoStatusesFragment videos = (VideoStatusesFragment) tab(recent, 1);
        assertEquals(1, videos.statuses.size());
        assertEquals("c.mp4", videos.statuses.get(0).fileName);

        // The fragments' views are rebuilt and must show the same row counts as before.
        Phone.recreateView(photos);
        Phone.recreateView(videos);
        assertEquals(2, rows(photos));
        assertEquals(1, rows(videos));
    }

    @Test
    public void savesAPhotoOnceAndAVideoIntoTheirFolders() throws Exception {
        RecentStatusActivity recent = open();
        item(tab(recent, 0), 0).findViewById(R.id.save_button).performClick();
        File saved = new File(StatusPaths.ROOT_PATH + StatusPaths.IMAGES_DIR, "b.png");
        // The saved copy matches the status byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(statuses, "b.png").toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(recent.getString(R.string.status_saved_successfully), Phone.snackbar(recent));

        item(tab(recent, 0), 0).findViewById(R.id.save_button).performClick();
        // Saving the same row again reports that the status is already saved.
        assertEquals(recent.getString(R.string.status_already_saved), Phone.snackbar(recent));

        item(tab(recent, 1), 0).findViewById(R.id.save_button).performClick();
        assertTrue(new File(StatusPaths.ROOT_PATH + StatusPaths.VIDEOS_DIR, "c.mp4").exists());
    }

    @Test
    public void sharesThroughAChooserOrSaysThereIsNoApp() throws Exception {
        RecentStatusActivity recent = open();
        item(tab(recent, 0), 0).findViewById(R.id.share_button).performClick();
        // No app can take the share yet, so no intent is sent and a snackbar explains why.
        assertEquals(null, Phone.sharedIntent(recent));
        assertEquals(recent.getString(R.string.no_image_sharing_option_available), Phone.snackbar(recent));

        Phone.installSharer();
        item(tab(recent, 0), 0).findViewById(R.id.share_button).performClick();
        Intent shared = Phone.sharedIntent(recent);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The type is image/jpeg even though the shared file is a .png.
        assertEquals("image/jpeg", shared.getType());
        assertEquals(Uri.fromFile(new File(statuses, "b.png")), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        item(tab(recent, 1), 0).findViewById(R.id.share_button).performClick();
        shared = Phone.sharedIntent(recent);
        assertEquals("video/mp4", shared.getType());
        assertEquals(Uri.fromFile(new File(statuses, "c.mp4")), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tapOpensThePhotoViewerWithCode1AndTheVideoPlayerWithCode3() {
        RecentStatusActivity recent = open();
        item(tab(recent, 0), 1).performClick();
        // Get takes the intent off the queue, so the next get returns the one from the video tap.
        ShadowActivity.IntentForResult opened = shadowOf(recent).getNextStartedActivityForResult();
        assertEquals(1, opened.requestCode);
        assertEquals(ImageViewerActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The status_bean extra is a string that carries the file name, here a.jpg for row 1.
        assertTrue(opened.intent.getStringExtra("status_bean").contains("a.jpg"));

        item(tab(recent, 1), 0).performClick();
        opened = shadowOf(recent).getNextStartedActivityForResult();
        assertEquals(3, opened.requestCode);
        assertEquals(VideoPlayerActivity.class.getName(), opened.intent.getComponent().getClassName());
    }

    @Test
    public void saysWhyThereIsNothingToList() {
        // Denies storage, then gives the activity a denied reply to request code 1; it shows a
        // toast and finishes.
        shadowOf(Phone.app()).denyPermissions(Phone.STORAGE);
        RecentStatusActivity refused = open();
        refused.onRequestPermissionsResult(1, new String[] {Phone.STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.media_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        Phone.grantStorage();
        // An empty folder and a missing folder both give the same screen-level message.
        for (File file : statuses.listFiles()) file.delete();
        assertEquals(Phone.app().getString(R.string.no_status_downloaded_yet), shown(open().getWindow().getDecorView(), R.id.message_text));
        statuses.delete();
        assertEquals(Phone.app().getString(R.string.no_status_downloaded_yet), shown(open().getWindow().getDecorView(), R.id.message_text));

        // With the WhatsApp package gone, a different message appears.
        shadowOf(Phone.app().getPackageManager()).removePackage("com.whatsapp");
        assertEquals(Phone.app().getString(R.string.status_base_app_not_found), shown(open().getWindow().getDecorView(), R.id.message_text));
    }

    @Test
    public void aTabWithNothingOfItsKindSaysSo() throws Exception {
        new File(statuses, "c.mp4").delete();
        // With only the video gone, the photos still fill the screen, so the message appears
        // inside the video tab.
        assertEquals(Phone.app().getString(R.string.no_recent_videos_found), shown(tab(open(), 1).getView(), R.id.empty_text));

        new File(statuses, "a.jpg").delete();
        new File(statuses, "b.png").delete();
        // The video is written back so that the screen still lists something and the message
        // appears inside the photos tab, not at screen level.
        Phone.writeVideo(statuses, "c.mp4", 2000000L);
        assertEquals(Phone.app().getString(R.string.no_recent_images_found), shown(tab(open(), 0).getView(), R.id.empty_text));
    }
}
