package com.synoria.views;

import android.app.Dialog;
import android.content.Context;

public class SingleDialog extends Dialog {
	public SingleDialog(Context context) {
		super(context);
	}
}
