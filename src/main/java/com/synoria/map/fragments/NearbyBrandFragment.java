/*
 * Shows the list of brand place types in a fragment hosted by either SearchActivity or
 * PlaceBrandNearbyActivity. onCreateView binds the views for whichever host is present.
 * onActivityCreated then calls initData, which reads the screen orientation and posts a task to
 * SynoriaApplication.zorroHandler that fetches BrandPoiTypes through CTopWnd. The task reports
 * back through mHandler: INIT_DATA attaches the built adapter, and NO_DATA swaps the list for a
 * no-result view with a CurrentMapView. switchScreen later passes orientation changes to the
 * adapter once it exists.
 */
package com.synoria.map.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.BrandAdapter;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.CurrentMapView;

public class NearbyBrandFragment extends Fragment
{
	private ListView mListView;
	private PlaceBrandNearbyActivity mActivity;
	private SearchActivity mSearchActivity;
	private Context mContext;
	private BrandPoiTypes[] brandPoiTypes;
	private boolean bPortrait;
	private TextView firstToolTipTv, secondToolTipTv;
	private LinearLayout mapContainer;
	private View noResultView;
	private BrandAdapter mAdapter;
	/**
	 * Message codes that the background task in initData sends to mHandler.
	 */
	private final int NO_DATA=1,INIT_DATA=2;
	/**
	 * Created along with the fragment, so its messages are handled on the thread that constructed
	 * the fragment, not on the zorroHandler thread.
	 */
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case NO_DATA:
					// The fetch is asynchronous, so the fragment may already be detached here;
					// CurrentMapView needs the activity as its context, so the empty state is
					// skipped in that case.
					if (getActivity()==null)
					{
						break;
					}
					mListView.setVisibility(View.GONE);
					noResultView.setVisibility(View.VISIBLE);
					secondToolTipTv.setVisibility(View.GONE);					
					// The map view is given firstToolTipTv, while the second tooltip was hidden
					// just above.
					CurrentMapView currentMapView=new CurrentMapView(getActivity(), firstToolTipTv);
					mapContainer.addView(currentMapView);
					break;
				case INIT_DATA:
					// The background task built the adapter and gave it the orientation before
					// sending this message.
					mListView.setAdapter(mAdapter);
					break;
					
				default:
					break;
			}
			
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		// A SearchActivity host also routes list touches through its touch listener; apart from
		// that, both branches inflate the same layout and look up the same views.
		if (getActivity() instanceof SearchActivity)
		{
			mSearchActivity=(SearchActivity) getActivity();
			mContext=mSearchActivity;
			view = inflater.inflate(R.layout.fragment_search_brandnearby, container, false);
			mListView=(ListView) view.findViewById(R.id.listView);
			mListView.setOnTouchListener(mSearchActivity.getTounchListener());
	        noResultView=view.findViewById(com.dorlanor.R.id.no_result_view);
	        firstToolTipTv=(TextView)view.findViewById(com.dorlanor.R.id.first_tooltip_tv);
	        secondToolTipTv=(TextView)view.findViewById(com.dorlanor.R.id.second_tooltip_tv);
	        mapContainer=(LinearLayout)view.findViewById(R.id.map_download_container);
		} else 
		{
			// Any host that is not a SearchActivity must be a PlaceBrandNearbyActivity, or this
			// cast throws ClassCastException.
			mActivity=(PlaceBrandNearbyActivity) getActivity();
			mContext=mActivity;
			view = inflater.inflate(R.layout.fragment_search_brandnearby, container, false);
			mListView=(ListView) view.findViewById(R.id.listView);
	        noResultView=view.findViewById(com.dorlanor.R.id.no_result_view);
	        firstToolTipTv=(TextView)view.findViewById(com.dorlanor.R.id.first_tooltip_tv);
	        secondToolTipTv=(TextView)view.findViewById(com.dorlanor.R.id.second_tooltip_tv);
	        mapContainer=(LinearLayout)view.findViewById(R.id.map_download_container);
		}
		return view;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	private void initData() 
	{
		// Read here, before posting, so the task uses the orientation as it was when initData ran.
		bPortrait=getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;
		SynoriaApplication.zorroHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				brandPoiTypes= CTopWnd.GetBrandPoiTypes();
				// A null result and a zero-length result both count as no data.
				if (brandPoiTypes!=null&&brandPoiTypes.length!=0)
				{
					mAdapter=new BrandAdapter(mContext, brandPoiTypes);
					mAdapter.setBPortit(bPortrait);
					mHandler.sendEmptyMessage(INIT_DATA);
				} 
				else 
				{
					mHandler.sendEmptyMessage(NO_DATA);
				}
			}
		});
	}
	public void switchScreen(boolean bPortrait)
	{
		// Before the background task has built the adapter, or when no brands came back, there is
		// nothing to update and the call does nothing.
		if (mAdapter!=null)
		{
			mAdapter.setBPortit(bPortrait);
			mAdapter.notifyDataSetChanged();
		}
	}

}
