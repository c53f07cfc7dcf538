// Stand-in for arvin GifLoader's DoubleCache: a memory cache in front of a disk cache folder.
package com.arvin.gifloader.cache;

import android.content.Context;

import java.io.File;

public class DoubleCache {

    final MemoryCache memoryCache;
    final File diskDir;

    public DoubleCache(Context context, MemoryCache memoryCache) {
        this.memoryCache = memoryCache;
        this.diskDir = new File(context.getCacheDir(), "gifloader");
    }
}
