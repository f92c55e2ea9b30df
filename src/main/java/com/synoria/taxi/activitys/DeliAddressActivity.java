/*
 * Delivery-address screen that edits five text values: nickname, name, phone, address and post
 * code. Each row click opens ChangeSingleInfoActivity with the row's current text as "content", a
 * title, and a request code unique to that row. onActivityResult uses the request code to write
 * the returned "content" extra into the matching TextView. The values exist only in these
 * TextViews and are not loaded or saved anywhere in this class.
 */
package com.synoria.taxi.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.map.BaseActivity;

public class DeliAddressActivity extends BaseActivity implements View.OnClickListener
{
	private Context context = this;
	private Intent intent;
	private TextView txt_nickname,txt_name,txt_phone,txt_address,txt_postcode;
	
	/**
	 * Request codes 300 to 304 tell onActivityResult which row launched the editor, so they must
	 * stay distinct.
	 */
	private final int RC_NICK = 300;
	private final int RC_NAME = 301;
	private final int RC_PHONE = 302;
	private final int RC_ADDRESS = 303;
	private final int RC_POSTCODE = 304;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_address);
		initView();
	}
	
	private void initView()
	{
		((TextView)findViewById(com.dorlanor.R.id.top_bar_title)).setText("Delivery address");
		
		txt_nickname = (TextView)findViewById(R.id.nickname_content);
		txt_name = (TextView)findViewById(R.id.name_content);
		txt_phone = (TextView)findViewById(R.id.phone_content);
		txt_address = (TextView)findViewById(R.id.address_content);
		txt_postcode = (TextView)findViewById(R.id.postcode_content);
	
		clickListener();
	}
	
	private void clickListener()
	{
		findViewById(R.id.rl_nickname).setOnClickListener(this);
		findViewById(R.id.rl_name).setOnClickListener(this);
		findViewById(R.id.rl_phone).setOnClickListener(this);
		findViewById(R.id.rl_address).setOnClickListener(this);
		findViewById(R.id.rl_postcode).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rl_nickname:
				intent = new Intent(context, ChangeSingleInfoActivity.class);
				intent.putExtra("content", txt_nickname.getText().toString());
				intent.putExtra("title", getString(com.dorlanor.R.string.sNickname));
				startActivityForResult(intent, RC_NICK);
				break;
			case R.id.rl_name:
				intent = new Intent(context, ChangeSingleInfoActivity.class);
				intent.putExtra("content", txt_name.getText().toString());
				intent.putExtra("title", getString(com.dorlanor.R.string.sName));
				startActivityForResult(intent, RC_NAME);
				break;
			case R.id.rl_phone:
				intent = new Intent(context, ChangeSingleInfoActivity.class);
				intent.putExtra("content", txt_phone.getText().toString());
				intent.putExtra("title", getString(com.dorlanor.R.string.sMobile));
				startActivityForResult(intent, RC_PHONE);
				break;
			case R.id.rl_address:
				intent = new Intent(context, ChangeSingleInfoActivity.class);
				intent.putExtra("content", txt_address.getText().toString());
				intent.putExtra("title", getString(com.dorlanor.R.string.sAddress));
				startActivityForResult(intent, RC_ADDRESS);
				break;
			case R.id.rl_postcode:
				// The post code row is the only one whose title is a literal string and not a
				// string resource.
				intent = new Intent(context, ChangeSingleInfoActivity.class);
				intent.putExtra("content", txt_postcode.getText().toString());
				intent.putExtra("title", "Post code");
				startActivityForResult(intent, RC_POSTCODE);
				break;
	
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED is accepted, so the editor must return an intent
		// with a "content" extra. A request code outside 300 to 304 changes nothing.
		if(resultCode != Activity.RESULT_CANCELED)
		{
			String content = data.getStringExtra("content");
			switch (requestCode)
			{
				
				case RC_NICK:
					txt_nickname.setText(content);
					break;
				case RC_NAME:
					txt_name.setText(content);
					break;
			
				case RC_PHONE:
					txt_phone.setText(content);
					break;
				case RC_ADDRESS:
					txt_address.setText(content);
					break;
				case RC_POSTCODE:
					txt_postcode.setText(content);
					break;
	
			default:
				break;
			}
		}
	}

}
