/*
 * Feeds a RecyclerView with a mixed list of MenuBean rows: a top banner, section titles,
 * chat-session and notification rows, moment cards and a bottom "more" row. getItemViewType picks
 * the row kind from the bean's class, or from getViewMenuType for plain MenuBeans, and
 * onCreateViewHolder and onBindViewHolder hand each kind to its own holder class. The holders
 * share the adapter's list mList, the map centre stored by setMPoint and the callbacks stored by
 * the setters, so those setters should run before rows are shown or tapped. Address lookups are
 * posted to SynoriaApplication.zorroHandler and their results come back through mHandler, while
 * notification and chat read-state changes run on new threads. Moment cards also open image
 * previews, contact pages, the full POI view and a delete or share dialog.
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
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.utils.tools.CommonTools;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.StringUtil;
import com.synoria.chat.views.CircularImageView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MenuBean;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.NotificationLogic;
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
import com.synoria.views.LongPressNotifiDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.chat.utils.Const;

/**
 * Holds the caller's list by reference: setDatas stores the list object it is given, and the
 * moment delete action removes entries from that same object, so the caller's list changes too.
 */
public class BuzMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType. TOP, TITLE and BOTTOM come from
     * MenuBean.getViewMenuType, while NOTICE and MOMENT come from the bean's class.
     * onCreateViewHolder only builds holders for these five values.
     */
    public static final int BUZ_MAIN_TYPE_TOP = 1;
    public static final int BUZ_MAIN_TYPE_TITLE = 2;
    public static final int BUZ_MAIN_TYPE_NOTICE = 3;
    public static final int BUZ_MAIN_TYPE_MOMENT = 4;
    public static final int BUZ_MAIN_TYPE_BOTTOM = 5;

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Rows in display order. Every position handed to a listener, and every position captured by a
     * click handler, is an index into this list.
     */
    private List<MenuBean> mList;

    /**
     * Receives the adapter position of a tapped notice row. It must be set before such a row can
     * be tapped, because the click handler calls it without a null check.
     */
    private RVOnItemClickListener rvOnItemClickListener;
    private RVOnItemLongClickListener rvOnItemLongClickListener;
    /**
     * Receives the view id of a tapped top-banner button, the top photo or the bottom "more" text,
     * with 0 as the second argument every time.
     */
    private MainPageClickBack clickBack;
    /**
     * Map centre used as the reference point for moment distances. Both values stay 0 until
     * setMPoint receives a non-null point.
     */
    private float centerx;
    private float centery;

    /**
     * Swaps in a new list by reference and redraws every row. The list must not be null, because
     * getItemCount reads its size.
     */
    public void setDatas(List<MenuBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void setClickBack(MainPageClickBack clickBack) {
        this.clickBack = clickBack;
    }

    public void setRVOnItemClickListener(RVOnItemClickListener rvOnItemClickListener) {
        this.rvOnItemClickListener = rvOnItemClickListener;
    }

    public void setRVOnItemLongClickListener(RVOnItemLongClickListener rvOnItemLongClickListener) {
        this.rvOnItemLongClickListener = rvOnItemLongClickListener;
    }

    /**
     * The inflater comes from the same context that later starts activities. For the moment info
     * click, that context is also cast to Activity.
     */
    public BuzMainAdapter(List<MenuBean> list, Context context) {
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Photo view of the top banner. It is assigned when a TopViewHolder is created, so it stays
     * null until the top row is first laid out and afterwards points at the most recently created
     * banner.
     */
    private SimpleDraweeView book_trip_top_photo;

    /**
     * Does nothing until a top row has been created. After that it loads the URL into the banner
     * photo through the Fresco ImageLoader helper.
     */
    public void setPhotoUrl(String url) {
        if (book_trip_top_photo != null) {
            ImageLoader.loadImage(book_trip_top_photo, url);
        }
    }

    /**
     * Uses the same guard as setPhotoUrl, but shows a drawable resource id instead of a URL.
     */
    public void setDefaultPic(int id) {
        if (book_trip_top_photo != null) {
            ImageLoader.loadDrawable(book_trip_top_photo, id);
        }

    }

    /**
     * Class checks come first, so a ChatSessionBean or NotificationBean always becomes a notice
     * row and a MomentBean always becomes a moment row, whatever getViewMenuType says. Only other
     * beans use getViewMenuType.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Entries must be non-null: a null bean fails both instanceof checks and falls through to
        // the getViewMenuType call.
        MenuBean bean = mList.get(position);
        if (bean instanceof ChatSessionBean || bean instanceof NotificationBean) {
            type = BUZ_MAIN_TYPE_NOTICE;
        } else if (bean instanceof MomentBean) {
            type = BUZ_MAIN_TYPE_MOMENT;
        } else {
            type = bean.getViewMenuType();
        }
        return type;
    }

    /**
     * Each view type inflates its own layout. The notice and moment layouts come from the
     * com.synoria.buz resource class, and the rest come from the app's R.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case BUZ_MAIN_TYPE_TOP:
                view = mInflater.inflate(R.layout.common_top_view, parent, false);
                holder = new TopViewHolder(view);
                break;
            case BUZ_MAIN_TYPE_TITLE:
                view = mInflater.inflate(R.layout.item_common_title, parent, false);
                holder = new TitleViewHolder(view);
                break;
            case BUZ_MAIN_TYPE_NOTICE:
                view = mInflater.inflate(com.synoria.buz.R.layout.menu_view_notification_list_item, parent, false);
                holder = new NoticeViewHolder(view);
                break;
            case BUZ_MAIN_TYPE_MOMENT:
                view = mInflater.inflate(com.synoria.buz.R.layout.item_footprint_list, parent, false);
                holder = new MomentHolderView(view);
                break;
            case BUZ_MAIN_TYPE_BOTTOM:
                view = mInflater.inflate(R.layout.item_common_bottom, parent, false);
                holder = new BottomViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Top and bottom rows need no per-row data, because their click listeners are attached once in
     * the holder constructors.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the bean at this position, so the cast below matches the
        // holder that onCreateViewHolder built for the same bean class.
        int type = getItemViewType(position);
        switch (type) {
            case BUZ_MAIN_TYPE_TOP:
                TopViewHolder topViewHolder = (TopViewHolder) holder;
                break;
            case BUZ_MAIN_TYPE_TITLE:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.fillView(mList.get(position));
                break;
            case BUZ_MAIN_TYPE_NOTICE:
                NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;
                // The listener captures the position at bind time, so rvOnItemClickListener
                // receives the index the row had when it was last bound.
                noticeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rvOnItemClickListener.clickBack(position);
                    }
                });
                noticeViewHolder.fillView(mList.get(position), position);
                break;
            case BUZ_MAIN_TYPE_MOMENT:
                MomentHolderView momentHolderView = (MomentHolderView) holder;
                // getItemViewType returns MOMENT only for MomentBean entries, so this cast matches
                // the bean.
                momentHolderView.fillView((MomentBean) mList.get(position), position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts every row, including the banner, titles and footer.
        return mList.size();
    }

    /**
     * Banner row. Four buttons and the top photo all route through onClick to clickBack, and the
     * constructor also publishes the photo view to the adapter.
     */
    public class TopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView btnMenuView;
        private LinearLayout boobuz_btn;
        private LinearLayout chat_btn;
        private LinearLayout moment_btn;
        private LinearLayout trip_sharing_btn;
        private LinearLayout ll_buzz;


        public TopViewHolder(View itemView) {
            super(itemView);
            ll_buzz = (LinearLayout) itemView.findViewById(R.id.ll_buzz);
            // The ll_buzz section is made visible here, so it shows in this banner whatever
            // visibility the layout gives it.
            ll_buzz.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.chat_btn).setOnClickListener(this);
            itemView.findViewById(R.id.moment_btn).setOnClickListener(this);
            itemView.findViewById(R.id.boobuz_btn).setOnClickListener(this);
            View sharingBtn = itemView.findViewById(R.id.trip_sharing_btn);
            sharingBtn.setOnClickListener(this);
            // Storing the view in the adapter field lets setPhotoUrl and setDefaultPic reach the
            // photo once the row exists.
            book_trip_top_photo = (SimpleDraweeView) itemView.findViewById(R.id.book_trip_top_photo);
            int widthNew = CommonTools.getScreenWidth(mContext);
            // Keeps the photo at a 16:9 frame. On a 1080 px wide screen, 1080 * 9 / 16 gives 607
            // after integer division.
            int heightNew = widthNew * 9 / 16;
            ViewGroup.LayoutParams lp = book_trip_top_photo.getLayoutParams();
            lp.height = heightNew;
            book_trip_top_photo.setLayoutParams(lp);
            book_trip_top_photo.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The receiver tells the buttons and the photo apart by view id. The second argument
            // is always 0 here.
            clickBack.clickBack(view.getId(), 0);
        }
    }

    /**
     * Moment card: author, time, distance, an address filled in later, view, like and comment
     * counts, rating, text and a photo strip. fillView wires its click and long-press actions on
     * every bind.
     */
    class MomentHolderView extends RecyclerView.ViewHolder {
        public CircleImageView imageView;
        public TextView owerTv;
        public TextView distanceTv;
        public TextView addressTv;
        public TextView timeTv;
        public TextView avisTv;
        public TextView watchTv;
        public TextView likeTv;
        public CustomUrlTextView descInfoTv;
        public RecyclerView recyclerView;
        public RatingBar ratingBar;
        public View infoLayout;


        public MomentHolderView(View itemView) {
            super(itemView);
            imageView = (CircleImageView) itemView.findViewById(com.synoria.buz.R.id.imageview_avart);
            owerTv = (TextView) itemView.findViewById(R.id.textview_owner);
            distanceTv = (TextView) itemView.findViewById(R.id.textview_distance);
            infoLayout = itemView.findViewById(com.synoria.buz.R.id.layout_info);
            timeTv = (TextView) itemView.findViewById(R.id.textview_time);
            addressTv = (TextView) itemView.findViewById(com.synoria.buz.R.id.textview_address);
            avisTv = (TextView) itemView.findViewById(com.synoria.buz.R.id.avis_tv);
            watchTv = (TextView) itemView.findViewById(com.synoria.buz.R.id.watch_num_tv);
            likeTv = (TextView) itemView.findViewById(com.synoria.buz.R.id.like_tv);
            recyclerView = (RecyclerView) itemView.findViewById(com.synoria.buz.R.id.experience_recycler);
            ratingBar = (RatingBar) itemView.findViewById(com.synoria.buz.R.id.rating_bar);
            descInfoTv = (CustomUrlTextView) itemView.findViewById(com.synoria.buz.R.id.footprint_content);
            // The text is capped at two lines ending in an ellipsis. valueOf("END") resolves to
            // TextUtils.TruncateAt.END.
            descInfoTv.setMovementMethod();
            descInfoTv.setMaxLines(2);
            descInfoTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            // An empty click listener makes the whole card clickable, so taps on its blank areas
            // are taken by the card and do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        public void fillView(final MomentBean bean, final int position) {
            // Taps on the text are forwarded to infoLayout, so they open the same full POI view as
            // the info area does.
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            Tools.fillUserInfo(mContext, bean.getUserId(), owerTv, imageView, null);
            avisTv.setText(bean.getCommentNum() + mContext.getString(R.string.sAvis));
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTime() / 1000));
            // The address is cleared and hidden on every bind, so a recycled card never shows the
            // previous moment's address. It becomes visible only when the lookup result arrives
            // for this bean.
            addressTv.setVisibility(View.GONE);
            addressTv.setText("");
            // The tag records which moment this view now shows. The handler compares the tag's
            // identity hash with arg2 and drops results that belong to an earlier bind.
            addressTv.setTag(bean);
            distanceTv.setText("");
            // A zero X or a zero Y coordinate skips both the address lookup and the distance, so
            // the distance text stays empty.
            if (bean.getPosX() != 0 && bean.getPosY() != 0) {
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup result goes back through mHandler. That handler runs on the
                        // looper of the thread that constructed the adapter, so the TextView is
                        // only touched there.
                        String addr = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(), bean.getPosX(), bean.getPosY());
                        Message msg = mHandler.obtainMessage();
                        msg.what = ADDR_CODE;
                        msg.obj = addressTv;
                        msg.arg1 = position;
                        // The identity hash of this bean, not its position, is what the handler
                        // matches against the view's tag. arg1 also carries the position, but the
                        // check does not use it.
                        msg.arg2 = System.identityHashCode(bean);
                        Bundle bd = new Bundle();
                        bd.putString("addr", addr);
                        msg.setData(bd);
                        mHandler.sendMessage(msg);
                    }
                });
                // Distance is measured from the centre set by setMPoint. If no centre has been set
                // yet, it is measured from (0, 0).
                String distance = SearchLogic.getInstance().getDis(bean.getPosX(), bean.getPosY(), centerx, centery);
                distanceTv.setText(distance);
            }


            // Content is trimmed inside the bean itself, so whitespace-only text counts as empty
            // and the text view is hidden.
            if (bean.getContent() != null)
                bean.setContent(bean.getContent().trim());
            if (!TextUtils.isEmpty(bean.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(bean.getContent());
            } else {
                descInfoTv.setVisibility(View.GONE);
            }
            // The shown view count is never below the like count, and the bean is changed to
            // match. For example, 3 views and 5 likes displays 5 views and 5 likes.
            if (bean.getViewNum() < bean.getLikeNum())
                bean.setViewNum(bean.getLikeNum());
            watchTv.setText(bean.getViewNum() + "");
            likeTv.setText(bean.getLikeNum() + "");
            // A moment with no comments shows a full 5-star rating instead of its stored rank.
            if (bean.getCommentNum() == 0)
                ratingBar.setRating(5.0f);
            else
                ratingBar.setRating(bean.getRank());
            final List<PhotoInfo> mAttachments = bean.getAttachments();
            // With photos, a new horizontal strip adapter is built on each bind. Tapping a photo
            // opens ImgPreviewActivity at that index with the whole attachment list and a fixed
            // title.
            if (mAttachments != null && mAttachments.size() != 0) {
                CustomLayoutManager linearLayoutManager = new CustomLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(mAttachments, mContext);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        // The list travels as a Serializable extra, so the runtime list object
                        // must implement Serializable for this cast to succeed.
                        intent.putExtra("linePictures", (Serializable) mAttachments);
                        intent.putExtra("title", mContext.getString(R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });

            } else {
                // Without photos, an empty adapter is still attached, replacing any adapter a
                // recycled card may hold, and the strip is hidden.
                CustomLayoutManager linearLayoutManager = new CustomLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            }
            // The contact page receives the user id of every moment in the list, in list order
            // with repeats kept, plus the tapped author's id.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    List<Long> list = new ArrayList<>();
                    for (int i = 0; i < mList.size(); i++) {
                        MenuBean momentBean = mList.get(i);
                        if (momentBean instanceof MomentBean) {
                            list.add(((MomentBean) momentBean).getUserId());
                        }
                    }
                    ContactLogic.getInstance().jump2ContactInfopage(mContext, list, bean.getUserId(), null);
                }
            });
            // Opens the full POI view on the tapped moment, counted among moment rows only. For
            // rows [top, title, A, B] and position 3, reals is [A, B] and pos becomes 1.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    List<MomentBean> reals = new ArrayList<>();
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i) instanceof MomentBean) {
                            reals.add((MomentBean) mList.get(i));
                        }
                    }
                    // position is the index from bind time. The moment is then matched by momentId
                    // inside reals, and pos stays 0 when nothing matches.
                    MomentBean realBean = (MomentBean) mList.get(position);
                    int pos = 0;
                    for (int i = 0; i < reals.size(); i++) {
                        MomentBean momentBean = reals.get(i);
                        if (momentBean.getMomentId() == realBean.getMomentId()) {
                            pos = i;
                            break;
                        }
                    }
                    // The context must be an Activity here because of the cast. Both the full
                    // moment list and the chosen moment are converted to info-bar items before the
                    // call.
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().moment2InfobarList(reals, mContext, "", ""), PoiLogic.getInstance().moment2Infobar(reals.get(pos), mContext, "", ""), 1, pos);
                }
            });
            // The long press consumes the event only when a dialog is shown. That needs a user id
            // other than -1 and at least one of delete or share.
            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean bHas = false;
                    if (SettingUtil.getInstance().getUserId() != -1) {
                        boolean bShowDel = false;
                        // Delete is offered only on the current user's own moments.
                        if (SettingUtil.getInstance().getUserId() == bean.getUserId()) {
                            bShowDel = true;
                        }
                        boolean bShowShare = true;
                        // Moment type 8 hides share; every other moment type offers it.
                        if (bean.getMomentType() == 8)
                            bShowShare = false;
                        if (bShowDel || bShowShare) {
                            bHas = true;
                            final GeneralDialog hDialog = new GeneralDialog(mContext);
                            hDialog.setTitleStr(R.string.sMoments);
                            final String ss[];
                            // The label order fixes the dialog indices: [delete, share], [delete]
                            // or [share]. The click handler reads the label at index 0 or 1
                            // instead of assuming which action sits there.
                            if (bShowDel) {
                                if (bShowShare) {
                                    ss = new String[]{mContext.getString(R.string.sDeleteMoments), mContext.getString(R.string.sShare)};
                                } else {
                                    ss = new String[]{mContext.getString(R.string.sDeleteMoments)};
                                }
                            } else {
                                ss = new String[]{mContext.getString(R.string.sShare)};
                            }
                            hDialog.setCancelStr(R.string.sCancel);
                            hDialog.setItems(ss, new GeneralDialog.OnDilagItemClickLister() {
                                @Override
                                public void onClick(int id) {
                                    // -1 is the cancel choice; 0 and 1 are indices into ss.
                                    switch (id) {
                                        case -1: {
                                            hDialog.dismiss();
                                            break;
                                        }


                                        case 0: {
                                            // Matching on the label lets index 0 mean delete or
                                            // share, depending on which array was built.
                                            if (ss.length > 0) {
                                                String showStr = ss[0];
                                                if (showStr.equals(mContext.getString(R.string.sDeleteMoments))) {
                                                    // The row is removed from mList and the list redrawn
                                                    // before the server call. On failure only a toast is
                                                    // shown, and the row is not put back.
                                                    mList.remove(position);
                                                    notifyDataSetChanged();
                                                    hDialog.dismiss();
                                                    HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {
                                                        @Override
                                                        public void onSuccess(String result, boolean isUtc) {
                                                            Tools.showToast(mContext.getString(R.string.sDeleteSuccess));
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException error, String msg) {
                                                            Tools.showToast(mContext.getString(R.string.sDeleteFail));
                                                        }
                                                    });
                                                } else {
                                                    // Share builds an InfoBarItem from the moment. It
                                                    // takes the city as the initial address, the content
                                                    // or a default moments label as the name, and the
                                                    // first photo's thumbnail when photos exist.
                                                    final InfoBarItem infoItem = new InfoBarItem();
                                                    infoItem.poiAddress = bean.getCity();
                                                    infoItem.snapShotId = bean.getMomentId();
                                                    infoItem.m_fy = bean.getPosY();
                                                    infoItem.m_fx = bean.getPosX();
                                                    if (TextUtils.isEmpty(bean.getContent())) {
                                                        infoItem.m_strSimpleName = mContext.getString(R.string.sMoments);
                                                    } else {
                                                        infoItem.m_strSimpleName = bean.getContent();
                                                    }
                                                    infoItem.m_OrigPoitype = Constant.POI_TYPE_MOMENT;
                                                    infoItem.momentType = bean.getMomentType();
                                                    if (bean.getAttachments() != null && bean.getAttachments().size() > 0)
                                                        infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                                    // With coordinates, sharing waits for the address
                                                    // lookup, which overwrites poiAddress and then
                                                    // shares through the GET_ADDRESS message. With a
                                                    // zero coordinate it shares at once, using the city.
                                                    if (infoItem.m_fx != 0 && infoItem.m_fy != 0) {
                                                        SynoriaApplication.zorroHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                String addr = CTopWnd.GetAddressFromDBstrWithPos(infoItem.address, (float) infoItem.m_fx, (float) infoItem.m_fy);
                                                                infoItem.poiAddress = addr;
                                                                Message msg = mHandler.obtainMessage();
                                                                msg.what = GET_ADDRESS;
                                                                msg.obj = infoItem;
                                                                mHandler.sendMessage(msg);
                                                            }
                                                        });
                                                    } else {
                                                        Tools.sharePoi(mContext, infoItem);
                                                    }
                                                }
                                            }
                                            hDialog.dismiss();
                                            break;
                                        }
                                        // Index 1 exists only when ss is [delete, share], so its
                                        // label is share there. The label check still mirrors case
                                        // 0.
                                        case 1: {
                                            if (ss.length > 1) {
                                                String showStr = ss[1];
                                                if (showStr.equals(mContext.getString(R.string.sDeleteMoments))) {
                                                    mList.remove(position);
                                                    notifyDataSetChanged();
                                                    hDialog.dismiss();
                                                    HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {
                                                        @Override
                                                        public void onSuccess(String result, boolean isUtc) {
                                                            Tools.showToast(mContext.getString(R.string.sDeleteSuccess));
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException error, String msg) {
                                                            Tools.showToast(mContext.getString(R.string.sDeleteFail));
                                                        }
                                                    });
                                                } else {
                                                    final InfoBarItem infoItem = new InfoBarItem();
                                                    infoItem.poiAddress = bean.getCity();
                                                    infoItem.snapShotId = bean.getMomentId();
                                                    infoItem.m_fy = bean.getPosY();
                                                    infoItem.m_fx = bean.getPosX();
                                                    if (TextUtils.isEmpty(bean.getContent())) {
                                                        infoItem.m_strSimpleName = mContext.getString(R.string.sMoments);
                                                    } else {
                                                        infoItem.m_strSimpleName = bean.getContent();
                                                    }
                                                    infoItem.m_OrigPoitype = Constant.POI_TYPE_MOMENT;
                                                    infoItem.momentType = bean.getMomentType();
                                                    if (bean.getAttachments() != null && bean.getAttachments().size() > 0)
                                                        infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                                    if (infoItem.m_fx != 0 && infoItem.m_fy != 0) {
                                                        SynoriaApplication.zorroHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                String addr = CTopWnd.GetAddressFromDBstrWithPos(infoItem.address, (float) infoItem.m_fx, (float) infoItem.m_fy);
                                                                infoItem.poiAddress = addr;
                                                                Message msg = mHandler.obtainMessage();
                                                                msg.what = GET_ADDRESS;
                                                                msg.obj = infoItem;
                                                                mHandler.sendMessage(msg);
                                                            }
                                                        });
                                                    } else {
                                                        Tools.sharePoi(mContext, infoItem);
                                                    }
                                                }
                                            }
                                            hDialog.dismiss();
                                            break;
                                        }
                                    }
                                }
                            });
                            hDialog.show();
                        }
                    }
                    return bHas;
                }
            });
        }
    }

    /**
     * Message codes for mHandler: ADDR_CODE delivers a moment card's looked-up address, and
     * GET_ADDRESS delivers an InfoBarItem ready to share.
     */
    private final int ADDR_CODE = 1;
    private final int GET_ADDRESS = 2;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the adapter.
     * Every view update and share started from a posted lookup happens on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == ADDR_CODE) {
                TextView address = (TextView) msg.obj;
                Bundle bd = msg.getData();
                int pos = msg.arg1;
                String addr = null;
                if (bd != null) {
                    addr = bd.getString("addr");
                }
                // A null address leaves the view hidden, as it was set during bind; a result for a
                // moment the view no longer shows is dropped.
                if (addr != null && address != null && System.identityHashCode(address.getTag()) == msg.arg2) {
                    address.setText(addr);
                    address.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == GET_ADDRESS) {
                InfoBarItem infoItem = (InfoBarItem) msg.obj;
                // The lookup has already written poiAddress before this message is sent, so the
                // share uses the resolved address.
                Tools.sharePoi(mContext, infoItem);
            }
        }
    };

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_title);
            title = (TextView) itemView.findViewById(R.id.common_title);
        }

        public void fillView(MenuBean menuBean) {
            // Only the IS_NOTICE child type picks the notification header; every other child type
            // shows the moments header.
            if (menuBean.getChildViewType() == MenuBean.IS_NOTICE) {
                image.setImageResource(com.synoria.buz.R.drawable.icon_notification_selected);
                title.setText(R.string.sMenuNotification);
            } else {
                image.setImageResource(R.drawable.icon_chat_experience_selected);
                title.setText(R.string.sMoments);
            }
        }
    }

    /**
     * Row for a chat session or a notification. fillView(MenuBean) dispatches on the bean's class,
     * and the helpers set the avatar, name, time, last-message preview, send state and unread
     * badge.
     */
    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImg;
        TextView nameTv;
        TextView timeTv;
        TextView msgTv;
        TextView unreadMsgNumTv;
        ImageView msgStateImg;
        CircularImageView circularImgView;
        /**
         * Shadows the inherited itemView field; the constructor assigns the same view to it.
         */
        View itemView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatarImg = (CircleImageView) itemView.findViewById(com.synoria.buz.R.id.avatar);
            nameTv = (TextView) itemView.findViewById(com.synoria.buz.R.id.name);
            unreadMsgNumTv = (TextView) itemView.findViewById(R.id.unread_msg_number);
            timeTv = (TextView) itemView.findViewById(com.synoria.buz.R.id.time_tv);
            msgTv = (TextView) itemView.findViewById(com.synoria.buz.R.id.message);
            msgStateImg = (ImageView) itemView.findViewById(com.synoria.buz.R.id.msg_state);
            circularImgView = (CircularImageView) itemView.findViewById(com.synoria.buz.R.id.circularImgView);
        }

        /**
         * A MenuBean that is neither type keeps whatever the recycled row showed, but it still
         * gets the long-press listener.
         */
        public void fillView(MenuBean menuBean, final int position) {
            if (menuBean instanceof ChatSessionBean) {
                fillView((ChatSessionBean) menuBean);
            } else if (menuBean instanceof NotificationBean) {
                fillView((NotificationBean) menuBean);
            }
            // Reattached on each bind, so the dialog acts on this bind's position.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(position);
                    return true;
                }
            });
        }

        /**
         * The bean is read from mList when the long press happens, and every dialog action below
         * works on that bean.
         */
        public void onItemLongClick(final int position) {
            final MenuBean bean = mList.get(position);
            final LongPressNotifiDialog notifiDialog = new LongPressNotifiDialog(mContext, mContext.getString(R.string.sMenuNotification));
            notifiDialog.showDelDialog(new LongPressNotifiDialog.NotificationDialogCallback() {

                @Override
                public void onClickBack(int id) {
                    switch (id) {
                        case R.id.cancel_view:
                            notifiDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.delete_all_view:
                            // System notifications are cleared on the calling thread, and the
                            // database work runs on a new thread.
                            Tools.cancelAllNotification(mContext);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationOperDb.getInstance().deleteAllUnreadNotification();
                                    NotificationLogic.getInstance().markAllChatNotificationToReaded();
                                }
                            }).start();
                            notifiDialog.dismiss();
                            break;

                        case com.synoria.buz.R.id.marked_as_read_view:
                            // A chat session goes through NotificationLogic.chatUnreadToRead. A
                            // notification clears its own system notification and marks that
                            // single record read by id and message type.
                            if (bean instanceof ChatSessionBean) {
                                final ChatSessionBean sessionBean = (ChatSessionBean) bean;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationLogic.getInstance().chatUnreadToRead(mContext, sessionBean);
                                    }
                                }).start();

                            } else if (bean instanceof NotificationBean) {
                                final NotificationBean notificationBean = (NotificationBean) bean;
                                Tools.cancelNotification(notificationBean.getNotificationId(), mContext);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId(), notificationBean.getMsgType());
                                    }
                                }).start();
                            }
                            notifiDialog.dismiss();
                            break;
                        // Clears all system notifications and, on a new thread, marks everything
                        // read through NotificationLogic. Unlike delete-all, it deletes nothing
                        // from NotificationOperDb.
                        case com.synoria.buz.R.id.mark_all_as_read_view:
                            Tools.cancelAllNotification(mContext);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationLogic.getInstance().markAllNotificationToReaded();
                                }
                            }).start();

                            notifiDialog.dismiss();
                            break;
                        // For a chat session this does the same mark-as-read as
                        // marked_as_read_view. Only a notification is deleted, and that database
                        // call runs on the calling thread.
                        case com.synoria.buz.R.id.del_view:
                            if (bean instanceof ChatSessionBean) {
                                final ChatSessionBean sessionBean = (ChatSessionBean) bean;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationLogic.getInstance().chatUnreadToRead(mContext, sessionBean);
                                    }
                                }).start();
                            } else if (bean instanceof NotificationBean) {
                                final NotificationBean notificationBean = (NotificationBean) bean;
                                NotificationOperDb.getInstance().deleteNotification(notificationBean.getId());
                            }
                            notifiDialog.dismiss();
                            break;
                        default:
                            break;
                    }

                }
            });
        }

        public void fillView(ChatSessionBean bean) {
            timeTv.setText(Tools.getShowTimeString(mContext, bean.getTime() / 1000));
            // getType() is called without a null check, so every session needs a type. The
            // add-friend type takes priority over any chat type, and an unknown chat type updates
            // only the time.
            if (bean.getType().equals("msg_type_add_friend")) {
                fillFriendView(bean);
            } else if ("chat".equals(bean.getChatType())) {
                fillSingleChatView(bean);
            } else if ("groupChat".equals(bean.getChatType())) {
                fillGroupChatView(bean);
            } else if ("callcenterChat".equals(bean.getChatType())) {
                fillCallCenterView(bean);
            }
        }

        /**
         * New-friend rows show a fixed title in nameTv. The requester's id is filled through
         * msgTv, which is first set to the requester's nickname.
         */
        private void fillFriendView(ChatSessionBean bean) {
            circularImgView.setVisibility(View.GONE);
            avatarImg.setVisibility(View.VISIBLE);
            msgTv.setText("");
            msgTv.setText(bean.getFromUserNickName());
            avatarImg.setTag(999999L);
            Tools.fillUserInfo(mContext, bean.getFromUserId(), msgTv, avatarImg, null);
            nameTv.setText(R.string.sChatNewFriends);
            unreadMsgNumTv.setVisibility(View.GONE);
        }

        /**
         * Single chats use the person avatar and hide the group avatar. The badge shows the unread
         * count only when it is above zero.
         */
        public void fillSingleChatView(ChatSessionBean bean) {
            circularImgView.setVisibility(View.GONE);
            avatarImg.setVisibility(View.VISIBLE);
            setSingleSessionContent(bean);
            Tools.fillUserInfo(mContext, bean.getFromUserId(), nameTv, avatarImg, null);
            if (bean.getNotReadCount() > 0) {
                unreadMsgNumTv.setVisibility(View.VISIBLE);
                unreadMsgNumTv.setText(bean.getNotReadCount() + "");
            } else {
                unreadMsgNumTv.setVisibility(View.GONE);
            }
        }

        public void fillGroupChatView(ChatSessionBean bean) {
            avatarImg.setVisibility(View.GONE);
            circularImgView.setVisibility(View.VISIBLE);
            // A room name containing the marker "%-1*!" is replaced by the localized default group
            // name.
            if (bean.getRoomName().contains("%-1*!")) {
                nameTv.setText(R.string.sDefaultGroupName);
            } else {
                nameTv.setText(bean.getRoomName());
            }
            setMultiSessionContent(bean);
            GroupChatAvatarLogic.getInstance().loadGroupImages(circularImgView, bean.getRoomID(), bean.getRoomJid());
            if (bean.getNotReadCount() > 0) {
                unreadMsgNumTv.setVisibility(View.VISIBLE);
                unreadMsgNumTv.setText(bean.getNotReadCount() + "");
            } else {
                unreadMsgNumTv.setVisibility(View.GONE);
            }
        }

        /**
         * Call-centre sessions take both their title and their avatar from resources named after
         * the room name, lowercased for the drawable. Both are looked up with getIdentifier at
         * bind time.
         */
        private void fillCallCenterView(ChatSessionBean bean) {
            circularImgView.setVisibility(View.GONE);
            nameTv.setText(mContext.getResources().getIdentifier(bean.getRoomName(),"string",mContext.getPackageName()));
            avatarImg.setVisibility(View.VISIBLE);
            avatarImg.setImageResource(mContext.getResources().getIdentifier(bean.getRoomName().toLowerCase(),"drawable",mContext.getPackageName()));
            // A non-empty draft replaces the last-message preview with a coloured draft label
            // followed by the draft text. The two HTML strings differ only in colours, which
            // DateUtils.isDayNight() selects.
            ChatDraftBean draftBean = ChatDraftOperDb.getInstance().getDraft(SettingUtil.getInstance().getUserId() + bean.getRoomID());
            if (draftBean != null) {
                final String draft = draftBean.getDraft();
                if (!TextUtils.isEmpty(draft)) {
                    if (DateUtils.isDayNight()) {
                        final String draftStr = "<font color=\"#0069d2\">" + mContext.getString(R.string.sChatDraft) + "</font>" + "<font color=\"#a0a0a0\">" + "  " + draft + "</font>";
                        msgTv.setText(Html.fromHtml(draftStr));
                    } else {
                        final String draftStr = "<font color=\"#00c3ff\">" + mContext.getString(R.string.sChatDraft) + "</font>" + "<font color=\"#ffffff\">" + "  " + draft + "</font>";
                        msgTv.setText(Html.fromHtml(draftStr));
                    }
                } else {
                    setMultiSessionContent(bean);
                }
            } else {
                setMultiSessionContent(bean);
            }
            if (bean.getNotReadCount() > 0) {
                unreadMsgNumTv.setVisibility(View.VISIBLE);
                unreadMsgNumTv.setText(bean.getNotReadCount() + "");
            } else {
                unreadMsgNumTv.setVisibility(View.GONE);
            }
        }

        /**
         * The last message comes from the group table for group chats and from the call-centre
         * table for call-centre chats. Any other chat type finds none and shows empty text.
         */
        private void setMultiSessionContent(ChatSessionBean bean) {
            MultiChatMsgBean multiBean = null;
            if (bean.getChatType().equals("groupChat")) {
                multiBean = MultiChatOperDb.getInstance().getMultiLastMsg(bean.getRoomJid());
            } else if (bean.getChatType().equals("callcenterChat")) {
                multiBean = CallcenterChatOperDb.getInstance().getMultiLastMsg(bean.getRoomJid());
            }
            if (multiBean == null) {
                msgTv.setText("");
                msgStateImg.setVisibility(View.GONE);
            } else {
                // Only sent messages show a state icon. The sending state makes the icon visible
                // with whatever image it already holds, and the failed state sets the send-fail
                // image.
                if (multiBean.getIsComing() == Const.MESSAGE_TYPE_SEND) {
                    if (multiBean.getSendStatus() == Const.MSG_SEND_STATUS_SENDING) {
                        msgStateImg.setVisibility(View.VISIBLE);
                    } else if (multiBean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
                        msgStateImg.setVisibility(View.VISIBLE);
                        msgStateImg.setImageResource(com.synoria.buz.R.drawable.icon_sendfail);
                    } else {
                        msgStateImg.setVisibility(View.GONE);
                    }
                } else {
                    msgStateImg.setVisibility(View.GONE);
                }
                setTextMsg(multiBean, msgTv);
            }
        }

        /**
         * Builds the one-line preview for group and call-centre messages. Received group messages
         * get a "nick: " prefix, while received call-centre messages and sent messages get none.
         */
        private void setTextMsg(MultiChatMsgBean bean, TextView tv) {
            String nick = "";
            String specialStr = bean.getBak2();
            if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                if (bean instanceof CallCenterChatMsgBean) {
                    nick = "";
                } else {
                    nick = bean.getFromUserNickName();
                }
            }
            // Media types are tested before the special group events, so a text, image, video or
            // voice message shows as that type even when bak2 is "2".
            if ("msg_type_text".equals(bean.getType())) {
                if (!TextUtils.isEmpty(bean.getContent())) {
                    // Content containing "[/g" shows the sticker label instead of the rendered
                    // text.
                    if (bean.getContent().contains("[/g")) {
                        setNickMsg(nick, R.string.sChatSticker, tv);
                    } else {
                        // Emoji codes become images at half scale. The spannable is appended after
                        // the prefix, so its spans survive, which string concatenation would lose.
                        SpannableString spannableString = NewExpressionUtil.getText(mContext, bean.getContent(), 0.5f);
                        if (!nick.equals("")) {
                            tv.setText(nick + ": ");
                            tv.append(spannableString);
                        } else {
                            tv.setText(spannableString);
                        }
                    }
                } else {
                    // Empty content leaves only the prefix, for example "nick: ", or an empty
                    // preview when there is no nick.
                    if (!nick.equals("")) {
                        tv.setText(nick + ": " + bean.getContent());
                    } else {
                        tv.setText(bean.getContent());
                    }
                }
            } else if ("msg_type_img".equals(bean.getType())) {
                setNickMsg(nick, R.string.sChatPicture, tv);
            } else if ("msg_type_video".equals(bean.getType())) {
                setNickMsg(nick, R.string.sChatVideo, tv);
            } else if ("msg_type_voice".equals(bean.getType())) {
                setNickMsg(nick, R.string.sChatVoice, tv);
            } else if (!TextUtils.isEmpty(specialStr) && specialStr.equals("2")) { //2 是修改群名称
                String msgStr;
                if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                    // For a group rename, the received form names both the renamer and the new
                    // room name, while the sent form names only the new room name.
                    msgStr = Tools.formateString(R.string.sChangeGroupNameTo, bean.getFromUserNickName(), bean.getRoomName());
                } else {
                    msgStr = Tools.formateString(R.string.sYouChangeGroupNameTo, bean.getRoomName());
                }
                tv.setText(msgStr);
            } else if ("3".equals(bean.getType())) {
                // Member-added events carry a JSON body. If parsing fails, the id stays 0 and the
                // name stays empty. The text says "you were added" only when invitedUserId equals
                // the current user id, and a message that is neither received nor sent gets empty
                // text.
                long invitedUserId = 0;
                String invitedName = "";
                try {
                    JSONObject jsonObj = new JSONObject(bean.getContent());
                    invitedUserId = jsonObj.optLong("invitedUserId");
                    invitedName = jsonObj.optString("invitedName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String msgStr = "";
                if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                    if (invitedUserId == SettingUtil.getInstance().getUserId()) {
                        msgStr = Tools.formateString(R.string.sAddYouGroupMember, bean.getFromUserNickName());
                    } else {
                        msgStr = Tools.formateString(R.string.sAddGroupMember, bean.getFromUserNickName(), invitedName);
                    }
                } else if (bean.getIsComing() == Const.MESSAGE_TYPE_SEND) {
                    msgStr = Tools.formateString(R.string.sYouAddGroupMember, invitedName);
                }
                tv.setText(msgStr);
            } else if ("4".equals(bean.getType())) {
                // Member-removed events use the message content as the removed member's name.
                String removeGroupMsg;
                if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                    removeGroupMsg = Tools.formateString(R.string.sDeleteGroupMember, bean.getFromUserNickName(), bean.getContent());
                } else {
                    removeGroupMsg = Tools.formateString(R.string.sYouDeleteGroupMember, bean.getContent());
                }
                tv.setText(removeGroupMsg);
            } else if ("msg_type_share_poi".equals(bean.getType())) {
                // Share previews follow the same prefix rule as the media types.
                if (!nick.equals(""))
                    tv.setText(nick + ": " + mContext.getString(R.string.sShare));
                else
                    tv.setText(R.string.sShare);
            } else if ("msg_type_video_call".equals(bean.getType())) {
                // Call events show a fixed label with no prefix.
                tv.setText(R.string.sChatVideoCallDisplay);
            } else if ("msg_type_voice_call".equals(bean.getType())) {
                tv.setText(R.string.sChatVoiceCallDisplay);
            } else if ("msg_type_reserved_field".equals(bean.getType())) {
                // text is left unchanged for this type
            } else if ("msg_type_nodisplay".equals(bean.getType())) {
                // text is left unchanged for this type
            } else if ("msg_type_location".equals(bean.getType())) {
                // Location messages need non-null content. Only the start and end markers set
                // text; any other content leaves the previous preview in place.
                if (bean.getContent().equals("real_time_location_start")) {
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        tv.setText(bean.getFromUserNickName() + ": " + mContext.getString(R.string.sChatLocationSharing));
                    } else {
                        tv.setText(mContext.getString(R.string.sYou) + ": " + mContext.getString(R.string.sChatLocationSharing));
                    }
                }
                if (bean.getContent().equals("real_time_location_end")) {
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        tv.setText(mContext.getString(R.string.sChatEndLocationTip, bean.getFromUserNickName()));
                    } else {
                        tv.setText(mContext.getString(R.string.sChatEndLocationTip, mContext.getString(R.string.sYou)));
                    }
                }
            } else if ("msg_type_file".equals(bean.getType())) {
                // Received files append the sender's nickname right after the label, with no
                // separator.
                if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT)
                    tv.setText(mContext.getString(R.string.Files) + bean.getFromUserNickName());
                else
                    tv.setText(R.string.Files);
            } else if ("msg_type_share_app".equals(bean.getType())) {
                tv.setText(R.string.sShare);
            } else if ("msg_type_list".equals(bean.getType())) {
                tv.setText(R.string.sShare);
            } else {
                // Unknown types clear the preview.
                tv.setText("");
            }
        }

        /**
         * Prefixes the resource text with "nick: " when a nickname is given; an empty nick shows
         * the bare label.
         */
        private void setNickMsg(String nick, int id, TextView tv) {
            if (!nick.equals(""))
                tv.setText(nick + ": " + mContext.getString(id));
            else
                tv.setText(id);
        }


        /**
         * Single chats read the last message by the peer's user id. The failed state uses the
         * exclamation icon, not the group send-fail icon.
         */
        private void setSingleSessionContent(ChatSessionBean bean) {
            ChatMsgBean chatBean = ChatOperDb.getInstance().getLastMsg(bean.getFromUserId());

            if (chatBean == null) {
                msgTv.setText("");
                msgStateImg.setVisibility(View.GONE);
            } else {
                if (chatBean.getIsComing() == Const.MESSAGE_TYPE_SEND) {
                    if (chatBean.getSendStatus() == Const.MSG_SEND_STATUS_SENDING) {
                        msgStateImg.setVisibility(View.VISIBLE);
                    } else if (chatBean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
                        msgStateImg.setVisibility(View.VISIBLE);
                        msgStateImg.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
                    } else {
                        msgStateImg.setVisibility(View.GONE);
                    }
                } else {
                    msgStateImg.setVisibility(View.GONE);
                }
                setTextMsg(chatBean, msgTv);
            }
        }

        /**
         * Single-chat previews carry no nickname prefix, except for location-sharing events. Text
         * content passes through StringUtil.Unicode2GBK before emoji parsing.
         */
        private void setTextMsg(ChatMsgBean bean, TextView tv) {

            if ("msg_type_text".equals(bean.getType())) {
                if (!TextUtils.isEmpty(bean.getContent())) {
                    if (bean.getContent().contains("[/g")) {
                        tv.setText(R.string.sChatSticker);
                    } else {
                        tv.setText(NewExpressionUtil.getText(mContext, StringUtil.Unicode2GBK(bean.getContent())
                                , 0.5f));
                    }
                } else {
                    tv.setText(bean.getContent());
                }
            } else if ("msg_type_img".equals(bean.getType())) {
                tv.setText(R.string.sChatPicture);
            } else if ("msg_type_video".equals(bean.getType())) {
                tv.setText(R.string.sChatVideo);
            } else if ("msg_type_voice".equals(bean.getType())) {
                tv.setText(R.string.sChatVoice);
            } else if ("msg_type_share_poi".equals(bean.getType())) {
                tv.setText(R.string.sShare);
            } else if ("msg_type_video_call".equals(bean.getType())) {
                tv.setText(R.string.sChatVideoCallDisplay);
            } else if ("msg_type_voice_call".equals(bean.getType())) {
                tv.setText(R.string.sChatVoiceCallDisplay);
            } else if ("msg_type_reserved_field".equals(bean.getType())) {
                // Unlike the group version, the reserved and no-display types clear the text here.
                tv.setText("");
            } else if ("msg_type_nodisplay".equals(bean.getType())) {
                tv.setText("");
            } else if ("msg_type_location".equals(bean.getType())) {
                if (bean.getContent().equals("real_time_location_start")) {
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        // As in the group preview, the start and end markers are checked one after
                        // the other, and they name either the sender or the current user.
                        tv.setText(bean.getFromUserNickName() + ": " + mContext.getString(R.string.sChatLocationSharing));
                    } else {
                        tv.setText(mContext.getString(R.string.sYou) + ": " + mContext.getString(R.string.sChatLocationSharing));
                    }
                }
                if (bean.getContent().equals("real_time_location_end")) {
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        tv.setText(mContext.getString(R.string.sChatEndLocationTip, bean.getFromUserNickName()));
                    } else {
                        tv.setText(mContext.getString(R.string.sChatEndLocationTip, mContext.getString(R.string.sYou)));
                    }
                }
            } else if ("msg_type_file".equals(bean.getType())) {
                tv.setText(R.string.Files);
            } else if ("msg_type_share_app".equals(bean.getType())) {
                tv.setText(R.string.sShare);
            } else if ("msg_type_list".equals(bean.getType())) {
                tv.setText(R.string.sShare);
            } else {
                tv.setText("");
            }
        }

        /**
         * Notification rows always show the unread badge with no number. The name, avatar and
         * message all come from the JSON body.
         */
        public void fillView(NotificationBean bean) {
            circularImgView.setVisibility(View.GONE);
            avatarImg.setVisibility(View.VISIBLE);
            timeTv.setText(Tools.getShowTimeString(mContext, bean.getTime() / 1000));
            // getNofiticationMsg sets msgTv itself and returns the same string, so the text is set
            // twice to one value.
            msgTv.setText(getNofiticationMsg(bean.getMsgBody(), nameTv, msgTv, avatarImg));
            unreadMsgNumTv.setVisibility(View.VISIBLE);
            unreadMsgNumTv.setText("");
        }

        /**
         * Parses msgBody as JSON: "from" drives the avatar, "nickName" fills the name, and
         * "msgType" picks the text template. An unknown msgType or an unparsable body gives an
         * empty message. On a parse failure, the name and avatar keep whatever the recycled row
         * showed.
         */
        private String getNofiticationMsg(String jsonStr, TextView nickNameTv, TextView msgTv, ImageView avatarImg) {
            String msgStr = "";
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                long fromId = jsonObj.optLong("from");
                Tools.fillUserInfo(mContext, fromId, null, avatarImg, null);
                String nickName = jsonObj.optString("nickName");
                nickNameTv.setText(nickName);
                String msgType = jsonObj.optString("msgType");
                // Snapshot and experience events share their like and comment templates, and both
                // published events use the same send template.
                if ("match boobuz".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNewMatchContent, nickName);
                } else if ("like boobuz".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_likeboobuz, nickName);
                } else if ("like snapshot".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_likeMoments, nickName);
                } else if ("like experience".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_likeMoments, nickName);
                } else if ("comment boobuz".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_commentboobuz, nickName);
                } else if ("comment snapshot".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_commentMoments, nickName);
                } else if ("comment experience".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_commentMoments, nickName);
                } else if ("experience published".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_sendMoments, nickName);
                } else if ("boobuz update".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_updateboobuz, nickName);
                } else if ("snapshot published".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_sendMoments, nickName);
                } else if ("famous boobuz".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_famousMoments, nickName);
                } else if ("famous snapshot".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_famousboobuz, nickName);
                } else if ("reply comment".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_reply, nickName);
                } else if ("like comment".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_likereview, nickName);
                } else if ("read boobuz".equals(msgType)) {
                    msgStr = Tools.formateString(R.string.sNF_visitboobuz, nickName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msgTv.setText(msgStr);
            return msgStr;
        }
    }

    /**
     * Footer row. Its "more" text reports its view id to clickBack with 0, just as the banner
     * buttons do.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_bottom_more;

        public BottomViewHolder(View itemView) {
            super(itemView);
            tv_bottom_more = (TextView) itemView.findViewById(R.id.tv_bottom_more);
            tv_bottom_more.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickBack.clickBack(view.getId(), 0);
        }

    }

    public interface TopPhotoClickListener {
        void onclick();
    }

    public void setTopPhotoClickListener(TopPhotoClickListener topPhotoClickListener) {
        this.topPhotoClickListener = topPhotoClickListener;
    }

    private TopPhotoClickListener topPhotoClickListener;

    /**
     * A null point keeps the previous centre. A new centre only affects cards bound afterwards,
     * because this method does not refresh the list.
     */
    public void setMPoint(MPoint mCenterPoint) {
        if (mCenterPoint != null) {
            centerx = mCenterPoint.x;
            centery = mCenterPoint.y;
        }
    }
}
