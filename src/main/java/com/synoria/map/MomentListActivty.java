/*
 * Shows the moments of one user: reads the user id from the intent and places a
 * FriendMomentFragment, set to personal mode for that user, into the container of the layout.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.fragments.FriendMomentFragment;
import com.synoria.views.SwipeBaseFragmentActivity;

public class MomentListActivty extends SwipeBaseFragmentActivity {
    private Context mContext;
    // user id
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_moment);
        // The intent is read first so that the fragment arguments carry the user id.
        getIntentData();
        initView();
    }

    private void initView() {
        // The title view and its text come from com.dorlanor.R, while the layout and container
        // come from com.synoria.buz.R.
        TextView titleText = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        titleText.setText(com.dorlanor.R.string.sMoments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FriendMomentFragment fragment = new FriendMomentFragment();
        Bundle bundle = new Bundle();
        // The fragment gets personal mode and the user id as arguments, and is added under the tag
        // "tag".
        bundle.putBoolean("isPersonal", true);
        bundle.putLong("userId", userId);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.moment_container, fragment, "tag");
        transaction.commit();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getLongExtra("userId", -1);
        }
    }
}
