package com.synoria.views;

import android.app.Dialog;
import android.content.Context;

public class MenuDialog extends Dialog {
	public MenuDialog(Context context) {
		super(context);
	}
}
