/*
 * Builds an expression keyboard: a ViewPager with one static-expression page followed by six GIF
 * pages, a tab strip whose tabs pick the page, and a separate emoji button. Construction inflates
 * the layout, creates the pages, then wires their clicks. initView must therefore run before
 * clickListener, which uses the pages, tab adapter and emoji button that initView creates. Each
 * child click is passed on to one of three listeners supplied by the owner. These listeners are
 * read from their fields only when the click happens, so the setters may be called at any time
 * before the user taps. Orientation changes are not observed here; the owner passes them in
 * through onConfigurationChangedView.
 */
package com.synoria.chat.views.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synoria.buz.R;
import com.synoria.chat.adapters.ExpressionTabAdapter;
import com.synoria.chat.adapters.ExpressionViewPagerAdapter;
import com.synoria.utils.DateUtils;
import com.synoria.views.RecyclerTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情键盘控件
 */
public class NormalExpressionView extends RelativeLayout {

    private ViewPager viewPager;

    private RecyclerTabLayout tab;
    private ExpressionTabAdapter expressionTabAdapter;





    /**
     * The order in which these pages are added to views fixes their page index: 0 for normal and 1
     * to 6 for gif through gif5.
     */
    private Normal_ExpView normal;
    private Gif_ExpView gif;
    private Gif_ExpView gif1;
    private Gif_ExpView gif2;
    private Gif_ExpView gif3;
    private Gif_ExpView gif4;
    private Gif_ExpView gif5;

    private List<View> views;
    private Context context;
    private ExpItemClickListener expItemClickListener;
    private GifItemClickListener gifItemClickListener;
    private EmojiClickListener emojiClickListener;

    private ImageView emoji;

    @SuppressLint("NewApi")
    public NormalExpressionView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NormalExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NormalExpressionView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout and returns this view, so
        // view.findViewById here and the plain findViewById calls below search the same tree.
        View view = inflater.inflate(R.layout.normal_expression_view, this);
        initView(view);
        clickListener();
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        tab = (RecyclerTabLayout) findViewById(R.id.tab);

        emoji = (ImageView) findViewById(R.id.emoji);
        normal = new Normal_ExpView(context);
        // Each GIF page gets its own image array and name array from Expressions.
        gif = new Gif_ExpView(context, Expressions.gifExpressions, Expressions.gifExpressionNames);
        gif1 = new Gif_ExpView(context, Expressions.gifExpressions1, Expressions.gifExpressionNames1);
        gif2 = new Gif_ExpView(context, Expressions.gifExpressions2, Expressions.gifExpressionNames2);
        gif3 = new Gif_ExpView(context, Expressions.gifExpressions3, Expressions.gifExpressionNames3);
        gif4 = new Gif_ExpView(context, Expressions.gifExpressions4, Expressions.gifExpressionNames4);
        gif5 = new Gif_ExpView(context, Expressions.gifExpressions5, Expressions.gifExpressionNames5);
        views = new ArrayList<>();
        views.add(normal);
        views.add(gif);
        views.add(gif1);
        views.add(gif2);
        views.add(gif3);
        views.add(gif4);
        views.add(gif5);
        ExpressionViewPagerAdapter expressionViewPagerAdapter = new ExpressionViewPagerAdapter(views);
        viewPager.setAdapter(expressionViewPagerAdapter);

        // Uses tab_imgs when DateUtils.isDayNight() returns true, otherwise tab_imgs_night; either
        // array must list its tabs in page order, because a tab's position is used directly as the
        // page index.
        if (DateUtils.isDayNight()) {
            expressionTabAdapter = new ExpressionTabAdapter(context, Expressions.tab_imgs);
        } else {
            expressionTabAdapter = new ExpressionTabAdapter(context, Expressions.tab_imgs_night);
        }


        tab.setUpWithAdapterAndViewPager(expressionTabAdapter, viewPager);
        tab.setAutoSelectionMode(false);
        tab.setCurrentItem(0,false);
    }

    private void clickListener() {


        // Passes on the id and text of a tapped static expression; expItemClickListener must be
        // set before the first tap, since it is called without a null check.
        normal.setExpItemClickListener(new Normal_ExpView.ExpItemClickListener() {
            @Override
            public void expItemClick(int id, String exp) {

                expItemClickListener.expItemClick(id, exp);
            }
        });

        gif.setGifExpressionListener(gifExpressionListener);
        gif1.setGifExpressionListener(gifExpressionListener);
        gif2.setGifExpressionListener(gifExpressionListener);
        gif3.setGifExpressionListener(gifExpressionListener);
        gif4.setGifExpressionListener(gifExpressionListener);
        gif5.setGifExpressionListener(gifExpressionListener);


        expressionTabAdapter.setOnItemClickListener(new ExpressionTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tab position is the page index, so tapping the second tab (position 1) shows
                // gif.
                viewPager.setCurrentItem(position);
            }
        });

        emoji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiClickListener.emojiItemClick();
            }
        });

    }

    public void setExpItemClickListener(ExpItemClickListener expItemClickListener) {
        this.expItemClickListener = expItemClickListener;
    }

    public void setGifItemClickListener(GifItemClickListener gifItemClickListener) {
        this.gifItemClickListener = gifItemClickListener;
    }

    public void setEmojiClickListener(EmojiClickListener emojiClickListener) {
        this.emojiClickListener = emojiClickListener;
    }

    /**
     * This field initializer runs after the RelativeLayout constructor returns but before init(),
     * so it is already non-null when clickListener hands it to all six GIF pages; every GIF tap
     * goes through it to gifItemClickListener.
     */
    Gif_ExpView.GifExpressionListener gifExpressionListener = new Gif_ExpView.GifExpressionListener() {
        @Override
        public void clickGif(String body) {
            gifItemClickListener.gifItemClick(body);
        }
    };


    /**
     * Relays the orientation to all seven pages so each can resize itself; nothing here listens
     * for rotation, so the owner must call this after a configuration change.
     */
    public void onConfigurationChangedView(boolean isLandscape) {
        normal.onConfigurationChangedView(isLandscape);
        gif.onConfigurationChangedView(isLandscape);
        gif1.onConfigurationChangedView(isLandscape);
        gif2.onConfigurationChangedView(isLandscape);
        gif3.onConfigurationChangedView(isLandscape);
        gif4.onConfigurationChangedView(isLandscape);
        gif5.onConfigurationChangedView(isLandscape);
    }

    public interface ExpItemClickListener {
        void expItemClick(int id, String exp);
    }

    //点击Gif表情
    public interface GifItemClickListener {
        void gifItemClick(String body);
    }

    public interface EmojiClickListener {
        void emojiItemClick();
    }
}
