/*
 * Renders a list of review entries, each a DiscoveryBean, together with status rows for loading,
 * no data, load failure, a footer and a load-more link, choosing each row's layout from the bean's
 * own view type. Entry rows are bound by the inner ViewHolder, which fills text, rating and photo
 * strips from the bean and its comment and wires taps to snapshot or profile pages. A missing
 * address is looked up by posting work to the application's zorroHandler, and the result comes
 * back to the row through the holder's Handler, tagged with the row position. Until
 * setRecyclerAdapter is called, a long-press delete does not refresh the wrapping
 * LRecyclerViewAdapter and the reload button does nothing.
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
import android.view.ViewGroup;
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
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.views.RecyclerView.SuperViewHolder;
import com.lidroid.xutils.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

/**
 * Its data list mixes real entries and status rows, and the kind of each row is stored in the bean
 * rather than worked out from its position.
 */
public class BoobuzReviewAdapter extends ListBaseAdapter<DiscoveryBean> {
    private Context mContext;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    /**
     * Map position read once in the constructor from CTopWnd.GetPosition(). Every distance shown
     * in moment rows is measured from this point for the adapter's lifetime.
     */
    private float centerx;
    private float centery;
    /**
     * Owner of the listed reviews. It is compared with the signed-in user to decide whether delete
     * is offered, and it is passed to DiscoveryActivity and to the delete event.
     */
    private long userId;
    /**
     * Wrapper adapter that is notified after a row is removed. It may stay null, and each use
     * checks for that.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private ClickCallBack clickCallBack;
    public BoobuzReviewAdapter(Context context,long userId){
        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The still-null field is passed in and the configured loader that comes back is kept.
        // Thumbnails in moment rows are loaded through it, using the photo path from Tools.
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        MPoint centerPoint = CTopWnd.GetPosition();
        centerx = centerPoint.x;
        centery = centerPoint.y;
        this.userId = userId;
    }

    /**
     * Stores the wrapping adapter and the reload callback. Either may be null, because each place
     * that uses them checks first.
     */
    public void setRecyclerAdapter(LRecyclerViewAdapter lRecyclerAdapter,ClickCallBack clickCallBack) {
        this.lRecyclerViewAdapter = lRecyclerAdapter;
        this.clickCallBack = clickCallBack;
    }

    @Override
    public int getItemViewType(int position) {
        // Status rows are beans in mDataList too, so the row type is read from the bean at that
        // index.
        return mDataList.get(position).getViewType();
    }

