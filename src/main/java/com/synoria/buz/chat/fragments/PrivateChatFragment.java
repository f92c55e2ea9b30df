/*
 * Shows one private conversation with a single contact. Messages for that contact are loaded from
 * the local store into a RecyclerView adapter, and the host pushes new or changed messages through
 * insertMsg and updateMsg, which ignore messages from any other sender. Outgoing text, voice,
 * image, video, file and shared-location messages go to PrivateChatLogic, most of them only when
 * the background check has set isCanChat. A long press opens a dialog to pick or delete the chat
 * background, either for this conversation or for all of them. A picked image comes back through
 * onActivityResult, which writes a JPEG into the background folder and updates the shared backMap.
 */
package com.synoria.buz.chat.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.synoria.buz.chat.adapters.PrivateChatAdapter;
import com.synoria.buz.chat.beans.PrivateMsgBean;
import com.synoria.buz.chat.db.PrivateChatOperDb;
import com.synoria.buz.chat.logic.PrivateChatLogic;
import com.synoria.buz.chat.views.ChatBackgroundDialog;
import com.synoria.buz.chat.views.ChatRecyclerView;
import com.synoria.chat.logic.ContactLogic;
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

public class PrivateChatFragment extends Fragment{
    private List<PrivateMsgBean> mList;
    private PrivateChatAdapter mAdapter;
    private ChatRecyclerView recyclerView;
    /**
     * bottom is set by the list's bottom and middle callbacks and decides whether an incoming
     * message scrolls the list down; isScroll is cleared on each send and is not read in this
     * class.
     */
    private boolean isScroll,bottom;
    private String fromUserNickName;
    private String fromUserImgUrl;
    /**
     * userId is the signed-in user read from settings and fromUserId is the contact; their sum is
     * both the backMap key and the per-chat background file name.
     */
    private long fromUserId,userId;
    private boolean bShowTitle,isFromNavi;
    private ImageView img_back;
    private Context context;
    /**
     * Written by the thread started in getArgumentsData; until that thread stores its answer the
     * field is false, so any gated send shows the not-allowed toast.
     */
    boolean isCanChat;
    private boolean isLoaded = false;
    private HideInputViewClickListener hideInputViewClickListener;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: one for this
     * chat's background, one for the shared background.
     */
    private final int EDIT_BACKGROUND = 305;
    private final int EDIT_ALL_BACKGROUND = 306;
    /**
     * backPath is the absolute path of the background last set or cleared here, and it is handed
     * to the dialog; backgroundpath is the folder that holds every background image.
     */
    private String backPath,backgroundpath;
    private ChatBackgroundDialog chatBackgroundDialog;

