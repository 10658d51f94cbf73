/*
 * Shows one status image full screen and lets the user save, share or delete it. launch turns a
 * SavedStatusBean into JSON and starts the viewer for a result. onCreate reads it back in
 * readIntentExtras, sets the toolbar buttons from the request code, and then
 * checkStoragePermission either loads the image with Fresco or asks for write-storage access,
 * whose outcome arrives in onRequestPermissionsResult. Save copies the file into the StatusPaths
 * images folder. Delete goes through ConfirmDeleteDialog, which calls back into deleteStatus, and
 * that hands the bean back to the caller with a was_media_deleted flag.
 */
package com.cyvenix.status_saver.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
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

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.google.gson.Gson;
import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.databinding.ConfirmDeleteDialogBinding;
import com.cyvenix.status_saver.databinding.ImageViewerBinding;
import com.cyvenix.status_saver.permissions.PermissionHelper;
import com.cyvenix.status_saver.models.SavedStatusBean;
import com.cyvenix.status_saver.utils.AppLogger;
import com.cyvenix.status_saver.utils.SnackbarUtils;
import com.cyvenix.status_saver.utils.StatusPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ImageViewerActivity extends AppCompatActivity implements PermissionHelper.PermissionCallback {

    /**
     * Both are set to this in onCreate, so they stay null until then, and every method that uses
     * them must run after onCreate.
     */
    Context context;
    AppCompatActivity activity;

    /**
     * Generated from activity_image_viewer; it gives access to the toolbar buttons and the Drawee
     * image view.
     */
    private ImageViewerBinding binding;
    /**
     * The status being shown, rebuilt from the intent; it stays null if the extra was absent.
     */
    SavedStatusBean status;
    /**
     * Read from the request_code extra; it decides which toolbar button is hidden and whether
     * deleteStatus returns a result. It is 0 when the extra is missing, so neither button is
     * hidden.
     */
    int requestCode;
     /**
      * Created on the first delete tap and reused afterwards, so dismissDeleteDialog can reach the
      * same instance.
      */
     ConfirmDeleteDialog deleteDialog;

//------------------------------------- Lifecycle Methods ------------------------------------------------------

    public static void launch(AppCompatActivity context, SavedStatusBean status, int requestCode) {
        // The bean travels as a JSON string under "status_bean", and the request code is copied
        // into the intent because the started activity cannot otherwise read the code given to
        // startActivityForResult. readIntentExtras reads both keys back under the same names.
        Intent intent = new Intent(context, ImageViewerActivity.class);

        intent.putExtra("status_bean", new Gson().toJson(status));
        intent.putExtra("request_code", requestCode);

        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_image_viewer);

        context = this;
        activity = this;

        // Must run before setupButtons and checkStoragePermission, which both depend on
        // requestCode and status.
        readIntentExtras(getIntent());

        setupButtons();

        checkStoragePermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

//------------------------------------- Permission Methods ------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reached after the request made in checkStoragePermission. It rechecks the permission
        // itself instead of reading grantResults, then either loads the image or shows a message
        // and leaves the viewer.
        AppLogger.log("", ">>>   Permission Result");
        boolean hasPermission = PermissionHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if(hasPermission) loadImage();
        else{
            SnackbarUtils.showMessage(context.getString(R.string.media_permission_denied), context);
            onBackPressed();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        AppLogger.log("", ">>>   Permission Denied");
    }

// ---------------------------------------------  Setup Methods ---------------------------------------------------

    private void readIntentExtras(Intent intent) {
        // Without extras, status stays null and requestCode stays 0.
        if(intent==null || intent.getExtras()==null) return;

        Bundle extras = intent.getExtras();
        // Gson rebuilds the bean from the JSON string that launch wrote.
        if(extras.containsKey("status_bean"))
            status = new Gson().fromJson(extras.getString("status_bean", ""), SavedStatusBean.class);

        if(extras.containsKey("request_code"))
            requestCode = extras.getInt("request_code");
    }

    private void setupButtons() {
        binding.toolbar.backButton.setVisibility(View.VISIBLE);
        binding.toolbar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Request code 1 hides the delete button, request code 2 hides the save button
        if(requestCode==1){
            binding.toolbar.deleteButton.setVisibility(View.GONE);
        } else if(requestCode==2){
            binding.toolbar.saveButton.setVisibility(View.GONE);
        }


        // Listeners are attached even to a hidden button; a GONE view cannot be tapped, so hiding
        // it is enough to take the action away.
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
                showDeleteDialog();
            }
        });
    }

    /**
     * Builds a Fresco controller for the local file and a hierarchy that fits the image inside the
     * view, with a progress bar while it decodes; tap-to-retry lets the user reload after a failed
     * load. It returns silently when status or its path is null, and any exception is swallowed,
     * leaving the view empty.
     */
    private void loadImage() {
        try{
            if(status==null ||
                    status.filePath==null) return;

            Uri uri = Uri.fromFile(new File(status.filePath));

            if(uri==null) {
                SnackbarUtils.showMessage(context.getString(R.string.cannot_load_image), context);
                return;
            }

            final DraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setTapToRetryEnabled(true)
                            .build();

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setProgressBarImage(new ProgressBarDrawable())
                    .build();

            binding.imageView.setController(controller);
            binding.imageView.setHierarchy(hierarchy);

        } catch (Exception ex){}
    }

