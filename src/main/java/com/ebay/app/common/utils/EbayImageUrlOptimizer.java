package com.ebay.app.common.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility to optimize image URLs to match specific sizes.
 *
 * This optimizer uses a set of known zoom options
 */
public class EbayImageUrlOptimizer {
    /**
     * Static and keyed only by size, so every instance reads the same entries whatever its option
     * list.
     */
    private static final SparseArray<ZoomOption> cache = new SparseArray<>();
    private final List<ZoomOption> options;
    private Pattern pattern;

    public EbayImageUrlOptimizer() {
        this(ZoomImageOptions.get());
    }

    EbayImageUrlOptimizer(List<ZoomOption> options) {
        this.options = options;
    }

    /**
     * Optimize an image URL to a particular size
     *
     * @param url A URL string of an image.
     * @param optimalSize The size in pixels we need the image to be above
     * @param minimumSize The smallest image size to use
     *
     * @return An optimized image String. If the URL is not a recognized image URL, the original URL is returned.
     */
    public String optimize(String url, int optimalSize, int minimumSize) {
        // A host-only match still fills the cache but returns the URL unchanged.
        if (isImageServiceUrl(url) || matchesHost(url)) {

            // Never go below the minimum size
            if (optimalSize < minimumSize) {
                optimalSize = minimumSize;
            }

            int key = optimalSize;

            // Cache the closest zoom option for this size
            ZoomOption opt;
            synchronized (cache) {
                if (cache.indexOfKey(key) < 0) {
                    ZoomOption zoom = findClosestOption(key);

                    // Put it to the cache
                    cache.put(key, zoom);
                }

                opt = cache.get(key);
            }

            // Only URLs that also contain "$" are rewritten, not host-only matches
            if (isImageServiceUrl(url)) {
                return resizeUrl(url, opt.getCode());
            }
        }
        return url;
    }

    public static boolean isImageServiceUrl(String url) {
        // Needs the host as plain text plus a "$". matchesHost instead treats the host as a
        // pattern.
        return url.contains(getImageHost()) && url.contains("$");
    }

    private static String getImageHost() {
        return AppSettingsManager.getInstance().getEndpoint().getWhiteListedImageUrl();
    }

    private Pattern getPattern() {
        if (pattern == null) {
            // Compiled once per instance, so a later host change is not seen here. The host is a
            // regular expression, so '.' matches any character.
            pattern = Pattern.compile(getImageHost());
        }
        return pattern;
    }

    /**
     * @param url The URL of the image to test
     * @return Returns if the given URL matches the expected image host
     */
    boolean matchesHost(String url) {
        Pattern pattern = getPattern();
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
    }

    /**
     * Find the zoom option closest to the desired size, preferring larger options
     *
     * @param desiredSize The size in pixels we need the image to be above
     * @return A {@link ZoomOption} of pre-defined options containing the size that these image sizes should represent
     */
    private ZoomOption findClosestOption(Integer desiredSize) {
        ZoomOption best = null;
        int delta = Integer.MAX_VALUE;

        // Get the closest size
        for (ZoomOption option : options) {
            // For a desired size of 250, option 225 scores 25*10 = 250 and option 300 scores 50,
            // so 300 wins. Ties keep the earlier option.
            int diff = option.getSize() - desiredSize;

            // Sizes below the desired one count ten times as far away
            if (diff < 0) {
                diff *= -10;
            }

            if (diff < delta) {
                best = option;
                delta = diff;
            }
        }
        // Null when the option list is empty.
        return best;
    }

    private String resizeUrl(String url, int code) {
        ImageUrl imageUrl = new ImageUrl(url);
        return imageUrl.buildImageUrl(code);
    }

    /**
     * A Singleton with a cache of the Image Options we will use to adjust image sizes.
     */
    private static class ZoomImageOptions extends ArrayList<ZoomOption> {
        /**
         * Sizes are listed in ascending order, but the codes follow no order.
         */
        private static ZoomImageOptions instance = new ZoomImageOptions();

        private ZoomImageOptions() {
            add(new ZoomOption(14, 64, 64));
            add(new ZoomOption(0, 96, 96));
            add(new ZoomOption(26, 140, 140));
            add(new ZoomOption(2, 200, 200));
            add(new ZoomOption(62, 225, 225));
            add(new ZoomOption(35, 300, 300));
            add(new ZoomOption(1, 400, 400));
            add(new ZoomOption(12, 500, 500));
            add(new ZoomOption(58, 640, 640));
            add(new ZoomOption(59, 960, 960));
            add(new ZoomOption(45, 1200, 1200));
            add(new ZoomOption(57, 1600, 1600));
        }

        public static ZoomImageOptions get() {
            return instance;
        }
    }

    /**
     * A zoom option of the image service: its code and the size it stands for.
     */
    static class ZoomOption {
        private final int code;
        private final int size;
        @SuppressWarnings("unused")
        private final int dimension;

        ZoomOption(int code, int size, int dimension) {
            this.code = code;
            this.size = size;
            this.dimension = dimension;
        }

        public int getSize() {
            return size;
        }

        int getCode() {
            return code;
        }
    }
}
