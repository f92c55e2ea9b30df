/*
 * Builds ViewPager pages for public route options, one PublicTransportInfoItemView per
 * PublicRouteBean. Left and right buttons depend on where the page sits in the list. Only the page
 * at showPos loads its data, and only the first time it is created: it selects the route on the
 * background handler before initializing the view. Created pages are tracked by position in a
 * SparseArray; onDestroyItem removes them and recycleView drops them all.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.synoria.CTopWnd;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.taxi.adapters.BasePagerAdapter;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.PublicTransportInfoItemView;
import com.synoria.views.UpAndDownRelativeLayout;

import java.util.List;

public class TransportInfoPagerAdapter extends BasePagerAdapter<PublicRouteBean> {

	private PublicTransportInfoItemView.PublicTransportItemClickCallback itemClickCallback;
	private int showPos;
	/**
	 * Set once the showPos page has started loading, so recreating that page does not load it
	 * again.
	 */
	private boolean isLoaded;
	private ViewPager viewPager;
	private UpAndDownRelativeLayout upAndDownView;
	private List<PublicRouteBean> mList;
	/**
	 * Maps page position to its live view; it becomes null after recycleView empties it.
	 */
	SparseArray<View> sparseArray;
	public TransportInfoPagerAdapter(Context context, List<PublicRouteBean> items, PublicTransportInfoItemView.PublicTransportItemClickCallback itemClickCallback, int showPos, UpAndDownRelativeLayout upAndDownView) {
		this.itemClickCallback = itemClickCallback;
		this.showPos = showPos;
		this.upAndDownView = upAndDownView;
		this.mList = items;
		setItems(items);
		sparseArray = new SparseArray<>();
	}
	@Override
	public View newView(Context context, int pos, final PublicRouteBean item) {
		int len = mList.size();

		boolean isShowLeftBtn,isShowRightBtn;
		// Example with three routes: page 0 shows only right, page 2 only left, and page 1 both; a
		// single route shows neither.
		if(len > 1){
			if(pos == 0){
				isShowLeftBtn = false;
				isShowRightBtn = true;
			}else if(pos == len - 1){
				isShowLeftBtn = true;
				isShowRightBtn = false;
			}else{
				isShowLeftBtn = true;
				isShowRightBtn = true;
			}
		}else{
			isShowLeftBtn = false;
			isShowRightBtn = false;
		}
		final PublicTransportInfoItemView itemView =  new PublicTransportInfoItemView(context, itemClickCallback, item, isShowLeftBtn, isShowRightBtn);
		itemView.setInnerScrollParent(upAndDownView);

		if(showPos == pos && !isLoaded){
			isLoaded = true;
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					// The route is selected before initDataList runs, so the list is built for
					// this route.
					CTopWnd.SetPublicRouteByIndex(item.nPathId);
					itemView.initDataList();
				}
			});
		}
		if(sparseArray!=null){
			sparseArray.put(pos,itemView);
		}
		return itemView;
	}

	public SparseArray<View> getViewList(){
		return sparseArray;
	}

	/**
	 * Returns null for a page that was never created or has been destroyed.
	 */
	public View getView(int position){
		return sparseArray.get(position);
	}

	@Override
	public void onDestroyItem(int position, PublicRouteBean item, View view) {
		if(sparseArray !=null) {
			if(sparseArray.size()>0) {
				sparseArray.remove(position);
			}
		}
	}

	/**
	 * Has no effect when the array is already empty; otherwise, after it runs, newView and
	 * onDestroyItem skip tracking because they check for null.
	 */
	public void recycleView(){
		if(sparseArray.size()>0){
			sparseArray.clear();
			sparseArray = null;
		}
	}
}
