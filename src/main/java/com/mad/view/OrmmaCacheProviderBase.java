package com.mad.view;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import unnamed.CacheProvider;

/**
 * Cache provider that builds the cache directory under external storage step by step.
 */

public final class OrmmaCacheProviderBase extends CacheProvider {

    public OrmmaCacheProviderBase(Context context) {
        super(context);
    }

    /**
     * @return the cache directory, created if needed
     */
    @Override
    protected final File getCacheDirectory() {
        // create Android/data/<package>/cache on external storage
        File dir = Environment.getExternalStorageDirectory();
        // mkdir creates only a single level, so each path component is created in turn. Its result
        // is ignored, so existing directories are fine, but a failed step can leave the returned
        // path missing.
        dir.mkdir();

        dir = new File(dir.getPath() + File.separator + "Android");
        dir.mkdir();

        dir = new File(dir.getPath() + File.separator + "data");
        dir.mkdir();

        dir = new File(dir.getPath() + File.separator + appPackageName());
        dir.mkdir();

        dir = new File(dir.getPath() + File.separator + "cache");
        dir.mkdir();

        return dir;
    }

    /**
     * Taken from the application context, so the path is the same for any Context passed in.
     */
    private String appPackageName() {
        return context.getApplicationContext().getPackageName();
    }
}
