/*
 * The saved-status grid reuses all of StatusAdapter's binding and replaces only the per-item
 * buttons: Save is hidden, and Share and Delete are wired to the listener.
 */
package com.cyvenix.status_saver.adapters;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyvenix.status_saver.databinding.StatusItemBinding;
import com.cyvenix.status_saver.listeners.ItemActionListener;
import com.cyvenix.status_saver.models.SavedStatusBean;

import java.util.List;

/** Grid of saved statuses (type 1 images, 2 videos) with their Share and Delete buttons. */
public class SavedMediaAdapter extends StatusAdapter {

    public SavedMediaAdapter(AppCompatActivity activity, List<SavedStatusBean> mediaList, int type, ItemActionListener listener) {
        super(activity, mediaList, type, listener);
    }

    /**
     * Replaces the base wiring. Save is hidden here instead of Delete.
     */
    @Override
    protected void bindActions(StatusItemBinding binding, final SavedStatusBean status) {
        binding.saveButton.setVisibility(View.GONE);
        binding.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share goes to onShareRequested, not onShareClicked. Both default to empty bodies
                // in ItemActionListener, so the saved screen's listener must override this one for
                // Share to do anything.
                listener.onShareRequested(status);
            }
        });
        binding.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteRequested(status);
            }
        });
    }
}
