/*
 * Lists products, showing each one's name, description, a price or min–max price range, and a
 * first picture. getView reuses a ViewHolder stored in the view's tag. Prices are converted for
 * the product's currency by Tools.getPriceByUnit, formatted by Tools.operFloat and followed by
 * Tools.getShowUnit. The picture is the first remote PhotoInfo if there is one, otherwise the
 * first local ImageItem. setProducts swaps the list and redraws.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.buz.R;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

	private List<ProductInfoBean> datas;
	private Context mContext;
	private LayoutInflater mInflater;
	private BitmapUtils bUtils;
	
	public ProductAdapter(Context context, List<ProductInfoBean> infos){
		this.mContext = context;
		this.datas = infos;
		mInflater = LayoutInflater.from(mContext);
		this.bUtils = Utils.configBitmapUtil(mContext, bUtils, false, Tools.getPhotoPath(mContext));
	}
	
	public void setProducts(List<ProductInfoBean> datas){
		this.datas = datas;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The count is null-safe, but getItem and getView index datas directly, so they are only
		// reached when the list exists.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.product_option_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.des = (TextView) convertView.findViewById(R.id.descip);
			holder.price = (TextView) convertView.findViewById(com.dorlanor.R.id.price);
			holder.playImg = (ImageView) convertView.findViewById(R.id.imageview_play_video);
			holder.photo  = (ImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ProductInfoBean info = datas.get(position);
		if(info != null){
			// When the name or description is null, the TextView keeps the text it already had,
			// which for a reused row belongs to an earlier product.
			if(info.getProductName() != null){
				holder.name.setText(info.getProductName());
			}
			if(info.getDescription() != null){
				holder.des.setText(info.getDescription());
			}
			List<ProductDetail> productDetails = info.getProductDetails();
			int currency = info.getCurrency();
			// getProductDetails must return a non-null list. When that list is empty, the price
			// text is not touched.
			if(productDetails.size() != 0){
				if(productDetails.size() == 1){
					if(!String.valueOf(productDetails.get(0).getPrice()).equals("")){
						float priceByUnit = Tools.getPriceByUnit(productDetails.get(0).getPrice(),currency);
						String formateData = Tools.operFloat(priceByUnit + "", "0", CommonConstant.FLOATADD);
						holder.price.setText(formateData + " " + Tools.getShowUnit());
					}
				}else{
					// For several details, the lowest and highest raw prices are found first and
					// then converted. Example: prices 5, 12, 8 give min 5 and max 12, shown as "5
					// - 12" plus the unit after conversion and formatting.
					float[] ff = new float[productDetails.size()];
					for(int i = 0;i<productDetails.size();i++){
						ProductDetail pd = productDetails.get(i);
						float price = pd.getPrice();
						ff[i] = price;
					}
					float max = ff[0];
					float min = ff[0];
					for(float f : ff){
						max = (max > f) ? max : f;
						min = (min < f) ? min : f;
					}
					float minPrice = Tools.getPriceByUnit(min,currency);
					String minFormateData = Tools.operFloat(minPrice + "", "0", CommonConstant.FLOATADD);
					
					float maxPrice = Tools.getPriceByUnit(max,currency);
					String maxFormateData = Tools.operFloat(maxPrice + "", "0", CommonConstant.FLOATADD);
					holder.price.setText(minFormateData + " - " + maxFormateData + " "+Tools.getShowUnit());
				}
			}
			
			List<ImageItem> imageItems = info.getImages();
			List<PhotoInfo> PhotoInfos = info.getPhotos();
			// The picture and play icon are cleared first so that a reused row does not show the
			// previous product's image when this product has none.
			holder.photo.setImageDrawable(null);
			holder.playImg.setVisibility(View.GONE);
			// Remote photos take precedence over local images; only the first entry of either list
			// is shown.
			if(PhotoInfos != null && PhotoInfos.size() != 0){
				PhotoInfo photoInfo = PhotoInfos.get(0);
				if(photoInfo.getThumUrl() != null){
					bUtils.display(holder.photo, photoInfo.getThumUrl());
				}
				if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                    holder.playImg.setVisibility(View.VISIBLE);
                }
			}else if(imageItems != null && imageItems.size() != 0){
				ImageItem imageItem = imageItems.get(0);
				String path = null;
				// A local video shows its thumbnail path, and an image shows its zip path.
				if (imageItem.isVideo()) {
                    path = imageItem.getVideoThumbPath();
                } else {
                    path = imageItem.getZipPath();
                }
				// The local path is displayed through the same BitmapUtils as remote URLs, and
				// only when the path is non-empty.
				if(!TextUtils.isEmpty(path)){
					bUtils.display(holder.photo, path);
				}
			}
		}
		return convertView;
	}

	
	public class ViewHolder{
		private TextView name;
		private TextView des;
		private TextView price;
		private ImageView photo;
		private ImageView playImg;
	}
	
}
