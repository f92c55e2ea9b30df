/*
 * Shows the header bar of a live location share: a title with the number of sharing users, a
 * horizontal row of user headers, a chat button and a stop button. Construction starts a
 * background load of all chat sessions (initData) before it inflates the layout, so the session
 * list can arrive after the view is already visible. The chat button opens the session that
 * matches SynoriaApplication.realTimeLocId. It does this by switching the ViewPager of an
 * enclosing TabChatActivity, or by starting that activity. The stop button tears down the shared
 * location state and then notifies the registered RealTimeLocStopListener.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.ChatOperDb;
import com.synoria.map.adapters.RealTimeLocHeaderAdapter;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;

import java.io.Serializable;
import java.util.List;

public class RealTimeLocTopView extends RelativeLayout implements View.OnClickListener{

    private Context context;
    private TextView real_time_title;
    private ImageView chat;
    private TextView stop;
    /**
     * Filled on a background thread by initData, so it stays null until that task finishes; a chat
     * click before then is ignored.
     */
    public List<ChatSessionBean> sessionList;
    protected LinearLayoutManager mLinearLayoutManager;
    private RecyclerView real_time_loc_top_header;
    private Intent intent;
    private RealTimeLocHeaderAdapter realTimeLocHeaderAdapter;
    private RealTimeLocStopListener realTimeLocStopListener;

    public RealTimeLocTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initData();
        initView();
    }

    public RealTimeLocTopView(Context context) {
        super(context);
        this.context = context;
        initData();
        initView();
    }


    private void initView() {
        inflate(context, R.layout.real_time_loc_top_title, this);
        real_time_title = (TextView) findViewById(R.id.real_time_title);
        chat = (ImageView) findViewById(R.id.chat);
        stop = (TextView) findViewById(R.id.stop);
        mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        real_time_loc_top_header = (RecyclerView) findViewById(R.id.real_time_loc_top_header);
        real_time_loc_top_header.setLayoutManager(mLinearLayoutManager);
        // The adapter keeps the shared SynoriaApplication.userIds list, so notifyUserHeader must
        // be called after that list changes.
        realTimeLocHeaderAdapter = new RealTimeLocHeaderAdapter(context, SynoriaApplication.userIds);
        real_time_loc_top_header.setAdapter(realTimeLocHeaderAdapter);
        clickListener();
    }

    private void clickListener() {
        chat.setOnClickListener(this);
        stop.setOnClickListener(this);
    }

    /**
     * Rebuilds the title and the header row from SynoriaApplication.userIds. With three users, the
     * title reads the sChatRealTimeLocation string followed by "(3)". Because it touches views,
     * call it on the UI thread each time that list changes.
     */
    public void notifyUserHeader() {
        real_time_title.setText(context.getString(com.dorlanor.R.string.sChatRealTimeLocation) + "(" + SynoriaApplication.userIds.size() + ")");
        realTimeLocHeaderAdapter.notifyDataSetChanged();
    }
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat:
                if (sessionList == null) {
                    break;
                }
                if (context instanceof TabChatActivity) {
                    ViewPager viewPager = (ViewPager) ((Activity)context).findViewById(R.id.viewpager);
                    // Finds the first session that matches realTimeLocId. A group chat matches on
                    // its room id, and a one-to-one chat matches on its sender's user id. If
                    // nothing matches, postion stays 0, so the first page is used.
                    int postion = 0;
                    chatType  : for(int i = 0;i<sessionList.size();i++){
                        if(sessionList.get(i).getChatType().equals("groupChat") 
                                && sessionList.get(i).getRoomID() == SynoriaApplication.realTimeLocId){
                            postion = i;
                            break chatType;
                        }else if(sessionList.get(i).getChatType().equals("chat") 
                                && sessionList.get(i).getFromUserId() == SynoriaApplication.realTimeLocId){
                            postion = i;
                            break chatType;
                        }
                    }
                    // setCurrentItem is skipped when the pager already shows the matching page.
                    if (viewPager.getCurrentItem() != postion) {
                        viewPager.setCurrentItem(postion);
                    }
                } else {
                    // Outside TabChatActivity, the activity is started with the whole session list
                    // (cast to Serializable to fit the extra) and with the same matching index
                    // under "position".
                    intent = new Intent(context, TabChatActivity.class);

                    intent.putExtra("sessionList", (Serializable) sessionList);
                    int postion = 0;
                    chatType  : for(int i = 0;i<sessionList.size();i++){
                        if(sessionList.get(i).getChatType().equals("groupChat") 
                                && sessionList.get(i).getRoomID() == SynoriaApplication.realTimeLocId){
                            postion = i;
                            break chatType;
                        }else if(sessionList.get(i).getChatType().equals("chat") 
                                && sessionList.get(i).getFromUserId() == SynoriaApplication.realTimeLocId){
                            postion = i;
                            break chatType;
                        }
                    }
                    intent.putExtra("position", postion);
                    context.startActivity(intent);
                }
                break;
            case R.id.stop:
                // Cancelling the shared timer stops its scheduled tasks from running again.
                // Setting it to null lets a later share create a new one.
                if (SynoriaApplication.timer != null) {
                    SynoriaApplication.timer.cancel();
                    SynoriaApplication.timer = null;
                }
                // Clearing this list also empties the header row, because the adapter holds the
                // same list.
                if (SynoriaApplication.getInstance().userIds != null) {
                    SynoriaApplication.getInstance().userIds.clear();
                }
                // The navigation-side exit runs only once the navigation system has been
                // initialised.
                if(Constant.bInitNavSystem)
                {
                    PositionLogic.exitChatShareLocation();
                }
                // The listener runs last, after all shared state is cleared. It is called
                // unconditionally, so setRealTimeLocStopListener must be called before the stop
                // button can be tapped.
                realTimeLocStopListener.realTimeLocStop();
                break;
            default:
                break;
        }
    }

    public void setRealTimeLocStopListener(RealTimeLocStopListener listener) {
        realTimeLocStopListener = listener;
    }

    /**
     * Fired after the stop button has cleared the timer, the user list and the navigation share.
     */
    public  interface RealTimeLocStopListener {
        void realTimeLocStop();
    }
    /**
     * Reads every chat session from ChatOperDb on an AsyncTask worker thread and writes the result
     * straight into sessionList. onPostExecute adds nothing. doInBackground never reads the string
     * passed to execute.
     */
    private void initData() {
        new AsyncTask<String, Void, List<ChatSessionBean>>() {
            @Override
            protected List<ChatSessionBean> doInBackground(String... strings) {
                sessionList = ChatOperDb.getInstance().findAllSessions();
                return sessionList;
            }

            @Override
            protected void onPostExecute(List<ChatSessionBean> chatHistoryBeen) {
                super.onPostExecute(chatHistoryBeen);

            }
        }.execute("hkjshk");
    }
}
