/*
 * Lists the statuses the messaging app currently keeps, in a photo tab and a video tab. onCreate
 * initialises ads and the toolbar, then applies two checks in order: the app's package must be
 * installed, and write-storage permission must be held or granted through
 * onRequestPermissionsResult. Only then does loadStatuses look in the hidden .Statuses folder
 * under Media on external storage. If that folder is missing or empty, the content is replaced by
 * a message; otherwise setupTabs builds the pager.
 */
package com.cyvenix.status_saver.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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
import com.cyvenix.status_saver.fragments.ImageStatusesFragment;
import com.cyvenix.status_saver.fragments.VideoStatusesFragment;
import com.cyvenix.status_saver.utils.SnackbarUtils;
import com.cyvenix.status_saver.views.CustomTextView;

import java.io.File;
import java.util.List;

public class RecentStatusActivity extends AppCompatActivity implements PermissionHelper.PermissionCallback {

    Context context;
    AppCompatActivity activity;
    private RecentStatusBinding binding;

   /**
    * Set in statusFolderExists and read by checkStatusFiles, so the existence check must run
    * first.
    */
   String statusPath;

    TabPagerAdapter pagerAdapter;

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

        // Permission is asked for only when the package is installed; otherwise the screen just
        // shows the not-found message.
        checkWhatsAppInstalled();

        setupAds();
    }

//------------------------------------- Permission Methods ------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
       // Rechecks the permission instead of reading grantResults. A denial shows a message and
       // leaves the screen.
       boolean hasPermission = PermissionHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE");
       if(hasPermission) loadStatuses();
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
        binding.toolbar.titleText.setText(R.string.recent_status);

        binding.toolbar.backButton.setVisibility(View.VISIBLE);
        binding.toolbar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void checkWhatsAppInstalled() {
        final String whatsappPackageName = "com.whatsapp";
        boolean isWhatsAppInstalled = isAppInstalled(whatsappPackageName);
        if(isWhatsAppInstalled) requestStoragePermission();
        else{
            binding.contentLayout.setVisibility(View.GONE);
            binding.messageText.setVisibility(View.VISIBLE);
            binding.messageText.setText(R.string.status_base_app_not_found);
        }
    }

    /**
     * contentLayout and messageText are toggled as a pair, so only one of them is visible at a
     * time.
     */
    private void loadStatuses() {
        boolean exists = statusFolderExists();
        if(exists){
            binding.contentLayout.setVisibility(View.VISIBLE);
            binding.messageText.setVisibility(View.GONE);
            binding.messageText.setText("");
            checkStatusFiles();
        }
        else{
            binding.contentLayout.setVisibility(View.GONE);
            binding.messageText.setVisibility(View.VISIBLE);
            binding.messageText.setText(R.string.no_status_downloaded_yet);
        }
    }

    private boolean statusFolderExists() {
        // The path is rebuilt on each call and cached in statusPath for checkStatusFiles.
        statusPath = Environment.getExternalStorageDirectory() +
                File.separator+"WhatsApp" +
                File.separator+"Media" +
                File.separator+".Statuses";
        File dir = new File(statusPath);
        return dir!=null && dir.exists();
    }

    private void checkStatusFiles() {
        File dir = new File(statusPath);
        dir.setReadable(true);
        // listFiles returns null when the folder cannot be listed, and that case is treated the
        // same as an empty folder.
        File list[] = dir.listFiles();
        // Any file at all is enough to build both tabs; file types are not checked here.
        if(list!=null && list.length > 0) {
            setupTabs();
            return;
        }

        binding.contentLayout.setVisibility(View.GONE);
        binding.messageText.setVisibility(View.VISIBLE);
        binding.messageText.setText(R.string.no_status_downloaded_yet);
    }

    private void setupTabs() {
        // The order of addFragment fixes the tab indexes: 0 is images and 1 is videos, matching
        // the getTabAt calls below.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new ImageStatusesFragment());
        pagerAdapter.addFragment(new VideoStatusesFragment());
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);

        // Each tab gets a custom icon-plus-text view. Any failure here is swallowed, and the tab
        // is left without its custom view.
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
        // The request is built with a test-device entry, and every listener override below does
        // nothing beyond the default.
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

    private boolean isAppInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that exception is the only signal used here.
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Loads the statuses at once if permission is already held; otherwise it asks with request
     * code 1 and waits for onRequestPermissionsResult.
     */
    public void requestStoragePermission() {
        boolean hasPermission = PermissionHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if(hasPermission) loadStatuses();
        else PermissionHelper.requestPermissions(RecentStatusActivity.this,
                null,
                1,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }
}
