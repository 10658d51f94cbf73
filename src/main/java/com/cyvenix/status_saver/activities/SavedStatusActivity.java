/*
 * Lists the statuses the user has saved, reusing the recent-status layout with a photo tab and a
 * video tab. Once permission is confirmed, refreshList looks for the StatusPaths images and videos
 * folders, and the tabs are built only when at least one of them holds a file. handleStatusAction
 * and refreshTab pass delete and cancel to the fragment for a tab number, and onActivityResult
 * sends viewer results to a fragment by request code. All three rely on setupTabs having created
 * the fragments.
 */
package com.cyvenix.status_saver.activities;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.adapters.TabPagerAdapter;
import com.cyvenix.status_saver.databinding.RecentStatusBinding;
import com.cyvenix.status_saver.permissions.PermissionHelper;
import com.cyvenix.status_saver.models.SavedStatusBean;
import com.cyvenix.status_saver.fragments.SavedImagesFragment;
import com.cyvenix.status_saver.fragments.SavedVideosFragment;
import com.cyvenix.status_saver.utils.SnackbarUtils;
import com.cyvenix.status_saver.utils.StatusPaths;
import com.cyvenix.status_saver.views.CustomTextView;

import java.io.File;
import java.util.List;

public class SavedStatusActivity extends AppCompatActivity implements PermissionHelper.PermissionCallback {

    Context context;
    AppCompatActivity activity;
    /**
     * Same binding class and layout as RecentStatusActivity; only the title and the tab contents
     * differ.
     */
    private RecentStatusBinding binding;
    TabPagerAdapter pagerAdapter;

    /**
     * Set by initDirectories and listed by checkSavedFiles.
     */
    File imagesDir;
    File videosDir;

    /**
     * Kept as fields so handleStatusAction, refreshTab and onActivityResult can reach them. They
     * stay null until setupTabs runs.
     */
    SavedImagesFragment savedPhotos;
    SavedVideosFragment savedVideos;

//------------------------------------- Lifecycle Methods ------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_recent_status);

        context = this;
        activity = this;

        // Ads are initialised with the app id before setupAds loads the banner.
        MobileAds.initialize(this, getString(R.string.ss_admob_app_id));

        setupToolbar();

        requestStoragePermission();

        setupAds();
    }

//------------------------------------- Permission Methods ------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Rechecks the permission instead of reading grantResults; a denial shows a message and
        // leaves the screen.
        boolean hasPermission = PermissionHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if(hasPermission) refreshList();
        else{
            SnackbarUtils.showMessage(context.getString(R.string.media_permission_denied), context);
            onBackPressed();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

// ---------------------------------------------  Setup Methods ---------------------------------------------------

    private void setupToolbar() {
        binding.toolbar.titleText.setText(R.string.saved_status);

        binding.toolbar.backButton.setVisibility(View.VISIBLE);
        binding.toolbar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the content only if a saved folder exists, then lets checkSavedFiles decide between
     * the tabs and the empty message.
     */
    private void refreshList() {
        boolean exists = initDirectories();
        if(exists){
            binding.contentLayout.setVisibility(View.VISIBLE);
            binding.messageText.setVisibility(View.GONE);
            binding.messageText.setText("");
            checkSavedFiles();
        }else{
            binding.contentLayout.setVisibility(View.GONE);
            binding.messageText.setVisibility(View.VISIBLE);
            binding.messageText.setText(R.string.no_status_downloaded_yet);
        }
    }

    private boolean initDirectories() {
        imagesDir = new File(StatusPaths.ROOT_PATH, StatusPaths.IMAGES_DIR);
        videosDir = new File(StatusPaths.ROOT_PATH, StatusPaths.VIDEOS_DIR);

        // Returns true if either folder exists, so the other one may be missing, and
        // checkSavedFiles has to cope with listFiles returning null for it.
        return (imagesDir!=null && imagesDir.exists()) || (videosDir!=null && videosDir.exists());
    }

    private void checkSavedFiles() {
        // listFiles returns null for a missing folder. For example, two saved images and no videos
        // folder give images.length 2 and videos null, which still builds both tabs.
        File[] images = imagesDir.listFiles();
        File[] videos = videosDir.listFiles();

        if((images!=null && images.length > 0) || (videos!=null && videos.length > 0))
            setupTabs();
        else{
            binding.contentLayout.setVisibility(View.GONE);
            binding.messageText.setVisibility(View.VISIBLE);
            binding.messageText.setText(R.string.no_status_downloaded_yet);
        }
    }

    private void setupTabs() {
        savedPhotos = new SavedImagesFragment();
        savedVideos = new SavedVideosFragment();

        // Tab 0 is photos and tab 1 is videos; handleStatusAction and refreshTab number the same
        // tabs 1 and 2.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(savedPhotos);
        pagerAdapter.addFragment(savedVideos);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);

        try {
            LinearLayout tv = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_tab_text, null);
            ((ImageView) tv.findViewById(R.id.ivTabIcon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selector_image_tab));
            ((CustomTextView) tv.findViewById(R.id.tvTabText)).setText(context.getString(R.string.photos));
            binding.tabLayout.getTabAt(0).setCustomView(tv);

            LinearLayout tv2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_tab_text, null);
            ((ImageView) tv2.findViewById(R.id.ivTabIcon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selector_video_tab));
            ((CustomTextView) tv2.findViewById(R.id.tvTabText)).setText(context.getString(R.string.videos));
            binding.tabLayout.getTabAt(1).setCustomView(tv2);
        } catch (Exception exc){}

    }

    private void setupAds() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        binding.adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdFailedToLoad(int i) {}
            @Override
            public void onAdOpened() {super.onAdOpened();}
            @Override
            public void onAdLeftApplication() {}
            @Override
            public void onAdClosed() {}
        });

        binding.adView.loadAd(adRequest);
    }

// ------------------------------------------  Helper Methods  ---------------------------------------------------

    // Tab 1 holds the saved images, tab 2 the saved videos
    public void handleStatusAction(SavedStatusBean status, int tab) {
        // Tab numbers other than 1 and 2 are ignored. Calling this before setupTabs has run
        // reaches a null fragment.
        if(tab==1) savedPhotos.deleteItem(status);
        else if(tab==2) savedVideos.deleteItem(status);
    }

    public void refreshTab(int tab) {
        // Passes the cancel to the matching fragment's onDeleteCancelled.
        if(tab==1) savedPhotos.onDeleteCancelled();
        else if(tab==2) savedVideos.onDeleteCancelled();
    }

    public void requestStoragePermission() {
        boolean hasPermission = PermissionHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        // Refreshes at once if permission is already held; otherwise it asks with request code 1
        // and waits for onRequestPermissionsResult.
        if(hasPermission) refreshList();
        else PermissionHelper.requestPermissions(SavedStatusActivity.this,
                null,
                1,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("", "--->   Saved ACTI: On Acti Res");
        // Request code 2 goes to the photos fragment and 4 to the videos fragment. Any other code,
        // or a code whose fragment is still null, is dropped.
        if(savedPhotos!=null && requestCode== 2)
            savedPhotos.onActivityResult(requestCode, resultCode, data);
        else if(savedVideos!=null && requestCode== 4)
            savedVideos.onActivityResult(requestCode, resultCode, data);
    }

}
