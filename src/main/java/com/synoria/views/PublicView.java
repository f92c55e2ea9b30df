/*
 * Shows a hidden-at-first block of one user's recent items: it fetches that user's discovery
 * entries, fills in position, name and photos for the type-2 entries with a second request, and
 * then renders up to five rows. The network callbacks only store data in mList and post INIT_DATA
 * to mHandler, so all view building in fillPublic and fillItem runs on the handler's thread. Each
 * row sends clicks on its image, avatar and text to its info layout, which opens a page chosen by
 * object type. The title row opens DiscoveryActivity with the whole list. Only the constructor
 * that takes a userId starts loading.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.map.DiscoveryActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.NewCommentBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private BitmapUtils bitmapUtils;
	/**
	 * Null until the first response that has a non-empty "info" array, so a title click before
	 * that puts a null "list" extra in the intent; the second callback edits its beans in place.
	 */
	private List<DiscoveryBean> mList;
	private LinearLayout container;
	/**
	 * Reference point for type-2 distance strings, read once in initView, so later position
	 * changes are not reflected in rows already drawn.
	 */
	float centerx;
	float centery;
	/**
	 * Stays 0 when the view is built from XML, and getPublic treats 0 as "nothing to load".
	 */
	private long userId;

	/**
	 * userId has to be assigned before initView, because initView ends by calling getPublic, which
	 * checks it.
	 */
	public PublicView(Context context, long userId) {
		super(context);
		this.userId = userId;
		initView(context);
	}
	/**
	 * No user id here, so getPublic returns at once and the view stays GONE unless code elsewhere
	 * changes it.
	 */
	public PublicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public PublicView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	/**
	 * Order matters: the view is hidden until fillPublic shows it, the container is looked up
	 * before any row can be added, and the reference position is read before the request that will
	 * use it starts.
	 */
	private void initView(Context context){
		mContext=context;
		this.setVisibility(View.GONE);
		bitmapUtils = Utils.configBitmapUtil(mContext,bitmapUtils,true, Tools.getPhotoPath(mContext));
		// Inflating with a null parent drops the layout params of the layout's root, so the
		// inflated view gets default LinearLayout params when it is added.
		View view=LayoutInflater.from(context).inflate(R.layout.view_boobuz_footprint, null);
		addView(view);
		view.findViewById(R.id.layout_footprint_title).setOnClickListener(this);
		container=(LinearLayout)view.findViewById(R.id.layout_footprint_content);
		((TextView) view.findViewById(com.dorlanor.R.id.textview_title)).setText(com.dorlanor.R.string.sReviews);

		MPoint mPoint =CTopWnd.GetPosition();
		centerx = mPoint.x;
		centery=mPoint.y;
		getPublic();
	}
	/**
	 * Only the title row is handled here. The Serializable cast needs mList's runtime list to be
	 * Serializable, which Gson's ArrayList result is.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_footprint_title:
				Intent dIntent=new Intent(mContext,DiscoveryActivity.class);
				dIntent.putExtra("userId",userId);
				dIntent.putExtra("list",(Serializable)mList);
				dIntent.putExtra("isBoobuz",true);
				mContext.startActivity(dIntent);
				break;

			default:
				break;
		}
	}

	/**
	 * Two-stage load: first the user's entries, then, for type-2 entries only, their details,
	 * after which rendering is posted to mHandler.
	 */
	private void getPublic(){
		if(userId==0){
			return;
		}
		HttpServicesImp.getInstance().discoverNewFriends(userId,"2,3","1",1,20,new HttpServicesImp.HttpRequestCallBack2() {

			@Override
			public void onSuccess(String result, boolean bSucess) {
				// The raw response goes through CTopWnd.RevertJSONPhotoSequence before parsing,
				// and the inner callback does the same.
				String json = CTopWnd.RevertJSONPhotoSequence(result);
				try {
					JSONObject object = new JSONObject(json);
					JSONArray array=object.optJSONArray("info");

					// A missing or empty "info" array ends the load with no message posted, so the
					// view stays hidden; bSucess is not consulted on this path.
					if(array!=null && array.length()!=0){
						Gson gson = new Gson();
						mList= gson.fromJson(array.toString(), new TypeToken<List<DiscoveryBean>>(){}.getType());

                        BoobuzParameter boobuzParameter= new BoobuzParameter();
						boobuzParameter.setUserId(SettingUtil.getInstance().getUserId());
                        List<BoobuzParamInfo> idList=new ArrayList<BoobuzParamInfo>();
                        // Each type-2 entry adds one BoobuzParamInfo with its objId; for example,
                        // entries of types [2,3,2] give two ids, and the type-3 entry is skipped.
                        for(int i=0;i<mList.size();i++){
							DiscoveryBean bean=mList.get(i);
							if(bean.getObjType()==2){
								BoobuzParamInfo boobuzParamInfo=new BoobuzParamInfo();
								boobuzParamInfo.setPoiId(bean.getObjId());
								boobuzParamInfo.setPoiResourceType(2);
								idList.add(boobuzParamInfo);
							}
						}
						// With only type-3 entries there is nothing to enrich, so rendering is
						// posted at once.
						if(idList.size()==0){
							mHandler.sendEmptyMessage(INIT_DATA);
							return;
						}
						boobuzParameter.setIdArray(idList);

						Gson gson2 = new Gson();
						// The id array is sent as JSON, and the request is made for the signed-in
						// user from SettingUtil, not for the viewed userId.
						HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), gson2.toJson(boobuzParameter.getIdArray()).toString(),  new HttpServicesImp.HttpRequestCallBack2() {
							@Override
							public void onSuccess(String s, boolean isSuccess) {
								// A failed or empty second response leaves mList filled but posts
								// nothing, so no rows appear.
								if(isSuccess && !TextUtils.isEmpty(s)){
									try {
										JSONObject infoJsonObject = new JSONObject(CTopWnd.RevertJSONPhotoSequence(s));
										JSONArray infoArray = infoJsonObject.optJSONArray("infor");

										// The detail array is read from the "infor" key, unlike
										// "info" in the first response.
										if(infoArray!=null && infoArray.length()>0){
											List<PoiOnlineInfoBean> poiOnlineInfoBeans=new ArrayList<PoiOnlineInfoBean>();
											Gson gson2 = new Gson();
											poiOnlineInfoBeans = gson2.fromJson(infoArray.toString(),new TypeToken<List<PoiOnlineInfoBean>>(){}.getType());

											// Nested scan: each returned detail is matched against
											// every mList entry by type 2 and objId, so duplicate
											// objIds in mList all get the same x, y, name and
											// photos.
											for (int j = 0; j <poiOnlineInfoBeans.size() ; j++) {
												PoiOnlineInfoBean bean=poiOnlineInfoBeans.get(j);

												// to set x,y + photo
												for(int i=0;i<mList.size();i++){
													DiscoveryBean dbean=mList.get(i);
													if(dbean.getObjType()==2 && dbean.getObjId()==bean.getPoiId()){
														PoiGenInfoBean genBean=bean.getGenInfo();
														if(genBean!=null){
															dbean.setX(genBean.getX());
															dbean.setY(genBean.getY());
														}
														ProfileBean profileBean = bean.getProfile();
														if (profileBean != null){
															dbean.setSnapshotName(profileBean.getContent());
														}
														dbean.setPoiPhotos(bean.getPhotos());
													}
												}

											}

											// Posting through mHandler moves fillPublic off the
											// network callback's thread and onto the handler's
											// looper.
											PublicView.this.mHandler.sendEmptyMessage(INIT_DATA);

										}else if(isSuccess){
											// An empty detail array still renders the list, only
											// without enrichment.
											PublicView.this.mHandler.sendEmptyMessage(INIT_DATA);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(HttpException e, String s) {

							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				
			}
		});
	}
	private final int INIT_DATA=1;
	/**
	 * A field initializer, so it is created before any constructor body runs and exists when
	 * initView reaches getPublic. The no-argument Handler binds to the looper of the thread that
	 * builds the view.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case INIT_DATA:
					fillPublic();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Caps the rows at five, for example 12 entries give 5 rows and 3 entries give 3. The
	 * container is never cleared, so a second INIT_DATA would append more rows.
	 */
	private void fillPublic(){
		int showSum;
		if(mList.size()<5){
			showSum=mList.size();
		}else{
			showSum=5;
		}
		this.setVisibility(View.VISIBLE);
		for(int i=0;i<showSum;i++){
			fillItem(mList.get(i),i);
		}
	}

	/**
	 * Builds one row, adds it to the container before filling it, and then fills it by object type
	 * and by the entry's comment.
	 */
	private void fillItem(final DiscoveryBean bean,final int position) {
		View convertView=LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general,null);
		final CircleImageView imageView=(CircleImageView) convertView.findViewById(R.id.imageview_avart);
		TextView owerTv=(TextView) convertView.findViewById(com.dorlanor.R.id.textview_owner);
		TextView distanceTv=(TextView) convertView.findViewById(com.dorlanor.R.id.textview_distance);

		final View infoLayout=convertView.findViewById(R.id.layout_info);
		TextView timeTv= (TextView) convertView.findViewById(com.dorlanor.R.id.textview_time);

		final TextView addressTv = (TextView)convertView.findViewById(R.id.textview_address);
		TextView avisTv = (TextView)convertView.findViewById(R.id.avis_tv);
		TextView likeTv=(TextView)convertView.findViewById(R.id.like_tv);
		RecyclerView recyclerView = (RecyclerView)convertView.findViewById(R.id.experience_recycler);

		RatingBar ratingBar=(RatingBar)convertView.findViewById(R.id.rating_bar);

		final CustomUrlTextView descInfoTv = (CustomUrlTextView)convertView.findViewById(R.id.footprint_content);
		// Two lines with an end ellipsis keep long comment text from growing the row.
		descInfoTv.setMovementMethod();
		descInfoTv.setMaxLines(2);
		descInfoTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

		//hide topline
		View topLine = convertView.findViewById(R.id.item_divider);
		topLine.setVisibility(View.GONE);

		final ImageView poiImage=(ImageView) convertView.findViewById(R.id.imageview_normal);
		final View watchLayout = convertView.findViewById(R.id.layout_watch);
		TextView titleTv = (TextView)convertView.findViewById(R.id.item_title);
		titleTv.setVisibility(View.GONE);

		RecyclerView poiRecyclerView = (RecyclerView)convertView.findViewById(R.id.experience_recycler_top);
		container.addView(convertView);

        avisTv.setVisibility(View.GONE);

		// The row position is stored as the address view's tag.
		addressTv.setTag(position);
		watchLayout.setVisibility(View.INVISIBLE);
		descInfoTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				infoLayout.performClick();
			}
		});

		descInfoTv.setText("");
		timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTimeUTC() / 1000));
		descInfoTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				infoLayout.performClick();
			}
		});
		likeTv.setText("");

		// Passing null hides the top strip and gives it an empty adapter.
		fillRecycleView(null, poiRecyclerView);//hide top visit click jump to POI

		// Type 2 shows a place image with its address and distance, type 3 shows a user avatar and
		// name, and any other type keeps the inflated defaults.
		switch (bean.getObjType()) {
			case 2:
				addressTv.setVisibility(View.INVISIBLE);
				titleTv.setText(com.dorlanor.R.string.sMoments);
				poiImage.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				distanceTv.setText("");
				titleTv.setText(com.dorlanor.R.string.sMoments);

				// Without place photos a fallback drawable from Tools.getPoiTypeImgId is used, and
				// the address and distance are left unset in this branch.
				if(bean.getPoiPhotos()==null){
					int resId = Tools.getPoiTypeImgId(mContext.getResources(), 174, mContext.getPackageName(), 1);
					if (resId != 0){
						Drawable d = mContext.getResources().getDrawable(resId);
						if (d != null){
							poiImage.setImageDrawable(mContext.getResources().getDrawable(resId));
						}
					}

				}else{
					try {
						// Only the first photo's thumbnail is shown; an empty list or a failed
						// load is swallowed.
						bitmapUtils.display(poiImage, bean.getPoiPhotos().get(0).getThumUrl());
					}catch (Exception e) {}
					// An address already stored on the bean is shown directly, so later fills of
					// the same bean skip the lookup.
					if (bean.getAddress() != null){
						addressTv.setVisibility(View.VISIBLE);
						addressTv.setText(bean.getAddress());
					}else{
						// The lookup runs on zorroHandler's thread and is saved back into the
						// bean, then the text is set on the UI thread. mContext must be an
						// Activity for the cast to succeed.
						SynoriaApplication.zorroHandler.post(new Runnable() {
							@Override
							public void run() {
								final String address = CTopWnd.GetAddressByPosition((float)bean.getX(), (float)bean.getY());
								bean.setAddress(address);
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										addressTv.setText(address);
									}
								});
							}
						});
					}
					String disStr = SearchLogic.getInstance().getDis((float)bean.getX(), (float)bean.getY(), centerx, centery);
					distanceTv.setText(disStr);
				}

				// Falls back to the sMoments string when the enrichment gave no profile content.
				if(TextUtils.isEmpty(bean.getSnapshotName())){
					owerTv.setText(com.dorlanor.R.string.sMoments);
				}else{
					owerTv.setText(bean.getSnapshotName());
				}
				break;
			case 3:
				addressTv.setVisibility(View.GONE);
				addressTv.setText("");
				addressTv.setVisibility(View.GONE);
				poiImage.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				titleTv.setText(com.dorlanor.R.string.sBoobuz);

				// Tools.fillUserInfo fills the name and avatar views from the user id in objId.
				Tools.fillUserInfo(mContext,bean.getObjId(),owerTv,imageView,null);
				distanceTv.setText("");

				break;
			default:
				break;
		}

		// Type 2 opens the snapshot page, and the last argument tells it whether place photos
		// exist. Type 3 first needs a signed-in user (id -1 shows a toast). A user whose own
		// profile is not filled gets a dialog instead, unless the row is their own.
		infoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean.getObjType() == 2) {
					Tools.jump2SnapshotPage(mContext, bean.getObjId(), bean.getObjType(), bean.getX(), bean.getY(), bean.getSnapshotName(), bean.getPoiPhotos() == null ? false : true);
				} else if (bean.getObjType() == 3) {
					if(SettingUtil.getInstance().getUserId()==-1){
						Tools.showToast(com.dorlanor.R.string.sFriendLogin);
						return;
					}
					if(!SettingUtil.getInstance().getBoobuzFilled()&&bean.getObjId()!=SettingUtil.getInstance().getUserId()){
						int[] ids=new int[]{R.id.cancel_boobuz,R.id.fill_boobuz};
						final DialogUtil dialogUtil= new DialogUtil(mContext,R.layout.dialog_isfilled_boobuz,ids, Gravity.CENTER,50,0,50,0);
						dialogUtil.showDialog(new DialogUtil.DialogCallback() {
							@Override
							public void onClickBack(int id) {
								switch (id){
									case R.id.cancel_boobuz:
										dialogUtil.dismiss();
										break;
									case R.id.fill_boobuz:
										Tools.jumpToPersonalPage(mContext);
										dialogUtil.dismiss();
										break;
								}
							}
						});
					}else{
						Tools.jump2BoobuzPage(mContext, bean.getObjId(), true);
					}
				}
			}
		});

		// The avatar and place image forward to infoLayout, so every row click goes through the
		// same type-based routing.
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				infoLayout.performClick();
			}
		});

		poiImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				infoLayout.performClick();
			}
		});

		// With no comment both strips are hidden, and the rating, text and like count keep their
		// layout defaults.
		NewCommentBean commentBean = bean.getComment();
		if(commentBean==null){
			fillRecycleView(null,recyclerView);//bottom
			fillRecycleView(null,poiRecyclerView);//top
		}else {
			if(commentBean.getRank() == 0) {
				ratingBar.setRating(commentBean.getRank());
			} else {
				ratingBar.setRating(commentBean.getRank());
			}

			//show 内心独白
			if (!TextUtils.isEmpty(commentBean.getContent())) {
				descInfoTv.setVisibility(View.VISIBLE);
				descInfoTv.setText(commentBean.getContent());
			}else {
				descInfoTv.setVisibility(View.GONE);
			}
			// A non-empty photo list becomes a horizontal strip, and tapping item N opens
			// ImgPreviewActivity at position N with the whole list.
			if(commentBean.getPhotos()!= null && commentBean.getPhotos().size() != 0){

				final List<PhotoInfo> photos = commentBean.getPhotos();
				final CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);

				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photos, mContext);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(adapter);
				adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener(){
					@Override
					public void onItemClick(int position) {
						Intent intent = new Intent(mContext, ImgPreviewActivity.class);
						intent.putExtra("clickPos", position);
						intent.putExtra("linePictures", (Serializable) photos);
						mContext.startActivity(intent);
					}
				});
				recyclerView.setVisibility(View.VISIBLE);
			}else{
				// No photos: the strip gets an empty adapter and is hidden.
				final CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(adapter);
				recyclerView.setHasFixedSize(true);
				recyclerView.setVisibility(View.GONE);
			}
			// String concatenation turns the numeric like count into text.
			likeTv.setText(""+commentBean.getLikeNum());
		}
		
	}

	/**
	 * A non-empty list gets a horizontal strip whose taps open the preview titled
	 * sExperienceDetail; a null or empty list gets an empty adapter and hides the view.
	 */
	private void fillRecycleView(List<PhotoInfo> photoInfo,RecyclerView recyclerView) {
		if (photoInfo != null && photoInfo.size() != 0) {

			CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);

			adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					Intent intent = new Intent(mContext, ImgPreviewActivity.class);
					intent.putExtra("clickPos", position);
					intent.putExtra("linePictures", (Serializable) photoInfo);
					intent.putExtra("title",mContext.getString(com.dorlanor.R.string.sExperienceDetail));
					mContext.startActivity(intent);
				}
			});

			recyclerView.setVisibility(View.VISIBLE);
		} else {
			CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
			recyclerView.setHasFixedSize(true);

			recyclerView.setVisibility(View.GONE);
		}
	}
}
