/*
 * Shows the user's orders as list rows and opens the order detail screen when a row is tapped. The
 * adapter reads the list given to its constructor, so its count and items follow that list.
 * getView reuses rows through a ViewHolder built once per inflated row, then binds the shown
 * fields from the order at that position: update time, a status text from payStatus, title, stay
 * dates and offer, price, first photo, and the poster's name and portrait. Content and image are
 * cleared when their data is absent, so a reused row does not keep another order's text or
 * picture.
 */
package com.synoria.tripsharing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.synoria.tripsharing.PublishOrderDetailActivity;
import com.synoria.tripsharing.bean.MyOrdersBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    List<MyOrdersBean.OrderInfor> mOrderInforList = new ArrayList<MyOrdersBean.OrderInfor>();

    private ScrollToLastCallback callback;
    private ListView mListView;
    boolean isLike;

    /**
     * Keeps the given list itself; it must not be null, since getCount calls size on it.
     */
    public MyOrdersAdapter(Context mContext, List<MyOrdersBean.OrderInfor> orderInforList, ListView listView) {
        this.mContext = mContext;
        this.mOrderInforList = orderInforList;
        this.mListView = listView;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return mOrderInforList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderInforList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an order's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when there is none to reuse; its child views are looked up once
        // and kept in the tag, so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_trip_sharing, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_release_time = (TextView) convertView.findViewById(R.id.tv_release_time);
            viewHolder.tv_sharing_type = (TextView) convertView.findViewById(R.id.tv_sharing_type);

            viewHolder.mSimpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.mSimpleDraweeView);
            viewHolder.imageview_star = (ImageView) convertView.findViewById(com.dorlanor.R.id.imageview_star);
            viewHolder.tv_read_value = (TextView) convertView.findViewById(R.id.tv_read_value);
            viewHolder.tv_like_value = (TextView) convertView.findViewById(R.id.tv_like_value);
            viewHolder.img_user_portal = (CircleImageView) convertView.findViewById(R.id.img_user_portal);
            viewHolder.tv_sharing_price = (TextView) convertView.findViewById(R.id.tv_sharing_price);
            viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.img_user_gender = (ImageView) convertView.findViewById(R.id.img_user_gender);
            viewHolder.img_user_nation = (ImageView) convertView.findViewById(R.id.img_user_nation);
            viewHolder.im_fabulous = (ImageView) convertView.findViewById(R.id.im_fabulous);

            viewHolder.ll_other_sharing = (LinearLayout)convertView.findViewById(R.id.ll_other_sharing);
            viewHolder.ll_my_sharing = (LinearLayout)convertView.findViewById(R.id.ll_my_sharing);
            viewHolder.lin_item = (LinearLayout)convertView.findViewById(R.id.lin_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener below captures the order of this position.
        final MyOrdersBean.OrderInfor orderInfor = mOrderInforList.get(position);

        // updateTime is in milliseconds and is divided by 1000 because second2Str takes seconds;
        // 90,000 ms becomes 90 s.
        String createTime =DateUtils.second2Str(orderInfor.TRIPSHARING.updateTime/1000L,DateUtils.TIME_FORMAT_ONE);
        viewHolder.tv_release_time.setText(createTime);

        // payStatus values "1" to "7" each select their status string, and any other value leaves
        // the status empty. payStatus must not be null, or equals throws.
        String sharingType = "";
        Debuglog.i("orderInfor.payStatus",orderInfor.payStatus);
        if (orderInfor.payStatus.equals("1")) {
            sharingType = mContext.getString(com.dorlanor.R.string.sSharingStatus1);
        }
        if (orderInfor.payStatus.equals("2")) {
            sharingType = mContext.getString(com.dorlanor.R.string.sSharingStatus2);
        }
        if (orderInfor.payStatus.equals("3")) {
            sharingType = mContext.getString(com.dorlanor.R.string.sSharingStatus3);
        }
        if (orderInfor.payStatus.equals("4")) {
            sharingType = mContext.getString(com.dorlanor.R.string.sSharingStatus4);
        }
        if (orderInfor.payStatus.equals("5")) {
            sharingType = mContext.getString(com.dorlanor.R.string.sSharingStatus5);
        }
        if (orderInfor.payStatus.equals("6")) {
            sharingType = mContext.getString(com.dorlanor.R.string.sSharingStatus6);
        }
        if (orderInfor.payStatus.equals("7")) {
            sharingType = mContext.getString(com.dorlanor.R.string.sSharingStatus7);
        }
        viewHolder.tv_sharing_type.setText(sharingType);
        viewHolder.tv_title.setText(orderInfor.TRIPSHARING.sharingName);
        // The content line is only written when additionInfo is present, and cleared otherwise.
        // The check-out part and the offer line are each added only when that field is set.
        if(orderInfor.TRIPSHARING.additionInfo != null){
            if(orderInfor.TRIPSHARING.additionInfo.yourOffer == null){
                if(orderInfor.TRIPSHARING.checkOutDate != null){
                    viewHolder.tv_content.setText(mContext.getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + orderInfor.TRIPSHARING.checkInDate + ", "
                            + mContext.getString(com.dorlanor.R.string.sHotelCheckOut) + ": " + orderInfor.TRIPSHARING.checkOutDate + "\n");
                }else{
                    viewHolder.tv_content.setText(mContext.getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + orderInfor.TRIPSHARING.checkInDate );
                }
            }else{
                if(orderInfor.TRIPSHARING.checkOutDate != null){
                    viewHolder.tv_content.setText(mContext.getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + orderInfor.TRIPSHARING.checkInDate + ", "
                            + mContext.getString(com.dorlanor.R.string.sHotelCheckOut) + ": " + orderInfor.TRIPSHARING.checkOutDate + "\n" + orderInfor.TRIPSHARING.additionInfo.yourOffer);
                }else{
                    viewHolder.tv_content.setText(mContext.getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + orderInfor.TRIPSHARING.checkInDate + "\n" + orderInfor.TRIPSHARING.additionInfo.yourOffer);
                }

            }
        }else{
            viewHolder.tv_content.setText("");
        }
        Debuglog.i("orderInfor.TRIPSHARING.currency","==="+orderInfor.TRIPSHARING.currency);
        // sharingPrice is text parsed as a float, so a null or non-numeric value throws; the
        // currency string is turned into a currency by UnitConvert before the price is written.
        Tools.setPrice(mContext,viewHolder.tv_sharing_price,Float.parseFloat(orderInfor.TRIPSHARING.sharingPrice), UnitConvert.getCurrencyByStr(orderInfor.TRIPSHARING.currency),false,true, true);

        // The thumbnail is loaded only when there is at least one photo, and cleared otherwise.
        // photos must not be null.
        if(orderInfor.TRIPSHARING.photos.size() > 0){
            String url = orderInfor.TRIPSHARING.photos.get(0).thumUrl;
            ImageLoader.loadImage(viewHolder.mSimpleDraweeView, url);
        }else{
            viewHolder.mSimpleDraweeView.setImageDrawable(null);
        }

        // The own-sharing section is hidden on every bind in this list.
        viewHolder.ll_my_sharing.setVisibility(View.GONE);

        // userId is a numeric string parsed as a long; when it is null, name and portrait are not
        // touched during this bind. The callback is empty, so nothing more runs once the user info
        // arrives.
        if(orderInfor.TRIPSHARING.userId != null) {
            Tools.fillUserInfo(mContext,Long.parseLong(orderInfor.TRIPSHARING.userId), viewHolder.tv_user_name, viewHolder.img_user_portal, new SetUserInfoCallBack() {
                @Override
                public void setUserInfo(String userName, String onlineImageUrl, long userId) {

                }
            });
        }

        // Gender and nation icons are hidden on every bind.
        viewHolder.img_user_gender.setVisibility(View.GONE);
        viewHolder.img_user_nation.setVisibility(View.GONE);

        // A new listener is set on each bind, replacing the one left by the row's previous order.
        viewHolder.lin_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is stored in the application-wide holder before the detail screen
                // starts, since the intent carries only the type and pushType extras.
                SynoriaApplication.setOrderInfor(orderInfor);
                Intent mIntent = new Intent(mContext,PublishOrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "nopay");
                mIntent.putExtras(bundle);
                mIntent.putExtra("pushType", "jump");
                mContext.startActivity(mIntent);

            }
        });

        return convertView;
    }

    /**
     * Holds a row's child views so getView finds them once per inflated row instead of on each
     * bind.
     */
    class ViewHolder {
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_release_time;
        private TextView tv_sharing_type;
        private SimpleDraweeView mSimpleDraweeView;
        private ImageView imageview_star;
        private TextView tv_read_value;
        private TextView tv_like_value;
        private CircleImageView img_user_portal;
        private TextView tv_sharing_price;
        private TextView tv_user_name;
        private ImageView img_user_gender;
        private ImageView img_user_nation;
        private ImageView im_fabulous;

        private LinearLayout ll_other_sharing;
       private LinearLayout ll_my_sharing;
        private LinearLayout lin_item;
    }

}
