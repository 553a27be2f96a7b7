package com.ebay.app.common.glide;

import android.content.Context;
import android.os.StatFs;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;
import java.io.InputStream;

/**
 * {@link com.bumptech.glide.module.AppGlideModule} implementation for Glide
 */
public class EcgGlideModule extends com.bumptech.glide.module.AppGlideModule {

    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;   // 5MB

    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;  // 50MB

    /**
     * Method for determining allocated size for disk cache
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;

        // StatFs throws IllegalArgumentException for a bad path. The size then stays at the 5MB
        // minimum.
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // This is the total space of the volume, not the free space. E.g. 1GB total / 50 is
            // about 20MB, while 100MB total gives 2MB, which is raised to 5MB.
            long availableBytes = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            // Target using maximum 2% for cache
            size = availableBytes / 50;
        } catch (IllegalArgumentException ignored) {
        }

        // Clamped to 5MB..50MB, so the int conversion in applyOptions cannot overflow.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        long diskCacheSize = calculateDiskCacheSize(Glide.getPhotoCacheDir(context));

        // Set the disk cache with the computed size
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, Long.valueOf(diskCacheSize).intValue()));

        builder.setLogLevel(2);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new OptimizedUrlLoader.Factory());
    }

    /**
     * Manifest parsing is disabled for this module.
     *
     * @return <code>false</code>
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
