/*
 * Builds a white vertical menu in code with two full-width, centred text rows and no layout file.
 * Cancel dismisses the dialog itself. The save row has no action until the caller passes one to
 * setOnClickListener, which forwards it to the kept saveItem. setWindow then pins the dialog's
 * window to the bottom edge at the display's full width.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlanor.R;

/**
 * Bottom menu of a picture: "Save picture", whose action the caller sets, and "Cancel".
 */
public class PictureDialog extends Dialog {

	/**
	 * Kept so setOnClickListener can attach the caller's action after the constructor has built
	 * the rows.
	 */
	private final TextView saveItem;

	public PictureDialog(Context context) {
		super(context, R.style.customDialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		saveItem = addItem(layout, R.string.sSavePicture);
		addItem(layout, R.string.sCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(layout);
	}

	private TextView addItem(LinearLayout layout, int textId) {
		TextView item = new TextView(getContext());
		item.setText(textId);
		item.setTextColor(Color.parseColor("#333333"));
		item.setTextSize(17);
		item.setGravity(Gravity.CENTER);
		// Converts 14 dp to pixels and truncates: at density 2.0 this is 28 px above and below the
		// text.
		int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
		item.setPadding(0, padding, 0, padding);
		layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return item;
	}

	/** What a tap on "Save picture" does. */
	public void setOnClickListener(View.OnClickListener listener) {
		saveItem.setOnClickListener(listener);
	}

	/** Full display width, at the bottom of the screen. */
	public void setWindow() {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Clears the decor view's own padding so the width set below is not inset from the screen
		// edges.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		WindowManager.LayoutParams params = window.getAttributes();
		// The display width in pixels, for example 1080 on a 1080-px-wide screen; setAttributes is
		// what applies the changed params to the window.
		params.width = getContext().getResources().getDisplayMetrics().widthPixels;
		window.setAttributes(params);
	}
}
