/*
 * Shows one group chat room's stored messages in a ChatRecyclerView, and forwards each send method
 * to GroupChatLogic together with the room's jid, id and name. The arguments roomJid, roomName and
 * roomId are read in onCreateView, which also loads the stored session and creates a MultiUserChat
 * when an XMPP connection exists. A long press on the list opens a dialog for choosing or deleting
 * background images for this room or for all rooms. A chosen image returns through
 * onActivityResult, which writes a JPEG into the background directory and draws it in the host
 * activity's img_back view. updateMsg and insertMsg accept only messages for this room, and the
 * bottom flag decides whether insertMsg auto-scrolls.
 */
package com.synoria.buz.chat.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.buz.chat.adapters.GroupChatAdapter;
import com.synoria.buz.chat.beans.GroupMsgBean;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.buz.chat.db.GroupChatOperDb;
import com.synoria.buz.chat.db.SessionOperDb;
import com.synoria.buz.chat.logic.GroupChatLogic;
import com.synoria.buz.chat.views.ChatBackgroundDialog;
import com.synoria.buz.chat.views.ChatRecyclerView;
import com.synoria.chat.utils.FileUtil;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.Bimp;
import com.lidroid.xutils.BitmapUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class GroupChatFragment extends Fragment {
    private ChatRecyclerView recyclerView;
    private List<GroupMsgBean> mList;
    private GroupChatAdapter mAdapter;

    private String roomJid;
    private String roomName;
    private long roomId;
    private long userId;
    /**
     * True while ChatRecyclerView reports the list at its bottom. It starts false until the first
     * callback.
     */
    private boolean bottom;
    /**
     * Stays null when SynoriaApplication.xmppConnection is null at onCreateView.
     */
    private MultiUserChat multiUserChat;
    /**
     * Must be set through its setter before the user taps the list, because onClick calls it
     * without a null check.
     */
    private HideInputViewClickListener hideInputViewClickListener;
    public interface HideInputViewClickListener{
        void hideInputViewClick();
    }

    private ImageView img_back;
    private final int INIT_BG = 1;
    /**
     * Handles INIT_BG by drawing the Bitmap carried in msg.obj into img_back, on the thread that
     * created the fragment.
     */
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_BG:
                    img_back.setImageBitmap((Bitmap) msg.obj);
                    break;
                default:

                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getArgumentsData();
        View view = inflater.inflate(R.layout.fragment_group_chat, null);
        initView(view);
        return view;
    }

    private void getArgumentsData() {
        Bundle bundle = getArguments();
        // Requires arguments to be set on the fragment. If getArguments returns null, this line
        // throws.
        roomJid = bundle.getString("roomJid");
        roomName = bundle.getString("roomName");
        roomId = bundle.getLong("roomId");
        userId = SettingUtil.getInstance().getUserId();
        sessionBean = SessionOperDb.getInstance().getSession(roomJid);
        // Falls back to an empty SessionBean, so sessionBean is never null after this method.
        if (sessionBean == null){
            sessionBean = new SessionBean();
        }
        if(SynoriaApplication.xmppConnection != null) {
            multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
        }
    }
    private SessionBean sessionBean;
    private void initView(View view) {
        recyclerView = (ChatRecyclerView) view.findViewById(R.id.chatview);
        // Looked up in the host activity, not in the fragment's view, so the activity's layout
        // must contain R.id.img_back.
        img_back = (ImageView) getActivity().findViewById(R.id.img_back);
        initData();
        clickListener();
    }

    public void initData() {
        // Must be set before any dialog action or onActivityResult, because every background file
        // path is built from it.
        backgroundpath = Tools.getChatBackgroundPath(getActivity());
        mList = GroupChatOperDb.getInstance().getMsgs(roomJid);
        if (mList == null) {
            mList = new ArrayList<>();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new GroupChatAdapter(getActivity(), mList, recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        // The scroll to the last message is deferred by 200 ms instead of running during setup.
        new Handler().postDelayed(new Runnable() {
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
        recyclerView.setOnLongClickListener(new ChatRecyclerView.OnLongClickListener() {
            @Override
            public void onLongClick() {
                // Receives backPath, which stays null until a background is set or deleted in this
                // fragment instance.
                chatBackgroundDialog = new ChatBackgroundDialog(getActivity(),backPath);
                chatBackgroundDialog.setOnDialogClickListener(new ChatBackgroundDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(int id) {
                        switch (id){
                            case R.id.set_all:
                                Intent all_back_intent = new Intent(getActivity(),LocalImageListActivity.class);
                                all_back_intent.putExtra("type", 1);
                                // Limits the picker to one image. onActivityResult restores the
                                // limit to 4.
                                Bimp.CAN_ADD_MAX_COUNT = 1;
                                startActivityForResult(all_back_intent, EDIT_ALL_BACKGROUND);
                                chatBackgroundDialog.dismiss();
                                break;
                            case R.id.set_tv:
                                Intent intent = new Intent(getActivity(),LocalImageListActivity.class);
                                intent.putExtra("type", 1);
                                Bimp.CAN_ADD_MAX_COUNT = 1;
                                startActivityForResult(intent, EDIT_BACKGROUND);
                                chatBackgroundDialog.dismiss();
                                break;
                            case R.id.delete_ll:
                                // Only a per-room file is deleted. The shared chat_all_background
                                // file is kept.
                                if(backPath != null && !backPath.contains("chat_all_background")){
                                    Tools.deleteFile(backPath);
                                }
                                // Marks the room's entry as deleted under the key userId + roomId.
                                // For example, userId 10 and roomId 5 give the key 15.
                                SynoriaApplication.backMap.put(userId + roomId, "delete");
                                backPath = "";
                                img_back.setImageDrawable(null);
                                chatBackgroundDialog.dismiss();
                                break;
                            case R.id.delete_all:
                                // Removes every file in the background directory and clears the
                                // whole path map.
                                FileUtil.deleteAllFiles(new File(backgroundpath));
                                SynoriaApplication.backMap.clear();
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
                hideInputViewClickListener.hideInputViewClick();
            }
        });
        recyclerView.setSizeChangedListener(new ChatRecyclerView.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Keeps the newest message in view whenever the list's size changes.
                recyclerView.scrollToPosition(mList.size() - 1);
            }
        });
    }
    private ChatBackgroundDialog chatBackgroundDialog;
    private String backgroundpath;
    public void setHideInputViewClickListener(HideInputViewClickListener hideInputViewClickListener) {
        this.hideInputViewClickListener = hideInputViewClickListener;
    }
    private String backPath;
    /**
     * Request codes that tell onActivityResult whether the pick was for this room or for every
     * room.
     */
    private final int EDIT_BACKGROUND = 305;
    private final int EDIT_ALL_BACKGROUND = 306;
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result means nothing was picked.
        if (resultCode == Activity.RESULT_CANCELED) {
            // Nothing was picked, so only the picker's default limit of 4 is restored.
            Bimp.CAN_ADD_MAX_COUNT = 4;
            return;
        }
        File bitmap_file;
        switch (requestCode) {
            case EDIT_BACKGROUND:
                // Uses the first selected image, since the picker was limited to one.
                bitmap_file= setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                // If no file was produced, img_back and backPath stay unchanged, but the limit is
                // still reset and the selection cleared.
                if (bitmap_file.exists()){
                    Bitmap background_bit= BitmapFactory.decodeFile(bitmap_file.getAbsolutePath());
                    Drawable drawable=new BitmapDrawable(background_bit);
                    img_back.setImageDrawable(drawable);
                    backPath =bitmap_file.getAbsolutePath();
                }
                Bimp.CAN_ADD_MAX_COUNT = 4;
                Bimp.tempSelectBitmap.clear();
                break;
            case EDIT_ALL_BACKGROUND:
                bitmap_file= setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                if (bitmap_file.exists()){
                    Bitmap all_background_bit= BitmapFactory.decodeFile(bitmap_file.getAbsolutePath());
                    Drawable drawable=new BitmapDrawable(all_background_bit);
                    img_back.setImageDrawable(drawable);
                    backPath= bitmap_file.getAbsolutePath();
                }
                Bimp.CAN_ADD_MAX_COUNT =4;
                Bimp.tempSelectBitmap.clear();
                // The all-room image replaces per-room choices: the path map and the stored
                // background records are both cleared.
                SynoriaApplication.backMap.clear();
                ChatBackgroundOperDb.getInstance().deleteAllBackground();
                break;
        }
    }
    private File setBackground(String path) {
        // Uses the same userId + roomId key as the delete action, so a later delete marks this
        // entry.
        long id = (userId + roomId);
        File file = new File(backgroundpath, id + ".jpeg");
        BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024.0, 70);
        SynoriaApplication.backMap.put(id, file.getAbsolutePath());
        return file;
    }
    private File setAllBackground(String path) {
        // Deletes every file in the directory, including per-room images, before writing the
        // shared file.
        FileUtil.deleteAllFiles(new File(backgroundpath));
        File file = new File(backgroundpath, "chat_all_background" + ".jpeg");
        BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024.0, 70);
        return file;
    }
    public void sendMsg(String msg) {
        GroupChatLogic.getInstance().sendTextMsg(roomJid, roomId, msg, roomName);
    }

    public void sendShareAppMsg() {
        GroupChatLogic.getInstance().sendShareAppMsg(roomJid, roomId, roomName);
    }

    public void sendVoice(String audioPath, long time) {
        GroupChatLogic.getInstance().sendVoiceMsg(roomJid, roomId, roomName, audioPath, time);
    }

    public void sharePoi(String content) {
        GroupChatLogic.getInstance().sendSharePoiMsg(content, roomJid, roomId, roomName);
    }

    public void sendImgOrVideo(final List<ImageItem> list) {
        List<Message> msgs = new ArrayList<>();
        // Each item is sent in list order, as video or image depending on isVideo.
        for(int i = 0 ; i < list.size() ; i++){
            if(list.get(i).isVideo()){
                sendVideo(list.get(i));
            }else{
                sendImg(list.get(i));
            }
        }
    }
    public void sendImg(ImageItem item) {
        GroupChatLogic.getInstance().sendImageMsg(roomJid, roomId, roomName, item);
    }
    public void sendVideo(ImageItem item) {
        GroupChatLogic.getInstance().sendVideoMsg(roomJid, roomId, roomName, item);
    }
    public void sendFile(String path){
        GroupChatLogic.getInstance().sendFileMsg(roomJid, roomId, roomName, path);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the host handles a configuration change itself. The adapter's dialog and any
        // open background dialog redo their window setup.
        mAdapter.initdialog();
        if (chatBackgroundDialog!=null){
            chatBackgroundDialog.initWindow();
        }
    }

    public void updateMsg(GroupMsgBean bean){
        // Messages are matched to the room by roomId, not by jid.
        if(bean.getRoomId() == roomId){
            mAdapter.updateMsg(bean);
        }
    }

    public void insertMsg(GroupMsgBean bean){
        if(bean.getRoomId() == roomId){
            mAdapter.insertMsg(bean);
            Handler handler = new Handler();
            // The scroll waits 200 ms after insertion and happens only when bottom is true, so a
            // user reading earlier messages is not moved.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bottom) {
                        recyclerView.scrollToPosition(mList.size() - 1);
                    }
                }
            }, 200);
        }
    }

    /**
     * Sends through the same sendSharePoiMsg call as sharePoi.
     */
    public void shareBoobuzMsg(String content) {
        GroupChatLogic.getInstance().sendSharePoiMsg(content, roomJid, roomId, roomName);
    }
}
