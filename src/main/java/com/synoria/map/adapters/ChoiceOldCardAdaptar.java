/*
 * Lists saved credit cards for the user to pick from, showing each card's type icon, type name, a
 * masked number and a checkbox. getView reuses rows through ViewHolder. It looks up the card
 * type's image and name resource through CreditCardUtils and sets the checkbox from the item's
 * isChecked state. Checked state is only read here; changing it is left to code outside this
 * adapter.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.CardModeBean;
import com.synoria.utils.CreditCardUtils;

import java.util.ArrayList;

/**
 * 选取之前常用的卡的列表适配器
 * 
 */
public class ChoiceOldCardAdaptar extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<CardModeBean.Creditcards> mCardModeList;

	public ChoiceOldCardAdaptar(Context context, ArrayList<CardModeBean.Creditcards> mCardModeList) {
		this.mContext = context;
		this.mCardModeList = mCardModeList;
		this.mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		// Works out to the list size in every case; the list must be non-null.
		return mCardModeList.size() < 1 ? 0 : mCardModeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCardModeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choice_old_card_item, null);
			viewHolder.imageview_card_pic = (ImageView) convertView.findViewById(R.id.imageview_card_pic);
			viewHolder.textview_card_name = (TextView) convertView.findViewById(R.id.textview_card_name);
			viewHolder.textview_card_no = (TextView) convertView.findViewById(R.id.textview_card_no);
			viewHolder.mViewHolder = (CheckBox) convertView.findViewById(R.id.item_cb_section);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		// The same list entry is read from mCardModeList several times while one row is bound.
		int cardTypeImageId =CreditCardUtils.getCreditCardImageId(mCardModeList.get(position).cardType);
		viewHolder.imageview_card_pic.setImageResource(cardTypeImageId);
		String strCardName = mContext.getResources().getString(CreditCardUtils.getCreditCardName(mCardModeList.get(position).cardType));
		viewHolder.textview_card_name.setText(strCardName);
		String no = mCardModeList.get(position).cardNum;
		String mask = "*************";
		// Shows the first three characters followed by a fixed run of asterisks, so the shown
		// length does not depend on the real number; cardNum must be non-null and at least three
		// characters long.
		viewHolder.textview_card_no.setText(no.substring(0, 3)+mask);
		// Both branches set the checkbox, so a recycled row never keeps the checked state of the
		// card it showed before.
		if (mCardModeList.get(position).isChecked()) {
			viewHolder.mViewHolder.setChecked(true);
		}else {
			viewHolder.mViewHolder.setChecked(false);
		}
		return convertView;
	}
	class ViewHolder{
		private CheckBox mViewHolder;
		private ImageView imageview_card_pic ;
		private TextView textview_card_name;
		private TextView textview_card_no;
		
	}

}
