/*
 * Builds the top section of a moment's detail page: the author's name and avatar, the moment text,
 * an address row, and an action bar with like, view-count, comment-count and share controls. The
 * three-argument constructor inflates the layout and, when given a moment, fills it. getExpSuccess
 * refills the section when fresh data arrives. fillExperienceContent runs fillActionBar before
 * fillAddress, because fillAddress uses the navigation view that fillActionBar finds. Like and
 * unlike requests run on new threads and address lookups on the application's shared handler, and
 * each background result comes back through mHandler. A successful like or unlike keeps
 * isClickLike, the local like record and the moment's cached like count in step.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.buz.R;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.views.expression.ExpressionUtil;
import com.synoria.db.LikeOperDb;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.MomentUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the like, share and navigation views, and onClick
 * tells them apart by view id.
 */
public class ExperienceTopView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private View photoView;
    private CircleImageView userAvatarImg;
    private TextView userNameTv;
    private InfoBarItem mInfoItem;
    private TextView addressTextView;
    private CustomUrlTextView content;
    private DetailViewCallBack detailCallBack;
    private View navView;
    /**
     * True when the current user counts as having liked this moment, either from the local like
     * record or from a successful like; onClick uses it to choose between liking and unliking.
     */
    boolean isClickLike = false;
    private LikeRecordBean likeRecordBean;
    private TextView readText;
    private TextView viewNumberText;
    private MomentBean momentBean;
    private ImageView likeImg;
    private TextView showLikeText;
    private View loadingProgress;
    /**
     * Message codes for mHandler; each one names the kind of result carried in the message's obj.
     */
    private final int ADDR_CODE=5;
    private final int CLICK_LIKE=4;
    private final int DISLIKE_EXPERIENCE=10;
    private final int GET_ADDRESS=6;
    /**
     * Set while a like or an unlike request is in flight; while either flag is true, both
     * likeClick and dislikeExperience do nothing, so at most one request runs at a time.
     */
    private boolean isLikeProcessing;
    private boolean isDisLikeProcessing;
    /**
     * A non-null momentBean needs a non-null mInfoItem, because fillView reads the author id from
     * it; with a null momentBean only the empty layout is inflated.
     */
    public ExperienceTopView(Context context,InfoBarItem mInfoItem,MomentBean momentBean) {
        super(context);
        mContext=context;
        this.mInfoItem=mInfoItem;
        this.momentBean=momentBean;
        isLikeProcessing=false;
        isDisLikeProcessing=false;
        initView();
        if (momentBean!=null){
            fillView();
        }
    }

    /**
     * Only calls the superclass: initView is not run, so the layout is not inflated and the view
     * fields stay null.
     */
    public ExperienceTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExperienceTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Inflates the photo-model layout, keeps references to the author, text and read_value views,
     * and hides the description and read rows; the action bar views are looked up in
     * fillActionBar.
     */
    public void initView(){
        mInflater = LayoutInflater.from(mContext);

        photoView = mInflater.inflate(R.layout.poi_photo_model, null);
        userAvatarImg = (CircleImageView) photoView.findViewById(R.id.user_img);
        userNameTv = (TextView) photoView.findViewById(R.id.user_name_tv);
        content = (CustomUrlTextView) photoView.findViewById(R.id.experience_content);
        photoView.findViewById(R.id.user_desc).setVisibility(GONE);
        photoView.findViewById(R.id.show_read_layout).setVisibility(GONE);
        readText=(TextView)photoView.findViewById(R.id.read_value);
        addView(photoView);
    }

    /**
     * Reads counts and like state from momentBean, so that bean must be non-null; each call
     * repeats the lookups and registers the same listener again.
     */
    public void fillActionBar(){
        View actionBar=photoView.findViewById(R.id.actionbarLayout);
        View likeView= actionBar.findViewById(com.dorlanor.R.id.layout_like);
        likeView.setOnClickListener(this);
        likeView.setVisibility(View.VISIBLE);
        photoView.findViewById(R.id.view_number_layout).setVisibility(VISIBLE);
        viewNumberText=(TextView)photoView.findViewById(R.id.view_number_text);
        View shareView =photoView.findViewById(R.id.layoutShare);
        likeImg=(ImageView)actionBar.findViewById(R.id.ivLike);
        loadingProgress=actionBar.findViewById(R.id.loading_progress);
        showLikeText=(TextView)actionBar.findViewById(R.id.tvLike);
        // A zero count leaves the label text that the layout already has.
        if (momentBean.getLikeNum() != 0) {
            showLikeText.setText("" + momentBean.getLikeNum());
        }
        // Raises the view count to at least the like count; for example, 7 likes and 5 views
        // becomes 7 views.
        if (momentBean.getLikeNum()>momentBean.getViewNum()){
            momentBean.setViewNum(momentBean.getLikeNum());
        }
        // When online, the shown count includes the current visit: with 7 stored views the text
        // reads 8, while the bean itself is not incremented.
        if (Utils.isNetworkConnected()) {
            viewNumberText.setText("" + (momentBean.getViewNum() + 1));
        }else {
            viewNumberText.setText(""+momentBean.getViewNum());
        }

        // Looked up here rather than in fillAddress, which only shows and wires it if it is
        // already set.
        navView = photoView.findViewById(R.id.layout_navigation);
        // Only moments of type 2 get a visible, clickable share button.
        if(momentBean.getMomentType()==2){
            shareView.setVisibility(View.VISIBLE);
            shareView.setOnClickListener(this);
        }
        // Key for the local like record: the moment id, the current user id and resource type 8.
        // The same object is later added or deleted after a like or unlike succeeds.
        likeRecordBean=new LikeRecordBean();
        likeRecordBean.setPoiId(momentBean.getMomentId());
        likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
        likeRecordBean.setPoiResourceType(8);
        boolean hasLikeRecord=LikeOperDb.getInstance().hasLikeRecord(likeRecordBean);
        if(hasLikeRecord) {
            likeImg.setSelected(true);
            isClickLike = true;
        }
        likeView.setOnClickListener(this);
    }

    //更新顶部的赞和浏览量
    public void updateLikeAndReadNum(MomentBean momentBean){
        // Only the like label and liked state are refreshed; the view count is untouched, and the
        // liked state is only switched on here, never cleared when no record exists. fillActionBar
        // must have run first so that showLikeText and likeImg are set.
        if(momentBean!=null) {
            if (momentBean.getLikeNum() > 0) {
                showLikeText.setText("" + momentBean.getLikeNum());
            } else {
                // A zero count shows the localized like label instead of 0, and the like and
                // unlike handlers later compare against or fall back to this label.
                showLikeText.setText(mContext.getString(com.dorlanor.R.string.sLike));
            }
            likeRecordBean=new LikeRecordBean();
            likeRecordBean.setPoiId(momentBean.getMomentId());
            likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
            likeRecordBean.setPoiResourceType(8);
            boolean hasLikeRecord=LikeOperDb.getInstance().hasLikeRecord(likeRecordBean);
            if(hasLikeRecord) {
                likeImg.setSelected(true);
                isClickLike = true;
            }
        }
    }

    /**
     * Needs a non-null mInfoItem, since the author id comes from it; tapping the avatar opens that
     * author's contact page.
     */
    public void fillView(){
        Tools.fillUserInfo(mContext, mInfoItem.m_lBoobuzUserId, userNameTv, userAvatarImg, null);
        userAvatarImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactLogic.getInstance().jump2contactInfoPage(mContext, mInfoItem.m_lBoobuzUserId, null, null, 0);
            }
        });
        if (momentBean!=null){
            fillExperienceContent();
        }
    }

    //填充上半部分的内容
    public void fillExperienceContent(){
        // fillActionBar must come first, because it finds navView, which fillAddress then shows
        // and wires up.
        fillActionBar();
        fillAddress();
        // The read_value view shows the comment count.
        readText.setText("" + momentBean.getCommentNum());

        // Empty or null content hides the text view entirely.
        if (TextUtils.isEmpty(momentBean.getContent())){
            content.setVisibility(GONE);
        }else {
            // ExpressionUtil turns the text into a SpannableString for display; a tap opens the
            // raw content in a full-text activity under the "text" extra.
            SpannableString spanString = ExpressionUtil.getText(mContext, momentBean.getContent());
            content.setText(spanString);
            content.setVisibility(VISIBLE);
            content.setTextLongClick(spanString.toString());
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShowChatTextActivity.class);
                    intent.putExtra("text", momentBean.getContent());
                    mContext.startActivity(intent);
                }
            });
        }
    }
    //更新顶部所有的数据
    public void getExpSuccess(MomentBean momentBean ){
        // The bean is replaced even when it is null; in that case mInfoItem keeps its position and
        // author, and fillView only refills the author.
        this.momentBean=momentBean;
        // Creates an empty item when none was passed to the constructor, so that fillView and
        // fillAddress have something to read.
        if(mInfoItem == null){
            mInfoItem = new InfoBarItem();
        }
        if(momentBean != null) {
            mInfoItem.m_fy = momentBean.getPosY();
            mInfoItem.m_fx = momentBean.getPosX();
            mInfoItem.m_lBoobuzUserId = momentBean.getUserId();
            mInfoItem.address=momentBean.getAddress();
        }
       // Rebuilds the author, action bar, address and text from the values just copied.
       fillView();
    }
    /**
     * A position with either coordinate at zero counts as no location and hides the address row.
     */
    public void fillAddress(){
        addressTextView = (TextView) photoView.findViewById(R.id.show_user_address);
        if(mInfoItem.m_fx != 0 && mInfoItem.m_fy!=0){
            if(navView!=null){
                navView.setVisibility(View.VISIBLE);
                navView.setOnClickListener(this);
            }
            // The address lookup runs on the application's shared handler, and its result is
            // passed back as ADDR_CODE so that the text view is only set from mHandler's thread.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    String address = CTopWnd.GetAddressFromDBstrWithPos(mInfoItem.address, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy);
                    Message msg=mHandler.obtainMessage(ADDR_CODE, address);
                    mHandler.sendMessage(msg);
                }
            });
            photoView.findViewById(R.id.user_address_view).setVisibility(VISIBLE);
        }
        else{
            photoView.findViewById(R.id.user_address_view).setVisibility(GONE);
        }
    }

    /**
     * Receives navigation clicks from onClick, together with mInfoItem.
     */
    public void setDetailCallBack(DetailViewCallBack detailCallBack) {
        this.detailCallBack = detailCallBack;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.dorlanor.R.id.layout_like:
                // isClickLike picks the action: an unliked moment gets a like request and a liked
                // one gets an unlike request.
                if (!isClickLike) {
                    likeClick();
                } else {
                    dislikeExperience();
                }
                break;
            case R.id.layoutShare:
                if (momentBean != null){
                    // A separate item describes the moment for sharing: an empty text falls back
                    // to the moments label as its name, and the first attachment's thumbnail, if
                    // any, becomes its photo.
                    final InfoBarItem infoItem = new InfoBarItem();
                    infoItem.poiAddress = momentBean.getCity();
                    infoItem.snapShotId = momentBean.getMomentId();
                    infoItem.m_fy = momentBean.getPosY();
                    infoItem.m_fx = momentBean.getPosX();
                    if (TextUtils.isEmpty(momentBean.getContent())){
                        infoItem.m_strSimpleName = mContext.getString(com.dorlanor.R.string.sMoments);
                    }else{
                        infoItem.m_strSimpleName = momentBean.getContent();
                    }
                    infoItem.m_OrigPoitype = Constant.POI_TYPE_MOMENT;
                    infoItem.momentType = momentBean.getMomentType();
                    if (momentBean.getAttachments() != null && momentBean.getAttachments().size() > 0){
                        infoItem.photoString = momentBean.getAttachments().get(0).getThumUrl();
                    }
                    // With a position, the city held in poiAddress is replaced by the looked-up
                    // address, and sharing happens in mHandler's GET_ADDRESS case; without a
                    // position the item is shared at once with the city.
                    if (infoItem.m_fx != 0 && infoItem.m_fy!=0){
                        SynoriaApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String address = CTopWnd.GetAddressFromDBstrWithPos(infoItem.address, (float)infoItem.m_fx, (float)infoItem.m_fy);
                                infoItem.poiAddress = address;
                                Message msg=mHandler.obtainMessage();
                                msg.what=GET_ADDRESS;
                                msg.obj=infoItem;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }else{
                        Tools.sharePoi(mContext,infoItem);
                    }
                }
                break;
            case R.id.layout_navigation:
                // Does nothing when no callback has been set.
                if (detailCallBack!=null){
                    detailCallBack.onClick(view.getId(),mInfoItem);
                }
                break;
        }
    }
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this view; each background step posts here so that view changes happen on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISLIKE_EXPERIENCE:
                    dislikeExperience((String) msg.obj);
                    break;
                case CLICK_LIKE:
                    clickLikeBack((String) msg.obj);
                    break;
                // A null address leaves the text as it was.
                case ADDR_CODE:
                    if(msg.obj != null){
                        String address = msg.obj.toString();
                        addressTextView.setText(address);
                    }
                    break;
                case GET_ADDRESS:
                    InfoBarItem infoItem=(InfoBarItem)msg.obj;
                    Tools.sharePoi(mContext,infoItem);
                    break;
            }
        }
    };
    //对赞过的取消点赞操作
    public void dislikeExperience(){
        // When offline, only a toast is shown and no state changes.
        if (!Utils.isNetworkConnected()){
            Tools.showToast(com.dorlanor.R.string.sAlertNetError);
        }else{
            // Ignored while either request is in flight; the spinner replaces the like label until
            // dislikeExperience(String) restores it.
            if (!isLikeProcessing && !isDisLikeProcessing){
                loadingProgress.setVisibility(VISIBLE);
                showLikeText.setVisibility(GONE);
                isDisLikeProcessing=true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Both outcomes post DISLIKE_EXPERIENCE: success with the response body
                        // and failure with the error message, which counts as success only if it
                        // parses as JSON with code 1.
                        HttpServicesImp.getInstance().dislikeMoment(momentBean.getMomentId(), momentBean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String result, boolean isSuccess) {
                                mHandler.sendMessage(mHandler.obtainMessage(DISLIKE_EXPERIENCE,result));
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                mHandler.sendMessage(mHandler.obtainMessage(DISLIKE_EXPERIENCE,msg));
                            }
                        });
                    }
                }).start();
            }
        }
    }
    /**
     * Handles the unlike response on mHandler's thread; it first clears the spinner and the
     * in-flight flag, so a new request is possible whatever the outcome.
     */
    public void dislikeExperience(String result){
        if (loadingProgress!=null){
            loadingProgress.setVisibility(GONE);
        }
        if (showLikeText!=null){
            showLikeText.setVisibility(VISIBLE);
        }
        isDisLikeProcessing=false;
        // An empty response, non-JSON text, a missing code or a code other than 1 all end in the
        // send-failure toast and leave the liked state as it was.
        if (TextUtils.isEmpty(result)) {
            Tools.showToast(com.dorlanor.R.string.sSendFail);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                if (code == 1) {
                    SynoriaApplication.isExperienceChanged = true;
                    isClickLike = false;
                    if (likeImg != null) {
                        likeImg.setSelected(false);
                    }
                    if (showLikeText!=null){
                        // Decrements the shown number: "3" becomes "2", "1" becomes the like
                        // label, a non-numeric text such as the like label is reset to that label,
                        // and a shown 0 is left as it is.
                        String likeString=showLikeText.getText().toString();
                        try {
                            int i=Integer.parseInt(likeString);
                            if (i>0){
                                --i;
                                if (i>0) {
                                    showLikeText.setText(""+i);
                                }else{
                                    showLikeText.setText(mContext.getString(com.dorlanor.R.string.sLike));
                                }
                            }
                        }catch (Exception e){
                            showLikeText.setText(mContext.getString(com.dorlanor.R.string.sLike));
                        }
                    }
                    // The bean count is only decremented while it is above zero, so it never goes
                    // negative here.
                    if (momentBean!=null && momentBean.getLikeNum()>0){
                        int likeNumber=momentBean.getLikeNum();
                        --likeNumber;
                        momentBean.setLikeNum(likeNumber);
                    }
                    MomentUtils.updateMomentCacheAndDb(momentBean);
                    // With the local record removed, a later fillActionBar does not mark this
                    // moment as liked.
                    LikeOperDb.getInstance().deleteLikeRecord(likeRecordBean);
                }else {
                    Tools.showToast(com.dorlanor.R.string.sSendFail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Tools.showToast(com.dorlanor.R.string.sSendFail);
            }
        }
    }
    //点赞回调
    private void clickLikeBack(String directSocketFunction){
        // Runs on mHandler's thread for both outcomes; a null response is the failure case posted
        // by likeClick.
        isLikeProcessing=false;
        loadingProgress.setVisibility(GONE);
        showLikeText.setVisibility(VISIBLE);
        if (directSocketFunction==null){
            Tools.showToast(com.dorlanor.R.string.sSendFail);
        }else{
            try {
                JSONObject responseJson=new JSONObject(directSocketFunction);
                int code=responseJson.getInt("code");
                if (code==1){
                    likeImg.setSelected(true);
                    isClickLike=true;
                    String s=showLikeText.getText().toString();
                    // The like label stands for zero, so it becomes "1"; otherwise the shown
                    // number is incremented, for example "4" becomes "5".
                    if (s.equals(mContext.getString(com.dorlanor.R.string.sLike))){
                        showLikeText.setText("1");
                    }else {
                        int i=Integer.parseInt(s);
                        ++i;
                        showLikeText.setText(""+i);
                    }
                    // The bean count, the moment cache and database, and the local like record are
                    // all updated, so a later fillActionBar marks this moment as liked.
                    if (momentBean!=null){
                        int likeNum=momentBean.getLikeNum();
                        ++likeNum;
                        momentBean.setLikeNum(likeNum);
                    }
                    MomentUtils.updateMomentCacheAndDb(momentBean);
                    LikeOperDb.getInstance().addLikeRecord(likeRecordBean);
                    SynoriaApplication.isExperienceChanged=true;
                }else {
                    Tools.showToast(com.dorlanor.R.string.sSendFail);
                }
            }catch (Exception e){
                Tools.showToast(com.dorlanor.R.string.sSendFail);
               e.printStackTrace();
            }
        }
    }
    //点赞事件
    private void likeClick(){
        // When offline, only a toast is shown.
        if (!Utils.isNetworkConnected()){
            Tools.showToast(com.dorlanor.R.string.sAlertNetError);
        }else{
            // The null checks allow a call before fillActionBar has run, but the request still
            // reads momentBean.
            if (!isLikeProcessing && !isDisLikeProcessing){
                if (loadingProgress!=null){
                    loadingProgress.setVisibility(VISIBLE);
                }
                if (showLikeText!=null){
                    showLikeText.setVisibility(GONE);
                }
                isLikeProcessing=true;
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // The request runs on its own thread; success posts the response body and
                        // failure posts null, which clickLikeBack treats as a failed send.
                        HttpServicesImp.getInstance().likeMoment(momentBean.getMomentId(), momentBean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String result, boolean isSuccess) {
                                mHandler.sendMessage(mHandler.obtainMessage(CLICK_LIKE, result));
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                mHandler.sendMessage(mHandler.obtainMessage(CLICK_LIKE, null));
                            }
                        });
                    }
                }.start();
            }
        }
    }
}
