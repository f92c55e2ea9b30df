/*
 * Lists public-transport route options, one row per PublicRouteBean. getView prepares a row holder
 * and calls HolderView.fillView. fillView writes the chain of line names, coloured by the
 * isDayNight mode, and the travel time with its arrival clock time. It also writes the total
 * distance, rail and bus stop counts, walking distance, and the boarding and alighting stations
 * with their lines. setData swaps the backing list and asks the list view to redraw.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.List;

public class PublicTransportAdapter extends BaseAdapter {

	private List<PublicRouteBean> mList;

	private Context mContext;

	public PublicTransportAdapter(Context mContext, List<PublicRouteBean> vList) {
		mList = vList;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the caller's list reference. A null list shows zero rows.
	 */
	public void setData(List<PublicRouteBean> vList) {
		mList = vList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private LayoutInflater mInflater;

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		HolderView holder = null;
		// A recycled row is reused only when it carries a HolderView tag; otherwise a new row and
		// holder are built.
		if (convertView == null || convertView.getTag() == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.public_transport_list_item_view, null);
			holder.lineNameTv = (TextView) convertView.findViewById(R.id.line_name_tv);
			holder.timeInfoTv = (TextView) convertView.findViewById(R.id.use_time_info_tv);
			holder.infoTv = (TextView) convertView.findViewById(R.id.info_tv);
			holder.getOnInfoTv = (TextView) convertView.findViewById(R.id.geton_info_tv);
			holder.getOffInfoTv = (TextView) convertView.findViewById(R.id.getoff_info_tv);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		holder.fillView(mList.get(position), position);
		return convertView;
	}

	/**
	 * Builds an HTML string in which every line name is wrapped in a font colour, with an arrow
	 * after each name except the last. For example, {"A","B"} becomes A→B with coloured names and
	 * arrows. isDayNight picks the colour pair: dark blue with black arrows when it returns true,
	 * light blue with white arrows otherwise.
	 */
	public void setLine(TextView vTextView, String[] vLineNames) {
		int length = vLineNames.length;
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < length; i++) {
			if (i == length - 1) {
				if (DateUtils.isDayNight()) {
					String str1 = "<font color=\"#0069d2\">" + vLineNames[i] + "</font>";
					strBuf.append(str1);
				} else {
					String str3 = "<font color=\"#00c3ff\">" + vLineNames[i] + "</font>";
					strBuf.append(str3);
				}
			} else {
				if (DateUtils.isDayNight()) {
					String str1 = "<font color=\"#0069d2\">" + vLineNames[i] + "</font>";
					String str2 = "<font color=\"#000000\">" + "→" + "</font>";
					strBuf.append(str1+str2);
				} else {
					String str3 = "<font color=\"#00c3ff\">" + vLineNames[i] + "</font>";
					String str4 = "<font color=\"#ffffff\">" + "→" + "</font>";
					strBuf.append(str3 + str4);
				}
			}
			// setText runs once per name, so the final call shows the full chain. An empty array
			// never calls it and leaves the row's earlier text in place.
			vTextView.setText(Html.fromHtml(strBuf.toString()));
		}
	}

	class HolderView {
		TextView lineNameTv;
		TextView timeInfoTv;
		TextView infoTv;
		TextView getOnInfoTv;
		TextView getOffInfoTv;
		
		public void fillView(PublicRouteBean vPublicRouteBean, int pos) {
			setLine(lineNameTv, vPublicRouteBean.vLineNames);
			// nTime is multiplied by 1000 and added to the current time in milliseconds, so it is
			// in seconds. For example, nTime 1800 shows an arrival 30 minutes from now beside the
			// remaining-time text.
			String timeInfoStr = Tools.formateString(
					com.dorlanor.R.string.sPublicPathLine1,
					UnitConvert.CalRemainTime(vPublicRouteBean.nTime),
					DateUtils.getTimeStr(System.currentTimeMillis() + vPublicRouteBean.nTime * 1000, DateUtils.TIME_FORMAT_TREE));
			timeInfoTv.setText(timeInfoStr);

			// Distances go through UnitConvert.ChangeUnit. The two stop counts are turned into
			// strings by concatenation.
			String infoStr = Tools.formateString(
					com.dorlanor.R.string.sPublicPathLine2,
					UnitConvert.ChangeUnit(vPublicRouteBean.nDistance),
					vPublicRouteBean.nRailStationNum + "", vPublicRouteBean.nBusStationNum + "",
					UnitConvert.ChangeUnit(vPublicRouteBean.nFootDistance));
			infoTv.setText(infoStr);

			// Boarding point: first station and first line.
			String getonInfoStr = Tools.formateString(
					com.dorlanor.R.string.sPublicPathLine3, vPublicRouteBean.sFirstStation,
					vPublicRouteBean.sFirstLine);
			getOnInfoTv.setText(getonInfoStr);

			// Alighting point: last station and last line.
			String getffInfoStr = Tools.formateString(
					com.dorlanor.R.string.sPublicPathLine5, vPublicRouteBean.sLastStation,
					vPublicRouteBean.sLastLine);
			getOffInfoTv.setText(getffInfoStr);
		}
	}
}
