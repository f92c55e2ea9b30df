/*
 * Supplies quick-menu cells, each pairing the title and icon at the same index of two parallel
 * lists. The row count follows the icon list, so the title list must be at least as long. getView
 * reads the current theme attributes again on every bind, so reSetColor only has to call
 * notifyDataSetChanged to repaint after a theme change.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.logics.ThemeChangeLogic;

import java.util.List;

public class QuickMenuAdapter extends BaseAdapter
{
	private List<String> titles;
	private List<Integer> imgs;
	private Context context;
	private LayoutInflater mInflater;
	
	public QuickMenuAdapter(Context contxt, List<String> title, List<Integer> img) 
	{
		super();
		this.titles = title;
		this.imgs = img; 
		context = contxt;
		mInflater = LayoutInflater.from(context);
	}
	
	public int getCount() 
	{
		return imgs==null?0:imgs.size();
	}
	
	/**
	 * Exposes no item object. getItemId is 0 for every row, so the position is the only way to
	 * tell rows apart.
	 */
	public Object getItem(int position) 
	{
		return null;
	}
	
	public long getItemId(int position) 
	{
		return 0;
	}
	
	/**
	 * The context must be an Activity because the theme lookup casts it; any other Context throws
	 * ClassCastException here.
	 */
	public View getView(int position, View contentView, ViewGroup parent) 
	{
		if (contentView == null)
		{
			contentView = mInflater.inflate(R.layout.quickmenu_item, null);
		}
		// theme attributes indexed by position in the typed array
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
		View llquickMenu = contentView.findViewById(R.id.ll_quickmenu);
		llquickMenu.setBackground(typedArray.getDrawable(7));

		View itemView = contentView.findViewById(R.id.quickmenu_item_layout);
		itemView.setBackground(typedArray.getDrawable(48));
		TextView titleText = (TextView) contentView.findViewById(R.id.ItemText);
		titleText.setTextColor(typedArray.getColor(23,Color.BLACK));
		ImageView itemImage = (ImageView) contentView.findViewById(R.id.ItemImage);
		titleText.setText(titles.get(position));
		itemImage.setImageResource(imgs.get(position));
		// Called after the last attribute read. A fresh array is obtained on each bind, so each
		// bind must recycle its own.
		typedArray.recycle();
		return contentView;
	
	}
	/**
	 * Rebinding every visible cell reapplies the theme drawables and colour.
	 */
	public void reSetColor()
	{
		notifyDataSetChanged();
	}
}
