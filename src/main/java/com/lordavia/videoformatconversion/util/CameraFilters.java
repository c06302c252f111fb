/*
 * Pairs each colour filter type with the string and drawable the cover list shows for it, in one
 * fixed array that callers read through getFilters(). The array's order is the order the list
 * shows, so moving an entry moves its cover.
 */
package com.lordavia.videoformatconversion.util;

import com.lordavia.videoformatconversion.R;

import jp.co.cyberagent.android.gpuimage.b.FilterFactory.FilterType;

/**
 * The colour filters the cover list offers, in the order it shows them.
 */
public class CameraFilters {
    /**
     * Seventeen entries, FILTER_1 to FILTER_17 in order, each with its own name string and cover
     * drawable; an entry's index is its position in the list.
     */
    private static final CameraFilter[] FILTERS = {
            new CameraFilter(FilterType.FILTER_1, R.string.filter_sunrise, R.drawable.filter_cover_sunrise),
            new CameraFilter(FilterType.FILTER_2, R.string.filter_summer, R.drawable.filter_cover_summer),
            new CameraFilter(FilterType.FILTER_3, R.string.filter_sunset, R.drawable.filter_cover_sunset),
            new CameraFilter(FilterType.FILTER_4, R.string.filter_fresh, R.drawable.filter_cover_fresh),
            new CameraFilter(FilterType.FILTER_5, R.string.filter_bloom, R.drawable.filter_cover_bloom),
            new CameraFilter(FilterType.FILTER_6, R.string.filter_yummy, R.drawable.filter_cover_yummy),
            new CameraFilter(FilterType.FILTER_7, R.string.filter_country, R.drawable.filter_cover_country),
            new CameraFilter(FilterType.FILTER_8, R.string.filter_tender, R.drawable.filter_cover_tender),
            new CameraFilter(FilterType.FILTER_9, R.string.filter_moonlight, R.drawable.filter_cover_moonlight),
            new CameraFilter(FilterType.FILTER_10, R.string.filter_romance, R.drawable.filter_cover_romance),
            new CameraFilter(FilterType.FILTER_11, R.string.filter_bw, R.drawable.filter_cover_bw),
            new CameraFilter(FilterType.FILTER_12, R.string.filter_antique, R.drawable.filter_cover_antique),
            new CameraFilter(FilterType.FILTER_13, R.string.filter_sunshine, R.drawable.filter_cover_sunshine),
            new CameraFilter(FilterType.FILTER_14, R.string.filter_retro, R.drawable.filter_cover_retro),
            new CameraFilter(FilterType.FILTER_15, R.string.filter_memory, R.drawable.filter_cover_memory),
            new CameraFilter(FilterType.FILTER_16, R.string.filter_colorful, R.drawable.filter_cover_colorful),
            new CameraFilter(FilterType.FILTER_17, R.string.filter_mocha, R.drawable.filter_cover_mocha),
    };

    /**
     * Returns the same array on every call, so a write to one of its slots changes what every
     * later caller sees.
     */
    public static CameraFilter[] getFilters() {
        return FILTERS;
    }

    /** A filter type with the name string and the cover drawable the list shows for it. */
    public static class CameraFilter {
        public final FilterType filterType;
        /**
         * nameRes is a string resource id and coverRes a drawable id; all three fields are final,
         * so an entry never changes after the array is built.
         */
        public final int nameRes;
        public final int coverRes;

        /**
         * Package-private, so only code in this package can build an entry; other callers get the
         * ready-made ones from getFilters().
         */
        CameraFilter(FilterType filterType, int nameRes, int coverRes) {
            this.filterType = filterType;
            this.nameRes = nameRes;
            this.coverRes = coverRes;
        }
    }
}
