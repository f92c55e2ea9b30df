/*
 * Builds the rows of a list of nearby-place categories, one row per SearchPlaceNearbyBean given to
 * setData. For each row, getView picks a landscape or portrait layout and sets the category icon
 * and name. It then calls setTextView to label up to six sub-type text views from the bean's type
 * array. Tapping the category area or any labelled sub-type starts NewNearbyFragmentActivity with
 * the category, and usually a sub-type, as extras. The context passed to the constructor must be
 * an Activity, because setTextView casts it to read themed drawables.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.NewNearbyFragmentActivity;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.List;

public class PlaceNearbyListAdapter extends BaseAdapter {
	/**
	 * Backing rows, null until setData is first called; getCount treats null as zero rows.
	 */
	private List<SearchPlaceNearbyBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Read once in the constructor, so every icon lookup for this adapter's lifetime uses the same
	 * variant argument, whatever DateUtils.isDayNight() would return later.
	 */
	private boolean isDayNight;
	public PlaceNearbyListAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		isDayNight = DateUtils.isDayNight();
	}
	
	/**
	 * Stores the caller's list reference as is and asks the attached list view to redraw; later
	 * edits made to that same list only show after another notify.
	 */
	public void setData(List<SearchPlaceNearbyBean> list){
		this.mList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Orientation is checked on every call, and convertView is overwritten, so each row is
		// freshly inflated rather than recycled.
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			convertView = mInflater.inflate(R.layout.item_place_nearby_land, null);
		} else {
			convertView = mInflater.inflate(R.layout.item_place_nearby, null);
			// Hide the second row when its first sub-type is empty
			if(mList.get(position).getTypeArrays().length > 4) {
				if(mList.get(position).getTypeArrays()[3] == 0) {
					convertView.findViewById(R.id.second_line).setVisibility(View.GONE);
					convertView.findViewById(R.id.middle_divider).setVisibility(View.GONE);
				}
			}
		}
		// Both layouts must provide the category image, name and layout ids, as well as the six
		// sub-type text views looked up in setTextView.
		ImageView typeImage = (ImageView) convertView.findViewById(R.id.place_type_img);
		TextView   typeName = (TextView) convertView.findViewById(R.id.place_type_name);
		setImageResource(mList.get(position).getPlaceNearbyType(), typeImage);
		typeName.setText(mList.get(position).getPlaceNearbyName());
		setTextView(convertView, mList.get(position));
		// The listener captures the final position, and the click re-checks it against the current
		// list size because setData may have swapped the list since this row was built.
		convertView.findViewById(R.id.place_type_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(position < mList.size()){
					Intent intent = new Intent(mContext, NewNearbyFragmentActivity.class);
					intent.putExtra("category", mList.get(position).getPlaceNearbyType());
					// With an empty type array, only the category extra is sent; otherwise the
					// first sub-type travels as subType.
					if(mList.get(position).getTypeArrays().length > 0) {
						intent.putExtra("subType", mList.get(position).getTypeArrays()[0]);
					}
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Index i of the bean's type array fills text view i+1, so a four-entry array fills view1 to
	 * view4 and leaves view5 and view6 as inflated. A view is labelled and made clickable only
	 * when Tools.getPoiTypeTextId returns a non-zero string resource id.
	 */
	private void setTextView(View convertView,final SearchPlaceNearbyBean bean){
		TextView view1 = (TextView) convertView.findViewById(R.id.view1);
		TextView view2 = (TextView) convertView.findViewById(R.id.view2);
		TextView view3 = (TextView) convertView.findViewById(R.id.view3);
		TextView view4 = (TextView) convertView.findViewById(R.id.view4);
		TextView view5 = (TextView) convertView.findViewById(R.id.view5);
		TextView view6 = (TextView) convertView.findViewById(R.id.view6);
		// The cast requires mContext to be an Activity, or a ClassCastException is thrown here;
		// the array is recycled after the loop, so it must not be touched afterwards.
		TypedArray array = ThemeChangeLogic.getViewTyped((Activity)mContext);
		for(int i=0; i<bean.getTypeArrays().length; i++){
			switch (i) {
			case 0:
				int id = Tools.getPoiTypeTextId(mContext.getResources(),
						bean.getTypeArrays()[0], mContext.getPackageName());
				if (id != 0) {
					view1.setText(id);
				}
				if (id != 0) {
					view1.setClickable(true);
					// The themed background is applied only to sub-types that resolved to a label,
					// so unlabelled views keep the layout's own look.
					view1.setBackgroundDrawable(array.getDrawable(48));
					view1.setOnClickListener(new OnClickListener() {

						// The listener captures the bean itself, so the subType sent is this
						// bean's entry at index 0, read when the click happens.
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									NewNearbyFragmentActivity.class);
							intent.putExtra("category",
									bean.getPlaceNearbyType());
							intent.putExtra("subType",
									bean.getTypeArrays()[0]);
							mContext.startActivity(intent);
						}
					});
				}
				break;

			// Same pattern as index 0, applied to view2 and the second sub-type.
			case 1:
				int id1 = Tools.getPoiTypeTextId(mContext.getResources(),
						bean.getTypeArrays()[1], mContext.getPackageName());
				if (id1 != 0) {
					view2.setText(id1);
				}
				if (id1 != 0) {
					view2.setClickable(true);
					view2.setBackgroundDrawable(array.getDrawable(48));
					view2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									NewNearbyFragmentActivity.class);
							intent.putExtra("category",
									bean.getPlaceNearbyType());
							intent.putExtra("subType",
									bean.getTypeArrays()[1]);
							mContext.startActivity(intent);
						}
					});
				}
				break;

			case 2:
				int id2 = Tools.getPoiTypeTextId(mContext.getResources(),
						bean.getTypeArrays()[2], mContext.getPackageName());
				if (id2 != 0)
				{
					view3.setText(id2);
				}
				if (id2 != 0) {
					view3.setClickable(true);
					view3.setBackgroundDrawable(array.getDrawable(48));
					view3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									NewNearbyFragmentActivity.class);
							intent.putExtra("category",
									bean.getPlaceNearbyType());
							intent.putExtra("subType",
									bean.getTypeArrays()[2]);
							mContext.startActivity(intent);
						}
					});
				}
				break;

			case 3:
				int id3 = Tools.getPoiTypeTextId(mContext.getResources(),
						bean.getTypeArrays()[3], mContext.getPackageName());
				if (id3 != 0) {
					view4.setText(id3);
				}
				if (id3 != 0) {
					view4.setClickable(true);
					view4.setBackgroundDrawable(array.getDrawable(48));
					view4.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									NewNearbyFragmentActivity.class);
							intent.putExtra("category",
									bean.getPlaceNearbyType());
							intent.putExtra("subType",
									bean.getTypeArrays()[3]);
							mContext.startActivity(intent);
						}
					});
				}
				break;

			// Index 4 feeds view5, which in portrait sits on the second line that getView may have
			// hidden.
			case 4:
				int id4 = Tools.getPoiTypeTextId(mContext.getResources(),
						bean.getTypeArrays()[4], mContext.getPackageName());
				if (id4 != 0)
				{
					view5.setText(id4);
				}
				if (id4 != 0) {
					view5.setClickable(true);
					view5.setBackgroundDrawable(array.getDrawable(48));
					view5.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									NewNearbyFragmentActivity.class);
							intent.putExtra("category",
									bean.getPlaceNearbyType());
							intent.putExtra("subType",
									bean.getTypeArrays()[4]);
							mContext.startActivity(intent);
						}
					});
				}
				break;

			// The last index with a matching view; a six-entry array fills every label.
			case 5:
				int id5 = Tools.getPoiTypeTextId(mContext.getResources(),
						bean.getTypeArrays()[5], mContext.getPackageName());
				if (id5 != 0)
				{
					view6.setText(id5);
				}
				if (id5 != 0) {
					view6.setClickable(true);
					view6.setBackgroundDrawable(array.getDrawable(48));
					view6.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									NewNearbyFragmentActivity.class);
							intent.putExtra("category",
									bean.getPlaceNearbyType());
							intent.putExtra("subType",
									bean.getTypeArrays()[5]);
							mContext.startActivity(intent);
						}
					});
				}
				break;

			// Entries from index 6 onward have no text view and are skipped silently.
			default:
				break;
			}
		}
		// Releases the TypedArray once every drawable needed in the loop has been read from it.
		array.recycle();
	}
	
	/**
	 * Passes 0 as the last lookup argument when isDayNight is true and 1 otherwise; a zero result
	 * leaves the image view showing whatever the inflated layout set.
	 */
	private void setImageResource(int type, ImageView image) {
		int resId;
		if (isDayNight) {
			resId = Tools.getPoiTypeImgId(mContext.getResources(), type, mContext.getPackageName(), 0);
		} else {
			resId = Tools.getPoiTypeImgId(mContext.getResources(), type, mContext.getPackageName(), 1);
		}
		if (resId != 0) {
			image.setImageResource(resId);
		}
	}
}