    /**
     * Only a message whose sender is this contact is added. The scroll runs 200 ms later and only
     * if the list was at the bottom, so a user reading older messages is not pulled down.
     */
    public void insertMsg(final PrivateMsgBean msgBean){
        if (msgBean.getFromUserId()==fromUserId){
            mAdapter.insertMsg(msgBean);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // bottom is read when the delayed task runs, not when the message arrived.
                    if(bottom){
                        recyclerView.scrollToPosition(mList.size()-1);
                    }
                }
            },200);

        }
    }
    /**
     * Uses the same sender filter as insertMsg; the adapter finds and redraws the row, and the
     * list does not scroll.
     */
    public void updateMsg(PrivateMsgBean privateMsgBean){
        if (privateMsgBean.getFromUserId()==fromUserId){
            mAdapter.updateMsg(privateMsgBean);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before initView, because initData uses fromUserId to load messages and to
        // cancel the notification.
        getArgumentsData();

        View view = inflater.inflate(R.layout.fragment_private_chat,null);
        initView(view);
        return view;
    }

    /**
     * Called from initView once recyclerView is found. It loads the stored messages for this
     * contact, treating a null result as an empty list, binds the adapter and layout manager, and
     * scrolls to the newest message after 200 ms.
     */
    public void initData(){
        // The contact id, cast to int, serves as the notification id; the cast keeps only the low
        // 32 bits of the long.
        Tools.cancelNotification((int)fromUserId,SynoriaApplication.getInstance());
        backgroundpath = Tools.getChatBackgroundPath(getActivity());
        mList = PrivateChatOperDb.getInstance().getMsgs(fromUserId);
        if (mList==null){
            mList = new ArrayList<PrivateMsgBean>();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new PrivateChatAdapter(getActivity(),mList,recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(mList.size()-1);
            }
        },200);

    }


    /**
     * Expects the arguments bundle to be set; a missing fromUserId becomes -1.
     */
    private void getArgumentsData() {
        Bundle bundle = getArguments();
        fromUserId = bundle.getLong("fromUserId",-1);
        fromUserNickName = bundle.getString("fromUserNickName");
        fromUserImgUrl = bundle.getString("fromUserImgUrl");
        userId = SettingUtil.getInstance().getUserId();
        bShowTitle = bundle.getBoolean("bShowTitle");
        isFromNavi = bundle.getBoolean("isFromNavi");
        // Runs the chat-permission check off the main thread and stores the result in isCanChat.
        new Thread(new Runnable() {
            @Override
            public void run() {
                isCanChat = ContactLogic.getInstance().isCanChat(fromUserId);
            }
        }).start();


    }
    private void initView(View view){
        recyclerView = (ChatRecyclerView) view.findViewById(R.id.chatview);
        // img_back is looked up in the host activity's layout, not in this fragment's view, so it
        // is the activity's background image that changes.
        img_back = (ImageView)getActivity().findViewById(R.id.img_back);
        initData();
        clickListener();
    }


    private void clickListener(){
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
                // A new dialog is made on each long press with the current backPath; the field
                // keeps the latest one so onConfigurationChanged can redo its window.
                chatBackgroundDialog = new ChatBackgroundDialog(getActivity(),backPath);
                chatBackgroundDialog.setOnDialogClickListener(new ChatBackgroundDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(int id) {
                        switch (id){
                            case R.id.set_tv:
                                Intent intent = new Intent(getActivity(), LocalImageListActivity.class);
                                intent.putExtra("type",1);
                                // The picker is limited to one image for a background.
                                // onActivityResult sets the limit back to 4 after a selection or a cancel.
                                Bimp.CAN_ADD_MAX_COUNT = 1;
                                startActivityForResult(intent,EDIT_BACKGROUND);
                                chatBackgroundDialog.dismiss();
                                break;
                            case R.id.set_all:
                                Intent all_back_intent = new Intent(getActivity(), LocalImageListActivity.class);
                                all_back_intent.putExtra("type",1);
                                Bimp.CAN_ADD_MAX_COUNT = 1;
                                startActivityForResult(all_back_intent,EDIT_ALL_BACKGROUND);
                                chatBackgroundDialog.dismiss();
                                break;
                            case R.id.delete_all:
                                // Deletes every file in the background folder and empties the
                                // whole map, so all conversations lose their background, the
                                // shared one included.
                                FileUtil.deleteAllFiles(new File(backgroundpath));
                                SynoriaApplication.backMap.clear();
                                img_back.setImageDrawable(null);
                                chatBackgroundDialog.dismiss();
                                break;
                            case R.id.delete_ll:
                                // The shared background file is named chat_all_background, so
                                // clearing this chat while it shows the shared image leaves that
                                // file in place.
                                if (!backPath.contains("chat_all_background")) {
                                    Tools.deleteFile(backPath);
                                }
                                // Stores the marker "delete" under this chat's key instead of
                                // removing the key.
                                SynoriaApplication.backMap.put(fromUserId + userId,"delete");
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
                // The host must have called setHideInputViewClickListener before the first tap on
                // the list.
                hideInputViewClickListener.hideInputViewClick();
            }
        });
        recyclerView.setSizeChangedListener(new ChatRecyclerView.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // When the list is resized, for example when the keyboard opens, it jumps back to
                // the newest message.
                recyclerView.scrollToPosition(mList.size()-1);
            }
        });
    }

    public void setHideInputViewClickListener(HideInputViewClickListener hideInputViewClickListener){
        this.hideInputViewClickListener = hideInputViewClickListener;
    }

    public interface HideInputViewClickListener{
        void hideInputViewClick();
    }

    /**
     * A cancel restores the picker limit of 4 for any request code. On success the first entry of
     * Bimp.tempSelectBitmap is the picked image. It is written as a background file, shown in
     * img_back and stored in backPath. The limit is then reset and the selection cleared for the
     * next pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_CANCELED){
            Bimp.CAN_ADD_MAX_COUNT = 4;
        }
        switch (requestCode) {
            case EDIT_BACKGROUND:
                if(resultCode!=Activity.RESULT_CANCELED){
                    File background_file = setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                    if (background_file.exists()) {
                        Bitmap background_bit = BitmapFactory.decodeFile(background_file.getAbsolutePath());
                        // Uses the BitmapDrawable constructor that takes only a Bitmap, without
                        // resources.
                        Drawable drawable = new BitmapDrawable(background_bit);
                        img_back.setImageDrawable(drawable);
                        backPath = background_file.getAbsolutePath();
                    }
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                }
                break;
            case EDIT_ALL_BACKGROUND:
                if(resultCode!=Activity.RESULT_CANCELED){
                    File all_back_file = setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                    if (all_back_file.exists()) {
                        Bitmap all_background_bit = BitmapFactory.decodeFile(all_back_file.getAbsolutePath());
                        Drawable drawable = new BitmapDrawable(all_background_bit);
                        img_back.setImageDrawable(drawable);
                        backPath = all_back_file.getAbsolutePath();
                    }
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    // After the shared background is set, the per-chat map and the stored
                    // background records are cleared as well.
                    SynoriaApplication.backMap.clear();
                    ChatBackgroundOperDb.getInstance().deleteAllBackground();
                }
                break;
        }
    }
    /**
     * Empties the background folder, per-chat files included, then writes the picked image as
     * chat_all_background.jpeg through BitmapUtils.generateMiddleBmp.
     */
    private File setAllBackground(String path){
        FileUtil.deleteAllFiles(new File(backgroundpath));
        File file = new File(backgroundpath, "chat_all_background.jpeg");
        BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(),1024,70);
        return file;
    }

    /**
     * The file name comes from the sum of both ids. For example, userId 100 and fromUserId 25 give
     * key 125 and file 125.jpeg. The path is stored in backMap under that key.
     */
    private File setBackground(String path){
        long id = userId+fromUserId;
        File file = new File(backgroundpath, id+".jpeg");
        BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(),1024,70);
        SynoriaApplication.backMap.put(id,file.getAbsolutePath());
        return file;
    }

    /**
     * Like the other gated sends, it clears isScroll and hands the message to PrivateChatLogic
     * with the contact's id, nickname and image URL; without permission it shows a toast and sends
     * nothing.
     */
    public void sendMsg(String content){
        if (isCanChat){
            isScroll=false;
            PrivateChatLogic.getInstance().sendTextMsg(fromUserId, fromUserNickName, fromUserImgUrl, content);
        }else {
            Tools.showToast(R.string.sNotAllowedChat);
        }

    }
    public void sendShareAppMsg(){
        if (isCanChat){
            isScroll=false;
            PrivateChatLogic.getInstance().sendShareAppMsg(fromUserId,fromUserNickName,fromUserImgUrl);
        }else {
            Tools.showToast(R.string.sNotAllowedChat);
        }
    }
    public void sendVoice(String voicePath,long audioLength){
        if (isCanChat) {
            try {
                isScroll = false;
                // Any exception from the voice send is printed and not passed on to the caller.
                PrivateChatLogic.getInstance().sendVoiceMsg(fromUserId, fromUserNickName, fromUserImgUrl, voicePath, audioLength);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Tools.showToast(R.string.sNotAllowedChat);
        }
    }

    /**
     * sharePoi and shareBoobuzMsg both send through sendSharePoiMsg and do not check isCanChat.
     */
    public void sharePoi(String poi) {
        PrivateChatLogic.getInstance().sendSharePoiMsg(fromUserId,fromUserNickName,fromUserImgUrl,poi);
    }
    /**
     * Each item is sent on its own in list order, as a video or an image according to isVideo;
     * sendImg and sendVideo check isCanChat again for each item.
     */
    public void sendImgOrVideo(List<ImageItem> imgan){
        if (isCanChat) {
            isScroll = false;
            for (int i=0; i < imgan.size(); i++) {
                if (imgan.get(i).isVideo()){
                    sendVideo(imgan.get(i));
                }else {
                    sendImg(imgan.get(i));
                }
            }
        }else {
            Tools.showToast(R.string.sNotAllowedChat);
        }
    }
    public void sendImg(ImageItem share){
        if (isCanChat) {
            isScroll = false;
            PrivateChatLogic.getInstance().sendImageMsg(fromUserId, fromUserNickName, fromUserImgUrl, share);
        }else {
            Tools.showToast(R.string.sNotAllowedChat);
        }
    }
    public void sendVideo(ImageItem share){
        if (isCanChat) {
            isScroll = false;
            PrivateChatLogic.getInstance().sendVideoMsg(fromUserId, fromUserNickName, fromUserImgUrl, share);
        }else {
            Tools.showToast(R.string.sNotAllowedChat);
        }
    }


    /**
     * Sent without the isCanChat check.
     */
    public void sendFile(String filePath){
        PrivateChatLogic.getInstance().sendFileMsg(fromUserId,fromUserNickName,fromUserImgUrl,filePath);
    }

    public void shareBoobuzMsg(String data) {
        PrivateChatLogic.getInstance().sendSharePoiMsg(fromUserId,fromUserNickName,fromUserImgUrl,data);
    }

    /**
     * Rebuilds the adapter's dialog and the background dialog's window after rotation; mAdapter is
     * set in initData, so the view must have been created.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAdapter.initdialog();
        if (chatBackgroundDialog!=null){
            chatBackgroundDialog.initWindow();
        }
    }
}
