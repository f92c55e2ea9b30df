/*
 * Binds a list of discovery entries to the rows of a ListView, reusing each inflated row through a
 * ViewHolder that caches its child views. getView gets or creates the holder and calls fillView,
 * which fills the name, distance, icon, address and time, then picks one section builder by the
 * entry's process type. Slow work (address lookup on zorroHandler, icon decoding on an image
 * thread pool) runs off the UI thread and posts results to mHandler. mHandler writes a result only
 * if the target view's tag still equals the position it was loaded for. Long-pressing a row lets
 * the signed-in owner delete an entry, which also posts an EventBus event.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.DeleteDiscoveryReviewEvent;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.NewCommentBean;
import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.common.utils.CommonConstant;

public class DiscoveryAdapter extends BaseAdapter {
	private List<DiscoveryBean> mList;
	private Context mContext;
	/**
	 * Message codes for mHandler's switch, one per kind of background result: address text,
	 * decoded icon bitmap, and title text.
	 */
	private final int ADDR_CODE = 1;
	private final int GET_IMGE = 2;
	private final int TRIPINFO = 3;
	/**
	 * Compared with the signed-in user's id on long press; only when they are equal can an entry
	 * be deleted. It is also copied into the delete event.
	 */
	private long userId;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * Fired from getView when a row near the end is bound; both this and mListView must be set or
	 * no load-more request is made.
	 */
	private ScrollToLastCallback callback;
	private ListView mListView;

	public void setListView(ListView listView) {
		this.mListView = listView;
	}

	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so pruning in getCount and deletions on long
	 * press change the caller's list too.
	 */
	public DiscoveryAdapter(Context mContext, List<DiscoveryBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		//TODO 只加载正常的，除了正常的过滤掉？
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getViewType() != 0) {
				mList.remove(i);
				// Steps back one index after a removal so the element that shifted into slot i is
				// checked too; types [0,3,3,0] end as [0,0] and the count is 2.
				i--;
			}
		}
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an entry's id changes when an earlier entry is removed.
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general, null);
			holder.imageView = (CircleImageView) convertView.findViewById(R.id.imageview_avart);
			holder.owerTv = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_owner);
			holder.distanceTv = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_distance);
			holder.infoLayout = convertView.findViewById(R.id.layout_info);
			holder.timeTv = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_time);
			holder.addressTv = (TextView)convertView.findViewById(R.id.textview_address);
			holder.avisTv = (TextView)convertView.findViewById(R.id.avis_tv);
			holder.likeTv = (TextView)convertView.findViewById(R.id.like_tv);
			holder.recyclerView = (RecyclerView)convertView.findViewById(R.id.experience_recycler);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			holder.descInfoTv = (CustomUrlTextView)convertView.findViewById(R.id.footprint_content);
			holder.likeLayout = convertView.findViewById(com.dorlanor.R.id.layout_like);
			holder.descInfoTv.setMovementMethod();
			holder.poiImage = (ImageView) convertView.findViewById(R.id.imageview_normal);
			holder.watchLayout = convertView.findViewById(R.id.layout_watch);
			holder.reviewView = convertView.findViewById(R.id.layout_review);
			holder.geneInfoView = convertView.findViewById(R.id.information_ll);
			holder.telLayout = convertView.findViewById(R.id.tel);
			holder.webSiteLayout = convertView.findViewById(R.id.webSite);
			holder.emailLayout = convertView.findViewById(R.id.email);
			holder.openTimeLayout = convertView.findViewById(R.id.opentime);
			holder.openTimeTv = (TextView)convertView.findViewById(R.id.opentime_content);
			holder.telTv = (TextView)convertView.findViewById(R.id.tel_content);
			holder.emailTv = (TextView) convertView.findViewById(R.id.email_content);
			holder.webTv = (TextView)convertView.findViewById(R.id.webSite_content);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_title);
			holder.poiRecyclerView = (RecyclerView)convertView.findViewById(R.id.experience_recycler_top);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DiscoveryBean bean = mList.get(position);
		holder.fillView(bean, position);

		// Ask for more data once the last visible row is within 20 rows of the end
		if(mListView != null && callback != null){
			int end = mListView.getLastVisiblePosition();
			// With 100 rows the callback fires while the last visible position is from 80 to 100.
			// getCount runs again here and prunes again; the callback gets the bound position, not
			// the last visible one.
			if (getCount() - 20 <= end && end <= getCount()) {
				callback.onScrollToLast(position);
			}
		}
		return convertView;
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the adapter, normally the UI thread. That is where background results are applied to
	 * views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ADDR_CODE:
					TextView cityTv = (TextView) msg.obj;
					Bundle bundle = msg.getData();
					int position = msg.arg1;
					String addr = null;
					if (bundle != null) {
						addr = bundle.getString("addr");
					}
					if (addr != null && cityTv != null) {
						// Drops stale results: if the row asked for position 3 was recycled to
						// show 12 before the lookup returned, the tag is 12 and the address for 3
						// is not shown.
						if(position == (int) cityTv.getTag()) {
							cityTv.setText(addr);
						}
					}
					break;
				case GET_IMGE:
					Bitmap bitmap = (Bitmap) msg.obj;
					Bundle bundle2 = msg.getData();
					int pos = bundle2.getInt("position");
					// The holder rides in the bundle so the handler can reach the image view that
					// asked for the bitmap.
					ViewHolder holder = (ViewHolder) bundle2.getSerializable("holderview");
					ImageView poiImg = holder.poiImage;
					// Same recycling check as for the address: the bitmap is set only if the image
					// view still shows the position it was decoded for.
					if ((Integer) poiImg.getTag() == pos) {
						if (bitmap != null) {
							poiImg.setImageBitmap(bitmap);
						}
					}
					break;
				case TRIPINFO:
					TextView ownerTv = (TextView) msg.obj;
					int p = msg.arg1;
					String title = msg.getData().getString("title");
					// Also checks the tag, so a title only reaches a row that still shows position
					// p.
					if (title != null && (int) ownerTv.getTag() == p) {
						ownerTv.setText(title);
					}
					break;
			}
		}
	};

	/**
	 * Holds the looked-up child views of one row; because rows are reused, fillView must set or
	 * reset every field it touches on each bind.
	 */
	public class ViewHolder implements Serializable{
		public CircleImageView imageView;
		public TextView owerTv;
		public TextView distanceTv;
		public ImageView poiImage;
		public RatingBar ratingBar;
		public TextView likeTv;
		public View infoLayout;
		public View likeLayout;
		public View watchLayout;
		public CustomUrlTextView descInfoTv;
		public RecyclerView recyclerView;
		public RecyclerView poiRecyclerView;
		public TextView timeTv;
		public TextView addressTv;
		public TextView avisTv;
		public View reviewView;
		public TextView titleTv;
		public View geneInfoView;
		public View telLayout;
		public TextView telTv;
		public View emailLayout;
		public TextView emailTv;
		public View webSiteLayout;
		public TextView webTv;
		public View openTimeLayout;
		public TextView openTimeTv;
		/**
		 * Binds only entries with viewType 0; getCount has already removed every other type from
		 * the list.
		 */
		public void fillView(final DiscoveryBean bean, final int position) {
			if (bean.getViewType() == 0) {
				imageView.setVisibility(View.GONE);
				poiImage.setVisibility(View.VISIBLE);
				avisTv.setVisibility(View.GONE);
				// Tags the address view with its position so the async address lookup can detect
				// recycling.
				addressTv.setTag(position);
				watchLayout.setVisibility(View.INVISIBLE);

				if (bean.getTripInfo() != null) {
					// When trip info is present its address replaces the bean's own, so the lookup
					// below is skipped if that address is not empty.
					bean.setAddress(bean.getTripInfo().strAddress);
				}
				// Forwards taps on the description text to infoLayout, so tapping the text opens
				// the place like tapping the rest of the row.
				descInfoTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						infoLayout.performClick();
					}
				});
				//寻找address信息
				if (!TextUtils.isEmpty(bean.getAddress())) {
					addressTv.setText(bean.getAddress());
				} else {
					// Clears the text first so a recycled row does not show the previous entry's
					// address while the lookup runs. The found address is stored in the bean, so
					// later binds of this entry show it at once.
					addressTv.setText("");
					SynoriaApplication.zorroHandler.post(new Runnable() {

						@Override
						public void run() {
							// Stored coordinates are divided by 100000 before conversion, e.g.
							// 4885000 becomes 48.85.
							MPoint pt = MathLib.LatLon2Mercat(
									bean.getPoiLat() / 100000F,
									bean.getPoiLng() / 100000F);
							String addr = CTopWnd.GetAddressByPosition(pt.x, pt.y);
							bean.setAddress(addr);
							Message msg = mHandler.obtainMessage();
							msg.what = ADDR_CODE;
							msg.obj = addressTv;
							msg.arg1 = position;
							Bundle bundle = new Bundle();
							bundle.putString("addr", addr);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					});
				}

				// 长按删除评论
				infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Only the user whose id matches userId may delete; returning false lets
						// the long press go unhandled.
						if (userId != SettingUtil.getInstance().getUserId()) {

							return false;
						}
						if (bean.getComment() != null) {
							final GeneralDialog generalDialog = new GeneralDialog(mContext);
							generalDialog.setTitleStr(com.dorlanor.R.string.sDeleteReview);
							generalDialog.setCancelStr(com.dorlanor.R.string.sCancel);
							int ids[] = {com.dorlanor.R.string.sDelete};
							generalDialog.setItems(ids, new GeneralDialog.OnDilagItemClickLister() {

								@Override
								public void onClick(int which) {
									// An index of -1 only dismisses; the only item the dialog
									// lists is delete.
									if (which == -1) {
										generalDialog.dismiss();
									} else {
										DialogShowLogic.showDialog(mContext, mContext.getString(com.dorlanor.R.string.sProcessing), true);
										// The comment is checked again because the entry may have
										// changed while the dialog was open.
										if (bean.getComment() == null) {
											generalDialog.dismiss();
											DialogShowLogic.dimissDialog();
										} else {
											SocketServiceImp.deleteReview(mContext, bean.getObjType(), bean.getComment().getId(),
													bean.getObjId(), bean.getPoiName(), bean.getPoiLat(), bean.getPoiLng(), new SocketServiceImp.SendServiceCallBack3() {
														@Override
														public void callback(boolean  success) {
															DialogShowLogic.dimissDialog();
															if (success) {
																// Removes by the position captured at bind time. The
																// event carries that same position and userId, and
																// notifyDataSetChanged then rebinds all rows.
																mList.remove(position);
																DeleteDiscoveryReviewEvent deleteDiscoveryReviewEvent = new DeleteDiscoveryReviewEvent();
																deleteDiscoveryReviewEvent.deletePos = position;
																deleteDiscoveryReviewEvent.userId = userId;
																deleteDiscoveryReviewEvent.isDiscovery = true;
																EventBus.getDefault().post(deleteDiscoveryReviewEvent);
																notifyDataSetChanged();
															} else {
																Tools.showToast(com.dorlanor.R.string.sFailed);
															}
														}
													});
											generalDialog.dismiss();
										}
									}
								}
							});
							generalDialog.show();

							// Returning true consumes the long press, so the row's click handler
							// does not also fire.
							return true;
						}

						return false;
					}
				});

				infoLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the entry's own trip info object when present; otherwise builds a
						// minimal one from the converted coordinates and the name, with type 802.
						TripPoiInfoBean tripPoiInfoBean = new TripPoiInfoBean();
						if (bean.getTripInfo() == null) {
							MPoint pt = MathLib.LatLon2Mercat(
									bean.getPoiLat() / 100000F,
									bean.getPoiLng() / 100000F);
							tripPoiInfoBean.pointx = pt.x;
							tripPoiInfoBean.pointy = pt.y;
							tripPoiInfoBean.m_OrigPoitype = 802;
							tripPoiInfoBean.simpleName = bean.getPoiName();
						} else {
							tripPoiInfoBean = bean.getTripInfo();
						}
						// This local list shadows the adapter's list and holds only the tapped
						// place.
						List<TripPoiInfoBean> mList = new ArrayList<TripPoiInfoBean>();
						mList.add(tripPoiInfoBean);
						// Recommended places open the full info view; all others take the other
						// SearchLogic path with two extra zero arguments.
						if(Constant.IsRecommendedPoiType(tripPoiInfoBean.m_poiRecommendedType)){
							SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.dorlanor.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean,mContext.getString(com.dorlanor.R.string.sPlaces)), 1, -1);
						}else{
							SearchLogic.getInstance().clickHightItemIntentLogic((Activity)mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.dorlanor.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean,mContext.getString(com.dorlanor.R.string.sPlaces)), 1, -1, 0, 0);
						}
					}
				});

				// Owner text and tags are reset before any async work starts, so checks in
				// mHandler compare against this bind's position.
				owerTv.setText("");
				owerTv.setTag(position);
				poiImage.setTag(position);

				TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
				poiImage.setBackgroundDrawable(typedArray.getDrawable(5));
				// The TypedArray must be recycled once the drawable has been read from it.
				typedArray.recycle();
				// Distance is measured from the current position to the place in both branches:
				// converted coordinates when there is no trip info, the trip info's own point
				// otherwise.
				MPoint mPoint = CTopWnd.GetPosition();
				if (bean.getTripInfo() == null) {
					MPoint pt = MathLib.LatLon2Mercat(
							bean.getPoiLat() / 100000F,
							bean.getPoiLng() / 100000F);
					String dis = SearchLogic.getInstance().getDis(mPoint.x,
							mPoint.y, pt.x, pt.y);
					distanceTv.setText(dis);
					if (bean.getPoiName() != null) {
						owerTv.setText("" + bean.getPoiName());
					} else {
						owerTv.setText("");
					}
					poiImage.setImageResource(Tools.getPoiTypeImgId(mContext
							.getResources(), 802, mContext.getPackageName(),
							"_w"));
				} else {
					String dis = SearchLogic.getInstance().getDis(mPoint.x,
							mPoint.y, bean.getTripInfo().pointx, bean.getTripInfo().pointy);
					distanceTv.setText(dis);
					poiImage.setImageResource(Tools.getPoiTypeImgId(mContext
							.getResources(), bean.getTripInfo().m_OrigPoitype, mContext.getPackageName(), "_w"));
					final TripPoiInfoBean tripPoiInfoBean = bean.getTripInfo();
					//判断是赞助商，读取不同的资源文件
					if(Constant.isSponsorType(tripPoiInfoBean.m_poiSponsorType)) {
						// Sponsor entries replace the type icon just set with a resource picked by
						// the icon name; other entries keep the type icon until a decoded bitmap
						// arrives.
						poiImage.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(),tripPoiInfoBean.m_OrigPoitype,
								tripPoiInfoBean.m_iconName, mContext.getPackageName(),""));

					}else {
						ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
							@Override
							public void run() {
								// Density is truncated to an int, so 2.75 gives a scale of 2 and
								// 1.5 gives 1.
								int scale = (int) mContext.getResources()
										.getDisplayMetrics().density;
								Bitmap bitmap = Tools.getZipPicByZipPath(
										tripPoiInfoBean.m_lPicId,
										tripPoiInfoBean.m_sZipFullPath, scale);
								// If decoding yields nothing no message is sent, and the type icon
								// stays.
								if (bitmap != null) {
									Message msg = new Message();
									msg.obj = bitmap;
									Bundle bundle = new Bundle();
									msg.what = GET_IMGE;
									bundle.putInt("position", position);
									bundle.putSerializable("holderview", ViewHolder.this);
									msg.setData(bundle);
									mHandler.sendMessage(msg);
								}
							}
						});
					}
					if (tripPoiInfoBean.name != null) {
						owerTv.setText(tripPoiInfoBean.name);
					} else {
						owerTv.setText("");
					}
				}

				// The creation time is divided by 1000 before formatting, e.g. 1500000000000
				// becomes 1500000000.
				timeTv.setText(Tools.getChatShowTimeStr(mContext, (bean
						.getCreateTimeUTC() / 1000)));
				// Each section builder sets the title and the visibility of the rating, like,
				// review and general-info sections; any unlisted type falls to the default, which
				// hides both photo strips.
				switch (bean.getProcessType()) {
					case 101:
						fillReviewView(bean.getComment());
						break;
					case 102:
						fillSharePhotoView(bean.getPoiPhotos());
						break;
					case 103:
						fillPoiInfo(bean.getProfile());
						break;
					case 104:
						fillSharePhotoView(bean.getProfilePhotos());
						break;
					case 105:
						fillGeneInfoView(bean.getPoiGenInfo());
						break;
					default:
						fillSharePhotoView(null);
						break;
				}
			}
		}

		/**
		 * With no comment every review section is hidden. Otherwise it shows the rating, like
		 * count, text and the comment's photos in the lower strip, and clears the upper strip.
		 */
		private void fillReviewView(NewCommentBean commentBean) {
			titleTv.setText(com.dorlanor.R.string.sReview);
			if (commentBean == null) {
				fillRecycleView(null,recyclerView);
				fillRecycleView(null,poiRecyclerView);
				geneInfoView.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				avisTv.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				likeLayout.setVisibility(View.INVISIBLE);
				geneInfoView.setVisibility(View.GONE);
				reviewView.setVisibility(View.GONE);
			} else {
				geneInfoView.setVisibility(View.GONE);
				reviewView.setVisibility(View.VISIBLE);
				ratingBar.setVisibility(View.VISIBLE);
				avisTv.setVisibility(View.VISIBLE);
				// A rank of 0 is shown as a full five stars; any other rank is shown as given.
				if (commentBean.getRank()==0) {
					ratingBar.setRating(5F);
				} else {
					ratingBar.setRating(commentBean.getRank());
				}
				likeLayout.setVisibility(View.VISIBLE);
				likeTv.setText("" + commentBean.getLikeNum());
				reviewView.setVisibility(View.VISIBLE);
				fillRecycleView(commentBean.getPhotos(), recyclerView);
				fillRecycleView(null, poiRecyclerView);
				if (!TextUtils.isEmpty(commentBean.getContent())) {
					descInfoTv.setVisibility(View.VISIBLE);
					descInfoTv.setText(commentBean.getContent());
				} else {
					descInfoTv.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Hides rating, like and both info sections, clears the lower strip and shows the given
		 * photos in the upper strip; a null or empty list hides that strip as well.
		 */
		private void fillSharePhotoView(List<PhotoInfo> photos) {
			titleTv.setText(com.dorlanor.R.string.sShareInformation);
			ratingBar.setVisibility(View.GONE);
			avisTv.setVisibility(View.GONE);
			likeLayout.setVisibility(View.INVISIBLE);
			geneInfoView.setVisibility(View.GONE);
			reviewView.setVisibility(View.GONE);
			fillRecycleView(null,recyclerView);
			fillRecycleView(photos,poiRecyclerView);
		}

		/**
		 * Shows the email, phone and website rows only when their text is not empty, and the
		 * opening-hours row only when the property parses.
		 */
		private void fillGeneInfoView(PoiGenInfoBean poiGenInfoBean) {
			titleTv.setText(com.dorlanor.R.string.sShareInformation);
			if (poiGenInfoBean == null) {
				fillRecycleView(null,recyclerView);
				fillRecycleView(null,poiRecyclerView);
				geneInfoView.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				avisTv.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				likeLayout.setVisibility(View.INVISIBLE);
				geneInfoView.setVisibility(View.GONE);
				reviewView.setVisibility(View.GONE);
			} else {
				geneInfoView.setVisibility(View.VISIBLE);
				reviewView.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				avisTv.setVisibility(View.GONE);
				likeLayout.setVisibility(View.INVISIBLE);
				// The hours row starts hidden and is shown only when the property is non-null and
				// its text is not empty.
				openTimeLayout.setVisibility(View.GONE);
				fillRecycleView(null,recyclerView);
				fillRecycleView(null,poiRecyclerView);
				if (!TextUtils.isEmpty(poiGenInfoBean.getEmail())) {
					emailLayout.setVisibility(View.VISIBLE);
					emailTv.setText(poiGenInfoBean.getEmail());
				} else {
					emailTv.setText("");
					emailLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(poiGenInfoBean.getTelephone())) {
					telLayout.setVisibility(View.VISIBLE);
					telTv.setText(poiGenInfoBean.getTelephone());
				} else {
					telTv.setText("");
					telLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(poiGenInfoBean.getWebSite())) {
					webSiteLayout.setVisibility(View.VISIBLE);
					webTv.setText(poiGenInfoBean.getWebSite());
				} else {
					webTv.setText("");
					webSiteLayout.setVisibility(View.GONE);
				}
				if (poiGenInfoBean.getProperty()!=null) {
					if (!TextUtils.isEmpty(poiGenInfoBean.getProperty().toString())) {
						geneInfoView.setVisibility(View.VISIBLE);
						openTimeLayout.setVisibility(View.VISIBLE);
						openTimeTv.setText("");
						try {
							// Expects openTime.shop to be an array with one object per weekday
							// starting at Monday, each holding a time array of open and close
							// values; a missing openTime throws and is caught below.
							JSONObject jsonObject = new JSONObject(poiGenInfoBean.getProperty().toString());
							JSONObject openObj = jsonObject.getJSONObject("openTime");
							if (openObj!=null) {
								JSONArray jsonArrs = openObj.optJSONArray("shop");
								if ( jsonArrs!= null&&jsonArrs.length() > 0) {
									int len = jsonArrs.length();
									for (int i=0;i<len;i++) {
										JSONObject indexObj = jsonArrs.optJSONObject(i);
										JSONArray indexArrs = indexObj.optJSONArray("time");
										// Each day line starts with the day name; a day whose time
										// array is missing or empty shows the closed string
										// instead of hours.
										openTimeTv.append(getWeekValue(i) + "  ");
										if (indexArrs != null && indexArrs.length() > 0) {
											int indexLen = indexArrs.length();
											for (int j=0;j<indexLen;j++) {
												JSONObject timeObj = indexArrs.optJSONObject(j);
												OpenOrCloseBean openOrCloseBean = new OpenOrCloseBean();
												openOrCloseBean.close = timeObj.optInt("close");
												openOrCloseBean.open = timeObj.optInt("open");
												// Each span is appended as open-close followed by
												// two spaces, so a day with two spans lists both on
												// the same line.
												openTimeTv.append(DateUtils.getHourStr(openOrCloseBean.open) + "-" + DateUtils.getHourStr(openOrCloseBean.close) + "  ");
											}

										} else {
											openTimeTv.append(mContext.getString(com.dorlanor.R.string.sClosed));
										}
										// Days are joined with line breaks, with none after the
										// last day.
										if (i != len-1) {
											openTimeTv.append("\n");
										}

									}


								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse error the hours row is hidden and its text cleared;
							// email, phone and website rows already set stay as they are.
							openTimeLayout.setVisibility(View.GONE);
							openTimeTv.setText("");
						}
					} else {
						openTimeLayout.setVisibility(View.GONE);
						openTimeTv.setText("");
					}
				}


			}


		}

		/**
		 * With no profile only the photo strips are cleared. Otherwise it shows the profile text
		 * when not empty and the profile photos in the lower strip, with the upper strip cleared.
		 */
		private void fillPoiInfo(ProfileBean profileBean) {
			titleTv.setText(com.dorlanor.R.string.sShareInformation);
			if (profileBean == null) {
				fillRecycleView(null,recyclerView);
				fillRecycleView(null,poiRecyclerView);
			} else {
				ratingBar.setVisibility(View.GONE);
				avisTv.setVisibility(View.GONE);
				likeLayout.setVisibility(View.INVISIBLE);
				ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(null, mContext);
				reviewView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(profileBean.getContent())) {
					descInfoTv.setVisibility(View.VISIBLE);
					descInfoTv.setText(profileBean.getContent());
				} else {
					descInfoTv.setVisibility(View.GONE);
				}
				geneInfoView.setVisibility(View.GONE);
				fillRecycleView(null,poiRecyclerView);
				fillRecycleView(profileBean.getPhotos(),recyclerView);
			}
		}

		/**
		 * Gives the strip a new horizontal layout manager and adapter on every bind, because the
		 * strip belongs to a recycled row. A non-empty list is shown and tapping a photo opens the
		 * preview; otherwise an adapter with a null list is set and the strip is hidden.
		 */
		private void fillRecycleView( List<PhotoInfo> photoInfo,RecyclerView recyclerView) {
			if (photoInfo!=null&&photoInfo.size()!=0) {
				CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(recyclerAdapter);
				recyclerAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Intent intent = new Intent(mContext, ImgPreviewActivity.class);
						intent.putExtra("clickPos", position);
						// The cast needs a list type that implements Serializable, such as
						// ArrayList; any other type throws ClassCastException when a photo is
						// tapped.
						intent.putExtra("linePictures", (Serializable) photoInfo);
						intent.putExtra("title", mContext.getString(com.dorlanor.R.string.sExperienceDetail));
						mContext.startActivity(intent);
					}
				});
				recyclerView.setVisibility(View.VISIBLE);
			} else {
				CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(null, mContext);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(recyclerAdapter);
				recyclerView.setHasFixedSize(true);
				recyclerView.setVisibility(View.GONE);

			}

		}


	}

