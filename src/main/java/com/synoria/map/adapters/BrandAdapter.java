/*
 * Builds list rows for brand point-of-interest categories, one row per BrandPoiTypes entry.
 * getView picks a portrait or landscape row layout from the flag set through setBPortit, then
 * shows the category's icon and name. setTextView fills up to six sub-type labels. Tapping the
 * category header or any filled label starts BrandActivity with a title resource id, a start
 * position and the row's full sub-type array. Icons and labels are looked up through Tools by
 * category id, this package name and a flag read once from DateUtils.isDayNight() at construction.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.map.BrandActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

/**
 * Never recycles rows and keeps no per-row state, so each getView call reads only datas and the
 * flags set up front.
 */
public class BrandAdapter extends BaseAdapter {
	private Context mContext;
	private BrandPoiTypes[] datas;
	private LayoutInflater mInflater;
	private String packageName;
	/**
	 * Read once in the constructor, so a change in DateUtils.isDayNight() while the list is
	 * showing does not change rows until a new adapter is made.
	 */
	private boolean isDayNight;
	private Resources resources;
	/**
	 * Defaults to false, so until setBPortit(true) is called every row uses the landscape layout.
	 */
	private boolean bPortrait;

	@SuppressLint("UseSparseArrays")
	public BrandAdapter(Context context, BrandPoiTypes[] datas) {
		this.mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
		packageName = mContext.getPackageName();
		isDayNight = DateUtils.isDayNight();
		resources = context.getResources();
	}

	/**
	 * Call before the list draws or before notifyDataSetChanged, since getView reads the flag on
	 * each call to choose the layout.
	 */
	public void setBPortit(boolean bPortrait) {
		this.bPortrait = bPortrait;
	}

	@Override
	public int getCount() {
		// Throws if the adapter was built with a null array, because there is no null check here.
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (!bPortrait) {
			view = mInflater.inflate(R.layout.item_place_nearby_land, null);
		} else {
			view = mInflater.inflate(R.layout.item_place_nearby, null);
			// Only the portrait layout hides the middle divider and second line, and only for
			// fewer than four sub-types: with 3 types both are GONE, with 4 or more both stay
			// visible.
			if (datas[position].m_PoiTypes.length < 4) {
				view.findViewById(R.id.middle_divider).setVisibility(View.GONE);
				view.findViewById(R.id.second_line).setVisibility(View.GONE);
			}
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.place_type_img);
		TextView textView = (TextView) view.findViewById(R.id.place_type_name);
		int imageId;
		// Passes 0 to getPoiTypeImgId when isDayNight is true and 1 otherwise; the same category
		// id gives a different image for each flag.
		if (isDayNight) {
			imageId = Tools.getPoiTypeImgId(resources, datas[position].m_nPoiCategory, packageName, 0);
		} else {
			imageId = Tools.getPoiTypeImgId(resources, datas[position].m_nPoiCategory, packageName, 1);
		}
		// An id of 0 means no resource was found, so the image and text keep whatever the inflated
		// layout defines.
		if (imageId != 0) {
			imageView.setImageResource(imageId);
		}
		int textId = Tools.getPoiTypeTextId(resources, datas[position].m_nPoiCategory, packageName);
		if (textId != 0) {
			textView.setText(textId);
		}
		setTextView(view, datas[position].m_PoiTypes, textId);
		final View layoutView = view.findViewById(R.id.place_type_layout);
		// The header's tag holds the category text id, which may be 0, and the click handler reads
		// it back as the title extra.
		layoutView.setTag(textId);
		view.findViewById(R.id.place_type_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BrandActivity.class);
				intent.putExtra("title", (int)layoutView.getTag());
				// The header always opens BrandActivity at position 0, while a sub-type label
				// passes its own index.
				intent.putExtra("position", 0);
				intent.putExtra("poiTypes", datas[position].m_PoiTypes);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Fills view1..view6 in order from poiTypes and makes each label clickable only when its text
	 * id is non-zero; a label with no text resource stays untouched and has no listener. All
	 * labels share one listener that reads the index back from the clicked view's tag.
	 */
	private void setTextView(View view, final int[] poiTypes, final int title) {
		TextView textView1 = (TextView) view.findViewById(R.id.view1);
		TextView textView2 = (TextView) view.findViewById(R.id.view2);
		TextView textView3 = (TextView) view.findViewById(R.id.view3);
		TextView textView4 = (TextView) view.findViewById(R.id.view4);
		TextView textView5 = (TextView) view.findViewById(R.id.view5);
		TextView textView6 = (TextView) view.findViewById(R.id.view6);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (int) v.getTag();
				Intent intent = new Intent(mContext, BrandActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("position", pos);
				intent.putExtra("poiTypes", poiTypes);
				mContext.startActivity(intent);
			}
		};
		// mContext must be an Activity or this cast throws; the TypedArray is recycled after the
		// loop and must not be read after that.
		TypedArray typed = ThemeChangeLogic.getViewTyped((Activity) mContext);
		int count;
		// Caps the label count at the six views; 9 sub-types gives count 6, so entries 6 to 8 are
		// not shown here but are still passed whole in the intent.
		if (poiTypes.length > 6) {
			count = 6;
		} else {
			count = poiTypes.length;
		}
		for (int i = 0; i < count; i++) {
			int text = Tools.getPoiTypeTextId(resources, poiTypes[i], packageName);
			switch (i) {
			case 0:
				if (text != 0) {
					textView1.setTag(0);
					textView1.setText(text);
					textView1.setClickable(true);
					textView1.setBackgroundDrawable(typed.getDrawable(48));
					textView1.setOnClickListener(listener);
				}
				break;
			case 1:
				if (text != 0) {
					textView2.setTag(1);
					textView2.setText(text);
					textView2.setClickable(true);
					textView2.setBackgroundDrawable(typed.getDrawable(48));
					textView2.setOnClickListener(listener);
				}
				break;
			case 2:
				if (text != 0) {
					textView3.setTag(2);
					textView3.setText(text);
					textView3.setClickable(true);
					textView3.setBackgroundDrawable(typed.getDrawable(48));
					textView3.setOnClickListener(listener);
				}
				break;
			case 3:
				if (text != 0) {
					textView4.setTag(3);
					textView4.setText(text);
					textView4.setClickable(true);
					textView4.setBackgroundDrawable(typed.getDrawable(48));
					textView4.setOnClickListener(listener);
				}
				break;
			case 4:
				if (text != 0) {
					textView5.setTag(4);
					textView5.setText(text);
					textView5.setClickable(true);
					textView5.setBackgroundDrawable(typed.getDrawable(48));
					textView5.setOnClickListener(listener);
				}
				break;
			case 5:
				if (text != 0) {
					textView6.setTag(5);
					textView6.setText(text);
					textView6.setClickable(true);
					textView6.setBackgroundDrawable(typed.getDrawable(48));
					textView6.setOnClickListener(listener);
				}
				break;
			default:
				break;
			}
		}
		typed.recycle();
	}
}
