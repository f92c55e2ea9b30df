package com.synoria.views;

import android.content.Context;
import android.widget.LinearLayout;

public class DetailInfoItemView extends LinearLayout {
	public DetailInfoItemView(Context context) {
		super(context);
	}
}
