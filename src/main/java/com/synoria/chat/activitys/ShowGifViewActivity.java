/*
 * Plays the GIF resource whose id arrives as the "resId" extra, and closes when the container
 * layout is tapped.
 */
package com.synoria.chat.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.buz.R;
import com.synoria.chat.views.MyGifView;
import com.synoria.map.BaseActivity;

public class ShowGifViewActivity extends BaseActivity{

	private Context context=this;
	private Intent intent;
	private MyGifView gif;
	private LinearLayout linearlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_gif);
		linearlayout=(LinearLayout) findViewById(R.id.linearlayout);
		gif=(MyGifView) findViewById(R.id.my_gif_view);
		intent = getIntent();
		// A missing extra yields 0, which is passed on unchanged to setMovieResource.
		int resId = intent.getIntExtra("resId",0);
		gif.setMovieResource(resId);
		linearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	
}
