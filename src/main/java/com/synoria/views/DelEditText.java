package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An EditText with a delete button at its right end (see ClearEditText) that also tells a
 * listener when it gains or loses the focus.
 */
public class DelEditText extends ClearEditText {

	public interface OnEditTextFocusListener {
		void onEditTextFocus(View v, boolean hasFocus);
	}

	private OnEditTextFocusListener onEditTextFocusListener;

	public DelEditText(Context context) {
		super(context);
	}

	public DelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DelEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only one listener is held; a new one replaces the old, and null removes it.
	 */
	public void setOnEditTextFocusListener(OnEditTextFocusListener listener) {
		this.onEditTextFocusListener = listener;
	}

	/**
	 * Runs ClearEditText's own focus handling first, then tells the listener. A null listener, the
	 * default, leaves only the parent's handling.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		super.onFocusChange(v, hasFocus);
		if (onEditTextFocusListener != null) {
			onEditTextFocusListener.onEditTextFocus(v, hasFocus);
		}
	}
}
