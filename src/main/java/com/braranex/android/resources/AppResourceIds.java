/*
 * Re-exposes selected R ids under a separate class: the drawable ids of the content-rating icons
 * and, in StyleableAttrs, the styleable attribute arrays of custom views. Each field takes its
 * value from the R field of the same name, so the two never differ.
 */
package com.braranex.android.resources;

import com.BHTV.R;

/**
 * Resource ids that views and helpers look up by name outside of R: the content-rating icons and
 * the styleable arrays of the custom views.
 */
public final class AppResourceIds {

    /**
     * Rating icon ids, one field per rating and named as in R.drawable; a new rating needs both
     * its drawable and a field here.
     */
    public static final int rating_adult = R.drawable.rating_adult;
    public static final int rating_g = R.drawable.rating_g;
    public static final int rating_nc17 = R.drawable.rating_nc17;
    public static final int rating_pg = R.drawable.rating_pg;
    public static final int rating_pg13 = R.drawable.rating_pg13;
    public static final int rating_r = R.drawable.rating_r;
    public static final int rating_tv14 = R.drawable.rating_tv14;
    public static final int rating_tvma = R.drawable.rating_tvma;
    public static final int rating_tvg = R.drawable.rating_tvg;
    public static final int rating_tvpg = R.drawable.rating_tvpg;
    public static final int rating_tvy = R.drawable.rating_tvy;
    public static final int rating_tvy7 = R.drawable.rating_tvy7;
    public static final int rating_nr = R.drawable.rating_nr;

    /**
     * Styleable arrays for reading custom view attributes. Each field is the R array object
     * itself, not a copy, so its elements must not be changed.
     */
    public static final class StyleableAttrs {
        public static final int[] SettingsMenuItem = R.styleable.SettingsMenuItem;
        public static final int[] CCItem = R.styleable.CCItem;
        public static final int[] CCColorItem = R.styleable.CCColorItem;
        public static final int[] CCFontItem = R.styleable.CCFontItem;
        public static final int[] CCSizeItem = R.styleable.CCSizeItem;
        public static final int[] CCOpacityItem = R.styleable.CCOpacityItem;
        public static final int[] CCTextEdgeItem = R.styleable.CCTextEdgeItem;
        public static final int[] VodShowCard = R.styleable.VodShowCard;
        public static final int[] GridView = R.styleable.GridView;
        public static final int[] FastNav = R.styleable.FastNav;
        public static final int[] AspectRatioRelativeLayout = R.styleable.AspectRatioRelativeLayout;
    }
}
