/*
 * Shows a join-group screen for one chat room whose id, name and JID arrive as Intent extras. It
 * loads the room's avatar, then waits for the join button. On that press it asks the chat logic to
 * invite the current user, builds a group-chat session for the room and hands it to
 * MultiChatActivity.
 */
package com.synoria.map.logics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.map.BaseActivity;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;

public class AddGroupChatActivity extends BaseActivity implements View.OnClickListener {
    private TextView groupName;
    private CircularImageView circularImgView;
    private Button add;
    private String roomJid;
    private String roomName;

    private long roomId;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        // The extras must be read before initView, because initView uses roomName, roomId and
        // roomJid to fill the title and load the avatar.
        getIntentData();
        initView();
    }

    private void getIntentData() {
        intent = getIntent();
        // 群jid
        roomJid = intent.getStringExtra("roomJid");
        roomName = intent.getStringExtra("roomName");
        // The room id arrives as a string extra. Long.parseLong throws NumberFormatException if
        // that extra is missing or not numeric, so callers must always supply it.
        roomId = Long.parseLong(intent.getStringExtra("roomId"));
    }

    private void initView() {
        ((TextView) (findViewById(com.dorlanor.R.id.top_bar_title)))
                .setText(com.dorlanor.R.string.sJoinGroupTitle);
        groupName = (TextView) findViewById(R.id.groupName);
        // When the room name contains this marker substring, the localized default group name is
        // shown instead of the raw name.
        if (roomName.contains("%-1*!")) {
            groupName.setText(com.dorlanor.R.string.sDefaultGroupName);
        } else {
            groupName.setText(roomName);
        }
        circularImgView = (CircularImageView) findViewById(R.id.circularImgView);
        GroupChatAvatarLogic.getInstance().loadGroupImages(circularImgView,
                roomId, roomJid);
        add = (Button) findViewById(com.dorlanor.R.id.add);
        clicklistener();
    }

    private void clicklistener() {
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case com.dorlanor.R.id.add:
            // The invitation request is sent first. The session bean below describes the same
            // room, so the chat screen can open without waiting for that request.
            MultiChatLogic.getInstance().invitationUser(
                    roomJid, roomId, roomName);
            Intent intent = new Intent(AddGroupChatActivity.this,
                    MultiChatActivity.class);
            // The new session starts with empty text content, zero unread messages and the current
            // time, and is tagged as a group chat for the current user.
            ChatSessionBean sessionBean = new ChatSessionBean();
            sessionBean.setRoomJid(roomJid);
            sessionBean.setRoomName(roomName);
            sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
            sessionBean.setRoomID(roomId);
            sessionBean.setContent("");
            sessionBean.setType("msg_type_text");
            sessionBean.setIsdispose("0");
            sessionBean.setChatType("groupChat");
            sessionBean.setNotReadCount(0);
            sessionBean.setTime(DateUtils.getCurrTime());
            intent.putExtra("ChatSessionBean", sessionBean);
            startActivity(intent);
            // Finishing here takes the join screen off the back stack, so Back from the chat does
            // not return to it.
            finish();
            break;
        case com.dorlanor.R.id.btnBack:
            finish();
            break;
        }
    }
}
