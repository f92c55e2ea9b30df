/*
 * Shows shopping-cart lines, each with product name, description, photo, discounted price,
 * struck-through base price, coupon badge and a count picker. getView reuses rows through
 * ViewHolder, binds them with fillData and opens a product detail screen when a row is tapped.
 * Each count step changes the shared CartUtils.cartPrice total by one unit's discounted price,
 * then tells the listener set through setOnCountChangedListener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.R;
import com.synoria.map.BoobuzProductDetailActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Tools;
import com.synoria.views.AddCountView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CartAdapter extends BaseAdapter {
	private List<CartBean> datas;
	/**
	 * Optional; while it is null, count changes still update the bean and CartUtils.cartPrice but
	 * nobody else is told.
	 */
	private OnCountChangedListener onChangedListener;
	private Context mContext;
	private BitmapUtils bitmapUtils;

	public CartAdapter(Context context, List<CartBean> datas) {
		this.datas = datas;
		mContext = context;
		bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a null view causes inflation; a non-null view is assumed to carry this adapter's
		// ViewHolder tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_cart, null);
			viewHolder.titleTv = (TextView) view.findViewById(com.dorlanor.R.id.textview_title);
			viewHolder.priceTv = (TextView) view.findViewById(R.id.tv_product_price);
			viewHolder.desciptionTv = (TextView) view.findViewById(com.dorlanor.R.id.textview_content);
			viewHolder.countView = (AddCountView) view.findViewById(R.id.add_cart_view);
			viewHolder.photoImg = (SimpleDraweeView) view.findViewById(R.id.iv_product_img);
			ImageLoader.loadDrawable(viewHolder.photoImg, com.dorlanor.R.drawable.poiphoto_loading_s);
			viewHolder.basePriceTv = (TextView) view.findViewById(com.dorlanor.R.id.textview_original_price);
			// The strike-through flag is set once when the row is created and stays on through
			// reuse, so basePriceTv always draws crossed out.
			viewHolder.basePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.couponTv = (TextView) view.findViewById(com.dorlanor.R.id.coupon_text);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final CartBean bean = datas.get(position);
		viewHolder.fillData(bean, position);
		// A new click listener is set on each bind, so a recycled row always opens the bean it
		// shows now.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, BoobuzProductDetailActivity.class);
				ProductIntentBean productIntentBean = new ProductIntentBean();
				productIntentBean.currBookInfoBean = bean.poiDetailBookInfoBean;
				// The detail screen gets a one-element array whose only entry is the same book
				// info as currBookInfoBean.
				productIntentBean.bookInfoBeans = new POIDetailBookInfoBean[1];
				productIntentBean.bookInfoBeans[0] = productIntentBean.currBookInfoBean;
				intent.putExtra("productIntentBean", productIntentBean);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	public void setOnCountChangedListener(OnCountChangedListener listener) {
		onChangedListener = listener;
	}

	public interface OnCountChangedListener {
		public void countChange(CartBean bean, int count, boolean isIncrease);
	}

	public class ViewHolder {
		TextView titleTv;
		TextView desciptionTv;
		SimpleDraweeView photoImg;
		TextView priceTv;
		TextView basePriceTv;
		AddCountView countView;
		TextView couponTv;

		/**
		 * Binds one cart line and replaces the count picker's listener, so a recycled AddCountView
		 * reports changes against this bean and position.
		 */
		public void fillData(final CartBean bean, final int position) {
			// The badge is shown only for a product with a coupon and hidden otherwise, so a
			// recycled row does not keep a badge that does not belong to it.
			if (bean.getCoupon() > 1) {
				couponTv.setVisibility(View.VISIBLE);
				couponTv.setText("-" + bean.getCoupon() + "%");
			} else {
				couponTv.setVisibility(View.GONE);
			}
			// The unit price after the coupon percentage: price 200 with coupon 15 gives 200 × 85
			// / 100 = 170. Coupon 1 shows no badge yet still takes 1% off, giving 198.
			final float priceAfterCoupon = bean.getPrice() * (100 - bean.getCoupon()) / 100f;
			titleTv.setText(bean.getName());
			desciptionTv.setText(bean.getBookInfoStr());
			ImageLoader.loadImage(photoImg, bean.getRoomUrl(), com.dorlanor.R.drawable.poiphoto_loading_s);
			// priceTv shows the discounted price of one unit, not count times unit price; the
			// count step handler writes the same value again.
			Tools.setPrice(mContext, priceTv, priceAfterCoupon, bean.getUnit(), false, true, true);
			if (bean.getPrice() > 0) {
				Tools.setPrice(mContext, basePriceTv, bean.getPrice(), bean.getUnit(), false, true, true);
			}
			countView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {

				@Override
				public void countSelect(int count, boolean isIncrease) {
					// Only the unit comes from the list entry here; the count is written to the
					// bean captured at bind time.
					CartBean data = datas.get(position);
					bean.setCount(count);
					Tools.setPrice(mContext, priceTv, priceAfterCoupon, data.getUnit(), false, true, true);
					if (isIncrease) {
						// Each step adds or removes exactly one discounted unit: with 170 per
						// unit, three increases add 510 to the shared static total.
						CartUtils.cartPrice += priceAfterCoupon;
					} else {
						CartUtils.cartPrice -= priceAfterCoupon;
					}
					if (onChangedListener != null) {
						onChangedListener.countChange(bean, count, isIncrease);
					}
				}
			});
			// The listener is attached before the count is applied, so it is already in place when
			// setCount runs.
			countView.setCount(bean.getCount());
		}
	}
}
