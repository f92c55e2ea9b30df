/*
 * Lists recommended POI entries (RecommendPOIBean) in a ListView. Each row shows title, rating,
 * review, read and like counts, a time string, a summary, and the distance from the map position
 * taken from CTopWnd when the adapter was built. Each row has two picture sources: a network
 * thumbnail loaded by BitmapUtils into a hidden netImageView and swapped in on success, and a zip
 * picture decoded on the ImageLoadZipUtils pool and posted back through mHandler. Both image views
 * are tagged with the row position, and a late result whose tag no longer matches is dropped. Once
 * setListView and setCallback have both been called, getView reports near-end scrolling so the
 * caller can append rows through addDatas.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.Serializable;
import java.util.List;

public class PhotoNearbyAdapter extends BaseAdapter  {
	private LayoutInflater mInflater;
	private List<RecommendPOIBean> mList;
	/**
	 * Taken once in the constructor, so distances don't follow later position changes.
	 */
	private float centerx;
	private float centery;
	private BitmapUtils bitmapUtils;
    private Context mContext;
	/**
	 * Told when binding happens near the list end. It may be called many times for one scroll, so
	 * the receiver must tolerate repeats.
	 */
	private ScrollToLastCallback callback;
	private ListView mListView;

	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}

	public void setCallback(ScrollToLastCallback cb) {
		this.callback = cb;
	}

	private String typeName;

	public PhotoNearbyAdapter(Context context, List<RecommendPOIBean> data,String typeName) {
        mContext=context;
		mList = data;
		this.typeName=typeName;
		mInflater = LayoutInflater.from(context);
		MPoint point = CTopWnd.GetPosition();
		centerx = point.x;
		centery = point.y;
		bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
	}

	public void setData(List<RecommendPOIBean> data) {
		mList = data;
		notifyDataSetChanged();
	}

	public List<RecommendPOIBean> getList() {
		return mList;
	}

	/**
	 * Appends in place to the list held by reference, which may be the caller's own list. mList
	 * must be non-null and support addAll.
	 */
	public void addDatas(List<RecommendPOIBean> datas) {
		mList.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		} else {
			return mList.size();
		}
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			// Built with no parent, so the root's layout parameters aren't resolved against the
			// list.
			convertView = mInflater.inflate(R.layout.photo_nearby_list_item,null);
			holderView.photoImg = (ImageView) convertView.findViewById(R.id.photo_img);
			holderView.ll_photo_nearby_info = convertView.findViewById(R.id.ll_photo_nearby_info);
			holderView.titleView = (TextView) convertView.findViewById(com.dorlanor.R.id.title_tv);
			holderView.photoRating = (RatingBar) convertView.findViewById(R.id.rating_bar);

			holderView.avisTextView = (TextView) convertView.findViewById(R.id.avis_tv);
			holderView.timeView = (TextView) convertView.findViewById(R.id.time_tv);
			holderView.descInfoView = (TextView) convertView.findViewById(R.id.desc_info_tv);
			holderView.distanceView = (TextView) convertView.findViewById(R.id.distance_tv);
			holderView.readNumber = (TextView) convertView.findViewById(R.id.watch_num_tv);
			holderView.likeNumber = (TextView) convertView.findViewById(R.id.like_tv);
			holderView.netImageView = (ImageView) convertView.findViewById(com.dorlanor.R.id.img_net);
			// The divider is made visible once, when the row is first inflated.
			convertView.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// The tag records which position this row currently shows. The async image callbacks
		// compare against it before applying a result.
		holderView.photoImg.setTag(position);
		holderView.fillView(mList.get(position),position);
		// ask for more data when the list is scrolled near its end
		if (mListView != null && callback != null) {
			int end = mListView.getLastVisiblePosition();
			// Example: with 100 rows and last visible position 85, 80 ≤ 85 ≤ 100 holds and the
			// callback fires; at 70 it doesn't. The callback receives the position being bound,
			// not the last visible one.
			if (getCount() - 20 <= end && end <= getCount()) {
				callback.onScrollToLast(position);
			}
		}
		// A fresh listener is attached on each bind so it captures the current position.
		holderView.ll_photo_nearby_info.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final GeneralDialog dialog = new GeneralDialog(mContext);
				dialog.setCancelStr(com.dorlanor.R.string.sCancel);
				dialog.setItems(new int[]{com.dorlanor.R.string.sShare}, new GeneralDialog.OnDilagItemClickLister() {
					@Override
					public void onClick(int which) {
						// A which of -1 only dismisses. 0, the single share item, converts the
						// bean to an InfoBarItem and shares it.
						switch (which) {
							case -1:
								dialog.dismiss();
								break;
							case 0:
								RecommendPOIBean bean = mList.get(position);
								InfoBarItem mInfoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, "", false);
								Tools.sharePoi(mContext, mInfoBarItem);
								dialog.dismiss();
								break;
						}
					}
				});
				dialog.show();
				// Returns true so a normal click does not also fire after the long press.
				return true;
			}
		});
		return convertView;
	}

	class HolderView implements Serializable {
		public TextView titleView;
		public TextView timeView;
		public TextView descInfoView;
		public TextView distanceView;
		public ImageView photoImg;
		RatingBar photoRating;
		TextView avisTextView;
		TextView readNumber;
		TextView likeNumber;
		public View ll_photo_nearby_info;
		public ImageView  netImageView;
		public void fillView(final RecommendPOIBean bean,final int position) {
			// Resets both views for reuse: the placeholder stays visible and the network view
			// stays hidden until its load succeeds for this position.
			photoImg.setVisibility(View.VISIBLE);
			netImageView.setVisibility(View.GONE);
			netImageView.setTag(position);
			photoImg.setTag(position);
			// The review count is prefixed to the localized sAvis string, e.g. 12 followed by that
			// text.
			avisTextView.setText(bean.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));

			titleView.setText(bean.m_strTitle);
			timeView.setText(Tools.getChatShowTimeStr(mContext, bean.m_lDateTime));
			descInfoView.setText(bean.m_strSummary);
			String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
			distanceView.setText(disStr);
			photoRating.setRating(bean.m_fRank);
			readNumber.setText("" + bean.m_nReadNumber);
			likeNumber.setText("" + bean.m_nLikeNumber);
			// The loading placeholder follows DateUtils.isDayNight, with a separate night
			// drawable.
			if (DateUtils.isDayNight()) {
				photoImg.setImageResource(com.dorlanor.R.drawable.poiphoto_loading_s);
			} else {
				photoImg.setImageResource(com.dorlanor.R.drawable.poiphoto_loading_s_night);
			}
			// A picture id of 0 skips the network request, leaving the placeholder and the local
			// decode below.
			if (bean.m_lPicId != 0) {
				// Drops the last character of the relative path and appends "s/", so "a/b/"
				// becomes "a/bs/". An empty path throws StringIndexOutOfBoundsException.
				String path = bean.m_sOnlineRelativePath.substring(0, bean.m_sOnlineRelativePath.length() - 1) + "s/";
				bitmapUtils.display(netImageView,
						Tools.getOnlinePicUrl(path, bean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {

							@Override
							public void onLoadCompleted(ImageView view, String arg1, Bitmap bitmap,
                                                        BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
								// The bitmap is applied only if it exists and the view still shows
								// this position. It then replaces the placeholder view.
								if (bitmap != null && Integer.valueOf(position).equals(view.getTag())) {
									photoImg.setVisibility(View.GONE);
									netImageView.setVisibility(View.VISIBLE);
									netImageView.setImageBitmap(bitmap);
								}
							}

							// Nothing changes on failure, so the placeholder or any decoded local
							// picture stays visible.
							@Override
							public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {

							}
						});
			}

			// Runs alongside the network load. The local result goes into photoImg, and a
			// successful network load later hides photoImg.
			ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
                    // The cast truncates density, e.g. 2.75 becomes 2.
                    int nScale=(int) mContext.getResources().getDisplayMetrics().density;
					Bitmap b = Tools.getZipPicByZipPath(bean.m_lPicId, bean.m_sZipFullPath, nScale);
					Message msg = new Message();
					msg.obj = b;
					Bundle data = new Bundle();
					msg.what = GET_IMGE;
					data.putInt("position", position);
					// HolderView implements Serializable so it can go into the Bundle. The handler
					// reads it back to reach the views.
					data.putSerializable("holderview", HolderView.this);
					msg.setData(data);
					// mHandler was made with the no-argument Handler constructor. handleMessage
					// therefore runs on the thread that created the adapter, not on the pool
					// thread.
					mHandler.sendMessage(msg);
				}
			});

			// Forwards to photoImg's listener, so both images open the same detail view.
			netImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					photoImg.performClick();
				}
			});
			photoImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Converts the whole list and this bean on each click, then hands the list,
					// the bean, 1 and the position to SearchLogic.
					SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext,PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, typeName, false),
							PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, typeName, false), 1, position);
				}
			});
			// A plain click on the info area shows the full POI info. A long press, set in
			// getView, offers sharing.
			ll_photo_nearby_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,PoiLogic
                                    .getInstance()
                                    .recommendPOI2InfoBarList(mList, null, typeName, false),
							PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, typeName, false), 1, position);
				}
			});

		}
	};

	/**
	 * Message code that ties the pool thread's result to the branch in handleMessage.
	 */
	private final int GET_IMGE = 1;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_IMGE:
					Bitmap b = (Bitmap) msg.obj;
					Bundle bundle = msg.getData();
					HolderView holderView = (HolderView) (bundle.getSerializable("holderview"));
					int position = bundle.getInt("position");
					// only apply if the row has not been recycled for another position
					if (holderView.photoImg.getTag() != null && holderView.photoImg.getTag().equals(position)) {
						holderView.photoImg.setImageBitmap(b);
					}
					break;
			}
		}

	};

}
