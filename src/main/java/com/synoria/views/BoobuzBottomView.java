package com.synoria.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.views.PoiDetailViews.InformationView;

/**
 * The lower part of a user's (boobuz) page: an optional header view, the profile (miles, city,
 * last visit) and the information (description, photos). Inside a scrolling page it only
 * stacks them; on its own it scrolls them itself.
 */
public class BoobuzBottomView extends LinearLayout {

	/**
	 * Holds at most one header; addHeaderView clears it first.
	 */
	private final LinearLayout headerContainer;
	private final BoobuzProfileView profileView;
	private final InformationView informationView;
	private final InfoBarItem mInfoItem;
	private ScrollView scrollView;

	/**
	 * @param inScrollingParent true when the page that holds this view scrolls it
	 */
	public BoobuzBottomView(Context context, InfoBarItem infoItem, boolean inScrollingParent) {
		super(context);
		setOrientation(VERTICAL);
		mInfoItem = infoItem;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(VERTICAL);
		profileView = new BoobuzProfileView(context, infoItem);
		informationView = new InformationView(context, infoItem);
		content.addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content.addView(profileView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content.addView(informationView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Inside a scrolling parent the content just wraps its height, avoiding a nested
		// ScrollView. Alone, a ScrollView fills this view. Otherwise scrollView stays null, which
		// scroll2Top checks.
		if (inScrollingParent) {
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			scrollView = new ScrollView(context);
			scrollView.addView(content, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/** Shows header above the profile, in place of any earlier header. */
	public void addHeaderView(View header) {
		// A view may have only one parent, and addView throws IllegalStateException while the
		// header is still attached elsewhere, so it is detached first.
		if (header.getParent() instanceof ViewGroup) {
			((ViewGroup) header.getParent()).removeView(header);
		}
		headerContainer.removeAllViews();
		headerContainer.addView(header);
	}

	public void removeHeaderView() {
		headerContainer.removeAllViews();
	}

	public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean) {
		profileView.setPoiDetailBean(poiDetailInfoBean);
		// The point comes from the InfoBarItem given at construction, not from the bean.
		informationView.setOffineData(poiDetailInfoBean, null, new MPoint((float) mInfoItem.m_fx, (float) mInfoItem.m_fy));
	}

	public void setProfileDetailBean(POIDetailInfoBean poiDetailInfoBean, BoobuzInfoBean boobuzInfoBean) {
		// Only the profile's miles take these beans; the information part is left alone.
		profileView.fillMile(poiDetailInfoBean, boobuzInfoBean);
	}

	public void setOnlineBaseData(PoiGenInfoBean poiGenInfoBean) {
		informationView.setOnlineBaseData(poiGenInfoBean);
	}

	public void setOnlinePhotoData(ProfileBean profileBean) {
		informationView.setOnlinePhotoData(profileBean);
	}

	public void scroll2Top() {
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

	/** Lets go of what the information part holds (pending loads, the speech listener). */
	public void recyclerView() {
		informationView.removeLoadRunnable();
		informationView.removeListener();
	}
}
