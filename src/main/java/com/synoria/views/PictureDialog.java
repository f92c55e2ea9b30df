package com.synoria.views;

import android.app.Dialog;
import android.content.Context;

public class PictureDialog extends Dialog {
	public PictureDialog(Context context) {
		super(context);
	}
}
