/*
 * Shows the activity_talks_list layout with its top bar titled "Talk" and has no other behaviour.
 */
package com.synoria.map;

import android.os.Bundle;
import android.widget.TextView;

import com.synoria.buz.R;

public class TalksListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.activity_talks_list );
        initView();
    }

    private void initView() {
        ((TextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText("Talk");
    }
}
