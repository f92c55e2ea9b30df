/*
 * Shows the stored notifications of one message type in a list and turns a tap into navigation:
 * either to the match screen or to the map with a set of info-bar items built from the
 * notifications. The host must call setNotificationType before the view is created, because
 * onCreateView and initData both read msgType. onActivityCreated loads data only for a signed-in
 * user and otherwise shows a login prompt. initData fills notificationList, which backs the
 * adapter and the item positions, and filterList, which holds one entry per msgTypeId and supplies
 * the extra items the click handlers send to the map. A long press opens a dialog that deletes
 * rows, marks them read or bans the sender through the database and HTTP layers.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.NotificationAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BanUserDialog;
import com.synoria.views.LongPressNotifiDialog;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

    private ListView mListView;
    private Activity mActivity;
    /**
     * Full result of the database query for msgType. List positions from click and long-click
     * events index straight into it, so it must match what the adapter shows.
     */
    private List<NotificationBean> notificationList;
    /**
     * Entries of notificationList, in their original order, keeping only the first notification
     * for each msgTypeId. It is rebuilt only when the query returns a non-empty list, and the
     * click handlers iterate it to build the map's item list.
     */
    private List<NotificationBean> filterList;
    private NotificationAdapter mAdapter;
    private ProgressBar mProgBar;
    private TextView firstTooltipTv;
    private TextView secondTooltipTv;
    private View noResultView;
    private View sendMomentLayout;
    /**
     * Message type key set by the host. It selects the rows to load and is also the scope of the
     * delete-all and mark-all-read database calls.
     */
    private String msgType;
    /**
     * Kept as a field so the dialog callback can dismiss it and onConfigurationChanged can lay it
     * out again after rotation.
     */
    private DialogUtil dialogUtil;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * message type has to be set again through the setter.
     */
    public NotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_notification_boobuz, container, false);
        mListView = (ListView) view.findViewById(R.id.notifi_boobuz_list_view);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mProgBar = (ProgressBar) view.findViewById(com.dorlanor.R.id.progress_img);
        firstTooltipTv = (TextView) view.findViewById(com.dorlanor.R.id.first_tooltip_tv);
        secondTooltipTv = (TextView) view.findViewById(com.dorlanor.R.id.second_tooltip_tv);
        // notificationList may still be null here; initData later hands the loaded list to the
        // adapter through setDatas.
        mAdapter = new NotificationAdapter(mActivity,notificationList);
        mListView.setAdapter(mAdapter);
        noResultView = view.findViewById(com.dorlanor.R.id.no_result_view);
        sendMomentLayout = view.findViewById(R.id.layout_bottom);

        // Only for the moment type, the list gets a 50dp bottom margin, converted to pixels for
        // the screen density, which leaves room under the list.
        if(TextUtils.equals(msgType, "notifi_moment")) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
            lp.bottomMargin = Tools.dip2px(mActivity, 50);
            mListView.setLayoutParams(lp);
        }
        return view;
    }


    /**
     * Has effect only if called before onCreateView and initData run, since both read msgType.
     */
    public void setNotificationType(String type){
        this.msgType = type;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A loginSuccess value above zero counts as signed in. Otherwise nothing is loaded: the
        // progress bar and list are hidden and the empty view shows the login prompt with its
        // second hint line visible.
        if(SettingUtil.getInstance().loginSuccess() > 0) {
            noResultView.setVisibility(View.GONE);
            initData();
        } else {
            mProgBar.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            firstTooltipTv.setText(com.dorlanor.R.string.sFriendLogin);
            secondTooltipTv.setVisibility(View.VISIBLE);
            secondTooltipTv.setText(com.dorlanor.R.string.sFriendLoginTip);
        }
    }

    /**
     * doInBackground runs on a worker thread and writes the fields directly; onPostExecute runs on
     * the main thread and reads the field rather than its list parameter, though both refer to the
     * same list.
     */
    public void initData() {
        new AsyncTask<String ,Void, List<NotificationBean>>(){
            @Override
            protected List<NotificationBean> doInBackground(String... params) {
                notificationList = NotificationOperDb.getInstance().getNotificationByMsgType(msgType);
                if (notificationList != null && notificationList.size() > 0) {
                    filterList = new ArrayList<>();
                    // Set.add returns false for an id already seen, so only the first notification
                    // per msgTypeId enters filterList. For msgTypeIds 7, 9, 7 the list gets the
                    // entries for 7 and 9.
                    Set<Long> set = new HashSet<>();
                    Iterator<NotificationBean> iter = notificationList.iterator();
                    while (iter.hasNext()) {
                        NotificationBean element = iter.next();
                        if (set.add(element.getMsgTypeId())) {
                            filterList.add(element);
                        }
                    }
                }
                return notificationList;
            }

            @Override
            protected void onPostExecute(List<NotificationBean> list) {
                super.onPostExecute(list);
                // Both branches hand the result to the adapter, so an empty or null result also
                // replaces the old rows. The empty branch shows the no-notifications text and
                // hides the second hint line.
                if (notificationList != null && notificationList.size() > 0) {
                    if (mListView != null) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    noResultView.setVisibility(View.GONE);
                    mAdapter.setDatas(notificationList);
                } else {
                    if (mListView != null) {
                        mListView.setVisibility(View.GONE);
                    }
                    noResultView.setVisibility(View.VISIBLE);
                    firstTooltipTv.setText(com.dorlanor.R.string.sNoNotifications);
                    secondTooltipTv.setVisibility(View.GONE);
                    mAdapter.setDatas(notificationList);
                }
                mProgBar.setVisibility(View.GONE);
            }
        }.execute("hkjshk");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // The position maps straight into notificationList, which is the same list given to the
       // adapter by setDatas.
       final NotificationBean bean = notificationList.get(position);
        // Navigation runs first and the system notification is cancelled; the database writes then
        // go to a worker thread so they stay off the main thread.
        clickNotification(bean.getMsgBody());
        Tools.cancelNotification(bean.getNotificationId(), mActivity);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The moment row matching this type id and body is removed, and the read flag is
                // written only for an unread row (isReaded 0), so a read row causes no second
                // update.
                NotificationOperDb.getInstance().deletePublishMoment(bean.getMsgTypeId(), bean.getMsgBody());
                if (bean.getIsReaded() == 0){
                    NotificationOperDb.getInstance().unreadToReaded(bean.getId(), msgType);
                }
            }
        }).start();
    }

    /**
     * Missing JSON keys come back as 0 or an empty string through the opt getters, so a body whose
     * msgType matches no branch leads to no navigation. A body that fails to parse is only logged.
     * The local msgType hides the field of the same name.
     */
    private void clickNotification(String body) {
        try {
            JSONObject jsonObj = new JSONObject(body);
            long fromId = jsonObj.optLong("from");
            long userId = jsonObj.optLong("to");
            String nickName  = jsonObj.optString("nickName");
            String msgType  = jsonObj.optString("msgType");
            // Match notifications open the match screen with the sender's id, nickname and image
            // URL rather than the map.
            if("match boobuz".equals(msgType)) {
                String imgUrl  = jsonObj.optString("image");
                Intent intent = new Intent(mActivity, BoobuzMatchActivity.class);
                intent.putExtra("userId", fromId);
                intent.putExtra("nickName", nickName);
                intent.putExtra("imgUrl", imgUrl);
                startActivity(intent);
            } else if("like boobuz".equals(msgType)){
                // Like notifications on a profile open the sender's page.
                jump2BoobuzPage(mActivity, fromId, filterList);
            } else if("like snapshot".equals(msgType)){
                // Snapshot notifications are converted with type 2 and experience notifications
                // with type 8; the tapped body becomes the focused item and each filterList body
                // adds one more item to the list passed to the map.
                InfoBarItem infoBar = NotificationLogic.getInstance().moment2InfoBarItem(body, 2);
                List<InfoBarItem> list = new LinkedList<>();
                for(NotificationBean bean : filterList){
                    list.add(NotificationLogic.getInstance().moment2InfoBarItem(bean.getMsgBody(), 2));
                }
                jumpToMap(mActivity, infoBar, list);
            } else if("like experience".equals(msgType)) {
                InfoBarItem infoBar = NotificationLogic.getInstance().moment2InfoBarItem(body, 8);
                List<InfoBarItem> list = new LinkedList<>();
                for(NotificationBean bean : filterList){
                    list.add(NotificationLogic.getInstance().moment2InfoBarItem(bean.getMsgBody(), 8));
                }
                jumpToMap(mActivity, infoBar, list);
            } else if("comment boobuz".equals(msgType)) {
                // Unlike the other profile branches, this opens the signed-in user's own page,
                // taking the id from settings rather than from the body.
                jump2BoobuzPage(mActivity, SettingUtil.getInstance().getUserId(), filterList);
            } else if("comment snapshot".equals(msgType)){
                InfoBarItem infoBar = NotificationLogic.getInstance().moment2InfoBarItem(body, 2);
                List<InfoBarItem> list = new LinkedList<>();
                for(NotificationBean bean : filterList){
                    list.add(NotificationLogic.getInstance().moment2InfoBarItem(bean.getMsgBody(), 2));
                }
                jumpToMap(mActivity, infoBar, list);
            } else if("comment experience".equals(msgType)){
                InfoBarItem infoBar = NotificationLogic.getInstance().moment2InfoBarItem(body, 8);
                List<InfoBarItem> list = new LinkedList<>();
                for(NotificationBean bean : filterList){
                    list.add(NotificationLogic.getInstance().moment2InfoBarItem(bean.getMsgBody(), 8));
                }
                jumpToMap(mActivity, infoBar, list);
            } else if("experience published".equals(msgType)){
                InfoBarItem infoBar = NotificationLogic.getInstance().moment2InfoBarItem(body, 8);
                List<InfoBarItem> list = new LinkedList<>();
                for(NotificationBean bean : filterList){
                    list.add(NotificationLogic.getInstance().moment2InfoBarItem(bean.getMsgBody(), 8));
                }
                jumpToMap(mActivity, infoBar, list);
            } else if("boobuz update".equals(msgType)){
                jump2BoobuzPage(mActivity, fromId, filterList);
            } else if("snapshot published".equals(msgType)){
                InfoBarItem infoBar = NotificationLogic.getInstance().moment2InfoBarItem(body, 2);
                List<InfoBarItem> list = new LinkedList<>();
                for(NotificationBean bean : filterList){
                    list.add(NotificationLogic.getInstance().moment2InfoBarItem(bean.getMsgBody(), 2));
                }
                jumpToMap(mActivity, infoBar, list);
            } else if("famous boobuz".equals(msgType)){
                InfoBarItem infoBar = NotificationLogic.getInstance().moment2InfoBarItem(body, 2);
                List<InfoBarItem> list = new LinkedList<>();
                for(NotificationBean bean : filterList){
                    list.add(NotificationLogic.getInstance().moment2InfoBarItem(bean.getMsgBody(), 2));
                }
                jumpToMap(mActivity, infoBar, list);
            } else if("famous snapshot".equals(msgType)){
                jump2BoobuzPage(mActivity, fromId, filterList);
            } else if("reply comment".equals(msgType)){
                replyAndLikeComm(mActivity, body);
            } else if("like comment".equals(msgType)){
                replyAndLikeComm(mActivity, body);
            } else if("read boobuz".equals(msgType)) {
                jump2BoobuzPage(mActivity, fromId, filterList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * objType 2 and 8 build type 2 or type 8 items for the map, and 3 opens the profile page of
     * objId; any other value, including a missing key read as 0, does nothing.
     */
    private void replyAndLikeComm(Context mContext, String body){
        try {
            JSONObject jsonObj = new JSONObject(body);
            int objType = jsonObj.optInt("objType");
            final long objId = jsonObj.optLong("objId");
            switch (objType){
                case 2:
                    InfoBarItem infoBarItem = null;
                    List<InfoBarItem> infoBarList = null;
                    infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(body, 2);
                    infoBarList = new LinkedList<>();
                    for(NotificationBean bean : filterList){
                        infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(bean.getMsgBody(), 2));
                    }
                    jumpToMap(mActivity, infoBarItem, infoBarList);
                    break;
                case 8:
                    InfoBarItem exeprienceInfoBarItem = null;
                    List<InfoBarItem> exeprienceInfoBarList = null;
                    exeprienceInfoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(body, 8);
                    exeprienceInfoBarList = new LinkedList<>();
                    for(NotificationBean bean : filterList){
                        exeprienceInfoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(bean.getMsgBody(), 8));
                    }
                    jumpToMap(mActivity, exeprienceInfoBarItem, exeprienceInfoBarList);
                    break;

                case 3:
                    jump2BoobuzPage(mActivity, objId, filterList);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Three outcomes: a user id of -1 means not signed in and only shows a toast; a signed-in user
     * whose profile is not filled and who targets someone else gets a dialog offering to fill it
     * in; otherwise the lookups run and the map opens. Viewing one's own page is allowed with an
     * unfilled profile.
     */
    private void jump2BoobuzPage(final Context mContext, final long userId, final List<NotificationBean> list){
        if(SettingUtil.getInstance().getUserId() == -1){
            Tools.showToast(com.dorlanor.R.string.sFriendLogin);
        } else if(!SettingUtil.getInstance().getBoobuzFilled() && SettingUtil.getInstance().getUserId() != userId)  {
            int[] ids = {R.id.cancel_boobuz, R.id.fill_boobuz};
            // The dialog offers cancel and fill buttons; fill opens the personal page, and both
            // dismiss the dialog.
            dialogUtil = new DialogUtil(getActivity(), R.layout.dialog_isfilled_boobuz, ids, Gravity.CENTER, 50, 0, 50, 0);
            dialogUtil.showDialog(new DialogUtil.DialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch (id) {
                        case R.id.cancel_boobuz:
                            dialogUtil.dismiss();
                            break;

                        case R.id.fill_boobuz:
                            Tools.jumpToPersonalPage(getActivity());
                            dialogUtil.dismiss();
                            break;
                    }
                }
            });

        } else {
            // The lookups are posted to the application's shared handler. The runnable builds the
            // item for the requested user, then one item per notification in the list, and finally
            // opens the map with them.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultItem bi = CTopWnd.GetBoobuzInfoByUserId(userId);
                    InfoBarItem infoBarItem = null;
                    List<InfoBarItem> infoBarItems = null;
                    infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(bi, userId, "");
                    infoBarItem.typeNameRemark = getString(com.dorlanor.R.string.sMenuNotification);
                    infoBarItem.typeNameRemark =getString(com.dorlanor.R.string.sBoobuzNotification);
                    infoBarItems = new LinkedList<>();
                    for (NotificationBean notification : list) {
                        // Each notification's msgTypeId is used as the user id for the lookup and
                        // the item conversion.
                        SearchResultItem result = CTopWnd.GetBoobuzInfoByUserId(notification.getMsgTypeId());
                        InfoBarItem ret = PoiLogic.getInstance().searchResult2Inforbar(result, notification.getMsgTypeId(), "");
                        ret.typeNameRemark =getString(com.dorlanor.R.string.sMenuNotification);
                        ret.typeNameRemark =getString(com.dorlanor.R.string.sBoobuzNotification);
                        infoBarItems.add(ret);
                    }
                    jumpToMap(mContext, infoBarItem, infoBarItems);
                }
            });

        }
    }

    /**
     * An existing map screen stack is cleared first, then the highlight and all flags are removed
     * so the new result starts from a clean map. NEW_TASK lets the start work when mContext is not
     * an activity.
     */
    private void jumpToMap(Context mContext, InfoBarItem infoBarItem, List<InfoBarItem> infoBarItems){
        if(ActivityUtils.isExist2Map()){
            ActivityUtils.clearMap2Map();
        }
        MapLogic.cancelHighLight();
        MapLogic.removeAllFlags();
        Intent i = new Intent(mContext, MapActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("isShowFullPoi",true);
        i.setAction("search_result");
        i.putExtra("InfoBarItem",infoBarItem);
        // The list is sent as a Serializable extra, which works here because the callers pass
        // LinkedList instances of InfoBarItem.
        i.putExtra("InfoBarList",(Serializable)infoBarItems);
        // mode 1 and poiHighLight 1 are read by MapActivity together with the search_result
        // action.
        i.putExtra("mode",1);
        i.putExtra("poiHighLight",1);
        mContext.startActivity(i);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The body's msgType picks the dialog: read notifications get a dialog that can also ban
        // the sender, all others get the generic dialog titled with the notification menu string.
        // Both hide the mark-as-read option for a row already read.
        final NotificationBean notificationBean = notificationList.get(position);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(notificationBean.getMsgBody());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String type  = jsonObj.optString("msgType");
        if("read boobuz".equals(type)) {
            final BanUserDialog banUserDialog = new BanUserDialog(mActivity);
            if (notificationBean.getIsReaded() == 1){
                banUserDialog.setGoneView(R.id.marked_as_read_view);
            }
            banUserDialog.showDelDialog(new BanUserDialog.NotificationDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch (id) {
                        case R.id.delete_all_view:
                            // Delete-all by type and single delete run on the calling thread,
                            // unlike the mark-read updates below.
                            NotificationOperDb.getInstance().deleteNotificationByMsgType(msgType);
                            banUserDialog.dismiss();
                            break;

                        case R.id.del_view:
                            NotificationOperDb.getInstance().deleteNotification(notificationBean.getId());
                            banUserDialog.dismiss();
                            break;

                        case R.id.marked_as_read_view:
                            // The system notification is cancelled at once and the read flag is
                            // written on a worker thread before the dialog closes.
                            Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId(), msgType);
                                }
                            }).start();

                            banUserDialog.dismiss();
                            break;

                        case R.id.ban_user_view:
                            // A processing dialog is shown, then the ban request is sent with the
                            // row's user id and the sender id from the body. Success shows a toast
                            // and broadcasts the blacklist change action so listeners can react;
                            // both outcomes close the processing dialog. The ban dialog itself
                            // closes without waiting for the reply.
                            DialogShowLogic.showDialog(mActivity, getString(com.dorlanor.R.string.sProcessing), true);
                            JSONObject j = null;
                            try {
                                j = new JSONObject(notificationBean.getMsgBody());
                                long fromId = j.optLong("from");
                                HttpServicesImp.getInstance().banUser(notificationBean.getUserId(),
                                fromId, new HttpServicesImp.HttpRequestCallBack() {
                                    @Override
                                    public void onSuccess(String data, boolean fromCache) {
                                        Tools.showToast(com.dorlanor.R.string.sSetSuccess);
                                        Intent intent = new Intent();
                                        intent.setAction("com.action.blacklist_change");
                                        SynoriaApplication.getInstance().sendBroadcast(intent);
                                        DialogShowLogic.dimissDialog();
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        Tools.showToast(com.dorlanor.R.string.sFailed);
                                        DialogShowLogic.dimissDialog();
                                    }
                                });
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                banUserDialog.dismiss();
                            }
                            banUserDialog.dismiss();
                            break;

                        case R.id.mark_all_as_read_view:
                            // Only this row's system notification is cancelled, while every row of
                            // msgType is marked read in the database.
                            Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationOperDb.getInstance().unreadToReadedByType(msgType);
                                }
                            }).start();
                            banUserDialog.dismiss();
                            break;

                        case com.dorlanor.R.id.cancel_view:
                            banUserDialog.dismiss();
                            break;
                    }

                }
            });
        } else {
            final LongPressNotifiDialog notifiDialog = new LongPressNotifiDialog(mActivity, mActivity.getString(com.dorlanor.R.string.sMenuNotification));
            if (notificationBean.getIsReaded() == 1){
                notifiDialog.setGoneView(R.id.marked_as_read_view);
            }
            notifiDialog.showDelDialog(new LongPressNotifiDialog.NotificationDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch (id) {
                        case R.id.delete_all_view:
                            NotificationOperDb.getInstance().deleteNotificationByMsgType(msgType);
                            notifiDialog.dismiss();
                            break;

                        case R.id.del_view:
                            NotificationOperDb.getInstance().deleteNotification(notificationBean.getId());
                            notifiDialog.dismiss();
                            break;

                        case R.id.marked_as_read_view:
                            Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId(), msgType);
                                }
                            }).start();

                            notifiDialog.dismiss();
                            break;


                        case R.id.mark_all_as_read_view:
                            // Same as in the ban dialog: one system notification is cancelled and
                            // all rows of the type are marked read on a worker thread.
                            Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationOperDb.getInstance().unreadToReadedByType(msgType);
                                }
                            }).start();
                            notifiDialog.dismiss();
                            break;

                        case com.dorlanor.R.id.cancel_view:
                            notifiDialog.dismiss();
                            break;
                    }

                }
            });
        }
        // Returning true marks the long press as handled, so the item click listener does not also
        // fire for it.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialogUtil != null){
            dialogUtil.initdialog(getActivity(), Gravity.CENTER, 50, 0, 50, 0);
        }
    }
}
