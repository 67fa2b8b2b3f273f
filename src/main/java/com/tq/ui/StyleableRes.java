/*
 * Pairs each attribute table, an int array, with named index constants that give positions in that
 * array; for example, ArcMenu_childSize is 2, so it reads the third entry of ArcMenu. The tables
 * cover the arc menu, image view, pull to refresh, ray menu, showcase view, sliding menu and
 * sticky list header settings. An array and its indices must change together: inserting or
 * reordering an entry without renumbering the constants after it would make each later index read
 * a different attribute.
 */
package com.tq.ui;

public final class StyleableRes {

	/**
	 * Four entries, so ArcMenu indices run from 0 to 3; the values rise by one, which keeps the
	 * table in ascending order.
	 */
	public static final int[] ArcMenu = { 2130771996,
			2130771997, 2130771998,
			2130771999 };
	
	public static final int ArcMenu_fromDegrees = 0;
	public static final int ArcMenu_toDegrees = 1;
	public static final int ArcMenu_childSize = 2;
	public static final int ArcMenu_hitDrawable = 3;

	/**
	 * The border width, border color and two radius indices, 0 to 3, address the four entries in
	 * the order listed.
	 */
	public static final int[] ImageView = { 2130772002,
			2130772003, 2130772004,
			2130772005 };
	
	public static final int ImageView_border_width = 0;
	public static final int ImageView_border_color = 1;
	public static final int ImageView_xradius = 2;
	public static final int ImageView_yradius = 3;

	/**
	 * Thirteen entries, matched one to one from PullToRefresh_ptrAdapterViewBackground at 0
	 * through PullToRefresh_ptrAnimationStyle at 12; an index of 13 or more would fall past the
	 * end of this array.
	 */
	public static final int[] PullToRefresh = { 2130771983,
			2130771984, 2130771985,
			2130771986, 2130771987,
			2130771988, 2130771989,
			2130771990, 2130771991,
			2130771992, 2130771993,
			2130771994, 2130771995 };
	
	public static final int PullToRefresh_ptrAdapterViewBackground = 0;
	public static final int PullToRefresh_ptrHeaderBackground = 1;
	public static final int PullToRefresh_ptrHeaderTextColor = 2;
	public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
	public static final int PullToRefresh_ptrMode = 4;
	public static final int PullToRefresh_ptrShowIndicator = 5;
	public static final int PullToRefresh_ptrDrawable = 6;
	public static final int PullToRefresh_ptrDrawableTop = 7;
	public static final int PullToRefresh_ptrDrawableBottom = 8;
	public static final int PullToRefresh_ptrOverScroll = 9;
	public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
	public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	public static final int PullToRefresh_ptrAnimationStyle = 12;

	/**
	 * Single-entry tables: RayMenu_leftHolderWidth and ShowcaseView_backgroundColor are both 0,
	 * the only valid index for an array of length one.
	 */
	public static final int[] RayMenu = { 2130772000 };
	
	public static final int RayMenu_leftHolderWidth = 0;

	public static final int[] ShowcaseView = { 2130772001 };
	
	public static final int ShowcaseView_backgroundColor = 0;

	/**
	 * Thirteen entries, indexed from 0 (SlidingMenu_mode) to 12 (SlidingMenu_selectorDrawable);
	 * PullToRefresh has the same length, so each index constant must be used only with the array
	 * its prefix names.
	 */
	public static final int[] SlidingMenu = { 2130771970, 2130771971,
			2130771972, 2130771973,
			2130771974, 2130771975,
			2130771976, 2130771977,
			2130771978, 2130771979,
			2130771980, 2130771981,
			2130771982 };
	
	public static final int SlidingMenu_mode = 0;
	public static final int SlidingMenu_viewAbove = 1;
	public static final int SlidingMenu_viewBehind = 2;
	public static final int SlidingMenu_behindOffset = 3;
	public static final int SlidingMenu_behindWidth = 4;
	public static final int SlidingMenu_behindScrollScale = 5;
	public static final int SlidingMenu_touchModeAbove = 6;
	public static final int SlidingMenu_shadowDrawable = 7;
	public static final int SlidingMenu_shadowWidth = 8;
	public static final int SlidingMenu_behindFadeEnabled = 9;
	public static final int SlidingMenu_behindFadeDegree = 10;
	public static final int SlidingMenu_selectorEnabled = 11;
	public static final int SlidingMenu_selectorDrawable = 12;

	/**
	 * The first 21 positions hold platform attribute ids taken from android.R.attr, followed by
	 * two app-defined ints, for 23 entries in all.
	 */
	public static final int[] StickyListHeadersListView = {
		android.R.attr.scrollbarStyle, 
		android.R.attr.padding,
		android.R.attr.paddingLeft, 
		android.R.attr.paddingTop,
		android.R.attr.paddingRight, 
		android.R.attr.paddingBottom,
		android.R.attr.scrollbars, 
		android.R.attr.fadingEdgeLength,
		android.R.attr.clipToPadding,
		android.R.attr.listSelector, 
		android.R.attr.drawSelectorOnTop,
		android.R.attr.scrollingCache, 
		android.R.attr.transcriptMode,
		android.R.attr.cacheColorHint, 
		android.R.attr.divider,
		android.R.attr.dividerHeight, 
		android.R.attr.choiceMode,
		android.R.attr.fastScrollEnabled, 
		android.R.attr.overScrollMode,
		android.R.attr.fastScrollAlwaysVisible, 
		android.R.attr.requiresFadingEdge,
		2130771968, 
		2130771969 };
	
	/**
	 * Indices 0 to 20 follow the android.R.attr entries in the exact order listed above; for
	 * example, fadingEdgeLength sits at position 7.
	 */
	public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
	public static final int StickyListHeadersListView_android_padding = 1;
	public static final int StickyListHeadersListView_android_paddingLeft = 2;
	public static final int StickyListHeadersListView_android_paddingTop = 3;
	public static final int StickyListHeadersListView_android_paddingRight = 4;
	public static final int StickyListHeadersListView_android_paddingBottom = 5;
	public static final int StickyListHeadersListView_android_scrollbars = 6;
	public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
	public static final int StickyListHeadersListView_android_clipToPadding = 8;
	public static final int StickyListHeadersListView_android_listSelector = 9;
	public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
	public static final int StickyListHeadersListView_android_scrollingCache = 11;
	public static final int StickyListHeadersListView_android_transcriptMode = 12;
	public static final int StickyListHeadersListView_android_cacheColorHint = 13;
	public static final int StickyListHeadersListView_android_divider = 14;
	public static final int StickyListHeadersListView_android_dividerHeight = 15;
	public static final int StickyListHeadersListView_android_choiceMode = 16;
	public static final int StickyListHeadersListView_android_fastScrollEnabled = 17;
	public static final int StickyListHeadersListView_android_overScrollMode = 18;
	public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 19;
	public static final int StickyListHeadersListView_android_requiresFadingEdge = 20;
	/**
	 * The last two indices, 21 and 22, point at the two trailing app-defined entries, so adding a
	 * platform attribute ahead of them would mean shifting both.
	 */
	public static final int StickyListHeadersListView_hasStickyHeaders = 21;
	public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 22;
}
