/*
 * Builds an emoji grid panel under an input box. initFacePage inflates a grid into the given
 * bottom layout, and each tap inserts a face code at the cursor, rendered as an image through
 * CommonUtils. CommonUtils uses the same FACES table to turn codes back into images, so the
 * table's order fixes what each code shows. getmFaceRoot returns a view only after initFacePage
 * has run, and the grid starts GONE, so showing it is left to whoever holds that view.
 */
package com.briroza.factoryfamily.comm;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.ExpressionAdapter;
import com.briroza.factoryfamily.utils.CommonUtils;

import java.util.Arrays;

/**
 * 表情面板：点选的表情以代码（如[f001]）插入输入框，并显示为图片
 */
public class FaceViewPage {

	/** 表情图片，第i个的代码为[f00(i+1)] **/
	public static final Object[] FACES = { R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4,
			R.drawable.face5, R.drawable.face6, R.drawable.face7, R.drawable.face8 };

	private EditText mEditText;
	private LinearLayout mBottomView;
	private View mFaceRoot;

	public FaceViewPage(EditText editText, LinearLayout bottomView) {
		mEditText = editText;
		mBottomView = bottomView;
	}

	public void initFacePage() {
		GridView grid = (GridView) LayoutInflater.from(mEditText.getContext()).inflate(R.layout.face_panel,
				mBottomView, false);
		ExpressionAdapter adapter = new ExpressionAdapter(mEditText.getContext());
		adapter.setFdata(Arrays.asList(FACES));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String code = String.format("[f%03d]", position + 1);
				CharSequence face = CommonUtils.convertNormalStringToSpannableString(mEditText.getContext(), code,
						true, (int) mEditText.getTextSize() + 10);
				// getSelectionStart is -1 when the field has no cursor, so the insert then falls
				// back to the start of the text.
				mEditText.getText().insert(Math.max(mEditText.getSelectionStart(), 0), face);
			}
		});
		grid.setVisibility(View.GONE);
		mBottomView.addView(grid);
		mFaceRoot = grid;
	}

	public View getmFaceRoot() {
		return mFaceRoot;
	}
}
