package com.synoria.views;

import android.content.Context;
import android.widget.LinearLayout;

public class BoobuzBottomView extends LinearLayout {
	public BoobuzBottomView(Context context) {
		super(context);
	}
}
