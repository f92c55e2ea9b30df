/*
 * Detail view callbacks for deletions, clicks and page changes by position, plus handing over the
 * current InfoBarItem and a child view.
 */
package com.synoria.map.adapters;

import com.synoria.map.bean.InfoBarItem;
import com.synoria.views.DetailInfoItemView;

public interface DetailViewCallBack {
	
	/**
	 * @param flip 项目滑动
	 */
	void routeItemDel(boolean flip);
	void onClick(int position,Object object);
	void onPageSelected(int position,Object object);
	void getInfoBarItem(InfoBarItem infoBarItem);
	void getChildView(DetailInfoItemView child);
}
