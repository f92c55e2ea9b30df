package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.bean.OnLineRecBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.buz.R;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.db.SendReviewOperDb;
import com.synoria.map.RecommendationsActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.RecommendationItem;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.utils.RecommendationUtils;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.synoria.views.SlideBackRecyclerView;

import java.util.List;

/**
 * Two-level list of reviews: each group is a RecommendationItem and its children are that item's
 * replies. Group and child views are recycled, so every bind must reset the listeners and
 * visibility it sets.
 */
public class RecommendationListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<RecommendationItem> mList;
    private boolean isFirstOnLine = false;
    public boolean isFirstOffline = false;
    private LayoutInflater mInflater;
    private ScrollToLastCallback scrollToLastCallback;
    private String title;
    private ExpandableListView mListView;
    private RecommendationsActivity.ClickMoreCommentsCallBack callBack;

    public RecommendationListAdapter(Context mContext, List<RecommendationItem> list, String title, RecommendationsActivity.ClickMoreCommentsCallBack callBack) {
        this.mList = list;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.title = title;
        this.callBack = callBack;
    }

    public void setCallBack(ScrollToLastCallback callBack) {
        this.scrollToLastCallback = callBack;
    }

    public void setListView(ExpandableListView mPhotoLv) {
        this.mListView = mPhotoLv;
    }

    /**
     * The flags are cleared before data() runs so the first-online and first-offline marks are
     * worked out again for the new list. The items are marked in place, and nothing here clears a
     * mark an item already carries.
     */
    public void setData(List<RecommendationItem> list) {
        isFirstOffline = false;
        isFirstOnLine = false;
        this.mList = list;
        data(mList);
        notifyDataSetChanged();
    }

    /**
     * Marks only the first online item and the first offline item, in list order. For example,
     * with the order offline, online, online, offline, index 0 becomes first offline and index 1
     * becomes first online. The two adapter flags stay true afterwards, and fillGroupView reads
     * them.
     */
    private void data(List<RecommendationItem> list) {
        for (int i = 0; i < list.size(); i++) {
            RecommendationItem recommendationItem = list.get(i);
            if (recommendationItem.isOnLine()) {
                if (!isFirstOnLine) {
                    list.get(i).setFirstOnLine(true);
                    isFirstOnLine = true;
                }
            } else {
                if (!isFirstOffline) {
                    list.get(i).setFirstOffline(true);
                    isFirstOffline = true;
                }
            }

        }
    }

    @Override
    public int getGroupCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This returns 0 when a group has no reply list, so getChild and getChildView are never
        // called for such a group.
        return mList.get(groupPosition).getReplies() == null ? 0 : mList.get(groupPosition).getReplies().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getReplies().get(childPosition);
    }

    /**
     * Every id is 0 even though hasStableIds returns true. The ids therefore cannot tell rows
     * apart.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.recommendations_item_layout_full, null);
            viewHolder.recImage = (CircleImageView) convertView.findViewById(R.id.rec_image);
            viewHolder.recTitle = (TextView) convertView.findViewById(R.id.rec_title);
            viewHolder.recUser = (TextView) convertView.findViewById(R.id.rec_name);
            viewHolder.recInfo = (CustomUrlTextView) convertView.findViewById(R.id.rec_info);
            viewHolder.recInfo.setMovementMethod();
            viewHolder.recInfo.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            viewHolder.recTime = (TextView) convertView.findViewById(R.id.rec_time);
            viewHolder.zanView = convertView.findViewById(R.id.correct_view);
            viewHolder.zanTextView = (TextView) convertView.findViewById(R.id.correct_text_view);
            viewHolder.zanView.setVisibility(View.VISIBLE);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rec_score);
            viewHolder.likeImg = (ImageView) convertView.findViewById(R.id.like_iamge);
            viewHolder.likeImg.setSelected(false);
            viewHolder.recRecyclerView = (SlideBackRecyclerView) convertView.findViewById(com.dorlanor.R.id.recyclerview);
            viewHolder.replyNum = (TextView) convertView.findViewById(R.id.comment_text_view);
            viewHolder.replyView = convertView.findViewById(R.id.reply_view);
            viewHolder.showRecLayout = convertView.findViewById(R.id.show_rec_type_layout);
            viewHolder.showRecText = (TextView) convertView.findViewById(R.id.show_rec_type_text);
            viewHolder.sendStatus = (TextView) convertView.findViewById(R.id.state_text);
            viewHolder.correctReplyView = convertView.findViewById(R.id.correct_reply_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The click listener is set again on every bind. A recycled view would otherwise open the
        // reply flow for the position it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentClick(position);
            }
        });
        viewHolder.fillGroupView(mList.get(position), position);
        final boolean isOnLine = mList.get(position).isOnLine();
        final TextView textView = viewHolder.zanTextView;
        final View coView = viewHolder.zanView;
        final ImageView likeImg = viewHolder.likeImg;
        // The liked state decides whether a tap sends a dislike or a like. Both branches replace
        // the listener so a recycled view never keeps the old action. Offline items only show a
        // toast.
        if (mList.get(position).isLiked()) {
            viewHolder.likeImg.setSelected(true);

            viewHolder.zanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOnLine) {
                        SocketServiceImp.dislikeComment(mContext, textView, coView, likeImg, position, mList, null);
                    } else {
                        Tools.showToast(mContext.getString(com.dorlanor.R.string.sNotOfflineReviewLike));
                    }
                }
            });
        } else {
            viewHolder.likeImg.setSelected(false);
            viewHolder.zanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOnLine) {
                        SocketServiceImp.likeRecommendation(mContext, textView, coView, likeImg, position, mList, null);
                    } else {
                        Tools.showToast(mContext.getString(com.dorlanor.R.string.sNotOfflineReviewLike));
                    }
                }
            });
        }
        // This is the paging trigger. It fires once the last visible row is within 20 of the group
        // count. For example, with 50 groups it fires as soon as the last visible position is 30
        // or more. It can fire on many binds in a row, so the callback has to tolerate repeats.
        if (mListView != null && scrollToLastCallback != null) {
            int last = mListView.getLastVisiblePosition();
            if ((getGroupCount() - 20) <= last || last >= getGroupCount()) {
                scrollToLastCallback.onScrollToLast(position);
            }
        }
        final RecommendationItem recommendationItem = mList.get(position);
        viewHolder.recImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recommendationItem.getUserId() < 0) {
                    Toast.makeText(mContext, mContext.getString(com.dorlanor.R.string.sNoPersoanlPage), Toast.LENGTH_SHORT).show();
                } else {
                    if (recommendationItem.isOnLine()) {
                        ContactLogic.getInstance().jump2contactInfoPage(mContext, recommendationItem.getUserId(), null, null, 0);
                    } else {
                        Toast.makeText(mContext, mContext.getString(com.dorlanor.R.string.sNoPersoanlPage), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // Deleting is offered only for the current user's own online review, and not while it is
        // still sending (status 1).
        if (recommendationItem.getUserId() == SettingUtil.getInstance().getUserId() && recommendationItem.isOnLineReview && recommendationItem.getSendStatus() != 1) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final DelDialog delDialog = new DelDialog(mContext);
                    delDialog.showDelReviewDialog(new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int whichView) {
                            switch (whichView) {
                                case com.dorlanor.R.id.cancel_view:
                                    delDialog.dismiss();
                                    break;
                                case R.id.del_view:
                                    // The review is removed by position, so the position captured
                                    // at bind time must still match mList when the dialog is
                                    // confirmed.
                                    deleteReivewAndReply(recommendationItem, null, position, false);
                                    delDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, false);
                    return true;
                }
            });
        } else {
            // recycled views must not keep the delete action of a previous item
            convertView.setOnLongClickListener(null);
        }
        return convertView;
    }


    /**
     * Only online items that were already sent (status 0) forward the click to the listener.
     * Online items that are unsent or failed ignore the click. Offline items show a toast.
     */
    public void contentClick(int pos) {
        if (mList.get(pos).isOnLine()) {
            if (mList.get(pos).getSendStatus() == 0 && clickListener != null) {
                clickListener.click(pos);
            }
        } else {
            Toast.makeText(mContext, mContext.getString(com.dorlanor.R.string.sOffLineDataNoSupportReply), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes either a reply (isReply) or a top-level review. A status above 1 means the item
     * never reached the server, so only the local database row is removed, keyed by create time.
     * Otherwise observers are notified first and then the server delete is sent, and its result is
     * ignored.
     */
    public void deleteReivewAndReply(RecommendationItem recommendationItem, OnLineRecBean.ReplyBean replyBean, int position, boolean isReply) {
        SendReviewBean sendReviewBean = new SendReviewBean();
        sendReviewBean.setExpand10(true);
        if (isReply) {
            if (replyBean == null) {
                return;
            }
            sendReviewBean.setReply(true);
            if (replyBean.getSendStatus() > 1) {
                SendReviewOperDb.getInstance().deleteReviewByTime(replyBean.getCreateTime());
                sendReviewBean.setSendTime(replyBean.getCreateTime());
                RecommendationLogic.getInstance().notificeChange(sendReviewBean);
            } else {
                sendReviewBean.setSendTime(replyBean.getCreateTime());
                sendReviewBean.setParentId(replyBean.getCommentId());
                sendReviewBean.setId(replyBean.getId());
                RecommendationLogic.getInstance().notificeChange(sendReviewBean);
                SocketServiceImp.deleteReply(mContext, replyBean.getCommentId(), replyBean.getId(), new SocketServiceImp.SendServiceCallBack3() {
                    @Override
                    public void callback(boolean isSuccess) {
                    }
                });
            }
            // The parent group is found by comment id and the reply by create time. Only the first
            // reply that matches is removed. The reply count is decremented but never goes below
            // 0.
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getId() == replyBean.getCommentId()) {
                    List<OnLineRecBean.ReplyBean> childs = mList.get(i).getReplies();
                    if (childs != null) {
                        for (int j = 0; j < childs.size(); j++) {
                            if (childs.get(j).getCreateTime() == replyBean.getCreateTime()) {
                                int replayNum = mList.get(i).getReplyNum();
                                if (replayNum > 0) {
                                    replayNum--;
                                    mList.get(i).setReplyNum(replayNum);
                                }
                                mList.get(i).getReplies().remove(j);
                                break;
                            }

                        }
                    }

                }
            }
        } else {
            if (recommendationItem == null) {
                return;
            }
            // On this path an unsent review is removed only from the database. mList keeps the
            // item until an observer refreshes the data.
            if (recommendationItem.getSendStatus() > 1) {
                SendReviewOperDb.getInstance().deleteReviewByTime(recommendationItem.getCreateTime());
                sendReviewBean.setSendTime(recommendationItem.getCreateTime());
                RecommendationLogic.getInstance().notificeChange(sendReviewBean);
            } else {
                sendReviewBean.setSendTime(recommendationItem.getCreateTime());
                sendReviewBean.setCommentId(recommendationItem.getId());
                RecommendationLogic.getInstance().notificeChange(sendReviewBean);
                SocketServiceImp.deleteReview(mContext, recommendationItem.getPoiResourceType(), recommendationItem.getId(), recommendationItem.getParentId(), recommendationItem.m_sStaticName, recommendationItem.m_nStaticLat, recommendationItem.m_nStaticLng, new SocketServiceImp.SendServiceCallBack3() {
                    @Override
                    public void callback(boolean isSuccess) {
                    }
                });
                // If the removed item carried the "first online" header, the header passes to the
                // next item before removal, so it keeps its section label. This assumes the next
                // item is also online.
                if (recommendationItem.isFirstOnLine()) {
                    if (position + 1 < mList.size()) {
                        mList.get(position + 1).setFirstOnLine(true);
                    }
                }
                mList.remove(position);
                // When the list becomes empty, a separate "noReview" notification is sent so the
                // screen can show its empty state.
                if (mList.size() == 0) {
                    SendReviewBean removeNullBean = new SendReviewBean();
                    removeNullBean.setExpand2("noReview");
                    RecommendationLogic.getInstance().notificeChange(removeNullBean);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        public CircleImageView recImage;
        public CustomUrlTextView recInfo;
        public TextView recTitle;
        public TextView recUser;
        public TextView recTime;
        public View zanView;
        public TextView zanTextView;
        public RatingBar ratingBar;
        public ImageView likeImg;
        public SlideBackRecyclerView recRecyclerView;
        public TextView replyNum;
        public View replyView;
        public View showRecLayout;
        public TextView showRecText;
        public TextView sendStatus;
        public View correctReplyView;

        /**
         * Binds one review row. Every view touched here is set in both branches because the holder
         * is reused between rows.
         */
        public void fillGroupView(final RecommendationItem recommendationItem, final int pos) {
            recInfo.setReviewLongClick(mList, pos);
            final boolean isOnLine = recommendationItem.isOnLine();
            if (!isOnLine) {
                replyView.setVisibility(View.GONE);
            } else {
                replyView.setVisibility(View.VISIBLE);
            }
            recInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contentClick(pos);
                }
            });
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            recTitle.setText(recommendationItem.getTitle());
            if (isOnLine) {
                // Online create times are divided by 1000 before formatting, while offline times
                // are passed as they are. The two sources therefore use different time units.
                recTime.setText(Tools.getChatShowTimeStr(mContext, recommendationItem.getCreateTime() / 1000));
            } else {
                recTime.setText(Tools.getChatShowTimeStr(mContext, recommendationItem.getCreateTime()));
            }
            zanTextView.setText(recommendationItem.getLikeNum() + "");
            ratingBar.setRating(recommendationItem.getRank());
            if (!TextUtils.isEmpty(recommendationItem.getContent())) {
                recInfo.setVisibility(View.VISIBLE);
                recInfo.setText(recommendationItem.getContent());
            } else {
                recInfo.setText("");
                recInfo.setVisibility(View.GONE);
            }
            replyNum.setText(recommendationItem.getReplyNum() + "");
            long userId = recommendationItem.getUserId();
            if (recommendationItem.isOnLineReview()) {
                Tools.fillUserInfo(mContext, userId, recUser, recImage, null);
            } else {
                // The tag records the photo id bound to this image view, which the async
                // zip-picture loader can compare against. The listener set here is replaced later
                // in getGroupView.
                recImage.setTag(Long.valueOf(recommendationItem.getUserPicId()));
                recUser.setText(recommendationItem.getStrUser());
                Tools.getListPoiZipPicByPathInTask(recImage, (int) (recommendationItem.getUserPicId()), recommendationItem.m_sUserPhotoZipFullPath, (int) (mContext.getResources().getDisplayMetrics().density), com.dorlanor.R.drawable.poiphoto_loading_s);
                recImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext, mContext.getString(com.dorlanor.R.string.sNoPersoanlPage), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            typedArray.recycle();
            // The section header shows for the first online or first offline item. It is hidden
            // once an online item has been marked and no offline item has been marked, so a list
            // that is all online gets no header.
            if (recommendationItem.isFirstOnLine() || recommendationItem.isFirstOffline()) {
                showRecLayout.setVisibility(View.VISIBLE);
                if (recommendationItem.isFirstOnLine()) {
                    showRecText.setText(mContext.getString(com.dorlanor.R.string.sMoreReviews));
                } else {
                    showRecText.setText(mContext.getString(com.dorlanor.R.string.sRecommendedReviews));
                }
                if (isFirstOnLine && !isFirstOffline) {
                    showRecLayout.setVisibility(View.GONE);
                } else {
                    showRecLayout.setVisibility(View.VISIBLE);
                }
            } else {
                showRecLayout.setVisibility(View.GONE);
            }
            // Any status other than 0 (sending, failed, or waiting for wifi) shows the local media
            // and the status text instead of the reply controls. The time is always divided by
            // 1000 here.
            if (recommendationItem.getSendStatus() > 0) {
                fillUnSendRecycler(mContext, recRecyclerView, recommendationItem);
                sendStatus.setVisibility(View.VISIBLE);
                correctReplyView.setVisibility(View.GONE);
                showSendState(sendStatus, recommendationItem.getSendStatus(), recommendationItem);
                recTime.setText(Tools.getChatShowTimeStr(mContext, recommendationItem.getCreateTime() / 1000));
            } else {
                if (isOnLine) {
                    sendStatus.setVisibility(View.GONE);
                    correctReplyView.setVisibility(View.VISIBLE);
                    // With no photos, an empty adapter is still attached before the view is
                    // hidden, so a recycled view never shows the previous row's pictures.
                    if (recommendationItem.getPhotos() == null || recommendationItem.getPhotos().size() == 0) {
                        RecShowNativePicAdapter poiInfoPhotoAdapter = new RecShowNativePicAdapter(mContext, null, null);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recRecyclerView.setLayoutManager(layoutManager);
                        recRecyclerView.setAdapter(poiInfoPhotoAdapter);
                        recRecyclerView.setHasFixedSize(true);
                        recRecyclerView.setVisibility(View.GONE);
                    } else {
                        recRecyclerView.setVisibility(View.VISIBLE);
                        RecommendationUtils.fillRecyclerView(mContext, recRecyclerView, recommendationItem, null, true, title, false);
                    }
                } else {
                    sendStatus.setVisibility(View.GONE);
                    if (recommendationItem.m_localPhotoIds == null || recommendationItem.m_localPhotoIds.length == 0) {
                        RecShowNativePicAdapter poiInfoPhotoAdapter = new RecShowNativePicAdapter(mContext, null, null);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recRecyclerView.setLayoutManager(layoutManager);
                        recRecyclerView.setAdapter(poiInfoPhotoAdapter);
                        recRecyclerView.setHasFixedSize(true);
                        recRecyclerView.setVisibility(View.GONE);
                    } else {
                        recRecyclerView.setVisibility(View.VISIBLE);
                        RecommendationUtils.fillRecyclerView(mContext, recRecyclerView, recommendationItem, null, false, title, false);
                    }

                }

            }


        }
    }

    class ChildHolder {
        public CircleImageView recImage;
        public CustomUrlTextView recInfo;
        public TextView recUser;
        public TextView recTime;
        public View zanView;
        public TextView zanTextView;
        public RatingBar ratingBar;
        public ImageView likeImg;
        public SlideBackRecyclerView recRecyclerView;
        public View moreReplyView;
        public View replyContent;
        public TextView sendState;

        /**
         * Binds one reply. replyNum is read from the parent group so that "more comments" can
         * request the next page with the current total.
         */
        public void fillChildListView(List<OnLineRecBean.ReplyBean> replys, int position, int groupPos) {
            final OnLineRecBean.ReplyBean recommendationBean = replys.get(position);
            final int replyNum = mList.get(groupPos).getReplyNum();
            recInfo.setReplyOnClick(replys, position);
            if (recommendationBean.isShowMoreComments()) {
                moreReplyView.setVisibility(View.VISIBLE);
            } else {
                moreReplyView.setVisibility(View.GONE);
            }
            moreReplyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callBack != null) {
                        callBack.showMoreComment(recommendationBean.getCommentId(), recommendationBean.getReplyPageNum(), replyNum);
                    }
                }
            });
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            recTime.setText(Tools.getChatShowTimeStr(mContext, recommendationBean.getCreateTime() / 1000));
            typedArray.recycle();
            zanTextView.setText(recommendationBean.getLikeNum() + "");

            if (!TextUtils.isEmpty(recommendationBean.getContent())) {
                recInfo.setVisibility(View.VISIBLE);
                recInfo.setText(recommendationBean.getContent());
            } else {
                recInfo.setVisibility(View.GONE);
            }
            long userId = recommendationBean.getUserId();
            Tools.fillUserInfo(mContext, userId, recUser, recImage, null);
            // A non-zero status means the reply is not confirmed by the server. It is converted to
            // an item so it shares the status display and the retry path used by reviews.
            if (recommendationBean.getSendStatus() != 0) {
                RecommendationBean recoBean = RecommendationUtils.replyBean2RecoBean(recommendationBean);
                RecommendationItem item = RecommendationUtils.recBean2RecItem(recoBean, 0);
                showSendState(sendState, recommendationBean.getSendStatus(), item);
                sendState.setVisibility(View.VISIBLE);
                fillUnSendRecycler(mContext, recRecyclerView, SendReviewUtils.reply2RecommendationItem(recommendationBean));
            } else {
                if (recommendationBean.getPhotos() == null || recommendationBean.getPhotos().size() == 0) {
                    sendState.setVisibility(View.GONE);
                    RecShowNativePicAdapter poiInfoPhotoAdapter = new RecShowNativePicAdapter(mContext, null, null);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recRecyclerView.setLayoutManager(layoutManager);
                    recRecyclerView.setAdapter(poiInfoPhotoAdapter);
                    recRecyclerView.setHasFixedSize(true);
                    recRecyclerView.setVisibility(View.GONE);
                } else {
                    sendState.setVisibility(View.GONE);
                    recRecyclerView.setVisibility(View.VISIBLE);
                    RecommendationUtils.fillRecyclerView(mContext, recRecyclerView, null, recommendationBean.getPhotos(), true, title, true);
                }
            }
        }
    }

    private OnParentItemClickListener clickListener;

    public void setOnParentClickListener(OnParentItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnParentItemClickListener {
        void click(int position);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder childHolder;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.rec_reply_item_layout, null);
            childHolder.recImage = (CircleImageView) convertView.findViewById(R.id.rec_image);
            childHolder.recUser = (TextView) convertView.findViewById(R.id.rec_name);
            childHolder.recInfo = (CustomUrlTextView) convertView.findViewById(R.id.rec_info);
            childHolder.recInfo.setMovementMethod();
            childHolder.recInfo.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            childHolder.recTime = (TextView) convertView.findViewById(R.id.rec_time);
            childHolder.zanView = convertView.findViewById(R.id.correct_view);
            childHolder.zanTextView = (TextView) convertView.findViewById(R.id.correct_text_view);
            childHolder.likeImg = (ImageView) convertView.findViewById(R.id.like_iamge);
            childHolder.likeImg.setSelected(false);
            childHolder.recRecyclerView = (SlideBackRecyclerView) convertView.findViewById(com.dorlanor.R.id.recyclerview);
            childHolder.moreReplyView = convertView.findViewById(R.id.more_comments_layout);
            childHolder.sendState = (TextView) convertView.findViewById(R.id.state_text);
            childHolder.replyContent = convertView.findViewById(R.id.reply_content);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        childHolder.fillChildListView(mList.get(groupPosition).getReplies(), childPosition, groupPosition);
        final OnLineRecBean.ReplyBean replyBean = mList.get(groupPosition).getReplies().get(childPosition);
        childHolder.recImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyBean.getUserId() < 0) {
                    Toast.makeText(mContext, mContext.getString(com.dorlanor.R.string.sNoPersoanlPage), Toast.LENGTH_SHORT).show();
                } else {
                    ContactLogic.getInstance().jump2contactInfoPage(mContext, replyBean.getUserId(), null, null, 0);
                }
            }
        });
        childHolder.recInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentClick(groupPosition);
            }
        });
        childHolder.replyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentClick(groupPosition);
            }
        });
        // Only the current user's own replies get the delete action. Unlike reviews, replies that
        // are still sending can be deleted.
        if (replyBean.getUserId() == SettingUtil.getInstance().getUserId()) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final DelDialog delDialog = new DelDialog(mContext);
                    delDialog.showDelReviewDialog(new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int whichView) {
                            switch (whichView) {
                                case com.dorlanor.R.id.cancel_view:
                                    delDialog.dismiss();
                                    break;
                                case R.id.del_view:
                                    deleteReivewAndReply(null, replyBean, groupPosition, true);
                                    delDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, true);
                    return true;
                }
            });
        } else {
            // recycled views must not keep the delete action of a previous reply
            convertView.setOnLongClickListener(null);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Status codes: 0 means sent, 1 means sending, 2 means failed, and 3 means waiting for wifi.
     * Only status 2 makes the text tappable for a resend.
     */
    public void showSendState(TextView sendStatus, int status, RecommendationItem recommendationItem) {
        if (sendStatus != null) {
            switch (status) {
                case 0:
                    break;
                case 1:
                    sendStatus.setText(mContext.getString(com.dorlanor.R.string.sSending));
                    break;
                case 2:
                    sendStatus.setText(mContext.getString(com.dorlanor.R.string.sSendFailClickAgain));
                    break;
                case 3:
                    sendStatus.setText(mContext.getString(com.dorlanor.R.string.s3G4GSendTip));
                    break;
                default:
                    break;

            }
            // The listener is cleared first and installed again only for status 2, so a recycled
            // TextView never keeps a retry handler from an earlier row.
            sendStatus.setOnClickListener(null);
            sendStatus.setClickable(false);
            if (status == 2) {
                if (recommendationItem != null) {

                    RecommendationBean recommendationBean = RecommendationUtils.recItem2RecoBean(recommendationItem);
                    final SendReviewBean sendReviewBean = SendReviewUtils.sendReviewBean2RecBean(recommendationBean);
                    sendStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sendReviewBean != null) {
                                // A resend happens only on wifi, or on mobile data when the user
                                // setting allows traffic. Otherwise the tap does nothing.
                                if (Utils.isWifiOk() || (Utils.isNetworkConnected() && SettingUtil.getInstance().getSnapshotTrafficshotShowState())) {
                                    if (!TextUtils.isEmpty(sendReviewBean.getPhotosString()) || !TextUtils.isEmpty(sendReviewBean.getVideoThumString())) {
                                        sendReviewBean.setHavePicture(true);
                                    }
                                    sendStatus.setText(mContext.getString(com.dorlanor.R.string.sSending));
                                    SendReviewUtils.sendReview(sendReviewBean, false);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the media of an unsent item from its stored photo and video strings. When both are
     * empty or parse to nothing, an empty adapter is attached and the view is hidden, which clears
     * whatever a recycled view showed before.
     */
    public void fillUnSendRecycler(Context mContext, RecyclerView recyclerView, RecommendationItem bean) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (TextUtils.isEmpty(bean.photoString) && TextUtils.isEmpty(bean.videoString)) {
            recyclerView.setLayoutManager(layoutManager);
            ExperienceRecyclerAdapter photoAdapter = new ExperienceRecyclerAdapter(null, mContext);
            recyclerView.setAdapter(photoAdapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setVisibility(View.GONE);
        } else {
            List<ImageItem> list = ExperienceUtils.photoString2ImageItem(bean.photoString, bean.videoString);
            if (list.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                PoiInfoPhotoAdapter poiInfoPhotoAdapter = new PoiInfoPhotoAdapter(mContext, list, null);
                // The display cap is set to the list size so every local attachment is shown.
                poiInfoPhotoAdapter.setMaxCount(list.size());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(poiInfoPhotoAdapter);
            } else {
                recyclerView.setLayoutManager(layoutManager);
                ExperienceRecyclerAdapter photoAdapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setAdapter(photoAdapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            }


        }
    }
}
