/*
 * Shows the user's orders under the order title, using the slide-tab layout with a single tab that
 * holds one OrderListFragment.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.synoria.taxi.fragments.NormalSlideTabFragmentActivity;
import com.synoria.taxi.fragments.OrderListFragment;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's taxi orders (the account screen's "my order").
 */
public class MyOrderActivity extends NormalSlideTabFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.sOrder);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new OrderListFragment());
		// One fragment with one title resource, opening on tab 0; the null second argument is
		// passed through as it stands.
		setFragmentTabs(fragments, null, new int[] { R.string.sOrder }, 0);
		// The base layout's send button is hidden with GONE, so it also takes no space on this
		// screen.
		findViewById(R.id.send_btn).setVisibility(View.GONE);
	}
}
