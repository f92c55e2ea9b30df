/*
 * Shows search results as near_list_item rows, each with a name, a distance and an icon. Rows
 * without a small picture id get their icon from PoiLogic on the calling thread. Other rows decode
 * a zip picture on the ImageLoadZipUtils pool and post it, with the row index and holder, to
 * mHandler on the thread that built the adapter. mHandler applies the bitmap only if the image
 * view still carries that index. getView also calls the scroll callback when the list's last
 * visible row is near the end, so callers can append rows through addDatas.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.List;

public class NearFragmentAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<SearchResultItem> mList;
	private boolean isDayNight;
	private ListView mListView;
	private ScrollToLastCallback callback;

	/**
	 * Both the list view and the callback must be set for the load-more check in getView to run.
	 */
	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}
	public void setScrollBottomCallBack(ScrollToLastCallback callBack){
		this.callback = callBack;
	}

	public NearFragmentAdapter(Context context, boolean isDayNight) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.isDayNight = isDayNight;
	}

	public void setData(List<SearchResultItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list in place; setData must have supplied a non-null, modifiable list
	 * first.
	 */
	public void addDatas(List<SearchResultItem> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		HolderView holderView;
		// A recycled view without a tag is inflated anew instead of being cast.
		if (contentView == null || contentView.getTag() == null) {
			holderView = new HolderView();
			contentView = mInflater.inflate(R.layout.near_list_item, null);
			holderView.itemImg = (ImageView) contentView.findViewById(R.id.item_icon);
			holderView.nameTv = (TextView) contentView.findViewById(R.id.item_name);
			holderView.disTv = (TextView) contentView.findViewById(R.id.item_dis);
			contentView.setTag(holderView);
		} else {
			holderView = (HolderView) contentView.getTag();
		}
		// The index tag lets mHandler ignore a late bitmap after the view has been rebound to
		// another row.
		holderView.itemImg.setTag(position);
		holderView.fillView(mList.get(position),position);
		// ask for more data once the last visible row is within 50 items of the end
		if(mListView!=null && callback!=null){
			int end = mListView.getLastVisiblePosition();
			// With 120 rows, any last visible position from 70 to 120 fires the callback; since
			// getView runs once per bound row, it can fire many times while the list stays in that
			// range.
			if (getCount() - 50 <= end && end <= getCount()){
				callback.onScrollToLast(position);
			}
        }
		return contentView;
	}
	
	private final int GET_IMGE = 1;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_IMGE:
				Bitmap showBitmap = (Bitmap) msg.obj;
				Bundle bundle = msg.getData();
				HolderView viewHolder = (HolderView) bundle.getSerializable("holderview");
				// getTag returns a boxed Integer and equals compares values; a mismatch means the
				// row was rebound, so the result is dropped.
				if(viewHolder.itemImg.getTag() != null && viewHolder.itemImg.getTag().equals(bundle.getInt("position"))){
					if (showBitmap != null) {
						viewHolder.itemImg.setImageBitmap(showBitmap);
					} else {
						int m_poitype = bundle.getInt("m_poitype");
						int m_OrigPoitype = bundle.getInt("m_OrigPoitype");
						int nPoiTypeForDisplay;
						// A recommended type shows its original type's icon when an original type
						// above 0 is present.
						if (Constant.IsRecommendedPoiType(m_poitype) && m_OrigPoitype>0)
							nPoiTypeForDisplay = m_OrigPoitype;
						else
							nPoiTypeForDisplay = m_poitype;
						
						// Night mode uses the "_w" icon variant, except for sponsor types.
						if (!isDayNight && !Constant.isSponsorType(m_poitype)) {
							viewHolder.itemImg.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), nPoiTypeForDisplay, mContext.getPackageName(), "_w"));
						} else {
							viewHolder.itemImg.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), nPoiTypeForDisplay, mContext.getPackageName(), ""));
						}
					}
				}
				break;

			default:
				break;
			}
			
		}
	};

	class HolderView implements Serializable {
		public ImageView itemImg;
		public TextView nameTv;
		public TextView disTv;

		public void fillView(final SearchResultItem item,final int position) {
			nameTv.setText(item.m_strResultText);
			disTv.setText(item.m_strDistance);
			// A small picture id of 0 means there is no picture to decode.
			if(item.m_lSmallPicId == 0){
				InfoBarItem infoBarItem = new InfoBarItem();
				infoBarItem.m_poiRecommendedType = item.m_poiRecommendedType;
				infoBarItem.m_poiSponsorType = item.m_poiSponsorType;
				infoBarItem.m_OrigPoitype = item.m_OrigPoitype;
				PoiLogic.getInstance().setPoiListImgPicture(mContext, itemImg, infoBarItem);
			}else{
				ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						Bitmap showBitmap = Tools.getZipPicByZipPath(item.m_lSmallPicId, item.m_sZipFullPath,
								(int) mContext.getResources().getDisplayMetrics().density);
						Message msg = new Message();
						msg.obj = showBitmap;
						Bundle bundle = new Bundle();
						msg.what = GET_IMGE;
						bundle.putInt("position", position);
						// The holder itself travels in the bundle so the handler reaches the same
						// views.
						bundle.putSerializable("holderview", HolderView.this);
						bundle.putInt("m_poitype", item.m_poiSponsorType);
						bundle.putInt("m_OrigPoitype", item.m_OrigPoitype);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				});
			}

		}
	}

}
