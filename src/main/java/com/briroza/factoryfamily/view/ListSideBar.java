/*
 * Draws 27 index letters, A to Z and then #, in equal slices of the view's height and maps each
 * touch to a slice. When a touch enters a new slice, the letter is shown in the optional TextView
 * and passed to the listener. Lifting or cancelling the touch hides the TextView and clears the
 * choice, so the next touch reports again even on the same letter.
 */
package com.briroza.factoryfamily.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引条，按下或滑动到某个字母时通知监听器
 */
public class ListSideBar extends View {

	/** 与 AlphaCompartor 的排序一致，#排在最后 **/
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextView;// 显示当前字母
	/**
	 * Index of the last letter reported, or -1 when none is. It stops repeat callbacks while the
	 * finger stays within one slice.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint();

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	public ListSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The 12 is scaled by scaledDensity so the letters follow the user's font-size setting.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits at the bottom of each slice, raised by the descent. On a 540px
			// view the slices are 20px tall, so letter 0's baseline is 20 minus descent.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - mPaint.descent(), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// Y is scaled to a slice. On a 540px view, y = 95 gives 95 / 540 * 27 = 4.75, which
		// truncates to 4, "E". A y at or past the bottom gives 27 or more, and the range check
		// ignores it.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index != mChoose && index >= 0 && index < LETTERS.length) {
			mChoose = index;
			if (mTextView != null) {
				mTextView.setText(LETTERS[index]);
				mTextView.setVisibility(View.VISIBLE);
			}
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		return true;
	}
}
