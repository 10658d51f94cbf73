package com.cyvenix.status_saver.listeners;

import com.cyvenix.status_saver.models.SavedStatusBean;

/** What a status grid item reports: save/share on the recent tabs, share/delete on the saved tabs. */
public interface ItemActionListener {

    void onItemSelected(SavedStatusBean bean);

    void onItemOpened(SavedStatusBean bean);

    default void onSaveClicked(SavedStatusBean bean) {}

    default void onShareClicked(SavedStatusBean bean) {}

    default void onShareRequested(SavedStatusBean bean) {}

    default void onDeleteRequested(SavedStatusBean bean) {}
}
