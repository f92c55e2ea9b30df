/*
 * Hosts an ExperienceFragment in a fragment container, titles the screen as moments, and asks the
 * fragment to show the experiences of the user passed as a serialized ContactBean extra.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.fragments.ExperienceFragment;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.views.SwipeBaseFragmentActivity;

public class PersonalExperienceActivity extends SwipeBaseFragmentActivity {
	private ExperienceFragment experienceFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persional_experience);
		FragmentManager fm=getSupportFragmentManager();
		// If the fragment manager already holds a fragment in the container, for example after the
		// activity is recreated, that one is reused instead of adding a second.
		experienceFragment=(ExperienceFragment) fm.findFragmentById(com.dorlanor.R.id.fragment_container);
		if(experienceFragment==null){
		FragmentTransaction fragmentTransaction=fm.beginTransaction();
		experienceFragment=new ExperienceFragment();
		fragmentTransaction.add(com.dorlanor.R.id.fragment_container, experienceFragment);
		fragmentTransaction.commit();
		}
		initView();
		getIntentData();
	}
	private void initView(){
		TextView titleTxtVw = (TextView)findViewById(com.dorlanor.R.id.top_bar_title);
		titleTxtVw.setText(com.dorlanor.R.string.sMoments);
	}
	private void getIntentData() {
		Intent intent=this.getIntent();
		if(intent!=null){
			ContactBean contactBean=(ContactBean) intent.getSerializableExtra("contactBean");
			// Without a contactBean extra, the fragment is left with whatever it shows by default.
			if(contactBean!=null)
				experienceFragment.showPersonalExp(contactBean.getUserId());
		}
	}
}
