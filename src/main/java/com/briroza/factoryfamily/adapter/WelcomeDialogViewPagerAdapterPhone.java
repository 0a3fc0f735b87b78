/*
 * Pager adapter for the onboarding tour shown in a dialog, where each page is inflated from a
 * layout id. The tour ends either by tapping the last page or by dragging past it. Both paths go
 * through finishTour, which closes the dialog, opens the login screen and finishes the host
 * activity, so the context must be an Activity.
 */
package com.briroza.factoryfamily.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briroza.factoryfamily.LoginWayActivity;

import java.util.ArrayList;

/**
 * 引导页：最后一页点击或继续向后滑动时关闭引导，进入登录页
 */
public class WelcomeDialogViewPagerAdapterPhone extends PagerAdapter {

	private ArrayList<Integer> mLayouts;
	private Context mContext;
	private Dialog mDialog;
	/**
	 * The previous scroll state, used to tell a drag that moved to another page from one that did
	 * not.
	 */
	private int mScrollState;

	public WelcomeDialogViewPagerAdapterPhone(ArrayList<Integer> layouts, Context context, Dialog dialog,
			final ViewPager viewPager) {
		mLayouts = layouts;
		mContext = context;
		mDialog = dialog;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// A drag that changes pages passes through SETTLING before IDLE, so DRAGGING followed
			// directly by IDLE on the last page means the user pulled beyond it.
			@Override
			public void onPageScrollStateChanged(int state) {
				// 在最后一页拖动后没有翻页，即向后滑出了引导
				if (mScrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE
						&& viewPager.getCurrentItem() == getCount() - 1) {
					finishTour();
				}
				mScrollState = state;
			}
		});
	}

	private void finishTour() {
		// Prevents the tour from ending twice, for example when both a tap and a drag end it.
		if (!mDialog.isShowing()) {
			return;
		}
		mDialog.dismiss();
		mContext.startActivity(new Intent(mContext, LoginWayActivity.class));
		((Activity) mContext).finish();
	}

	@Override
	public int getCount() {
		return mLayouts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(mLayouts.get(position), container, false);
		// Only the last page gets the tap listener.
		if (position == getCount() - 1) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishTour();
				}
			});
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
