package com.mad.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.io.File;

import unnamed.CacheProvider;

/**
 * Cache provider that uses the application's external cache directory.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public final class OrmmaCacheProviderFroyo extends CacheProvider {

    /**
     * getExternalCacheDir can return null when external storage is unavailable, and that null is
     * returned unchanged.
     */
    public OrmmaCacheProviderFroyo(Context context) {
        super(context);
    }

    /**
     * @return the external cache directory
     */
    @Override
    protected final File getCacheDirectory() {
        // getExternalCacheDir is available since API level 8
        return context.getExternalCacheDir();
    }
}
