package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The check box of the filter and contact lists.
 */
public class StarCheckBox extends CheckBox {

	/**
	 * Adds nothing to CheckBox; the three constructors let it be built from code, from XML and
	 * with a style.
	 */
	public StarCheckBox(Context context) {
		super(context);
	}

	public StarCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
