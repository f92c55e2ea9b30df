/*
 * Binds a list of BrandInfoBean entries to rows showing a name and a category icon, with the
 * distance label always hidden. getView reuses a recycled row when it carries a HolderView tag and
 * otherwise inflates one. HolderView.fillView does the binding. It reads the image flag, resources
 * and package name that the outer adapter captured in its constructor.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.jnibean.BrandInfoBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.List;

public class BrandListAdapter extends BaseAdapter {
	private Context mContext;

	private List<BrandInfoBean> datas;
	private LayoutInflater mInflater;
	private boolean isDayNight;
	private String packageName;
	private Resources resources;

	public BrandListAdapter(Context context, List<BrandInfoBean> datas) {
		mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
		isDayNight = DateUtils.isDayNight();
		resources = context.getResources();
		packageName = context.getPackageName();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still call datas.get and need a
		// non-null list.
		return datas == null ? 0 : datas.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		HolderView holderView = null;
		// A recycled view without a tag is treated like no view at all, so a HolderView cast is
		// only tried on views this adapter tagged itself.
		if (view == null || view.getTag() == null) {
			holderView = new HolderView();
			view = mInflater.inflate(R.layout.near_list_item, null);
			holderView.itemImg = (ImageView) view.findViewById(R.id.item_icon);
			holderView.nameTv = (TextView) view.findViewById(R.id.item_name);
			holderView.disTv = (TextView) view.findViewById(R.id.item_dis);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		holderView.fillView(datas.get(position));
		return view;
	}

	class HolderView {

		public ImageView itemImg;
		public TextView nameTv;
		public TextView disTv;

		/**
		 * Sets the name only when it is non-empty and always hides disTv. The icon uses flag 0
		 * when isDayNight was true at construction and 1 otherwise; the id from getPoiTypeImgId is
		 * passed to setImageResource without a zero check.
		 */
		public void fillView(BrandInfoBean info) {
			if (!TextUtils.isEmpty(info.m_sName)) {
				nameTv.setText(info.m_sName);
			}
			disTv.setVisibility(View.GONE);
			int imageId;
			if (isDayNight) {
				imageId = Tools.getPoiTypeImgId(resources, info.m_nPoiTypePicId, packageName, 0);
			} else {
				imageId = Tools.getPoiTypeImgId(resources, info.m_nPoiTypePicId, packageName, 1);
			}
			itemImg.setImageResource(imageId);
		}
	}
}
