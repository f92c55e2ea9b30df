/*
 * A ListView adapter for opening-hours entries, one row per HorairesBean with a weekday label,
 * opening and closing times and a delete icon. getView reuses rows through a ViewHolder kept in
 * the row tag and formats times with DateUtils.getHourStr. The delete icon removes that entry from
 * the shared list and refreshes the list. getWeekValue maps day indexes 0 to 6, Monday first, to
 * localized names and shortens them for French and English.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.db.HorairesBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;

import java.util.List;
import com.common.utils.CommonConstant;

public class HorairesAdapter extends BaseAdapter 
{
	private List<HorairesBean> datas;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public HorairesAdapter(Context context, List<HorairesBean> daList)
	{
		mContext = context;
		// Held by reference, so deletions made by this adapter change the caller's list as well.
		datas = daList;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() 
	{
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_horaires, null);
			holder.weekTv = (TextView) convertView.findViewById(R.id.textview_week);
			holder.openTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_open);
			holder.closeTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_close);
			holder.delete = (ImageView) convertView.findViewById(R.id.textview_delete);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final HorairesBean bean = datas.get(position);
		holder.weekTv.setText(getWeekValue(bean.getWeek()));
		holder.openTv.setText(DateUtils.getHourStr(bean.getOpenTime()));
		// 1440 minutes is midnight at the end of the day
		if(bean.getCloseTime() == 1440)
			holder.closeTv.setText("24:00");
		else
			holder.closeTv.setText(DateUtils.getHourStr(bean.getCloseTime()));
		// The listener is replaced on every bind, so a recycled row deletes the entry at its
		// current position. Removing an entry shifts the later ones up, and notifyDataSetChanged
		// rebinds the rows so their listeners capture the new positions.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				datas.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private String getWeekValue(int week)
	{
		String weekStr = null;
		// Index 0 is Monday through 6 for Sunday; any other value leaves weekStr null.
		switch (week)
		{
		case 0:
			weekStr = mContext.getString(com.dorlanor.R.string.sMonday);
			break;
			
		case 1:
			weekStr = mContext.getString(com.dorlanor.R.string.sTuesday);
			break;
			
		case 2:
			weekStr = mContext.getString(com.dorlanor.R.string.sWednesday);
			break;
			
		case 3:
			weekStr = mContext.getString(com.dorlanor.R.string.sThursday);
			break;
			
		case 4:
			weekStr = mContext.getString(com.dorlanor.R.string.sFriday);
			break;	
			
		case 5:
			weekStr = mContext.getString(com.dorlanor.R.string.sSaturday);
			break;
			
		case 6:
			weekStr = mContext.getString(com.dorlanor.R.string.sSunday);
			break;

		default:
			break;
		}
		// The saved language setting is an index into Constant.LANGUAGE_LIST, which gives the
		// language code compared below.
		int nLanOptionPos = SettingUtil.getInstance().getLanguage();	
		int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
		// these languages show the day name abbreviated
		if(nLan == CommonConstant.langFrench || nLan == CommonConstant.langEnglish)
			weekStr = weekStr.substring(0, 3) + ".";
		// Other languages get the full name; for French and English a name such as "Monday"
		// becomes "Mon.".
		return weekStr;
	}
	
	/**
	 * Caches the four child views of one row so getView can refill a recycled row without looking
	 * them up again.
	 */
	class ViewHolder
	{
		public TextView weekTv;
		public TextView openTv;
		public TextView closeTv;
		public ImageView delete;
	}
}