/**
 * Maps 0 to 6 to Monday through Sunday; any other index returns an empty string.
 */
private String getWeekValue(int i) {
	String weekValue = "";
	switch (i) {
		case 0:
			weekValue = mContext.getString(com.dorlanor.R.string.sMonday);
			break;
		case 1:
			weekValue = mContext.getString(com.dorlanor.R.string.sTuesday);
			break;
		case 2:
			weekValue = mContext.getString(com.dorlanor.R.string.sWednesday);
			break;
		case 3:
			weekValue = mContext.getString(com.dorlanor.R.string.sThursday);
			break;
		case 4:
			weekValue = mContext.getString(com.dorlanor.R.string.sFriday);
			break;
		case 5:
			weekValue = mContext.getString(com.dorlanor.R.string.sSaturday);
			break;
		case 6:
			weekValue = mContext.getString(com.dorlanor.R.string.sSunday);
			break;
	}
	//缩写
	int nLanOptionPos = SettingUtil.getInstance().getLanguage();
	// The stored language setting is a position into LANGUAGE_LIST, which turns it into a language
	// code.
	int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
	// French and English names are cut to three letters plus a period, e.g. "Monday" becomes
	// "Mon.".
	if (nLan==CommonConstant.langFrench||nLan==CommonConstant.langEnglish) {
		try {
			// A name shorter than three characters makes substring throw; the exception is
			// swallowed, so the uncut value, including an empty one, is returned.
			weekValue = weekValue.substring(0,3) + ".";
		} catch (Exception e) {

		}

	}
	return weekValue;
}
}
