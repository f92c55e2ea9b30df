package com.synoria.buz.chat.activitys;

import com.synoria.map.fragments.BaseFragmentActivity;

public class PrivateChatActivity extends BaseFragmentActivity {
}
