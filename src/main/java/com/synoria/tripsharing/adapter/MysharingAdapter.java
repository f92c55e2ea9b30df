/*
 * Binds a list of MysharingBean.SharingObjs entries to recycled item_trip_sharing rows for a
 * ListView, caching each row's views in a ViewHolder stored as the row's tag. For each row,
 * getView decodes three JSON strings held on the entry: additionInfo through Gson, and photos and
 * likedUserIds through org.json. It then fills the time, status label, price, image and like
 * count, and shows one of two panels depending on status. The like button flips a per-row flag and
 * sends a like or unlike request through HttpUtiils, changing the shown count when the request
 * succeeds. Tapping a row puts the entry on SynoriaApplication and then opens
 * PublishSharingDetailActivity, whose Intent carries only pushType.
 */
package com.synoria.tripsharing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.tripsharing.PublishSharingDetailActivity;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MysharingAdapter extends BaseAdapter
{
    /**
     * Views found once per inflated row and kept as the row's tag, so a recycled convertView skips
     * every findViewById lookup.
     */
    public  class ViewHolder {
        private LinearLayout lin_item;
        private TextView tv_title; // 标题
        private TextView tv_content; // 详细内容
        private TextView tv_sharing_price;//价格
        private TextView tv_release_time;
        private TextView tv_read_value;
        private TextView tv_like_value;
        private TextView tv_user_name;
        private TextView tv_sharing_type;
        private ImageView imageview_star;
        private SimpleDraweeView mSimpleDraweeView;
        private ImageView img_user_gender;
        private ImageView img_user_nation;
        private ImageView im_fabulous;
        private CircleImageView img_user_portal;
        private LinearLayout ll_other_sharing;
        private LinearLayout ll_my_sharing;
    }

    private Context mContext;
    private ListView mListView;
    private LayoutInflater mInflater;
    /**
     * Optional listener; while it is null, getView never sends the scroll-to-last notice.
     */
    private ScrollToLastCallback callback;
    /**
     * The constructor replaces this default with the caller's list reference, so the adapter reads
     * the caller's list directly.
     */
    List<MysharingBean.SharingObjs> msharingObjs = new ArrayList<MysharingBean.SharingObjs>();

    /**
     * mListView may be null; then the last-visible check in getView is skipped and the callback
     * never fires.
     */
    public MysharingAdapter(Context mContext,List<MysharingBean.SharingObjs> msharingObjs, ListView mListView)
    {
        this.mContext = mContext;
        this.msharingObjs = msharingObjs;
        this.mListView=mListView;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback=callback;
    }

    @Override
    public int getCount()
    {
        return msharingObjs.size();
    }

    @Override
    public Object getItem(int position)
    {
        return msharingObjs.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so an id names a different entry once the list is reordered
        // or changed.
        return position;
    }
   /**
    * A single flag on the adapter, not per row. It is written while rows are bound and copied per
    * row for the like button's click handler.
    */
   boolean isLike;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Only a fresh row is inflated and looked up; a recycled row reuses its holder, so every
        // field set below must be set on each bind or it shows the previous entry's value.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_trip_sharing,
                    null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);// 标题
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);// 内容
            viewHolder.tv_release_time = (TextView) convertView.findViewById(R.id.tv_release_time);//时间
            viewHolder.tv_sharing_type = (TextView) convertView.findViewById(R.id.tv_sharing_type);//状态
            viewHolder.mSimpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.mSimpleDraweeView);// 图片
            viewHolder.imageview_star = (ImageView) convertView.findViewById(com.dorlanor.R.id.imageview_star);
            viewHolder.tv_read_value = (TextView) convertView.findViewById(R.id.tv_read_value);
            viewHolder.tv_like_value = (TextView) convertView.findViewById(R.id.tv_like_value);
            viewHolder.img_user_portal = (CircleImageView) convertView.findViewById(R.id.img_user_portal);
            viewHolder.tv_sharing_price = (TextView) convertView.findViewById(R.id.tv_sharing_price);//价格
            viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);//用户名
            viewHolder.img_user_gender = (ImageView) convertView.findViewById(R.id.img_user_gender);//性别
            viewHolder.img_user_nation = (ImageView) convertView.findViewById(R.id.img_user_nation);//国旗
            viewHolder.im_fabulous = (ImageView) convertView.findViewById(R.id.im_fabulous);//点赞
            viewHolder.ll_other_sharing = (LinearLayout) convertView.findViewById(R.id.ll_other_sharing);//他人
            viewHolder.ll_my_sharing = (LinearLayout) convertView.findViewById(R.id.ll_my_sharing);//我的
            viewHolder.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);//条目
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all binding, and the row is returned as it was, with whatever a
        // recycled view last showed.
        final MysharingBean.SharingObjs msharingObjsBean = msharingObjs.get(position);
        if (msharingObjsBean!=null){
            String additionInfo = msharingObjsBean.additionInfo;
            // Parsed before the additionInfo null check; Gson returns null for a null string, and
            // mAdditionInfo is read only inside the branch where additionInfo is non-null.
            final MysharingBean.AdditionInfo mAdditionInfo = new Gson().fromJson(additionInfo, MysharingBean.AdditionInfo.class);

            // updateTime is divided by 1000 before formatting, so the stored value is treated as
            // milliseconds.
            String createTime = DateUtils.second2Str(msharingObjsBean.updateTime/1000, DateUtils.TIME_FORMAT_ONE);
            viewHolder.tv_release_time.setText(createTime);
            // Status codes "1" to "7" each pick a string resource; any other code leaves the label
            // empty. status must be non-null because equals is called on it.
            String sharingType="";
            if (msharingObjsBean.status.equals("1")){
                sharingType= mContext.getString(com.dorlanor.R.string.sSharingStatus1);
            }else if (msharingObjsBean.status.equals("2")){
                sharingType= mContext.getString(com.dorlanor.R.string.sSharingStatus2);
            }else if (msharingObjsBean.status.equals("3")){
                sharingType= mContext.getString(com.dorlanor.R.string.sSharingStatus3);
            }else if (msharingObjsBean.status.equals("4")){
                sharingType= mContext.getString(com.dorlanor.R.string.sSharingStatus4);
            }else if (msharingObjsBean.status.equals("5")){
                sharingType= mContext.getString(com.dorlanor.R.string.sSharingStatus5);
            }else if (msharingObjsBean.status.equals("6")){
                sharingType= mContext.getString(com.dorlanor.R.string.sSharingStatus6);
            }else if (msharingObjsBean.status.equals("7")){
                sharingType= mContext.getString(com.dorlanor.R.string.sSharingStatus7);
            }
            viewHolder.tv_sharing_type.setText(sharingType);
            viewHolder.tv_title.setText(msharingObjsBean.sharingName);
            Debuglog.i("ceshideppppppppppp",msharingObjsBean.sharingName);
                // tv_content is cleared when additionInfo is absent. The check-out part is
                // added only when checkOutDate is set, and yourOffer goes on its own line.
                if (msharingObjsBean.additionInfo!=null){
                    if (mAdditionInfo.yourOffer!=null){
                        if (msharingObjsBean.checkOutDate!=null){
                            // With checkInDate A, checkOutDate B and yourOffer X, the text reads
                            // "CheckIn-label: A, CheckOut-label: B" followed by a line break and
                            // X.
                            viewHolder.tv_content.setText(mContext.getString(com.dorlanor.R.string.sHotelCheckIn)+": "+msharingObjsBean.checkInDate+", "+
                                    mContext.getString(com.dorlanor.R.string.sHotelCheckOut)+": "+msharingObjsBean.checkOutDate+"\n"+mAdditionInfo.yourOffer);
                        }else {
                            viewHolder.tv_content.setText(mContext.getString(com.dorlanor.R.string.sHotelCheckIn)+": "+msharingObjsBean.checkInDate+"\n"+mAdditionInfo.yourOffer);
                        }

                    }else {
                        if (msharingObjsBean.checkOutDate!=null){
                            viewHolder.tv_content.setText(mContext.getString(com.dorlanor.R.string.sHotelCheckIn)+": "+msharingObjsBean.checkInDate+", "+ mContext.getString(com.dorlanor.R.string.sHotelCheckOut)+": "+msharingObjsBean.checkOutDate);
                        }else {
                            viewHolder.tv_content.setText(mContext.getString(com.dorlanor.R.string.sHotelCheckIn)+": "+msharingObjsBean.checkInDate);
                        }

                    }
                }else {
                    viewHolder.tv_content.setText("");
                }

            //价格
            Tools.setPrice(mContext, viewHolder.tv_sharing_price, Float.parseFloat(msharingObjsBean.sharingPrice), UnitConvert.getCurrencyByStr(msharingObjsBean.currency), false, true, true);

            //照片
            if (msharingObjsBean.photos!=null){
                String data = msharingObjsBean.photos;
                String url= "";
                try {
                    JSONArray pushItemImageArray = new JSONArray(data);
                    // Each pass overwrites url, so the last element's thumUrl wins. For
                    // [{"thumUrl":"a"},{"thumUrl":"b"}] the row shows b; an empty array or a parse
                    // error loads an empty url.
                    for (int index = 0; index < pushItemImageArray.length(); index++) {
                        JSONObject PushItemImage = pushItemImageArray.getJSONObject(index);
                        url = (String) PushItemImage.get("thumUrl");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ImageLoader.loadImage(  viewHolder.mSimpleDraweeView,url);
            }

            // Status "1" shows the own-sharing panel with read and like counts. Any other status
            // swaps in the other-party panel.
            if (msharingObjsBean.status.equals("1")){
                Debuglog.i("msharingObjsBean.status","11111111111msharingObjsBean.status"+msharingObjsBean.status);
                viewHolder.ll_other_sharing.setVisibility(View.GONE);
                viewHolder.ll_my_sharing.setVisibility(View.VISIBLE);
                viewHolder.tv_read_value.setText(msharingObjsBean.readNum);
                viewHolder.tv_like_value.setText(msharingObjsBean.likeNum);
            }else {
                Debuglog.i("msharingObjsBean.status","msharingObjsBean.status"+msharingObjsBean.status);
                viewHolder.ll_my_sharing.setVisibility(View.GONE);
                viewHolder.ll_other_sharing.setVisibility(View.VISIBLE);
                // The buyer's name and portrait are filled only when buyerUserId is set and parses
                // as a long. The callback body is empty, so nothing else happens when the info
                // arrives.
                if (msharingObjsBean.buyerUserId!=null){
                    Tools.fillUserInfo(mContext, Long.parseLong(msharingObjsBean.buyerUserId), viewHolder.tv_user_name, viewHolder.img_user_portal,new SetUserInfoCallBack() {
                        @Override
                        public void setUserInfo(String nickName,String portral,long uid)
                        {
                        }
                    });
                }
                // Gender and flag icons are always hidden in this panel, so a recycled row cannot
                // show them.
                viewHolder.img_user_gender.setVisibility(View.GONE);
                viewHolder.img_user_nation.setVisibility(View.GONE);
            }
            // Fires whenever a row is bound while the last index is visible. For example, with 10
            // entries and getLastVisiblePosition at 9, every bind reports its own position, not
            // only position 9.
            if (mListView!=null && callback!=null){
                int end=mListView.getLastVisiblePosition();
                if(end==getCount()-1){
                    callback.onScrollToLast(position);
                }
            }
            // The current user id as a string, compared with the "u" values below and sent as a
            // request parameter.
            String userId=SettingUtil.getInstance().getUserId()+"";
            List<String> isLikeList = new ArrayList<String>();
            if (msharingObjsBean.likedUserIds!=null){
                String likedUserIds = msharingObjsBean.likedUserIds;
                try {
                    // likedUserIds is expected to be an array of objects with a "u" key. The like
                    // count is replaced by the array length, which overrides likeNum set above.
                    // For [{"u":5},{"u":7}] with userId "7", the count shows 2 and isLike ends
                    // true.
                    JSONArray pushItemImageArray = new JSONArray(likedUserIds);
                    if (pushItemImageArray.length()>0){
                        for (int index = 0; index < pushItemImageArray.length(); index++) {
                            JSONObject PushItemImage = pushItemImageArray.getJSONObject(index);
                            isLikeList.add(PushItemImage.get("u")+"");
                            viewHolder.tv_like_value.setText(pushItemImageArray.length()+"");
                            isLike=isLikeList.contains(userId);
                        }
                    }else {
                        isLike=false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A one-element array, so the anonymous listener can flip this row's own copy of the
            // flag after isLike is overwritten by later binds.
            final boolean[] rowLike = {isLike};
            // Built once per bind and shared by both the like and unlike requests.
            final Map<String, String> params = new HashMap<String, String>();
            String sharingId=msharingObjsBean.oid;
            params.put("userId", userId);
            params.put("sharingId", sharingId);
            viewHolder.im_fabulous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag flips as soon as the request is sent, whatever the response. The
                    // count changes only in onResponse.
                    if (rowLike[0]){
                        rowLike[0]=false;
                        HttpUtiils.queryTripSharingCancleLFabulous(params,new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("MysharingAdapter","卖家取消点赞数据访问失败");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Debuglog.i("MysharingAdapter","卖家取消点赞数据访问成功"+response);
                                // Decrements the number currently shown, for example "3" becomes
                                // "2". parseInt throws if the text is not an integer.
                                viewHolder.tv_like_value.setText(""+(Integer.parseInt(viewHolder.tv_like_value.getText().toString())-1));
                            }
                        });
                    }else {
                        rowLike[0]=true;
                        HttpUtiils.queryTripSharingFabulous(params,new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("SharingDetailActivity","卖家点赞数据访问失败");
                            }
                            @Override
                            public void onResponse(String response, int id) {
                                Debuglog.i("SharingDetailActivity","卖家点赞数据访问成功"+response);
                                // Increments the shown number, for example "2" becomes "3", read
                                // from the view's text rather than from the entry.
                                viewHolder.tv_like_value.setText(""+(Integer.parseInt(viewHolder.tv_like_value.getText().toString())+1));
                            }
                        });
                    }

                }
            });

            viewHolder.lin_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is handed over through the application object, not through the
                    // Intent, so it must be set before startActivity.
                    SynoriaApplication.setmApplicationSharingObjsBean(msharingObjsBean);
                    Intent mIntent=new Intent(mContext, PublishSharingDetailActivity.class);
                    mIntent.putExtra("pushType", "jump");
                    mContext.startActivity(mIntent);
                }
            });
        }


        // The same view is returned for a null entry, unchanged from inflation or recycling.
        return convertView;
    }

}
