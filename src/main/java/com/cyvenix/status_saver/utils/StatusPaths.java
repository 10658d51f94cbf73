package com.cyvenix.status_saver.utils;

import android.os.Environment;

import java.io.File;

/** Where saved statuses go: ROOT_PATH + IMAGES_DIR and ROOT_PATH + VIDEOS_DIR, each ending in a separator. */
public class StatusPaths {

    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + File.separator + "StatusSaver" + File.separator;
    public static final String IMAGES_DIR = "Images" + File.separator;
    public static final String VIDEOS_DIR = "Videos" + File.separator;
}
