/*
 * Shows the user's chat sessions in a list topped by a network status header, loading them from
 * the chat database on a background task. onCreateView registers two broadcast receivers on the
 * host activity: session and message changes reload the whole list through initData, while draft
 * changes only redraw the rows. Tapping a row opens TabChatActivity with the whole list and the
 * chosen index. A long press opens a bottom dialog that deletes the session through SessionLogic,
 * by chat type. The receivers are unregistered on the same activity in onDestroy.
 */
package com.synoria.chat.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.buz.R;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.adapters.SessionAdapter;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.receivers.ChatDraftChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.ChatOperDb;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.views.NetworkStatusView;

import java.io.Serializable;
import java.util.List;

public class NewsSessionFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    private SessionAdapter mAdapter;
    /**
     * Null until the first load finishes; it is replaced wholesale on each reload, and list row
     * positions index into it after skipping the header.
     */
    private List<ChatSessionBean> sessionList;
    private ChatDbChangeReceiver dbChangeReceiver;
    private ChatDraftChangeReceiver draftChangeReceiver;
    private Activity mActivity;
    private boolean isFromNavi = false;
    /**
     * Kept after a long press so onConfigurationChanged can lay out the open dialog again.
     */
    private DialogUtil dialog;
    private NetworkStatusView networkStatusView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Needs arguments set on the fragment; Bundle.getBoolean gives false when "isFromNavi" is
        // absent.
        getArgumentsData();

        dbChangeReceiver= new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.session");
        filterIntent.addAction("db.chat.action.msg");
        // Registered on the activity rather than the fragment, so onDestroy must unregister on the
        // same activity or the receiver leaks.
        mActivity.registerReceiver(dbChangeReceiver, filterIntent);

        draftChangeReceiver = new ChatDraftChangeReceiver(draftChangeListener);
        IntentFilter draftFilterIntent = new IntentFilter();
        draftFilterIntent.addAction("db.chat.draft.action.session");
        mActivity.registerReceiver(draftChangeReceiver, draftFilterIntent);

        View view = inflater.inflate(R.layout.fragment_chat_session, container, false);
        ListView listView = (ListView)view.findViewById(R.id.session_listview);
        networkStatusView = new NetworkStatusView(mActivity);
        // The header takes list position 0, which is why both click handlers skip position 0 and
        // subtract one.
        listView.addHeaderView(networkStatusView);
        // On first creation sessionList is still null here; the loaded list reaches the adapter
        // later through setDatas.
        mAdapter = new SessionAdapter(mActivity, sessionList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts only once the view and adapter exist, because onPostExecute writes
        // into mAdapter.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Reloads all sessions off the UI thread. Each database broadcast starts a fresh task, and
        // sessionList is replaced on the UI thread together with the adapter update.
        new AsyncTask<String, Void, List<ChatSessionBean>>(){
            @Override
            protected List<ChatSessionBean> doInBackground(String... params) {
                // Runs on a worker thread, so the database read does not block the UI.
                return ChatOperDb.getInstance().findAllSessions();
            }

            @Override
            protected void onPostExecute(List<ChatSessionBean> result) {
                super.onPostExecute(result);
                sessionList = result;
                // onPostExecute runs on the UI thread, so the list and adapter change together
                // there.
                mAdapter.setDatas(sessionList);
            }
        }.execute("hkjshk");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the current list without reloading, and refreshes the network header
        // each time the fragment comes back to the foreground.
        mAdapter.notifyDataSetChanged();
        networkStatusView.setStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(null != dialog){
            // Rebuilds the dialog's layout against the current activity at the bottom of the
            // screen after a configuration change; nothing happens if no long press has opened one
            // yet.
            dialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header; tapping list position 3 opens the session at index 2.
        if(position != 0){
            // The logged time covers only building the intent, not starting the activity.
            long startTime = System.currentTimeMillis();
            Intent intent = new Intent(mActivity, TabChatActivity.class);
            intent.putExtra("position", (position -1));
            // The cast needs the list returned by findAllSessions to be Serializable, or it throws
            // at runtime.
            intent.putExtra("sessionList", (Serializable)sessionList);
            intent.putExtra("isFromNavi", isFromNavi);
            long endTime = System.currentTimeMillis();
            Debuglog.i("enterchatroomtime", (endTime - startTime)+"");
            startActivity(intent);
        }
    }
    private void getArgumentsData(){
        isFromNavi = getArguments().getBoolean("isFromNavi");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        boolean isHandle = false;
        if(position != 0){

            int viewId = position -1;

            final ChatSessionBean sessionBean = sessionList.get(viewId);
            isHandle = true;
            // The dialog's delete and cancel view ids, the same two ids the callback below
            // switches on.
            int[] ignoreArr = {R.id.del_view,com.dorlanor.R.id.cancel_view};

            dialog = new DialogUtil(mActivity, R.layout.del_session_dialog_view, ignoreArr, Gravity.BOTTOM, 0, 0, 0, 0);
            dialog.showDialog(new DialogUtil.DialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch (id) {
                    case R.id.del_view:
                        // Group and call-center sessions are deleted by room jid and user; plain
                        // chats by the from and to users; any other type only closes the dialog.
                        if("groupChat".equals(sessionBean.getChatType())|| "callcenterChat".equals(sessionBean.getChatType())){
                            SessionLogic.getInstance().delMultiSession(sessionBean.getRoomJid(),sessionBean.getToUserId(), sessionBean.getChatType(), null);
                        }else if("chat".equals(sessionBean.getChatType())){
                            SessionLogic.getInstance().delSingleSession(sessionBean.getFromUserId(), sessionBean.getToUserId(), null);
                        }
                        // sessionList is not edited here; the list changes only when a database
                        // change broadcast triggers initData.
                        dialog.dismiss();
                        break;
                    case com.dorlanor.R.id.cancel_view:
                        dialog.dismiss();
                        break;
                    }
                }
            });
        }
        // Returning true consumes the long press so no click follows; a long press on the header
        // returns false.
        return isHandle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreateView; unregistering a receiver that was never
        // registered throws.
        mActivity.unregisterReceiver(dbChangeReceiver);
        mActivity.unregisterReceiver(draftChangeReceiver);
        networkStatusView.recycle();
    }

    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {

        @Override
        public void onChange(Context context, Intent intent) {
            // A session or message change reloads every session from the database.
            initData();
        }
    };


    private ChatDraftChangeReceiver.DbDraftChangeListener draftChangeListener = new ChatDraftChangeReceiver.DbDraftChangeListener() {

        @Override
        public void onChange(Context context, Intent intent) {
            // A draft change keeps the same list and only redraws the visible rows.
            mAdapter.notifyDataSetChanged();

        }
    };
}
