/*
 * Initializes Fresco when the app process starts, before any screen can inflate a Drawee view.
 */
package com.cyvenix.status_saver;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class StatusSaverApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
