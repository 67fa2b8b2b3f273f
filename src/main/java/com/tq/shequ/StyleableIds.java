/*
 * Holds, for each custom view, an int array of attribute ids plus named index constants into that
 * array, in the same layout as Android's R.styleable, so a TypedArray obtained with one array can
 * be read back by these indices. Within every array the ids are in ascending numeric order, while
 * the index constants are listed by name, so their values are generally out of sequence. Each
 * index must equal the position of its id; a mismatch reads a different attribute.
 */
package com.tq.shequ;

/**
* All the Styleable resources used in this application.
*/
public final class StyleableIds {

    /**
     * Four ids: fromDegrees is at 0, toDegrees at 1, childSize at 2 and hitDrawable at 3, so
     * ArcMenu_hitDrawable reads the last entry, 2130771999.
     */
    public static final int[] ArcMenu = { 2130771996, 2130771997, 2130771998,
            2130771999 };
    public static final int ArcMenu_childSize = 2;
    public static final int ArcMenu_fromDegrees = 0;
    public static final int ArcMenu_hitDrawable = 3;
    public static final int ArcMenu_toDegrees = 1;
    /**
     * Four ids: dotFocus at 0, dotNormal at 1, spacing at 2 and dotMode at 3, so the name-sorted
     * constants below do not follow the array order.
     */
    public static final int[] DotView = { 2130772010, 2130772011, 2130772012,
            2130772013 };
    public static final int DotView_dotFocus = 0;
    public static final int DotView_dotMode = 3;
    public static final int DotView_dotNormal = 1;
    public static final int DotView_spacing = 2;
    /**
     * Four ids indexed border_width 0, border_color 1, xradius 2 and yradius 3; reordering the
     * array requires renumbering all four constants.
     */
    public static final int[] ImageView = { 2130772002, 2130772003, 2130772004,
            2130772005 };
    public static final int ImageView_border_color = 1;
    public static final int ImageView_border_width = 0;
    public static final int ImageView_xradius = 2;
    public static final int ImageView_yradius = 3;
    /**
     * Three ids: index 0 is rmbSpacing, 1 is oldPrice and 2 is rmbSize.
     */
    public static final int[] PriceView = { 2130772014, 2130772015, 2130772016 };
    public static final int PriceView_oldPrice = 1;
    public static final int PriceView_rmbSize = 2;
    public static final int PriceView_rmbSpacing = 0;
    /**
     * Thirteen ids at indices 0 to 12, each claimed by exactly one constant below;
     * ptrAnimationStyle (12) names the last entry, 2130771995, and ptrAdapterViewBackground (0)
     * names the first.
     */
    public static final int[] PullToRefresh = { 2130771983, 2130771984,
            2130771985, 2130771986, 2130771987, 2130771988, 2130771989,
            2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
            2130771995 };
    public static final int PullToRefresh_ptrAdapterViewBackground = 0;
    public static final int PullToRefresh_ptrAnimationStyle = 12;
    public static final int PullToRefresh_ptrDrawable = 6;
    public static final int PullToRefresh_ptrDrawableBottom = 8;
    public static final int PullToRefresh_ptrDrawableTop = 7;
    public static final int PullToRefresh_ptrHeaderBackground = 1;
    public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
    public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
    public static final int PullToRefresh_ptrHeaderTextColor = 2;
    public static final int PullToRefresh_ptrMode = 4;
    public static final int PullToRefresh_ptrOverScroll = 9;
    public static final int PullToRefresh_ptrShowIndicator = 5;
    public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    /**
     * Single-entry arrays such as this one and ShowcaseView accept only index 0.
     */
    public static final int[] RayMenu = { 2130772000 };
    public static final int RayMenu_leftHolderWidth = 0;
    /**
     * Three ids: bgColor at 0, paddingVertical at 1 and direction at 2.
     */
    public static final int[] RotateTextView = { 2130772017, 2130772018,
            2130772019 };
    public static final int RotateTextView_bgColor = 0;
    public static final int RotateTextView_direction = 2;
    public static final int RotateTextView_paddingVertical = 1;
    public static final int[] ShowcaseView = { 2130772001 };
    public static final int ShowcaseView_backgroundColor = 0;
    /**
     * Thirteen ids; mode is index 0 and selectorDrawable is 12, while the other eleven constants
     * cover 1 through 11 once each.
     */
    public static final int[] SlidingMenu = { 2130771970, 2130771971,
            2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
            2130771977, 2130771978, 2130771979, 2130771980, 2130771981,
            2130771982 };
    public static final int SlidingMenu_behindFadeDegree = 10;
    public static final int SlidingMenu_behindFadeEnabled = 9;
    public static final int SlidingMenu_behindOffset = 3;
    public static final int SlidingMenu_behindScrollScale = 5;
    public static final int SlidingMenu_behindWidth = 4;
    public static final int SlidingMenu_mode = 0;
    public static final int SlidingMenu_selectorDrawable = 12;
    public static final int SlidingMenu_selectorEnabled = 11;
    public static final int SlidingMenu_shadowDrawable = 7;
    public static final int SlidingMenu_shadowWidth = 8;
    public static final int SlidingMenu_touchModeAbove = 6;
    public static final int SlidingMenu_viewAbove = 1;
    public static final int SlidingMenu_viewBehind = 2;
    /**
     * Twenty-three ids: entries 0 through 20 are matched one-to-one by the android_-prefixed
     * constants, and the last two, 21 and 22, by hasStickyHeaders and
     * isDrawingListUnderStickyHeader.
     */
    public static final int[] StickyListHeadersListView = { 16842879,
            16842965, 16842966, 16842967, 16842968, 16842969, 16842974,
            16842976, 16842987, 16843003, 16843004, 16843006, 16843008,
            16843009, 16843049, 16843050, 16843051, 16843302, 16843457,
            16843573, 16843685, 2130771968, 2130771969 };
    public static final int StickyListHeadersListView_android_cacheColorHint = 13;
    public static final int StickyListHeadersListView_android_choiceMode = 16;
    public static final int StickyListHeadersListView_android_clipToPadding = 8;
    public static final int StickyListHeadersListView_android_divider = 14;
    public static final int StickyListHeadersListView_android_dividerHeight = 15;
    public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
    public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
    public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 19;
    public static final int StickyListHeadersListView_android_fastScrollEnabled = 17;
    public static final int StickyListHeadersListView_android_listSelector = 9;
    public static final int StickyListHeadersListView_android_overScrollMode = 18;
    public static final int StickyListHeadersListView_android_padding = 1;
    public static final int StickyListHeadersListView_android_paddingBottom = 5;
    public static final int StickyListHeadersListView_android_paddingLeft = 2;
    public static final int StickyListHeadersListView_android_paddingRight = 4;
    public static final int StickyListHeadersListView_android_paddingTop = 3;
    public static final int StickyListHeadersListView_android_requiresFadingEdge = 20;
    public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
    public static final int StickyListHeadersListView_android_scrollbars = 6;
    public static final int StickyListHeadersListView_android_scrollingCache = 11;
    public static final int StickyListHeadersListView_android_transcriptMode = 12;
    public static final int StickyListHeadersListView_hasStickyHeaders = 21;
    public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 22;
    /**
     * Four ids: textSpacing at 0, textNameColor at 1, textColor at 2 and stayLong at 3, the
     * reverse of the order in which the constants are listed.
     */
    public static final int[] VerticalScrollTextView = { 2130772006,
            2130772007, 2130772008, 2130772009 };
    public static final int VerticalScrollTextView_stayLong = 3;
    public static final int VerticalScrollTextView_textColor = 2;
    public static final int VerticalScrollTextView_textNameColor = 1;
    public static final int VerticalScrollTextView_textSpacing = 0;
}
