/*
 * Shows the help screen through a data-bound layout, then sets up its toolbar with a title and a
 * working back button.
 */
package com.cyvenix.status_saver.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.databinding.HelpBinding;

public class HelpActivity extends AppCompatActivity {

    /**
     * Set in onCreate by setContentView, so setupToolbar must run after that call or it would read
     * a null binding.
     */
    private HelpBinding binding;

// ---------------------------------------------  Override Methods ---------------------------------------------------


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_help);
        setupToolbar();
    }

// ---------------------------------------------  Setup Methods ---------------------------------------------------

    private void setupToolbar() {
        binding.toolbar.titleText.setText(R.string.how_to);

        binding.toolbar.backButton.setVisibility(View.VISIBLE);
        // Tapping the button calls onBackPressed, so it acts like the system back key.
        binding.toolbar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
