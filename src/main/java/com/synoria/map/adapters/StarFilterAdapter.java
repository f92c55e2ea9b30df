/*
 * Shows one row per StarBean with a StarCheckBox and a star image that mirror the bean's checked
 * flag. The image for star counts 1 to 5 is taken from the theme TypedArray by index, and a
 * ViewHolder caches the row's views between recycles.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.map.bean.StarBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.views.StarCheckBox;

import java.util.List;

public class StarFilterAdapter extends BaseAdapter {

	private List<StarBean> stars;
	private Context context;

	public StarFilterAdapter(List<StarBean> stars,Context context) {
		this.stars = stars;
		this.context=context;
	}


	@Override
	public int getCount() {
		// stars must be non-null, because size() is called on it without a check.
		return stars.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// The holder is stored as the view's tag, so a recycled row skips the findViewById
		// lookups.
		ViewHolder viewHolder;
		if(view==null){
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_star_filter,null);
			viewHolder.starCheck = (StarCheckBox) view.findViewById(R.id.star_check);
			viewHolder.starImage = (ImageView) view.findViewById(R.id.star_image);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		StarBean starBean = stars.get(position);
		boolean isChecked = starBean.isChecked();
		int pos = starBean.getStarNum();
		// context must be an Activity for this cast; the TypedArray is recycled once the drawable
		// is chosen.
		TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity) context);
		// Both branches pick the same drawable for a star count and differ only in the checked and
		// selected states. A count outside 1 to 5 sets no image, so a recycled row keeps its
		// previous one.
		if(isChecked) {
			viewHolder.starCheck.setChecked(true);
			viewHolder.starImage.setSelected(true);
			switch (pos) {
				case 1:
					viewHolder.starImage.setImageDrawable(typeArray.getDrawable(327));
					break;
				case 2:
					viewHolder.starImage.setImageDrawable(typeArray.getDrawable(328));
					break;
				case 3:
					viewHolder.starImage.setImageDrawable(typeArray.getDrawable(329));
					break;
				case 4:
					viewHolder.starImage.setImageDrawable(typeArray.getDrawable(330));
					break;
				case 5:
					viewHolder.starImage.setImageDrawable(typeArray.getDrawable(331));
					break;
			}
		}else{
			viewHolder.starCheck.setChecked(false);
			viewHolder.starImage.setSelected(false);
			switch (pos) {
				case 1:
					viewHolder.starImage.setImageDrawable(typeArray.getDrawable(327));
					break;
				case 2:
					viewHolder.starImage.setImageDrawable(typeArray.getDrawable(328));
					break;
				case 3:
					viewHolder.starImage.setImageDrawable(typeArray.getDrawable(329));
					break;
				case 4:
					viewHolder.starImage.setImageDrawable(typeArray.getDrawable(330));
					break;
				case 5:
					viewHolder.starImage.setImageDrawable(typeArray.getDrawable(331));
					break;
			}
		}
		typeArray.recycle();
		return view;
	}

	public class ViewHolder{
		public StarCheckBox starCheck;
		public ImageView starImage;
	}
}
