/*
 * Shows a passenger's taxi orders as rows with a date, pickup, drop-off and a localized status
 * label; each row's bean wraps an e-cab order and a pay status. getView takes or builds a holder,
 * runs the same near-end check as the comment list to ask the callback for more data, then lets
 * the holder fill the row. The holder maps the order's state string, and in one case the pay
 * status too, to a string resource. The load-more check runs only after both setListView and
 * setCallback have been called.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.utils.Tools;

import java.util.List;

public class ECabOrderListAdapter extends BaseAdapter {
    private List<MyOrderBean> mList;
    private LayoutInflater mInflater;
    private Context context;
    private ListView mListView;
    private ScrollToLastCallback callback;

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public ECabOrderListAdapter ( List<MyOrderBean> list, Context context) {
        this.mList = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills the list held since construction instead of swapping the reference, so
     * any other holder of that list sees the new contents.
     */
    public void setData( List<MyOrderBean> list ) {
        this.mList.clear();
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        MyOrderBean orderBean = mList.get(position);
        // The tag check also rebuilds a row whose view carries no holder, not only when no view is
        // offered.
        if (null == contentView || contentView.getTag() == null) {
            holder = new ViewHolder();
            contentView = mInflater.inflate(R.layout.passenger_order_item, null);
            holder.showDate = (TextView) contentView.findViewById(R.id.show_order_date);
            holder.showStartPos = (TextView) contentView.findViewById(R.id.show_start_pos);
            holder.showDesPos = (TextView) contentView.findViewById(R.id.show_des_pos);
            holder.showOrderState = (TextView) contentView.findViewById(R.id.show_order_money);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        if (null != mListView && null != callback) {
            int lastPos = mListView.getLastVisiblePosition();
            int lastDataCount = getCount();
            // With 40 orders, a last visible position of 25 lies in 20..40 and triggers the
            // callback with the current position; with fewer than 20 orders every bind triggers
            // it.
            if ((lastDataCount - 20) <= lastPos
                    && lastPos <= lastDataCount) {
                callback.onScrollToLast(position);
            }
        }
        holder.fillView(orderBean);
        return contentView;
    }

    public class ViewHolder {
        public TextView showDate;
        public TextView showStartPos;
        public TextView showDesPos;
        public TextView showOrderState;

        public void fillView( MyOrderBean myOrderBean ) {
            ECabOrderBean orderBean = myOrderBean.getECab();
            String dateT = "";
            // Prefers the numeric creation time and divides it by 1000 before formatting, so 5000
            // reaches the formatter as 5. Only when that time is zero is the preformatted creation
            // date string used, and if both are absent the date view keeps whatever text it had.
            if (0 != orderBean.getCreateTime()) {
                dateT = Tools.getChatShowTimeStr(context, orderBean.getCreateTime() / 1000);
                showDate.setText(dateT);
            }else if (null != orderBean.getCreateDate()) {
                dateT = orderBean.getCreateDate();
                showDate.setText(dateT);
            }
            // Street number "12", street "Rue A", city "Lyon" and partner "P" give "12 Rue A-Lyon
            // (P)".
            String startStr = orderBean.getDepStreetNum() + " " + orderBean.getDepStreetName() + "-" + orderBean.getDepCity()
                    + " (" + orderBean.getRideReferencePartner() + ")";
            // The destination line ends with the destination city.
            String endStr = orderBean.getDesStreetNum() + " " + orderBean.getDesStreetName() + "-" + orderBean.getDesCity();
            showStartPos.setText(startStr);
            showDesPos.setText(endStr);
            String state = myOrderBean.getPayStatus();
            showOrderState(context,showOrderState,state,orderBean.geteCabOrderState());
        }

        /**
         * Leaves the label untouched when the view is missing or the order state is null or empty.
         */
        public void showOrderState(Context mContext,TextView textState,String payState,String ecabState){
            if(textState == null || TextUtils.isEmpty(ecabState))
                return ;
            switch (ecabState){
                // This is the only state that reads the pay status, and the pay status must be
                // non-null here because equals is called on it.
                case "NOT_CREATE":  //未提交
                    if(payState.equals("NOT_PAY"))
                        textState.setText(mContext.getString(com.dorlanor.R.string.sPending));
                    else
                        textState.setText(mContext.getString(com.dorlanor.R.string.sNotSubmitted));
                    break;
                case "NOT_PAY":     //待支付
                    textState.setText(mContext.getString(com.dorlanor.R.string.sPending));
                    break;

                case "REGISTERED":
                case "VALIDATED":
                case "PENDING":
                case "SEARCHING":
                    textState.setText(mContext.getString(com.dorlanor.R.string.sWaitingForResponse));
                    break;


                case "ASSIGNED":
                case "APPROACHING":
                case "IMMINENT":
                case "ARRIVED":
                    textState.setText(mContext.getString(com.dorlanor.R.string.sWaitingForPickup));
                    break;

                case "ONBOARD":
                    textState.setText(mContext.getString(com.dorlanor.R.string.sOnGoing));
                    break;


                case "FINISHED":    // 待评论
                case "PAYED":    // 待评论
                    textState.setText(mContext.getString(com.dorlanor.R.string.sNoComment));
                    break;


                case "COMMENTED":    // 已评论，评论完成
                    textState.setText(mContext.getString(com.dorlanor.R.string.sCompleted));
                    break;

                case "CUSTOMERCANCELLED":  //取消订单
                case "NOSHOW":      //取消订单
                case "ABORTED": //取消订单
                case "NOTSERVED":   //取消订单
                    textState.setText(mContext.getString(com.dorlanor.R.string.sCanceled));
                    break;

                // A state not listed above shows as its raw string.
                default:
                    textState.setText(ecabState);
                    break;
            }
        }
    }
}
