/*
 * A TextView that reveals text one character at a time. animateText stores the text, resets the
 * index, cancels any pending step and schedules characterAdder, which shows a growing prefix every
 * mDelay ms until the full text is shown.
 */
package com.zenrotec.btsjhope.activities;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class Typer extends TextView {
	private CharSequence mText;
	private int mIndex;
	private long mDelay = 150; //Default 150ms delay


	public Typer(Context context) {
		super(context);
	}

	public Typer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Handler mHandler = new Handler();
	private Runnable characterAdder = new Runnable() {
		@Override
		public void run() {
			// For a 3-char text this shows 0, 1, 2, then 3 chars over four steps.
			setText(mText.subSequence(0, mIndex++));
			if(mIndex <= mText.length()) {
				mHandler.postDelayed(characterAdder, mDelay);
			}
		}
	};

	public void animateText(CharSequence text) {
		mText = text;
		mIndex = 0;

		setText("");
		// Cancels a running reveal so a restart never runs two chains.
		mHandler.removeCallbacks(characterAdder);
		mHandler.postDelayed(characterAdder, mDelay);
	}

	public void setCharacterDelay(long millis) {
		mDelay = millis;
	}

}
