/*
 * Binds review entries into ListView rows, each showing either a snapshot place or a user's boobuz
 * entry, along with the review's rating, text, photos and like count. getView inflates or reuses a
 * row, hands the entry to ViewHolder.fillView, and asks the scroll callback for more data as the
 * visible end nears the list's end. When a snapshot's address is missing, fillView looks it up on
 * SynoriaApplication.zorroHandler and posts it back through the holder's Handler, which applies it
 * only if the row still shows the same position. Long-pressing a row owned by the current user
 * deletes the review on the server, removes it from the shared list and broadcasts a
 * DeleteDiscoveryReviewEvent.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.DeleteDiscoveryReviewEvent;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.NewCommentBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class ReviewBoobuzAdapter extends BaseAdapter
{
	
	private Context mContext;
	/**
	 * The caller's list, held by reference: both getCount and a successful delete remove entries
	 * from it, so the caller sees those removals.
	 */
	private List<DiscoveryBean> mList;
	private BitmapUtils bitmapUtils;
	/**
	 * Map center captured once in the constructor; every distance shown in a row is measured from
	 * this point, not from the center at bind time.
	 */
	private float centerx;
	private float centery;
	/**
	 * mListView and callback must both be set before getView will trigger the scroll-to-last
	 * callback.
	 */
	private ListView mListView;
	private ScrollToLastCallback callback;
	/**
	 * Id of the user whose reviews are listed; the long-press delete dialog is offered only when
	 * it equals the logged-in user's id.
	 */
	private long userId;
	
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public void setListView(ListView listView) {
		this.mListView = listView;
	}
	
	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}
	public ReviewBoobuzAdapter(Context context,List<DiscoveryBean> list)
	{
		mContext = context;
		mList = list;
		// Image loader set up with the app's photo path; it loads snapshot thumbnails into
		// poiImage.
		bitmapUtils = Utils.configBitmapUtil(mContext,bitmapUtils,true,Tools.getPhotoPath(mContext));
		
		MPoint centerPoint = CTopWnd.GetPosition();
		centerx = centerPoint.x;
		centery = centerPoint.y;
	}
	@Override
	public int getCount()
	{
		// only items of view type 0 are shown here
		for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getViewType()!=0){
				mList.remove(i);
				// Step back so the element that shifted into slot i is also checked; for example,
				// view types [0,1,1,0] become [0,0] and the count returned is 2.
				i--;
			}
			
		}
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Reuses the ViewHolder stored as convertView's tag when a view is given; otherwise inflates
	 * item_list_discovery_general, looks up its children once and stores them in a new holder.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2)
	{
		final ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general, null);
			viewHolder.imageView = (CircleImageView)convertView.findViewById(R.id.imageview_avart);
			viewHolder.owerTv = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_owner);
			viewHolder.distanceTv = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_distance);
			viewHolder.infoLayout = convertView.findViewById(R.id.layout_info);
			viewHolder.timeTv =  (TextView)convertView.findViewById(com.dorlanor.R.id.textview_time);
			viewHolder.addressTv = (TextView)convertView.findViewById(R.id.textview_address);
			
			viewHolder.avisTv = (TextView)convertView.findViewById(R.id.avis_tv);
			viewHolder.likeTv = (TextView)convertView.findViewById(R.id.like_tv);
			viewHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			viewHolder.descInfoTv = (CustomUrlTextView) convertView.findViewById(R.id.footprint_content);
			viewHolder.descInfoTv.setMovementMethod();

			viewHolder.poiImage = (ImageView) convertView.findViewById(R.id.imageview_normal);
			viewHolder.watchLayout = convertView.findViewById(R.id.layout_watch);
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_title);
			viewHolder.poiRecyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler_top);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.fillView(mList.get(position),position);
		// Fires onScrollToLast when the last visible position lies within 20 of the count; with 50
		// entries, a last visible position of 35 gives 30 <= 35 <= 50, so the callback runs with
		// the position being bound. Each getCount call here also re-runs the view-type filter.
		if(mListView!=null&&callback!=null){
			int lastPosition=  mListView.getLastVisiblePosition();
			if(getCount()-20<=lastPosition&&lastPosition<=getCount()){
				callback.onScrollToLast(position);
			}
		}
		return convertView;
	}

	/**
	 * Inner class, so it reads the adapter's context, list, image loader, map center and userId
	 * directly.
	 */
	public class ViewHolder
	{
		public TextView owerTv;
		public TextView distanceTv;
		public CircleImageView imageView;
		public View infoLayout;
		public TextView timeTv,addressTv;
		public TextView avisTv,likeTv, titleTv;
		public RatingBar ratingBar;
		public CustomUrlTextView descInfoTv;
		public RecyclerView recyclerView;
		public ImageView poiImage;
		public View watchLayout;
		public RecyclerView poiRecyclerView;
		private final int ADDR_CODE = 1;
		/**
		 * Created together with the holder, so it is bound to the looper of the thread that ran
		 * getView, and address results are applied on that thread.
		 */
		private Handler mHandler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				switch (msg.what)
				{
					case ADDR_CODE:
					{
						TextView v = (TextView)msg.obj;
						Bundle b = msg.getData();
						// arg1 is the position the lookup started for; it is compared with
						// addressTv's tag, which fillView sets to the currently bound position, so
						// a recycled row ignores a stale address.
						int position = msg.arg1;
						String address  = null;
						if (b != null)
						{
							address = b.getString("addr");
						}
						// only update if the view still shows the same item
						if (address != null && v != null && position == (Integer)v.getTag())
						{
						v.setVisibility(View.VISIBLE);
						v.setText(address);
						}
						break;
					}
				}
			};
		};
		/**
		 * Resets the row's views and then fills them by object type; entries whose view type is
		 * not 0 leave the row untouched, and object types other than 2 and 3 get only the common
		 * fields and listeners.
		 */
		public void  fillView(final DiscoveryBean discoveryBean , final int position) {
			
			if(discoveryBean.getViewType()==0) {
				avisTv.setVisibility(View.GONE);
				// Lets the address handler check that this row still shows this position.
				addressTv.setTag(position);
				watchLayout.setVisibility(View.INVISIBLE);
				descInfoTv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						infoLayout.performClick();

					}
				});
				descInfoTv.setText("");
				timeTv.setText(Tools.getChatShowTimeStr(mContext, discoveryBean.getCreateTimeUTC()/1000));
				descInfoTv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						infoLayout.performClick();
					}
				});
				likeTv.setText("");
                // Passing null hides the top photo strip; this method never gives it any photos.
                fillRecycleView(null,poiRecyclerView);
				switch (discoveryBean.getObjType()) {
				case 2:{ // snapshot
					addressTv.setVisibility(View.INVISIBLE);
					titleTv.setText(com.dorlanor.R.string.sMoments);
					poiImage.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					distanceTv.setText("");
					titleTv.setText(com.dorlanor.R.string.sMoments);
					// Without POI photos a bundled type icon is looked up; if no resource is found
					// (id 0), the image view keeps whatever it showed before.
					if(discoveryBean.getPoiPhotos()==null){
						int imageId = Tools.getPoiTypeImgId(mContext.getResources(), 174, mContext.getPackageName(), 1);
						if(imageId!=0){
							Drawable drawable = mContext.getResources().getDrawable(imageId);
							if(drawable!=null){
								poiImage.setImageDrawable(mContext.getResources().getDrawable(imageId));
							}
						}
					}else{
						// Any exception while loading the first photo's thumbnail, such as one
						// from an empty photo list, is caught and ignored so the rest of the row
						// still binds.
						try{
							bitmapUtils.display(poiImage,  discoveryBean.getPoiPhotos().get(0).getThumUrl());
						}catch(Exception e){
	
						}
					}
					
					// Distance and address appear only when both coordinates are nonzero;
					// otherwise the address line is removed.
					if(discoveryBean.getX()!=0 && discoveryBean.getY()!=0){
						distanceTv.setText(SearchLogic.getInstance().getDis((float)discoveryBean.getX(),(float)discoveryBean.getY(),centerx,centery));
						if(discoveryBean.getAddress()!=null){
							addressTv.setVisibility(View.VISIBLE);
							addressTv.setText(discoveryBean.getAddress());
						}else{
							// The resolved address is cached on the bean, so later binds of the
							// same entry skip the lookup.
							// resolve the address off the UI thread, then post it back
							SynoriaApplication.zorroHandler.post(new Runnable() {
								
								@Override
								public void run() {
										// The result is stored on the bean and also sent to
										// mHandler with the target view and position, so the
										// TextView is updated on the handler's thread.
										String addr = CTopWnd.GetAddressByPosition((float)discoveryBean.getX(), (float)discoveryBean.getY());
										discoveryBean.setAddress(addr);
										Message msg = mHandler.obtainMessage();
										msg.what = ADDR_CODE;
										msg.obj = addressTv;
										msg.arg1 = position;
										Bundle b = new Bundle();
										b.putString("addr", addr);
										msg.setData(b);
										mHandler.sendMessage(msg);
								}
							});
						}
					}else{
						addressTv.setVisibility(View.GONE);
					}
				
					// An empty snapshot name falls back to the generic moments title.
					if(TextUtils.isEmpty(discoveryBean.getSnapshotName())){
						owerTv.setText(com.dorlanor.R.string.sMoments);
					}else {
						owerTv.setText(discoveryBean.getSnapshotName());
					}
	
					break;}
				case 3:{ // boobuz
					addressTv.setVisibility(View.GONE);
					addressTv.setText("");
					addressTv.setVisibility(View.GONE);
					poiImage.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					titleTv.setText(com.dorlanor.R.string.sBoobuz);
					// Owner name and avatar are filled from the user id held in objId.
					Tools.fillUserInfo(mContext, discoveryBean.getObjId(), owerTv, imageView,null);
	
					distanceTv.setText("");
	
					break;}
				default:
					break;
				}
								
				// Tapping the info area opens the matching detail page; taps on the description,
				// avatar and POI image are forwarded here through performClick.
				infoLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						
						if(discoveryBean.getObjType()==2){
							// The last argument is true when the entry has POI photos.
							Tools.jump2SnapshotPage(mContext,discoveryBean.getObjId(),discoveryBean.getObjType(),discoveryBean.getX(),discoveryBean.getY(),discoveryBean.getSnapshotName(),discoveryBean.getPoiPhotos()==null?false:true);
						}else if(discoveryBean.getObjType()==3){
							// A user id of -1 means no one is logged in, so only a toast is shown.
							if(SettingUtil.getInstance().getUserId() == -1){
								Tools.showToast(com.dorlanor.R.string.sFriendLogin);
							}else{
								// Viewing someone else's boobuz requires the current user's own
								// boobuz to be filled; otherwise a dialog offers to cancel or to
								// jump to the personal page.
								if(!SettingUtil.getInstance().getBoobuzFilled()&& SettingUtil.getInstance().getUserId()!=discoveryBean.getObjId()){
									int[] ids = new int[]{R.id.cancel_boobuz,R.id.fill_boobuz};
									final DialogUtil dialogUtil = new DialogUtil(mContext,R.layout.dialog_isfilled_boobuz,ids,Gravity.CENTER,50,0,50,0);
									dialogUtil.showDialog(new DialogUtil.DialogCallback() {
										
										@Override
										public void onClickBack(int viewId) {
											switch (viewId) {
											case R.id.cancel_boobuz:
												dialogUtil.dismiss();
												break;
												
											case R.id.fill_boobuz:
												Tools.jumpToPersonalPage(mContext);
												dialogUtil.dismiss();
												break;
	
											default:
												break;
											}
											
										}
									});
								}else{
								Tools.jump2BoobuzPage(mContext,discoveryBean.getObjId(),true);
								}
							}
							
						}
					}
				});
				
				// Consumes the long press (returns true) only when the listed user is the
				// logged-in user; otherwise it returns false and no dialog appears.
				infoLayout.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View view) {
                        if(userId==SettingUtil.getInstance().getUserId()){
                            final GeneralDialog generalDialog = new GeneralDialog(mContext);
                            generalDialog.setTitleStr(com.dorlanor.R.string.sDeleteReview);
                            generalDialog.setCancelStr(com.dorlanor.R.string.sCancel);
                            int[] strings = new int[1];
                            strings[0] = com.dorlanor.R.string.sDelete;
                            generalDialog.setItems(strings, new GeneralDialog.OnDilagItemClickLister() {
                                @Override
                                public void onClick(int pos) {
                                    // -1 is the cancel action; any other index is the single
                                    // delete item.
                                    if (pos == -1) {
                                        generalDialog.dismiss();
                                    } else {
                                        DialogShowLogic.showDialog(mContext, mContext.getString(com.dorlanor.R.string.sProcessing), true);
                                        // An entry without a comment has no review id to delete,
                                        // so both dialogs are simply closed.
                                        if (discoveryBean.getComment() == null) {
                                            generalDialog.dismiss();
                                            DialogShowLogic.dimissDialog();
                                        } else {
                                            SocketServiceImp.deleteReview(mContext, discoveryBean.getObjType(),
                                                    discoveryBean.getComment().getId(), discoveryBean.getObjId(), discoveryBean.getPoiName(),
                                                    discoveryBean.getPoiLat(), discoveryBean.getPoiLng(), new SocketServiceImp.SendServiceCallBack3() {
                                                        @Override
                                                        public void callback(boolean result) {
                                                            DialogShowLogic.dimissDialog();
                                                            if (result) {
                                                                // Removes by the position captured when this row was
                                                                // bound, then posts that position and userId with
                                                                // isDiscovery false so other listeners can drop the
                                                                // same review.
                                                                mList.remove(position);
                                                                DeleteDiscoveryReviewEvent event = new DeleteDiscoveryReviewEvent();
                                                                event.deletePos=position;
                                                                event.userId=userId;
                                                                event.isDiscovery=false;
                                                                EventBus.getDefault().post(event);
                                                                notifyDataSetChanged();
                                                            } else {
                                                                Tools.showToast(com.dorlanor.R.string.sFailed);
                                                            }
                                                        }
                                                    });
                                            // Closed as soon as the request is sent; the
                                            // processing dialog stays up until the callback
                                            // dismisses it.
                                            generalDialog.dismiss();
                                        }
                                    }
                                }
                            });
                            generalDialog.show();
                            return true;
                        }else
                            return  false;
					}
				});
				
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						infoLayout.performClick();
						
					}
				});
				
				poiImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						infoLayout.performClick();
					
					}
				});
				
				// With no comment, the rating is zeroed and both photo strips are hidden, while
				// the description and like count keep the blank text set above.
				NewCommentBean newCommentBean = discoveryBean.getComment();
				if(newCommentBean==null){
					
					ratingBar.setRating(0f);
					fillRecycleView(null, recyclerView);
					fillRecycleView(null, poiRecyclerView);
				}else	{
					if(newCommentBean.getRank() == 0.0f){
						ratingBar.setRating(newCommentBean.getRank());
					}else{
						ratingBar.setRating(newCommentBean.getRank());
					}
					
					// The description is shown only when the content is non-empty.
					if(!TextUtils.isEmpty(newCommentBean.getContent())){
						descInfoTv.setVisibility(View.VISIBLE);
						descInfoTv.setText(newCommentBean.getContent());
					}else{
						descInfoTv.setVisibility(View.GONE);
					}
					
					// A null or empty photo list gets an empty adapter and a hidden strip;
					// otherwise each photo tap opens ImgPreviewActivity at the tapped index, with
					// the whole list passed as a Serializable extra.
					if(newCommentBean.getPhotos()==null||newCommentBean.getPhotos().size()==0){
						CustomLayoutManager linearLayoutManager = new CustomLayoutManager(mContext);
						linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
						ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null,mContext);
						recyclerView.setLayoutManager(linearLayoutManager);
						recyclerView.setAdapter(adapter);
						recyclerView.setHasFixedSize(true);
						recyclerView.setVisibility(View.GONE);
					}else{
						final List<PhotoInfo> photos = newCommentBean.getPhotos();
						CustomLayoutManager linearLayoutManager = new CustomLayoutManager(mContext);
						linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
						final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photos,mContext);
						recyclerView.setLayoutManager(linearLayoutManager);
						recyclerView.setAdapter(adapter);
						adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
							@Override
							public void onItemClick(int position) {
								Intent intent=new Intent(mContext, ImgPreviewActivity.class);
								intent.putExtra("clickPos", position);
								intent.putExtra("linePictures",(Serializable)photos);
								mContext.startActivity(intent);
							}
						});
						recyclerView.setVisibility(View.VISIBLE);
					}
					likeTv.setText(""+newCommentBean.getLikeNum());

				}
			}
		}

        /**
         * Uses the same strip setup as the comment photos in fillView, and also gives the preview
         * page a detail title; every call installs a fresh layout manager and adapter.
         */
        private void fillRecycleView(final List<PhotoInfo> photoInfo , RecyclerView recyclerView) {
            if (photoInfo==null||photoInfo.size()==0) {
                CustomLayoutManager linearLayoutManager = new CustomLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            } else {
                CustomLayoutManager linearLayoutManager = new CustomLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photoInfo,mContext);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent=new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        intent.putExtra("linePictures",(Serializable) photoInfo);
                        intent.putExtra("title", mContext.getString(com.dorlanor.R.string
                                .sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
	}
}
