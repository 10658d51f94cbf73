/*
 * A RecyclerView adapter that draws each status file as a thumbnail from its path. The play icon
 * shows only for type 2. Taps are forwarded to an ItemActionListener: a tap on the item opens it,
 * and bindActions wires the Save and Share buttons. Subclasses override only bindActions to change
 * which buttons show and which listener methods they call.
 */
package com.cyvenix.status_saver.adapters;

import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenix.status_saver.R;
import com.cyvenix.status_saver.databinding.StatusItemBinding;
import com.cyvenix.status_saver.listeners.ItemActionListener;
import com.cyvenix.status_saver.models.SavedStatusBean;

import java.io.File;
import java.util.List;

/** Grid of recent statuses (type 1 images, 2 videos) with their Save and Share buttons. */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.ViewHolder> {

    /**
     * These fields are package-private so that subclasses such as SavedMediaAdapter can call the
     * same listener.
     */
    AppCompatActivity activity;
    /**
     * The caller's list is kept as given, and every position reads it directly.
     */
    List<SavedStatusBean> statuses;
    int type;
    ItemActionListener listener;

    public StatusAdapter(AppCompatActivity activity, List<SavedStatusBean> statuses, int type, ItemActionListener listener) {
        this.activity = activity;
        this.statuses = statuses;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the item view to the parent itself.
        StatusItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.item_status, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SavedStatusBean status = statuses.get(position);
        StatusItemBinding binding = holder.binding;
        binding.thumbnail.setImageURI(Uri.fromFile(new File(status.filePath)));
        // The play icon depends on the adapter-wide type, not on the file: type 2 shows it on
        // every item and any other value hides it.
        binding.playIcon.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind because holders are recycled, so each click must
        // capture the status at the current position.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemOpened(status);
            }
        });
        // This is the hook for per-screen buttons. It runs after the shared thumbnail and click
        // setup.
        bindActions(binding, status);
    }

    /**
     * This is the default for the recent-status grid: Delete is hidden, and Save and Share report
     * to the listener.
     */
    protected void bindActions(StatusItemBinding binding, final SavedStatusBean status) {
        binding.deleteButton.setVisibility(View.GONE);
        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSaveClicked(status);
            }
        });
        binding.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClicked(status);
            }
        });
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final StatusItemBinding binding;

        ViewHolder(StatusItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