// ---------------------------------------- onClick Methods  ---------------------------------------------------

    private void saveStatus() {
        // msg collects the failure text. Every path that does not succeed falls through to the
        // single snackbar at the end, while success returns early.
        String msg = "";

        if(status==null ||
                status.filePath==null ||
                status.fileName==null) msg = getString(R.string.selected_status_not_found);
        else {
            File statusFile = new File(status.filePath);
            if(statusFile==null || !statusFile.exists()) msg = getString(R.string.selected_status_not_found);
            else {
                // Saved images go to ROOT_PATH/IMAGES_DIR under their original file name, so
                // saving the same status twice hits the dstFile.exists() branch.
                File saveDir = new File(StatusPaths.ROOT_PATH, StatusPaths.IMAGES_DIR);
                if(!saveDir.exists()) saveDir.mkdirs();

                // mkdirs can fail, so the folder's existence is checked again instead of relying
                // on its return value.
                if(!saveDir.exists()) msg = getString(R.string.cannot_save_status_pls_try_again);
                else {
                    File dstFile = new File(saveDir, status.fileName);
                    try {
                        if (dstFile.exists())
                            msg = getString(R.string.status_already_saved);
                        else {
                            // First create new file in folder
                            // If created, start to copy
                            if (dstFile.createNewFile()) {
                                // Try-with-resources closes both streams even when a read or write
                                // throws.
                                try (InputStream in = new FileInputStream(statusFile);
                                     OutputStream out = new FileOutputStream(dstFile)) {
                                    byte[] buf = new byte[1204];
                                    int len;
                                    // Copies chunk by chunk. The last read may return fewer bytes
                                    // than the buffer holds, so only len bytes are written each
                                    // time.
                                    while ((len = in.read(buf)) != -1)
                                        out.write(buf, 0, len);

                                    out.flush();
                                }

                                SnackbarUtils.showSnackbar(getString(R.string.status_saved_successfully), binding.getRoot(), activity);
                                // Hides save so the same status cannot be copied again while this
                                // screen is open.
                                binding.toolbar.saveButton.setVisibility(View.GONE);
                                return;
                            } else
                                msg = getString(R.string.cannot_save_status_pls_try_again);
                        }

                    } catch (Exception ex) {
                        // Removes a partly written copy so the next attempt does not report the
                        // status as already saved.
                        dstFile.delete();
                        msg = getString(R.string.cannot_save_status_pls_try_again);
                    }
                }
            }
        }

        SnackbarUtils.showSnackbar(msg, binding.getRoot(), activity);
    }

    /**
     * Shares the file through an ACTION_SEND chooser, using a file URI typed image/jpeg.
     * resolveActivity checks that some app can take the intent before the chooser is shown. A null
     * status or any other exception ends in the generic error snackbar.
     */
    private void shareStatus() {
        try {
            Uri uri = Uri.fromFile(new File(status.filePath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, getString(R.string.share_image)));
            } else
                SnackbarUtils.showSnackbar(getString(R.string.no_image_sharing_option_available), binding.getRoot(), activity);
        } catch (Exception ex){
            SnackbarUtils.showSnackbar(getString(R.string.something_went_wrong_pls_try_later), binding.getRoot(), activity);
        }

    }

    private void showDeleteDialog() {
        // Uses the framework FragmentManager because ConfirmDeleteDialog extends
        // android.app.DialogFragment. The isVisible check avoids showing the dialog again while it
        // is already on screen.
        FragmentManager fm = activity.getFragmentManager();
        if(deleteDialog==null) deleteDialog = new ConfirmDeleteDialog();
        if(deleteDialog!=null && !deleteDialog.isVisible()) deleteDialog.show(fm, "");
    }

    /**
     * A confirm dialog with no title. Its two buttons call deleteStatus and cancelDelete on the
     * hosting activity, so the cast only works when an ImageViewerActivity shows it.
     */
    public static class ConfirmDeleteDialog extends DialogFragment {

        ConfirmDeleteDialogBinding binding;

        private void bindViews() {
            binding.message.setText(getString(R.string.are_you_sure_you_want_to_delete_selected_image));
            binding.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageViewerActivity) getActivity()).deleteStatus();
                }
            });

            binding.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageViewerActivity) getActivity()).cancelDelete();
                }
            });
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // requestFeature has to be called before the dialog's content is set, and
            // onCreateDialog runs before onCreateView supplies that content.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            binding = DataBindingUtil.inflate(inflater, R.layout.dialog_confirm_delete, container, false);

            // Replaces the window background with a rounded drawable. It is guarded because
            // getDialog returns null when the fragment is not shown as a dialog.
            if(getDialog()!=null &&
                    getDialog().getWindow()!=null)
                getDialog()
                        .getWindow()
                        .setBackgroundDrawableResource(R.drawable.rounded_corner_dialog);

            // Needs binding to be set, so it runs after inflation.
            bindViews();
            return binding.getRoot();
        }
    }

    public void dismissDeleteDialog() {
        if(deleteDialog!=null) deleteDialog.dismiss();
    }

    /**
     * Does not delete the file itself. With requestCode 2 it returns RESULT_OK with the bean JSON
     * and was_media_deleted=true, then finishes, leaving the deletion to the caller. With any
     * other code it only closes the dialog.
     */
    public void deleteStatus() {
        dismissDeleteDialog();
        try{
            if(requestCode==2){
                Intent intent = new Intent();
                intent.putExtra("status_bean", new Gson().toJson(status));
                intent.putExtra("was_media_deleted", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception ex){
            ex.printStackTrace();
            SnackbarUtils.showMessage(getString(R.string.something_went_wrong_pls_try_later), activity);
        }
    }

    public void cancelDelete() {
        dismissDeleteDialog();
    }

// ------------------------------------------  Helper Methods  ---------------------------------------------------

    public void checkStoragePermission() {
        // With permission, it hides save when a file exists under ROOT_PATH at IMAGES_DIR joined
        // directly to the file name, then loads the image. Without it, it requests write-storage
        // access with request code 1, and the outcome returns through onRequestPermissionsResult.
        AppLogger.log("", ">>>   Handle Storage Permission");
        boolean hasPermission = PermissionHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if(hasPermission) {
            File f = new File(StatusPaths.ROOT_PATH, StatusPaths.IMAGES_DIR+status.fileName);
            if(f!=null && f.exists()) binding.toolbar.saveButton.setVisibility(View.GONE);
            loadImage();
        }
        else PermissionHelper.requestPermissions(ImageViewerActivity.this,
                null,1,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }
}
