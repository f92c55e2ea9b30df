/*
 * Lists open ride orders near the driver. Each row shows when the ride is wanted, its start and
 * end addresses, its distance from the car and its passenger count. A button on each row reports
 * the order id and row position to DriverOrderListClickListener. The list can be appended to,
 * prepended to or replaced, and each change is followed by a refresh.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.map.logics.SearchLogic;
import com.synoria.taxi.bean.AroundOrderBean;
import com.synoria.taxi.interfaces.DriverOrderListClickListener;
import com.synoria.utils.DateUtils;
import com.synoria.utils.MathLib;

import java.util.List;

public class DriverOrderListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AroundOrderBean> mList;
    private DriverOrderListClickListener listener;

    /**
     * The list is kept by reference, so loadData and flushData add to the caller's own list
     * object.
     */
    public DriverOrderListViewAdapter(List<AroundOrderBean>driverOrderBeans,Context context, DriverOrderListClickListener listener) {
        this.context = context;
        mList=driverOrderBeans;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void loadData(List<AroundOrderBean> dataList){
        mList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void flushData(List<AroundOrderBean> dataList){
        mList.addAll(0,dataList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference, so later loadData and flushData calls change the new list instead.
     */
    public void setData(List<AroundOrderBean> dataList){
        this.mList=dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are not exposed as items, and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(contentView==null||contentView.getTag()==null){
            viewHolder=new ViewHolder();
            contentView=inflater.inflate(R.layout.item_dirver_order,null);
            viewHolder.showState=(TextView)contentView.findViewById(R.id.show_state_text);
            viewHolder.showStartPos=(TextView)contentView.findViewById(R.id.show_start_pos_text);
            viewHolder.showDesPos=(TextView)contentView.findViewById(R.id.show_end_pos_text);
            viewHolder.showJuLi=(TextView)contentView.findViewById(R.id.show_juli_pos);
            viewHolder.showPassengers=(TextView)contentView.findViewById(R.id.show_passengers_text);
            viewHolder.wantBtn=(TextView)contentView.findViewById(R.id.wantBtn);
            contentView.setTag(viewHolder);
        }
        else
        {
            viewHolder=(ViewHolder)contentView.getTag();
        }
        // The listener is replaced on every bind so a recycled row reports its current position.
        // The order id is read from mList at click time, so the list must still hold that position
        // when the button is tapped.
        viewHolder.wantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.driverOrderListClick(mList.get(position).getOrderId(),position);
                }
            }
        });
        viewHolder.fillView(mList.get(position));
        return contentView;
    }


    class ViewHolder {
        public TextView showState, showStartPos, showDesPos,showJuLi,showPassengers;
        public TextView wantBtn;

        public void fillView(AroundOrderBean driverOrderBean){
            // Type 0 shows the "now" label and type 1 the formatted booking time; any other type
            // leaves showState unchanged.
            if(driverOrderBean.getOrderType()==0){
                showState.setText(com.dorlanor.R.string.sNow);
            }
            else if((driverOrderBean.getOrderType()==1)){
                String timeStr=DateUtils.longToStr(driverOrderBean.getTime(),DateUtils.ZH_TIME_FORMAT_ONE,DateUtils.TIME_FORMAT_ONE);
                showState.setText(timeStr);
            }


			 // Distance is measured between the car's current position and the order's departure
			 // point, with both compared in Mercator coordinates; getDis turns the pair into
			 // display text.
			 MPoint centerPoint = CTopWnd.GetCarPosition();
			float centerx = centerPoint.x;
			float centery = centerPoint.y;
			MPoint carMarkPoint = MathLib.LatLon2Mercat(
					driverOrderBean.getDepY(), driverOrderBean.getDepX());
			String disStr = SearchLogic.getInstance().getDis(
					carMarkPoint.x, carMarkPoint.y, centerx, centery);

			showJuLi.setText(disStr);
			// Both addresses are converted from their stored form by CTopWnd before display.
			String endAddress = CTopWnd.GetAddressFromDBstr(driverOrderBean.getDesAdd());
			String startAddress = CTopWnd.GetAddressFromDBstr(driverOrderBean.getDepAdd());
            showDesPos.setText(endAddress);
            showStartPos.setText(startAddress);
            // Counts above 1 use the plural label and anything else the singular: 2 gives "2 "
            // plus sPassengers, while 1 or 0 gets sPassenger.
            if(driverOrderBean.getPassengeNum()>1){
                showPassengers.setText(driverOrderBean.getPassengeNum()+" "+context.getString(com.dorlanor.R.string.sPassengers));
            }
            else{
                showPassengers.setText(driverOrderBean.getPassengeNum()+" "+context.getString(com.dorlanor.R.string.sPassenger));
            }


        }
    }




}
