/*
 * Feeds a ListView with rows built from a list of MomentBean entries. Each row shows the author,
 * the time, the distance from a center point, a resolved address, trimmed text, counters, a rating
 * and a horizontal strip of photo thumbnails. getView reuses rows through the HolderView tag, and
 * HolderView.fillView binds one bean and wires its click handlers. Address lookups are posted to
 * SynoriaApplication.zorroHandler, and their results come back through mHandler, which either
 * fills the row's address view or passes a built InfoBarItem to Tools.sharePoi. A long press can
 * remove an entry from the shared mList and ask the server to delete it.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MomentAdapter extends BaseAdapter {
	/**
	 * Set by setListView. When callback is also set, getView reads the list's last visible
	 * position to decide when to call onScrollToLast.
	 */
	private ListView listView;
	private Context mContext;
	private List<MomentBean> mList;
	/**
	 * Message codes for mHandler: ADDR_CODE carries a resolved address for one row, and
	 * GET_ADDRESS carries an InfoBarItem ready to share.
	 */
	private final int ADDR_CODE = 1;
	private final int GET_ADDRESS = 2;
	private LayoutInflater mInflater;
	/**
	 * Reference point passed to SearchLogic.getDis for each row's distance text. It is copied from
	 * an MPoint in the constructor and in setMPoint.
	 */
	private float centerx;
	private float centery;
	private BitmapUtils bitmapUtils;
	private ScrollToLastCallback callback;
	
	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the rows on screen change
	 * only once the caller triggers a refresh.
	 */
	public void setDatas(List<MomentBean> mList)
	{
		this.mList = mList;
	}
	
	/**
	 * The list is kept by reference, so removals made from the long-press dialog also change the
	 * caller's list. The point must not be null because its x and y are read at once. The
	 * placeholder images follow DateUtils.isDayNight: the day image when it returns true, the
	 * night image otherwise.
	 */
	public MomentAdapter(Context context, List<MomentBean> list, MPoint point) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		bitmapUtils = new BitmapUtils(context,Tools.getPhotoPath(mContext));
		if(DateUtils.isDayNight()){
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		}else{
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}

		centerx = point.x;
		centery = point.y;
	}
	
	public void setMPoint(MPoint point)
	{
		centerx = point.x;
		centery = point.y;
	}
	
	public void setListView(ListView listview){
		listView = listview;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes a non-null list and an index inside it.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setScrollListener(ScrollToLastCallback callback){
		this.callback = callback;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		HolderView holder = null;
		// A reused view that has no HolderView tag is inflated afresh rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(com.synoria.buz.R.layout.item_footprint_list, null);
			holder.imageView = (CircleImageView)convertView.findViewById(com.synoria.buz.R.id.imageview_avart);
			holder.owerTv = (TextView) convertView.findViewById(R.id.textview_owner);
			holder.distanceTv = (TextView)convertView.findViewById(R.id.textview_distance);
			holder.infoLayout = convertView.findViewById(com.synoria.buz.R.id.layout_info);
			holder.timeTv = (TextView)convertView.findViewById(R.id.textview_time);
			holder.addressTv = (TextView)convertView.findViewById(com.synoria.buz.R.id.textview_address);
			holder.avisTv = (TextView)convertView.findViewById(com.synoria.buz.R.id.avis_tv);
			holder.watchTv = (TextView)convertView.findViewById(com.synoria.buz.R.id.watch_num_tv);
			holder.likeTv = (TextView)convertView.findViewById(com.synoria.buz.R.id.like_tv);
			holder.recyclerView = (RecyclerView)convertView.findViewById(com.synoria.buz.R.id.experience_recycler);
			holder.ratingBar = (RatingBar)convertView.findViewById(com.synoria.buz.R.id.rating_bar);
			holder.descInfoTv = (CustomUrlTextView)convertView.findViewById(com.synoria.buz.R.id.footprint_content);
			// Limits the description to two lines ending in an ellipsis, because
			// TruncateAt.valueOf("END") resolves to TruncateAt.END.
			holder.descInfoTv.setMovementMethod();
			holder.descInfoTv.setMaxLines(2);
			holder.descInfoTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// The owner view's tag is reset on every bind, so a reused row does not keep the previous
		// user's id.
		holder.owerTv.setTag(""+mList.get(position).getUserId());
		
		holder.fillView(mList.get(position), position);

		// The callback fires while the last visible row is within 20 of the end. With 50 items and
		// a last visible position of 35, the check 30 <= 35 <= 50 holds and onScrollToLast gets
		// the position being bound. With 10 it does not fire. It can fire on several binds in a
		// row while the list stays in that range.
		if (listView != null && callback != null) {
			int listPos = listView.getLastVisiblePosition();
			if (getCount() - 20 <= listPos && listPos <= getCount()) {
				callback.onScrollToLast(position);
			}
		}
		return convertView;
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * adapter, and messages from zorroHandler are delivered there.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ADDR_CODE){
				TextView cityTv = (TextView)msg.obj;
				
				Bundle bundle = msg.getData();
				int pos = msg.arg1;
				String address = null;
				if(bundle != null){
					address = bundle.getString("addr");
				}
				// The position check drops stale results. fillView tags the address view with its
				// row position, so if the view was reused for another row before the lookup
				// finished, arg1 no longer matches and the text is left unchanged.
				if(address != null && cityTv != null && pos == (Integer)cityTv.getTag())
				{
					cityTv.setText(address);
					cityTv.setVisibility(View.VISIBLE);
				}
			}
			else if (msg.what == GET_ADDRESS) {
				InfoBarItem infoItem = (InfoBarItem)msg.obj;
				Tools.sharePoi(mContext, infoItem);
			}
		}
	};
	
	/**
	 * Holds a row's child views, found once when the row is inflated, and binds one bean to them
	 * on each getView call.
	 */
	class HolderView{
		public CircleImageView imageView;
		public TextView owerTv;
		public TextView distanceTv;
		public View infoLayout;
		public TextView timeTv;
		public TextView addressTv;
		public TextView avisTv;
		public TextView watchTv;
		public TextView likeTv;
		public RecyclerView recyclerView;
		public RatingBar ratingBar;
		public CustomUrlTextView descInfoTv;
		
		/**
		 * Every field and listener is set again on each call, because the view may have shown a
		 * different bean before.
		 */
		public void fillView(final MomentBean bean, final int position){
			// Taps on the description are forwarded to infoLayout, so they open the same detail
			// view as the rest of the row.
			descInfoTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					infoLayout.performClick();
				}
			});
			Tools.fillUserInfo(mContext, bean.getUserId(),owerTv, imageView, null);
			avisTv.setText(bean.getCommentNum()+mContext.getString(R.string.sAvis));
			// getCreateTime is divided by 1000 before formatting, so the stored milliseconds are
			// passed on as seconds.
			timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTime() / 1000));
			// Clears the address and distance left by a reused row, and tags the address view with
			// this position for the position check in mHandler.
			addressTv.setTag(Integer.valueOf(position));
			addressTv.setVisibility(View.GONE);
			addressTv.setText("");
			distanceTv.setText("");
			// Address and distance are computed only when both coordinates are non-zero. Otherwise
			// both stay blank.
			if (bean.getPosX() != 0f && bean.getPosY() != 0) {
				SynoriaApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Runs as a task on zorroHandler, then sends the address, the target view
						// and the row position to mHandler.
						String address = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(),bean.getPosX(),bean.getPosY());
						Message msg = mHandler.obtainMessage();
						msg.what = ADDR_CODE;
						msg.obj = addressTv;
						msg.arg1 = position;
						Bundle bundle = new Bundle();
						bundle.putString("addr", address);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
						
					}
				});
				

				String dis = SearchLogic.getInstance().getDis(
						bean.getPosX(), 
						bean.getPosY(),
						centerx, 
						centery);
				distanceTv.setText(dis);
			}

			// Trims the content in place on the bean, so the stored text also loses its leading
			// and trailing whitespace.
			if(bean.getContent() != null)
			{
				bean.setContent(bean.getContent().trim());
			}
			if (!TextUtils.isEmpty(bean.getContent())) {
				descInfoTv.setVisibility(View.VISIBLE);
				descInfoTv.setText(bean.getContent());
			}else {
				descInfoTv.setVisibility(View.GONE);
			}
			// Writes back to the bean: a bean with 3 views and 7 likes becomes 7 views, and the
			// change stays on the bean.
			if(bean.getViewNum() < bean.getLikeNum())
			{
				// the view count is never shown below the like count
				bean.setViewNum(bean.getLikeNum());
			}
			watchTv.setText(""+bean.getViewNum());
			likeTv.setText(""+bean.getLikeNum());

			// With no comments, the bar shows a full 5 stars instead of the rank.
			if (bean.getCommentNum() == 0) {
				ratingBar.setRating(5);
			}else {
				ratingBar.setRating(bean.getRank());
			}

			final List<PhotoInfo> photos = bean.getAttachments();
			// A new layout manager and ExperienceRecyclerAdapter are made on every bind, because a
			// reused row may have held another bean's photos.
			if (photos != null && photos.size() != 0) {
				CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(photos, mContext);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(recyclerAdapter);
				recyclerView.setVisibility(View.VISIBLE);
				
				recyclerAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {

					@Override
					public void onItemClick(int position) {
						// ImgPreviewActivity receives the tapped index, the whole photo list of
						// this bean and a title.
						Intent intent = new Intent(mContext, ImgPreviewActivity.class);
						intent.putExtra("clickPos", position);
						intent.putExtra("linePictures", (Serializable)photos);
						intent.putExtra("title", mContext.getString(R.string.sExperienceDetail));
						mContext.startActivity(intent);
					}
				});
			}else {
				// With no photos, the strip gets a fresh adapter built with null in place of the
				// old one and is then hidden.
				CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(null, mContext);
				recyclerView.setLayoutManager(layoutManager);	
				recyclerView.setAdapter(recyclerAdapter);
				recyclerView.setHasFixedSize(true);
				recyclerView.setVisibility(View.GONE);
			}
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
						// Collects the user id of every entry in mList, in list order, and passes
						// them along with this bean's user id.
						List<Long> ids = new ArrayList<Long>();
						for (int i = 0; i < mList.size(); i++) {
							ids.add(mList.get(i).getUserId());
						}
						ContactLogic.getInstance().jump2ContactInfopage(mContext, ids, bean.getUserId(),null);
				}
			});
			
			infoLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Converts the whole list and this row's bean to InfoBarItem form and passes
					// the row position along. mContext must be an Activity for the cast to
					// succeed.
					SearchLogic.getInstance().clickItemShowFullPoiInfoWithTitle(
							(Activity) mContext, 
							PoiLogic.getInstance().moment2InfobarList(mList, mContext,"",""), 
							PoiLogic.getInstance().moment2Infobar(mList.get(position), mContext,"",""),
							1, 
							position, 
							mContext.getString(R.string.sMoments));
				}
			});
			
			infoLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Stays false, leaving the press unhandled, when SettingUtil's user id is -1
					// or when neither delete nor share applies.
					boolean bRet = false;
					if (SettingUtil.getInstance().getUserId() != -1)
					{
						boolean bShowDel = false;
						if(SettingUtil.getInstance().getUserId() == bean.getUserId())
						{
							bShowDel = true;
						}

						// Moments of type 8 offer no share option, so another user's type-8 moment
						// shows no dialog at all.
						boolean bShowShare = bean.getMomentType() != 8;

						if (bShowDel || bShowShare) {

							
							final GeneralDialog hDialog = new GeneralDialog(mContext);
							hDialog.setTitleStr(R.string.sMoments);
							// Options come in a fixed order. An own moment that can be shared
							// gives [delete, share], an own type-8 moment gives [delete], and
							// another user's moment gives [share].
							final String[] ss = bShowDel? 
									(bShowShare ? 
											new String[]{mContext.getString(R.string.sDeleteMoments),mContext.getString(R.string.sShare)} : 
												new String[]{mContext.getString(R.string.sDeleteMoments)}) : 
													new String[]{mContext.getString(R.string.sShare)};
							hDialog.setCancelStr(R.string.sCancel);
							hDialog.setItems(ss, new GeneralDialog.OnDilagItemClickLister() {
								@Override
								public void onClick(int which) {
									// which is an index into ss, with -1 for cancel. Each slot
									// checks its label rather than assuming an action, because
									// index 0 holds share when delete is absent.
									switch (which) {
									case -1:
										hDialog.dismiss();
										break;
									case 0:
										if(ss.length > 0)
										{
											String s = ss[0];
											if(s.equals(mContext.getString(R.string.sDeleteMoments)))
											{
												// The row is removed from mList and the view
												// refreshed before the server call, so the entry is
												// gone locally whatever the result. The toast only
												// reports the outcome.
												mList.remove(position);
												notifyDataSetChanged();
												hDialog.dismiss();
												// request the deletion on the server
												HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(),
														bean.getMomentType(),new HttpServicesImp.HttpRequestCallBack2(){
													@Override
													public void onSuccess(String result, boolean bJsonStatusOK) {
														Tools.showToast(mContext.getString(R.string.sDeleteSuccess));
													}

													@Override
													public void onFailure(HttpException error, String msg) {
														Tools.showToast(mContext.getString(R.string.sDeleteFail));
													}
												});
											}
											else {
												// Builds an InfoBarItem from the bean. It uses the
												// Moments title when the content is empty and the
												// first attachment's thumbnail as its picture.
												final InfoBarItem infoItem = new InfoBarItem();
												infoItem.poiAddress = bean.getCity();
												infoItem.snapShotId = bean.getMomentId();
												infoItem.m_fy = bean.getPosY();
												infoItem.m_fx = bean.getPosX();
												if (TextUtils.isEmpty(bean.getContent()))
													infoItem.m_strSimpleName = mContext.getString(R.string.sMoments);
												else {
													infoItem.m_strSimpleName = bean.getContent();
												}
												infoItem.m_OrigPoitype = Constant.POI_TYPE_MOMENT;
												infoItem.momentType = bean.getMomentType();
												if (bean.getAttachments() != null && bean.getAttachments().size() > 0) {
													infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
												}
												// When either coordinate is zero, it shares at once
												// with the city as the address. Otherwise it
												// resolves the address on zorroHandler first and
												// shares through the GET_ADDRESS branch of mHandler.
												if (infoItem.m_fx == 0 || infoItem.m_fy == 0) {
													Tools.sharePoi(mContext, infoItem);
												}else {
													SynoriaApplication.zorroHandler.post(new Runnable() {
														
														@Override
														public void run() {
															String address = CTopWnd.GetAddressFromDBstrWithPos(infoItem.address,(float)infoItem.m_fx, (float)infoItem.m_fy);
															infoItem.poiAddress = address;
															Message msg = mHandler.obtainMessage();
															msg.what = GET_ADDRESS;
															msg.obj = infoItem;
															mHandler.sendMessage(msg);
														}
													});
												}
												
											}
										}
										hDialog.dismiss();
										break;
									// Slot 1 exists only in the two-option dialog [delete, share],
									// so here the label always matches share.
									case 1:
										if (ss.length > 1)
										{
											String s = ss[1];
											if(s.equals(mContext.getString(R.string.sDeleteMoments)))
											{
												mList.remove(position);
												notifyDataSetChanged();
												hDialog.dismiss();
												// request the deletion on the server
												HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(),
														bean.getMomentType(),new HttpServicesImp.HttpRequestCallBack2(){
													@Override
													public void onSuccess(String result, boolean bJsonStatusOK) {
														Tools.showToast(mContext.getString(R.string.sDeleteSuccess));
													}

													@Override
													public void onFailure(HttpException error, String msg) {
														Tools.showToast(mContext.getString(R.string.sDeleteFail));
													}
												});
											}
											else {
												final InfoBarItem infoItem = new InfoBarItem();
												infoItem.poiAddress = bean.getCity();
												infoItem.snapShotId = bean.getMomentId();
												infoItem.m_fy = bean.getPosY();
												infoItem.m_fx = bean.getPosX();
												if (TextUtils.isEmpty(bean.getContent()))
													infoItem.m_strSimpleName = mContext.getString(R.string.sMoments);
												else {
													infoItem.m_strSimpleName = bean.getContent();
												}
												infoItem.m_OrigPoitype = Constant.POI_TYPE_MOMENT;
												infoItem.momentType = bean.getMomentType();
												if (bean.getAttachments() != null && bean.getAttachments().size() > 0) {
													infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
												}
												if (infoItem.m_fx == 0 || infoItem.m_fy == 0) {
													Tools.sharePoi(mContext, infoItem);
												}else {
													SynoriaApplication.zorroHandler.post(new Runnable() {
														
														@Override
														public void run() {
															String address = CTopWnd.GetAddressFromDBstrWithPos(infoItem.address,(float)infoItem.m_fx, (float)infoItem.m_fy);
															infoItem.poiAddress = address;
															Message msg = mHandler.obtainMessage();
															msg.what = GET_ADDRESS;
															msg.obj = infoItem;
															mHandler.sendMessage(msg);
														}
													});
												}
												
											}
										}
										hDialog.dismiss();
										break;
									default:
										break;
									}
								}
							});
							hDialog.show();
							// Returning true consumes the long press once the dialog is shown, so
							// no ordinary click follows.
							bRet = true;
						}
					}
					return bRet;
				}
			});
		}
	}
}
