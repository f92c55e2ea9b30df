/*
 * Shows a user's discovery feed as a vertical list of place cards. initView inflates the frame and
 * calls getDiscovery, which sends one HTTP request for the user. getDiscovery parses the reply
 * into discoveryList, then attaches trip POI details to each entry in a task posted to
 * SynoriaApplication.zorroHandler. That task sends INIT_DIS to mHandler, which builds at most five
 * cards through fillItem and fillRecycleView. Tapping the title opens DiscoveryActivity with the
 * whole list.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.map.DiscoveryActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is its own click listener, but onClick only handles the title row that initView
 * registers.
 */
public class DiscoveryView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept from initView; the rows, the address callbacks, the image callbacks and the clicks all
     * use it, and several cast it to Activity.
     */
    private Context mContext;
    private LinearLayout container;
    /**
     * Stays 0 unless the two-argument constructor sets it, and 0 makes getDiscovery send no
     * request.
     */
    private long userId;
    /**
     * Null until a request succeeds with a non-empty "info" array; it is then replaced whole, and
     * every row and the DiscoveryActivity extra read this same list.
     */
    private List<DiscoveryBean> discoveryList;
    /**
     * Message code that mHandler maps to fillDicovery.
     */
    private final int INIT_DIS = 1;

    /**
     * This constructor stores the user id before inflating the layout and starting the request.
     * The view starts hidden and becomes visible only when results are filled in.
     */
    public DiscoveryView(Context context, long userId) {
        super(context);
        this.userId = userId;
        setVisibility(GONE);
        initView(context);

    }

    /**
     * Used when the view is inflated from XML: userId stays 0, so getDiscovery returns at once,
     * and the view is not hidden, so only the inflated frame shows.
     */
    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public DiscoveryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The order matters: the content container must be looked up before getDiscovery, because
     * later results are added to it as rows.
     */
    private void initView(Context context) {
        mContext = context;
        // Inflated with a null root and then added as a child, so the layout_ attributes on the
        // XML root are ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.view_boobuz_footprint, null);
        addView(view);
        View title = view.findViewById(R.id.layout_footprint_title);
        title.setOnClickListener(this);

        container = (LinearLayout) view.findViewById(R.id.layout_footprint_content);
        TextView titleTv = (TextView) view.findViewById(com.dorlanor.R.id.textview_title);
        titleTv.setText(com.dorlanor.R.string.sPlaces);
        // Instance field initializers run before any constructor body, so mHandler already exists
        // when this request is started.
        getDiscovery();
    }

    /**
     * Sends the request and returns without waiting. Success runs asynchronously, and an empty or
     * missing "info" array leaves the list and the view unchanged. Failures are ignored.
     */
    private void getDiscovery() {
        if(userId == 0)
            return;
        // The codes in the third argument are the processType values that fillItem switches on,
        // except 104. The other arguments are passed as given.
        HttpServicesImp.getInstance().discoverNewFriends(userId, "1", "101,102,103,105", 1, 20, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                // The raw reply goes through CTopWnd.RevertJSONPhotoSequence before it is parsed,
                // so the JSON parsed here is that method's output.
                String s = CTopWnd.RevertJSONPhotoSequence(result);
                try {
                    JSONObject json = new JSONObject(s);
                    JSONArray array = json.optJSONArray("info");
                    // Returning here skips the handler message, so the view keeps whatever
                    // visibility it already had and shows no rows.
                    if (array == null || array.length() == 0)
                        return;
                    // A TypeToken keeps the generic element type, so Gson builds DiscoveryBean
                    // objects rather than untyped maps.
                    discoveryList = new Gson().fromJson(array.toString(), new TypeToken<List<DiscoveryBean>>() {
                    }.getType());
                    // The CTopWnd lookups run in a task posted to this shared handler, and the UI
                    // work comes back through mHandler afterwards.
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < discoveryList.size(); i++) {
                                DiscoveryBean discoveryBean = discoveryList.get(i);
                                StaticPOIInfo info = new StaticPOIInfo();
                                info.m_nStaticLat = (discoveryBean.getPoiLat());
                                info.m_nStaticLng = (discoveryBean.getPoiLng());
                                info.m_sStaticName = (discoveryBean.getPoiName());
                                // A return value of 0 means the name and coordinates matched no
                                // POI, so that bean keeps a null tripInfo and fillItem uses its
                                // fallback paths.
                                int poiId = CTopWnd.GetPoiIDByStaticInfo(info);
                                if (poiId != 0) {
                                    TripPoiInfoBean tripInfo = CTopWnd.GetTourPoiDescById(poiId);
                                    discoveryBean.setTripInfo(tripInfo);
                                }

                            }
                            // Sent only after every entry has been checked, so fillDicovery sees
                            // the list with all trip details attached.
                            mHandler.sendEmptyMessage(INIT_DIS);
                        }
                    });
                }catch (Exception e){
                    // A JSON or Gson failure is only printed, and no rows are built.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException exception, String result) {

            }
        });
    }

    /**
     * discoveryList is passed as a Serializable extra, so DiscoveryActivity gets the same entries,
     * trip details included, or null if nothing has loaded.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_footprint_title:
                Intent dIntent = new Intent(mContext,DiscoveryActivity.class);
                dIntent.putExtra("userId",userId);
                dIntent.putExtra("list", (Serializable) discoveryList);
                mContext.startActivity(dIntent);
                break;
        }
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built this view.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage (Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case INIT_DIS:
                    fillDicovery();
                    break;
            }
        }
    };


    /**
     * Shows the view and appends cards. It does not clear the container first, so a second call
     * adds more rows.
     */
    private void fillDicovery() {
        int size;
        // Caps the rows at five: 3 entries give 3 rows, and 12 entries give 5, while the rest stay
        // reachable through DiscoveryActivity.
        if (discoveryList.size() < 5)
            size = discoveryList.size();
        else
            size = 5;
        // The view is made visible only here, which is why it stays GONE while a request is
        // pending or when nothing was returned.
        setVisibility(VISIBLE);
        for (int i = 0; i < size; i++) {
            final DiscoveryBean bean = discoveryList.get(i);
            final int position = i;
            fillItem(bean, position);

        }
    }

    /**
     * Inflates one card, adds it to the container, and then fills it. The fields are filled from
     * tripInfo when it is present, otherwise from the bean's own name and coordinates. The
     * processType switch chooses which sections are shown.
     */
    private void fillItem(final DiscoveryBean bean, int position) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general, null);
        container.addView(convertView);

        final CircleImageView imageView = (CircleImageView) convertView.findViewById(R.id.imageview_avart);

        final TextView owerTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_owner);
        final TextView distanceTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_distance);
        final View infoLayout = convertView.findViewById(R.id.layout_info);
        final TextView timeTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_time);
        final TextView addressTv = (TextView) convertView.findViewById(R.id.textview_address);
        final TextView avisTv = (TextView) convertView.findViewById(R.id.avis_tv);
        final TextView likeTv = (TextView) convertView.findViewById(R.id.like_tv);
        final RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler);
        final RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
        final CustomUrlTextView descInfoTv = (CustomUrlTextView) convertView.findViewById(R.id.footprint_content);
        // The description is limited to two lines with an ellipsis at the end, so long comments do
        // not stretch the card.
        descInfoTv.setMaxLines(2);
        descInfoTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        convertView.findViewById(R.id.item_divider).setVisibility(GONE);
        View likeLayout = convertView.findViewById(com.dorlanor.R.id.layout_like);
        descInfoTv.setMovementMethod();
        final ImageView poiImage = (ImageView) convertView.findViewById(R.id.imageview_normal);
        View watchLayout = convertView.findViewById(R.id.layout_watch);
        final View reviewView = convertView.findViewById(R.id.layout_review);
        View geneInfoView = convertView.findViewById(R.id.information_ll);
        final View telLayout = convertView.findViewById(R.id.tel);
        final View webSiteLayout = convertView.findViewById(R.id.webSite);
        final View emailLayout = convertView.findViewById(R.id.email);
        final View openTimeLayout = convertView.findViewById(R.id.opentime);
        final TextView openTimeTv = (TextView) convertView.findViewById(R.id.opentime_content);
        final TextView telTv = (TextView) convertView.findViewById(R.id.tel_content);
        final TextView emailTv = (TextView) convertView.findViewById(R.id.email_content);
        final TextView webTv = (TextView) convertView.findViewById(R.id.webSite_content);
        final TextView titleTv = (TextView) convertView.findViewById(R.id.item_title);
        final RecyclerView poiRecyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler_top);
        // These defaults apply to every type, and each switch branch below then shows or hides its
        // own sections.
        imageView.setVisibility(GONE);
        poiImage.setVisibility(VISIBLE);
        avisTv.setVisibility(GONE);
        // The row index is stored as a tag on the address, owner and image views.
        addressTv.setTag(position);
        watchLayout.setVisibility(INVISIBLE);
        titleTv.setVisibility(GONE);


        // An address from the trip record takes priority over the bean's own address and is
        // written back into the bean.
        if (bean.getTripInfo() != null) {
            bean.setAddress(bean.getTripInfo().strAddress);
        }

        // A tap on the description runs the same handler as the info area.
        descInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoLayout.performClick();
            }
        });
        // An address that is empty or null is filled in by a position lookup. The row shows no
        // address until that lookup returns.
        if (!TextUtils.isEmpty(bean.getAddress())) {
            addressTv.setText(bean.getAddress());
        } else {

            // The reverse lookup runs on zorroHandler, and the text is set back on the UI thread.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each stored coordinate is divided by 100000 before projection, so a latitude
                    // of 4851234 becomes 48.51234.
                    final MPoint pt = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000.0f, bean.getPoiLng() / 100000.0f);
                    final String address = CTopWnd.GetAddressByPosition(pt.x, pt.y);
                    bean.setAddress(address);
                    // If mContext is not an Activity, the cast throws, the exception is swallowed,
                    // and the address text stays empty, although the bean still keeps the address.
                    try {
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addressTv.setText(address);
                            }
                        });
                    } catch (Exception e) {

                    }

                }
            });

        }
        // Opens the POI detail. Without trip info, a minimal bean is built from the projected
        // point, type 802 and the POI name.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TripPoiInfoBean tripPoiInfoBean = new TripPoiInfoBean();
                if (bean.getTripInfo() == null) {
                    MPoint pt = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000.0f, bean.getPoiLng() / 100000.0f);
                    tripPoiInfoBean.pointx = pt.x;
                    tripPoiInfoBean.pointy = pt.y;
                    tripPoiInfoBean.m_OrigPoitype = 802;
                    tripPoiInfoBean.simpleName = bean.getPoiName();
                } else {
                    tripPoiInfoBean = bean.getTripInfo();
                }
                // The navigation helpers take a list plus a selected item, so the single POI is
                // wrapped in a one-element list.
                List<TripPoiInfoBean> mList = new ArrayList<>();
                mList.add(tripPoiInfoBean);
                // Recommended POIs open the full info screen, and all others go through
                // clickHightItemIntentLogic with two extra zero arguments.
                if (Constant.IsRecommendedPoiType(tripPoiInfoBean.m_poiRecommendedType)) {
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext
                            , PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.dorlanor.R.string.sMyTrip))
                            , PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.dorlanor.R.string.sPlaces))
                            , 1, -1);
                    return;
                } else {
                    SearchLogic.getInstance().clickHightItemIntentLogic((Activity) mContext
                            , PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.dorlanor.R.string.sMyTrip))
                            , PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.dorlanor.R.string.sPlaces))
                            , 1, -1, 0, 0);

                }
            }
        });
        owerTv.setText("");
        owerTv.setTag(position);
        poiImage.setTag(position);
        // Index 5 of the theme's typed array gives the image background. The array is recycled
        // right after, as TypedArray requires.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped(((Activity) mContext));
        poiImage.setBackgroundDrawable(typedArray.getDrawable(5));
        typedArray.recycle();
        // The current position is the origin for the distance text in both branches below.
        final MPoint mPoint = CTopWnd.GetPosition();

        // Without trip info, the distance is measured to the projected bean coordinates, and the
        // type icon uses type 802 with the "_w" suffix.
        if (bean.getTripInfo() == null) {
            MPoint pt = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000.0f, bean.getPoiLng() / 100000.0f);
            String disStr = SearchLogic.getInstance().getDis(mPoint.x, mPoint.y, pt.x, pt.y);
            distanceTv.setText(disStr);
            if (bean.getPoiName() != null) {
                owerTv.setText("" + bean.getPoiName());
            } else {
                owerTv.setText("");
            }
            poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), 802, mContext.getPackageName(), "_w"));

        } else {
            String disStr = SearchLogic.getInstance().getDis(mPoint.x, mPoint.y, bean.getTripInfo().pointx, bean.getTripInfo().pointy);
            distanceTv.setText(disStr);
            poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(),
                    bean.getTripInfo().m_OrigPoitype, mContext.getPackageName(), "_w"));
            final TripPoiInfoBean tripPoiInfoBean = bean.getTripInfo();
            // Sponsored POIs swap the icon for a sub-type icon chosen by m_iconName. All other
            // POIs keep the type icon until a picture from the zip loads.
            if (Constant.isSponsorType(tripPoiInfoBean.m_poiSponsorType)) {
                poiImage.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(),
                        tripPoiInfoBean.m_OrigPoitype, tripPoiInfoBean.m_iconName, mContext.getPackageName(), ""));
            } else {
                // The zip picture is decoded on ImageLoadZipUtils' thread pool. Only a non-null
                // bitmap replaces the icon, and that happens on the UI thread.
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The density is truncated to an int, so a density of 2.75 is passed as 2.
                        final Bitmap bitmap = Tools.getZipPicByZipPath(tripPoiInfoBean.m_lPicId, tripPoiInfoBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                        if (bitmap != null) {
                            try {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        poiImage.setImageBitmap(bitmap);
                                    }
                                });
                            } catch (Exception e) {

                            }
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
        // createTimeUTC is divided by 1000 before formatting, so 1500000000000 is passed as
        // 1500000000.
        timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTimeUTC() / 1000));
        // Each case sets the title and shows either the review, the photo strips or the
        // general-info section. Any code it does not list falls back to the title-only card in
        // default.
        switch (bean.getProcessType()) {
            case 101:    //点评
                titleTv.setText(com.dorlanor.R.string.sReview);
                if (bean.getComment() == null) {
                    fillRecycleView(null, recyclerView);
                    fillRecycleView(null, poiRecyclerView);

                    geneInfoView.setVisibility(GONE);
                    ratingBar.setVisibility(GONE);
                    avisTv.setVisibility(GONE);
                    ratingBar.setVisibility(GONE);
                    likeLayout.setVisibility(INVISIBLE);
                    geneInfoView.setVisibility(GONE);
                    reviewView.setVisibility(GONE);
                    break;
                }
                geneInfoView.setVisibility(GONE);
                reviewView.setVisibility(VISIBLE);
                ratingBar.setVisibility(VISIBLE);
                avisTv.setVisibility(VISIBLE);
                // A rank of 0 is shown as five stars, and any other rank is shown as it is.
                if (bean.getComment().getRank() == 0) {
                    ratingBar.setRating(5);
                } else {
                    ratingBar.setRating(bean.getComment().getRank());
                }
                likeLayout.setVisibility(VISIBLE);
                likeTv.setText("" + bean.getComment().getLikeNum());
                reviewView.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(bean.getComment().getContent())) {
                    descInfoTv.setVisibility(VISIBLE);
                    descInfoTv.setText(bean.getComment().getContent());
                } else {
                    descInfoTv.setVisibility(GONE);
                }

                // Review photos go to the lower strip, and the top strip is emptied and hidden.
                fillRecycleView(bean.getComment().getPhotos(), recyclerView);
                fillRecycleView(null, poiRecyclerView);
                if (!TextUtils.isEmpty(bean.getComment().getContent())) {
                    descInfoTv.setVisibility(VISIBLE);
                    descInfoTv.setText(bean.getComment().getContent());
                } else {
                    descInfoTv.setVisibility(GONE);
                }
                break;
            // Shared POI photos go to the top strip instead, and the review area stays hidden.
            case 102:
                titleTv.setText(com.dorlanor.R.string.sShareInformation);
                //分享
                ratingBar.setVisibility(GONE);
                avisTv.setVisibility(GONE);
                likeLayout.setVisibility(INVISIBLE);

                geneInfoView.setVisibility(GONE);
                reviewView.setVisibility(GONE);
                fillRecycleView(null, recyclerView);
                fillRecycleView(bean.getPoiPhotos(), poiRecyclerView);

                break;
            case 103:
                titleTv.setText(com.dorlanor.R.string.sShareInformation);
                // With no profile, only both photo strips are hidden, and the rest of the card
                // keeps the defaults set above.
                if (bean.getProfile() == null) {

                    fillRecycleView(null, recyclerView);
                    fillRecycleView(null, poiRecyclerView);
                    break;
                }
                ratingBar.setVisibility(GONE);
                avisTv.setVisibility(GONE);
                likeLayout.setVisibility(INVISIBLE);

                new ExperienceRecyclerAdapter(null, mContext);

                reviewView.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(bean.getProfile().getContent())) {
                    descInfoTv.setVisibility(VISIBLE);
                    descInfoTv.setText(bean.getProfile().getContent());
                } else {
                    descInfoTv.setVisibility(GONE);
                }
                telLayout.setVisibility(GONE);
                emailLayout.setVisibility(GONE);
                webSiteLayout.setVisibility(GONE);
                fillRecycleView(null, poiRecyclerView);
                // Profile photos fill the lower strip, and the contact rows are hidden for this
                // type.
                fillRecycleView(bean.getProfile().getPhotos(), recyclerView);
                break;
            case 104:
                titleTv.setText(com.dorlanor.R.string.sShareInformation);
                ratingBar.setVisibility(GONE);
                avisTv.setVisibility(GONE);
                likeLayout.setVisibility(INVISIBLE);
                geneInfoView.setVisibility(GONE);
                reviewView.setVisibility(GONE);
                fillRecycleView(null, recyclerView);
                fillRecycleView(bean.getProfilePhotos(), poiRecyclerView);
                break;
            case 105:
                titleTv.setText(com.dorlanor.R.string.sShareInformation);
                //Poi信息提交
                if (bean.getPoiGenInfo() == null) {
                    fillRecycleView(null, recyclerView);
                    fillRecycleView(null, poiRecyclerView);
                    geneInfoView.setVisibility(GONE);
                    ratingBar.setVisibility(GONE);
                    avisTv.setVisibility(GONE);
                    ratingBar.setVisibility(GONE);
                    likeLayout.setVisibility(INVISIBLE);
                    geneInfoView.setVisibility(GONE);
                    reviewView.setVisibility(GONE);
                    break;
                }
                geneInfoView.setVisibility(VISIBLE);
                reviewView.setVisibility(GONE);
                ratingBar.setVisibility(GONE);
                avisTv.setVisibility(GONE);
                likeLayout.setVisibility(INVISIBLE);
                openTimeLayout.setVisibility(GONE);
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);


                // Each contact row is shown only with non-empty text. Otherwise its text is
                // cleared and the row is hidden.
                if (!TextUtils.isEmpty(bean.getPoiGenInfo().getEmail())) {
                    emailLayout.setVisibility(VISIBLE);
                    emailTv.setText(bean.getPoiGenInfo().getEmail());
                } else {
                    emailTv.setText("");
                    emailLayout.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(bean.getPoiGenInfo().getTelephone())) {
                    telLayout.setVisibility(VISIBLE);
                    telTv.setText(bean.getPoiGenInfo().getTelephone());
                } else {
                    telTv.setText("");
                    telLayout.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(bean.getPoiGenInfo().getWebSite())) {
                    webSiteLayout.setVisibility(VISIBLE);
                    webTv.setText(bean.getPoiGenInfo().getWebSite());
                } else {
                    webTv.setText("");
                    webSiteLayout.setVisibility(GONE);
                }
                // The property object is turned back into text with toString and parsed as JSON.
                // Empty text hides the open-time row.
                if (bean.getPoiGenInfo().getProperty() != null) {
                    if (!TextUtils.isEmpty(bean.getPoiGenInfo().getProperty().toString())) {
                        geneInfoView.setVisibility(VISIBLE);
                        openTimeLayout.setVisibility(VISIBLE);
                        openTimeTv.setText("");
                        try {
                            // If the property text is not valid JSON, or "openTime" is missing
                            // because getJSONObject throws, the catch below hides the open-time
                            // row.
                            JSONObject object = new JSONObject(bean.getPoiGenInfo().getProperty().toString());
                            JSONObject openObj = object.getJSONObject("openTime");
                            if (openObj != null) {
                                JSONArray jsonArrs = openObj.optJSONArray("shop");
                                if (jsonArrs != null && jsonArrs.length() > 0) {
                                    jsonArrs.length();
                                    // Example: a Wednesday gives DAY_OF_WEEK 4, which is index 2
                                    // in the "shop" array.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(System.currentTimeMillis());
                                    // the "shop" array starts on Monday, so Sunday is the last entry
                                    int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 2;
                                    if (intWeek < 0) {
                                        intWeek = 6;
                                    }
                                    // A "shop" array with fewer than seven entries throws
                                    // JSONException here on later weekdays, which hides the
                                    // open-time row through the catch below.
                                    JSONObject indexObj = jsonArrs.getJSONObject(intWeek);
                                    JSONArray indexArrs = indexObj.optJSONArray("time");
                                    // A day entry with no "time" ranges shows the closed label
                                    // rather than an empty row.
                                    if (indexArrs != null && indexArrs.length() > 0) {
                                        int indexLen = indexArrs.length();
                                        openTimeTv.setText("");
                                        // Each range adds "open-close" followed by two spaces, so
                                        // a day with two ranges reads as two blocks on one line.
                                        for (int j = 0; j < indexLen; j++) {
                                            JSONObject timeObj = indexArrs.optJSONObject(j);
                                            OpenOrCloseBean openOrCloseBean = new OpenOrCloseBean();
                                            openOrCloseBean.close = timeObj.optInt("close");
                                            openOrCloseBean.open = timeObj.optInt("open");
                                            // A missing "open" or "close" reads as 0 through
                                            // optInt before it is formatted by
                                            // DateUtils.getHourStr.
                                            openTimeTv.append(DateUtils.getHourStr(openOrCloseBean.open) + "-" + DateUtils.getHourStr(openOrCloseBean.close) + "  ");
                                        }
                                    } else {
                                        openTimeTv.setText(com.dorlanor.R.string.sClosed);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Any JSON failure in this block ends with the open-time row hidden
                            // and cleared.
                            e.printStackTrace();
                            openTimeLayout.setVisibility(GONE);
                            openTimeTv.setText("");
                        }
                    } else {
                        openTimeLayout.setVisibility(GONE);
                        openTimeTv.setText("");
                    }
                }
                break;
            default:
                titleTv.setText(com.dorlanor.R.string.sShareInformation);
                //分享
                ratingBar.setVisibility(GONE);
                avisTv.setVisibility(GONE);
                likeLayout.setVisibility(INVISIBLE);
                geneInfoView.setVisibility(GONE);
                reviewView.setVisibility(GONE);
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
                break;
        }
    }

    /**
     * Sets up one horizontal photo strip. Null or empty input still gets an empty adapter but is
     * hidden, and a non-empty list is shown with clicks that open a preview.
     */
    private void fillRecycleView(final List<PhotoInfo> photoInfo, final RecyclerView recyclerView) {
        if (photoInfo == null || photoInfo.size() == 0) {
            // A new layout manager is created on every call because a RecyclerView layout manager
            // cannot be attached to two RecyclerViews, and each card has two strips.
            CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(null, mContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(recyclerAdapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setVisibility(GONE);
            return;
        }
        CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);
        // A tap opens ImgPreviewActivity at the tapped index and passes the whole list, so the
        // preview can page through every photo in the strip.
        recyclerAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                intent.putExtra("clickPos", position);
                intent.putExtra("linePictures", (Serializable) photoInfo);
                intent.putExtra("title", mContext.getString(com.dorlanor.R.string.sExperienceDetail));
                mContext.startActivity(intent);
            }
        });
        recyclerView.setVisibility(VISIBLE);
    }
}
