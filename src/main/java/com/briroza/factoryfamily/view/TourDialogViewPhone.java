/*
 * Shows a full-screen dialog with a three-page ViewPager tour built from layout resources.
 * showDialog first writes false under the "isshowtour" preference and stores the installed version
 * code, then inflates the container and passes the page layouts, dialog and pager to the adapter.
 * It then shows the dialog. The page listener keeps the selected index in mCurrentPage. The
 * listener and first-launch flag are only stored by the constructor.
 */
package com.briroza.factoryfamily.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.WelcomeDialogViewPagerAdapterPhone;
import com.briroza.factoryfamily.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class TourDialogViewPhone extends LinearLayout {

	private Context context;
	private Dialog dialog;
	ViewPager viewPager;
	private int mCurrentPage;
	private ArrayList<Integer> pageViews;
	private WelcomeDialogViewPagerAdapterPhone viewPagerAdapter;
	private SkipListener skipListener;
	private boolean isFirstTimeLaunch;

	public TourDialogViewPhone(Context context) {
		super(context);
		this.context = context;
	}
	
	public TourDialogViewPhone(Context context,SkipListener skipListener,boolean isFirstTimeLaunch) {
		super(context);
		this.context = context;
		this.skipListener = skipListener;
		this.isFirstTimeLaunch = isFirstTimeLaunch;
	}

	public void showDialog() {
		// This is written before anything is inflated, so the flag is saved even if building the
		// dialog later fails.
		SharedPreferencesUtil.saveBoolean(context, "isshowtour", false);
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			SharedPreferencesUtil.saveInt(context, "originalversion", info.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		View view = inflate(context, R.layout.dialog_welcome_phone, null);
		viewPager = (ViewPager) view.findViewById(R.id.guidePages);
		pageViews = new ArrayList<Integer>();
		
		pageViews.add(R.layout.dialog_welcome1_phone);
		pageViews.add(R.layout.dialog_welcome2_phone);
		pageViews.add(R.layout.dialog_welcome3_phone);
		dialog = new Dialog(context, R.style.tourDialogTheme);
		viewPagerAdapter = new WelcomeDialogViewPagerAdapterPhone(pageViews, context, dialog,viewPager);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Only the selected index is tracked; the scroll callbacks stay empty.
				mCurrentPage = arg0;
			}
		});
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// The back key and touches outside do not cancel the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}

	public interface SkipListener {
		public void doSkip();
	}
	
}
