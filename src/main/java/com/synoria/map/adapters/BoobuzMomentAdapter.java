/*
 * Shows a list of moments (posts with text, photos, rating, counters and an optional position) in
 * a RecyclerView, mixed with footer rows for loading, failure, no more data and load more. Each
 * row's view type comes from its MomentBean: type 0 is bound by HolderView.fillView, and types 2
 * to 5 each get a shared container to which one footer view is added. Address lookups run on
 * SynoriaApplication.zorroHandler and return through mHandler, which only writes a result into a
 * row still showing the same position. Long-pressing a row opens a dialog to delete the user's own
 * moment or share it. Tapping a row stores the content moments in
 * SynoriaApplication.momentBeanList before opening the full info view.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.FriendMomentOperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.MomentListActivty;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.views.RecyclerView.SuperViewHolder;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Rows live in the inherited mDataList (also read through getDataList()), where footer states are
 * MomentBean entries that carry a footer view type rather than content.
 */
public class BoobuzMomentAdapter extends ListBaseAdapter<MomentBean> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * centerx and centery are read once in the constructor from CTopWnd.GetPosition(), so every
     * distance this adapter shows is measured from that fixed point until a new adapter is built.
     */
    private float centerx;
    private float centery;
    /**
     * These four flags apply to the whole adapter and are never reset here, so each footer kind is
     * added to a container only on the first bind of its type; a different holder bound later for
     * the same type gets no footer.
     */
    private boolean isFillLoading = false;//避免重复添加加载Footer
    private boolean isLoadFailed = false;
    private boolean isLoadNoData = false;
    private boolean isLoadMore = false;
    /**
     * Wrapper adapter that is refreshed after a delete; it stays null until setRecyclerAdapter is
     * called, and every use checks for that.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Receives onCallBack(0) when the reload button of the failure footer is tapped.
     */
    private ClickCallBack clickCallBack;//RecyclerView点击回调
    /**
     * Forwarded as the "userId" extra when the load-more footer opens MomentListActivty.
     */
    private long userId;
    /**
     * Takes the context used for inflating, strings and starting activities, and snapshots the
     * current map position as the distance origin.
     */
    public BoobuzMomentAdapter(Context context, long userId) {
        super(context);
        this.userId = userId;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        MPoint mPoint = CTopWnd.GetPosition();
        centerx = mPoint.x;
        centery = mPoint.y;
    }

    /**
     * Call this before deletes or reload taps; without it deletes don't refresh the wrapper and
     * reload taps do nothing.
     */
    public void setRecyclerAdapter(LRecyclerViewAdapter recyclerAdapter, ClickCallBack clickCallBack){
        this.lRecyclerViewAdapter = recyclerAdapter;
        this.clickCallBack = clickCallBack;
    }

    /**
     * Layouts are picked per view type in onCreateViewHolder, so this layout id is not what
     * decides how a row looks.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }
    /**
     * What codes for mHandler: ADDR_CODE carries a resolved address for a row, GET_ADDRESS carries
     * an InfoBarItem ready to share.
     */
    final private int ADDR_CODE= 1;
    final private int GET_ADDRESS = 2;

    /**
     * A Handler made without a Looper argument delivers on the thread that builds the adapter, and
     * the view updates below rely on that thread being the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // For ADDR_CODE, obj is the row's address TextView, arg1 is the position it was bound
            // to, and the text is in the "addr" bundle entry.
            if(msg.what==ADDR_CODE){
                TextView cityTv = (TextView) msg.obj;
                Bundle b = msg.getData();
                int position = msg.arg1;
                String addr = null;
                if(b!=null){
                    addr = b.getString("addr");
                }

                // The tag holds the latest bound position, so a result from an older bind is
                // dropped: a lookup started for row 3 whose view has since been rebound to row 9
                // sees tag 9 against arg1 3 and is skipped. A null address also leaves the view as
                // it is.
                if (addr != null && cityTv != null && position == (Integer)cityTv.getTag()) {
                    cityTv.setText(addr);
                    cityTv.setVisibility(View.VISIBLE);
                }

            } else if (msg.what == GET_ADDRESS){
                // The InfoBarItem's poiAddress was filled on the background handler; sharing
                // happens here, back on this handler's thread.
                InfoBarItem infoBarItem = (InfoBarItem) msg.obj;
                Tools.sharePoi(mContext, infoBarItem);
            }
        }
    };

    /**
     * The view type comes from the bean itself, so footer states are chosen by which MomentBean
     * entries the caller puts into the list.
     */
    @Override
    public int getItemViewType(int position) {
        return getDataList().get(position).getViewType();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SuperViewHolder holder = null;
        switch (viewType){
            default:
                View convertView = mInflater.inflate(R.layout.item_footprint_list, null);
                holder = new HolderView(convertView);
                break;
            case 4:
                View loadingView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(loadingView);
                break;
            case 3:
                View loadFailed = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(loadFailed);
                break;
            case 2:
                View noDataView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(noDataView);
                break;
            case 5:
                View loadMore = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(loadMore);
                break;
        }

        return holder;
    }

    /**
     * Type 0 is cast to HolderView only after an instanceof check; types outside 0 and 2 to 5 get
     * the moment layout in onCreateViewHolder but are not filled here.
     */
    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        switch(itemViewType){
            case 0:
                if(holder instanceof HolderView){
                    HolderView holderView = (HolderView) holder;
                    holderView.fillView(mDataList.get(position), position);
                }
                break;
            case 4:
                fillLoadingView(holder, position);
                break;
            case 3:
                fillLoadFailed(holder, position);
                break;
            case 2:
                fillNoDataView(holder, position);
                break;
            case 5:
                fillLoadMore(holder, position);
                break;
        }

    }

    /**
     * 添加加载Footer
     * @param holder
     * @param position
     */
    public void fillLoadingView(SuperViewHolder holder, int position) {
        // Checking the flag first keeps a rebind of the loading row from stacking a second footer
        // view in the same container.
        if (!isFillLoading) {
            isFillLoading = true;
            LinearLayout container = (LinearLayout) holder.getView(R.id.reviews_container);
            View loading = mInflater.inflate(R.layout.list_footer_view, null, false);
            container.addView(loading);
        }
    }

    /**
     * 添加加载失败的Footer
     * @param holder
     * @param position
     */
    public void fillLoadFailed(SuperViewHolder holder, int position){
        if(!isLoadFailed){
            isLoadFailed = true;
            LinearLayout container = (LinearLayout) holder.getView(R.id.reviews_container);
            View failedView = mInflater.inflate(R.layout.layout_load_fail, null, false);
            // Only the reload button reacts, not the whole footer; with no callback set the tap
            // does nothing.
            failedView.findViewById(R.id.layout_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickCallBack != null){
                        clickCallBack.onCallBack(0);
                    }
                }
            });
            container.addView(failedView);
        }
    }

    /**
     * 添加无数据Footer
     * @param holder
     * @param position
     */
    public void fillNoDataView(SuperViewHolder holder, int position){
        // Uses the same list_footer_view as the loading footer but replaces its more_text with the
        // no-more-data string.
        if(!isLoadNoData){
            isLoadNoData = true;
            LinearLayout container = (LinearLayout) holder.getView(R.id.reviews_container);
            View loadingView = mInflater.inflate(R.layout.list_footer_view, null, false);
            TextView loadText = (TextView) loadingView.findViewById(R.id.more_text);
            loadText.setText(mContext.getString(com.dorlanor.R.string.sNoMoreData));
            container.addView(loadingView);
        }
    }

    /**
     * 添加加载更多Footer
     * @param holder
     * @param position
     */
    public void fillLoadMore(SuperViewHolder holder, int position){
        // Shows the footer's top divider and makes the whole footer clickable, unlike the failure
        // footer where only the reload button reacts.
        if(!isLoadMore){
            isLoadMore = true;
            LinearLayout container = (LinearLayout) holder.getView(R.id.reviews_container);
            View loadingView = mInflater.inflate(R.layout.list_footer_view, null, false);
            loadingView.findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
            TextView loadText = (TextView) loadingView.findViewById(R.id.more_text);
            loadText.setText(mContext.getString(com.dorlanor.R.string.sClickToGetMore));
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full moment list for this adapter's userId, passed as a long under
                    // "userId".
                    Intent intent = new Intent(mContext, MomentListActivty.class);
                    intent.putExtra("userId", BoobuzMomentAdapter.this.userId);
                    mContext.startActivity(intent);
                }
            });
            container.addView(loadingView);
        }
    }

    /**
     * Finds each child view once per inflated row; fillView then rebinds every field on each bind,
     * so a recycled row must have all its views reset there.
     */
    class HolderView extends SuperViewHolder {
        public CircleImageView imageView;
        public TextView owerTv;
        public TextView distanceTv;
        public TextView timeTv;
        public TextView avisTv;
        public TextView watchTv;
        public TextView likeTv;
        public RatingBar ratingBar;
        public CustomUrlTextView descInfoTv;
        public TextView addressTv;
        public RecyclerView recyclerView;
        public View infoLayout;

        public HolderView(View convertView) {
            super(convertView);
            imageView = (CircleImageView) convertView
                    .findViewById(R.id.imageview_avart);
            owerTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_owner);
            distanceTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_distance);
            infoLayout = convertView.findViewById(R.id.layout_info);
            timeTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_time);
            addressTv = (TextView) convertView.findViewById(R.id.textview_address);
            avisTv = (TextView) convertView.findViewById(R.id.avis_tv);
            watchTv = (TextView) convertView.findViewById(R.id.watch_num_tv);
            likeTv = (TextView) convertView.findViewById(R.id.like_tv);
            recyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler);
            ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            descInfoTv = (CustomUrlTextView) convertView.findViewById(R.id.footprint_content);

            descInfoTv.setMovementMethod();//让文本具有超链接功能

            // Caps the description at two lines, cut with an ellipsis at the end; valueOf("END")
            // resolves to TruncateAt.END.
            descInfoTv.setMaxLines(2);
            descInfoTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }

        /**
         * Binds one content moment and sets its click, long-press and photo handlers; position is
         * the adapter position, which the handlers later use to index mDataList.
         */
        public void fillView(MomentBean bean, int position) {
            // Taps on the description are forwarded to infoLayout, so tapping the text opens the
            // same detail view as tapping the row.
            descInfoTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    infoLayout.performClick();
                }
            });

            // Fills the owner name and avatar from the moment's user id.
            Tools.fillUserInfo(mContext, bean.getUserId(), owerTv, imageView, null);
            avisTv.setText(bean.getCommentNum() + mContext.getString(com.dorlanor.R.string.sAvis));
            // createTime is in milliseconds and is divided by 1000 to get seconds, e.g. 12345678
            // becomes 12345.
            timeTv.setText(Tools.getChatShowTimeStr(mContext, (bean.getCreateTime()/1000L) ));


            // The tag is set before any lookup is posted, so mHandler can compare the position of
            // a returning address with the current bind.
            addressTv.setTag(position);
            // Cleared first so a recycled row shows no leftover distance when this moment has no
            // position.
            distanceTv.setText("");

            // A position counts as present only when both coordinates are nonzero; a moment with x
            // or y equal to 0 gets no distance and a hidden address.
            if (bean.getPosX() != 0 && bean.getPosY() != 0) {
                String disStr = SearchLogic.getInstance().getDis(bean.getPosX(),
                        bean.getPosY(), centerx, centery);
                distanceTv.setText(disStr);
                // Address lookup runs on zorroHandler, off this thread, and the result comes back
                // as an ADDR_CODE message; the address view is made visible only when that message
                // arrives with a non-null address.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String address;
                        address=CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(),bean.getPosX(),bean.getPosY());

                        // obtainMessage takes a message from the pool and targets it at mHandler.
                        Message m = mHandler.obtainMessage();
                        m.what = ADDR_CODE;
                        m.obj = addressTv;
                        m.arg1 = position;
                        Bundle b = new Bundle();
                        b.putString("addr", address);
                        m.setData(b);
                        mHandler.sendMessage(m);
                    }
                });
            } else {
                // Without a position the address view is hidden and emptied so a recycled row
                // doesn't show the previous moment's address.
                addressTv.setVisibility(View.GONE);
                addressTv.setText("");
            }

            //trim surrounding whitespace
            if (bean.getContent()!=null)
                bean.setContent(bean.getContent().trim());

            // isEmpty treats null and "" alike, and since the content was trimmed above,
            // whitespace-only content also hides the description.
            if (!TextUtils.isEmpty(bean.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(bean.getContent());
            } else {
                descInfoTv.setVisibility(View.GONE);
            }
            // The view count is raised to at least the like count and stored in the bean, e.g. 3
            // views and 5 likes shows 5 and 5.
            if (bean.getViewNum() < bean.getLikeNum()) {
                bean.setViewNum(bean.getLikeNum());
            }
            watchTv.setText(bean.getViewNum() + "");
            likeTv.setText(bean.getLikeNum() + "");
            // A moment with no comments shows a full 5-star rating; otherwise its rank is shown.
            if (bean.getCommentNum() == 0) {
                ratingBar.setRating(5);
            } else {
                ratingBar.setRating(bean.getRank());
            }
            final List<PhotoInfo> photos = bean.getAttachments();
            if (photos != null && photos.size() != 0) {
                // A new horizontal layout manager and photo adapter are made on every bind, so the
                // strip always shows this moment's photos.
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photos, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos",position);
                        // The cast succeeds only if the list's runtime class implements
                        // Serializable; otherwise it throws ClassCastException.
                        intent.putExtra("linePictures", (Serializable)photos);
                        intent.putExtra("title",mContext.getString(com.dorlanor.R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // With no photos an adapter with null data is still set before hiding, so a
                // recycled row doesn't keep the previous moment's photos in its strip.
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The contact page gets a one-element id list holding the moment's author.
                    List<Long> userIdList = new LinkedList<Long>();
                    userIdList.add(bean.getUserId());
                    ContactLogic.getInstance().jump2ContactInfopage(mContext, userIdList, bean.getUserId(), null);
                }
            });

            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only type-0 entries are collected, so footer rows never reach the detail
                    // view or the shared list.
                    List<MomentBean> moments = new LinkedList<MomentBean>();
                    for(int i = 0 ; i < mDataList.size() ; i ++){
                        if(mDataList.get(i).getViewType() == 0){
                            moments.add(mDataList.get(i));
                        }
                    }
                    // The shared static list is made on first use, then cleared and refilled on
                    // each tap, so it always holds the moments of the latest tapped list.
                    if (SynoriaApplication.momentBeanList == null) {
                        SynoriaApplication.momentBeanList = new LinkedList<>();
                    }
                    SynoriaApplication.momentBeanList.clear();
                    SynoriaApplication.momentBeanList.addAll(moments);

                    // The context must be an Activity or the cast throws; the whole filtered list
                    // and the entry at position in it are turned into info bar items for the
                    // detail view.
                    SearchLogic.getInstance().clickItemShowFullPoiInfoWithTitle((Activity)mContext, PoiLogic.getInstance().moment2InfobarList(moments, mContext, "", ""),
                            PoiLogic.getInstance().moment2Infobar(moments.get(position), mContext, "", ""), 1, position, mContext.getString(com.dorlanor.R.string.sMoments));
                }
            });

            // Long-pressing a row builds a menu whose entries depend on who owns the moment and
            // its type.
            infoLayout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Returning true consumes the long press so no click follows; it stays false
                    // when no dialog is shown.
                    boolean bIntercept = false;

                    // When SettingUtil reports a user id of -1, no menu is built and the press is
                    // not consumed.
                    if (SettingUtil.getInstance().getUserId() != -1)
                    {
                        boolean bShowDel = false;
                        boolean bShowShare = true;
                        // Delete is offered only when the signed-in user id equals the moment's
                        // author id.
                        bShowDel = (SettingUtil.getInstance().getUserId() == bean.getUserId());
                        // recommended moments cannot be shared
                        if (bean.getMomentType() == 8)
                        {
                            bShowShare = false;
                        }

                        // Resulting menus: own moment of a type other than 8 gives [delete,
                        // share], own moment of type 8 gives [delete], another user's moment of a
                        // type other than 8 gives [share], and another user's type-8 moment gives
                        // no dialog.
                        if (bShowDel || bShowShare)
                        {
                            String[] strs = null;
                            final GeneralDialog hDialog = new GeneralDialog(mContext);
                            hDialog.setTitleStr(com.dorlanor.R.string.sMoments);
                            if (bShowDel)
                            {
                                if (bShowShare)
                                {
                                    strs = new String[]{ mContext.getString(com.dorlanor.R.string.sDeleteMoments), mContext.getString(com.dorlanor.R.string.sShare) };
                                }
                                else
                                {
                                    strs = new String[]{ mContext.getString(com.dorlanor.R.string.sDeleteMoments) };
                                }
                            }
                            else
                            {
                                strs = new String[]{ mContext.getString(com.dorlanor.R.string.sShare) };
                            }

                            // A final copy of the labels for the item listener, which picks the
                            // action by label text because the same index means delete in one menu
                            // and share in another.
                            final String[] ss = strs;

                            hDialog.setCancelStr(com.dorlanor.R.string.sCancel);
                            hDialog.setItems(strs, new GeneralDialog.OnDilagItemClickLister()
                            {
                                @Override
                                public void onClick(int index)
                                {
                                    // The dialog reports -1 for cancel and the entry index
                                    // otherwise.
                                    switch (index)
                                    {
                                        // cancel
                                        case -1:
                                            hDialog.dismiss();
                                            break;
                                        case 0:
                                        {
                                            // Guards against an index the current menu doesn't
                                            // have.
                                            if (ss.length > 0)
                                            {
                                                String showStr = ss[0];
                                                if (showStr.equals(mContext.getString(com.dorlanor.R.string.sDeleteMoments)))
                                                {
                                                    // Deletion removes the row at its bound position and
                                                    // refreshes the wrapper at once, then drops the
                                                    // local DB entry and asks the server to delete; only
                                                    // a toast reports the server outcome, and the row is
                                                    // not restored if that fails.
                                                    mDataList.remove(position);
                                                    if(lRecyclerViewAdapter != null){
                                                        lRecyclerViewAdapter.notifyDataSetChanged();
                                                    }
                                                    FriendMomentOperDb.getInstance().deleteFriendMomentBeanById(bean.getMomentId());
                                                    hDialog.dismiss();
                                                    HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2()
                                                    {
                                                        @Override
                                                        public void onSuccess(String result, boolean isSuccess)
                                                        {
                                                            Tools.showToast(mContext.getString(com.dorlanor.R.string.sDeleteSuccess));
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException exception, String result)
                                                        {
                                                            Tools.showToast(mContext.getString(com.dorlanor.R.string.sDeleteFail));
                                                        }
                                                    });
                                                }
                                                else
                                                {
                                                    // Builds the share item from the bean: city as the
                                                    // first address, moment id as snapshot id, content
                                                    // or the moments label as the name, and the first
                                                    // attachment's thumbnail when there is one.
                                                    final InfoBarItem infoItem = new InfoBarItem();
                                                    infoItem.poiAddress = bean.getCity();
                                                    infoItem.snapShotId = bean.getMomentId();
                                                    infoItem.m_fy = bean.getPosY();
                                                    infoItem.m_fx = bean.getPosX();
                                                    if (TextUtils.isEmpty(bean.getContent())){
                                                        infoItem.m_strSimpleName = mContext.getString(com.dorlanor.R.string.sMoments);
                                                    }else {
                                                        infoItem.m_strSimpleName = bean.getContent();
                                                    }
                                                    infoItem.m_OrigPoitype = Constant.POI_TYPE_MOMENT;
                                                    infoItem.momentType = bean.getMomentType();
                                                    if( bean.getAttachments() != null && bean.getAttachments().size() > 0){
                                                        infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                                    }
                                                    // With both coordinates nonzero the address is
                                                    // resolved on zorroHandler and the share goes
                                                    // through a GET_ADDRESS message; otherwise it shares
                                                    // at once with the city as the address.
                                                    if (infoItem.m_fx != 0. && infoItem.m_fy != 0.) {
                                                        SynoriaApplication.zorroHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                infoItem.poiAddress = CTopWnd.GetAddressFromDBstrWithPos(infoItem.address, (float) infoItem.m_fx, (float) infoItem.m_fy);
                                                                Message m = mHandler.obtainMessage();
                                                                m.what = GET_ADDRESS;
                                                                m.obj = infoItem;
                                                                mHandler.sendMessage(m);
                                                            }
                                                        });
                                                    } else {
                                                        Tools.sharePoi(mContext, infoItem);
                                                    }
                                                }
                                            }
                                            // Dismisses the dialog whichever action ran.
                                            hDialog.dismiss();
                                            break;
                                        }

                                        // Handles the second entry, which only exists in the
                                        // two-entry menu [delete, share], so its label there is
                                        // share.
                                        case 1:
                                        {
                                            if (ss.length > 1)
                                            {
                                                String showStr = ss[1];
                                                if (showStr.equals(mContext.getString(com.dorlanor.R.string.sDeleteMoments)))
                                                {
                                                    mDataList.remove(position);
                                                    if(lRecyclerViewAdapter != null){
                                                        lRecyclerViewAdapter.notifyDataSetChanged();
                                                    }
                                                    hDialog.dismiss();
                                                    HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2()
                                                    {
                                                        @Override
                                                        public void onSuccess(String result, boolean isSuccess)
                                                        {
                                                            Tools.showToast(mContext.getString(com.dorlanor.R.string.sDeleteSuccess));
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException exception, String result)
                                                        {
                                                            Tools.showToast(mContext.getString(com.dorlanor.R.string.sDeleteFail));
                                                        }
                                                    });
                                                }
                                                else
                                                {
                                                    final InfoBarItem infoItem = new InfoBarItem();
                                                    infoItem.poiAddress = bean.getCity();
                                                    infoItem.snapShotId = bean.getMomentId();
                                                    infoItem.m_fy = bean.getPosY();
                                                    infoItem.m_fx = bean.getPosX();
                                                    if (TextUtils.isEmpty(bean.getContent())){
                                                        infoItem.m_strSimpleName = mContext.getString(com.dorlanor.R.string.sMoments);
                                                    }else {
                                                        infoItem.m_strSimpleName = bean.getContent();
                                                    }
                                                    infoItem.m_OrigPoitype = Constant.POI_TYPE_MOMENT;

                                                    infoItem.momentType = bean.getMomentType();
                                                    if( bean.getAttachments() != null && bean.getAttachments().size() > 0){
                                                        infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                                    }
                                                    if (infoItem.m_fx != 0. && infoItem.m_fy != 0.) {
                                                        SynoriaApplication.zorroHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                infoItem.poiAddress = CTopWnd.GetAddressFromDBstrWithPos(infoItem.address, (float) infoItem.m_fx, (float) infoItem.m_fy);
                                                                Message m = mHandler.obtainMessage();
                                                                m.what = GET_ADDRESS;
                                                                m.obj = infoItem;
                                                                mHandler.sendMessage(m);
                                                            }
                                                        });
                                                    } else {
                                                        Tools.sharePoi(mContext, infoItem);
                                                    }
                                                }
                                            }
                                            // Dismisses the dialog after the second entry's
                                            // action.
                                            hDialog.dismiss();
                                            break;
                                        }
                                    }
                                }
                            });
                            // Shows the menu and marks the long press as consumed.
                            hDialog.show();
                            bIntercept = true;
                        }
                    }

                    return bIntercept;
                }
            });


        }
    }

}
