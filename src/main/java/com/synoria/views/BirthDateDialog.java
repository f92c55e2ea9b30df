package com.synoria.views;

import android.app.Dialog;
import android.content.Context;

public class BirthDateDialog extends Dialog {
	public BirthDateDialog(Context context) {
		super(context);
	}
}
