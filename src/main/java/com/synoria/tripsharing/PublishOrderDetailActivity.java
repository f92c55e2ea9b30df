/*
 * Shows one trip-sharing order and lets the user cancel, pay for, confirm or delete it, or open a
 * chat with the other party. onCreate binds the views and then fills them from one of three
 * sources chosen by intent extras. With pushType "push" the sharing is fetched from the server by
 * pushSharingId. With type "pay" a TripSharBean held by SynoriaApplication is used, and otherwise
 * the MyOrdersBean.OrderInfor held there. The fetched sharing and the order pick the visible
 * action rows from a status string, while the pay path uses a fixed set. onClick sends the
 * matching request with userId, loginId and a sharing id from the active source, then finishes the
 * screen, updates the rows or starts PayActivity.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.PayActivity;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.tripsharing.bean.BuyerBuyBean;
import com.synoria.tripsharing.bean.MyOrdersBean;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.common.utils.tools.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.MarqueeTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单详情（详情）
 */
public class PublishOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private SimpleDraweeView mSimpleDraweeView;

    /**
     * Views bound once in initView. Every init method and onClick writes into them without null
     * checks, so initView has to run before any of them.
     */
    private TextView tvtitle;
    private TextView tvContent;
    private TextView tvSharingPrice;
    private TextView tvReleaseTime;
    private TextView tvSharingType;
    private ImageView imageviewStar;
    private TextView tvReadValue;
    private TextView tvLikeValue;
    private CircleImageView imgUserPortal;
    private TextView tvUserName;
    /**
     * Bound to R.id.ll_my_sharing, the same view that itemTripSharing holds, so hiding either one
     * hides the same row.
     */
    private LinearLayout llMySharing;
    private ImageView imFabulous;
    private LinearLayout llConfirmFinish;
    private LinearLayout llCancelPublish;
    private LinearLayout llModifyPublish;
    private LinearLayout llSharePublish;
    private LinearLayout llChatBtn;
    /**
     * Value of the "type" extra. "pay" selects the TripSharBean path in onCreate, and together
     * with a non-null mTripSharBean it changes which id, price and chat target onClick uses.
     */
    private String type;
    /**
     * userId and loginId are read from SettingUtil and turned into strings by concatenation with
     * "". They are sent with every cancel, pay, confirm and delete request.
     */
    private String userId;
    private String loginId;
    /**
     * Order taken from SynoriaApplication in onCreate in every mode. It feeds initDate and is the
     * fallback source of the sharing id, price and user id in onClick.
     */
    private MyOrdersBean.OrderInfor orderInfor;

    /**
     * Only payStatus "2" in initDate makes this row visible. The push path hides it for statuses
     * "1" and "2", and the other branches leave it as the layout set it.
     */
    private LinearLayout llPay;
    private LinearLayout llDelectFinish;
    /**
     * Taken from SynoriaApplication only when type is "pay" outside push mode. onClick checks it
     * for null before preferring it over orderInfor.
     */
    private TripSharBean mTripSharBean;

    /**
     * Set only by a successful initPushView response. In push mode the pay and chat handlers read
     * sharingObjs.get(0) from it, so they rely on that fetch having completed.
     */
    private MysharingBean mMysharingBean;
    private ImageView btnBack;//返回
    private MarqueeTextView TopBarTitle;//标题
    /**
     * Decoded from the additionInfo JSON string of the first fetched sharing. When it is null,
     * initPushView leaves tvContent untouched.
     */
    private MysharingBean.AdditionInfo mAdditionInfo;
    /**
     * Holds the same view as llMySharing; initPayViewDate hides it.
     */
    private LinearLayout itemTripSharing;
    /**
     * Text inside the cancel row, relabelled with the cancel-order string for payStatus "2".
     */
    private TextView textevewCancel;

    /**
     * "push" means the sharing is loaded from the server by pushSharingId instead of from
     * SynoriaApplication. It is compared with equals in onCreate and onClick, so the launching
     * intent has to carry this extra.
     */
    private String pushType;
    /**
     * Sharing id from the "sharingId" extra. It is used for the push fetch, and in push mode also
     * for the confirm and delete requests.
     */
    private String pushSharingId;


    /**
     * The content view is set before any findViewById. The top bar is bound here and initView
     * binds the rest before the chosen loader fills them. type is read through getExtras(), so the
     * launching intent needs an extras bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_detail);
        mContext = this;
        // Concatenation with "" turns the stored ids into the strings that the request maps take.
        userId = SettingUtil.getInstance().getUserId() + "";
        loginId = SettingUtil.getInstance().getLoginId() + "";
        orderInfor = SynoriaApplication.getOrderInfor();
        // btnBack is bound here rather than in initView, and its clicks reach the btnBack case of
        // onClick.
        btnBack = (ImageView)findViewById(com.dorlanor.R.id.btnBack);
        btnBack.setOnClickListener(this);
        TopBarTitle = (MarqueeTextView)findViewById(com.dorlanor.R.id.top_bar_title);
        TopBarTitle.setText(getResources().getText(com.dorlanor.R.string.sSharingOrderDetail));

        itemTripSharing = (LinearLayout)findViewById(R.id.ll_my_sharing);


        type = getIntent().getExtras().getString("type");
        textevewCancel = (TextView)findViewById(R.id.textevew_cancel);
        pushType = getIntent().getStringExtra("pushType");
        pushSharingId = getIntent().getStringExtra("sharingId");

        // initView must come first, because all three loaders below write into the views it binds.
        initView();
        // Push mode is checked first and wins over type. A pushed sharing is fetched even if type
        // is "pay".
        if(pushType.equals("push")){
            initPushView();
        }else {
            // The bean is read from SynoriaApplication here, and initPayViewDate falls back to
            // initDate when it is null.
            if (type.equals("pay")) {
                mTripSharBean = SynoriaApplication.getTripSharBean();
                initPayViewDate();
            } else {
                initDate();
            }
        }
    }

    /**
     * Loads one sharing from the server and fills the screen from it. The progress dialog opened
     * here is dismissed in both callbacks. On code "1" the whole response is decoded into
     * mMysharingBean and only the first entry of sharingObjs is shown. Any other code shows a
     * retry toast. A JSONException is only printed, so the views keep whatever initView left in
     * them.
     */
    private void initPushView() {

        DialogShowLogic.showDialog(this,"",false);

        Map<String, String> params = new HashMap<>();
        // The id is wrapped in brackets to form a one-element list, so sharing id 42 is sent as
        // "[42]".
        params.put("sharingIds", "["+pushSharingId +"]");
        params.put("needDetailedInfo", "true");
        HttpUtiils.queryTripSharingByIds(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                DialogShowLogic.dimissDialog();
                try {
                    JSONObject rst = new JSONObject(response);
                    String code = rst.getString("code");
                    if (code.equals("1")) {
                        Gson gson = new Gson();
                        // additionInfo arrives as a JSON string inside the sharing object, so a
                        // second Gson pass decodes it into AdditionInfo.
                        mMysharingBean = gson.fromJson(response, MysharingBean.class);
                        mAdditionInfo = new Gson().fromJson(mMysharingBean.sharingObjs.get(0).additionInfo, MysharingBean.AdditionInfo.class);
                        // The millisecond timestamp is divided by 1000 before formatting. For an
                        // integral value 1234567890123 becomes 1234567890, and the remainder of
                        // 123 is dropped.
                        String createTime = DateUtils.second2Str((mMysharingBean.sharingObjs.get(0).createTime) / 1000, DateUtils.TIME_FORMAT_ONE);
                        tvReleaseTime.setText(createTime);
                        // stv stays empty when the status is not "1" to "7". The status label then
                        // ends up blank and the action rows keep their layout visibility.
                        String stv = "";
                        // Status "1" shows modify, share, delete and the ll_my_sharing row, and
                        // hides confirm, cancel, pay and chat.
                        if (mMysharingBean.sharingObjs.get(0).status.equals("1")) {
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.VISIBLE);
                            llSharePublish.setVisibility(View.VISIBLE);
                            llPay.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.GONE);
                            llDelectFinish.setVisibility(View.VISIBLE);
                            llMySharing.setVisibility(View.VISIBLE);
                            stv = getString(com.dorlanor.R.string.sSharingStatus1);
                        }
                        // Status "2" leaves chat as the only visible action row.
                        if (mMysharingBean.sharingObjs.get(0).status.equals("2")) {
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llPay.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            llDelectFinish.setVisibility(View.GONE);
                            llMySharing.setVisibility(View.GONE);
                            stv = getString(com.dorlanor.R.string.sSharingStatus2);
                        }
                        // Status "3" shows confirm and chat. It does not touch the pay row.
                        if (mMysharingBean.sharingObjs.get(0).status.equals("3")) {
                            llConfirmFinish.setVisibility(View.VISIBLE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llDelectFinish.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            llMySharing.setVisibility(View.GONE);
                            stv = getString(com.dorlanor.R.string.sSharingStatus3);
                        }
                        // Status "4" shows only chat among the rows it sets, and also leaves the
                        // pay row alone.
                        if (mMysharingBean.sharingObjs.get(0).status.equals("4")) {
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llDelectFinish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llMySharing.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            stv = getString(com.dorlanor.R.string.sSharingStatus4);
                        }
                        // Statuses "5", "6" and "7" set the same rows, with chat and delete
                        // visible and the rest hidden. They differ only in the label string chosen
                        // for stv.
                        if (mMysharingBean.sharingObjs.get(0).status.equals("5")) {
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            llMySharing.setVisibility(View.GONE);
                            llDelectFinish.setVisibility(View.VISIBLE);
                            stv = getString(com.dorlanor.R.string.sSharingStatus5);
                        }
                        if (mMysharingBean.sharingObjs.get(0).status.equals("6")) {
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llMySharing.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            llDelectFinish.setVisibility(View.VISIBLE);
                            stv = getString(com.dorlanor.R.string.sSharingStatus6);
                        }
                        if (mMysharingBean.sharingObjs.get(0).status.equals("7")) {
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llMySharing.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            llDelectFinish.setVisibility(View.VISIBLE);
                            stv = getString(com.dorlanor.R.string.sSharingStatus7);
                        }
                        // The label is written once, after every status check, so it carries the
                        // single matching status or stays empty.
                        tvSharingType.setText(stv);

                        // The raw price string goes in first. Tools.setPrice then rewrites the
                        // view from the parsed float and the currency that
                        // UnitConvert.getCurrencyByStr resolves.
                        tvSharingPrice.setText(mMysharingBean.sharingObjs.get(0).sharingPrice);
                        Tools.setPrice(PublishOrderDetailActivity.this,tvSharingPrice,Float.parseFloat(mMysharingBean.sharingObjs.get(0).sharingPrice),UnitConvert.getCurrencyByStr(mMysharingBean.sharingObjs.get(0).currency),false,true,true);

                        // photos is a JSON array string here. The loop overwrites url on every
                        // entry, so the last entry's thumUrl is loaded. A parse error keeps url at
                        // its initial value, and loadImage still runs.
                        if (mMysharingBean.sharingObjs.get(0).photos != null) {
                            String url = "";
                            try {
                                JSONArray jsonArray = new JSONArray(mMysharingBean.sharingObjs.get(0).photos);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject  jsonObject = jsonArray.getJSONObject(i);
                                    url = (String) jsonObject.get("thumUrl");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ImageLoader.loadImage(mSimpleDraweeView, url);
                        }
                        tvtitle.setText(mMysharingBean.sharingObjs.get(0).sharingName);
                        // Content is written only when AdditionInfo decoded. Each form starts with
                        // the check-in label and date, includes the check-out date only when
                        // checkOutDate is set, and appends yourOffer after a line break when it is
                        // present.
                        if (mAdditionInfo != null) {
                            if (mAdditionInfo.yourOffer != null) {
                                if (mMysharingBean.sharingObjs.get(0).checkOutDate != null) {
                                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + mMysharingBean.sharingObjs.get(0).checkInDate + ", " + getString(com.dorlanor.R.string.sHotelCheckOut) + ": " + mMysharingBean.sharingObjs.get(0).checkOutDate + "\n" + mAdditionInfo.yourOffer);
                                } else {
                                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + mMysharingBean.sharingObjs.get(0).checkInDate + ", " + getString(com.dorlanor.R.string.sHotelCheckOut) + "\n" + mAdditionInfo.yourOffer);
                                }
                            } else {
                                if (mMysharingBean.sharingObjs.get(0).checkOutDate != null) {
                                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + mMysharingBean.sharingObjs.get(0).checkInDate + ", " + getString(com.dorlanor.R.string.sHotelCheckOut) + ": " + mMysharingBean.sharingObjs.get(0).checkOutDate + "\n");
                                } else {
                                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + mMysharingBean.sharingObjs.get(0).checkInDate + "\n");
                                }
                            }
                        }

                        // userId is a string in this bean, so it is parsed to a long for the
                        // lookup. The callback body is empty, so only what fillUserInfo writes
                        // into tvUserName and imgUserPortal changes.
                        if (mMysharingBean.sharingObjs.get(0).userId != null) {
                            Tools.fillUserInfo(PublishOrderDetailActivity.this, Long.parseLong(mMysharingBean.sharingObjs.get(0).userId), tvUserName, imgUserPortal, new SetUserInfoCallBack() {
                                @Override
                                public void setUserInfo(String username, String photoUrl, long portalId) {

                                }
                            });
                        }


                    } else {
                        // Any code other than "1" leaves the screen unfilled and asks the user to
                        // try again.
                        ToastUtils.showToast(PublishOrderDetailActivity.this,getResources().getString(com.dorlanor.R.string.sSendFailClickAgain));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });



    }

    /**
     * Fills the screen from the TripSharBean stored in SynoriaApplication. The action rows are set
     * to confirm and chat before the null check, so they are already in place when a null bean
     * sends control to initDate. Its type "pay" branch sets the same rows again.
     */
    private void initPayViewDate() {
        llConfirmFinish.setVisibility(View.VISIBLE);
        llCancelPublish.setVisibility(View.GONE);
        llModifyPublish.setVisibility(View.GONE);
        llSharePublish.setVisibility(View.GONE);
        llDelectFinish.setVisibility(View.GONE);
        llChatBtn.setVisibility(View.VISIBLE);
        if (mTripSharBean != null) {
            // Same conversion as the push path: the creation time is divided by 1000 and formatted
            // with TIME_FORMAT_ONE.
            String cTime = DateUtils.second2Str((mTripSharBean.getCreateTime()) / 1000, DateUtils.TIME_FORMAT_ONE);
            tvReleaseTime.setText(cTime);

            // The bean's price is numeric, so it is turned into text for the first write and
            // passed as-is to Tools.setPrice.
            tvSharingPrice.setText(mTripSharBean.getSharingPrice()+"");
            Tools.setPrice(this,tvSharingPrice,mTripSharBean.getSharingPrice(),UnitConvert.getCurrencyByStr(mTripSharBean.getCurrency()),false,true,true);

            tvtitle.setText(mTripSharBean.getSharingName());
            // This assumes at least one photo.
            ImageLoader.loadImage(mSimpleDraweeView, mTripSharBean.getPhotos().get(0).thumUrl);
            // Without addition info there is no offer to show.
            if (mTripSharBean.getAdditionInfo() == null || mTripSharBean.getAdditionInfo().getYourOffer() == null) {
                if (mTripSharBean.getCheckOutDate() != null) {
                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + mTripSharBean.getCheckInDate() + ", " + getString(com.dorlanor.R.string.sHotelCheckOut) + ": " + mTripSharBean.getCheckOutDate() + "\n");
                } else {
                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + mTripSharBean.getCheckInDate());
                }
            } else {
                if (mTripSharBean.getCheckOutDate() != null) {
                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + mTripSharBean.getCheckInDate() + ", " + getString(com.dorlanor.R.string.sHotelCheckOut) + ": " + mTripSharBean.getCheckOutDate() + "\n" + mTripSharBean.getAdditionInfo().getYourOffer());
                } else {
                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + mTripSharBean.getCheckInDate() + "\n" + mTripSharBean.getAdditionInfo().getYourOffer());
                }
            }
            // The bean's user id is already numeric, unlike the push path, which parses a string.
            Tools.fillUserInfo(this, mTripSharBean.getUserId(), tvUserName, imgUserPortal, new SetUserInfoCallBack() {
                @Override
                public void setUserInfo(String username, String photoUrl, long portalId) {

                }
            });
            // Hides the ll_my_sharing row, which the status-driven paths set per status.
            itemTripSharing.setVisibility(View.GONE);
        } else {
            // Without a bean the screen is filled from orderInfor, which onCreate read in every
            // mode.
            initDate();
        }
    }

    /**
     * Fills the screen from orderInfor. The release time is always written. With type "pay",
     * reached only through initPayViewDate when the bean is null, only the action rows are set.
     * Otherwise payStatus picks the rows and label, and the price, first photo, title, content and
     * user are filled from orderInfor.TRIPSHARING.
     */
    private void initDate() {
        // orderInfor.createTime is divided by 1000 before formatting, the same as on the other two
        // paths.
        String cTime = DateUtils.second2Str((orderInfor.createTime) / 1000, DateUtils.TIME_FORMAT_ONE);
        tvReleaseTime.setText(cTime);
        // Any payStatus other than "2" to "7" leaves stv empty and the rows as the layout set
        // them.
        String stv = "";
        // Logs the payStatus that selects the branch below.
        Debuglog.i("买家订单状态","orderInfor.payStatus====="+orderInfor.payStatus);
        if (type.equals("pay")) {
            llConfirmFinish.setVisibility(View.VISIBLE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.VISIBLE);
            stv = getString(com.dorlanor.R.string.sSharingStatus3);
        } else {

            // Status "2" is the only state with cancel and pay visible. The cancel row's text is
            // switched to the cancel-order string to match.
            if (orderInfor.payStatus.equals("2")) {
                stv = getString(com.dorlanor.R.string.sSharingStatus2);
                llConfirmFinish.setVisibility(View.GONE);
                llCancelPublish.setVisibility(View.VISIBLE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llPay.setVisibility(View.VISIBLE);
                llChatBtn.setVisibility(View.VISIBLE);
                llDelectFinish.setVisibility(View.GONE);
                llMySharing.setVisibility(View.GONE);
                textevewCancel.setText(getText(com.dorlanor.R.string.sCancelOrder));
            }
            // Statuses "3" and "4" set the same rows, confirm and chat, and differ only in the
            // label.
            if (orderInfor.payStatus.equals("3")) {
                llConfirmFinish.setVisibility(View.VISIBLE);
                llCancelPublish.setVisibility(View.GONE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llDelectFinish.setVisibility(View.GONE);
                llChatBtn.setVisibility(View.VISIBLE);
                llMySharing.setVisibility(View.GONE);
                stv = getString(com.dorlanor.R.string.sSharingStatus3);
            }
            if (orderInfor.payStatus.equals("4")) {
                llConfirmFinish.setVisibility(View.VISIBLE);
                llCancelPublish.setVisibility(View.GONE);
                llDelectFinish.setVisibility(View.GONE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llChatBtn.setVisibility(View.VISIBLE);
                llMySharing.setVisibility(View.GONE);
                stv = getString(com.dorlanor.R.string.sSharingStatus4);
            }
            // Statuses "5", "6" and "7" show chat and delete and hide the other rows, matching the
            // push path for those codes.
            if (orderInfor.payStatus.equals("5")) {
                llConfirmFinish.setVisibility(View.GONE);
                llCancelPublish.setVisibility(View.GONE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llChatBtn.setVisibility(View.VISIBLE);
                llDelectFinish.setVisibility(View.VISIBLE);
                llMySharing.setVisibility(View.GONE);
                llMySharing.setVisibility(View.GONE);
                stv = getString(com.dorlanor.R.string.sSharingStatus5);
            }
            if (orderInfor.payStatus.equals("6")) {
                llConfirmFinish.setVisibility(View.GONE);
                llCancelPublish.setVisibility(View.GONE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llChatBtn.setVisibility(View.VISIBLE);
                llDelectFinish.setVisibility(View.VISIBLE);
                llMySharing.setVisibility(View.GONE);
                stv = getString(com.dorlanor.R.string.sSharingStatus6);
            }
            if (orderInfor.payStatus.equals("7")) {
                llConfirmFinish.setVisibility(View.GONE);
                llCancelPublish.setVisibility(View.GONE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llChatBtn.setVisibility(View.VISIBLE);
                llDelectFinish.setVisibility(View.VISIBLE);
                llMySharing.setVisibility(View.GONE);
                stv = getString(com.dorlanor.R.string.sSharingStatus7);
            }
            tvSharingType.setText(stv);

            // sharingPrice is a string in this bean and is parsed to a float before Tools.setPrice
            // formats it with the resolved currency.
            Tools.setPrice(this,tvSharingPrice,Float.parseFloat(orderInfor.TRIPSHARING.sharingPrice),UnitConvert.getCurrencyByStr(orderInfor.TRIPSHARING.currency),false,true,true);


            // photos is already a list here. Only the first entry's thumUrl is loaded, and an
            // empty list leaves the image unset.
            if (orderInfor.TRIPSHARING.photos.size() > 0) {
                String url = orderInfor.TRIPSHARING.photos.get(0).thumUrl;
                ImageLoader.loadImage(mSimpleDraweeView, url);
            }
            tvtitle.setText(orderInfor.TRIPSHARING.sharingName);
            // Content is written only when yourOffer is set. This form has no ": " after the
            // labels and joins the dates with a bare comma.
            if (orderInfor.TRIPSHARING.additionInfo.yourOffer != null) {
                if (orderInfor.TRIPSHARING.additionInfo.yourOffer != null) {
                    if (orderInfor.TRIPSHARING.checkOutDate != null) {
                        tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + orderInfor.TRIPSHARING.checkInDate + "," + getString(com.dorlanor.R.string.sHotelCheckOut) + orderInfor.TRIPSHARING.checkOutDate + "\n" + orderInfor.TRIPSHARING.additionInfo.yourOffer);
                    } else {
                        tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + orderInfor.TRIPSHARING.checkInDate + "\n" + orderInfor.TRIPSHARING.additionInfo.yourOffer);
                    }
                } else {
                    if (orderInfor.TRIPSHARING.checkOutDate != null) {
                        tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + orderInfor.TRIPSHARING.checkInDate + "," + getString(com.dorlanor.R.string.sHotelCheckOut) + orderInfor.TRIPSHARING.checkInDate + "\n");
                    } else {
                        tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + orderInfor.TRIPSHARING.checkInDate);
                    }
                }
            }

            // The user shown is TRIPSHARING.userId, parsed to a long. The lookup runs only when
            // buyerUserId is non-null.
            if (orderInfor.TRIPSHARING.buyerUserId != null) {
                Tools.fillUserInfo(this, Long.parseLong(orderInfor.TRIPSHARING.userId), tvUserName, imgUserPortal, new SetUserInfoCallBack() {
                    @Override
                    public void setUserInfo(String username, String photoUrl, long portalId) {

                    }
                });
            }
        }
    }

    /**
     * Binds every view the loaders use and registers this activity as the click listener on
     * imFabulous and the seven action rows. btnBack is registered separately in onCreate.
     */
    private void initView() {
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.mSimpleDraweeView);
        tvtitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvSharingPrice = (TextView) findViewById(R.id.tv_sharing_price);
        tvReleaseTime = (TextView) findViewById(R.id.tv_release_time);
        tvSharingType = (TextView) findViewById(R.id.tv_sharing_type);
        imageviewStar = (ImageView) findViewById(com.dorlanor.R.id.imageview_star);
        tvReadValue = (TextView) findViewById(R.id.tv_read_value);
        tvLikeValue = (TextView) findViewById(R.id.tv_like_value);
        imgUserPortal = (CircleImageView) findViewById(R.id.img_user_portal);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        llMySharing = (LinearLayout) findViewById(R.id.ll_my_sharing);
        imFabulous = (ImageView) findViewById(R.id.im_fabulous);
        llConfirmFinish = (LinearLayout) findViewById(R.id.ll_confirm_finish);
        llCancelPublish = (LinearLayout) findViewById(R.id.ll_cancel_publish);
        llModifyPublish = (LinearLayout) findViewById(R.id.ll_modify_publish);
        llSharePublish = (LinearLayout) findViewById(R.id.ll_share_publish);
        llChatBtn = (LinearLayout) findViewById(R.id.ll_chat_btn);
        llPay = (LinearLayout) findViewById(R.id.ll_pay);
        llDelectFinish = (LinearLayout) findViewById(R.id.ll_delect_finish);
        imFabulous.setOnClickListener(this);
        llConfirmFinish.setOnClickListener(this);
        llCancelPublish.setOnClickListener(this);
        llModifyPublish.setOnClickListener(this);
        llSharePublish.setOnClickListener(this);
        llChatBtn.setOnClickListener(this);
        llPay.setOnClickListener(this);
        llDelectFinish.setOnClickListener(this);
    }

    /**
     * Dispatches clicks by view id. The cancel, confirm and delete cases open the progress dialog
     * before their request and close it in the callbacks. The pay case opens no dialog. Each case
     * picks its sharing id from the active source, and the cases differ in how they do it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            // Cancel always sends orderInfor.id, whatever the mode.
            case R.id.ll_cancel_publish://取消
                DialogShowLogic.showDialog(this, "", false);
                String sharingId = orderInfor.id;
                Map<String, String> params0 = new HashMap<>();
                params0.put("userId", userId);
                params0.put("sharingId", sharingId);
                params0.put("loginId", loginId);


                HttpUtiils.queryTripSharingBuyersCancel(params0, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Debuglog.i("SharingDetailActivity", "买家取消sharing访问失败");
                        DialogShowLogic.dimissDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DialogShowLogic.dimissDialog();
                        try {
                            JSONObject rst = new JSONObject(response);
                            String code = rst.getString("code");

                            // Code "1" shows the success toast and closes the screen. "2" and "98"
                            // show the failure toast, and any other code shows nothing. The log
                            // after the try runs for every response, including ones that failed to
                            // parse.
                            if (code.equals("1")) {
                                ToastUtils.showToast(PublishOrderDetailActivity.this,getResources().getString(com.dorlanor.R.string.sAlertDeleteSuccess));
                                finish();
                            }
                            if (code.equals("2")) {
                                ToastUtils.showToast(PublishOrderDetailActivity.this,getResources().getString(com.dorlanor.R.string.sAlertDeleteFail));
                            }
                            if (code.equals("98")) {
                                ToastUtils.showToast(PublishOrderDetailActivity.this,getResources().getString(com.dorlanor.R.string.sAlertDeleteFail));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Debuglog.i("SharingDetailActivity", "买家取消sharing访问成功" + response);
                    }
                });

                break;
            // The buy request always takes its id from orderInfor. It carries a BuyerBuyBean with
            // just that id and order type "TRIPSHARING".
            case R.id.ll_pay://立即支付
                String sharingId2 = orderInfor.id;

                final BuyerBuyBean mBuyerBuyBean = new BuyerBuyBean();
                mBuyerBuyBean.setId(orderInfor.id);
                mBuyerBuyBean.setOrderType("TRIPSHARING");

                Map<String, String> params2 = new HashMap<>();
                params2.put("userId", userId);
                params2.put("sharingId", sharingId2);
                params2.put("loginId", loginId);
                // The BuyerBuyBean is sent as a Gson JSON string under the orderInfo key.
                params2.put("orderInfo", new Gson().toJson(mBuyerBuyBean));

                HttpUtiils.queryTripSharingBuyerBuy(params2, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {


                        // The PayActivity order is built only once the server has replied with
                        // code "1"; onError does nothing, so a failed request never opens payment.
                        try {
                            if (!new JSONObject(response).getString("code").equals("1")) {
                                ToastUtils.showToast(PublishOrderDetailActivity.this,getResources().getString(com.dorlanor.R.string.sSendFailClickAgain));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The total amount below always comes from orderInfor, whatever the mode.
                        String sprice = orderInfor.TRIPSHARING.sharingPrice;


                        ArrayList<NewOrderBean> infos = new ArrayList<>();
                        NewOrderBean mNewOrderBean = new NewOrderBean();
                        // Long.parseLong needs orderInfor.id to be a decimal number string.
                        mNewOrderBean.setId(Long.parseLong(sharingId2));
                        // The converted float is turned into text with "", so a converted value of
                        // 100f is stored as "100.0".
                        float finalSharing = UnitConvert.getShowRmbPrice(Float.parseFloat(sprice), UnitConvert.getCurrencyByStr(orderInfor.TRIPSHARING.currency));
                        mNewOrderBean.setTotalAmount(finalSharing+"");

                        // The currency is fixed to "CNY" whatever the source currency, since both
                        // amounts first pass through UnitConvert.getShowRmbPrice.
                        mNewOrderBean.setCurrency("CNY");
                        mNewOrderBean.setOrderType("TRIPSHARING");
                        float sprice2 ;
                        // The receipt amount follows the active source. Push mode uses the fetched
                        // sharing and needs mMysharingBean to be loaded. "pay" with a bean uses
                        // the bean, and everything else uses orderInfor, the same as the total.
                        if(pushType.equals("push")){
                             sprice2 = UnitConvert.getShowRmbPrice(Float.parseFloat(mMysharingBean.sharingObjs.get(0).sharingPrice), UnitConvert.getCurrencyByStr(mMysharingBean.sharingObjs.get(0).currency));
                        }else {
                            if(type.equals("pay") && mTripSharBean != null){
                                sprice2 = UnitConvert.getShowRmbPrice(mTripSharBean.getSharingPrice(),UnitConvert.getCurrencyByStr(mTripSharBean.getCurrency()));
                            }else {
                                sprice2 = UnitConvert.getShowRmbPrice(Float.parseFloat(orderInfor.TRIPSHARING.sharingPrice), UnitConvert.getCurrencyByStr(orderInfor.TRIPSHARING.currency));
                            }
                        }

                        mNewOrderBean.setReceiptAmount(sprice2+"");
                        infos.add(mNewOrderBean);

                        // The one-element list is passed through the Serializable overload of
                        // putExtra, so NewOrderBean has to serialize for PayActivity to receive
                        // it.
                        Intent intent = new Intent(PublishOrderDetailActivity.this, PayActivity.class);
                        //将List传到你想到的地方
                        intent.putExtra("list", infos);
                        startActivity(intent);
                    }
                });

                break;

            // The confirm id depends on the mode: pushSharingId in push mode, the bean's oid with
            // type "pay" and a non-null bean, and orderInfor.id otherwise.
            case R.id.ll_confirm_finish://买家确认
                DialogShowLogic.showDialog(this, "", false);
                String sharingId3;
                if(pushType.equals("push")){
                    sharingId3 = pushSharingId;
                }else {
                    if(type.equals("pay") && mTripSharBean != null){
                        sharingId3 = mTripSharBean.getOid()+"";
                    }else {
                        sharingId3 = orderInfor.id;
                    }
                }
                Map<String, String> params1 = new HashMap<>();
                params1.put("userId", userId);
                params1.put("sharingId", sharingId3);
                params1.put("loginId", loginId);
                // Logs the exact userId, sharingId and loginId sent with the confirm request.
                Debuglog.i("SharingDetailActivity", "买家确认sharing访问参数userId" + userId + "sharingId" + sharingId3 + "loginId" + loginId);
                HttpUtiils.queryTripSharingBuyersConfirmed(params1, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DialogShowLogic.dimissDialog();
                        Debuglog.i("SharingDetailActivity", "买家确认sharing访问失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DialogShowLogic.dimissDialog();
                        Debuglog.i("SharingDetailActivity", "卖家确认sharing访问成功" + response);
                        try {
                            JSONObject rst = new JSONObject(response);
                            String code = rst.getString("code");
                            // On code "1" every action row except chat is hidden and the screen
                            // stays open. The pay row is not touched. Other codes and parse errors
                            // only close the dialog.
                            if (code.equals("1")) {
                                llConfirmFinish.setVisibility(View.GONE);
                                llCancelPublish.setVisibility(View.GONE);
                                llDelectFinish.setVisibility(View.GONE);
                                llModifyPublish.setVisibility(View.GONE);
                                llSharePublish.setVisibility(View.GONE);
                                llMySharing.setVisibility(View.GONE);
                                llChatBtn.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.ll_delect_finish:
                DialogShowLogic.showDialog(this, "", false);
                // On success this case closes the screen without checking the response code. A
                // network error only closes the dialog and keeps the screen.
                String sharingId2_2 = pushType.equals("push") ? pushSharingId : orderInfor.id;
                Map<String, String> params2_2 = new HashMap<>();
                params2_2.put("userId", userId);
                params2_2.put("sharingId", sharingId2_2);
                params2_2.put("loginId", loginId);


                // The request uses the pushed sharing id in push mode, otherwise orderInfor.id.
                HttpUtiils.queryTripSharingBuyersDelete(params2_2, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Debuglog.i("SharingDetailActivity", "买家删除TripSharing记录");
                        DialogShowLogic.dimissDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Debuglog.i("SharingDetailActivity", "买家删除TripSharing记录" + response);
                        DialogShowLogic.dimissDialog();
                        finish();
                    }
                });
                break;
            // The chat target depends on the mode. Push mode reads the first fetched sharing's
            // userId and needs mMysharingBean to be loaded. "pay" with a bean uses
            // getBoobuzInfoBean().getId(). Otherwise TRIPSHARING.userId is parsed from orderInfor.
            case R.id.ll_chat_btn://聊天
                if(pushType.equals("push")){
                    Tools.jump2BoobuzPage(this,Long.parseLong(mMysharingBean.sharingObjs.get(0).userId));
                }else {
                    if(type.equals("pay") && mTripSharBean != null){
                        Tools.jump2BoobuzPage(this,mTripSharBean.getBoobuzInfoBean().getId());
                    }else {
                        Tools.jump2BoobuzPage(this,Long.parseLong(orderInfor.TRIPSHARING.userId));
                    }
                }

                break;
        }
    }
}
