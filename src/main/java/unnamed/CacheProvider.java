/*
 * Subclasses choose the cache directory; the stored context is there for them to resolve it.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Gives the directory where ad content is cached.
 */
public abstract class CacheProvider {

    protected Context context;

    public CacheProvider(Context context) {
        this.context = context;
    }

    protected abstract File getCacheDirectory();
}
