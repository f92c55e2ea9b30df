/*
 * Shows a tabbed, paged emoji picker whose first page holds recently used emojis read from
 * ExpressionOperDb and whose other pages hold the eight fixed sets in Expressions. Building the
 * view loads and sorts the history, creates one Emoji_ExpView per page, links a tab strip to the
 * ViewPager, and then attaches one shared click listener to every page. A click goes to the outer
 * listener first and, unless it is the delete key, is stored as the newest entry, after which the
 * history is trimmed and a broadcast announces the change. initHistoryExp lets the owner refresh
 * the history page with new data.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.buz.R;
import com.synoria.chat.adapters.ExpressionTabAdapter;
import com.synoria.chat.adapters.ExpressionViewPagerAdapter;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.db.ExpressionOperDb;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.RecyclerTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmojiExpressionView extends LinearLayout{
	private RecyclerTabLayout tab;
	private ViewPager viewPager;
	private List<View> views;
	private ImageView back;
	private Context context;
	private List<Emoji_ExpView> viewList = new ArrayList<>();
	private OnBackClickListener onBackClickListener;
	private EmojiExpressionItemClickListener emojiExpressionItemClickListener;
	/**
	 * Pages in order: emoji_hitory is page 0 and emoji_1 to emoji_8 are pages 1 to 8.
	 */
	private Emoji_ExpView emoji_1,emoji_2,emoji_3,emoji_4,emoji_5,emoji_6,emoji_7,emoji_8,emoji_hitory;
	private ExpressionTabAdapter expressionTabAdapter;
	/**
	 * Encodings of recent emojis, newest first; stays null when the database returns no list,
	 * which leaves the history page without grids.
	 */
	private String[] historyExpsArray;

	public EmojiExpressionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public EmojiExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EmojiExpressionView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.emoji_expression_view,this);
		initView(view);
		clickListener();
	}

	private void initView(View view){
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		tab = (RecyclerTabLayout)view.findViewById(R.id.tab);
		back = (ImageView) view.findViewById(R.id.back);

		views = new ArrayList<>();

		//查询历史表情
		List<ExpressionBean> beans = ExpressionOperDb.getInstance().getHistoryExp();
		if (null != beans){
			//按时间降序排列
			Collections.sort(beans, new Comparator<ExpressionBean>() {
				@Override
				public int compare(ExpressionBean lhs, ExpressionBean rhs) {
					// Returns 1 when lhs is older, so larger times sort first: times 5 and 9 come
					// out as 9, then 5.
					return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() == rhs.getTime() ? 0 : -1);
				}
			});
			historyExpsArray = new String[beans.size()];
			for (int i=0;i<beans.size();i++){
				historyExpsArray[i] = beans.get(i).getEncoding();
			}
		}

		emoji_hitory = new Emoji_ExpView(context,historyExpsArray);
		emoji_1 = new Emoji_ExpView(context,Expressions.full_emoji_1);
		emoji_2= new Emoji_ExpView(context,Expressions.full_emoji_2);
		emoji_3 = new Emoji_ExpView(context,Expressions.full_emoji_3);
		emoji_4 = new Emoji_ExpView(context,Expressions.full_emoji_4);
		emoji_5 = new Emoji_ExpView(context,Expressions.full_emoji_5);
		emoji_6 = new Emoji_ExpView(context,Expressions.full_emoji_6);
		emoji_7 = new Emoji_ExpView(context,Expressions.full_emoji_7);
		emoji_8 = new Emoji_ExpView(context,Expressions.full_emoji_8);
		views.add(emoji_hitory);
		views.add(emoji_1);
		views.add(emoji_2);
		views.add(emoji_3);
		views.add(emoji_4);
		views.add(emoji_5);
		views.add(emoji_6);
		views.add(emoji_7);
		views.add(emoji_8);
		ExpressionViewPagerAdapter expressionViewPagerAdapter = new ExpressionViewPagerAdapter(views);
		viewPager.setAdapter(expressionViewPagerAdapter);

		// Picks one of two tab icon sets based on DateUtils.isDayNight().
		if (DateUtils.isDayNight()){
			expressionTabAdapter = new ExpressionTabAdapter(context, Expressions.tab_emoji_imgs);
		}else{
			expressionTabAdapter = new ExpressionTabAdapter(context,Expressions.tab_emoji_imgs_night);
		}
		tab.setUpWithAdapterAndViewPager(expressionTabAdapter,viewPager);
		tab.setAutoSelectionMode(false);
		//如果最近表情为空，则显示第一页表情
		if (null == beans || beans.size() == 0){
			// Index 1 skips the history page at index 0, so an empty history never opens on a
			// blank page.
			tab.setCurrentItem(1,false);
		}else {
			tab.setCurrentItem(0,false);
		}
	}

	/**
	 * Null or empty arrays are ignored, so they never clear the history page; otherwise the
	 * history page rebuilds its grids and dots from the new array.
	 */
	public void initHistoryExp(String[] emojis){
		if (emojis == null || emojis.length == 0){
			return;
		}
		historyExpsArray = emojis;
		emoji_hitory.initHistoryEmoji(emojis);
	}

	public List<View> getViews() {
		return views;
	}

	/**
	 * Every page shares the emojiItemClickListener field; it is already set here because field
	 * initializers run before the constructor body calls init.
	 */
	private void clickListener(){

		emoji_hitory.setEmojiItemClickListener(emojiItemClickListener);
		emoji_1.setEmojiItemClickListener(emojiItemClickListener);
		emoji_2.setEmojiItemClickListener(emojiItemClickListener);
		emoji_3.setEmojiItemClickListener(emojiItemClickListener);
		emoji_4.setEmojiItemClickListener(emojiItemClickListener);
		emoji_5.setEmojiItemClickListener(emojiItemClickListener);
		emoji_6.setEmojiItemClickListener(emojiItemClickListener);
		emoji_7.setEmojiItemClickListener(emojiItemClickListener);
		emoji_8.setEmojiItemClickListener(emojiItemClickListener);


		expressionTabAdapter.setOnItemClickListener(new ExpressionTabAdapter.OnItemClickListener(){
			@Override
			public void onItemClick(int position) {
				// A tab click moves the pager to the same index, so the tab icon order must match
				// the page order built in initView.
				viewPager.setCurrentItem(position);
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClickListener.backClick();
			}
		});
	}

	/**
	 * The outer listener is called before the database work, so it sees every click, including the
	 * delete key.
	 */
	Emoji_ExpView.EmojiItemClickListener emojiItemClickListener = new Emoji_ExpView.EmojiItemClickListener() {
		//继承接口类，创建获取点击表情的事件
		@Override
		public void emojiItemClick(String emojiString) {
			//回调传递给外部监听者
			emojiExpressionItemClickListener.emojiExpressionItemClick(emojiString);
			// The delete key is forwarded but never stored in the history.
			if (!emojiString.equals("delete")){
				//如果包含，则删除
				if (ExpressionOperDb.getInstance().isExist(emojiString)){
					ExpressionOperDb.getInstance().delete(emojiString);
				}
				//更新時間重新插入數據
				ExpressionBean bean = new ExpressionBean();
				// Deleting any existing row first keeps one row per encoding, and the current time
				// moves it to the front once the list is sorted newest first.
				bean.setEncoding(emojiString);
				bean.setTime(System.currentTimeMillis());
				ExpressionOperDb.getInstance().insert(bean);

				//如果最近表情超过46个，甩掉多余的
				List<ExpressionBean> allBeans = ExpressionOperDb.getInstance().getHistoryExp();
				Collections.sort(allBeans, new Comparator<ExpressionBean>() {
					@Override
					public int compare(ExpressionBean lhs, ExpressionBean rhs) {
						return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() == rhs.getTime() ? 0 : -1);
					}
				});
				// Keeps indices 0 to 45, the 46 newest; with 48 entries the loop deletes indices
				// 46 and 47, the two oldest.
				for (int i=0;i<allBeans.size();i++){
					if (i>= 46){
						String encoding = allBeans.get(i).getEncoding();
						ExpressionOperDb.getInstance().delete(encoding);
					}
				}

				//发送广播，通知刷新最近表情ui
				Intent intent = new Intent("com.action.recent_emoji_change");
				SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
			}
		}
	};

	/**
	 * Passes the orientation to all nine pages so each resizes its pager and grid columns.
	 */
	public void onConfigurationChangedView(boolean isLandscape){
		emoji_hitory.onConfigurationChangedView(isLandscape);
		emoji_1.onConfigurationChangedView(isLandscape);
		emoji_2.onConfigurationChangedView(isLandscape);
		emoji_3.onConfigurationChangedView(isLandscape);
		emoji_4.onConfigurationChangedView(isLandscape);
		emoji_5.onConfigurationChangedView(isLandscape);
		emoji_6.onConfigurationChangedView(isLandscape);
		emoji_7.onConfigurationChangedView(isLandscape);
		emoji_8.onConfigurationChangedView(isLandscape);

	}

	public void setOnBackClickListener(OnBackClickListener listener){
		onBackClickListener = listener;
	}
	public void setEmojiExpressionItemClickListener(EmojiExpressionItemClickListener listener){
		emojiExpressionItemClickListener = listener;
	}

	public interface OnBackClickListener{
		void backClick();
	}
//回调传递过去，在获取点击的表情，在处理点击事件
	public interface EmojiExpressionItemClickListener{
		void emojiExpressionItemClick(String emojiString);
	}
}
