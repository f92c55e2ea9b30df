/*
 * Shows the message list of one call-center chat room and turns user actions into outgoing
 * messages. onCreateView reads the session bean from the arguments, builds the list with a footer
 * and resolves the room's background path. onActivityCreated then loads the messages on a
 * background task, but only while the fragment is visible. The send methods share the reply target
 * set by the adapter's reply callback, and they look up the user's own room role the first time it
 * is needed. Most sends hand off to CallCenterLogic, while video and file sends build, store and
 * summarise a local record here. A long press on the list opens a dialog for setting or deleting
 * the per-room or shared background image, which is chosen through an activity result.
 */
package com.synoria.chat.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.synoria.buz.R;
import com.synoria.chat.activitys.CallCenterManageActivity;
import com.synoria.chat.adapters.CallcenterChatAdapter;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.FileUtil;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Bimp;
import com.lidroid.xutils.BitmapUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.chat.utils.Const;

/**
 * onClick here handles only the manage-group button id; every other view id falls through the
 * switch.
 */
public class CallcenterChatFragment extends Fragment implements View.OnClickListener{

    private ListView lv_chatlist;
    private CallcenterChatAdapter mAdapter;
    private List<CallCenterChatMsgBean> mList;
    /**
     * Set to true by onScroll whenever the last row is out of range, and set back to false by each
     * send or clear. initData jumps to the newest message only while it is false, so a user
     * reading older messages is not pulled down.
     */
    private boolean isScroll;
    private LinearLayout input;
    private ViewTreeObserver input_vto;

    /**
     * Summed with mineId to form the key for SynoriaApplication.backMap and the per-room
     * background file name. For example, mineId 7 and roomID 12 give key 19 and the file
     * "19.jpeg".
     */
    private long roomID;
    private String roomName;
    private String roomJid;
    private Intent intent;

    private boolean bShowTitle;
    private MultiHideMoreClickListener multiHideMoreClickListener;
    private MultiListViewScrollCallBack listViewScrollCallBack;

    private View footerView;
    /**
     * Set by initData so that onActivityCreated starts no second load once data has been
     * requested.
     */
    private boolean isLoaded=false;
    private ChatDbChangeReceiver dbChangeReceiver;
    Timer timer;
    /**
     * The user's own membership in this room, either supplied by the host or fetched lazily by the
     * send methods. Its role travels with every outgoing message, and while it stays null those
     * sends do nothing.
     */
    private CallCenterRoomBean callcenterBean = null;
    private long mineId;
    /**
     * background_file is the background directory itself; all_back_file is the shared image inside
     * it that applies to every room.
     */
    private File background_file,all_back_file;//聊天背景
    private String backgroundpath;
    /**
     * The background currently in effect: a per-room file path, the shared file path, the marker
     * "delete" after a per-room delete, or "" after a delete from the dialog.
     */
    private String backPath;
    private ImageView img_back;
    private DialogUtil dialog;
    private Context context;
    private final int MANAGE_CODE = 201;


