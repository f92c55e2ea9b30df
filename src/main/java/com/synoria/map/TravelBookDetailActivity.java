/*
 * Shows the summary of one travel book passed in the launching Intent and routes each entry to a
 * web page, the map or a full POI info screen. onCreate reads the extras first, then finds the
 * views, then builds the list, because fillSumarryContent needs both travelBookDetailBean and
 * sumarryContainer. Each summary part becomes a titled block, and its first-level entry and each
 * second-level line use the same three-way routing on m_bSubBook and m_bSubGlobalBook. jumpToMap
 * looks up the POI on the zorroHandler thread before opening MapActivity.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelBookLinkBean;
import com.synoria.jnibean.TravelSummaryPartBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SwipeBackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TravelBookDetailActivity extends SwipeBackActivity {
    private TravelBookDetailBean travelBookDetailBean;
	private LinearLayout sumarryContainer;
	private String title;
    private Context mContext;
    private InfoBarItem mInfoItem;
	private LayoutInflater mInflater;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travelbook_detail);
        mContext=this;
		// The inflater must exist before fillSumarryContent inflates the item layouts.
		mInflater = LayoutInflater.from(mContext);
		initData();
		initView();
		fillSumarryContent();
	}

	private void initView(){
		((TextView)findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sSummary);
		sumarryContainer=(LinearLayout)findViewById(R.id.sumarry_container);

		// Hides the dividers and title row of the layout so that only the bottom divider shows.
		findViewById(R.id.top_divider).setVisibility(View.GONE);
		findViewById(com.dorlanor.R.id.divider_view).setVisibility(View.GONE);
		findViewById(R.id.line_divider).setVisibility(View.GONE);
		findViewById(R.id.sumarry_title_layout).setVisibility(View.GONE);
		findViewById(com.dorlanor.R.id.bottom_divider).setVisibility(View.VISIBLE);
	}
	private void initData(){
		title=getIntent().getStringExtra("title");
		// The book bean supplies the summary parts, plus the zip path and online folder path that
		// jumpToWebView passes on.
		travelBookDetailBean=(TravelBookDetailBean) getIntent().getSerializableExtra("travelBookBean");
        mInfoItem=(InfoBarItem)getIntent().getSerializableExtra("infoBarItem");
	}

	public void fillSumarryContent(){
		TravelSummaryPartBean[] m_summary=travelBookDetailBean.m_Summary;
		// A book with no summary parts leaves the container empty.
		if(m_summary==null||m_summary.length==0)
			return;
		for (int i=0;i<m_summary.length;i++){		
			// Inflated with a null parent and added to sumarryContainer at the end of the
			// iteration, so the parts appear in array order.
			View sumarryItemView=mInflater.inflate(R.layout.travel_book_sumarry_item_layout, null);
			final TravelSummaryPartBean travelSummaryPartBean=m_summary[i];
		    TextView sumarryTitle=(TextView)sumarryItemView.findViewById(R.id.sumarry_title);
		    sumarryTitle.setText(travelSummaryPartBean.m_1stSummary.m_strName);
		    
		    LinearLayout contentContainer=(LinearLayout)sumarryItemView.findViewById(R.id.sumarry_content_container);
		    for (int j=0;j<travelSummaryPartBean.m_2ndSummaries.length;j++ ){
                View sumarryText = mInflater.inflate(R.layout.travel_book_sumarry_textview, null);
                TextView textView = (TextView) sumarryText.findViewById(R.id.sumarry_text);
                // Each second-level entry is held to one line and prefixed with "- " below its
                // part's title.
                textView.setSingleLine(true);
			    // Declared final so the click listener captures this entry rather than the loop
			    // index.
			    final TravelBookLinkBean m_2ndSummary= travelSummaryPartBean.m_2ndSummaries[j];
			    textView.setText("- "+m_2ndSummary.m_strName);
			    contentContainer.addView(sumarryText);
			    sumarryText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//陆标有在线webview，没有就跳转到地图。
						if(m_2ndSummary.m_bSubBook&&!m_2ndSummary.m_bSubGlobalBook){
							jumpToWebView(m_2ndSummary);
						}else if(!m_2ndSummary.m_bSubBook){
							jumpToMap(m_2ndSummary.m_nItemId);
						}else if(m_2ndSummary.m_bSubBook&&m_2ndSummary.m_bSubGlobalBook){
                            InfoBarItem infoBarItem=PoiLogic.getInstance().travelBook2InfoBarItem(m_2ndSummary);
                            List<InfoBarItem> infoBarItemList=new LinkedList<InfoBarItem>();
                            infoBarItemList.add(infoBarItem);
                            // Passes a one-item list with that same item as the selection. The 1
                            // and 0 are passed as given.
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,infoBarItemList,infoBarItem,1,0);
                        }
					}
				});
		    }
		    // A click on the block outside its inner lines routes the first-level entry. The inner
		    // lines have their own listeners and take their own clicks.
		    sumarryItemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TravelBookLinkBean m_1stSummary=travelSummaryPartBean.m_1stSummary;
					//陆标有在线webview，没有就跳转到地图。
					if(m_1stSummary.m_bSubBook&&!m_1stSummary.m_bSubGlobalBook){
						jumpToWebView(m_1stSummary);
					}else if(!m_1stSummary.m_bSubBook){
						jumpToMap(m_1stSummary.m_nItemId);
					}else if(m_1stSummary.m_bSubBook&&m_1stSummary.m_bSubGlobalBook){
                        InfoBarItem infoBarItem=PoiLogic.getInstance().travelBook2InfoBarItem(m_1stSummary);
                        List<InfoBarItem> infoBarItemList=new LinkedList<InfoBarItem>();
                        infoBarItemList.add(infoBarItem);
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,infoBarItemList,infoBarItem,1,0);
                    }
				}
			});
		    sumarryContainer.addView(sumarryItemView);   
		}
        
	}
	/**
	 * The item id, name, package id and HTML position come from the link. The zip and online
	 * folder paths come from the whole book, which lets the web view find the page inside the
	 * book's package.
	 */
	public void jumpToWebView(TravelBookLinkBean travelBookLinkBean){
		Intent intent = new Intent(mContext, TbWebViewActivity.class);
		intent.putExtra("travelBookId", travelBookLinkBean.m_nItemId);
		intent.putExtra("title", travelBookLinkBean.m_strName);
		intent.putExtra("packageId", travelBookLinkBean.m_nPackageId);
		intent.putExtra("zipFullPath", travelBookDetailBean.m_sZipFullPath);
		intent.putExtra("onlinefolderPath", travelBookDetailBean.m_sOnlineRelativePath);
		intent.putExtra("htmlPos", travelBookLinkBean.m_strHTMLPos);
        mContext.startActivity(intent);
	}

	private void jumpToMap(final int poiId){
		// The CTopWnd lookup and the startActivity call both run on zorroHandler, using the
		// activity as the context.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// Clears an existing map-to-map stack, as reported by ActivityUtils, before
				// opening another MapActivity.
				if (ActivityUtils.isExist2Map()){
					ActivityUtils.clearMap2Map();
				}


				List<InfoBarItem> list = new ArrayList<InfoBarItem>();
				TripPoiInfoBean poiInfo = CTopWnd.GetTourPoiDescById(poiId);
				InfoBarItem infoItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(poiInfo, "");
				list.add(infoItem);


				Intent intent = new Intent(mContext,MapActivity.class);
				// Passes the POI both as the selected item and as a one-item list, with mode and
				// poiHighLight each set to 1.
				intent.setAction("search_result");
				intent.putExtra("InfoBarItem",infoItem);
				intent.putExtra("InfoBarList",(Serializable) list);
				intent.putExtra("mode", 1);
				intent.putExtra("poiHighLight",1);
				mContext.startActivity(intent);
			}
		});
	}
}
