/*
 * Hosts a tabbed expression keyboard: a ViewPager holds a recent-emoji page, a page of normal
 * expressions and eight full emoji pages, and a RecyclerTabLayout with one icon per page switches
 * between them. Emoji taps from every Emoji_ExpView page go through one shared listener. It
 * forwards the encoding to the host, records it in ExpressionOperDb as recently used, trims the
 * history and broadcasts a change. Taps on the normal page are forwarded together with their image
 * resource. init inflates the layout and builds the pages before it wires the listeners, because
 * the tab adapter exists only after initView has run.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

public class MomentExpressionView extends LinearLayout{
    private ViewPager viewPager;
    private RecyclerTabLayout tab;

    /**
     * Page 0, built from the stored history at construction time; tapping an emoji does not
     * rebuild it in this class.
     */
    public Emoji_ExpView emoji_hitory;
    private Normal_ExpView normal;
    private Context context;
    private List<View> viewList = new ArrayList<>();
    private Emoji_ExpView emoji_1,emoji_2,emoji_3,emoji_4,emoji_5,emoji_6,emoji_7,emoji_8;
    private List<View> views;
    private ExpressionTabAdapter expressionTabAdapter;
    private String[] historyExpsArray;
    public MomentExpressionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public MomentExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MomentExpressionView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.moment_expression_view,MomentExpressionView.this);
        initView(view);
        clickListener();
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tab = (RecyclerTabLayout) findViewById(R.id.tab);
        views = new ArrayList<>();
        // Recent emoji are ordered newest first: the comparator returns 1 when lhs is older, so
        // larger times sort earlier.
        List<ExpressionBean> list = ExpressionOperDb.getInstance().getHistoryExp();
        if (list!=null){
            Collections.sort(list, new Comparator<ExpressionBean>() {
                @Override
                public int compare(ExpressionBean lhs, ExpressionBean rhs) {
                    return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() == rhs.getTime() ? 0 : -1);
                }
            });
            // A null history leaves historyExpsArray null, and that null is what the history page
            // receives.
            historyExpsArray = new String[list.size()];
            for (int i=0;i< list.size();i++){
                historyExpsArray[i] = list.get(i).getEncoding();
            }
        }
        emoji_hitory = new Emoji_ExpView(context,historyExpsArray);
        normal = new Normal_ExpView(context);
        emoji_1 = new Emoji_ExpView(context,Expressions.full_emoji_1);
        emoji_2 = new Emoji_ExpView(context,Expressions.full_emoji_2);
        emoji_3 = new Emoji_ExpView(context,Expressions.full_emoji_3);
        emoji_4 = new Emoji_ExpView(context,Expressions.full_emoji_4);
        emoji_5 = new Emoji_ExpView(context,Expressions.full_emoji_5);
        emoji_6 = new Emoji_ExpView(context,Expressions.full_emoji_6);
        emoji_7 = new Emoji_ExpView(context,Expressions.full_emoji_7);
        emoji_8 = new Emoji_ExpView(context,Expressions.full_emoji_8);
        // The order of these adds fixes the page indexes: 0 is history, 1 is normal, and 2 to 9
        // are the eight emoji sets. Tab position i selects page i through the tab listener, so the
        // tab icons must follow this same order.
        views.add(emoji_hitory);
        views.add(normal);
        views.add(emoji_1);
        views.add(emoji_2);
        views.add(emoji_3);
        views.add(emoji_4);
        views.add(emoji_5);
        views.add(emoji_6);
        views.add(emoji_7);
        views.add(emoji_8);
        ExpressionViewPagerAdapter adapter = new ExpressionViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        // When isDayNight returns true the normal tab icons are used; when it returns false the
        // night set is used.
        if(DateUtils.isDayNight()){
            expressionTabAdapter = new ExpressionTabAdapter(context,Expressions.tab_moment_exp_imgs);
        }else {
            expressionTabAdapter = new ExpressionTabAdapter(context,Expressions.tab_moment_exp_imgs_night);
        }

        tab.setUpWithAdapterAndViewPager(expressionTabAdapter, viewPager);
        tab.setAutoSelectionMode(false);

        // With no history the keyboard opens on page 1, the normal expressions, instead of on an
        // empty recent page.
        if (list == null || list.size()==0){
            tab.setCurrentItem(1,false);
        }else {
            tab.setCurrentItem(0,false);
        }
    }

    private void clickListener(){
        emoji_hitory.setEmojiItemClickListener(itemClickListener);
        normal.setExpItemClickListener(expItemClickListener);
        emoji_1.setEmojiItemClickListener(itemClickListener);
        emoji_2.setEmojiItemClickListener(itemClickListener);
        emoji_3.setEmojiItemClickListener(itemClickListener);
        emoji_4.setEmojiItemClickListener(itemClickListener);
        emoji_5.setEmojiItemClickListener(itemClickListener);
        emoji_6.setEmojiItemClickListener(itemClickListener);
        emoji_7.setEmojiItemClickListener(itemClickListener);
        emoji_8.setEmojiItemClickListener(itemClickListener);

        // Tapping a tab moves the pager to the page with the same index.
        expressionTabAdapter.setOnItemClickListener(new ExpressionTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
    }

    public interface ExpressionItemClickListener{
        void expressionItemClick(int imgRes,String encode);
    }

    private ExpressionItemClickListener expressionItemClickListener;
    /**
     * Like itemClickListener below, this is a field initializer, so it runs before any constructor
     * body and is already set when init calls clickListener. It calls the outer listener directly,
     * so that listener must be set before the normal page is tapped.
     */
    Normal_ExpView.ExpItemClickListener expItemClickListener = new Normal_ExpView.ExpItemClickListener() {
        @Override
        public void expItemClick(int resId,String encode) {
            expressionItemClickListener.expressionItemClick(resId,encode);
        }
    };

    public void setExpressionItemClickListener(ExpressionItemClickListener expressionItemClickListener){
        this.expressionItemClickListener = expressionItemClickListener;
    }


    private EmojiItemClickListener emojiItemClickListener;
    public interface EmojiItemClickListener{
        void emojiItemClick(String encoding);
    }
    public void setEmojiItemClickListener(EmojiItemClickListener emojiItemClickListener){
        this.emojiItemClickListener = emojiItemClickListener;
    }

    Emoji_ExpView.EmojiItemClickListener itemClickListener = new Emoji_ExpView.EmojiItemClickListener() {
        @Override
        public void emojiItemClick(String encoding) {
            // The host is told first, even for the delete key; only real emoji are then recorded
            // in the history.
            emojiItemClickListener.emojiItemClick(encoding);
            // 向数据库添加表情
            if(!encoding.equals("delete")){
                // Any earlier row for this encoding is deleted before the insert, so the new row
                // stamped with the current time takes its place.
                if (ExpressionOperDb.getInstance().isExist(encoding))
                {
                    ExpressionOperDb.getInstance().delete(encoding);
                }
                ExpressionBean bean = new ExpressionBean();
                bean.setEncoding(encoding);
                bean.setTime(System.currentTimeMillis());
                ExpressionOperDb.getInstance().insert(bean);
                // The history is read again and sorted newest first so that the trim below drops
                // the oldest entries.
                List<ExpressionBean> list = ExpressionOperDb.getInstance().getHistoryExp();
                Collections.sort(list, new Comparator<ExpressionBean>() {
                    @Override
                    public int compare(ExpressionBean lhs, ExpressionBean rhs) {
                        return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() == rhs.getTime() ? 0 : -1);
                    }
                });
                // 只保留最近使用的46个表情
                for (int i=0;i<list.size();i++){
                    // Indexes 46 and up are removed, keeping 46 entries; for example, with 47
                    // stored only the oldest one, at index 46, is deleted.
                    if (i>=46)
                    {
                        ExpressionOperDb.getInstance().delete(list.get(i).getEncoding());
                    }
                }
                // The broadcast goes through the application context so that receivers elsewhere
                // in the app learn that the recent list changed; this view does not refresh
                // emoji_hitory itself.
                Intent intent = new Intent("com.action.recent_emoji_change");
                SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            }
        }
    };

    /**
     * Passes the orientation on to all ten pages, in pager order.
     */
    public void onConfigurationChangedView(boolean isLandscape){
        emoji_hitory.onConfigurationChangedView(isLandscape);
        normal.onConfigurationChangedView(isLandscape);
        emoji_1.onConfigurationChangedView(isLandscape);
        emoji_2.onConfigurationChangedView(isLandscape);
        emoji_3.onConfigurationChangedView(isLandscape);
        emoji_4.onConfigurationChangedView(isLandscape);
        emoji_5.onConfigurationChangedView(isLandscape);
        emoji_6.onConfigurationChangedView(isLandscape);
        emoji_7.onConfigurationChangedView(isLandscape);
        emoji_8.onConfigurationChangedView(isLandscape);
    }
}
