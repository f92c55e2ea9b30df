/*
 * Builds in code a message row above a row of two equal-width buttons. Each button's click reports
 * its index to callBack: 0 for settings, 1 for cancel, in the order of labels. When a callback is
 * given, neither button closes the dialog, so closing is left to the callback; without one, both
 * buttons just dismiss it.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlanor.R;
import com.synoria.map.adapters.ClickCallBack;

/**
 * Tells that GPS is off, with "Settings" (position 0 to the callback) and "Cancel" (position 1).
 */
public class ShowGpsDialog extends Dialog {

	public ShowGpsDialog(Context context, final ClickCallBack callBack) {
		super(context, R.style.customDialog);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView message = new TextView(context);
		message.setText(R.string.sOpenGpsTip);
		message.setTextColor(Color.parseColor("#333333"));
		message.setTextSize(16);
		message.setPadding(padding, padding, padding, padding);
		layout.addView(message);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		int[] labels = { R.string.sGoToSetting, R.string.sCancel };
		for (int i = 0; i < labels.length; i++) {
			// A final copy of the loop index, which the click listener needs to report its own
			// button's position.
			final int position = i;
			TextView button = new TextView(context);
			button.setText(labels[i]);
			button.setTextColor(Color.parseColor("#1E88E5"));
			button.setTextSize(16);
			button.setGravity(Gravity.CENTER);
			button.setPadding(0, padding, 0, padding);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No dismiss here: with a callback present, the dialog stays open until
					// someone closes it.
					if (callBack != null) {
						callBack.onCallBack(position);
					} else {
						dismiss();
					}
				}
			});
			// Width 0 with weight 1 for each button makes the two buttons split the row evenly.
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		layout.addView(buttons);
		setContentView(layout);
		// Only touches outside are ignored; the back key can still cancel the dialog, since Dialog
		// is cancelable by default.
		setCanceledOnTouchOutside(false);
	}
}
