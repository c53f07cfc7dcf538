// Stand-in for arvin GifLoader's MemoryCache: the in-memory GIF cache (nothing here loads GIFs
// through the loader, so it holds nothing).
package com.arvin.gifloader.cache;

public class MemoryCache {
}
