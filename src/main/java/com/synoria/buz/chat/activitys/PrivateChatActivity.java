/*
 * onCreate reads the extras, clears the session's unread count, and restores any saved draft. It
 * then builds PrivateChatFragment from the same extras and puts it in fl_content. The input views
 * stay in this activity, and each action hands its content to the fragment through one of its send
 * methods. The fragment must therefore exist before any listener fires. Camera shots and picked
 * files come back through onActivityResult, where the two request codes tell them apart.
 */
package com.synoria.buz.chat.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.buz.chat.db.SessionOperDb;
import com.synoria.buz.chat.fragments.PrivateChatFragment;
import com.synoria.chat.activitys.CameraActivity;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.Bimp;
import com.synoria.utils.UriUtils;

/**
 * The chat with one user (extras fromUserId, fromUserNickName, fromUserImgUrl), opened from the
 * session list. It hosts PrivateChatFragment, which shows and sends the messages, and gives it
 * the input: text, hold-to-talk voice, and from the more panel a photo or video from the camera,
 * a file, or the app card. Opening the chat marks its session read.
 */
public class PrivateChatActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * These codes only need to differ from each other and from any other request code this
     * activity starts with.
     */
    private static final int REQUEST_CODE_CAMERA = 305;
    private static final int REQUEST_CODE_FILE = 307;

    private PrivateChatFragment fragment;
    private EditText edittext;
    private TextView btnSend;
    private ImageView img_voice_key;
    private ImageView img_more;
    private RecordButton recordbutton;
    private ChatSendMoreView chatsendmoreview;
    private long fromUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        Intent intent = getIntent();
        // When the extra is absent, the id is -1, and -1 is still passed to getSession and to the
        // fragment.
        fromUserId = intent.getLongExtra("fromUserId", -1);
        String fromUserNickName = intent.getStringExtra("fromUserNickName");

        SessionBean session = SessionOperDb.getInstance().getSession(fromUserId);
        // The session is written only when it has unread messages, so opening a chat that is
        // already read costs no database update.
        if (session != null && session.getNotReadCount() != 0) {
            session.setNotReadCount(0);
            SessionOperDb.getInstance().updatePrivateSessionSendB(session);
        }

        ((TextView) findViewById(R.id.top_bar_title)).setText(fromUserNickName);
        edittext = (EditText) findViewById(R.id.et_msg);
        btnSend = (TextView) findViewById(R.id.btnSend);
        img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
        img_more = (ImageView) findViewById(R.id.img_more);
        recordbutton = (RecordButton) findViewById(R.id.recordbutton);
        chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
        chatsendmoreview.initData(0);
        // A draft left in the session is shown again so the user can go on typing.
        if (session != null && !TextUtils.isEmpty(session.getDraft())) {
            edittext.setText(session.getDraft());
        }

        fragment = new PrivateChatFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("fromUserId", fromUserId);
        bundle.putString("fromUserNickName", fromUserNickName);
        bundle.putString("fromUserImgUrl", intent.getStringExtra("fromUserImgUrl"));
        bundle.putBoolean("isFromNavi", intent.getBooleanExtra("isFromNavi", false));
        fragment.setArguments(bundle);
        // replace drops whatever fl_content held. After the activity is recreated, a fragment the
        // system restored is swapped for this new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();

        btnSend.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);
        img_more.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long second) {
                // A null path means the recording gave no file, and then nothing is sent.
                if (audioPath != null) {
                    fragment.sendVoice(audioPath, second);
                }
            }
        });
        chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {
            @Override
            public void onClickMoreFuctionItemListener(int position) {
                // The panel reports the string resource id of the tapped item, not its index, so
                // each case matches an R.string id.
                switch (position) {
                    case R.string.sChatSendCamera:
                        Intent camera = new Intent(PrivateChatActivity.this, CameraActivity.class);
                        camera.putExtra("sendType", "chat");
                        startActivityForResult(camera, REQUEST_CODE_CAMERA);
                        break;
                    case R.string.sFile:
                        Intent file = new Intent(Intent.ACTION_GET_CONTENT);
                        file.setType("*/*");
                        file.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(file, REQUEST_CODE_FILE);
                        break;
                    case R.string.sApp:
                        fragment.sendShareAppMsg();
                        break;
                }
                // The panel closes after every tap, even on an item with no case here.
                chatsendmoreview.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                String content = edittext.getText().toString();
                // Text made only of whitespace is not sent and stays in the box. Other text is
                // sent untrimmed, and the box is then emptied.
                if (!TextUtils.isEmpty(content.trim())) {
                    fragment.sendMsg(content);
                    edittext.setText("");
                }
                break;
            case R.id.img_voice_key:
                // Each tap toggles between voice mode, with the record button showing and the text
                // box hidden, and text mode. The icon always shows the mode the next tap switches
                // to.
                boolean voice = recordbutton.getVisibility() != View.VISIBLE;
                recordbutton.setVisibility(voice ? View.VISIBLE : View.GONE);
                edittext.setVisibility(voice ? View.GONE : View.VISIBLE);
                img_voice_key.setImageResource(voice ? R.drawable.icon_chat_keyboard : R.drawable.icon_chat_send_voice);
                break;
            case R.id.img_more:
                // isShown is also false when a parent view is hidden, so in that case a tap makes
                // the panel visible.
                chatsendmoreview.setVisibility(chatsendmoreview.isShown() ? View.GONE : View.VISIBLE);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == CameraActivity.RESULT_TAKEN) {
            // The camera screen returns its shots in the static list Bimp.tempSelectBitmap, not in
            // the Intent. The list is cleared right after the hand-over so a later capture doesn't
            // resend them.
            fragment.sendImgOrVideo(Bimp.tempSelectBitmap);
            Bimp.tempSelectBitmap.clear();
        } else if (requestCode == REQUEST_CODE_FILE && resultCode == RESULT_OK && data != null) {
            // The content Uri is turned into a file path. When that gives null, no file is sent.
            String filePath = UriUtils.getImageAbsolutePath((Activity) this, data.getData());
            if (filePath != null) {
                fragment.sendFile(filePath);
            }
        }
    }
}
