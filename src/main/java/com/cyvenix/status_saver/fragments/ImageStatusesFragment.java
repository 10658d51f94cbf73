/*
 * Shows the image files from the external-storage statuses folder in a two-column grid, newest
 * first, and lets the user save or share one. A save or share click stores the chosen item and an
 * action code in fields, then requestStoragePermission either runs that action at once or asks for
 * write access, and onRequestPermissionsResult replays the same stored action once access is held.
 * Saving copies the file into the app's images folder, sharing hands it to a system chooser, and
 * each outcome is reported with a snackbar.
 */
package com.cyvenix.status_saver.fragments;

import android.Manifest;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.adapters.StatusAdapter;
import com.cyvenix.status_saver.activities.ImageViewerActivity;
import com.cyvenix.status_saver.databinding.FragmentRcvBinding;
import com.cyvenix.status_saver.permissions.PermissionHelper;
import com.cyvenix.status_saver.listeners.ItemActionListener;
import com.cyvenix.status_saver.models.SavedStatusBean;
import com.cyvenix.status_saver.utils.AppLogger;
import com.cyvenix.status_saver.utils.SnackbarUtils;
import com.cyvenix.status_saver.utils.StatusPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists every recent image status and wires the save/share pending-action flow onto the shared
 * grid adapter. An empty view replaces the grid when no images are found.
 */