    /**
     * Halts a list that is still moving after a fling by calling the private endFling on
     * AbsListView's internal fling runnable. It does nothing when the reflective lookup failed at
     * class load, and it swallows any exception from the call. Without it, a running fling would
     * keep moving the list after a jump to the bottom.
     */
    public void stop(ListView list) {
        if(mFlingEndMethod!=null) {
            try {
                mFlingEndMethod.invoke(mFlingEndField.get(list));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Resolved once per class load in the static block below and shared by every instance.
     */
    private static Field mFlingEndField;
    private static Method mFlingEndMethod;

    static {


        // If the field or the method cannot be found, mFlingEndMethod is left null, which turns
        // stop into a no-op. stop checks only the method, so a field that was found without its
        // method is never used.
        try {
            mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingEndField.setAccessible(true);
            mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
            mFlingEndMethod.setAccessible(true);
        } catch (Exception err) {
            mFlingEndMethod = null;
        }

    }
    /**
     * Cancels a pending long-press timer so the background dialog does not open. It does nothing
     * when no timer is pending.
     */
    public void clearTimer()
    {
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }
    }
    public interface  RealTimeLocTipCancelListener
    {
        public void tipCancel();
    }


    /**
     * scrollBack is called on every ACTION_MOVE over the list without a null check, so the host
     * must register the callback before the list can be touched.
     */
    public interface MultiListViewScrollCallBack
    {
        public void scrollBack();
    }
    /**
     * The listener is called with no null check from onItemClickListener and onClickListener, so
     * it must be set before either can fire.
     */
    public void setHideMoreClickListener(MultiHideMoreClickListener multiHideMoreClickListener)
    {
        this.multiHideMoreClickListener = multiHideMoreClickListener;
    }
    public interface MultiHideMoreClickListener
    {
        public void hideMoreClickListen();
    }

    /**
     * The order matters. context must be set before the background path is read. getArgumentsData
     * must run before initView, because the adapter takes isFromNavi, and before initBackground,
     * because the backMap key uses mineId and roomID.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        backgroundpath = Tools.getChatBackgroundPath(context);
        background_file = new File(backgroundpath);
        all_back_file = new File(backgroundpath,"chat_all_background.jpeg");
        getArgumentsData();
        View view = inflater.inflate(R.layout.fragment_call_center_chat, null);
        initView(view);
        initBackground();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads at most once, and only when the fragment is visible at this point. In the other
        // case the host has to call initData itself later.
        if(!isLoaded&&getUserVisibleHint())
        {
            initData(true);
        }

    }

    /**
     * Lets the host supply the membership up front, which skips the lazy lookup. initData also
     * uses its JID to cancel the room's notification.
     */
    public void setCurrCallcenterRoomInfo(CallCenterRoomBean roomBean)
    {
        callcenterBean = roomBean;
    }

    /**
     * Resolves backPath in three steps. It first takes the per-room entry from backMap. If that is
     * not a file, it falls back to the shared image when that image exists. Last, the "delete"
     * marker overrides both, so a room whose own background was deleted stays blank even when a
     * shared image exists. Only the path is resolved here; no image is set.
     */
    public void initBackground(){
        // Both reads return the same entry. This copy is kept so the "delete" marker can still be
        // checked after backPath has been replaced by the shared file.
        String deleteBackPath = SynoriaApplication.backMap.get(mineId+roomID);//背景图已经删除
        backPath = SynoriaApplication.backMap.get(mineId+roomID);
        if(!Tools.isFile(backPath)){
            if(Tools.isFile(all_back_file)){
                backPath = all_back_file.getAbsolutePath();
            }
        }

        if(deleteBackPath!=null&&deleteBackPath.equals("delete"))
        {
            backPath = deleteBackPath;
        }
    }

    /**
     * Requires an arguments bundle that holds a serializable "ChatSessionBean"; without it, the
     * dereferences below throw. Missing booleans read as false.
     */
    private void getArgumentsData()
    {
        Bundle bundle = getArguments();
        ChatSessionBean sessionBean = (ChatSessionBean)bundle.getSerializable("ChatSessionBean");
        bShowTitle = bundle.getBoolean("bShowTitle");
        isFromNavi = bundle.getBoolean("isFromNavi");
        roomJid = sessionBean.getRoomJid();
        toUserId = sessionBean.getToUserId();
        roomName = sessionBean.getRoomName();
        roomID = sessionBean.getRoomID();
        mineId = SettingUtil.getInstance().getUserId();

    }
    /**
     * Passed together with roomJid to the message query in initData.
     */
    private long toUserId;
    /**
     * Clears the reply target so the next send goes out as a plain message. The send methods never
     * reset it themselves, so a target set by the adapter applies to every later send until this
     * is called.
     */
    public void resetReplyData()
    {
        replyNickName_ = "";
        replyUserId_ = 0;
        isReplyMsg_ = false;
        byReplyId_ = 0;
    }

    private boolean isFromNavi;

    /**
     * input and img_back are looked up in the host activity's layout, not in this fragment's view,
     * so the activity must contain those ids. The adapter is built while mList is still null;
     * initData supplies the list later through setData.
     */
    private void initView(View view) {
        input = (LinearLayout)getActivity().findViewById(R.id.ll_input);
        img_back = (ImageView) getActivity().findViewById(R.id.img_back);
        lv_chatlist = (ListView) view.findViewById(R.id.lv_chatlist);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_footer_view, null);
        // The footer is added before setAdapter, which older ListView versions require before they
        // accept a footer.
        lv_chatlist.addFooterView(footerView);
        mAdapter = new CallcenterChatAdapter(context, mList,isFromNavi);
        lv_chatlist.setAdapter(mAdapter);
        clickListener();

    }

    /**
     * Posted so the jump runs after the pending layout pass. The adapter count is the footer's
     * position, because the footer sits after the adapter's rows. With 20 messages, position 20 is
     * the footer, so both the last message and the footer come into view.
     */
    public void scrollMyListViewToBottom() {
        lv_chatlist.post(new Runnable() {
            @Override
            public void run() {
                lv_chatlist.setSelection(mAdapter.getCount());
            }
        });
    }

    /**
     * Same jump as scrollMyListViewToBottom, but it first stops any fling that would otherwise
     * carry the list away from the bottom.
     */
    public void selectListViewBottom() {
        stop(lv_chatlist);
        lv_chatlist.post(new Runnable() {
            @Override
            public void run() {
                lv_chatlist.setSelection(mAdapter.getCount());
            }
        });
    }

    private void clickListener() {
        // Stores the reply target in the fields that every send method reads.
        mAdapter.setReplyClickListener(new CallcenterChatAdapter.ReplyClickListener() {
            @Override
            public void reply(boolean isReplyMsg, long replyUserId,
                              String replyNickName, int byReplyId) {
                isReplyMsg_ = isReplyMsg;
                replyUserId_ = replyUserId;
                replyNickName_ = replyNickName;
                byReplyId_ = byReplyId;
            }
        });
        // The adapter's CallCenterChatMsgBean is accepted by confirmRealTimeLocation because it is
        // a MultiChatMsgBean. That call adds the sender and starts position polling. The user's
        // own id is added afterwards, and then the map opens in real-time mode.
        mAdapter.setRealTimeLocationCallback(new CallcenterChatAdapter.RealTimeLocationCallback() {

            @Override
            public void realtime(CallCenterChatMsgBean bean) {
                confirmRealTimeLocation(bean);
                if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())) {
                    SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
                }
                Intent intent = new Intent(context, MapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("realtimeloc", true);
                context.startActivity(intent);
            }
        });

        // Returning false lets the list keep its own scrolling and click handling while the
        // long-press timer runs alongside.
        lv_chatlist.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Start point for the movement distance checked on ACTION_MOVE.
                        startX = event.getX();
                        startY = event.getY();
                        Debuglog.d("!!@@",startX + "---start---" + startY);
                        // a press held for 500 ms opens the background dialog
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The TimerTask runs on the timer's thread, so the dialog request
                                // is posted to mHandler, which is bound to the thread that created
                                // the fragment, rather than opening the dialog here.
                                mHandler.sendEmptyMessage(EDIT_DIALOG);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        Debuglog.d("!!@@", event.getX() + "-------" + event.getY());
                        // Movement of more than 10 pixels from the press point cancels the long
                        // press. From (100,100), a move to (106,108) is exactly 10 away and keeps
                        // the timer; a move to (107,108) is about 10.6 away and cancels it.
                        if (Math.sqrt((event.getX() - startX) * (event.getX() - startX) + (event.getY() - startY) * (event.getY() - startY)) > 10) {

                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                Debuglog.d("!!@@", event.getX() + "-------" + event.getY());
                            }
                        }
                        // Runs on every move event, whether or not the long press was cancelled.
                        listViewScrollCallBack.scrollBack();
                        break;

