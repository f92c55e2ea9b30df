/*
 * Lists taxi orders and mixes in divider rows, which are marked by an order id of -1. Order rows
 * show a date, pickup, drop-off and a status label through a holder kept in the view tag. fillView
 * formats the time, turns the stored address strings into text through CTopWnd and hands the
 * numeric state to OrderLogic to label.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;

import java.util.List;

public class PassengerOrderAdapter extends BaseAdapter {
    private List<OrderBean> mList;
    private LayoutInflater mInflater;
    private Context context;
    private boolean isDriver;

    public PassengerOrderAdapter( List<OrderBean> list, Context context) {
        this.mList = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        isDriver = SettingUtil.getInstance().isDriverUI();
    }

    /**
     * Replaces the reference, so the caller's list becomes the adapter's own and later addDatas
     * calls append into it.
     */
    public void setData( List<OrderBean> list ) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void addDatas(List<OrderBean> mDatas) {
        mList.addAll(mDatas);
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
        View view;
        OrderBean orderBean = mList.get(position);
        if (orderBean.getOrderId() == -1) {
            // Divider rows are inflated fresh each time with no tag, which is why the order branch
            // builds a new holder when a recycled view has none.
            view = mInflater.inflate(R.layout.orderlist_fragment_divider_layout, null);
        }else{
            ViewHolder holder;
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
            holder.fillView(mList.get(position));
            view = contentView;
        }
        return view;
    }

    public class ViewHolder {
        public TextView showDate;
        public TextView showStartPos;
        public TextView showDesPos;
        public TextView showOrderState;

        public void fillView(OrderBean passengerOrderBean) {
            String dateT ;
            // A zero time is replaced with the current time and written back into the bean, so
            // that order keeps showing the moment it was first bound rather than a new time on
            // every scroll.
            if (0 == passengerOrderBean.getTime()) {
                passengerOrderBean.setTime(System.currentTimeMillis());
                dateT = DateUtils.longToStr(passengerOrderBean.getTime(), DateUtils.ZH_TIME_FORMAT_ONE, DateUtils.TIME_FORMAT_ONE);
            }else{
                dateT = DateUtils.longToStr(passengerOrderBean.getTime(), DateUtils.ZH_TIME_FORMAT_ONE, DateUtils.TIME_FORMAT_ONE);
            }
            showDate.setText(dateT);
            showDesPos.setText(CTopWnd.GetAddressFromDBstr(passengerOrderBean.getDesAdd()));
            showStartPos.setText(CTopWnd.GetAddressFromDBstr(passengerOrderBean.getDepAdd()));
            int state = passengerOrderBean.getState();
            OrderLogic.showOrderState(context,showOrderState,state);
        }
    }
}
