package com.jalnelin.tv.android.frames21;

import com.jalnelin.tv_v2.screens.SearchBase;

/*
 * This class demonstrates how to do in-app searches
 */
public class SearchActivity extends SearchBase {
}
