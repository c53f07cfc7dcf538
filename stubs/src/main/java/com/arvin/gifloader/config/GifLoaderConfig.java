// Stand-in for arvin GifLoader's GifLoaderConfig: the cache and loader thread count, set in a chain.
package com.arvin.gifloader.config;

import com.arvin.gifloader.cache.DoubleCache;

public class GifLoaderConfig {

    public DoubleCache cache;
    public int threadCount = 1;

    public GifLoaderConfig setCache(DoubleCache cache) {
        this.cache = cache;
        return this;
    }

    public GifLoaderConfig setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }
}
