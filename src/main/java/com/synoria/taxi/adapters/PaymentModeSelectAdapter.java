/*
 * Shows the payment modes as rows that each have a check box, and keeps the single selected row in
 * currCheckedPos. getView builds or reuses a ViewHolder, ticks the row whose position matches, and
 * adds a click listener. That listener moves the selection, redraws every row through
 * notifyDataSetChanged and reports the position to the callback. When isBalanceClickable is false,
 * row 0 is made non-clickable and gets no listener. The second text line shows the stored balance
 * for style 1, is hidden for styles 3 and 4 or when there is no account number, and otherwise
 * shows the bean's formatted number.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.db.PaymentOperDb;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.utils.SettingUtil;

import java.util.List;

public class PaymentModeSelectAdapter extends BaseAdapter {

	private List<DefaultPaymentModeBean> datas;
	private Context mContext;
	private ClickCallBack mCallBack;
	private LayoutInflater mInflate;
	private ViewHolder holder;
	/**
	 * Index of the ticked row, compared with each position in getView; a value outside 0..count-1
	 * leaves every box unticked.
	 */
	private int currCheckedPos;
	private boolean isBalanceClickable;
	
	
	public PaymentModeSelectAdapter(Context context, List<DefaultPaymentModeBean> datas, int checkedPos, ClickCallBack callBack, boolean isBalanceClickable){
		this.mContext = context;
		this.datas = datas;
		this.mCallBack = callBack;
		this.currCheckedPos = checkedPos;
		mInflate = LayoutInflater.from(mContext);
		this.isBalanceClickable = isBalanceClickable;
	}
	
	/**
	 * Replaces the list and the selection together and then redraws, so checkedPos must be a
	 * position in the new list.
	 */
	public void setData(List<DefaultPaymentModeBean> datas, int checkedPos){
		this.datas = datas;
		this.currCheckedPos = checkedPos;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// There is no null check here, so datas must be non-null from construction onward.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_paymentmodeselect, null);
			holder = new ViewHolder();
			holder.styleTv = (TextView) convertView.findViewById(R.id.styleTv);
			holder.accountTv = (TextView) convertView.findViewById(R.id.accountNumberTv);
			holder.itemLayout = convertView.findViewById(R.id.item_layout);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The box is set both ways on every bind because a reused view still holds the checked
		// state of the row it showed last.
		if(currCheckedPos == position){
			holder.mCheckBox.setChecked(true);
		}else{
			holder.mCheckBox.setChecked(false);
		}
		// With isBalanceClickable false, only position 0 is locked; every other row still gets a
		// listener.
		if(!isBalanceClickable && position == 0){
			 holder.itemLayout.setClickable(false);
		}else{
			holder.itemLayout.setClickable(true);
			 holder.itemLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(!isBalanceClickable && position == 0)
							holder.mCheckBox.setChecked(true);
						// Storing the position before notifyDataSetChanged lets the redraw untick
						// the old row and tick this one.
						currCheckedPos = position;
						notifyDataSetChanged();
						if(mCallBack != null){
							mCallBack.onCallBack(position);
						}

					}
				});
		}
       
        DefaultPaymentModeBean defaultPaymentModeBean = datas.get(position);
		// getStyleString returns a string resource id, which is resolved to text through the
		// context.
		String style = mContext.getString(defaultPaymentModeBean.getStyleString());
		holder.styleTv.setText(style);
		String number = defaultPaymentModeBean.getAccountNumber();
		int payType = defaultPaymentModeBean.getStyle();
		// Style 1 shows the balance read for the current user id, turned into text by
		// concatenation (12.5 shows as "12.5"). Styles 3 and 4 hide the line even when an account
		// number is present.
		if(payType == 1) {
			holder.accountTv.setVisibility(View.VISIBLE);
			holder.accountTv.setText(PaymentOperDb.getInstance().getBalance(SettingUtil.getInstance().getUserId()) + "");
		}else if(payType == 3 || payType == 4 || number == null) {
			holder.accountTv.setVisibility(View.GONE);
		}else if(number != null) {
			holder.accountTv.setVisibility(View.VISIBLE);
			holder.accountTv.setText(defaultPaymentModeBean.getNumberDisplay());
		}
		return convertView;
	}
	
	
	public class ViewHolder{
		
		private TextView styleTv;
		private TextView accountTv;
		private View itemLayout;
		private CheckBox   mCheckBox;
		
	}

}
