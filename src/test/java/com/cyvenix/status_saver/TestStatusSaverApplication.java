package com.cyvenix.status_saver;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.io.File;

/**
 * The host's part under Robolectric: a phone gives every app a native library folder (SoLoader reads it),
 * and the JVM has no libimagepipeline, so Fresco decodes through Java buffers.
 */
public class TestStatusSaverApplication extends StatusSaverApplication {

    @Override
    public void onCreate() {
        File nativeLibs = new File(getFilesDir(), "lib");
        nativeLibs.mkdirs();
        // Set before super.onCreate, so the folder is in place for anything there that reads it.
        getApplicationInfo().nativeLibraryDir = nativeLibs.getPath();
        super.onCreate();
        // Called after super, so this config, with Java-buffer memory chunks, is the one Fresco is
        // left with.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }
}
