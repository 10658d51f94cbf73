/*
 * Lists saved status images from a fixed directory in a two-column grid, newest first, and lets
 * the user share, open or delete each one. Item actions arrive through the adapter's listener
 * callbacks, which store the chosen bean in selectedStatus and an action code in pendingAction.
 * checkPermissionAndRun then either runs that action at once or asks for write-storage permission
 * and runs it later from onRequestPermissionsResult. Deletion is confirmed in a reusable dialog
 * whose buttons hand off to the hosting SavedStatusActivity. A delete reported back by the image
 * viewer runs deleteItem, which removes the file and its grid row.
 */
package com.cyvenix.status_saver.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.gson.Gson;
import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.activities.ImageViewerActivity;
import com.cyvenix.status_saver.activities.SavedStatusActivity;
import com.cyvenix.status_saver.adapters.SavedMediaAdapter;
import com.cyvenix.status_saver.databinding.ConfirmDeleteDialogBinding;
import com.cyvenix.status_saver.databinding.FragmentRcvBinding;
import com.cyvenix.status_saver.listeners.ItemActionListener;
import com.cyvenix.status_saver.models.SavedStatusBean;
import com.cyvenix.status_saver.permissions.PermissionHelper;
import com.cyvenix.status_saver.utils.AppLogger;
import com.cyvenix.status_saver.utils.SnackbarUtils;
import com.cyvenix.status_saver.utils.StatusPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SavedImagesFragment extends Fragment implements PermissionHelper.PermissionCallback , ItemActionListener{

    FragmentRcvBinding binding;
    /**
     * Host activity captured in onCreate; permission checks, sharing, the dialog and the adapter
     * all read it, so none of them can run before onCreate.
     */
    AppCompatActivity activity;
    /**
     * Passed to the adapter when the grid is built; deleteItem removes entries from this list and
     * then notifies the adapter.
     */
    List<SavedStatusBean> mediaList = new ArrayList<>();
    SavedMediaAdapter adapter;
    /**
     * Bean targeted by the last share, delete or open; shareStatus, showDeleteConfirmation and
     * deleteItem all read it instead of taking a parameter.
     */
    SavedStatusBean selectedStatus = null;
    /**
     * Created on the first delete request and reused afterwards; it stays null until then, which
     * dismissDeleteDialog checks.
     */
    ImageDeleteDialog deleteDialog;

    // 2 = share, 3 = delete
    private int pendingAction;

    /**
     * Rebuilds mediaList from the directory listing and shows the empty-state text when nothing is
     * found. listFiles returns null for a missing or unreadable directory, and that case takes the
     * same empty branch as an empty folder.
     */
    private void loadSavedFiles(){

        String path = StatusPaths.ROOT_PATH + StatusPaths.IMAGES_DIR;
        File savedMediaDir = new File(StatusPaths.ROOT_PATH, StatusPaths.IMAGES_DIR);
        File[] list = savedMediaDir.listFiles();
        SavedStatusBean savedStatusBean;
        // Cleared first so that a repeated call, one per onCreateView, does not duplicate rows.
        mediaList.clear();
        if(list != null && list.length>0){
            for (int counter=0; counter<list.length; counter++){
                // filePath is the directory string plus separator plus file name, for example
                // ROOT_PATH + IMAGES_DIR + "/" + "a.jpg"; deleteItem later matches rows on this
                // exact string.
                savedStatusBean = new SavedStatusBean(path + File.separator + list[counter].getName(),
                        list[counter].getName(), list[counter].lastModified());
                if(savedStatusBean != null)
                    mediaList.add(savedStatusBean);
            }
        }

        if(mediaList != null && mediaList.size()>0){
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.emptyText.setVisibility(View.GONE);
            // Sorted before the adapter is built, so row positions follow the newest-first order
            // from the start.
            sortByDateDesc();
            // The third argument is 1 here; the videos fragment passes 2 to the same adapter.
            adapter = new SavedMediaAdapter(activity, mediaList, 1, this);
            GridLayoutManager manager = new GridLayoutManager(activity, 2);
            binding.recyclerView.setLayoutManager(manager);
            binding.recyclerView.setAdapter( adapter);
        } else{
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyText.setVisibility(View.VISIBLE);
            binding.emptyText.setText(R.string.no_images_saved_yet);

        }

    }

    /**
     * Comparing rhs to lhs reverses the natural ascending order. With timestamps 100 and 200,
     * compare(100, 200) returns a positive value, so 200 comes first.
     */
    private void sortByDateDesc(){
        Collections.sort(mediaList, new Comparator<SavedStatusBean>() {
            @Override
            public int compare(SavedStatusBean lhs, SavedStatusBean rhs) {
                return rhs.lastModified.compareTo(lhs.lastModified);
            }
        });
    }

    /**
     * Runs the action recorded by the last listener callback; any other code, including the
     * initial 0, does nothing.
     */
    private void performPendingAction(){
        if (pendingAction == 2){
            shareStatus();
        }    else if (pendingAction == 3){
            requestDelete();
        }
    }

    private void shareStatus() {
        try {
            Uri path = Uri.fromFile(new File(selectedStatus.filePath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            // show chooser only if there are other apps available to perform the action
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)));
            } else {
                SnackbarUtils.showSnackbar(
                        getString(R.string.no_image_sharing_option_available), binding.getRoot(), activity);
            }
        }catch (Exception ex){
            SnackbarUtils.showSnackbar(getString(R.string.something_went_wrong_pls_try_later), binding.getRoot(), activity);
        }

    }


    private void requestDelete(){
        showDeleteConfirmation();
    }

    /**
     * Serialises selectedStatus to JSON under "status_bean" for the dialog. On reuse, the existing
     * arguments bundle is updated in place, so the next dialog creation parses the newly chosen
     * bean.
     */
    private void showDeleteConfirmation() {
        FragmentManager fm = activity.getFragmentManager();
        String TAG = "";
        if(deleteDialog == null){
            deleteDialog = new ImageDeleteDialog();
            Bundle args = new Bundle();
            Gson gson = new Gson();
            String beanJsonStr = gson.toJson(selectedStatus);
            args.putString("status_bean", beanJsonStr);
            deleteDialog.setArguments(args);
        } else {
            deleteDialog.getArguments().putString("status_bean", new Gson().toJson(selectedStatus));
        }

        // isVisible prevents a second show while the dialog is already on screen.
        if(deleteDialog != null && !deleteDialog.isVisible() ){
            deleteDialog.show(fm, TAG);
        }

    }


    /**
     * Restores its bean from the JSON arguments and forwards the user's choice to the host, which
     * it casts to SavedStatusActivity; a click under any other host would throw
     * ClassCastException.
     */
    public static class ImageDeleteDialog extends DialogFragment {
        ConfirmDeleteDialogBinding binding;
        SavedStatusBean statusBean;
        boolean deleted = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog  = super.onCreateDialog(savedInstanceState);
            // request a window without the title
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            Bundle args = getArguments();
            if (args!=null && args.containsKey("status_bean")){
                Gson gson = new Gson();
                // Parsed on every dialog creation, so arguments changed between shows yield the
                // newly selected bean.
                statusBean = gson.fromJson(args.getString("status_bean"), SavedStatusBean.class);
            }

            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            binding = DataBindingUtil.inflate(inflater,
                    R.layout.dialog_confirm_delete, container, false);

            // The window background is replaced with the rounded drawable; this is skipped when
            // the fragment has no dialog or window.
            if(getDialog() != null && getDialog().getWindow()!=null)
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_corner_dialog);

            bindClickListeners();
            return binding.getRoot();
        }

        private void bindClickListeners() {

            binding.message.setText(getString(R.string.are_you_sure_you_want_to_delete_selected_image));

            // Confirm passes the bean and 1 to the host's handleStatusAction; the dialog deletes
            // nothing itself.
            binding.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ( (SavedStatusActivity)getActivity()).handleStatusAction(statusBean, 1);
                }
            });

            // Cancel calls the host's refreshTab(1) rather than dismissing the dialog directly.
            binding.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ( (SavedStatusActivity)getActivity()).refreshTab(1);
                }
            });
        }


    }

    /**
     * Does nothing before the first delete request, while deleteDialog is still null.
     */
    public void dismissDeleteDialog(){
        if (deleteDialog != null){
            deleteDialog.dismiss();
        }
    }

    /**
     * Runs pendingAction at once if write-storage permission is held; otherwise it requests the
     * permission with code 1, and the action resumes in onRequestPermissionsResult.
     */
    public void checkPermissionAndRun(){
        if(PermissionHelper.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            performPendingAction();
        } else{
            PermissionHelper.requestPermissions(
                    this, null,
                    1,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        AppLogger.log("Permission", "--->   Permission Found");
    }

    @Override
    public void onItemSelected(SavedStatusBean bean) {
        // not needed
    }

    @Override
    public void onShareRequested(SavedStatusBean bean) {
        // Both fields are set before the permission check, because the check may finish later and
        // then read them.
        selectedStatus = bean;
        pendingAction = 2;
        checkPermissionAndRun();
    }

    @Override
    public void onDeleteRequested(SavedStatusBean bean) {
        selectedStatus = bean;
        pendingAction = 3;
        checkPermissionAndRun();
    }

    public void onDeleteCancelled() {
        dismissDeleteDialog();
    }

    @Override
    public void onItemOpened(SavedStatusBean bean) {
        selectedStatus = bean;
        // Request code 2 is what onActivityResult matches to learn whether the viewer deleted the
        // image.
        ImageViewerActivity.launch(activity, bean, 2);
    }


    /**
     * Deletes the file at selectedStatus's path and removes the row with the same filePath. If
     * delete() returns false, a snackbar is shown and the list is left as is. With rows a, b, c, d
     * and b deleted, index is 1, the list shrinks to 3, notifyItemRemoved(1) drops the row and
     * notifyItemRangeChanged(1, 3) rebinds the rows after it.
     */
    public void deleteItem(SavedStatusBean bean){
        // Dismissed before the file is touched, so the dialog closes even when deletion fails.
        dismissDeleteDialog();
        try {
            File file = new File(selectedStatus.filePath);
            if (!file.delete()) {
                SnackbarUtils.showSnackbar(getString(R.string.something_went_wrong_pls_try_later), activity);
            }else{
                int index = -1;
                int size = mediaList.size();
                for (int counter = 0; counter < size; counter++){
                    if(mediaList.get(counter).filePath.equals(selectedStatus.filePath)) {
                        index = counter;
                        break;
                    }
                }
                // When no row matches, the grid is left untouched.
                if (index > -1){
                    mediaList.remove(index);
                    adapter.notifyItemRemoved(index);
                    adapter.notifyItemRangeChanged(index, adapter.getItemCount());

                    // A full refresh 500 ms later rebinds every row once more on the main looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 500);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            SnackbarUtils.showSnackbar(getString(R.string.something_went_wrong_pls_try_later), activity);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("", "--->   Saved Images FRGMNT: On Acti Res");
        // Only RESULT_OK is handled. A missing "was_media_deleted" extra counts as not deleted,
        // and both the flag and a parsed "status_bean" are needed before deleteItem runs.
        if (resultCode == Activity.RESULT_OK ){
            switch (requestCode){
                // request code used when opening the image viewer
                case 2:{
                    Bundle args =  data.getExtras();
                    boolean deleted = args !=null && args.containsKey("was_media_deleted")?
                            args.getBoolean("was_media_deleted") : false;
                    SavedStatusBean selectedBean = null;
                    if (args!=null && args.containsKey("status_bean")){
                        Gson gson = new Gson();
                        selectedBean = gson.fromJson(args.getString("status_bean"), SavedStatusBean.class);
                    }
                    if (deleted && selectedBean !=null)
                        deleteItem(selectedBean);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before onCreateView, because loadSavedFiles builds the adapter and layout
        // manager with it.
        activity = (AppCompatActivity) getActivity();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_rcv, container, false);
        // The directory is rescanned every time the view is created, so a recreated view reflects
        // the current folder contents.
        loadSavedFiles();
        return binding.getRoot();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Re-checks the permission rather than reading grantResults. On denial, a snackbar is
        // shown and the host activity is backed out of with onBackPressed.
        if(PermissionHelper.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            performPendingAction();
        } else {
            SnackbarUtils.showSnackbar(activity.getString(R.string.media_permission_denied), activity);
            activity.onBackPressed();
        }
    }
}
