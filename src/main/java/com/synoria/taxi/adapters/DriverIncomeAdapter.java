/*
 * Shows a driver's income and expense records in reverse list order. Each row shows a date, a
 * received or expended label and a signed amount in its theme colour. getView reuses rows through
 * ViewHolder, and its fillView formats one record.
 */
package com.synoria.taxi.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.utils.UnitConvert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DriverIncomeAdapter extends BaseAdapter {
    private List<DriverIncomeBean> driverIncomeBeans;
    private LayoutInflater inflater;
    private Context context;

    public DriverIncomeAdapter(List<DriverIncomeBean> driverIncomeBeans,Context context) {
        this.driverIncomeBeans = driverIncomeBeans;
        this.context=context;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields an empty view; the other methods assume the list is not null.
        return driverIncomeBeans==null?0:driverIncomeBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions count from the end: with 5 records, position 0 returns index 4 and position 4
        // returns index 0.
        return driverIncomeBeans.get(driverIncomeBeans.size()-position-1);
    }

    @Override
    public long getItemId(int position) {
        // The id is the reversed index, matching getItem.
        return driverIncomeBeans.size()-position-1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row without a holder tag is inflated again rather than cast.
        if(convertView==null || convertView.getTag()==null){
            viewHolder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_driver_income_layout,null,false);
            viewHolder.showDate=(TextView)convertView.findViewById(R.id.driver_income_date);
            viewHolder.showTrades=(TextView)convertView.findViewById(R.id.txtStyle);
            viewHolder.showMoney=(TextView)convertView.findViewById(R.id.driver_income_money);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.fillView(driverIncomeBeans.get(driverIncomeBeans.size()-position-1));
        return convertView;
    }



    class ViewHolder {
        public TextView showDate;
        public TextView showTrades;
        public TextView showMoney;

		@SuppressLint("SimpleDateFormat")
        public void fillView(DriverIncomeBean driverIncomeBean){
            long time=driverIncomeBean.getCreateTime();
            // createTime is read as milliseconds since the epoch and formatted day first, with
            // seconds, in the device's default time zone.
            SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            Date date=new Date(time);
            String timeString=sdf.format(date);
            showDate.setText(timeString);
           

			String tradesStr = null;
			String moneyStr = null;
            int style=driverIncomeBean.getType();
            // The cast requires the adapter's context to be an Activity. The array is recycled at
            // the end of fillView, after the colour for this row has been read.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
			// Any other type leaves both strings null, so the label and amount are cleared.
			// UnitConvert.getPriceUnit(2) supplies the unit shown after the value.
			if (style == DriverIncomeBean.STYLE_INCOME) {
				tradesStr = context.getResources().getString(
						com.dorlanor.R.string.sPaymentReceived);
				moneyStr = " + " + driverIncomeBean.getValue() + " " + UnitConvert.getPriceUnit(2);
				showMoney.setTextColor(typedArray.getColor(98, Color.BLACK));
			} else if (style == DriverIncomeBean.STYLE_EXPENDITURE) {
				tradesStr = context.getResources().getString(
						com.dorlanor.R.string.sExpended);
				moneyStr = " - " + driverIncomeBean.getValue() + " " + UnitConvert.getPriceUnit(2);
				showMoney.setTextColor(typedArray.getColor(23, Color.BLACK));
			}
			showMoney.setText(moneyStr);
			showTrades.setText(tradesStr);
            typedArray.recycle();
        }
    }
}
