/*
 * Shows a travel book panel for a place: category shortcut buttons, up to five popular
 * destinations, summary sections and a virtual city row. The three-argument constructor inflates
 * and binds the layout in initView. Nothing is filled until setTravelBookBean receives the first
 * non-null detail bean. That call runs fillData, which fills the popular slots and summary rows,
 * then fillVirtualCity. fillVirtualCity reads the map center package id on
 * SynoriaApplication.zorroHandler and hands it back through mHandler, which builds heliVisitBeen
 * and fills the city slots. onClick reads the stored beans, heliVisitBeen and cityId to choose
 * which activity to start, and map jumps go through jumpToMap on zorroHandler.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelBookLinkBean;
import com.synoria.jnibean.TravelSummaryPartBean;
import com.synoria.map.AttractionFragmentActivity;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.BrandActivity;
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.NewNearbyFragmentActivity;
import com.synoria.map.PhotoFragmentActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.TravelBookDetailActivity;
import com.synoria.map.TravelBookListActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TravelBookView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Used for inflation, strings, Glide and starting activities; the summary click handlers cast
	 * it to Activity, so those paths need an Activity context.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	private TextView top1TextView;
	private TextView pop1TextView, pop2TextView, pop3TextView, pop4TextView, pop5TextView;
	private TextView top2TextView, top3TextView, top4TextView, top5TextView, city1Name, city2Name, city3Name, city4Name, city5Name;
	private RoundedImageView pop1, pop2, pop3, pop4, pop5, virtualCity1, virtualCity2, virtualCity3, virtualCity4, virtualCity5;
	/**
	 * enContentView wraps the summary area and is made visible only when the bean has at least one
	 * summary section.
	 */
	private View popularContainer, pop4pop5, pop2pop3, enContentView;
	private LinearLayout sumarryContainer;
	/**
	 * Each "view more" marker starts in its layout state and is switched to VISIBLE only when a
	 * section has more entries than it shows.
	 */
	private View viewMoreSum, viewMorePop, virtualCityViewMore;
	private View viewAllAttraction;
	/**
	 * Supplies m_strSimpleName as the title for the list and detail screens, and is passed whole
	 * to TravelBookDetailActivity.
	 */
	private InfoBarItem mInfoItem;
	/**
	 * Set once by setTravelBookBean; until then it is null and the package-id buttons in onClick
	 * start nothing.
	 */
	private TravelBookDetailBean travelBookDetailBean;
	private View attractionTitleLayout;
	private View virtualCityLayout;
	/**
	 * Display density truncated to an int, e.g. 2.75 becomes 2 and 1.5 becomes 1; passed to the
	 * Tools bitmap loaders.
	 */
	private int screenDensity;
	private MPoint mPoint;
	/**
	 * Built by mHandler when GET_CITY_ID arrives, so it is null before that message is handled;
	 * index 0 is always the inserted label entry.
	 */
	private List<HeliVisitBean> heliVisitBeen;
	/**
	 * Package id of the map center, stored by mHandler and passed with heliVisitBeen to
	 * TravelBookListActivity.
	 */
	private int cityId;
	
	/**
	 * Layout-inflation constructor: it calls only the superclass, so no child views are bound and
	 * mContext stays null.
	 */
	public TravelBookView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * what-code of the message that carries the map center package id back to mHandler.
	 */
	public static final int GET_CITY_ID=1;
	// Receives the map center package id on the UI thread and fills the virtual city section
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case GET_CITY_ID:
				// fillVirtualCity autoboxes the int into msg.obj, so the cast unboxes an Integer
				// here.
				cityId=(Integer)msg.obj;
				heliVisitBeen=Tools.initLandMarkPosition(cityId);
				HeliVisitBean bean=new HeliVisitBean();
				bean.setLandMarkName(mContext.getString(R.string.sVirtualCity));
				// Inserting the label at index 0 shifts every landmark down by one: slot 1 shows
				// the label and slots 2 to 5 show the first four landmarks. The list from
				// Tools.initLandMarkPosition must accept an insert, and after this step it holds
				// at least one entry.
				heliVisitBeen.add(0, bean);
				fillVirtualCityView(cityId);
				break;

			default:break;
			}
		}
		
	};
	
	/**
	 * Makes setTravelBookBean take effect once, because fillSumarryContent appends rows and a
	 * second fill would add them again.
	 */
	private boolean isSetTravelBookBean=false;
	/**
	 * Only the first non-null bean is applied; a null argument leaves the flag false, so a later
	 * non-null call still fills the view.
	 */
	public void setTravelBookBean(TravelBookDetailBean detailBean)
	{
		if(!isSetTravelBookBean && detailBean!=null)
		{
			isSetTravelBookBean = true;
			travelBookDetailBean = detailBean;
			fillData();
			fillVirtualCity();
		}
	}
	
	/**
	 * Must be used for a working view: initView binds the child views that fillData and onClick
	 * dereference.
	 */
	public TravelBookView(Context context, InfoBarItem infoItem, MPoint point)
	{
		super(context);
		mInfoItem = infoItem;
		mPoint = point;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Density is read before initView so it is ready for later bitmap decoding.
		screenDensity = (int) context.getResources().getDisplayMetrics().density;
		initView();
	}

	/**
	 * The four overview links are assigned from m_4OverView only when it has exactly four entries,
	 * in index order.
	 */
	TravelBookLinkBean tourismBean;
	TravelBookLinkBean informationBean;
	TravelBookLinkBean historyBean;
	TravelBookLinkBean geoeraphyBean;
	/**
	 * pop1Bean to pop5Bean hold the destination for each popular slot; onClick reads their
	 * m_nItemId when a slot image is tapped.
	 */
	TravelBookLinkBean pop1Bean;
	TravelBookLinkBean pop2Bean;
	TravelBookLinkBean pop3Bean;
	TravelBookLinkBean pop4Bean;
	TravelBookLinkBean pop5Bean;
	
	private void fillData()
	{
		if(travelBookDetailBean!=null)
		{
			// Any array length other than 4 leaves the four overview fields at their previous
			// values.
			TravelBookLinkBean[] array = travelBookDetailBean.m_4OverView;
			if (array != null)
			{
				if (array.length == 4)
				{
					tourismBean = array[0];
					informationBean = array[1];
					historyBean = array[2];
					geoeraphyBean = array[3];
				} 
			}
			TravelBookLinkBean[] pops = travelBookDetailBean.m_5PopularDestinations;
			if(travelBookDetailBean.m_5PopularDestinations!=null)
			{
				// With five or more destinations, more may exist than the five slots show, so the
				// "view more" marker appears.
				if(pops.length >= 5)
				{
					viewMorePop.setVisibility(View.VISIBLE);
				}
				// Rows are hidden by count. Length 2 or 3 hides the pop4/pop5 row, and length 1
				// hides both lower rows. Length 4 or more keeps all rows, and length 0 hides none
				// here.
				if(pops.length >= 2 && pops.length <= 3)
				{
					pop4pop5.setVisibility(View.GONE);
				}
				else if (pops.length == 1)
				{
					pop2pop3.setVisibility(View.GONE);
					pop4pop5.setVisibility(View.GONE);
				}
				if(pops!=null && pops.length!=0)
				{
					// Each index up to 4 fills one bean field; entries beyond index 4 match no
					// case and are ignored. For example, length 7 fills pop1Bean to pop5Bean from
					// the first five entries.
					for(int i=0; i<pops.length; i++)
					{
						// Reached only for a non-empty array, so the popular block stays in its
						// layout state when there are no destinations.
						popularContainer.setVisibility(View.VISIBLE);
						switch(i)
						{
						case 0:
							pop1Bean = pops[0];
							break;
						case 1:
							pop2Bean = pops[1];
							break;
						case 2:
							pop3Bean = pops[2];
							break;
						case 3:
							pop4Bean = pops[3];
							break;
						case 4:
							pop5Bean = pops[4];
							break;
						}
					}
				}
				// Each filled slot first shows the picture decoded from the zip at screenDensity
				// and becomes clickable. setImageView then tries the online picture and keeps the
				// zip picture as its placeholder. An empty slot hides its name and ranking label
				// and clears its image.
				if(pop1Bean!=null)
				{
					Bitmap defaultBitmap=Tools.getZipPicByZipPath(pop1Bean.m_photoId, pop1Bean.m_sZipFullPath, screenDensity);
					pop1.setImageBitmap(defaultBitmap);
					pop1.setOnClickListener(TravelBookView.this);
					pop1TextView.setText(pop1Bean.m_strName);
					setImageView(pop1Bean.m_sOnlineRelativePath, pop1Bean.m_photoId, pop1,defaultBitmap);
				}
				else
				{
					pop1TextView.setVisibility(View.GONE);
					top1TextView.setVisibility(View.GONE);
					pop1.setImageBitmap(null);
				}
				
				if(pop2Bean!=null)
				{
					Bitmap defaultBitmap=Tools.getZipPicByZipPath(pop2Bean.m_photoId, pop2Bean.m_sZipFullPath, screenDensity);
					pop2.setImageBitmap(defaultBitmap);
					pop2.setOnClickListener(TravelBookView.this);
					
					pop2TextView.setText(pop2Bean.m_strName);
					setImageView(pop2Bean.m_sOnlineRelativePath, pop2Bean.m_photoId, pop2,defaultBitmap);
				}
				else
				{
					pop2TextView.setVisibility(View.GONE);
					top2TextView.setVisibility(View.GONE);
					pop2.setImageBitmap(null);
				}
				
				if(pop3Bean!=null)
				{
					Bitmap defaultBitmap=Tools.getZipPicByZipPath(pop3Bean.m_photoId, pop3Bean.m_sZipFullPath, screenDensity);
					pop3.setImageBitmap(defaultBitmap);
					pop3.setOnClickListener(TravelBookView.this);
					
					pop3TextView.setText(pop3Bean.m_strName);
					setImageView(pop3Bean.m_sOnlineRelativePath, pop3Bean.m_photoId, pop3,defaultBitmap);
				}					
				else
				{
					pop3TextView.setVisibility(View.GONE);
					top3TextView.setVisibility(View.GONE);
					pop3.setImageBitmap(null);
				}
				
				if(pop4Bean!=null)
				{
					Bitmap defaultBitmap=Tools.getZipPicByZipPath(pop4Bean.m_photoId, pop4Bean.m_sZipFullPath, screenDensity);
					pop4.setImageBitmap(defaultBitmap);
					pop4.setOnClickListener(TravelBookView.this);
					pop4TextView.setText(pop4Bean.m_strName);
					setImageView(pop4Bean.m_sOnlineRelativePath, pop4Bean.m_photoId, pop4,defaultBitmap);
				}
				else
				{
					pop4TextView.setVisibility(View.GONE);
					top4TextView.setVisibility(View.GONE);
					pop4.setImageBitmap(null);
				}
				
				if(pop5Bean!=null)
				{
					Bitmap defaultBitmap=Tools.getZipPicByZipPath(pop5Bean.m_photoId, pop5Bean.m_sZipFullPath, screenDensity);
					pop5.setImageBitmap(defaultBitmap);
					pop5.setOnClickListener(TravelBookView.this);
					pop5TextView.setText(pop5Bean.m_strName);
					setImageView(pop5Bean.m_sOnlineRelativePath, pop5Bean.m_photoId, pop5,defaultBitmap);
				}
				else
				{
					pop5TextView.setVisibility(View.GONE);
					top5TextView.setVisibility(View.GONE);
					pop5.setImageBitmap(null);
				}
				// Summary rows are built only inside this branch, so they depend on
				// m_5PopularDestinations being non-null.
				fillSumarryContent();
			}
		}
	}
	 
	/**
	 * Reads CTopWnd.GetMapCenterPackageId inside a Runnable posted to zorroHandler, then sends the
	 * id to mHandler. heliVisitBeen and cityId are set only when that message is handled.
	 */
	public void fillVirtualCity()
	{
		SynoriaApplication.zorroHandler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				int cityId = CTopWnd.GetMapCenterPackageId();
				Message msg=new Message();
				msg.what=GET_CITY_ID;
				msg.obj=cityId;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Shows the virtual city block and fills slot i whenever i is less than the list size. With
	 * size 4, slots 1 to 4 are shown and slot 5 keeps its layout state. The cityId parameter
	 * shadows the field but carries the same value from mHandler.
	 */
	public void fillVirtualCityView(int cityId)
	{
		if(heliVisitBeen.size() > 0)
		{
			virtualCityLayout.setVisibility(View.VISIBLE);
			virtualCityLayout.setOnClickListener(this);
			// Six entries means the label plus five landmarks, one more than slots 2 to 5 can
			// hold, so "view more" is shown.
			if(heliVisitBeen.size() >= 6)
			{
				virtualCityViewMore.setVisibility(View.VISIBLE);
			}
			int citySize = heliVisitBeen.size();
			if(0 < citySize)
			{
				// Index 0 is the label entry inserted by mHandler, so this slot shows the label
				// text and loads no landmark picture.
				HeliVisitBean bean = heliVisitBeen.get(0);
				virtualCity1.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(bean.getLandMarkName()))
				{
					city1Name.setVisibility(View.VISIBLE);
					city1Name.setText(bean.getLandMarkName());
				}
				Bitmap bitmap = null;
				if(virtualCity1 != null && bitmap != null)
				{
				}
			}
			if(1 < citySize)
			{
				HeliVisitBean bean = heliVisitBeen.get(1);
				virtualCity2.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(bean.getLandMarkName()))
				{
					city2Name.setVisibility(View.VISIBLE);
					city2Name.setText(bean.getLandMarkName());
				}
				Bitmap bitmap = null;
				// The landmark picture is looked up by picture name, city package id and density;
				// a null result leaves the image view unchanged.
				bitmap = Tools.getLandMarkBitmap(bean.getPicName(), cityId, screenDensity);
				if(virtualCity2 != null && bitmap != null)
				{
					virtualCity2.setImageBitmap(bitmap);
				}
			}
			if(2 < citySize)
			{
				HeliVisitBean bean = heliVisitBeen.get(2);
				virtualCity3.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(bean.getLandMarkName()))
				{
					city3Name.setVisibility(View.VISIBLE);
					city3Name.setText(bean.getLandMarkName());
				}
				Bitmap bitmap = null;
				bitmap = Tools.getLandMarkBitmap(bean.getPicName(), cityId, screenDensity);
				if(virtualCity3 != null && bitmap != null)
				{
					virtualCity3.setImageBitmap(bitmap);
				}
			}
			if(3 < citySize)
			{
				HeliVisitBean bean = heliVisitBeen.get(3);
				virtualCity4.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(bean.getLandMarkName()))
				{
					city4Name.setVisibility(View.VISIBLE);
					city4Name.setText(bean.getLandMarkName());
				}
				Bitmap bitmap = null;
				bitmap = Tools.getLandMarkBitmap(bean.getPicName(), cityId, screenDensity);
				if(virtualCity4 != null && bitmap != null)
				{
					virtualCity4.setImageBitmap(bitmap);
				}
			}
			if(4 < citySize)
			{
				HeliVisitBean bean = heliVisitBeen.get(4);
				virtualCity5.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(bean.getLandMarkName()))
				{
					city5Name.setVisibility(View.VISIBLE);
					city5Name.setText(bean.getLandMarkName());
				}
				Bitmap bitmap = null;
				bitmap = Tools.getLandMarkBitmap(bean.getPicName(), cityId, screenDensity);
				if(virtualCity5 != null && bitmap != null)
				{
					virtualCity5.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	/**
	 * Runs only with a non-empty online path and a non-zero photo id, so otherwise the caller's
	 * zip bitmap stays. The URL comes from Tools.getOnlinePicUrl. When a placeholder exists, it is
	 * also the error image, so a failed download keeps showing the zip picture. Any exception
	 * thrown while starting the Glide request is swallowed, and the image already set stays in
	 * place.
	 */
	public void setImageView(String onlinePath, int PhotoId, RoundedImageView imageView, Bitmap placeHolder)
	{
		if(!TextUtils.isEmpty(onlinePath) && PhotoId != 0)
		{
			String url = Tools.getOnlinePicUrl(onlinePath, PhotoId, false);
			try
			{
				if(placeHolder!=null)
				{
					Drawable drawable=new BitmapDrawable(placeHolder);
					Glide.with(mContext).load(url).placeholder(drawable).error(drawable).into(imageView);
				}
				else
				{
					Glide.with(mContext).load(url).into(imageView);
				}
			}
			catch (Exception e) {
				return;
			}

		}
	}
	
	private void initView()
	{
		// The layout is inflated without a parent and then added as this view's only child.
		View view = mInflater.inflate(com.synoria.buz.R.layout.travelbook_view, null);
		TravelBookView.this.addView(view);
		viewAllAttraction = view.findViewById(com.synoria.buz.R.id.view_all_attraction);
		viewAllAttraction.setOnClickListener(this);
		attractionTitleLayout = view.findViewById(com.synoria.buz.R.id.attraction_title_layout);
		// The title bars reuse the title_text and view_more ids, so each is looked up inside its
		// own title layout rather than in the whole view.
		TextView popTitle = (TextView)attractionTitleLayout.findViewById(com.synoria.buz.R.id.title_text);
		popTitle.setText(mContext.getString(R.string.sPopularDestinations));
		viewMorePop = attractionTitleLayout.findViewById(com.synoria.buz.R.id.view_more);
		attractionTitleLayout.setOnClickListener(this);
		
		View sumTitleLayout = view.findViewById(com.synoria.buz.R.id.sumarry_title_layout);
		TextView sumTitle = (TextView) sumTitleLayout.findViewById(com.synoria.buz.R.id.title_text);
		sumTitle.setText(mContext.getString(R.string.sSummary));
		viewMoreSum = sumTitleLayout.findViewById(com.synoria.buz.R.id.view_more);
		
		// Every shortcut button routes to onClick, which picks the target activity by view id.
		view.findViewById(R.id.hotel_btn).setOnClickListener(this);
		view.findViewById(R.id.restaurant_btn).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.attraction_btn).setOnClickListener(this);
		view.findViewById(R.id.shopping_btn).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.tours_btn).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.photo_btn).setOnClickListener(this);
		view.findViewById(R.id.boobuz_btn).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.supermarket_btn).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.atm_btn).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.fast_food_btn).setOnClickListener(this);
		// Tapping the summary title bar opens the same detail screen as show_all_travelbook.
		view.findViewById(com.synoria.buz.R.id.sumarry_title_layout).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.show_all_travelbook).setOnClickListener(this);
		pop1TextView = (TextView) view.findViewById(com.synoria.buz.R.id.pop1_text);
		pop2TextView = (TextView) view.findViewById(com.synoria.buz.R.id.pop2_text);
		pop3TextView = (TextView) view.findViewById(com.synoria.buz.R.id.pop3_text);
		pop4TextView = (TextView) view.findViewById(com.synoria.buz.R.id.pop4_text);
		pop5TextView = (TextView) view.findViewById(com.synoria.buz.R.id.pop5_text);

		pop1 = (RoundedImageView) view.findViewById(com.synoria.buz.R.id.popular1);
		pop2 = (RoundedImageView) view.findViewById(com.synoria.buz.R.id.popular2);
		pop3 = (RoundedImageView) view.findViewById(com.synoria.buz.R.id.popular3);
		pop4 = (RoundedImageView) view.findViewById(com.synoria.buz.R.id.popular4);
		pop5 = (RoundedImageView) view.findViewById(com.synoria.buz.R.id.popular5);

		top1TextView = (TextView) view.findViewById(com.synoria.buz.R.id.trip_pop_top1);
		top2TextView = (TextView) view.findViewById(com.synoria.buz.R.id.trip_pop_top2);
		top3TextView = (TextView) view.findViewById(com.synoria.buz.R.id.trip_pop_top3);
		top4TextView = (TextView) view.findViewById(com.synoria.buz.R.id.trip_pop_top4);
		top5TextView = (TextView) view.findViewById(com.synoria.buz.R.id.trip_pop_top5);
		
		pop4pop5 = view.findViewById(com.synoria.buz.R.id.pop4_pop5);
		pop2pop3 = view.findViewById(com.synoria.buz.R.id.pop2_pop3);
		enContentView=view.findViewById(com.synoria.buz.R.id.travel_book_content_cn);
		sumarryContainer = (LinearLayout)view.findViewById(com.synoria.buz.R.id.sumarry_container);
		popularContainer = view.findViewById(com.synoria.buz.R.id.popular_container);
		
		// City image listeners are attached here, but the images are shown and filled only later
		// in fillVirtualCityView.
		virtualCity1 = (RoundedImageView)view.findViewById(com.synoria.buz.R.id.city1_img);
		virtualCity1.setOnClickListener(this);
		virtualCity2 = (RoundedImageView)view.findViewById(com.synoria.buz.R.id.city2_img);
		virtualCity2.setOnClickListener(this);
		virtualCity3 = (RoundedImageView)view.findViewById(com.synoria.buz.R.id.city3_img);
		virtualCity3.setOnClickListener(this);
		virtualCity4 = (RoundedImageView)view.findViewById(com.synoria.buz.R.id.city4_img);
		virtualCity4.setOnClickListener(this);
		virtualCity5 = (RoundedImageView)view.findViewById(com.synoria.buz.R.id.city5_img);
		virtualCity5.setOnClickListener(this);
		
		city1Name = (TextView)view.findViewById(com.synoria.buz.R.id.city1_name);
		city2Name = (TextView)view.findViewById(com.synoria.buz.R.id.city2_name);
		city3Name = (TextView)view.findViewById(com.synoria.buz.R.id.city3_name);
		city4Name = (TextView)view.findViewById(com.synoria.buz.R.id.city4_name);
		city5Name = (TextView)view.findViewById(com.synoria.buz.R.id.city5_name);
		virtualCityLayout = view.findViewById(com.synoria.buz.R.id.city_virtual_layout);
		TextView cityTitle = (TextView)virtualCityLayout.findViewById(com.synoria.buz.R.id.title_text);
		cityTitle.setText(R.string.sVirtualCity);
		virtualCityViewMore = virtualCityLayout.findViewById(com.synoria.buz.R.id.view_more);
	}

	/**
	 * Dereferences travelBookDetailBean without a check; its only shown caller is fillData after
	 * its null test.
	 */
	public void fillSumarryContent()
	{
		TravelSummaryPartBean [] sumarryArray = travelBookDetailBean.m_Summary;

		if(sumarryArray!=null && sumarryArray.length!=0)
		{	
			int showSumarryCount=sumarryArray.length;
			int contentCount=0;
			boolean isSummarryMore=false;
			
			// Show sections until about 20 lines (titles plus entries) are reached
			for(int i=0; i<sumarryArray.length; i++)
			{
				TravelSummaryPartBean sumar = sumarryArray[i];
				// Each section counts its child entries plus one for its title, so m_2ndSummaries
				// must be non-null. For example, sections with 5, 8, 6 and 3 entries give running
				// totals 6, 15 and 22. The cutoff therefore comes at i = 2, with three sections
				// shown.
				contentCount+=sumar.m_2ndSummaries.length+1;
				if(contentCount>=20)
				{
					isSummarryMore=true;
					showSumarryCount=i+1;
					break;
				}
			}
			
			// "View more" appears only when sections remain after the cutoff. If the limit is
			// reached on the last section, showSumarryCount equals the length and the marker stays
			// hidden.
			if(showSumarryCount<sumarryArray.length)
			{
				if(isSummarryMore)
				{
					viewMoreSum.setVisibility(View.VISIBLE);
				}
			}
			
			if(!isSummarryMore)
			{
				showSumarryCount=sumarryArray.length;
			}
			enContentView.setVisibility(View.VISIBLE);
			
			// Each shown section inflates one item layout with its title, then one single-line "-
			// name" row per child entry.
			for (int i = 0; i < showSumarryCount; i++)
			{
				View view = mInflater.inflate(com.synoria.buz.R.layout.travel_book_sumarry_item_layout, null);
				final TravelSummaryPartBean sumar = sumarryArray[i];
				TextView sumarryTitle = (TextView)view.findViewById(com.synoria.buz.R.id.sumarry_title);
				sumarryTitle.setText(sumar.m_1stSummary.m_strName);
				LinearLayout contentContainer = (LinearLayout)view.findViewById(com.synoria.buz.R.id.sumarry_content_container);
				for (int j = 0; j < sumar.m_2ndSummaries.length; j++)
				{
					View sumarryTextView = mInflater.inflate(com.synoria.buz.R.layout.travel_book_sumarry_textview, null);
					TextView sumarryText = (TextView) sumarryTextView.findViewById(com.synoria.buz.R.id.sumarry_text);
					sumarryText.setSingleLine(true);
					final TravelBookLinkBean book = sumar.m_2ndSummaries[j];
					String Str_book = book.m_strName;
					sumarryText.setText("- " + Str_book);
					contentContainer.addView(sumarryTextView);
					sumarryTextView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The three flag cases cover every combination. A sub book that is not
							// global opens the web view. A non-sub book opens the map at its item
							// id. A global sub book is converted to an InfoBarItem and shown as a
							// one-item result list.
							if (book.m_bSubBook && !book.m_bSubGlobalBook)
							{
								jumpToWebView(book);
							}
							else if (!book.m_bSubBook)
							{
								jumpToMap(book.m_nItemId);
							}
							else if (book.m_bSubBook && book.m_bSubGlobalBook)
							{
								InfoBarItem info = PoiLogic.getInstance().travelBook2InfoBarItem(book);
								List<InfoBarItem> list = new LinkedList<InfoBarItem>();
								list.add(info);
								SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, list,
																					info, 1, 0);
							}
						}
					});
				}
				// The title row uses the same three-way dispatch on the section's first-level
				// link; sumar is final so both listeners can capture it.
				sumarryTitle.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						TravelBookLinkBean book = sumar.m_1stSummary;
						if (book.m_bSubBook && !book.m_bSubGlobalBook)
						{
							jumpToWebView(book);
						}
						else if (!book.m_bSubBook)
						{
							jumpToMap(book.m_nItemId);
						}
						else if (book.m_bSubBook && book.m_bSubGlobalBook)
						{
							InfoBarItem info = PoiLogic.getInstance().travelBook2InfoBarItem(book);
							List<InfoBarItem> list = new LinkedList<InfoBarItem>();
							list.add(info);
							SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, list,
																				info, 1, 0);
						}
					}
				});
				sumarryContainer.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Attraction, restaurant, shopping and hotel need the detail bean for packageId and start
		// nothing while it is null. The other buttons start their activity unconditionally.
		switch(v.getId())
		{
		case com.synoria.buz.R.id.attraction_btn:
			Intent attractionIntent = new Intent(mContext, AttractionFragmentActivity.class);
			if(travelBookDetailBean!=null)
			{
				attractionIntent.putExtra("packageId", travelBookDetailBean.m_nPackageId);
				mContext.startActivity(attractionIntent);
			}
			break;
		case R.id.boobuz_btn:
			Intent boobuzIntent = new Intent(mContext, BoobuzFragmentActivity.class);
			mContext.startActivity(boobuzIntent);
			break;
		case com.synoria.buz.R.id.fast_food_btn:
			Intent intent = new Intent(mContext, NewNearbyFragmentActivity.class);
			// Fast food and ATM open the same nearby screen and differ only in the category and
			// subType values they pass.
			intent.putExtra("category", 3003);
			intent.putExtra("subType", 58);
			mContext.startActivity(intent);
			break;
		case R.id.restaurant_btn:
			Intent resIntent = new Intent(mContext, EatFragmentActivity.class);
			if(travelBookDetailBean!=null)
			{
				resIntent.putExtra("packageId", travelBookDetailBean.m_nPackageId);
				mContext.startActivity(resIntent);
			}
			break;
		case R.id.shopping_btn:
			Intent shoppingIntent = new Intent(mContext, CouponFragmentActivity.class);
			if(travelBookDetailBean!=null)
			{
				shoppingIntent.putExtra("packageId", travelBookDetailBean.m_nPackageId);
				mContext.startActivity(shoppingIntent);
			}
			break;
		case com.synoria.buz.R.id.supermarket_btn:
			Intent intentSuperMarket = new Intent(mContext, BrandActivity.class);
			// R.string.sShopping is an int resource id, so the target screen receives the id, not
			// the text.
			intentSuperMarket.putExtra("title", R.string.sShopping);
			intentSuperMarket.putExtra("position", 1);
			intentSuperMarket.putExtra("poiTypes", Constant.SUPERMARKET_POI_TYPE);
			mContext.startActivity(intentSuperMarket);
			break;
		case R.id.hotel_btn:
			Intent hotelIntent = new Intent(mContext, HotelFragmentActivity.class);
			if(travelBookDetailBean!=null)
			{
				hotelIntent.putExtra("packageId", travelBookDetailBean.m_nPackageId);
				mContext.startActivity(hotelIntent);
			}
			break;
		case com.synoria.buz.R.id.tours_btn:
			Intent toursIntent = new Intent(mContext, TripFragmentActivity.class);
			mContext.startActivity(toursIntent);
			break;
		case com.synoria.buz.R.id.photo_btn:
			Intent photoIntent = new Intent(mContext, PhotoFragmentActivity.class);
			photoIntent.putExtra("selectPage", 3);
			mContext.startActivity(photoIntent);
			break;
		case com.synoria.buz.R.id.atm_btn:
			Intent atmIntent = new Intent(mContext, NewNearbyFragmentActivity.class);
			atmIntent.putExtra("category", 3007);
			atmIntent.putExtra("subType", 41);
			mContext.startActivity(atmIntent);
			break;
		case com.synoria.buz.R.id.view_all_attraction:
		// The "view all" control and the popular title bar both open the travel book list with the
		// whole detail bean.
		case com.synoria.buz.R.id.attraction_title_layout:
			Intent jump2TravelBookIntent = new Intent(mContext, TravelBookListActivity.class);
			jump2TravelBookIntent.putExtra("travelBookbean", travelBookDetailBean);
			jump2TravelBookIntent.putExtra("title", mInfoItem.m_strSimpleName);
			mContext.startActivity(jump2TravelBookIntent);
			break;
		case com.synoria.buz.R.id.popular1:
			// Each popular slot listener is set only when its bean exists, so a tap reads the
			// matching bean's POI id.
			jumpToMap(pop1Bean.m_nItemId);
			break;
		case com.synoria.buz.R.id.popular2:
			jumpToMap(pop2Bean.m_nItemId);
			break;
		case com.synoria.buz.R.id.popular3:
			jumpToMap(pop3Bean.m_nItemId);
			break;
		case com.synoria.buz.R.id.popular4:
			jumpToMap(pop4Bean.m_nItemId);
			break;
		case com.synoria.buz.R.id.popular5:
			jumpToMap(pop5Bean.m_nItemId);
			break;
		case com.synoria.buz.R.id.city_virtual_layout:
			Intent jump2VirtualListIntent = new Intent(mContext, TravelBookListActivity.class);
			// The list is cast to Serializable for the extra, so the runtime list type from Tools
			// must be serializable.
			jump2VirtualListIntent.putExtra("heliVisitBeanList", (Serializable)heliVisitBeen);
			jump2VirtualListIntent.putExtra("cityId", cityId);
			mContext.startActivity(jump2VirtualListIntent);
			break;
		case com.synoria.buz.R.id.city1_img:
			// Slot positions map straight to list indexes, so city1_img passes index 0, the label
			// entry.
			Tools.jump2VirtualCity(mContext, heliVisitBeen, 0);
			break;
		case com.synoria.buz.R.id.city2_img:
			Tools.jump2VirtualCity(mContext, heliVisitBeen, 1);
			break;
		case com.synoria.buz.R.id.city3_img:
			Tools.jump2VirtualCity(mContext, heliVisitBeen, 2);
			break;
		case com.synoria.buz.R.id.city4_img:
			Tools.jump2VirtualCity(mContext, heliVisitBeen, 3);
			break;
		case com.synoria.buz.R.id.city5_img:
			Tools.jump2VirtualCity(mContext, heliVisitBeen, 4);
			break;
		case com.synoria.buz.R.id.sumarry_title_layout:
		case com.synoria.buz.R.id.show_all_travelbook:
			// The summary title bar and show_all_travelbook both open the detail screen with the
			// title, detail bean and info item.
			Intent jumpIntent = new Intent();
			jumpIntent.setClass(mContext, TravelBookDetailActivity.class);
			jumpIntent.putExtra("title", mInfoItem.m_strSimpleName);
			jumpIntent.putExtra("travelBookBean", travelBookDetailBean);
			jumpIntent.putExtra("infoBarItem", mInfoItem);
			mContext.startActivity(jumpIntent);
			break;
		}
	}

	/**
	 * The item id, title and package id come from the clicked link. The zip and online folder
	 * paths come from the detail bean, which is set whenever summary rows exist.
	 */
	public void jumpToWebView(TravelBookLinkBean book)
	{
		Intent intent = new Intent(mContext, TbWebViewActivity.class);
		intent.putExtra("travelBookId", book.m_nItemId);
		intent.putExtra("title", book.m_strName);
		intent.putExtra("packageId", book.m_nPackageId);
		intent.putExtra("zipFullPath", travelBookDetailBean.m_sZipFullPath);
		intent.putExtra("onlinefolderPath", travelBookDetailBean.m_sOnlineRelativePath);
		intent.putExtra("htmlPos", book.m_strHTMLPos);
		mContext.startActivity(intent);
	}

	private void jumpToMap(final int poiId)
	{
		// The whole jump runs inside a Runnable on zorroHandler, so the POI lookup and
		// startActivity happen on that handler's thread.
		SynoriaApplication.zorroHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// When ActivityUtils reports an existing map activity, clearMap2Map runs first,
				// before the new MapActivity is started.
				if (ActivityUtils.isExist2Map())
				{
					ActivityUtils.clearMap2Map();
				}

				List<InfoBarItem> list = new ArrayList<InfoBarItem>();
				// The POI description is fetched by id from CTopWnd and converted to an
				// InfoBarItem with an empty second argument.
				TripPoiInfoBean poiInfo = CTopWnd.GetTourPoiDescById(poiId);
				InfoBarItem infoItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(poiInfo, "");
				list.add(infoItem);
				// MapActivity gets action "search_result" with the item and a one-item list, mode
				// 1 and poiHighLight 1.
				Intent intent = new Intent(mContext, MapActivity.class);
				intent.setAction("search_result");
				intent.putExtra("InfoBarItem", infoItem);
				intent.putExtra("InfoBarList", (Serializable) list);
				intent.putExtra("mode", 1);
				intent.putExtra("poiHighLight", 1);
				mContext.startActivity(intent);
			}
		});
	}
}
