/*
 * Shows one chat message's text on its own screen, with expressions turned into spans and links
 * handled by ChatUtils, and closes when either of two layouts is tapped. initData must run before
 * initView, because initView reads charText.
 */
package com.synoria.chat.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.map.BaseActivity;

public class ShowChatTextActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context=this;
	private Intent intent;
	private String charText;
	private TextView text;
	private LinearLayout linearlayout_out;
	private LinearLayout linearlayout_in;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_show_text);
		initData();
		initView();
	}


	private void initView() {
		text=(TextView) findViewById(com.dorlanor.R.id.text);
		linearlayout_out=(LinearLayout) findViewById(R.id.linearlayout_out);
		linearlayout_in=(LinearLayout) findViewById(R.id.linearlayout_in);
		// Converts the raw message text into a SpannableString so expression codes appear as
		// styled content.
		SpannableString spannableString = NewExpressionUtil.getText(context, charText, 1);
		text.setText(spannableString);
		// Applied after setText, so it works on the text already displayed.
		ChatUtils.interceptHyperLink(context, text);

		clickListener();
	}


	private void clickListener() {
		linearlayout_in.setOnClickListener(this);
		linearlayout_out.setOnClickListener(this);
	}


	private void initData() {
		intent=getIntent();
		charText=intent.getStringExtra("text");
	}


	@Override
	public void onClick(View v) {
		// Both the inner and the outer layout close the screen.
		switch (v.getId()) {
		case R.id.linearlayout_out:
			finish();
			break;
		case R.id.linearlayout_in:
			finish();
			break;

		default:
			break;
		}
	}
	
}
