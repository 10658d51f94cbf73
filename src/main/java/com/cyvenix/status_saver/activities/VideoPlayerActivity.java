/*
 * Plays one status video and lets the user save a copy, share it or, after confirming, delete it.
 * The launching intent carries a SavedStatusBean as Gson JSON, along with the request code.
 * onCreate reads both and wires the toolbar; the request code decides whether save or delete is
 * hidden. It then checks storage permission, playing the video once the permission is held or
 * asking for it otherwise. Saving copies the file into the app's videos folder, and the delete
 * button opens ConfirmDeleteDialog, whose confirm button calls back into deleteStatus.
 */
package com.cyvenix.status_saver.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.gson.Gson;
import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.databinding.ConfirmDeleteDialogBinding;
import com.cyvenix.status_saver.databinding.VideoPlayerBinding;
import com.cyvenix.status_saver.permissions.PermissionHelper;
import com.cyvenix.status_saver.models.SavedStatusBean;
import com.cyvenix.status_saver.utils.SnackbarUtils;
import com.cyvenix.status_saver.utils.StatusPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoPlayerActivity extends AppCompatActivity implements PermissionHelper.PermissionCallback {

    /**
     * Both hold this activity itself, set in onCreate, so inner listeners and helpers can pass it
     * as a Context or as an activity.
     */
    Context context;
    AppCompatActivity activity;

    private VideoPlayerBinding binding;
    SavedStatusBean status;
    /**
     * The request code the caller passed to launch; 3 and 4 change which toolbar buttons show, and
     * only 4 lets a confirmed delete send a result back.
     */
    int requestCode;
    /**
     * Made on the first delete tap and reused afterwards; deleteStatus dismisses the dialog
     * through this field.
     */
    ConfirmDeleteDialog deleteDialog;

//------------------------------------- Lifecycle Methods ------------------------------------------------------

    public static void launch(AppCompatActivity context, SavedStatusBean status, int requestCode) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);

        intent.putExtra("status_bean", new Gson().toJson(status));
        intent.putExtra("request_code", requestCode);

        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video_player);

        context = this;
        activity = this;

        // Without extras, status stays null and requestCode stays 0, so neither toolbar button is
        // hidden.
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            status = new Gson().fromJson(extras.getString("status_bean", ""), SavedStatusBean.class);
            requestCode = extras.getInt("request_code");
        }

        // Has to run after requestCode is read, because it chooses which button to hide from it.
        setupButtons();

        checkStoragePermission();
    }

//------------------------------------- Permission Methods ------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Instead of reading grantResults, this asks again whether the permission is held; without
        // it the user sees a message and the screen closes.
        boolean hasPermission = PermissionHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if(hasPermission) playVideo();
        else{
            SnackbarUtils.showMessage(context.getString(R.string.media_permission_denied), context);
            onBackPressed();
        }
    }

// ---------------------------------------------  Setup Methods ---------------------------------------------------

    private void setupButtons() {
        binding.toolbar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Request code 3 hides the delete button, request code 4 hides the save button
        if(requestCode==3) binding.toolbar.deleteButton.setVisibility(View.GONE);
        else if(requestCode==4) binding.toolbar.saveButton.setVisibility(View.GONE);

        binding.toolbar.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStatus();
            }
        });

        binding.toolbar.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareStatus();
            }
        });

        binding.toolbar.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteDialog==null) deleteDialog = new ConfirmDeleteDialog();
                // The isVisible check keeps a quick second tap from showing the dialog twice; the
                // empty tag is how the dialog can be looked up in the fragment manager.
                if(!deleteDialog.isVisible()) deleteDialog.show(getFragmentManager(), "");
            }
        });
    }

    private void playVideo() {
        // With no bean, or a bean without a path, nothing plays.
        if(status==null || status.filePath==null) return;
        binding.videoView.setVideoURI(Uri.fromFile(new File(status.filePath)));
        binding.videoView.start();
    }

// ---------------------------------------- onClick Methods  ---------------------------------------------------

    private void saveStatus() {
        String msg;
        // The checks run in order: a missing source, then a save folder that neither exists nor
        // can be made, then a copy of the same name already there. Only when all of them pass is
        // the file copied.
        File statusFile = status==null || status.filePath==null ? null : new File(status.filePath);
        File saveDir = new File(StatusPaths.ROOT_PATH, StatusPaths.VIDEOS_DIR);
        if(statusFile==null || !statusFile.exists()) msg = getString(R.string.selected_status_not_found);
        else if(!saveDir.exists() && !saveDir.mkdirs()) msg = getString(R.string.cannot_save_status_pls_try_again);
        else if(new File(saveDir, status.fileName).exists()) msg = getString(R.string.status_already_saved);
        else {
            File dstFile = new File(saveDir, status.fileName);
            try (InputStream in = new FileInputStream(statusFile);
                 OutputStream out = new FileOutputStream(dstFile)) {
                // Copies 1024 bytes at a time; read returns -1 at end of file, and the last chunk
                // may be shorter, hence write(buf, 0, len).
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1)
                    out.write(buf, 0, len);

                msg = getString(R.string.status_saved_successfully);
                // Hides save so the same status can't be copied again from this screen.
                binding.toolbar.saveButton.setVisibility(View.GONE);
            } catch (Exception ex) {
                // Removes a partly written copy so a later attempt isn't refused as already saved.
                dstFile.delete();
                msg = getString(R.string.cannot_save_status_pls_try_again);
            }
        }

        SnackbarUtils.showSnackbar(msg, binding.getRoot(), activity);
    }

    private void shareStatus() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(status.filePath)));

        // resolveActivity returns null when no installed app accepts a video/mp4 send; a message
        // then shows instead of the chooser.
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivity(Intent.createChooser(intent, getString(R.string.share_video)));
        else
            SnackbarUtils.showSnackbar(getString(R.string.no_video_sharing_option_available), binding.getRoot(), activity);
    }

    /**
     * Static, so the framework can recreate the fragment by itself. It has to be shown from a
     * VideoPlayerActivity, because confirm casts getActivity() to one.
     */
    public static class ConfirmDeleteDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // requestFeature must come before the dialog's content is set, so it is done here
            // rather than in onCreateView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_corner_dialog);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ConfirmDeleteDialogBinding binding = DataBindingUtil.inflate(inflater, R.layout.dialog_confirm_delete, container, false);
            binding.message.setText(R.string.are_you_sure_you_want_to_delete_selected_video);
            binding.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((VideoPlayerActivity) getActivity()).deleteStatus();
                }
            });
            binding.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return binding.getRoot();
        }
    }

    public void deleteStatus() {
        // Dismisses through the field, which was set when the delete button showed the dialog.
        deleteDialog.dismiss();
        // With request code 4, the bean and a was_media_deleted flag go back to the caller as
        // RESULT_OK and the screen finishes.
        if(requestCode==4){
            Intent intent = new Intent();
            intent.putExtra("status_bean", new Gson().toJson(status));
            intent.putExtra("was_media_deleted", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

// ------------------------------------------  Helper Methods  ---------------------------------------------------

    public void checkStoragePermission() {
        boolean hasPermission = PermissionHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if(hasPermission) {
            // VIDEOS_DIR ends in a separator, so appending the name gives the same path saveStatus
            // writes to; an existing copy hides save before playback starts.
            if(new File(StatusPaths.ROOT_PATH, StatusPaths.VIDEOS_DIR + status.fileName).exists())
                binding.toolbar.saveButton.setVisibility(View.GONE);
            playVideo();
        }
        else PermissionHelper.requestPermissions(VideoPlayerActivity.this,
                null, 1,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }
}
