// Stand-in for arvin GifLoader's GifLoader: the process-wide loader that init() configures.
package com.arvin.gifloader.core;

import com.arvin.gifloader.config.GifLoaderConfig;

public class GifLoader {

    private static final GifLoader instance = new GifLoader();
    private GifLoaderConfig config;

    public static GifLoader getInstance() {
        return instance;
    }

    public void init(GifLoaderConfig config) {
        this.config = config;
    }
}
