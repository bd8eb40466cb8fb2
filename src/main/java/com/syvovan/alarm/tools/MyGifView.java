package com.syvovan.alarm.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syvovan.alarm.R;

/**
 * The promotion banner: shows the ad picture.
 */
public class MyGifView extends View {
	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.ad);
	}
}
