/*
 * Builds one detail page per InfoBarItem for a ViewPager and picks the view class from the item's
 * m_OrigPoitype: carpool, snapshot or moment, experience, or the general POI detail. Each page is
 * set up for the current state of upAndDownView and gets arrow buttons based on its place in the
 * list. A page starts its delayed load only when it is the current page, the device is in portrait
 * and the panel is hidden. Built pages are cached by position in sparseArray. onDestroyItem drops
 * each page from the cache and detaches what newView attached, and recycleView discards the cache.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;
import com.synoria.views.BoobuzItemView;
import com.synoria.views.DetailInfoItemView;
import com.synoria.views.ExperienceItemView;
import com.synoria.views.PoiDetailViews.TripSharingItemView;
import com.synoria.views.UpAndDownRelativeLayout;

import java.util.List;

public class DetailPagerAdapter extends BasePagerAdapter<InfoBarItem> {
	/**
	 * The same list object is handed to setItems, so next_poiId values written in newView show up
	 * in the adapter's items.
	 */
	private List<InfoBarItem> mList;
	private DetailViewCallBack detailCallback;
	private DetailInfoItemView.DetailItemClickListener clickListener;
	/**
	 * Index of the page the pager opens on; only that page triggers lazyData.
	 */
	private int currPos;
	private boolean isSlide = true;
	private int transToolType;
	private UpAndDownRelativeLayout upAndDownView;
	private ViewPager viewPager;
	/**
	 * Maps position to live page view; it becomes null after a recycleView call on a non-empty
	 * map.
	 */
	SparseArray<View> sparseArray;

	public DetailPagerAdapter(Context context, List<InfoBarItem> list, DetailViewCallBack detailCallback,
							  DetailInfoItemView.DetailItemClickListener clickListener, UpAndDownRelativeLayout upAndDownView,
							  int currPos, boolean isSlide, int transToolType, ViewPager vp) {
		super();
		this.upAndDownView = upAndDownView;
		this.viewPager = vp;
		this.detailCallback = detailCallback;
		this.clickListener = clickListener;
		this.currPos = currPos;
		mList = list;
		this.isSlide = isSlide;
		this.transToolType = transToolType;
		sparseArray = new SparseArray<>();
		setItems(list);
	}

	@SuppressWarnings("static-access")
	@Override
	public View newView(Context context, int position, InfoBarItem item) {

		// Bubble's arrow display logic
		boolean isShowLeftBtn, isShowRightBtn;
		// Arrows point only to neighbours that exist: with 3 items, position 0 shows only the
		// right arrow, position 2 only the left and position 1 both; a single item shows none.
		int size = mList.size();
		if (size > 1) {
			// more than 1 item
			if (position == 0) {
				// right arrow display
				isShowLeftBtn = false;
				isShowRightBtn = true;
			} else if (position == (size - 1)) {
				// display left arrow
				isShowLeftBtn = true;
				isShowRightBtn = false;
			} else {
				// both display
				isShowLeftBtn = true;
				isShowRightBtn = true;
			}
		} else {
			// banish the arrow to display
			isShowLeftBtn = false;
			isShowRightBtn = false;
		}
		if (item.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ) {
			// 拼车
			BoobuzItemView boobuzItemView = new BoobuzItemView(context, item,
					detailCallback, clickListener, isShowLeftBtn, isShowRightBtn, currPos,isSlide,transToolType);
			boobuzItemView.setTag(position);
			boobuzItemView.getDetailInfo();
			// With the panel shown, the page scrolls inside upAndDownView. Otherwise it is pushed
			// down by 60dp, sized with getShowMaxH, and shows its top info fully opaque at once.
			if(upAndDownView.isShow())
			{
				boobuzItemView.setTopInfoAlpha(0);//先设为0，等到closet的时候再显示
				boobuzItemView.showBottom(true);
				boobuzItemView.setInnerScrollParent(upAndDownView);
			}
			else
			{
				boobuzItemView.setViewPagerMargTop(Tools.dp2Px(context,60), upAndDownView.getShowMaxH());
				boobuzItemView.setTopInfoAlpha(255);
				boobuzItemView.showBottom(false);
			}
			boobuzItemView.initViewP(Tools.getScreenWidth(context), upAndDownView.getShowMaxH());
			boobuzItemView.addTrafficToolChangeListener();
			// Only the page at currPos calls lazyData(300), and only in portrait with the panel
			// hidden.
			if(!upAndDownView.isShow() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && currPos == position){
				boobuzItemView.lazyData(300);
			}
			if (sparseArray != null)
				sparseArray.put(position, boobuzItemView);
			return boobuzItemView;
		}else if (item.m_OrigPoitype == Constant.POI_TYPE_SNAPSHOT||item.m_OrigPoitype == Constant.POI_TYPE_MOMENT) {
			// 体验分享
			ExperienceItemView footprintItemView = new ExperienceItemView(context, item, isShowLeftBtn,
					isShowRightBtn, currPos,isSlide, detailCallback,
					clickListener,transToolType,position);
			if(upAndDownView.isShow())
			{
				footprintItemView.setTopInfoAlpha(0);//先设为0，等到closet的时候再显示
				footprintItemView.showBottomView(true);
				footprintItemView.setInnerScrollParent(upAndDownView);
			}
			else
			{
				footprintItemView.setViewPagerMargTop(Tools.dp2Px(context,60), upAndDownView.getShowMaxH());
				footprintItemView.setTopInfoAlpha(255);
				footprintItemView.showBottomView(false);
			}
			footprintItemView.initViewP(Tools.getScreenWidth(context), upAndDownView.getShowMaxH());
			footprintItemView.addListener();
			footprintItemView.setTag(position);
			if(!upAndDownView.isShow() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && currPos == position){
				footprintItemView.lazyData(300);
			}
			if (sparseArray != null)
				sparseArray.put(position, footprintItemView);
			return footprintItemView;
		}else if (item.m_OrigPoitype == Constant.POI_TYPE_EXPERIENCE) {
			TripSharingItemView footprintItemView = new TripSharingItemView(context,item, isShowLeftBtn,
					isShowRightBtn,currPos, isSlide,position, clickListener, detailCallback);
			footprintItemView.setTag(position);
			if(upAndDownView.isShow())
			{
				footprintItemView.setTopInfoAlpha(0);//先设为0，等到closet的时候再显示
				footprintItemView.showBottomView(true);
				footprintItemView.setInnerScrollParent(upAndDownView);
			}
			else
			{
				footprintItemView.setViewPagerMargTop(Tools.dp2Px(context,60), upAndDownView.getShowMaxH());
				footprintItemView.setTopInfoAlpha(255);
				footprintItemView.showBottomView(false);
			}
			footprintItemView.initViewP(Tools.getScreenWidth(context), upAndDownView.getShowMaxH());
			if(!upAndDownView.isShow() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && currPos == position){
				footprintItemView.lazyData(300);
			}
			if (sparseArray != null)
				sparseArray.put(position, footprintItemView);
			return footprintItemView;
		} else {

			// Links each general item to the following item's id and type, wrapping the last back
			// to the first: with 3 items, item 2 points to item 0 and item 1 to item 2. Only items
			// that reach this branch are written, and only when their page is built.
			if (mList != null) {
				if (position == mList.size() - 1) {
					mList.get(position).next_poiId = mList.get(0).m_nPoiId;
					mList.get(position).next_poiType = mList.get(0).m_OrigPoitype;
				} else {
					mList.get(position).next_poiId = mList.get(position + 1).m_nPoiId;
					mList.get(position).next_poiType = mList.get(position + 1).m_OrigPoitype;
				}
			}

			DetailInfoItemView detailView = new DetailInfoItemView(context, item, detailCallback,
					clickListener, isShowLeftBtn, isShowRightBtn, currPos,isSlide, transToolType);
			detailView.setTag(position);
			detailView.getDetailInfo();
			if(upAndDownView.isShow())
			{
				detailView.setTopInfoAlpha(0);//先设为0，等到closet的时候再显示
				detailView.showBottomView(true);
				detailView.setInnerScrollParent(upAndDownView);
			}
			else
			{
				detailView.setViewPagerMargTop(Tools.dp2Px(context,60),upAndDownView.getShowMaxH());
				detailView.setTopInfoAlpha(255);
				detailView.showBottomView(false);
			}
			// Only the general detail view gets the ViewPager as its horizontal scroll parent.
			detailView.setHorizontalScrollParent(viewPager);
			detailView.initViewP(Tools.getScreenWidth(context),upAndDownView.getShowMaxH() );
			detailView.addListener();
			detailView.addFlushDataListener();
			// Landmark items never start the delayed load here.
			if(!(upAndDownView.isShow()) && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && (currPos == position) && !item.isLandMark){
				detailView.lazyData(300);
			}
			if (sparseArray != null)
				sparseArray.put(position, detailView);
			return detailView;
		}
	}

	public SparseArray<View> getViewList() {
		return sparseArray;
	}

	/**
	 * Returns null when no page is cached at that position. Must not be called after recycleView
	 * has set the map to null.
	 */
	public View getView(int position) {
		return sparseArray.get(position);
	}

	@Override
	public void onDestroyItem(int position, InfoBarItem object, View view) {

		// The null check covers calls made after recycleView.
		if (sparseArray != null && sparseArray.size() > 0) {
			sparseArray.remove(position);
		}

		// Each branch removes the listeners and pending runnables that its newView branch set up,
		// then recycles the view; TripSharingItemView only needs recycling.
		if (view instanceof DetailInfoItemView) {
			DetailInfoItemView detailInfoItemView = (DetailInfoItemView) view;
			detailInfoItemView.removeLazyRunn();
			detailInfoItemView.removeGetDetailRunn();
			detailInfoItemView.removeListener();
			detailInfoItemView.removeFlushDataListener();
			detailInfoItemView.recycleView();
		} else if (view instanceof BoobuzItemView) {
			BoobuzItemView boobuzDetailItmView = (BoobuzItemView) view;
			boobuzDetailItmView.removeLazyRunn();
			boobuzDetailItmView.removeTrafficChangeListener();
			boobuzDetailItmView.recycleView();
		} else if (view instanceof ExperienceItemView) {
			ExperienceItemView footprintItemView = (ExperienceItemView) view;
			footprintItemView.removeListener();
			footprintItemView.recycleView();
		}
		else if (view instanceof TripSharingItemView) {
			TripSharingItemView footprintItemView = (TripSharingItemView) view;
			footprintItemView.recycleView();
		}
	}

	public void recycleView() {
		// An empty map is left in place, so newView keeps caching after that call. A non-empty map
		// is cleared and dropped, after which new pages are no longer cached.
		if (sparseArray.size() > 0) {
			for (int i = 0; i < sparseArray.size(); i++) {
				int key = sparseArray.keyAt(i);
				View view = sparseArray.get(key);
			}
			sparseArray.clear();
			sparseArray = null;
		}
	}
}
