/*
 * Builds a paged picker of GIF expressions: the image ids and their names are split into groups,
 * and each group becomes one GridView page in a ViewPager, with a row of dots marking the current
 * page. Tapping a cell reports the name at the same index within its group to the registered
 * GifExpressionListener. Page changes flow from the ViewPager through GifGuidePageChangeListener
 * to selectDot. onConfigurationChangedView resizes the pager and regrids every page when the
 * orientation changes. The dots and grids lists are built once in initViewPager and shared by the
 * adapter, the page listener and the rotation handler.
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

public class Gif_ExpView extends LinearLayout{
    private ViewPager gif_VP;
    private LinearLayout page_select_dot;
    private List<ImageView> dots;
    private List<GridView> grids;
    private Context context;
    private Integer[] gifExpressions;
    private String[] gifExpressionNames;
    private GifExpressionListener gifExpressionListener;

    public Gif_ExpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public Gif_ExpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public Gif_ExpView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Both arrays are stored before init runs because initViewPager reads them to build the pages;
     * the other constructors reach init with them still null.
     */
    public Gif_ExpView(Context context,Integer[] gifExpressions,String[] gifExpressionNames) {
        super(context);
        this.context = context;
        this.gifExpressions = gifExpressions;
        this.gifExpressionNames = gifExpressionNames;
        init();
    }

    public void setGifExpressionListener(GifExpressionListener gifExpressionListener){
        this.gifExpressionListener = gifExpressionListener;
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children to it, so findViewById
        // on this view finds the pager and the dot row.
        inflater.inflate(R.layout.normal_viewpager,Gif_ExpView.this);
        gif_VP = (ViewPager) findViewById(R.id.normal_VP);
        page_select_dot = (LinearLayout) findViewById(R.id.page_select_dot);
        initViewPager();
    }

    private void initViewPager() {
        // A null array is read as empty, so the constructors that leave both arrays null
        // build a pager with no pages.
        List<Integer> exps = Arrays.asList(gifExpressions != null ? gifExpressions : new Integer[0]);
        List<String > expNames = Arrays.asList(gifExpressionNames != null ? gifExpressionNames : new String[0]);

        // Names are grouped with the same size of 12, so page i of names lines up item for item
        // with page i of images; the two arrays must match index for index.
        final List<List<Integer>> groupExps = ExpressionUtil.groupListByQuantity(exps, 12);;
        final List<List<String>> groupExpNames = ExpressionUtil.groupListByQuantity(expNames,12);

        dots = new ArrayList<>();
        for (int i = 0; i < groupExps.size(); i++){
            ImageView dot = (ImageView) LayoutInflater.from(context).inflate(R.layout.select_dot, null);
            dots.add(dot);
            // Sizes are raw pixels: each dot is 20 by 20 with a 10 pixel gap on its right.
            LinearLayout.LayoutParams lp = new LayoutParams(20, 20);
            lp.setMargins(0, 0, 10, 0);
            dot.setLayoutParams(lp);
            page_select_dot.addView(dot);
        }

        grids = new ArrayList<>();
        for (int i = 0; i < groupExps.size(); i++) {
            GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.expression_grid, null);
            // Only landscape sets 12 columns here; in portrait the count comes from the grid
            // layout until onConfigurationChangedView sets it.
            if (Tools.isLandscape(context)){
                gridView.setNumColumns(12);
            }
            final List<String> groupExpName = groupExpNames.get(i);
            gridView.setAdapter(new GifExpAdapter(context, groupExps.get(i)));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the index within this page, so it is looked up in this page's
                    // own name group; the listener must be set before any cell is tapped.
                    gifExpressionListener.clickGif(groupExpName.get(position));
                }
            });
            grids.add(gridView);
        }

        gif_VP.setAdapter(new GifPagerAdapter());
        gif_VP.setOnPageChangeListener(new GifGuidePageChangeListener());
        // Highlights the first page's dot at startup; with no pages the dot list is empty and
        // nothing changes.
        selectDot(0);
    }

    public List<GridView> getGrids(){
        return grids;
    }
    class GifGuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * The pages are the prebuilt GridViews themselves: instantiateItem adds the grid for a
     * position and returns it as the key, which is why isViewFromObject compares by identity, and
     * destroyItem removes that same grid so it can be added again later.
     */
    class GifPagerAdapter extends PagerAdapter {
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
            ((ViewPager) container).removeView(grids.get(position));
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(grids.get(position));
            return grids.get(position);
        }
    }

    /**
     * Only the dot at position gets the chosen drawable; every other dot is reset to the normal
     * one.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            if (i == position) {
                dots.get(i).setImageResource(com.dorlanor.R.drawable.dot_chosed);
            } else {
                dots.get(i).setImageResource(com.dorlanor.R.drawable.dot_nor);
            }
        }
    }

    public interface GifExpressionListener{
        void clickGif(String name);
    }

    public void onConfigurationChangedView(boolean isLandscape){
        // The cast expects the pager's parent in the inflated layout to be a RelativeLayout.
        // Landscape halves the height and doubles the columns, so a page of 12 fills one row of 12
        // at 68dp or two rows of 6 at 136dp.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gif_VP.getLayoutParams();
        if (isLandscape){
            lp.height = Tools.dp2Px(context,68);
        }else {
            lp.height = Tools.dp2Px(context,136);
        }
        gif_VP.setLayoutParams(lp);

        for (int j = 0;j < grids.size();j++){
            if(isLandscape){
                grids.get(j).setNumColumns(12);
            }else {
                grids.get(j).setNumColumns(6);
            }
        }
    }
}
