/*
 * Drives a RecyclerView feed of DiscoveryBean entries for one user's places. Each bean's own view
 * type picks either a full place row or one of five status rows (loading, no data, load failed,
 * footer, load more), and all five status rows share one container layout. Place rows are filled
 * by the inner ViewHolder: it sets distance, icon, name and time, then switches on the bean's
 * process type to show a review, a photo strip, profile text, or contact and opening-hours
 * details. Slow work (address lookup, zipped picture decoding) runs off the bind path and reports
 * back through mHandler, which compares view tags with the bound position before writing.
 * setRecyclerAdapter supplies the outer adapter refreshed after a delete and the callback for
 * reload taps; without it both are skipped.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.map.DiscoveryActivity;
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
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.views.RecyclerView.SuperViewHolder;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.common.utils.CommonConstant;

public class BoobuzPlaceAdapter extends ListBaseAdapter<DiscoveryBean> {
	private Context mContext;
	/**
	 * Id of the user whose places are listed. It is compared with the logged-in id to allow
	 * deleting, and it is passed to DiscoveryActivity and to delete events.
	 */
	private long userId;
	private LayoutInflater mInflater;
    /**
     * Each of these four flags is adapter-wide, so its status view is inflated only on the first
     * bind of that type for the adapter's lifetime. A status holder bound after its flag is set
     * keeps an empty container.
     */
    private boolean isLoadNoData = false;
    private boolean isLoadMore = false;
    private boolean isLoadingView = false;
    private boolean isFooterLoad = false;
    /**
     * Outer wrapper adapter notified after a row is removed by a delete; stays null until
     * setRecyclerAdapter is called.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Receives onCallBack(0) when the reload button of the load-failed row is tapped.
     */
    private ClickCallBack clickCallBack;
	/**
	 * The context is cast to Activity while binding and on click, so it must be an Activity.
	 */
	public BoobuzPlaceAdapter(Context context, long userId) {
		super(context);
		mContext = context;
		this.userId = userId;
		// Created on the caller's thread; mHandler below is created the same way, so construction
		// belongs on the UI thread.
		mInflater = LayoutInflater.from(mContext);
	}

    /**
     * Both values may be null; each use below checks for null and skips that step.
     */
    public void setRecyclerAdapter(LRecyclerViewAdapter recyclerAdapter, ClickCallBack callBack) {
        this.lRecyclerViewAdapter = recyclerAdapter;
        this.clickCallBack = callBack;
    }

	@Override
	public int getItemViewType(int position) {
		// Placeholder beans in the data list carry the status types, so a type is read per
		// position rather than derived from the layout: 0 means a place row, 1 to 5 mean the
		// status rows.
		return getDataList().get(position).getViewType();
	}

	@Override
	public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		SuperViewHolder holderView = null;
        View view;
		// Types 1 to 5 all inflate review_container with a plain SuperViewHolder, and the matching
		// fill method adds its specific view into reviews_container. Any other type gets a place
		// ViewHolder, but only type 0 is filled on bind.
		switch (viewType) {
            case 1: // 加载中
                view = mInflater.inflate(R.layout.review_container, null);
                holderView = new SuperViewHolder(view);
                break;
            case 2: // 无数据
                view = mInflater.inflate(R.layout.review_container, null);
                holderView = new SuperViewHolder(view);
                break;
            case 3: // 加载失败
                view = mInflater.inflate(R.layout.review_container, null);
                holderView = new SuperViewHolder(view);
                break;
            case 4: // 底部
                view = mInflater.inflate(R.layout.review_container, null);
                holderView = new SuperViewHolder(view);
                break;
            case 5: // 加载更多
                view = mInflater.inflate(R.layout.review_container, null);
                holderView = new SuperViewHolder(view);
                break;
			default:
                view = mInflater.inflate(R.layout.item_list_discovery_general, null);
                holderView = new ViewHolder(view);
				break;
		}
        return holderView;
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onBindItemHolder(SuperViewHolder holder, int position) {
        // Type is read again from the bean, so the holder created for this position and the fill
        // chosen here stay in step as long as the bean's view type does not change in between.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                if (holder instanceof ViewHolder) {
                    ViewHolder viewHolder = (ViewHolder)holder;
                    viewHolder.fillView(mDataList.get(position), position);
                }
                break;
            case 1:
                fillLoadingView(holder, position);
                break;
            case 2:
                fillNoDataView(holder, position);
                break;
            case 3:
                fillLoadFailed(holder, position);
                break;
            case 4:
                fillFooterView(holder, position);
                break;
            case 5:
                fillLoadMore(holder, position);
                break;
        }
	}

    /**
     * Only the first bind of each holder adds the view; once its container is marked, later binds
     * leave the container as it is.
     */
    public void fillLoadFailed(SuperViewHolder holder, int position) {
        // The tag is set on the container itself, so a reused holder already carrying the view is
        // not filled twice.
        LinearLayout reviewsContainer = holder.getView(R.id.reviews_container);
        if (reviewsContainer.getTag(R.id.reviews_container) == null) {
            reviewsContainer.setTag(R.id.reviews_container, Boolean.TRUE);
            View loadFailedView = mInflater.inflate(R.layout.layout_load_fail, null, false);
            loadFailedView.findViewById(R.id.layout_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 0 is the only value this adapter sends; the owner decides how to
                    // reload.
                    if (clickCallBack != null)
                        clickCallBack.onCallBack(0);
                }
            });
            reviewsContainer.addView(loadFailedView);
        }
    }

    public void fillNoDataView(SuperViewHolder holder, int position) {
        // Shows the "no more data" footer text in the shared container; the flag limits this to
        // one inflation per adapter.
        if (!isLoadNoData) {
            isLoadNoData = true;
            LinearLayout reviewsContainer = holder.getView(R.id.reviews_container);
            View load_more_v = mInflater.inflate(R.layout.list_footer_view, null, false);
            TextView moreText = (TextView)load_more_v.findViewById(R.id.more_text);
            moreText.setText(mContext.getString(com.dorlanor.R.string.sNoMoreData));
            reviewsContainer.addView(load_more_v);
        }
    }



    public void fillLoadMore(SuperViewHolder holder, int position) {
        // The load-more row is tappable, unlike the other footers, and opens the full list
        // elsewhere instead of paging here.
        if (!isLoadMore) {
            isLoadMore = true;
            LinearLayout reviewsContainer = holder.getView(R.id.reviews_container);
            View load_more_v = mInflater.inflate(R.layout.list_footer_view, null, false);
            TextView moreText = (TextView)load_more_v.findViewById(R.id.more_text);
            moreText.setText(mContext.getString(com.dorlanor.R.string.sClickToGetMore));
            load_more_v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, DiscoveryActivity.class);
                    intent.putExtra("userId", userId);
                    // The whole data list, placeholder beans included, is sent as one extra, so
                    // getDataList must return a Serializable List implementation for the cast to
                    // succeed.
                    intent.putExtra("list", (Serializable) getDataList());
                    mContext.startActivity(intent);
                }
            });
            reviewsContainer.addView(load_more_v);
        }
    }

    public void fillLoadingView(SuperViewHolder holder, int position) {
        // Adds the plain footer layout without changing its text, so it shows whatever that layout
        // defines.
        if (!isLoadingView) {
            isLoadingView = true;
            LinearLayout reviewsContainer = holder.getView(R.id.reviews_container);
            View load_more_v = mInflater.inflate(R.layout.list_footer_view, null, false);
            reviewsContainer.addView(load_more_v);
        }
    }

    public void fillFooterView(SuperViewHolder holder, int position) {
        // Uses the footer_view layout from com.dorlanor.R rather than list_footer_view used by the
        // other status rows.
        if (!isFooterLoad) {
            isFooterLoad = true;
            LinearLayout reviewsContainer = holder.getView(R.id.reviews_container);
            View load_more_v = mInflater.inflate(com.dorlanor.R.layout.footer_view, null, false);
            reviewsContainer.addView(load_more_v);
        }
    }

    /**
     * Serializable so the holder itself can be placed in a Bundle when a decoded picture is handed
     * back to mHandler.
     */
    public class ViewHolder extends SuperViewHolder implements Serializable {
        public CircleImageView imageView;
        public TextView owerTv;
        public TextView distanceTv;
        public View infoLayout;//item的布局容器
        public TextView timeTv;
        public TextView addressTv;
        public TextView avisTv;
        public RatingBar ratingBar;
        public CustomUrlTextView descInfoTv;
        public TextView likeTv;
        public RecyclerView recyclerView;
        public RecyclerView poiRecyclerView;
        public View likeLayout;
        public ImageView poiImage;
        public View watchLayout;//查看
        public View reviewView;

        public View geneInfoView;//地点信息
        public View telLayout;//电话
        public View webSiteLayout;//网站
        public View emailLayout;// Email
        public View openTimeLayout;// 营业时间
        public TextView openTimeTv;
        public TextView telTv;
        public TextView emailTv;
        public TextView webTv;
        public TextView titleTv;
        /**
         * Looks up every child view once per holder. Ids come from both this module's R and
         * com.dorlanor.R, and each cast assumes the id points to the listed widget class.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            imageView = (CircleImageView) convertView.findViewById(R.id.imageview_avart);
            owerTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_owner);
            distanceTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_distance);
            infoLayout = convertView.findViewById(R.id.layout_info);
            timeTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_time);
            addressTv = (TextView) convertView.findViewById(R.id.textview_address);
            avisTv = (TextView) convertView.findViewById(R.id.avis_tv);
            likeTv = (TextView) convertView.findViewById(R.id.like_tv);
            recyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler);
            ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            descInfoTv = (CustomUrlTextView) convertView.findViewById(R.id.footprint_content);
            likeLayout = convertView.findViewById(com.dorlanor.R.id.layout_like);
            descInfoTv.setMovementMethod();
            poiImage = (ImageView) convertView.findViewById(R.id.imageview_normal);
            watchLayout = convertView.findViewById(R.id.layout_watch);
            reviewView = convertView.findViewById(R.id.layout_review);
            geneInfoView = convertView.findViewById(R.id.information_ll);

            telLayout = convertView.findViewById(R.id.tel);
            webSiteLayout = convertView.findViewById(R.id.webSite);
            emailLayout = convertView.findViewById(R.id.email);
            openTimeLayout = convertView.findViewById(R.id.opentime);
            openTimeTv = (TextView) convertView.findViewById(R.id.opentime_content);
            telTv = (TextView) convertView.findViewById(R.id.tel_content);
            emailTv = (TextView) convertView.findViewById(R.id.email_content);
            webTv = (TextView) convertView.findViewById(R.id.webSite_content);
            titleTv = (TextView) convertView.findViewById(R.id.item_title);
            poiRecyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler_top);
        }

        public void fillView(final DiscoveryBean bean, final int position) {
            // Every bind resets these views first, because holders are reused and an earlier row
            // may have left them in another state.
            imageView.setVisibility(View.GONE);
            poiImage.setVisibility(View.VISIBLE);
            avisTv.setVisibility(View.GONE);
            // The position tag lets mHandler drop an address that arrives after this view was
            // rebound to another row.
            addressTv.setTag(position);
            watchLayout.setVisibility(View.INVISIBLE);
            // When trip info exists its address always wins over the bean's own address.
            if (bean.getTripInfo() != null) {
                bean.setAddress(bean.getTripInfo().strAddress);
            }
            // Tapping the description text forwards to the row click, so it opens the place just
            // as tapping the row does.
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            // A cached address is shown at once; otherwise the lookup is posted to another handler
            // and the text is left as it was until the result arrives.
            if (!TextUtils.isEmpty(bean.getAddress())) {
                addressTv.setText(bean.getAddress());
            } else {
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //经纬度转墨卡托坐标
                        MPoint poi_click_pos = MathLib.LatLon2Mercat(bean.getPoiLat()/100000.0f, bean.getPoiLng()/100000.0f);
                        String address = CTopWnd.GetAddressByPosition(poi_click_pos.x, poi_click_pos.y);
                        // Caching the address on the bean means later binds of the same bean skip
                        // the lookup.
                        bean.setAddress(address);
                        // The result is delivered through mHandler so the TextView is written on
                        // mHandler's thread, with the position in arg1 for the stale-row check.
                        Message message = mHandler.obtainMessage();
                        message.what = ADDR_CODE;
                        message.obj = addressTv;//根据position进行显示
                        message.arg1 = position;
                        Bundle bundle = new Bundle();
                        bundle.putString("addr", address);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
            }

            // Delete is offered only on the listed user's own list and only for entries that carry
            // a comment; returning false otherwise leaves the long press unconsumed.
            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean flag = false;
                    if (userId == SettingUtil.getInstance().getUserId() && bean.getComment() != null) {
                        flag = true;
                        final GeneralDialog generalDialog = new GeneralDialog(mContext);
                        generalDialog.setTitleStr(com.dorlanor.R.string.sDeleteReview);
                        generalDialog.setCancelStr(com.dorlanor.R.string.sCancel);
                        int[] ids = {com.dorlanor.R.string.sDelete};
                        generalDialog.setItems(ids, new GeneralDialog.OnDilagItemClickLister() {
                            @Override
                            public void onClick(int pos) {
                                // A pos of -1 is treated as cancel and only closes the dialog.
                                if (pos == -1) {
                                    generalDialog.dismiss();
                                } else {
                                    DialogShowLogic.showDialog(mContext, mContext.getString(com.dorlanor.R.string.sProcessing), true);
                                    // The comment is checked again because the dialog may stay
                                    // open while the bean changes.
                                    if (bean.getComment() == null) {
                                        generalDialog.dismiss();
                                        DialogShowLogic.dimissDialog();
                                    } else {
                                        // The row is removed locally before the server answers,
                                        // using the position captured at bind time, and it is not
                                        // restored if the server call fails.
                                        mDataList.remove(position);
                                        if (lRecyclerViewAdapter != null)
                                            lRecyclerViewAdapter.notifyDataSetChanged();
                                        // The server delete gets the object type, comment id,
                                        // object id, place name and raw coordinates of this bean.
                                        SocketServiceImp.deleteReview(mContext, bean.getObjType(), bean.getComment().getId(), bean.getObjId(), bean.getPoiName(), bean.getPoiLat(), bean.getPoiLng(), new SocketServiceImp.SendServiceCallBack3() {
                                            @Override
                                            public void callback(boolean isSuccess) {
                                                DialogShowLogic.dimissDialog();
                                                // On success, other screens learn of the delete
                                                // through an EventBus event marked as coming from
                                                // discovery; on failure only a toast is shown.
                                                if (isSuccess) {
                                                    DeleteDiscoveryReviewEvent deleteDiscoveryReviewEvent = new DeleteDiscoveryReviewEvent();
                                                    deleteDiscoveryReviewEvent.deletePos = position;
                                                    deleteDiscoveryReviewEvent.userId = userId;
                                                    deleteDiscoveryReviewEvent.isDiscovery = true;
                                                    EventBus.getDefault().post(deleteDiscoveryReviewEvent);
                                                } else {
                                                    Tools.showToast(com.dorlanor.R.string.sFailed);
                                                }
                                            }
                                        });
                                        // The choice dialog closes right after the request is
                                        // sent, while the processing dialog stays until the
                                        // callback runs.
                                        generalDialog.dismiss();
                                    }
                                }
                            }
                        });
                        generalDialog.show();
                    }
                    return flag;
                }
            });
            // Tapping the row opens place details, built from trip info when present, else from a
            // minimal bean made from the stored name and coordinates.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TripPoiInfoBean tripPoiInfoBean = new TripPoiInfoBean();
                    if (bean.getTripInfo() == null) {
                        MPoint poi_click_pos = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000.0f, bean.getPoiLng() / 100000.0f);
                        tripPoiInfoBean.pointx = poi_click_pos.x;
                        tripPoiInfoBean.pointy = poi_click_pos.y;
                        // When there is no trip info, a fixed original type of 802 is used; the
                        // same value picks the icon further down.
                        tripPoiInfoBean.m_OrigPoitype = 802;
                        tripPoiInfoBean.simpleName = bean.getPoiName();
                        tripPoiInfoBean.m_sStaticName = bean.getPoiName();
                        tripPoiInfoBean.m_nStaticLat = bean.getPoiLat();
                        tripPoiInfoBean.m_nStaticLng = bean.getPoiLng();
                    } else {
                        // The trip info object is reused as is, so the details screen works on the
                        // bean's own instance.
                        tripPoiInfoBean = bean.getTripInfo();
                    }

                    List<TripPoiInfoBean> mList = new ArrayList<TripPoiInfoBean>();
                    mList.add(tripPoiInfoBean);
                    // The recommended-type check picks between the full place info path and the
                    // highlight path. For a bean built above, the type is whatever TripPoiInfoBean
                    // starts with.
                    if (Constant.IsRecommendedPoiType(tripPoiInfoBean.m_poiRecommendedType)) {
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.dorlanor.R.string.sMyTrip)),
                                PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.dorlanor.R.string.sPlaces)), 1, -1);
                    } else {
                        SearchLogic.getInstance().clickHightItemIntentLogic((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.dorlanor.R.string.sMyTrip)),
                                PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.dorlanor.R.string.sPlaces)), 1, -1, 0, 0);
                    }
                }
            });
            // Name and image are tagged with the position; mHandler compares these tags before
            // writing late results.
            owerTv.setText("");
            owerTv.setTag(position);
            poiImage.setTag(position);
            // The row background comes from the current theme's typed array at index 5; the array
            // is recycled right after the drawable is read.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            poiImage.setBackgroundDrawable(typedArray.getDrawable(5));
            typedArray.recycle();
            // Distance is measured from the current map position to either the converted stored
            // coordinates or the trip info point.
            MPoint mPoint = CTopWnd.GetPosition();
            if (bean.getTripInfo() == null) {
                MPoint poi_click_pos = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000.0f, bean.getPoiLng() / 100000.0f);
                //根据经纬度来计算距离
                String disStr = SearchLogic.getInstance().getDis(mPoint.x, mPoint.y, poi_click_pos.x, poi_click_pos.y);
                distanceTv.setText(disStr);
                // A null name leaves the owner text empty instead of showing "null".
                if (bean.getPoiName() != null) {
                    owerTv.setText("" + bean.getPoiName());
                } else {
                    owerTv.setText("");
                }
                // Without trip info the icon always uses type 802 with the "_w" suffix.
                poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), 802, mContext.getPackageName(), "_w"));
            } else {
                String disStr = SearchLogic.getInstance().getDis(mPoint.x, mPoint.y, bean.getTripInfo().pointx, bean.getTripInfo().pointy);
                distanceTv.setText(disStr);
                poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), bean.getTripInfo().m_OrigPoitype, mContext.getPackageName(), "_w"));
                final TripPoiInfoBean tripPoiInfoBean = bean.getTripInfo();
                // Sponsored places replace the type icon at once with a sub-icon, and no
                // background picture load is started.
                if (Constant.isSponsorType(tripPoiInfoBean.m_poiSponsorType)) {//商业地点的情况
                    poiImage.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), tripPoiInfoBean.m_OrigPoitype, tripPoiInfoBean.m_iconName, mContext.getPackageName(), ""));
                } else {
                    // For other places the type icon set above stays until a zipped picture
                    // decodes on the image pool; a null bitmap sends nothing, so the icon remains.
                    ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = Tools.getZipPicByZipPath(tripPoiInfoBean.m_lPicId, tripPoiInfoBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                            if (bitmap != null) {
                                Message msg = new Message();
                                msg.obj = bitmap;
                                Bundle bundle = new Bundle();
                                msg.what = GET_IMGE;
                                bundle.putInt("position", position);
                                // The holder travels in the bundle so mHandler can find poiImage
                                // and compare its tag with this position.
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
            // The creation time is divided by 1000 before formatting; for example 1500000000000
            // becomes 1500000000.
            timeTv.setText(Tools.getChatShowTimeStr(mContext, (bean.getCreateTimeUTC()/1000)));

            switch (bean.getProcessType()) {
                case 101: //评论
                    fillReviewView(bean.getComment());
                    break;
                case 102: //分享图片
                    fillSharePhotoView(bean.getPoiPhotos());
                    break;
                case 103: //个人资料
                    fillPoiInfo(bean.getProfile());
                    break;
                case 104: //个人资料图片
                    fillSharePhotoView(bean.getProfilePhotos());
                    break;
                case 105: //地点信息
                    fillGeneInfoView(bean.getPoiGenInfo());
                    break;
                // Unknown process types fall back to the photo layout with no photos, which hides
                // both photo strips.
                default:
                    fillSharePhotoView(null);
                    break;
            }
        }

        /**
         * Shows a review: rating, like count, text and photos in the lower strip. With no comment,
         * all review parts are hidden.
         */
        private void fillReviewView(NewCommentBean bean) {
            titleTv.setText(com.dorlanor.R.string.sReview);
            if (bean == null) {
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
                geneInfoView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);//置空不显示
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
            } else {
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.VISIBLE);
                avisTv.setVisibility(View.VISIBLE);
                // A rank of 0 is displayed as a full five-star rating rather than as no stars.
                if (bean.getRank() == 0) {
                    ratingBar.setRating(5);
                } else {
                    ratingBar.setRating(bean.getRank());
                }
                likeLayout.setVisibility(View.VISIBLE);
                likeTv.setText("" + bean.getLikeNum());
                reviewView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(bean.getContent())) {
                    descInfoTv.setVisibility(View.VISIBLE);
                    descInfoTv.setText(bean.getContent());
                } else {
                    descInfoTv.setVisibility(View.GONE);
                }
                // Review photos go in the lower strip; the top strip is cleared so a reused holder
                // does not show old photos.
                fillRecycleView(bean.getPhotos(), recyclerView);
                fillRecycleView(null, poiRecyclerView);
                if (!TextUtils.isEmpty(bean.getContent())) {
                    descInfoTv.setVisibility(View.VISIBLE);
                    descInfoTv.setText(bean.getContent());
                } else {
                    descInfoTv.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shared photos appear only in the top strip, and all review and info parts are hidden; a
         * null or empty list hides the strip too.
         */
        private void fillSharePhotoView(List<PhotoInfo> photoInfoList) {
            titleTv.setText(com.dorlanor.R.string.sShareInformation);
            ratingBar.setVisibility(View.GONE);
            avisTv.setVisibility(View.GONE);
            likeLayout.setVisibility(View.INVISIBLE);//置空不显示
            geneInfoView.setVisibility(View.GONE);
            reviewView.setVisibility(View.GONE);
            fillRecycleView(null, recyclerView);
            fillRecycleView(photoInfoList, poiRecyclerView);
        }

        /**
         * Shows contact details and opening hours. Each field's row is hidden when its value is
         * empty, and its text is cleared so a reused holder shows nothing stale.
         */
        private void fillGeneInfoView(PoiGenInfoBean bean) {
            titleTv.setText(com.dorlanor.R.string.sShareInformation);
            if (bean == null) {
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
                geneInfoView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);//置空不显示
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
            } else {
                geneInfoView.setVisibility(View.VISIBLE);
                reviewView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);
                // Opening hours start hidden and are shown only when the property object has text.
                openTimeLayout.setVisibility(View.GONE);
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
                if (!TextUtils.isEmpty(bean.getEmail())) {
                    emailLayout.setVisibility(View.VISIBLE);
                    emailTv.setText(bean.getEmail());
                } else {
                    emailTv.setText("");
                    emailLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(bean.getTelephone())) {
                    telLayout.setVisibility(View.VISIBLE);
                    telTv.setText(bean.getTelephone());
                } else {
                    telTv.setText("");
                    telLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(bean.getWebSite())) {
                    webSiteLayout.setVisibility(View.VISIBLE);
                    webTv.setText(bean.getWebSite());
                } else {
                    webTv.setText("");
                    webSiteLayout.setVisibility(View.GONE);
                }
                // With a null property the opening-hours row keeps the hidden state set above.
                if (bean.getProperty() != null) {
                    if (!TextUtils.isEmpty(bean.getProperty().toString())) {
                        geneInfoView.setVisibility(View.VISIBLE);
                        openTimeLayout.setVisibility(View.VISIBLE);
                        openTimeTv.setText("");
                        try {
                            // The property is turned back into text and parsed as JSON. A missing
                            // "openTime" key throws, and the catch below hides the row.
                            JSONObject openTimeObj = new JSONObject(bean.getProperty().toString()).getJSONObject("openTime");
                            if (openTimeObj != null) {
                                JSONArray jsonArrs = openTimeObj.optJSONArray("shop");
                                // Index i of "shop" is treated as the weekday: 0 is Monday and 6
                                // is Sunday. Any later index gets an empty day label from
                                // getWeekValue.
                                if (jsonArrs != null && jsonArrs.length() > 0) {
                                    int len = jsonArrs.length();
                                    for (int i = 0; i < len; i++) {
                                        JSONObject jObjsIndex = jsonArrs.optJSONObject(i);
                                        JSONArray indexArrs = jObjsIndex.optJSONArray("time");
                                        // Each day line is the day label, two spaces, then every
                                        // open-close pair followed by two spaces. For example one
                                        // pair gives "Mon.  " plus the two hour strings joined by
                                        // "-".
                                        openTimeTv.append(getWeekValue(i) + "  ");
                                        if (indexArrs != null && indexArrs.length() > 0) {
                                            int indexLen = indexArrs.length();
                                            for (int j = 0; j < indexLen; j++) {
                                                JSONObject timeObj = indexArrs.optJSONObject(j);
                                                OpenOrCloseBean openOrCloseBean = new OpenOrCloseBean();
                                                openOrCloseBean.close = timeObj.optInt("close");
                                                openOrCloseBean.open = timeObj.optInt("open");
                                                // Missing "open" or "close" keys read as 0 through
                                                // optInt before formatting.
                                                openTimeTv.append(DateUtils.getHourStr(openOrCloseBean.open) + "-" + DateUtils.getHourStr(openOrCloseBean.close) + "  ");
                                            }
                                        } else {
                                            // A day with no "time" array, or an empty one, shows
                                            // the closed text instead of hours.
                                            openTimeTv.append(mContext.getString(com.dorlanor.R.string.sClosed));
                                        }
                                        // Days are separated by line breaks, with none after the
                                        // last one.
                                        if (i != len - 1)
                                            openTimeTv.append("\n");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // On a parse error the row is hidden and any text already appended is
                            // cleared.
                            e.printStackTrace();
                            openTimeLayout.setVisibility(View.GONE);
                            openTimeTv.setText("");
                        }
                    } else {
                        // A property whose text is empty hides the opening-hours row.
                        openTimeLayout.setVisibility(View.GONE);
                        openTimeTv.setText("");
                    }
                }
            }
        }

        /**
         * Shows profile text and profile photos in the lower strip, with rating, like count and
         * place info hidden.
         */
        private void fillPoiInfo(ProfileBean bean) {
            titleTv.setText(com.dorlanor.R.string.sShareInformation);
            // A null profile only clears both photo strips and returns; the other views keep the
            // state they already had.
            if (bean == null) {
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
                return;
            }
            ratingBar.setVisibility(View.GONE);
            avisTv.setVisibility(View.GONE);
            likeLayout.setVisibility(View.INVISIBLE);//置空不显示
            new ExperienceRecyclerAdapter(null, mContext);
            reviewView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bean.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(bean.getContent());
            } else {
                descInfoTv.setVisibility(View.GONE);
            }
            geneInfoView.setVisibility(View.GONE);
            // The top strip is cleared and the lower strip gets the profile photos, the same split
            // used for reviews.
            fillRecycleView(null, poiRecyclerView);
            fillRecycleView(bean.getPhotos(), recyclerView);
        }


        /**
         * Builds a new horizontal layout manager and adapter on every call, so each bind fully
         * replaces the strip's earlier content.
         */
        private void fillRecycleView(final List<PhotoInfo> photoInfo, RecyclerView recyclerView) {
            // Null and empty lists get an adapter with no photos and a hidden strip.
            if (photoInfo == null || photoInfo.size() == 0) {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            } else {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                // Tapping a photo opens the preview screen at the tapped index with the whole
                // list, so swiping there covers every photo of the entry.
                adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        intent.putExtra("linePictures", (Serializable) photoInfo);
                        intent.putExtra("title", mContext.getString(com.dorlanor.R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps an index to a weekday name, 0 as Monday through 6 as Sunday. Out-of-range indexes
     * return an empty string right away, without the language trim.
     */
    private String getWeekValue(int day) {
        String result = "";
        switch (day) {
            case 0:
                result = mContext.getString(com.dorlanor.R.string.sMonday);
                break;
            case 1:
                result = mContext.getString(com.dorlanor.R.string.sTuesday);
                break;
            case 2:
                result = mContext.getString(com.dorlanor.R.string.sWednesday);
                break;
            case 3:
                result = mContext.getString(com.dorlanor.R.string.sThursday);
                break;
            case 4:
                result = mContext.getString(com.dorlanor.R.string.sFriday);
                break;
            case 5:
                result = mContext.getString(com.dorlanor.R.string.sSaturday);
                break;
            case 6:
                result = mContext.getString(com.dorlanor.R.string.sSunday);
                break;
            default:
                return result;
        }
        // The stored language setting is an index into LANGUAGE_LIST, which gives the language
        // code compared below.
        int nLanOptionPos = SettingUtil.getInstance().getLanguage();
        int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
        if (nLan == CommonConstant.langFrench || nLan == CommonConstant.langEnglish)  //部分语言取前三个字符
        {
            try {
                // For French and English the name is cut to three characters plus a period, for
                // example "Monday" becomes "Mon.". A name shorter than three characters throws and
                // is kept whole.
                result = result.substring(0, 3) + ".";
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * The what codes mHandler accepts: address results, decoded pictures and title text.
     */
    private final int ADDR_CODE = 1;
    private final int GET_IMGE = 2222222;
    private final int TRIPINFO = 3;
    /**
     * Created with the no-argument constructor, it runs on the looper of the thread that built the
     * adapter, so every view write below happens there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Writes the address only if the TextView is still tagged with the position the
                // lookup was started for. For example, a row bound at 3 and then rebound to 7
                // fails the check and keeps its new text.
                case ADDR_CODE: {
                    TextView poiAddress = (TextView) msg.obj;
                    Bundle bundle = msg.getData();
                    int pos = msg.arg1;
                    String address = null;
                    if (bundle != null)
                        address = bundle.getString("addr");
                    if (address != null) {
                        if (poiAddress != null && pos == (int) poiAddress.getTag()) {
                            poiAddress.setText(address);
                        }
                    }
                }
                break;
                // Expects the owner TextView in obj, its position in arg1 and the text under
                // "title". The text is written only while the view's tag still equals that
                // position.
                case TRIPINFO: {
                    TextView ownerTv = (TextView) msg.obj;
                    int pos = msg.arg1;
                    Bundle bundle = msg.getData();
                    String address = bundle.getString("title");
                    if (address != null) {
                        if ((int) ownerTv.getTag() == pos)
                            ownerTv.setText(address);
                    }
                }
                break;
                // The bitmap is applied only when the holder's image is still tagged with the
                // requested position, so a late decode cannot overwrite a reused row.
                case GET_IMGE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Bundle bundle = msg.getData();
                    int position = bundle.getInt("position");
                    // Any failure reading the holder back or comparing tags is swallowed, and the
                    // row keeps its type icon.
                    try {
                        ViewHolder viewHolder = (ViewHolder) bundle.getSerializable("holderview");
                        ImageView topImgView = viewHolder.poiImage;
                        if (((int) topImgView.getTag() == position) && (bitmap != null)) {
                            topImgView.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };


}
