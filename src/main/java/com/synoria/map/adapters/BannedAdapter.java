/*
 * Backs a list of banned users in which each row shows an avatar and nickname, a tap opens
 * MapActivity focused on that user, and a long press offers to lift the ban through an HTTP
 * request. The adapter keeps one list: setDatas swaps it, addDatas appends to or refills it, and
 * both then call notifyDataSetChanged so the list view redraws. A tap first checks the login state
 * and whether the user's own profile is filled. It then posts work to zorroHandler that builds one
 * InfoBarItem for the tapped user plus one per list entry and sends them all in an intent. A
 * successful unban only shows a toast and broadcasts the "com.action.blacklist_change" action; the
 * list here is left unchanged.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.BannedBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BringBackUserDialog;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class BannedAdapter extends BaseAdapter{
    /**
     * Source of the rows and of the map list built on tap; addDatas calls clear and addAll on this
     * object, so the list passed to the constructor or setDatas is itself changed.
     */
    private List<BannedBean> mBannedList;
    private BitmapUtils bitmapUtils;
    private Context mContext;

    public BannedAdapter(Context context, List<BannedBean> dataList) {
        mContext = context;
        mBannedList = dataList;

        // Avatars are cached under Tools.getPhotoPath, and the placeholder for loading and failed
        // images is chosen once here by DateUtils.isDayNight, so it stays the same for as long as
        // this adapter lives.
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(mContext));
        if(DateUtils.isDayNight()){
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        }else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }
    /**
     * The reference is kept as given, with no copy, so later addDatas calls change the caller's
     * list.
     */
    public void setDatas(List<BannedBean> dataList) {
        this.mBannedList = dataList;
        notifyDataSetChanged();
    }

    /**
     * With isLoadMore true, a null or empty batch leaves the rows as they are; with false, the
     * list is cleared first, so a null or empty batch empties it. For example, 10 rows plus a
     * refresh with 3 gives 3 rows, while a load-more with 3 gives 13.
     */
    public void addDatas(List<BannedBean> datas, boolean isLoadMore) {
        if(isLoadMore) {
            if(datas != null && datas.size() > 0) {
                mBannedList.addAll(datas);
            }
        } else {
            mBannedList.clear();
            if(datas != null && datas.size() > 0) {
                mBannedList.addAll(datas);
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holdView;
        // A new row is inflated and its views looked up once, and the holder is stored as the tag;
        // a recycled row reuses it. fillView then runs in both cases and resets the image, text
        // and both listeners, so a recycled row never keeps the previous user's handlers.
        if(convertView == null){
            convertView = View.inflate(mContext,com.synoria.buz.R.layout.list_branned_item, null);
            holdView = new HolderView();
            holdView.itemView = convertView.findViewById(com.synoria.buz.R.id.item_view);
            holdView.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.avatar_img);
            holdView.nameTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.name_tv);
            convertView.setTag(holdView);
        } else {
            holdView = (HolderView) convertView.getTag();
        }
        holdView.fillView(mBannedList.get(position),position);
        return convertView;
    }

    @Override
    public int getCount() {
        return mBannedList == null ? 0 : mBannedList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBannedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an id follows the row slot and not the user when the data
        // changes.
        return position;
    }

    /**
     * Holds one row's three views; fillView binds a BannedBean and attaches listeners that capture
     * that bean and its position.
     */
    class HolderView {
        View itemView;
        CircleImageView avatarImg;
        TextView nameTv;
        public void fillView(final BannedBean bean, final int position) {
            bitmapUtils.display(avatarImg, bean.getImageUrl());
            nameTv.setText(bean.getNickName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getDatas is read when the click happens, so the map receives whatever list
                    // the adapter holds at that moment, not the list from bind time.
                    jump2BoobuzPage(mContext,bean.getUserId(), getDatas());
                }
            });

            // Returning true consumes the long press, so the click listener above does not also
            // fire.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    final BringBackUserDialog bringBackDialog = new BringBackUserDialog(mContext);
                    bringBackDialog.showDelDialog(new BringBackUserDialog.NotificationDialogCallback() {
                        @Override
                        public void onClickBack(int whichButton) {

                            switch (whichButton) {
                                case com.synoria.buz.R.id.bring_back_user_view:
                                    // Sends the current user's id and the banned user's id; the
                                    // dialog is dismissed right after the request starts, without
                                    // waiting for the reply.
                                    HttpServicesImp.getInstance().cancelBanUser(SettingUtil.getInstance().getUserId(), bean.getUserId(),
                                            new HttpServicesImp.HttpRequestCallBack() {
                                                @Override
                                                public void onSuccess(String  result,boolean issuccess) {
                                                    // On a reported success the toast is followed by the
                                                    // broadcast; on false, only the failure toast
                                                    // appears.
                                                    if(issuccess)
                                                    {
                                                        Tools.showToast(R.string.sSetSuccess);

                                                        Intent intent = new Intent();
                                                        intent.setAction("com.action.blacklist_change");
                                                        SynoriaApplication.getInstance().sendBroadcast(intent);


                                                    }
                                                    else
                                                     Tools.showToast(R.string.sFailed);
                                                }
                                                @Override
                                                public  void  onFailure(HttpException exception,String msg){
                                                    Tools.showToast(R.string.sFailed);
                                                }
                                            });
                                    bringBackDialog.dismiss();
                                    break;
                                case R.id.cancel_view:
                                    bringBackDialog.dismiss();
                                    break;
                            }
                        }
                    });
                    return true;
                }
            });
        }

    }
    public List<BannedBean> getDatas() {
        return mBannedList;
    }
    private void jump2BoobuzPage(final Context mContext, final long userId , final List<BannedBean> list) {
        // A user id of -1 counts as not logged in, so the tap only shows a toast.
        if(	SettingUtil.getInstance().getUserId()==-1)
        {
            Tools.showToast(R.string.sFriendLogin);
            return;
        }
        // An unfilled profile blocks opening another user's page; tapping your own id skips this
        // check. For example, logged in as 42 with no profile, tapping 42 goes on to the map,
        // while tapping 7 shows the fill-in dialog.
        if(!SettingUtil.getInstance().getBoobuzFilled()&&SettingUtil.getInstance().getUserId() != userId)
        {
            // Button ids that DialogUtil passes back to onClickBack; fill_boobuz opens the
            // personal page before closing.
            int[] res = {com.synoria.buz.R.id.cancel_boobuz,com.synoria.buz.R.id.fill_boobuz};
            final DialogUtil dialogUtil = new DialogUtil(mContext, com.synoria.buz.R.layout.dialog_isfilled_boobuz, res, Gravity.CENTER, 50, 0, 50, 0);
            dialogUtil.showDialog(new DialogUtil.DialogCallback() {
                @Override
                public void onClickBack(int whichButton) {
                    switch (whichButton) {
                        case com.synoria.buz.R.id.cancel_boobuz:
                            dialogUtil.dismiss();
                            break;
                        case com.synoria.buz.R.id.fill_boobuz:
                            Tools.jumpToPersonalPage(mContext);
                            dialogUtil.dismiss();
                            break;
                    }
                }
            });
            return;
        }
        // The lookups and the map launch run in a Runnable posted to zorroHandler, so this method
        // returns before the map opens. With n entries in the list, CTopWnd.GetBoobuzInfoByUserId
        // is called n + 1 times.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            public void run() {
                SearchResultItem poi = CTopWnd.GetBoobuzInfoByUserId(userId);
                InfoBarItem curBarItem = new InfoBarItem();
                // Fields are copied one by one from SearchResultItem; a few names differ between
                // the two types, such as m_poiId to m_nPoiId and m_lSmallPicId to m_nSmallPicId.
                curBarItem.m_fx = poi.m_fx;
                curBarItem.m_fy = poi.m_fy;

                curBarItem.m_strResultText = poi.m_strResultText;
                curBarItem.m_nPoiId = poi.m_poiId;
                curBarItem.m_OrigPoitype = poi.m_OrigPoitype;
                curBarItem.m_poiRecommendedType = poi.m_poiRecommendedType;
                curBarItem.m_poiSponsorType = poi.m_poiSponsorType;
                curBarItem.m_iconName = poi.m_iconName;
                curBarItem.m_strSimpleName = poi.m_strSimpleName;
                curBarItem.m_nSmallPicId = poi.m_lSmallPicId;
                curBarItem.m_nPackageId = poi.m_nPackageId;
                curBarItem.m_sZipFullPath = poi.m_sZipFullPath;
                curBarItem.m_nDisLikeNum = poi.m_nDisLikeNum;
                curBarItem.m_nLikeNum = poi.m_nLikeNum;

                curBarItem.m_lBoobuzUserId = userId;
                // Every item built here gets the sBoobuzBanned label and isBoobuz set to true.
                curBarItem.typeNameRemark = mContext.getString(R.string.sBoobuzBanned);

                // Uses loginSuccess rather than getUserId, and only a positive value that equals
                // this user's id marks the item as isMineBoobuz.
                long loginId = SettingUtil.getInstance().loginSuccess();
                curBarItem.isBoobuz = true;
                if (loginId > 0) {
                    if (loginId == userId) {
                        curBarItem.isMineBoobuz = true;

                    }
                }
                // The tapped user is built once as the focused item and again in this list if it
                // is still among the entries.
                List<InfoBarItem> notificationList = new LinkedList<InfoBarItem>();
                for (BannedBean bBean : list){
                    SearchResultItem poi2 = CTopWnd.GetBoobuzInfoByUserId(bBean.getUserId());
                    InfoBarItem curBarItem2 = new InfoBarItem();
                    curBarItem2.m_fx = poi2.m_fx;
                    curBarItem2.m_fy = poi2.m_fy;
                    curBarItem2.m_strResultText = poi2.m_strResultText;
                    curBarItem2.m_nPoiId = poi2.m_poiId;
                    curBarItem2.m_OrigPoitype = poi2.m_OrigPoitype;
                    curBarItem2.m_poiRecommendedType = poi2.m_poiRecommendedType;
                    curBarItem2.m_poiSponsorType = poi2.m_poiSponsorType;
                    curBarItem2.m_iconName = poi2.m_iconName;
                    curBarItem2.m_strSimpleName = poi2.m_strSimpleName;
                    curBarItem2.m_nSmallPicId = poi2.m_lSmallPicId;
                    curBarItem2.m_nPackageId = poi2.m_nPackageId;
                    curBarItem2.m_sZipFullPath = poi2.m_sZipFullPath;
                    curBarItem2.m_nDisLikeNum = poi2.m_nDisLikeNum;
                    curBarItem2.m_nLikeNum = poi2.m_nLikeNum;

                    curBarItem2.m_lBoobuzUserId = bBean.getUserId();
                    curBarItem2.typeNameRemark = mContext.getString(R.string.sBoobuzBanned);

                    // The login id is read again for each entry and compared against that entry's
                    // user.
                    long currentLoginId = SettingUtil.getInstance().loginSuccess();
                    curBarItem2.isBoobuz = true;
                    if (currentLoginId > 0) {
                        if (currentLoginId == bBean.getUserId()) {
                            curBarItem2.isMineBoobuz = true;

                        }
                    }
                    notificationList.add(curBarItem2);
                }
                jumpToMap(mContext,curBarItem,notificationList);
            }
        });
    }
    private void jumpToMap(Context mContext,InfoBarItem barItem,List<InfoBarItem> notificationList) {
        // Any existing map screen is cleared first, then MapLogic's highlight and flags are reset,
        // so the new screen starts without the earlier markers.
        if (ActivityUtils.isExist2Map()) {
            ActivityUtils.clearMap2Map();
        }
        MapLogic.cancelHighLight();
        MapLogic.removeAllFlags();
        Intent intent = new Intent(mContext, MapActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context passed in is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isShowFullPoi", true);
        intent.setAction("search_result");
        intent.putExtra("InfoBarItem", barItem);
        // LinkedList implements Serializable, so this cast selects the putExtra(String,
        // Serializable) overload.
        intent.putExtra("InfoBarList", (Serializable) notificationList);
        // The extra keys and values, along with the "search_result" action, are fixed strings and
        // numbers; a change here has to match whatever reads them from the intent.
        intent.putExtra("mode", 1);
        intent.putExtra("poiHighLight", 1);
        mContext.startActivity(intent);
    }
}
