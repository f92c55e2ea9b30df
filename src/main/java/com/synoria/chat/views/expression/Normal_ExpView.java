/*
 * Shows the static expressions as a swipeable set of grid pages, with a row of indicator dots
 * below them. initViewPager splits the shared name and image lists into chunks and builds one
 * GridView and one dot per chunk. It keeps both in lists, which the pager adapter and the page
 * listener index by position. A tapped cell's id and text go to the listener set through
 * setExpItemClickListener. onConfigurationChangedView resizes the pager and switches every grid
 * between 6 and 12 columns.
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

public class Normal_ExpView extends LinearLayout {

    private Context context;

    private ViewPager normal_VP;
    private LinearLayout page_select_dot;

    private List<ImageView> dots;
    private ExpItemClickListener expItemClickListener;
    private List<GridView> grids;

    public Normal_ExpView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public Normal_ExpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public Normal_ExpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.normal_viewpager, this);
        normal_VP = (ViewPager) findViewById(R.id.normal_VP);
        page_select_dot = (LinearLayout) findViewById(R.id.page_select_dot);


        initViewPager();
    }

    private void initViewPager() {
        List<String> words = Arrays.asList(Expressions.ImgNames);
        List<Integer> imgs = Arrays.asList(Expressions.Imgs);
        // Both lists are grouped with the same quantity, 23, so chunk k of gridWords and chunk k
        // of gridImgs describe the same page and can be paired in one adapter.
        List<List<String>> gridWords = ExpressionUtil.groupListByQuantity(words, 23);
        List<List<Integer>> gridImgs = ExpressionUtil.groupListByQuantity(imgs, 23);


        // 页面指示点
        dots = new ArrayList<ImageView>();
        for (int i = 0; i < gridImgs.size(); i++) {

            ImageView dot = (ImageView) LayoutInflater.from(context).inflate(R.layout.select_dot, null);
            dots.add(dot);
            // These are the inherited LinearLayout.LayoutParams, in pixels: each dot is 20 by 20
            // with a 10 pixel gap on its right.
            LayoutParams layoutParams = new LayoutParams(20, 20);
            layoutParams.setMargins(0, 0, 10, 0);
            dot.setLayoutParams(layoutParams);
            page_select_dot.addView(dot);


        }

        grids = new ArrayList<GridView>();
        for (int k = 0; k < gridImgs.size(); k++) {
            GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.expression_grid, null);


            // Only landscape is set here, to 12 columns; in portrait the column count comes from
            // the inflated grid layout until onConfigurationChangedView runs.
            if (Tools.isLandscape(context)) {
                grid.setNumColumns(12);
            }

            // Declared final so the click listener below reads its own page's adapter; the
            // position it receives counts from the start of that page, not from the start of the
            // whole list.
            final NormalExpAdapter adapter = new NormalExpAdapter(context, gridImgs.get(k), gridWords.get(k));

            grid.setAdapter(adapter);

            grids.add(grid);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    expItemClickListener.expItemClick(adapter.getItem(position), adapter.getExp(position));


                }
            });

        }
        normal_VP.setAdapter(new NormalPagerAdapter());
        normal_VP.setOnPageChangeListener(new NormalGuidePageChangeListener());
        // ViewPager reports only later page changes to onPageSelected, so the first dot is
        // highlighted here by hand.
        selectDot(0);

    }


    public void onConfigurationChangedView(boolean isLandscape) {
        // The cast requires normal_VP's parent in normal_viewpager to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) normal_VP.getLayoutParams();
        if (isLandscape) {
            params.height = Tools.dp2Px(context, 68);
        } else {
            params.height = Tools.dp2Px(context, 136);
        }
        normal_VP.setLayoutParams(params);


        //切换横竖屏显示几列


        for (int j = 0; j < grids.size(); j++) {

            // Halving the height goes with doubling the columns: a full page of 23 items fills 4
            // rows at 6 columns but only 2 rows at 12.
            if (isLandscape) {
                grids.get(j).setNumColumns(12);
            } else {
                grids.get(j).setNumColumns(6);
            }

        }


    }


    public List<GridView> getGrids() {
        return grids;
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            if (i == position) {
                dots.get(i).setImageResource(com.dorlanor.R.drawable.dot_chosed);
            } else {
                dots.get(i).setImageResource(com.dorlanor.R.drawable.dot_nor);
            }
        }
    }

    class NormalGuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int postion) {
            selectDot(postion);
        }

    }


    /**
     * The pages are the prebuilt grids themselves. instantiateItem adds grids[position] and
     * returns it as the key, which is why isViewFromObject can compare by identity. destroyItem
     * only detaches the grid, so the same GridView is added again when the user swipes back.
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
            ((ViewPager) container).removeView(grids.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(grids.get(position));
            return grids.get(position);
        }
    }


    //点击表情
    public interface ExpItemClickListener {
        void expItemClick(int id, String exp);
    }

    public void setExpItemClickListener(ExpItemClickListener expItemClickListener) {
        this.expItemClickListener = expItemClickListener;
    }
}