                    // Releasing the finger before 500 ms cancels the timer, so a short tap never
                    // opens the dialog.
                    case MotionEvent.ACTION_UP:
                        if(timer != null){
                            timer.cancel();
                            timer=null;
                        }
                        break;

                }

                return false;
            }
        });
        lv_chatlist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // With 20 messages plus the footer, totalItemCount is 21. firstVisibleItem 5 with
                // 10 visible rows gives 15, which is not 21, so isScroll becomes true. Scrolling
                // back to the end never sets it to false here.
                if (firstVisibleItem + visibleItemCount != totalItemCount)
                    isScroll = true;

                // A height of 0 means the list has not been laid out yet, so the jump to the
                // bottom is posted again until it has been.
                if (lv_chatlist.getHeight() == 0)
                    scrollMyListViewToBottom();
            }
        });
    }

    /**
     * Hands the ids chosen by editBackground to DialogUtil together with the callback that handles
     * each of the five buttons.
     */
    private void showDialog(DialogUtil dialog,int [] ids){

        dialog.showDialog(ids, new DialogUtil.DialogCallback() {
            @Override
            public void onClickBack(int id) {
                switch (id) {
                    case R.id.set_tv:

                        // Opens the image picker limited to one item. The result comes back under
                        // EDIT_BACKGROUND. CAN_ADD_MAX_COUNT is a static value shared with other
                        // screens, and it is restored to 4 in onActivityResult and onDestroy.
                        Intent intent = new Intent(context, LocalImageListActivity.class);
                        intent.putExtra("type", 1);
                        Bimp.CAN_ADD_MAX_COUNT = 1;
                        startActivityForResult(intent,EDIT_BACKGROUND);
                        dialog.dismiss();
                        break;
                    case R.id.set_all:
                        Intent all_back_intent = new Intent(context, LocalImageListActivity.class);
                        all_back_intent.putExtra("type", 1);
                        Bimp.CAN_ADD_MAX_COUNT = 1;
                        startActivityForResult(all_back_intent,EDIT_ALL_BACKGROUND);
                        dialog.dismiss();
                        break;
                    // Deletes the file only when it is this room's own image, never the shared
                    // one. The "delete" marker makes initBackground keep the room blank later,
                    // even if a shared image exists.
                    case R.id.delete_ll:
                        if(!backPath.contains("chat_all_background")){
                            Tools.deleteFile(backPath);
                        }
                        SynoriaApplication.backMap.put(mineId+roomID,"delete");
                        backPath = "";
                        img_back.setImageDrawable(null);
                        dialog.dismiss();
                        break;
                    case R.id.delete_all:
                        // Removes every file in the background directory, the shared image
                        // included, and forgets every per-room entry.
                        FileUtil.deleteAllFiles(new File(backgroundpath));
                        SynoriaApplication.backMap.clear();
                        img_back.setImageDrawable(null);
                        dialog.dismiss();
                        break;
                    case R.id.cancel_tv://点击返回按钮，隐藏窗口
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    private final int INIT_BG = 1;
    public final int EDIT_DIALOG = 2;
    /**
     * Runs on the thread that created the fragment. INIT_BG expects a Bitmap in msg.obj;
     * EDIT_DIALOG comes from the long-press timer.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case INIT_BG:
                    img_back.setImageBitmap((Bitmap)msg.obj);
                    break;

                case EDIT_DIALOG:
                    editBackground();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            multiHideMoreClickListener.hideMoreClickListen();
        }
    };

    /**
     * Returning false leaves the long press unconsumed.
     */
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }
    };
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener(){

        @Override
        public boolean onLongClick(View v){
            return false;
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v){
            multiHideMoreClickListener.hideMoreClickListen();
        }
    };




    /**
     * Builds the bottom dialog with all five button ids as click targets, then picks which delete
     * options to pass on. If both a per-room file and a non-empty directory exist, both deletes
     * are passed. If only the directory has files, only delete_all is passed. If only backPath is
     * a file, only delete_ll is passed. If neither holds, an empty array is passed.
     */
    private void editBackground(){
        int[] findViewById = {R.id.set_tv, R.id.set_all, R.id.delete_ll, R.id.delete_all, R.id.cancel_tv};
        dialog = new DialogUtil(context, R.layout.editbackground_dialog,
                findViewById,
                Gravity.BOTTOM, 0, 0,0,0);
        int[] ids = new int[]{};
        if(Tools.isFile(backPath)){
            ids = new int[]{R.id.delete_ll};
        }
        // isDirectory is checked first because listFiles returns null for anything that is not a
        // directory.
        if(background_file.isDirectory() && background_file.listFiles().length>0){
            ids = new int[]{R.id.delete_all};
            if(Tools.isFile(backPath)){
                ids = new int[]{R.id.delete_ll,R.id.delete_all};
            }
        }

        showDialog(dialog,ids);
    }


    /**
     * Request codes that tell the two picker launches apart in onActivityResult.
     */
    private final int EDIT_BACKGROUND = 305;
    private final int EDIT_ALL_BACKGROUND = 306;



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is Activity.RESULT_CANCELED, so a cancelled pick only sets the limit
        // lowered to 1 back to 4. The code reads only the first selected item, so the picker must
        // have returned at least one.
        if(resultCode == Activity.RESULT_CANCELED) {
            Bimp.CAN_ADD_MAX_COUNT = 4;
        } else {
            // On success, only the first entry of the shared Bimp.tempSelectBitmap list is
            // processed.
            switch (requestCode) {
                case EDIT_BACKGROUND:
                    // This local background_file shadows the directory field inside this case.
                    // setBackground writes the per-room file and records it in backMap, and the
                    // image is shown only if that file now exists.
                    File background_file = setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                    if(background_file.exists()){
                        Bitmap background_bit = BitmapFactory.decodeFile(background_file.getAbsolutePath());
                        Drawable drawable = new BitmapDrawable(background_bit);
                        img_back.setImageDrawable(drawable);
                        backPath = background_file.getAbsolutePath();
                    }
                    // Restores the picker limit and empties the shared selection so the next
                    // picker starts with nothing selected.
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    break;

                case EDIT_ALL_BACKGROUND:
                    // setAllBackground wipes the directory first, so every per-room image is lost.
                    // backMap and the stored background rows are then cleared too, leaving no room
                    // pointing at a removed file.
                    File all_back_file = setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
                    if (all_back_file.exists()) {
                        Bitmap all_background_bit = BitmapFactory.decodeFile(all_back_file.getAbsolutePath());
                        Drawable drawable = new BitmapDrawable(all_background_bit);
                        img_back.setImageDrawable(drawable);
                        backPath = all_back_file.getAbsolutePath();
                    }

                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    SynoriaApplication.backMap.clear();
                    ChatBackgroundOperDb.getInstance().deleteAllBackground();
                    break;
            }
        }

    }

    /**
     * Writes to a file named by the mineId+roomID key, so it replaces any earlier image for the
     * same key. The backMap entry is recorded whether or not generateMiddleBmp produced the file.
     */
    private File setBackground(String path){
        long id = mineId+roomID;
        File file = new File(backgroundpath,id+".jpeg");
        BitmapUtils.generateMiddleBmp(path,file.getAbsolutePath(),1024, 70);
        SynoriaApplication.backMap.put(id,file.getAbsolutePath());
        return file;
    }
    /**
     * Deletes the whole background directory's contents before writing the new shared image, which
     * is why onActivityResult also clears backMap and the database.
     */
    private File setAllBackground(String path){
        FileUtil.deleteAllFiles(new File(backgroundpath));
        File file = new File(backgroundpath,"chat_all_background.jpeg");
        BitmapUtils.generateMiddleBmp(path,file.getAbsolutePath(),1024, 70);
        return file;
    }

    /**
     * Puts the static Bimp limits shared with other screens back to fixed values, since this
     * fragment may have lowered CAN_ADD_MAX_COUNT before it was destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.MAX_VIDEO_COUNT = 3;
        Bimp.MAX_PHOTO_COUNT = 10;
    }


    /**
     * Cancels the room's notification, which is keyed by the hash code of the call-center JID, and
     * only when the membership is already known. isLoaded is set before the task starts, so
     * onActivityCreated starts no second load, though direct calls still do.
     */
    public void initData(boolean isSetSelected) {

        if(callcenterBean != null){
            Tools.cancelNotification(callcenterBean.getCallcenterJID().hashCode(), SynoriaApplication.getInstance());
        }

        isLoaded = true;
        new AsyncTask<String,Void,List<CallCenterChatMsgBean>>(){

            @Override
            protected List<CallCenterChatMsgBean> doInBackground(String... params) {
                // mList is replaced on the worker thread; the adapter receives it only in
                // onPostExecute on the main thread.
                mList = CallCenterLogic.getInstance().getCallcenterChatMsgList(roomJid, toUserId);
                return mList;
            }

            @Override
            protected void onPostExecute(List<CallCenterChatMsgBean> list) {
                super.onPostExecute(list);
                // The adapter, which was built with null, gets the loaded list here. The view then
                // jumps to the last message unless the user has scrolled away from the end.
                mAdapter.setData(mList);
                if(!isScroll)
                    lv_chatlist.setSelection(mList.size() - 1);

            }
        }.execute("hkjshk");
    }

    /**
     * Opens the manage screen with the room's name, id and JID through the activity's
     * startActivity, so no result comes back to this fragment.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case com.dorlanor.R.id.img_manage_group:
                intent = new Intent(context, CallCenterManageActivity.class);
                intent.putExtra("groupName", roomName);
                intent.putExtra("roomId", roomID);
                intent.putExtra("roomJid", roomJid);
                getActivity().startActivity(intent);
                break;
        }
    }



    public void setOnRealTimeLocTipCancelListener(RealTimeLocTipCancelListener realTimeLocTipCancelListener) {
        this.realTimeLocTipCancelListener = realTimeLocTipCancelListener;
    }

    float startX;
    float startY;
    private RealTimeLocTipCancelListener realTimeLocTipCancelListener;
    private String replyNickName_="";
    private long replyUserId_;
    private boolean isReplyMsg_;
    private int byReplyId_;

    /**
     * Blank or whitespace-only text gets a toast and is not sent. Non-blank text is trimmed, and
     * isScroll is reset so the list follows the new message. If the role lookup returns null, the
     * message is dropped without any notice to the user.
     */
    public void sendMsg(String msg){
        String s = msg.trim();
        if(!s.isEmpty()){
            isScroll = false;
            if(callcenterBean == null){
                callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
            }
            if(callcenterBean != null)
                CallCenterLogic.getInstance().sendMsgText(roomJid, roomID, s, roomName,callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
        }else {
            Tools.showToast(com.dorlanor.R.string.sChatNoBlankMassage);
        }

    }

    /**
     * Ignores beans from other rooms, so one update can be given to every open chat fragment.
     */
    public void updateMsg(CallCenterChatMsgBean bean){
        if(bean.getRoomID() == this.roomID){
            mAdapter.updateMsg(bean);
        }
    }

    /**
     * Follows the same lookup-then-send pattern as sendMsg, but it also passes the fragment's
     * context to the logic layer.
     */
    public void sendShareAppMsg(String body){
        isScroll = false;
        if(callcenterBean == null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean != null) {
                CallCenterLogic.getInstance().sendShareAppMsg(this.context, roomJid,roomID, body, roomName, callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
        }
    }

    /**
     * Follows the same lookup-then-send pattern, but it leaves isScroll unchanged.
     */
    public void sharePoi(String content) {
        if(callcenterBean == null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean != null) {
            CallCenterLogic.getInstance().sendSharePoiMsg(roomJid, roomID, content,roomName, callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
        }
    }

    /**
     * Sends the recording at audioPath with its duration, and the format is always "amr".
     */
    public void sendVoice(String audioPath, long time) {
        isScroll = false;
        if(callcenterBean == null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean != null)
            CallCenterLogic.getInstance().sendMsgVoice(roomJid, roomID, roomName,"amr",audioPath,time,callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
    }

    /**
     * Images are sent one by one as they are met, through sendImg. Videos are collected and stored
     * in one batch after the loop. For [image, video, image], sendImg runs twice, then one video
     * is inserted and the session row is updated once. A failed role lookup returns before the
     * batch insert, so videos gathered up to that point are not stored.
     */
    public void sendImgOrVideo(List<ImageItem> list) {
        isScroll = false;
        CallCenterChatMsgBean chatMsgBean;
        List<CallCenterChatMsgBean> videos = new ArrayList<CallCenterChatMsgBean>();
        for(int i=0;i<list.size();i++)
        {
            if(list.get(i).isVideo())
            {
                if(callcenterBean == null){
                    callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
                }
                if(callcenterBean == null){
                    return;
                }
                chatMsgBean = getChatInfoTo(roomJid,roomID,"","msg_type_video",roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_);
                String path = list.get(i).getZipPath();

                long duration = list.get(i).getVideoDuration();
                long fileSize = 0;
                if(list.get(i).getVideoThumbPath() == null)
                {
                    // With no thumbnail on the item, one is taken from the video at path and
                    // written under the cache directory with a timestamped name.
                    Bitmap firstFrameBitmap = BitmapTools.getVideoThumbnail(path, 2);
                    String VideoThumbPath = Tools.getCachePicPath(context) + "thumb_" + System.currentTimeMillis() + ".jpeg";
                    BitmapTools.compressBitmap2File(firstFrameBitmap, VideoThumbPath, 50);
                    chatMsgBean.setMediaThumbNativePath(VideoThumbPath);
                }else
                {
                    chatMsgBean.setMediaThumbNativePath(list.get(i).getVideoThumbPath());
                }
                chatMsgBean.setMediaNativePath(path);


                JSONObject msgBody = new JSONObject();
                File videoFile = new File(path);
                // videoSize stays 0 when the file at path does not exist.
                if (videoFile != null && videoFile.exists()) {
                    fileSize = videoFile.length();
                }
                try {
                    msgBody.put("videoDuration", duration);
                    msgBody.put("videoSize", fileSize);
                    msgBody.put("videoUrl", "");
                    msgBody.put("width", list.get(i).getWidth());
                    msgBody.put("height", list.get(i).getHeight());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                chatMsgBean.setContent(msgBody.toString());
                // The message id is the packet id of a freshly built Smack message, and that
                // packet is not sent here. The record is marked as sent successfully before it is
                // stored.
                chatMsgBean.setMessageId(getMessageBean(roomJid,roomID,"","msg_type_video",roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_).getPacketID());
                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                videos.add(chatMsgBean);
            }else
            {
                if(callcenterBean == null){
                    callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
                }
                if(callcenterBean == null){
                    return;
                }

                sendImg(list.get(i));
            }
        }

        if(videos!=null&&videos.size()>0)
        {
            CallcenterChatOperDb.getInstance().insertCallcenterMsgs(videos);
            // The session preview shows the localized video label, stored with type
            // "msg_type_text".
            updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.dorlanor.R.string.sChatVideo), "msg_type_text", roomName);
        }

    }

    /**
     * Hands the item to CallCenterLogic together with the user's role and the current reply
     * target.
     */
    public void sendImg(ImageItem item) {
        isScroll = false;
        if(callcenterBean == null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean != null)
            CallCenterLogic.getInstance().sendMsgImg(roomJid, roomID, roomName, item,callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
    }

    /**
     * Builds an outgoing record stamped with the current time. The user's own id and nickname go
     * into the to-user fields, the room JID goes into fromJid, and the record is marked as sent
     * and unread. Callers fill in the media paths, the content and the message id afterwards.
     */
    private CallCenterChatMsgBean getChatInfoTo(String roomJid,long roomID,String messageBody,String msgType,String roomName,int senderRole,boolean isReplyMsg,long replyUserId,String replyNickName)
    {
        long clientTime= DateUtils.getCurrTime();
        CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
        chatMsgBean.setReplyMsg(isReplyMsg);
        chatMsgBean.setReplyUserId(replyUserId);
        chatMsgBean.setSenderRole(senderRole);
        chatMsgBean.setReplyNickName(replyNickName);
        chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
        chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        chatMsgBean.setRoomName(roomName);
        chatMsgBean.setRoomID(roomID);
        chatMsgBean.setFromJid(roomJid);
        chatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
        chatMsgBean.setContent(messageBody);
        chatMsgBean.setDate(clientTime);
        chatMsgBean.setIsReaded(Const.MESSAGE_UNREAD);
        chatMsgBean.setType(msgType);
        return chatMsgBean;
    }

    /**
     * A reply is addressed to a single member: roomJid "r", replyUserId 42 and service name "s"
     * give "r/42@s". In that case xmppConnection must be non-null. The body is set only when it is
     * non-empty, isReplyMsg is sent as 1 or 0, and a missing avatar URL is sent as "".
     */
    private org.jivesoftware.smack.packet.Message getMessageBean(String roomJid,long roomId,String messageBody,String msgType,String roomName,int senderRole,boolean isReplyMsg,long replyUserId,String replyNickName)
    {
        String toJid = roomJid;
        if(isReplyMsg)
        {
            toJid = roomJid + "/" + replyUserId + "@" + SynoriaApplication.xmppConnection.getServiceName();
        }
        org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(toJid, org.jivesoftware.smack.packet.Message.Type.callcenterchat);
        if (!android.text.TextUtils.isEmpty(messageBody)) {
            msg.setBody(messageBody);
        }
        msg.setProperty("isReplyMsg", isReplyMsg == true ? 1 : 0);//如果是群回复发送的信息
        msg.setProperty("replyUserId", replyUserId);//回复某个人
        msg.setProperty("replyNickName", replyNickName);//回复某个的昵称
        msg.setProperty("senderRole", senderRole);//发送者的角色
        msg.setProperty("msgType", msgType);
        msg.setProperty("roomName", roomName);
        String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
        if(TextUtils.isEmpty(fromImgUrl))
            fromImgUrl = "";
        msg.setProperty("fromImgUrl", fromImgUrl);
        msg.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());
        msg.setProperty("roomId",roomId);

        return msg;
    }

    /**
     * Sends one video from its source path; sendImgOrVideo uses the zip path instead. The
     * thumbnail path is stored exactly as the item gives it. The record is stored locally with a
     * packet-derived id, and the session preview is updated the same way as in sendImgOrVideo.
     */
    public void sendVideo(ImageItem item) {
        isScroll = false;
        CallCenterChatMsgBean chatMsgBean;

        if(callcenterBean == null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean != null){
            chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_);
            chatMsgBean.setMediaNativePath(item.getSourcePath());
            chatMsgBean.setMediaThumbNativePath(item.getVideoThumbPath());
            JSONObject msgBody = new JSONObject();
            File videoFile = new File(item.getSourcePath());
            long fileSize = 0;
            if (videoFile != null && videoFile.exists()) {
                fileSize = videoFile.length();
            }
            try {
                msgBody.put("videoDuration", item.getVideoDuration());
                msgBody.put("videoSize", fileSize);
                msgBody.put("videoUrl", "");
                msgBody.put("width", item.getWidth());
                msgBody.put("height", item.getHeight());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            chatMsgBean.setContent(msgBody.toString());
            chatMsgBean.setMessageId(getMessageBean(roomJid,roomID,"","msg_type_video",roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_).getPacketID());
            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.dorlanor.R.string.sChatVideo), "msg_type_text", roomName);
        }

    }


    /**
     * If the file does not exist, the content is the empty JSON object "{}". Apart from that, the
     * steps mirror sendVideo: build the record, take a packet id, mark it sent, store it, then
     * update the session preview with the localized files label.
     */
    public void sendFile(String path) {
        isScroll = false;
        if(callcenterBean == null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean != null){
            CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid,roomID,"","msg_type_file",roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_);
            chatMsgBean.setMediaNativePath(path);
            JSONObject msgBody = new JSONObject();
            File file = new File(path);
            if (file != null && file.exists()){
                try {
                    msgBody.put("fileSize",file.length());
                    msgBody.put("fileName",Tools.getFileFormatName(path));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            chatMsgBean.setContent(msgBody.toString());
            chatMsgBean.setMessageId(getMessageBean(roomJid,roomID,"","msg_type_file",roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_).getPacketID());
            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
            chatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.dorlanor.R.string.Files), "msg_type_text", roomName);
        }
    }

    /**
     * Writes the room's session row with chat type "callcenterChat", an unread count of 0 and the
     * current time, using messageBody as the preview text.
     */
    void updateSession( String roomJid,long roomID,String messageBody,String msgType,String roomName)
    {
        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setFromJid(roomJid);
        sessionBean.setRoomName(roomName);
        sessionBean.setRoomID(roomID);
        sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
        sessionBean.setContent(messageBody);
        sessionBean.setType(msgType);
        sessionBean.setIsdispose("0");
        sessionBean.setChatType("callcenterChat");
        sessionBean.setNotReadCount(0);
        sessionBean.setTime(DateUtils.getCurrTime());
        MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
    }

    /**
     * "real_time_location_start" clears the tracked user ids, enters location sharing when the
     * navigation system is initialised, adds the user's own id and opens the map.
     * "real_time_location_end" cancels the shared polling timer and exits sharing. In every case,
     * including any other type, the type is then sent to the room.
     */
    public void sendRealTimeLocation(String type) {

        if(type.equals("real_time_location_start"))
        {
            if (SynoriaApplication.getInstance().userIds != null) {
                SynoriaApplication.getInstance().userIds.clear();
            }
            mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER,true));
            if (Constant.bInitNavSystem) {
                PositionLogic.enterChatShareLocation(this.context);
            }
            if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())) {
                SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
            }
            Intent intent = new Intent(context, MapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("realtimeloc", true);
            this.startActivity(intent);
        }
        if(type.equals("real_time_location_end"))
        {
            if (SynoriaApplication.timer != null) {
                SynoriaApplication.timer.cancel();
                SynoriaApplication.timer = null;
            }
            mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER,false));
            if (Constant.bInitNavSystem) {
                PositionLogic.exitChatShareLocation();
            }
        }
        isScroll = false;
        CallCenterLogic.getInstance().sendRealTimeLocation(roomJid,roomID,type,roomName,null);

    }
    private final int REAL_TIME_LOC_HANDLER = 301;



    /**
     * Adds the sender to the tracked ids and starts polling their positions. The timer is kept in
     * SynoriaApplication.timer so that an end message can cancel it, and then the confirmation is
     * sent to the room.
     */
    public void confirmRealTimeLocation(MultiChatMsgBean bean) {
        if (Constant.bInitNavSystem) {
            PositionLogic.enterChatShareLocation(this.context);
        }
        if (!SynoriaApplication.userIds.contains(bean.getSendUseId())) {
            SynoriaApplication.userIds.add(bean.getSendUseId());
        }
        SynoriaApplication.timer=ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
        isScroll = false;
        CallCenterLogic.getInstance().confirmRealTimeLocation(roomJid,roomID,"real_time_location_confirm",roomName,null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Must be called before the list is first touched, because ACTION_MOVE calls scrollBack
     * without a null check.
     */
    public void setListViewScrollCallBack(MultiListViewScrollCallBack listViewScrollCallBack)
    {
        this.listViewScrollCallBack = listViewScrollCallBack;
    }

    /**
     * Re-applies the bottom placement to a background dialog that has already been created, using
     * the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(dialog != null){
            dialog.initdialog(getActivity(), Gravity.BOTTOM,0, 0, 0, 0);
        }
    }

    /**
     * Clears mList in place and refreshes the adapter, but only when the list holds at least one
     * message.
     */
    public void clearChatList()
    {
        if(mList != null && mList.size()>0){
            mList.clear();
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
                isScroll = false;
            }
        }
    }

    /**
     * Hands the setup of the share dialog to the adapter.
     */
    public void initdialog() {
        mAdapter.initShareAppDialog();
    }

    /**
     * Sends content through the same sendSharePoiMsg call as sharePoi, but it resets isScroll
     * first.
     */
    public void shareBoobuzMsg(String content) {
        isScroll = false;
        if(callcenterBean == null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean != null) {
            CallCenterLogic.getInstance().sendSharePoiMsg(roomJid, roomID, content,roomName, callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
        }
    }

    /**
     * Follows the same lookup-then-send pattern and hands the hotel list content to sendHotelList.
     */
    public void sendHotelListMsg(String content) {
        isScroll = false;
        if(callcenterBean == null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean != null) {
            CallCenterLogic.getInstance().sendHotelList(roomJid, roomID, content,roomName, callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
        }

    }
}