    // view types: 0 item, 1 loading, 2 no data, 3 load failed, 4 footer, 5 load more
    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 to 5 all get an empty review_container holder, and the fill methods add their
        // content during binding. Any other type, including 0, builds an entry ViewHolder.
        SuperViewHolder holder = null;
        switch (viewType){
            case 1:
                holder = new SuperViewHolder(mInflater.inflate(R.layout.review_container, null));
                break;
            case 2:
                holder = new SuperViewHolder(mInflater.inflate(R.layout.review_container, null));
                break;
            case 3:
                View failView = mInflater.inflate(R.layout.review_container,null);
                holder = new SuperViewHolder(failView);
                break;
            case 4:
                holder = new SuperViewHolder(mInflater.inflate(R.layout.review_container, null));
                break;
            case 5:
                holder = new SuperViewHolder(mInflater.inflate(R.layout.review_container, null));
                break;
            default:
                // Inflated with a null parent, so the parent does not apply the item root's layout
                // params.
                View root = LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general,null);
                holder = new ViewHolder(root);
                break;
        }
        return holder;
    }

    @Override
    public int getLayoutId() {
        // onCreateViewHolder here inflates its own layouts and does not read this value.
        return 0;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // The type is read again from the bean, so it matches the holder that onCreateViewHolder
        // built for this position.
        int viewType = getItemViewType(position);
        switch (viewType){
            case 0:
                // The instanceof check keeps a type-0 position that was given a status holder from
                // being cast; such a row is left unbound.
                if(holder instanceof ViewHolder){
                    ViewHolder itemHolder = (ViewHolder) holder;
                    itemHolder.fillView(mDataList.get(position),position);
                }
                break;
            case 1:
                fillLoadingView(holder,position);
                break;
            case 2:
                fillNoDataView(holder,position);
                break;
            case 3:
                fillLoadFailed(holder,position);
                break;
            case 4:
                fillFooterView(holder,position);
                break;
            case 5:
                fillLoadMore(holder,position);
            default:
                break;
        }
    }
    public void fillLoadFailed(SuperViewHolder viewHolder,int position){
        // The flag is kept per adapter, not per holder. The first type-3 bind adds the fail view,
        // and every later type-3 bind returns at once, so a rebound container never gets a second
        // copy.
        if(isLoadFailed)return;
        isLoadFailed = true;
        LinearLayout root = (LinearLayout) viewHolder.getView(R.id.reviews_container);
        View loadingView = mInflater.inflate(R.layout.layout_load_fail,null,false);
        View loadBtnRloer = loadingView.findViewById(R.id.layout_reload);
        loadBtnRloer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickCallBack != null){
                    // Reports 0 to the callback. What the retry does is decided by whoever passed
                    // the callback to setRecyclerAdapter.
                    clickCallBack.onCallBack(0);
                }
            }
        });
        // The view is appended to the container, so only the flag above keeps it from being added
        // twice.
        root.addView(loadingView);
    }
    /**
     * Set on the first type-3 bind and never cleared in this class. A type-3 row bound into a
     * different holder afterwards stays an empty container.
     */
    private boolean isLoadFailed = false;

    public void fillNoDataView(SuperViewHolder viewHolder,int position){
        if(isLoadNoData)return;
        isLoadNoData = true;
        LinearLayout root = (LinearLayout) viewHolder.getView(R.id.reviews_container);
        View loadingView = mInflater.inflate(R.layout.list_footer_view,null,false);
        TextView loadTv  = (TextView) loadingView.findViewById(R.id.more_text);
        // Reuses the list footer layout, with its text replaced by the no-more-data string.
        loadTv.setText(mContext.getString(com.dorlanor.R.string.sNoMoreData));
        root.addView(loadingView);
    }
    private boolean isLoadNoData = false;

    public void fillLoadMore(SuperViewHolder viewHolder,int position){
        if(isLoadMore)return;
        isLoadMore = true;
        LinearLayout root = (LinearLayout) viewHolder.getView(R.id.reviews_container);
        View loadingView = mInflater.inflate(R.layout.list_footer_view,null,false);
        TextView loadTv = (TextView) loadingView.findViewById(R.id.more_text);
        loadTv.setText(mContext.getString(com.dorlanor.R.string.sClickToGetMore));
        // Tapping the row opens DiscoveryActivity with the owner's id, isBoobuz set to true, and
        // the list returned by getDataList().
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用点评专辑
                Intent dIntent = new Intent(mContext,DiscoveryActivity.class);
                dIntent.putExtra("userId",userId);
                dIntent.putExtra("isBoobuz",true);
                List<DiscoveryBean> mList =  getDataList();
                // The cast succeeds only if the runtime list class implements Serializable, as
                // ArrayList does; otherwise a ClassCastException is thrown here.
                dIntent.putExtra("list",(Serializable)mList);
                mContext.startActivity(dIntent);

            }
        });
        root.addView(loadingView);
    }
    private boolean isLoadMore = false;

    public void fillFooterView(SuperViewHolder viewHolder,int position){
       if(isFooterLoad)return;
        isFooterLoad = true;
        LinearLayout root = (LinearLayout) viewHolder.getView(R.id.reviews_container);
        // This call passes attachToRoot as true with a null root. With no root the flag has no
        // effect, and the footer view itself is returned and then added below.
        View loadingView = mInflater.inflate(com.dorlanor.R.layout.footer_view,null,true);
        root.addView(loadingView);
    }
    private boolean isFooterLoad = false;

    public void fillLoadingView(SuperViewHolder viewHolder,int position) {
        if(isLoadingView)return;
        isLoadingView = true;
        LinearLayout root = (LinearLayout) viewHolder.getView(R.id.reviews_container);
        // Adds the plain footer layout without changing its text, so the row shows whatever the
        // layout itself holds.
        View loadingView = mInflater.inflate(R.layout.list_footer_view,null,false);
        root.addView(loadingView);
    }
    private boolean isLoadingView = false;

    /**
     * Holds the views of one entry row, and fillView rebinds them each time the row is reused. It
     * also owns the Handler that receives address lookups for this row.
     */
    public class ViewHolder extends SuperViewHolder{
        public CircleImageView imageView;
        public TextView owerTv;
        public TextView distanceTv;
        public View infoLayout;
        public TextView timeTv;
        public TextView addressTv;
        public TextView avisTv;
        public TextView likeTv;
        public RecyclerView recyclerView;
        public RatingBar ratingBar;
        public CustomUrlTextView descInfoTv;
        public ImageView poiImage;
        public View watchLayout;
        public TextView titleTv;
        /**
         * "what" code for address messages; the Handler ignores any other value.
         */
        private final int ADDR_CODE = 1;
        public RecyclerView poiRecyclerView;
        /**
         * Created with the no-argument constructor, so it is bound to the looper of the thread
         * that builds the holder. Holders are created in onCreateViewHolder on the main thread, so
         * replies from the background lookup are applied there.
         */
        private Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == ADDR_CODE){
                    TextView tv_addr = (TextView) msg.obj;
                    Bundle bundle = msg.getData();
                    // arg1 carries the position that asked for the lookup. For example, if the
                    // holder was rebound from row 4 to row 9 before row 4's address arrived, the
                    // tag now reads 9, the check fails, and the stale address is dropped.
                    int pos = msg.arg1;
                    String addr = null;
                    if(bundle != null){
                        addr = bundle.getString("addr");
                    }
                    if(addr != null && tv_addr != null){
                        // only apply if the view still shows the same position
                        if(pos == (int)tv_addr.getTag()){
                            tv_addr.setVisibility(View.VISIBLE);
                            tv_addr.setText(addr);
                        }
                    }
                }
            }
        };
        /**
         * Looks up the child views once per holder, using ids from both this module's R and
         * com.dorlanor.R.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            imageView = (CircleImageView) convertView.findViewById(R.id.imageview_avart);
            owerTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_owner);
            distanceTv = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_distance);
            infoLayout = convertView.findViewById(R.id.layout_info);
            timeTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_time);
            addressTv = (TextView) convertView.findViewById(R.id.textview_address);
            avisTv = (TextView) convertView.findViewById(R.id.avis_tv);
            likeTv = (TextView) convertView.findViewById(R.id.like_tv);
            recyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler);
            ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            descInfoTv = (CustomUrlTextView) convertView.findViewById(R.id.footprint_content);
            // CustomUrlTextView's own no-argument setMovementMethod is called once per holder
            // here, not on every bind.
            descInfoTv.setMovementMethod();
            poiImage = (ImageView) convertView.findViewById(R.id.imageview_normal);
            watchLayout = convertView.findViewById(R.id.layout_watch);
            titleTv = (TextView) convertView.findViewById(R.id.item_title);
            poiRecyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler_top);
        }
        /**
         * Resets the shared parts of the row, fills the header by object type, wires tap and
         * long-press actions, then fills rating, text, photos and like count from the comment.
         * Views are recycled, so visibility is set explicitly in each branch instead of relying on
         * layout defaults.
         */
        public void fillView(final DiscoveryBean bean,final int position){
            avisTv.setVisibility(View.GONE);
            // mHandler compares against this tag to drop address replies meant for an earlier
            // position.
            addressTv.setTag(position);
            watchLayout.setVisibility(View.INVISIBLE);
            // Taps on the text are forwarded to infoLayout, so a single listener decides what a
            // tap opens.
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });

            descInfoTv.setText("");
            // The stored time is divided by 1000 before formatting; for example, 1500000000000 is
            // passed on as 1500000000.
            timeTv.setText(Tools.getChatShowTimeStr(mContext,bean.getCreateTimeUTC()/1000));
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            likeTv.setText("");
            // Clears the top photo strip first. A null list takes the empty branch of
            // fillRecycleView, which hides the strip.
            fillRecycleView(null, poiRecyclerView);
            // Only object types 2 and 3 set the header. Any other type leaves the title, avatar,
            // POI image and address as the previous binding left them.
            switch (bean.getObjType()) {
                case 2: // moment
                    addressTv.setVisibility(View.INVISIBLE);
                    titleTv.setText(com.dorlanor.R.string.sMoments);
                    poiImage.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    distanceTv.setText("");
                    titleTv.setText(com.dorlanor.R.string.sMoments);

                    // With no POI photos, a bundled type icon is used instead. An icon id of 0
                    // skips this, so the image keeps its previous drawable.
                    if (bean.getPoiPhotos() == null) {
                        int iconId = Tools.getPoiTypeImgId(mContext.getResources(), 174, mContext.getPackageName(), 1);
                        if (iconId != 0) {
                            Drawable icon = mContext.getResources().getDrawable(iconId);
                            if (icon != null)
                                poiImage.setImageDrawable(mContext.getResources().getDrawable(iconId));
                        }
                    } else {
                        // Any failure while reading the first photo, such as an empty list, is
                        // swallowed, and the image keeps whatever it last showed.
                        try {
                            String url = bean.getPoiPhotos().get(0).getThumUrl();
                            bitmapUtils.display(poiImage,url);
                        }catch (Exception e){

                        }

                    }
                    // A coordinate of exactly 0 on either axis counts as no location. In that case
                    // no distance is computed, the distance text stays cleared, and the address is
                    // hidden.
                    if(bean.getX() != 0 && bean.getY() != 0){
                        addressTv.setVisibility(View.GONE);
                        // Distance is measured from the centre captured in the constructor, with
                        // the bean's coordinates narrowed to float.
                        String disText = SearchLogic.getInstance().getDis((float)bean.getX(), (float)bean.getY(), centerx, centery);
                        distanceTv.setText(disText);
                        // A cached address is shown at once. Otherwise the lookup runs on
                        // zorroHandler, and the result is both stored in the bean and sent to
                        // mHandler for display, so later binds of the same bean skip the lookup.
                        if(bean.getAddress() != null){
                            addressTv.setVisibility(View.VISIBLE);
                            addressTv.setText(bean.getAddress());
                        }else{
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on zorroHandler's thread, and the TextView is never
                                    // touched here; only the message handled by mHandler changes
                                    // it.
                                    String addr =  CTopWnd.GetAddressByPosition((float)bean.getX(),(float) bean.getY());
                                    bean.setAddress(addr);
                                    Message message = mHandler.obtainMessage();
                                    message.what = ADDR_CODE;
                                    message.obj = addressTv;
                                    message.arg1 = position;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("addr",addr);
                                    message.setData(bundle);
                                    mHandler.sendMessage(message);
                                }
                            });
                        }

                    }else{
                        addressTv.setVisibility(View.GONE);
                    }
                    // Uses the generic moments label when the bean has no name.
                    if(TextUtils.isEmpty(bean.getSnapshotName())){
                        owerTv.setText(com.dorlanor.R.string.sMoments);
                    }else{
                        owerTv.setText(bean.getSnapshotName());
                    }
                    break;
                case 3: // boobuz user
                    // Type 3 hides the address and POI image and shows the avatar.
                    // Tools.fillUserInfo fills the name and avatar from the object id.
                    addressTv.setVisibility(View.GONE);
                    addressTv.setText("");
                    addressTv.setVisibility(View.GONE);
                    poiImage.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    titleTv.setText(com.dorlanor.R.string.sBoobuz);
                    Tools.fillUserInfo(mContext,bean.getObjId(),owerTv,imageView,null);
                    distanceTv.setText("");
                    break;
            }
            // One tap handler serves the whole row, because the text, avatar and POI image all
            // forward their taps here through performClick.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bean.getObjType() == 2) {
                        Tools.jump2SnapshotPage(mContext, bean.getObjId(), bean.getObjType(), bean.getX(), bean.getY(),
                                bean.getSnapshotName(), bean.getPoiPhotos() == null ? false : true);
                    } else if (bean.getObjType() == 3) {
                        // A user id of -1 only gets a login toast. Otherwise the profile opens
                        // when getBoobuzFilled() is true or the entry is the signed-in user's own;
                        // in every other case a dialog offers a route to the personal page.
                        if (SettingUtil.getInstance().getUserId() == -1) {
                            Tools.showToast(com.dorlanor.R.string.sFriendLogin);
                        } else if (SettingUtil.getInstance().getBoobuzFilled() || SettingUtil.getInstance().getUserId() == bean.getObjId()) {
                            Tools.jump2BoobuzPage(mContext, bean.getObjId(), true);
                        } else {
                            int[] ids = {R.id.cancel_boobuz, R.id.fill_boobuz};
                            final DialogUtil dialogUtil = new DialogUtil(mContext, R.layout.dialog_isfilled_boobuz, ids, Gravity.CENTER, 50, 0, 50, 0);
                            dialogUtil.showDialog(new DialogUtil.DialogCallback() {
                                @Override
                                public void onClickBack(int id) {
                                    // Both buttons dismiss the dialog; fill_boobuz opens the
                                    // personal page first.
                                    switch (id) {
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
                        }
                    }
                }
            });
            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Delete is offered only when the list owner is the signed-in user. In any
                    // other case the method returns false, leaving the long press unconsumed.
                    if (userId == SettingUtil.getInstance().getUserId()) {
                        final GeneralDialog generalDialog = new GeneralDialog(mContext);
                        generalDialog.setTitleStr(com.dorlanor.R.string.sDeleteReview);
                        generalDialog.setCancelStr(com.dorlanor.R.string.sCancel);
                        int[] resids = new int[1];
                        resids[0] = com.dorlanor.R.string.sDelete;
                        generalDialog.setItems(resids, new GeneralDialog.OnDilagItemClickLister() {
                            @Override
                            public void onClick(int pos) {
                                // A position of -1 only dismisses the dialog; any other position
                                // goes on to the delete.
                                if (pos == -1) {
                                    generalDialog.dismiss();
                                } else {
                                    DialogShowLogic.showDialog(mContext, mContext.getString(com.dorlanor.R.string.sProcessing), true);
                                    NewCommentBean commentBean = bean.getComment();
                                    // Without a comment there is no review id to send, so both
                                    // dialogs are closed and the list is left unchanged.
                                    if (commentBean == null) {
                                        generalDialog.dismiss();
                                        DialogShowLogic.dimissDialog();
                                    } else {
                                        // The row is removed locally before the server answers and
                                        // is not restored if the request fails. The index used is
                                        // the position captured when this holder was last bound.
                                        mDataList.remove(position);
                                        if(lRecyclerViewAdapter != null)
                                            lRecyclerViewAdapter.notifyDataSetChanged();
                                        // The server delete is keyed by object type, comment id
                                        // and object id, and also carries the POI name and
                                        // coordinates from the bean.
                                        SocketServiceImp.deleteReview(mContext, bean.getObjType(), commentBean.getId(), bean.getObjId(),
                                                bean.getPoiName(), bean.getPoiLat(), bean.getPoiLng(), new SocketServiceImp.SendServiceCallBack3() {
                                                    @Override
                                                    public void callback(boolean isSuccess) {
                                                        DialogShowLogic.dimissDialog();
                                                        // On success, the posted event carries the removed
                                                        // position and the owner id, with isDiscovery set to
                                                        // false.
                                                        if (isSuccess) {
                                                            DeleteDiscoveryReviewEvent deleteEvent = new DeleteDiscoveryReviewEvent();
                                                            deleteEvent.deletePos = position;
                                                            deleteEvent.userId = userId;
                                                            deleteEvent.isDiscovery = false;
                                                            EventBus.getDefault().post(deleteEvent);
                                                        } else {
                                                            Tools.showToast(com.dorlanor.R.string.sFailed);
                                                        }
                                                    }
                                                });
                                        // The options dialog closes as soon as the request is
                                        // sent, while the progress dialog stays open until the
                                        // callback dismisses it.
                                        generalDialog.dismiss();
                                    }
                                }
                            }
                        });
                        generalDialog.show();
                        return true;
                    }
                    return false;
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            poiImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            // With no comment, both photo strips are hidden. The text and like count keep the
            // blank values set above, while the rating bar and the text's visibility keep their
            // previous values.
            NewCommentBean commentBean = bean.getComment();
            if (commentBean == null) {
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
            } else {
                if (commentBean.getRank() == 0f) {
                    ratingBar.setRating(commentBean.getRank());
                } else {
                    ratingBar.setRating(commentBean.getRank());
                }
                // Null or empty content hides the text view completely instead of showing a blank
                // line.
                if(!TextUtils.isEmpty(commentBean.getContent())){
                    descInfoTv.setVisibility(View.VISIBLE);
                    descInfoTv.setText(commentBean.getContent());
                }else{
                    descInfoTv.setVisibility(View.GONE);
                }

                // Each bind installs a fresh layout manager and ExperienceRecyclerAdapter, because
                // the recycled holder may still show another entry's photos.
                if (commentBean.getPhotos() != null && commentBean.getPhotos().size() != 0) {
                    final List<PhotoInfo> photos = commentBean.getPhotos();
                    final CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photos, mContext);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                            intent.putExtra("clickPos", position);
                            intent.putExtra("linePictures", (Serializable) photos);
                            mContext.startActivity(intent);
                        }
                    });
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    final CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setVisibility(View.GONE);
                }
                // Concatenating with an empty string turns the count into text. For example, 0
                // shows as "0" instead of being passed to setText(int) as a resource id.
                likeTv.setText(commentBean.getLikeNum()+"");
            }

        }
        /**
         * Shared helper for a horizontal photo strip: a non-empty list shows the strip with
         * tap-to-preview, and a null or empty list installs an empty adapter and hides it.
         * fillView calls it only with null, so here it always takes the hiding branch.
         */
        private void fillRecycleView(final List<PhotoInfo> photoInfo, RecyclerView recyclerView) {
            if (photoInfo != null && photoInfo.size() != 0) {
                final CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        intent.putExtra("linePictures", (Serializable) photoInfo);
                        // Unlike the comment photos in fillView, previews opened from here also
                        // pass the experience-detail title.
                        intent.putExtra("title", mContext.getString(com.dorlanor.R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                final CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
