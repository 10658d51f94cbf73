/*
 * Home screen: inflates its layout through data binding, puts the app name in the toolbar and
 * makes each of its three buttons open its own screen (recent statuses, saved statuses, help).
 */
package com.cyvenix.status_saver.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.databinding.MainBinding;

public class MainActivity extends AppCompatActivity {

    private MainBinding binding;

// ---------------------------------------------  Override Methods ---------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inflated layout as the content view and returns its generated binding, so the
        // views below are reached as binding fields instead of through findViewById.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.toolbar.titleText.setText(R.string.app_name);
        setupButtons();
    }

// ---------------------------------------------  Setup Methods ---------------------------------------------------

    private void setupButtons() {
        openOnClick(binding.recentStatusButton, RecentStatusActivity.class);
        openOnClick(binding.savedStatusButton, SavedStatusActivity.class);
        openOnClick(binding.howToButton, HelpActivity.class);
    }

    /**
     * The screen parameter is final so the anonymous listener can capture it. Each button then
     * starts its own activity class from this one.
     */
    private void openOnClick(View button, final Class<?> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
