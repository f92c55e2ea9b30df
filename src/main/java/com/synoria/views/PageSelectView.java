/*
 * Shows a row of page indicator items and marks one of them as selected. setPageCount inflates the
 * items and selects the first; setSelectIndex then moves the selection, using prePosition to
 * deselect the previous item.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.buz.R;

import java.util.ArrayList;
import java.util.List;

public class PageSelectView extends LinearLayout {

    public PageSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
    }

    public PageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
    }

    public PageSelectView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    private List<View> viewList = new ArrayList<View>();
    private int prePosition = 0;
    
    private LayoutInflater mInflater;
    /**
     * Any exception is swallowed. With an out-of-range index the previous item is already
     * deselected when get throws, so no item stays selected and prePosition is unchanged. Before
     * setPageCount has run, the first get throws and nothing changes.
     */
    public void setSelectIndex(int postion){
        try{
            viewList.get(prePosition).setSelected(false);
            viewList.get(postion).setSelected(true);
            prePosition = postion;
        }catch (Exception e) {
        }
    }
    
    /**
     * Each call appends pageCount more items; items from earlier calls are not removed.
     */
    public void setPageCount(int pageCount){
        for(int i = 0; i< pageCount; i++){
            View view = mInflater.inflate(R.layout.item_page_select_view, null);
            if(i == 0){
                view.setSelected(true);
            }else{
                view.setSelected(false);
            }
            addView(view);
            viewList.add(i, view);
        }
    }
    
}
