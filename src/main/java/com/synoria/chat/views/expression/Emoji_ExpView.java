/*
 * Displays an array of emoji strings as pages of grids in a ViewPager, with one indicator dot per
 * page. The array is grouped by ExpressionUtil with a quantity of 23; each group gets its own
 * GridView and adapter, and a click on a cell reports that cell's string to one listener. The
 * pager adapter serves the grids list directly, and a page-change listener keeps the chosen dot in
 * step with the visible page.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.synoria.buz.R;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Emoji_ExpView extends LinearLayout{
	private ViewPager normal_VP;
	private LinearLayout page_select_dot;
	private Context context;
	private List<ImageView> dots;
	private List<GridView> grids;
	/**
	 * Source strings; null when built through the attribute constructors or with a null history,
	 * in which case no pages are created.
	 */
	private String[] emojis;
	//表情点击事件
	private EmojiItemClickListener emojiItemClickListener;

	private EmojiExpAdapter emojiExpAdapter;


	public Emoji_ExpView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	public Emoji_ExpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public Emoji_ExpView(Context context, String[] array) {
		super(context);
		this.context = context;
		this.emojis = array;
		init();
	}

	/**
	 * Landscape uses a 68dp pager and 12 columns, portrait 136dp and 6 columns. The cast requires
	 * the pager to sit inside a RelativeLayout in the inflated layout.
	 */
	public void onConfigurationChangedView(boolean isLandsp){
		//设置表情区域高度
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) normal_VP.getLayoutParams();
		if (isLandsp){
			params.height = Tools.dp2Px(context,68.0F);
		}else{
			params.height = Tools.dp2Px(context,136.0F);
		}
		normal_VP.setLayoutParams(params);

		// grids is null when no array was given, so only the height is applied then.
		if (grids == null || grids.size() == 0){
			return;
		}

		for (int j = 0;j<grids.size();j++){
			if (isLandsp){
				grids.get(j).setNumColumns(12);
			}else{
				grids.get(j).setNumColumns(6);
			}
		}

	}
	private void init(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.normal_viewpager,this);
		normal_VP = (ViewPager) findViewById(R.id.normal_VP);
		page_select_dot = (LinearLayout) findViewById(R.id.page_select_dot);

		initViewPager();
	}

	private void initViewPager(){
		if(emojis == null || emojis.length == 0){
			return;
		}
		List<String> allExpressions = Arrays.asList(emojis);
		List<List<String>> expGroup = ExpressionUtil.groupListByQuantity(allExpressions,23);
		dots = new ArrayList<>();
		for (int i = 0;i<expGroup.size();i++){
			ImageView dot = (ImageView) LayoutInflater.from(context).inflate(R.layout.select_dot,null);
			dots.add(dot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,20);
			params.setMargins(0,0,10,0);
			dot.setLayoutParams(params);
			// Dots are appended in group order, so dot i matches page i; each is 20 by 20 pixels
			// with a 10 pixel right margin.
			page_select_dot.addView(dot);
		}

		grids = new ArrayList<>();
		//根據具體數據集合進行容器分裝
		for (int j = 0;j<expGroup.size();j++){
			GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.expression_grid,null);
			//判断是不是横屏
			if (Tools.isLandscape(context)){
				grid.setNumColumns(12);
			}
			// A final local adapter per grid lets each click handler read from its own group, so
			// pos is the index inside that page.
			final EmojiExpAdapter emojiExpAdapter = new EmojiExpAdapter(context,expGroup.get(j));
			grid.setAdapter(emojiExpAdapter);
			grids.add(grid);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					//回调获取点击的表情
					emojiItemClickListener.emojiItemClick(emojiExpAdapter.getItem(pos));
				}
			});
		}
		normal_VP.setAdapter(new NormalPagerAdapter());
		normal_VP.setOnPageChangeListener(new NormalGuidePageChangeListener());
		selectDot(0);
	}

	/**
	 * Rebuilds everything: old dots are removed, new grids and a new pager adapter replace the old
	 * ones, and the first dot is selected. There is no empty check here, so callers filter empty
	 * arrays first, as EmojiExpressionView.initHistoryExp does.
	 */
	public void initHistoryEmoji(String[] emojis){
		this.emojis = emojis;
		List<List<String>> expGroup = ExpressionUtil.groupListByQuantity(Arrays.asList(emojis),23);
		page_select_dot.removeAllViews();
		dots = new ArrayList<>();
		for (int i = 0;i<expGroup.size();i++){
			ImageView dot = (ImageView) LayoutInflater.from(context).inflate(R.layout.select_dot,null);
			dots.add(dot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,20);
			params.setMargins(0,0,10,0);
			dot.setLayoutParams(params);
			page_select_dot.addView(dot);
		}

		grids = new ArrayList<>();
		//根據具體數據集合進行容器分裝
		for (int j = 0;j<expGroup.size();j++){
			GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.expression_grid,null);
			//判断是不是横屏
			if (Tools.isLandscape(context)){
				grid.setNumColumns(12);
			}
			final EmojiExpAdapter emojiExpAdapter = new EmojiExpAdapter(context,expGroup.get(j));
			grid.setAdapter(emojiExpAdapter);
			grids.add(grid);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					//回调获取点击的表情
					emojiItemClickListener.emojiItemClick(emojiExpAdapter.getItem(pos));
				}
			});
		}
		normal_VP.setAdapter(new NormalPagerAdapter());
		normal_VP.setOnPageChangeListener(new NormalGuidePageChangeListener());
		selectDot(0);
	}

	public List<GridView> getGrids() {
		return grids;
	}

	/**
	 * Gives the dot at position the chosen image and every other dot the normal one.
	 */
	private void selectDot(int position){
		for (int j=0;j<dots.size();j++){
			if (j == position){
				dots.get(j).setImageResource(com.dorlanor.R.drawable.dot_chosed);
			}else {
				dots.get(j).setImageResource(com.dorlanor.R.drawable.dot_nor);
			}
		}
	}

	class NormalGuidePageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
				selectDot(position);
		}
	}
	/**
	 * Pages are the GridView objects themselves: instantiateItem adds the grid and returns it as
	 * the key, so isViewFromObject is an identity check.
	 */
	class NormalPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return grids.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(grids.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(grids.get(position));
			return grids.get(position);
		}
	}

	public void setEmojiItemClickListener(EmojiItemClickListener listener){
		//回调接口set方法--获取最新设置的表情选择
		emojiItemClickListener = listener;
	}

	//表情点击事件
	public interface EmojiItemClickListener{
		void emojiItemClick(String emotion);
	}
}
