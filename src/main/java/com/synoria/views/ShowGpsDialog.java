package com.synoria.views;

import android.app.Dialog;
import android.content.Context;

public class ShowGpsDialog extends Dialog {
	public ShowGpsDialog(Context context) {
		super(context);
	}
}
