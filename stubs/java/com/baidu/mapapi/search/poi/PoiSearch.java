package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK (not the real SDK). No POI service can be had, so every search
 * answers, later on the main thread as the real service would, that nothing was found.
 */
public class PoiSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND));
			}
		});
	}

	public void searchPoiDetail(PoiDetailSearchOption option) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetPoiDetailResult(new PoiDetailResult(SearchResult.ERRORNO.RESULT_NOT_FOUND));
			}
		});
	}
}