public class ImageStatusesFragment extends Fragment
    implements PermissionHelper.PermissionCallback, ItemActionListener {
  /**
   * Assigned in onCreate and used for the adapter, intents, package lookups and snackbars, so it
   * must be set before onCreateView runs loadImages.
   */
  AppCompatActivity activity;
  /**
   * Inflated in onCreateView before loadImages, which switches between its recycler view and empty
   * text.
   */
  FragmentRcvBinding binding;
  /**
   * Backing list handed to the adapter; cleared and refilled on each loadImages call.
   */
  List<SavedStatusBean> statuses = new ArrayList<>();
  /**
   * Item the pending action applies to; kept across the permission request so the result callback
   * can still act on it.
   */
  SavedStatusBean selectedStatus = null;

  /**
   * Pending action code: 1 saves and 2 shares; the default 0 makes performPendingAction do
   * nothing.
   */
  private int action;

  /** Scans the WhatsApp statuses folder, keeps its images and shows the grid, or the empty view when nothing is found. */
  private void loadImages() {
    // Clearing first keeps a repeated load from appending the same files twice.
    statuses.clear();
    String path = Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses";
    File folder = new File(path);
    folder.setReadable(true);
    // listFiles yields null when the folder is missing or unreadable, which the next check treats
    // the same as an empty folder.
    File[] files = folder.listFiles();
    if (files != null && files.length > 0) {

      for (int i = 0; i < files.length; i++) {
        SavedStatusBean bean = new SavedStatusBean(path + File.separator + files[i].getName(), files[i].getName(), files[i].lastModified());
        // The MIME type is guessed from the extension alone: "a.jpg" gives "image/jpeg" and is
        // kept, "b.mp4" gives a video type and is skipped, and an unknown extension gives null and
        // is skipped.
        String type = URLConnection.guessContentTypeFromName(files[i].getName());
        if (bean != null && type != null && type.startsWith("image/"))
          statuses.add(bean);
      }
    }
    if (statuses != null && statuses.size() > 0) {
      binding.recyclerView.setVisibility(View.VISIBLE);
      binding.emptyText.setVisibility(View.GONE);
      // Sorting before the adapter is built means the grid starts out already in newest-first
      // order.
      sortByDate();
      StatusAdapter adapter = new StatusAdapter(activity, statuses, 1, this);
      GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
      binding.recyclerView.setLayoutManager(gridLayoutManager);
      binding.recyclerView.setAdapter(adapter);

    } else {
      binding.recyclerView.setVisibility(View.GONE);
      binding.emptyText.setVisibility(View.VISIBLE);
      binding.emptyText.setText(R.string.no_recent_images_found);
    }
  }

  /** Orders statuses newest-first. */
  private void sortByDate() {
    Collections.sort(statuses, new Comparator<SavedStatusBean>() {
      public int compare(SavedStatusBean m1, SavedStatusBean m2) {
        // Comparing the second argument to the first gives descending order: with times 100 and
        // 200, the 200 item comes first.
        return m2.lastModified.compareTo(m1.lastModified);
      }
    });
  }

  /** Replays the pending save or share once storage access is granted. */
  private void performPendingAction() {
    if (action == 1) {
      saveStatus();
    } else if (action == 2) {
      shareStatus();
    }
  }

  /** Copies the selected status into the app's images folder, reporting success or failure. */
  private void saveStatus() {
    String message = "";
    do {
      // The do/while(false) block lets each failed check break straight to the single snackbar at
      // the end, so one attempt shows exactly one message.
      if (!(selectedStatus != null && selectedStatus.filePath != null && selectedStatus.fileName != null)) {
        message = getString(R.string.selected_status_not_found);
        break;
      }
      File source = new File(selectedStatus.filePath);
      if (!(source != null && source.exists())) {
        message = getString(R.string.selected_status_not_found);
        break;
      }
      File destinationDir = new File(StatusPaths.ROOT_PATH, StatusPaths.IMAGES_DIR);
      // mkdirs also creates missing parents; its return value is ignored and the exists check
      // below decides whether the folder is usable.
      if (!destinationDir.exists())
        destinationDir.mkdirs();
      if (destinationDir.exists()) {
        File destination = new File(destinationDir, selectedStatus.fileName);
        // A file of the same name already in the folder counts as saved, so an existing copy is
        // never overwritten.
        if (!destination.exists()) {
          try {
            if (destination.createNewFile()) {
              try (FileInputStream in = new FileInputStream(source);
                   FileOutputStream out = new FileOutputStream(destination)) {
                int size = 0;
                byte[] buf = new byte[1204];
                // read returns -1 at end of stream; each pass writes only the bytes actually read,
                // so a short final chunk is copied exactly.
                while ((size = in.read(buf)) != -1) {
                  out.write(buf, 0, size);
                }
                out.flush();
              }
              message = getString(R.string.status_saved_successfully);
              break;
            } else {
              message = getString(R.string.cannot_save_status_pls_try_again);
              break;
            }
          } catch (Exception e) {
            // Removing the partly written copy keeps a later retry from being reported as already
            // saved.
            destination.delete();
            message = getString(R.string.cannot_save_status_pls_try_again);
          }
        } else {
          message = getString(R.string.status_already_saved);
        }
      } else {
        message = getString(R.string.cannot_save_status_pls_try_again);
      }
    } while (false);
    SnackbarUtils.showSnackbar(message, binding.getRoot(), activity);
  }

  /** Shares the selected image status through a chooser. */
  private void shareStatus() {
    try {
      // A file URI for the original path is sent with a fixed JPEG type; any exception here,
      // including one from a null selection, ends in the generic error snackbar.
      Uri uri = Uri.fromFile(new File(selectedStatus.filePath));
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/jpeg");
      intent.putExtra(Intent.EXTRA_STREAM, uri);
      // Checking for a receiving activity first avoids opening a chooser that has nothing to
      // offer.
      if (intent.resolveActivity(activity.getPackageManager()) != null) {
        startActivity(Intent.createChooser(intent, getString(R.string.share_image)));
      } else {
        SnackbarUtils.showSnackbar(getString(R.string.no_image_sharing_option_available), binding.getRoot(), activity);
      }
    } catch (Exception e) {
      SnackbarUtils.showSnackbar(getString(R.string.something_went_wrong_pls_try_later), binding.getRoot(), activity);
    }
  }

  /** Performs the pending action immediately when permission is held, else requests it. */
  public void requestStoragePermission() {
    if (PermissionHelper.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      performPendingAction();
      return;
    }
    // Passing the fragment routes the answer to its onRequestPermissionsResult; request code 1 is
    // sent.
    PermissionHelper.requestPermissions(this, null, 1,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // Only logs; the stored action is run from onRequestPermissionsResult.
    AppLogger.log("Permission", "--->   Permission Found");
  }

  @Override
  public void onSaveClicked(SavedStatusBean bean) {
    // Selection and action are stored before the permission check because the grant may arrive in
    // a later callback.
    selectedStatus = bean;
    action = 1;
    requestStoragePermission();
  }

  @Override
  public void onShareClicked(SavedStatusBean bean) {
    selectedStatus = bean;
    action = 2;
    requestStoragePermission();
  }

  @Override
  public void onItemSelected(SavedStatusBean bean) {
  }

  @Override
  public void onItemOpened(SavedStatusBean bean) {
    ImageViewerActivity.launch(activity, bean, 1);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Cached here so loadImages and the click handlers can use it without calling getActivity
    // again.
    activity = (AppCompatActivity) getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The binding has to exist before loadImages, which writes to its views.
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_rcv, container, false);
    loadImages();
    return binding.getRoot();
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    // The request code and grant array are not read; the live permission state decides, so a grant
    // replays the stored action and a denial shows a message and leaves the screen through the
    // back action.
    if (PermissionHelper.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      performPendingAction();
    } else {
      SnackbarUtils.showSnackbar(activity.getString(R.string.media_permission_denied), activity);
      activity.onBackPressed();
    }
  }
}
