/*
 * Shows a list of NotificationBean rows as entries with an avatar, sender name, time, unread badge
 * and message text. On each bind, the holder parses the bean's JSON message body. It fills the
 * sender's name and avatar through Tools.fillUserInfo, then maps the msgType field to a formatted
 * string resource. A BitmapUtils instance is built in the constructor, with loading and failure
 * images chosen once by the day/night setting.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.bean.NotificationBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {
    private Context mContext;
    private List<NotificationBean> mNotificationList;
    private BitmapUtils bitmapUtils;

    /**
     * The placeholder images are chosen once here, so a theme change needs a new adapter.
     */
    public NotificationAdapter(Context context, List<NotificationBean> notificationList) {
        this.mContext = context;
        this.mNotificationList = notificationList;
        bitmapUtils =new BitmapUtils(context, Tools.getPhotoPath(mContext));
        if(DateUtils.isDayNight()){
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        }else{
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    /**
     * Stores the given list reference and redraws; null shows an empty list.
     */
    public void setDatas(List<NotificationBean> notificationList) {
        this.mNotificationList = notificationList;
        notifyDataSetChanged();
    }


    @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
        NotifiHolderView holderView;

        // Only a null view triggers inflation; a reused view is assumed to carry the
        // NotifiHolderView tag set here.
        if (convertView == null) {
            convertView = View.inflate(mContext, com.synoria.buz.R.layout.item_notification_list, null);
            holderView = new NotifiHolderView();
            holderView.itemView = convertView.findViewById(com.synoria.buz.R.id.item_view);
            holderView.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.avatar);
            holderView.nameTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.name);
            // The unread badge id comes from the com.dorlanor R class; the other ids come from
            // com.synoria.buz.R.
            holderView.unreadMsgTv = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holderView.timeTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.time_tv);
            holderView.msgTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.message);
            convertView.setTag(holderView);
        } else {
            holderView = (NotifiHolderView) convertView.getTag();
        }
        holderView.fillView(mNotificationList.get(position), position);

        return convertView;
    }



    @Override
    public int getCount() {
        return mNotificationList == null ? 0 : mNotificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Parses jsonStr, fills the name and avatar from the "from" user id, writes the message text
     * into msgTv, and returns it. "nickName" is inserted into a string resource chosen by
     * "msgType". An unlisted type, or JSON that fails to parse, leaves the empty string. optLong
     * and optString yield 0 and "" for missing keys.
     */
    private String getNofiticationMsg(String jsonStr, TextView nickNameTv,TextView msgTv,ImageView avatarImg) {
        // The start time is only logged; it does not affect the result.
        long currTime = System.currentTimeMillis();
        Debuglog.i("notigetView","start time"+ currTime);
        String msgStr = "";
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            long fromId = jsonObj.optLong("from");
            Tools.fillUserInfo(mContext, fromId, nickNameTv, avatarImg, null);
            String nickName = jsonObj.optString("nickName");
            String msgType = jsonObj.optString("msgType");
            // A String switch compares with equals, and several types share a resource; e.g. "like
            // snapshot" and "like experience" both use sNF_likeMoments.
            switch(msgType){
                case "match boobuz":
                    msgStr = Tools.formateString(R.string.sNewMatchContent, new String[]{nickName});
                    break;
                case "like boobuz":
                    msgStr = Tools.formateString(R.string.sNF_likeboobuz, new String[]{nickName});
                    break;
                case "like snapshot":
                    msgStr = Tools.formateString(R.string.sNF_likeMoments, new String[]{nickName});
                    break;
                case "like experience":
                    msgStr = Tools.formateString(R.string.sNF_likeMoments, new String[]{nickName});
                    break;
                case "comment boobuz":
                    msgStr = Tools.formateString(R.string.sNF_commentboobuz, new String[]{nickName});
                    break;
                case "comment experience":
                    msgStr = Tools.formateString(R.string.sNF_commentMoments, new String[]{nickName});
                    break;
                case "comment snapshot":
                    msgStr = Tools.formateString(R.string.sNF_commentMoments, new String[]{nickName});
                    break;
                case "experience published":
                    msgStr = Tools.formateString(R.string.sNF_sendMoments, new String[]{nickName});
                    break;
                case "boobuz update":
                    msgStr = Tools.formateString(R.string.sNF_updateboobuz, new String[]{nickName});
                    break;
                case "snapshot published":
                    msgStr = Tools.formateString(R.string.sNF_sendMoments, new String[]{nickName});
                    break;
                case "famous boobuz":
                    msgStr = Tools.formateString(R.string.sNF_famousboobuz, new String[]{nickName});
                    break;
                case "famous snapshot":
                    msgStr = Tools.formateString(R.string.sNF_famousMoments, new String[]{nickName});
                    break;
                case "reply comment":
                    msgStr = Tools.formateString(R.string.sNF_reply, new String[]{nickName});
                    break;
                case "like comment":
                    msgStr = Tools.formateString(R.string.sNF_likereview, new String[]{nickName});
                    break;
                case "read boobuz":
                    msgStr = Tools.formateString(R.string.sNF_visitboobuz, new String[]{nickName});
                    break;
            }

        } catch (JSONException e) {
            // The stack trace is printed, and the row shows empty message text.
            e.printStackTrace();
        }
        msgTv.setText(msgStr);
        return msgStr;
    }

    public List<NotificationBean> getDatas() {
        return mNotificationList;
    }

    class NotifiHolderView {
        View itemView;
        CircleImageView avatarImg;
        TextView nameTv, unreadMsgTv, timeTv, msgTv;

        public void fillView(final NotificationBean bean, final int position) {
            // The bean time is divided by 1000 (integer division) before it is formatted for
            // display.
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getTime() / 1000));
            // Only an isReaded value of exactly 1 hides the badge; any other value shows it.
            if(bean.getIsReaded() == 1) {
                unreadMsgTv.setVisibility(View.GONE);
            }else{
                unreadMsgTv.setVisibility(View.VISIBLE);
            }
            // msgTv is set inside getNofiticationMsg and again with its return value; both writes
            // hold the same text.
            msgTv.setText(getNofiticationMsg(bean.getMsgBody(),nameTv, msgTv, avatarImg));
        }
    }
}
