/*
 * A LinearLayout that lets the user toggle any of five star ratings (values 1 to 5) and keeps the
 * chosen values in selectStar. setData must run first: it copies the caller's list, inflates the
 * star layout once, then shows each listed value as selected. After that, each tap flips the
 * tapped star's view and image, adds or removes its value in selectStar, and passes that same list
 * to the ChooseStarCallback.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.buz.R;
import com.synoria.map.ChooseStarCallback;

import java.util.LinkedList;
import java.util.List;

public class HotelStarView extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	/**
	 * Ensures the layout is inflated and added only once, so repeated setData calls do not stack
	 * extra copies of the stars.
	 */
	private boolean isInit = false;
	private LayoutInflater mInflater;
	private View start1,start2,start3,start4,start5;
	private ImageView start1Img,start2Img,start3Img,start4Img,start5Img;
    /**
     * Holds each selected value 1 to 5 at most once, in tap order; the callback gets this live
     * list, which later taps keep changing.
     */
    public List<Integer> selectStar = new LinkedList<Integer>();
    private ChooseStarCallback callback;
	public HotelStarView(Context context) {
		super(context);
	}
	
	public HotelStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HotelStarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called before any other use, because the star views stay null until initView runs
	 * here.
	 */
	public void setData(Context mContext,List<Integer> selectStar,ChooseStarCallback callback){
		this.mContext=mContext;
        if (mInflater==null) {
            mInflater=LayoutInflater.from(mContext);
        }
        // The incoming list is copied before clear(), because a caller passing this.selectStar
        // itself would otherwise have it emptied before addAll.
        List<Integer> incoming = new LinkedList<Integer>(selectStar);
        this.selectStar.clear();
        this.selectStar.addAll(incoming);
        this.callback=callback;
		// initView has to run before initData, which dereferences the star views.
		initView();
        initData();
	}
    
    /**
     * Clears all five stars, then selects those in selectStar; values outside 1 to 5 are ignored
     * and duplicates are harmless. For example, [2, 5] leaves stars 2 and 5 selected.
     */
    public void initData(){
        start1.setSelected(false);
        start1Img.setSelected(false);
        start2.setSelected(false);
        start2Img.setSelected(false);
        start3.setSelected(false);
        start3Img.setSelected(false);
        start4.setSelected(false);
        start4Img.setSelected(false);
        start5.setSelected(false);
        start5Img.setSelected(false);
        for(int i=0;i<selectStar.size();i++){
            switch (selectStar.get(i)) {
            case 1:
                start1.setSelected(true);
                start1Img.setSelected(true);
                break;
            case 2:
                start2.setSelected(true);
                start2Img.setSelected(true);
                break;
            case 3:
                start3.setSelected(true);
                start3Img.setSelected(true);
                break;
            case 4:
                start4.setSelected(true);
                start4Img.setSelected(true);
                break;
            case 5:
                start5.setSelected(true);
                start5Img.setSelected(true);
                break;

            default:
                break;
            }
        }
    }
	/**
	 * Inflates with a null root and then adds the result to this view. The tags 1 to 5 are set,
	 * but onClick chooses the star by view id.
	 */
	private void initView() {
		if (!isInit) {
			isInit=true;
			View view=mInflater.inflate(R.layout.hotel_star_selection, null);
			start1=view.findViewById(R.id.star1);
			start1.setTag(1);
			start2=view.findViewById(R.id.star2);
			start2.setTag(2);
			start3=view.findViewById(R.id.star3);
			start3.setTag(3);
			start4=view.findViewById(R.id.star4);
			start4.setTag(4);
			start5=view.findViewById(R.id.star5);
			start5.setTag(5);
			start1.setOnClickListener(this);
			start2.setOnClickListener(this);
			start3.setOnClickListener(this);
			start4.setOnClickListener(this);
			start5.setOnClickListener(this);

			start1Img=(ImageView) view.findViewById(R.id.star1_img);
			start2Img=(ImageView) view.findViewById(R.id.star2_img);
			start3Img=(ImageView) view.findViewById(R.id.star3_img);
			start4Img=(ImageView) view.findViewById(R.id.star4_img);
			start5Img=(ImageView) view.findViewById(R.id.star5_img);

			addView(view);
		}
	}
	/**
	 * mStar is an int, so each Integer is unboxed and compared by value; the scan keeps the list
	 * free of duplicates.
	 */
	public void addStar(int mStar) {
		boolean isHaveStar=false;
		for (int i = 0; i < selectStar.size(); i++) {
			if (selectStar.get(i)==mStar) {
				isHaveStar=true;
				break;
			}
		}
		if (!isHaveStar) {
			selectStar.add(mStar);
		}
	}
	/**
	 * remove(i) takes an int index, so this removes by position; only the first match is removed.
	 */
	public void removeStar(int mStar) {
		for (int i = 0; i < selectStar.size(); i++) {
			if (selectStar.get(i)==mStar) {
				selectStar.remove(i);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.star1:
			if (start1.isSelected()) {
				start1.setSelected(false);
				start1Img.setSelected(false);
				removeStar(1);
			}
			else{
				start1.setSelected(true);
				start1Img.setSelected(true);
				addStar(1);
			}
            if (callback!=null) {
                callback.chooseStarCallback(selectStar);
            }
			break;
		case R.id.star2:
			if (start2.isSelected()) {
				start2.setSelected(false);
				start2Img.setSelected(false);
				removeStar(2);
			}
			else{
				start2.setSelected(true);
				start2Img.setSelected(true);
				addStar(2);
			}
            if (callback!=null) {
                callback.chooseStarCallback(selectStar);
            }
			break;
		case R.id.star3:
			if (start3.isSelected()) {
				start3.setSelected(false);
				start3Img.setSelected(false);
				removeStar(3);
			}
			else{
				start3.setSelected(true);
				start3Img.setSelected(true);
				addStar(3);
			}
            if (callback!=null) {
                callback.chooseStarCallback(selectStar);
            }
			break;
		case R.id.star4:
			if (start4.isSelected()) {
				start4.setSelected(false);
				start4Img.setSelected(false);
				removeStar(4);
			}
			else{
				start4.setSelected(true);
				start4Img.setSelected(true);
				addStar(4);
			}
            if (callback!=null) {
                callback.chooseStarCallback(selectStar);
            }
			break;
		case R.id.star5:
			if (start5.isSelected()) {
				start5.setSelected(false);
				start5Img.setSelected(false);
				removeStar(5);
			}
			else{
				start5.setSelected(true);
				start5Img.setSelected(true);
				addStar(5);
			}
            if (callback!=null) {
                callback.chooseStarCallback(selectStar);
            }
			break;

		default:
			break;
		}
		
	}
}
