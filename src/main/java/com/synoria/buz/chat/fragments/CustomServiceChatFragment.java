/*
 * Shows one customer-service chat room as a scrolling message list and sends outgoing messages for
 * it. Room identity is read from the fragment arguments in onCreateView, then messages are loaded
 * from the local store by room JID and bound to an adapter. The host pushes new or changed
 * messages through insertMsg and updateMsg, which check the room ID. Every send method first
 * resolves the caller's call-center room info, then passes the current reply state to
 * CustomServiceChatLogic. A long press opens a dialog that sets or clears a background image for
 * this chat or for all chats, through the image picker and onActivityResult.
 */
package com.synoria.buz.chat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.buz.chat.adapters.CustomServiceChatAdapter;
import com.synoria.buz.chat.beans.CustomServiceMsgBean;
import com.synoria.buz.chat.db.CustomServiceChatOperDb;
import com.synoria.buz.chat.logic.CustomServiceChatLogic;
import com.synoria.buz.chat.views.ChatBackgroundDialog;
import com.synoria.buz.chat.views.ChatRecyclerView;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.FileUtil;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.Bimp;
import com.lidroid.xutils.BitmapUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomServiceChatFragment extends Fragment {
    private ChatRecyclerView recyclerView;
    private CustomServiceChatAdapter mAdapter;
    /**
     * This is the same list instance handed to the adapter, so its size matches what is shown, and
     * every scroll target is computed from it as size minus one.
     */
    private List<CustomServiceMsgBean> mList;

    private HideInputViewClickListener hideInputViewClickListener;

    /**
     * Reply state is filled in by the adapter's reply listener and passed unchanged to every send
     * call until resetReplyData clears it; the defaults mean a plain, non-reply message.
     */
    private boolean isReplyMsg_;
    private long replyUserId_;
    private String replyNickName_ = "";
    private int byReplyId_;

    private String roomJid;
    private String roomName;
    private long roomID;
    /**
     * Set while ChatRecyclerView reports the list is at its last item; insertMsg only auto-scrolls
     * when it is true, so a user reading older messages stays where they are.
     */
    private boolean bottom;
    private ImageView img_back;
    private long toUserId;
    /**
     * Call-center role info for this room. It is null until the host sets it or a send looks it
     * up, and a send is dropped while it stays null.
     */
    private CallCenterRoomBean callcenterBean = null;
    private boolean isFromNavi;
    private ChatBackgroundDialog chatBackgroundDialog;
    /**
     * Directory that holds both the per-chat background files and the shared all-chats file.
     */
    private String backgroundpath;
    private String backPath;// 当前背景图文件路径
    /**
     * Request codes for the picker: 505 sets this chat's background, 506 sets the background for
     * all chats.
     */
    private final int EDIT_BACKGROUND = 505;
    private final int EDIT_ALL_BACKGROUND = 506;


    public void insertMsg(CustomServiceMsgBean msgBean) {
        // Only messages whose room ID matches this chat are added; all others are ignored.
        if (msgBean.getRoomId() == roomID) {
            mAdapter.insertMsg(msgBean);
            // The scroll runs after 200 ms so the new row is laid out first, and the bottom flag
            // is read when the runnable runs, not at insert time.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (bottom) {
                        recyclerView.scrollToPosition(mList.size() - 1);
                    }
                }
            }, 200);
        }
    }

    public void updateMsg(CustomServiceMsgBean msgBean) {
        if (msgBean.getRoomId() == roomID) {
            mAdapter.updateMsg(msgBean);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be read before initView, because initData loads messages by roomJid.
        getArgumentsData();
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_custom_service_chat, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setCurrCallcenterRoomInfo(CallCenterRoomBean roomBean) {
        this.callcenterBean = roomBean;
    }

    private void getArgumentsData() {
        Bundle bundle = getArguments();
        // The arguments must carry a ChatSessionBean under the key "ChatSessionBean"; its room
        // JID, target user, name and numeric room ID identify this chat for loading, filtering and
        // sending.
        ChatSessionBean chatSessionBean = (ChatSessionBean) bundle.getSerializable("ChatSessionBean");
        isFromNavi = bundle.getBoolean("isFromNavi");

        roomJid = chatSessionBean.getRoomJid();
        toUserId = chatSessionBean.getToUserId();
        roomName = chatSessionBean.getRoomName();
        roomID = chatSessionBean.getRoomID();
    }

    /**
     * Restores the non-reply defaults so the next send is a plain message. This class never calls
     * it, so reply state carries over between sends until another caller resets it.
     */
    public void resetReplyData() {
        replyNickName_ = "";
        replyUserId_ = 0;
        isReplyMsg_ = false;
        byReplyId_ = 0;
    }

    private void initView(View view) {
        recyclerView = (ChatRecyclerView) view.findViewById(R.id.chatview);
        // The background image view is looked up in the hosting activity's layout, not in this
        // fragment's, so the activity must contain R.id.img_back.
        img_back = (ImageView) getActivity().findViewById(R.id.img_back);
        initData();
        clickListener();
    }

    public void initData() {
        backgroundpath = Tools.getChatBackgroundPath(getActivity());
        // A null result from the store becomes an empty list, so the adapter and the size-based
        // scrolling always have a list to work with.
        mList = CustomServiceChatOperDb.getInstance().getMsgs(roomJid);//获取所有聊天数据
        if (mList == null) {
            mList = new ArrayList<>();
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new CustomServiceChatAdapter(getActivity(), mList, recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        // Scrolls to the newest message after the first layout; the 200 ms delay gives the adapter
        // time to bind its rows.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(mList.size() - 1);
            }
        }, 200);
    }

    private void clickListener() {
        recyclerView.setOnBottomCallback(new ChatRecyclerView.OnBottomCallback() {
            @Override
            public void onBottom() {
                bottom = true;
            }

            @Override
            public void onMiddle() {
                bottom = false;
            }
        });
        // The adapter reports a reply target here. The values are only stored and take effect on
        // the next send call.
        mAdapter.setReplyMsgListener(new CustomServiceChatAdapter.ReplyMsgListener() {
            @Override
            public void reply(boolean isReplyMsg, long replyUserId, String replyNickName, int byReplyId) {
                isReplyMsg_ = isReplyMsg;
                replyUserId_ = replyUserId;
                replyNickName_ = replyNickName;
                byReplyId_ = byReplyId;
            }
        });
        recyclerView.setOnLongClickListener(new ChatRecyclerView.OnLongClickListener() {

            @Override
            public void onLongClick() {
                // A new dialog is built on each long press with the current backPath, so it
                // reflects whatever was last set or deleted.
                chatBackgroundDialog = new ChatBackgroundDialog(getActivity(), backPath);
                chatBackgroundDialog.setOnDialogClickListener(new ChatBackgroundDialog.OnDialogClickListener() {

                    @Override
                    public void onDialogClick(int id) {
                        switch (id) {
                            case R.id.delete_all:
                                // Removes every file in the background directory, shared and
                                // per-chat, then empties the in-memory map and clears the visible
                                // image.
                                FileUtil.deleteAllFiles(new File(backgroundpath));
                                SynoriaApplication.backMap.clear();
                                img_back.setImageDrawable(null);
                                chatBackgroundDialog.dismiss();
                                break;
                            case R.id.set_tv:
                                Intent intent = new Intent(getActivity(), LocalImageListActivity.class);
                                intent.putExtra("type", 1);
                                // The picker is limited to one image; onActivityResult sets the
                                // limit back to 4 when the picker returns.
                                Bimp.CAN_ADD_MAX_COUNT = 1;
                                startActivityForResult(intent, EDIT_BACKGROUND);
                                chatBackgroundDialog.dismiss();
                                break;
                            case R.id.set_all://跳转至选择照片
                                Intent all_back_intent = new Intent(getActivity(), LocalImageListActivity.class);
                                all_back_intent.putExtra("type", 1);
                                Bimp.CAN_ADD_MAX_COUNT = 1;
                                startActivityForResult(all_back_intent, EDIT_ALL_BACKGROUND);
                                chatBackgroundDialog.dismiss();
                                break;
                            case R.id.delete_ll:
                                // The shared all-chats file is never deleted from here, only a
                                // per-chat file. The map entry for this chat is set to "delete"
                                // under the key toUserId + roomID rather than removed; for
                                // example, user 12 in room 30 uses key 42.
                                if (!backPath.contains("chat_all_background")) {
                                    Tools.deleteFile(backPath);
                                }
                                SynoriaApplication.backMap.put(toUserId + roomID, "delete");
                                backPath = "";
                                img_back.setImageDrawable(null);
                                chatBackgroundDialog.dismiss();
                                break;
                            case R.id.cancel_ll:
                                chatBackgroundDialog.dismiss();
                                break;
                        }
                    }
                });
                chatBackgroundDialog.show();
            }
        });
        recyclerView.setOnClickListener(new ChatRecyclerView.OnClickListener() {
            @Override
            public void onClick() {
                // The listener must be set before the list is tapped, because this calls it
                // without a null check.
                hideInputViewClickListener.hideInputViewClick();
            }
        });
        recyclerView.setSizeChangedListener(new ChatRecyclerView.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Scrolls to the last message whenever the list view changes size, such as when
                // its visible height shrinks.
                recyclerView.scrollToPosition(mList.size() - 1);
            }
        });
    }

    /**
     * Compresses the picked image into backgroundpath under a name built from toUserId + roomID,
     * so user 12 in room 30 gives "42.jpeg". The same sum is the key for that path in the shared
     * background map.
     */
    private File setBackground(String path) {
        long id = toUserId + roomID;
        File file = new File(backgroundpath, id + ".jpeg");
        BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024, 70);
        SynoriaApplication.backMap.put(id, file.getAbsolutePath());
        return file;
    }

    /**
     * Clears the whole background directory first, which discards every per-chat image, then
     * writes the shared "chat_all_background.jpeg". Unlike setBackground, it adds nothing to the
     * map.
     */
    private File setAllBackground(String path) {
        FileUtil.deleteAllFiles(new File(backgroundpath));
        File file = new File(backgroundpath, "chat_all_background.jpeg");
        BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024, 70);
        return file;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // A cancelled picker only gets the limit lowered to 1 set back to 4. Any other result code
        // reads the first selected image.
        if (resultCode == Activity.RESULT_CANCELED) {
            Bimp.CAN_ADD_MAX_COUNT = 4;
        } else {
            switch (requestCode) {
                case EDIT_BACKGROUND:
                    // Bimp.tempSelectBitmap is the picker's shared selection list, and its first
                    // entry is the chosen image. Clearing it afterwards keeps the next pick from
                    // reusing it.
                    File background_file = setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                    // The view and backPath change only if the compressed file was actually
                    // written.
                    if (background_file.exists()) {
                        Bitmap background_bit = BitmapFactory.decodeFile(background_file.getAbsolutePath());
                        Drawable drawable = new BitmapDrawable(background_bit);
                        img_back.setImageDrawable(drawable);
                        backPath = background_file.getAbsolutePath();
                    }
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    break;
                case EDIT_ALL_BACKGROUND:
                    File all_back_file = setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                    if (all_back_file.exists()) {
                        Bitmap all_background_bit = BitmapFactory.decodeFile(all_back_file.getAbsolutePath());
                        Drawable drawable = new BitmapDrawable(all_background_bit);
                        img_back.setImageDrawable(drawable);
                        backPath = all_back_file.getAbsolutePath();
                    }
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    // Per-chat choices are dropped from both the map and the database, so the new
                    // shared background applies to every chat.
                    SynoriaApplication.backMap.clear();
                    ChatBackgroundOperDb.getInstance().deleteAllBackground();
                    break;
            }
        }
    }


    public void setHideInputViewClickListener(HideInputViewClickListener hideInputViewClickListener) {
        this.hideInputViewClickListener = hideInputViewClickListener;
    }

    public interface HideInputViewClickListener {
        public void hideInputViewClick();
    }

    /**
     * Each send resolves the room info lazily. If it is still null, the send returns without
     * sending and without any notice; otherwise the call-center role and the current reply fields
     * go with the message.
     */
    public void sendMsg(String msg) {
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CustomServiceChatLogic.getInstance().sendTextMsg(msg, roomJid, roomID, roomName, callcenterBean.getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }

    public void sendShareAppMsg() {
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CustomServiceChatLogic.getInstance().sendShareAppMsg(roomJid, roomID, roomName, callcenterBean.getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }

    public void sharePoi(String pointJson) {
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CustomServiceChatLogic.getInstance().sendSharePoiMsg(pointJson, roomJid, roomID, roomName, callcenterBean.getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }

    public void sendVoice(String path, long time) {
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CustomServiceChatLogic.getInstance().sendVoiceMsg(path, time, roomJid, roomID, roomName, callcenterBean.getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }


    /**
     * Videos go straight to sendVideo, which does its own lookup. For an image, a failed lookup
     * ends the whole loop: with [video, image, video] and no room info, the first video is dropped
     * inside sendVideo and the second is never reached.
     */
    public void sendImgOrVideo(List<ImageItem> imageItems) {
        List<ImageItem> sendList = new ArrayList<>();
        for (int i = 0; i < imageItems.size(); i++) {
            if (imageItems.get(i).isVideo()) {
                sendVideo(imageItems.get(i));
            } else {
                if (callcenterBean == null)
                    callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);

                if (callcenterBean == null) {
                    return;
                }
                sendImg(imageItems.get(i));
            }
        }
    }

    public void sendImg(ImageItem item) {
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CustomServiceChatLogic.getInstance().sendImageMsg(item, roomJid, roomID, roomName, callcenterBean.getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }

    public void sendVideo(ImageItem item) {
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CustomServiceChatLogic.getInstance().sendVideoMsg(item, roomJid, roomID, roomName, callcenterBean.getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }

    public void sendFile(String path) {
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CustomServiceChatLogic.getInstance().sendFileMsg(path, roomJid, roomID, roomName, callcenterBean.getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }

    /**
     * Sends through the same sendSharePoiMsg call as sharePoi, with the same arguments.
     */
    public void shareBoobuzMsg(String pointJson) {
        if (callcenterBean == null)
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        if (callcenterBean != null)
            CustomServiceChatLogic.getInstance().sendSharePoiMsg(pointJson, roomJid, roomID, roomName, callcenterBean.getCallcenterRole(), byReplyId_, isReplyMsg_, replyUserId_, replyNickName_);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAdapter.initdialog();
        if (chatBackgroundDialog != null) {
            chatBackgroundDialog.initWindow();
        }
    }
}
