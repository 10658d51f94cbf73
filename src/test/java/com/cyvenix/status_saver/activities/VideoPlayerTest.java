/*
 * Drives the video player activity under Robolectric, reached from both the recent-status list and
 * the saved-status list. Setup clears the saved statuses, installs WhatsApp with one clip and
 * grants storage, so every test starts from the same folders. The first test follows one clip
 * through playback, a single save and a share. The second checks that a confirmed delete finishes
 * the player, and that the list removes the file and its row once it gets the result.
 */
package com.cyvenix.status_saver.activities;

import static com.cyvenix.status_saver.Phone.deleteDialog;
import static com.cyvenix.status_saver.Phone.item;
import static com.cyvenix.status_saver.Phone.rows;
import static com.cyvenix.status_saver.Phone.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvenix.status_saver.Phone;
import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.utils.StatusPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * WhatsApp's status folder as returned by installWhatsApp; expected file URIs are built from
     * it.
     */
    File statuses;

    @Before
    public void whatsAppHoldsAVideo() throws Exception {
        // Runs first so that no copy left by another test exists; otherwise the save below could
        // report the status as already saved instead of a success.
        Phone.clearSaved();
        statuses = Phone.installWhatsApp();
        // The last argument decides list order, larger first, as the newest-first checks in
        // RecentStatusTest show; with one clip it only has to be present.
        Phone.writeVideo(statuses, "clip.mp4", 1000000L);
        Phone.grantStorage();
    }

    @Test
    public void fromRecentVideosPlaysTheFileSavesItOnceAndShares() throws Exception {
        RecentStatusActivity recent = Phone.openFromLauncher(R.id.recent_status_button, RecentStatusActivity.class);
        // Tab 1 is the videos tab; tapping row 0 makes the list start the player.
        item(tab(recent, 1), 0).performClick();
        VideoPlayerActivity player = Phone.openStarted(recent, VideoPlayerActivity.class);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        Uri uri = Uri.fromFile(new File(statuses, "clip.mp4"));
        assertEquals(uri.toString(), video.getVideoURIString());
        // START shows that playback was begun as soon as the activity was built, with no user
        // action.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Opened from the recent list there is nothing of the user's to delete, so the delete
        // button stays hidden.
        assertEquals(View.GONE, player.findViewById(R.id.delete_button).getVisibility());
        player.findViewById(R.id.save_button).performClick();
        // The copy keeps its file name and goes under ROOT_PATH + VIDEOS_DIR.
        assertTrue(new File(StatusPaths.ROOT_PATH + StatusPaths.VIDEOS_DIR, "clip.mp4").exists());
        assertEquals(player.getString(R.string.status_saved_successfully), Phone.snackbar(player));
        // After a successful save the button hides, so this screen can't save the same clip twice.
        assertEquals(View.GONE, player.findViewById(R.id.save_button).getVisibility());

        // Needed before sharing; without an app that takes the share, RecentStatusTest shows no
        // intent is sent and a snackbar appears instead.
        Phone.installSharer();
        player.findViewById(R.id.share_button).performClick();
        Intent shared = Phone.sharedIntent(player);
        assertEquals("video/mp4", shared.getType());
        // The stream is the status file in WhatsApp's folder, not the saved copy.
        assertEquals(uri, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        item(tab(recent, 1), 0).performClick();
        VideoPlayerActivity again = Phone.openStarted(recent, VideoPlayerActivity.class);
        // A fresh player for the same clip hides save at once, because a copy is already in the
        // saved folder.
        assertEquals(View.GONE, again.findViewById(R.id.save_button).getVisibility());
    }

    @Test
    public void fromSavedVideosItsConfirmedDeleteComesBackAndDeletesTheVideo() throws Exception {
        // The saved videos folder gets one clip, so the list's video tab has exactly one row.
        File saved = Phone.writeVideo(new File(StatusPaths.ROOT_PATH + StatusPaths.VIDEOS_DIR), "kept.mp4", 1000000L);
        SavedStatusActivity list = Phone.openFromLauncher(R.id.saved_status_button, SavedStatusActivity.class);
        item(tab(list, 1), 0).performClick();
        // Peek leaves the intent queued so openStarted can still build the player from it; code 4
        // marks a saved video, where the recent list uses 3.
        ShadowActivity.IntentForResult opened = shadowOf(list).peekNextStartedActivityForResult();
        assertEquals(4, opened.requestCode);
        VideoPlayerActivity player = Phone.openStarted(list, VideoPlayerActivity.class);
        assertEquals(View.GONE, player.findViewById(R.id.save_button).getVisibility());

        player.findViewById(R.id.delete_button).performClick();
        TextView message = deleteDialog(player).getDialog().findViewById(R.id.message);
        assertEquals(player.getString(R.string.are_you_sure_you_want_to_delete_selected_video), message.getText().toString());
        // Cancel closes the dialog without deleting and leaves the player open.
        deleteDialog(player).getDialog().findViewById(R.id.cancel_button).performClick();
        assertNull(deleteDialog(player));
        assertFalse(player.isFinishing());

        player.findViewById(R.id.delete_button).performClick();
        deleteDialog(player).getDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(player.isFinishing());
        // Robolectric does not pass results back by itself, so the player's result code and intent
        // go to the list with the intent it started; only after that are the file and row checked.
        shadowOf(list).receiveResult(opened.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertFalse(saved.exists());
        assertEquals(0, rows(tab(list, 1)));
    }
}
