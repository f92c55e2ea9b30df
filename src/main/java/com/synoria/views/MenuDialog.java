/*
 * Builds the dialog in code as a white vertical layout with two centred text items, each with a
 * resource id and this dialog as its click listener. When the context is an Activity, the window
 * is pinned to the bottom at the full display width. show(callBack) stores the callback before
 * showing. onClick then passes the tapped view's id to that callback, and the dialog dismisses
 * itself only when no callback is set, so otherwise closing it is left to the callback.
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
import com.synoria.map.DialogCallBackInterface;

/**
 * Bottom menu of a payment card: "Unbind" (id R.id.unbind) and "Cancel" (id R.id.cancel); a tap
 * reports the item's id to the callback.
 */
public class MenuDialog extends Dialog implements View.OnClickListener {

	private DialogCallBackInterface callBack;

	public MenuDialog(Context context) {
		super(context, R.style.customDialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		addItem(layout, com.synoria.buz.R.id.unbind, R.string.sUnbind);
		addItem(layout, R.id.cancel, R.string.sCancel);
		setContentView(layout);
		if (context instanceof Activity) {
			setWindow((Activity) context);
		}
	}

	private void addItem(LinearLayout layout, int id, int textId) {
		TextView item = new TextView(getContext());
		item.setId(id);
		item.setText(textId);
		item.setTextColor(Color.parseColor("#333333"));
		item.setTextSize(17);
		item.setGravity(Gravity.CENTER);
		// Converts 14 dp to pixels: at density 2.0 each item gets 28 px above and below its text.
		int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
		item.setPadding(0, padding, 0, padding);
		item.setOnClickListener(this);
		layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** Full display width, at the bottom of the screen. */
	public void setWindow(Activity activity) {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
		window.setAttributes(params);
	}

	public void show(DialogCallBackInterface callBack) {
		this.callBack = callBack;
		// The callback is replaced even while the dialog is already showing, so a second call
		// redirects taps without reopening it.
		if (!isShowing()) {
			show();
		}
	}

	@Override
	public void onClick(View v) {
		if (callBack != null) {
			callBack.dialogClickId(v.getId());
		} else {
			dismiss();
		}
	}
}
