/*
 * Tracks the current loading dialog in one static field. showProgressDialog closes any current
 * dialog, builds a new one through getInstance and shows it. dismissProgressDialog closes it and
 * clears the field, so each show needs a matching dismiss on every outcome.
 */
package com.briroza.factoryfamily.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroza.factoryfamily.R;

public class FactoryProgressDialog extends ProgressDialog {
	public static FactoryProgressDialog mCkcProgressDialog = null;

	public FactoryProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);
	}
	
	public static FactoryProgressDialog getInstance(Context context) {
		try {
			if (mCkcProgressDialog != null) {
				mCkcProgressDialog.dismiss();
				mCkcProgressDialog = null;
			}
			mCkcProgressDialog = new FactoryProgressDialog(context);
			mCkcProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface arg0) {
							// The dismiss callback can arrive after a newer dialog has replaced
							// this one, and the identity check keeps it from clearing the newer
							// dialog.
							if (mCkcProgressDialog == arg0) {
								mCkcProgressDialog.dismiss();
								mCkcProgressDialog = null;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCkcProgressDialog;
	}

	public static void showProgressDialog(Context context) {

		if (context != null) {
			if (mCkcProgressDialog != null) {
				mCkcProgressDialog.dismiss();
				mCkcProgressDialog = null;
			}
			mCkcProgressDialog = getInstance(context);
			// If show() throws, the error is only printed and the field still holds the unshown
			// dialog.
			try {
				mCkcProgressDialog.setMessage("正在载入...");
				mCkcProgressDialog.setCanceledOnTouchOutside(false);
				mCkcProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void dismissProgressDialog() {
		try {
			if (mCkcProgressDialog != null) {
				mCkcProgressDialog.dismiss();
				mCkcProgressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
