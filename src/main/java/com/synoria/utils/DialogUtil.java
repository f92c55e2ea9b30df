package com.synoria.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog made of a layout: it sits at the given gravity with the given margins (in dp) and
 * hands a click on any of the given views to the caller's callback.
 */
public class DialogUtil extends Dialog {

	private final View contentView;
	private final int[] clickIds;
	private DialogCallback callback;

	public interface DialogCallback {
		void onClickBack(int id);
	}

	public DialogUtil(Context context, int layoutId, int[] clickIds, int gravity, int left, int top, int right, int bottom) {
		super(context);
		// Must come before setContentView; Android refuses a window feature once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.contentView = LayoutInflater.from(context).inflate(layoutId, null);
		// A null clickIds means no clickable views.
		this.clickIds = clickIds == null ? new int[0] : clickIds;
		setContentView(contentView);
		setCanceledOnTouchOutside(true);
		// The listeners read the callback field at click time, so clicks before showDialog go
		// nowhere.
		for (final int id : this.clickIds) {
			View v = contentView.findViewById(id);
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (callback != null) {
							callback.onClickBack(id);
						}
					}
				});
			}
		}
		initdialog(context, gravity, left, top, right, bottom);
	}

	/** Places the window again, for instance after the screen turned. */
	public void initdialog(Context context, int gravity, int left, int top, int right, int bottom) {
		Window window = getWindow();
		if (window == null) {
			return;
		}
		// A transparent window background (colour 0), so only the layout's own background shows.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(gravity);
		// The window width is the screen less both side margins: a 1080 px screen with 16 dp each
		// side at density 3 gives 1080 - 48 - 48 = 984 px.
		int width = Tools.getScreenWidth(context) - Tools.dip2px(context, left) - Tools.dip2px(context, right);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Margins wider than the screen fall back to full width.
		lp.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.x = Tools.dip2px(context, left);
		// Only one vertical margin is used: top when above 0, else bottom. The offset is counted
		// from the edge that gravity picks.
		lp.y = Tools.dip2px(context, top > 0 ? top : bottom);
		window.setAttributes(lp);
	}

	/** Shows the dialog; clicks on the given views go to callback. */
	public void showDialog(DialogCallback callback) {
		this.callback = callback;
		show();
	}

	/** Shows the dialog; clicks on the views with the given ids go to callback. */
	public void showDialog(int[] ids, final DialogCallback callback) {
		this.callback = callback;
		if (ids != null) {
			for (final int id : ids) {
				View v = contentView.findViewById(id);
				if (v != null) {
					// This replaces any listener the constructor set on the same view; the
					// callback given here is captured, not read from the field.
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (callback != null) {
								callback.onClickBack(id);
							}
						}
					});
				}
			}
		}
		show();
	}

	/** The dialog's layout, to fill its views. */
	public View getContentView() {
		return contentView;
	}
}
