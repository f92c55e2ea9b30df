/*
 * Adds no behaviour of its own: each constructor only passes its arguments to RadioButton, so it
 * draws and checks exactly like one.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * The radio button of the sharing forms.
 */
public class MyRadioButtonView extends RadioButton {

	public MyRadioButtonView(Context context) {
		super(context);
	}

	public MyRadioButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRadioButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
