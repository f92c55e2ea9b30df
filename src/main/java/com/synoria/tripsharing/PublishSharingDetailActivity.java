/*
 * Shows one trip sharing and the actions the viewer may take on it. The sharing comes from the
 * application-wide bean when opened normally, or, when the "pushType" extra is "push", from a
 * server query for the "sharingId" extra. Both paths fill the same views and pick which action
 * rows are visible from the sharing's status, "1" to "7". All taps go through onClick: modify
 * opens an editor chosen by sharing type, share shows a WeChat dialog, and confirm and delete call
 * the server. Like taps only change a local counter and flag, and onDestroy sends the one like or
 * unlike request that results.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.tripsharing.bean.MysharingBean;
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
import com.synoria.views.ShareAppDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the single onClick method serves the back button, the
 * like icon and every action row registered in initView.
 */
public class PublishSharingDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private SimpleDraweeView mSimpleDraweeView;
    private ImageView imageviewStar, btnBack;
    private TextView tvReleaseTime;
    private TextView tvSharingType;
    private TextView textviewDelet;
    private TextView tvtitle;
    private TextView tvContent;
    private TextView tvSharingPrice;
    private TextView tvUserName;
    private TextView tvReadValue;
    private TextView tvLikeValue;
    private CircleImageView imgUserPortal;
    private LinearLayout llOtherSharing, llMySharing;
    private LinearLayout llConfirmFinish, llCancelPublish, llModifyPublish, llSharePublish, llChatBtn, llPay, llDelectFinish;
    private ImageView imFabulous;
    /**
     * The sharing that the screen shows and acts on. onCreate takes it from the application bean,
     * and in push mode initPushView replaces it with the first fetched result. The share, delete
     * and modify handlers read it.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    /**
     * The whole parsed response of the push query. It is only set in push mode, and the chat
     * handler reads buyerUserId from its first element in that mode.
     */
    private MysharingBean mMysharingBean;
    /**
     * Must be present in the intent: onCreate, onDestroy and the confirm and chat handlers all
     * call equals on it.
     */
    private String pushType;
    private String pushSharingId;
    /**
     * Parsed from the sharing's additionInfo JSON text. Its yourOffer feeds both the on-screen
     * content and the share text, and its star picks the star drawable.
     */
    private MysharingBean.AdditionInfo mAdditionInfo;
    private MarqueeTextView TopBarTitle;

    /**
     * User ids taken from the "u" field of each likedUserIds entry, stored as strings so they can
     * be compared with userId when the like icon is tapped.
     */
    private List<String> isLikeList;
    /**
     * Both are kept as strings by appending "" to the stored values, because they go straight into
     * request parameter maps and into isLikeList.contains.
     */
    private String userId, loginId;
    /**
     * Whether the current user was in isLikeList at the latest like tap; onDestroy sends an unlike
     * request when this is true and a like request otherwise.
     */
    private boolean isLike;
    /**
     * True after an odd number of like taps and false after an even number. onDestroy sends a
     * request only when it is true, so two taps cancel out and nothing is sent.
     */
    private boolean isChangeLike = false;
    private ShareAppDialog dialog;
    /**
     * Full-size photo url used as the share thumbnail. The share handler sets it from the last
     * photo's "url" field, and it is loaded as a 50 by 50 bitmap.
     */
    String thumUrl = "";
    /**
     * Text sent with a WeChat share, rebuilt by the share dialog listener on each button press.
     */
    String shareContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_detail);
        // The ids are read before either fill path runs, since onDestroy and every server call in
        // onClick put them in their parameters.
        userId = SettingUtil.getInstance().getUserId() + "";
        loginId = SettingUtil.getInstance().getLoginId() + "";
        // In normal mode this bean must already be set on the application; initDate dereferences
        // it at once and would throw on null.
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        mContext = this;
        // Views have to be bound first, because both initPushView and initDate write into them.
        initView();
        pushType = getIntent().getStringExtra("pushType");
        pushSharingId = getIntent().getStringExtra("sharingId");
        // Push mode fetches the sharing asynchronously; the other mode fills the screen at once
        // from the bean.
        if (pushType.equals("push")) {
            initPushView();
        } else {
            initDate();
        }
    }

    /**
     * Fetches one sharing by id while a blocking progress dialog shows. When the response code is
     * "1" and the list is not empty, it fills the screen much as initDate does. The dialog is
     * dismissed on both success and error, and an error leaves the screen unfilled.
     */
    private void initPushView() {
        DialogShowLogic.showDialog(this, "", false);
        Map<String, String> params = new HashMap<>();
        // The server takes a JSON array of ids as text, so an id of 42 is sent as "[42]".
        String sharingJson = "[" + pushSharingId + "]";
        params.put("sharingIds", sharingJson);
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
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the string code "1" counts as success; any other code does nothing, and
                    // a response that is not JSON is caught at the end and only printed.
                    String code = jsonObject.getString("code");
                    if (code.equals("1")) {
                        Gson gson = new Gson();
                        mMysharingBean = gson.fromJson(response, MysharingBean.class);

                        // An empty result list leaves the screen as initView left it, with no
                        // message.
                        if (mMysharingBean.sharingObjs.size() != 0) {
                            // The fetched sharing is the one that delete, share and modify (whose
                            // editor reads the application's bean) act on.
                            msharingObjsBean = mMysharingBean.sharingObjs.get(0);
                            SynoriaApplication.setmApplicationSharingObjsBean(msharingObjsBean);
                            // The else branch of this check shows the failure toast, so a fetched
                            // sharing without additionInfo shows that toast and fills nothing.
                            if (mMysharingBean.sharingObjs.get(0).additionInfo != null) {
                                mAdditionInfo = new Gson().fromJson(mMysharingBean.sharingObjs.get(0).additionInfo, MysharingBean.AdditionInfo.class);

                                // createTime is divided by 1000 before second2Str, so it is read
                                // as milliseconds; integer division drops the rest, so 12,345
                                // becomes 12 seconds.
                                String movieTime = DateUtils.second2Str(mMysharingBean.sharingObjs.get(0).createTime / 1000, DateUtils.TIME_FORMAT_ONE);
                                tvReleaseTime.setText(movieTime);
                                String sharingType = "";
                                // Each status has its own if, and the values are distinct strings,
                                // so at most one branch runs. Each branch sets the visibility of
                                // the rows it names and the status label. A status outside "1" to
                                // "7" keeps the layout's default visibility and an empty label.
                                if (mMysharingBean.sharingObjs.get(0).status.equals("1")) {
                                    // Status "1" is the only case that shows the own-sharing panel
                                    // with modify, share and delete, and it relabels the delete
                                    // row with the cancel-publish text.
                                    llConfirmFinish.setVisibility(View.GONE);
                                    llCancelPublish.setVisibility(View.GONE);
                                    llModifyPublish.setVisibility(View.VISIBLE);
                                    llSharePublish.setVisibility(View.VISIBLE);
                                    textviewDelet.setText(getString(com.dorlanor.R.string.sCancelPublish));
                                    llPay.setVisibility(View.GONE);
                                    llChatBtn.setVisibility(View.GONE);
                                    llDelectFinish.setVisibility(View.VISIBLE);
                                    llMySharing.setVisibility(View.VISIBLE);
                                    llOtherSharing.setVisibility(View.GONE);

                                    sharingType = getString(com.dorlanor.R.string.sSharingStatus1);
                                }
                                // Status "2" shows the other-sharing panel with chat only, and
                                // hides delete.
                                if (mMysharingBean.sharingObjs.get(0).status.equals("2")) {
                                    llConfirmFinish.setVisibility(View.GONE);
                                    llCancelPublish.setVisibility(View.GONE);
                                    llModifyPublish.setVisibility(View.GONE);
                                    llSharePublish.setVisibility(View.GONE);
                                    llPay.setVisibility(View.GONE);
                                    llChatBtn.setVisibility(View.VISIBLE);
                                    llDelectFinish.setVisibility(View.GONE);
                                    llMySharing.setVisibility(View.GONE);
                                    llOtherSharing.setVisibility(View.VISIBLE);
                                    sharingType = getString(com.dorlanor.R.string.sSharingStatus2);
                                }
                                // Status "3" is the only case that shows the confirm row, together
                                // with chat.
                                if (mMysharingBean.sharingObjs.get(0).status.equals("3")) {
                                    llConfirmFinish.setVisibility(View.VISIBLE);
                                    llCancelPublish.setVisibility(View.GONE);
                                    llModifyPublish.setVisibility(View.GONE);
                                    llSharePublish.setVisibility(View.GONE);
                                    llDelectFinish.setVisibility(View.GONE);
                                    llChatBtn.setVisibility(View.VISIBLE);
                                    llMySharing.setVisibility(View.GONE);
                                    llOtherSharing.setVisibility(View.VISIBLE);
                                    sharingType = getString(com.dorlanor.R.string.sSharingStatus3);
                                }
                                // Status "4" shows chat only, like status "2", but it leaves llPay
                                // as the layout set it.
                                if (mMysharingBean.sharingObjs.get(0).status.equals("4")) {
                                    llConfirmFinish.setVisibility(View.GONE);
                                    llCancelPublish.setVisibility(View.GONE);
                                    llDelectFinish.setVisibility(View.GONE);
                                    llModifyPublish.setVisibility(View.GONE);
                                    llSharePublish.setVisibility(View.GONE);
                                    llMySharing.setVisibility(View.GONE);
                                    llOtherSharing.setVisibility(View.VISIBLE);
                                    llChatBtn.setVisibility(View.VISIBLE);
                                    sharingType = getString(com.dorlanor.R.string.sSharingStatus4);
                                }
                                // Statuses "5", "6" and "7" show chat and delete; the delete
                                // handler sends its request only for these and for "1".
                                if (mMysharingBean.sharingObjs.get(0).status.equals("5")) {
                                    llConfirmFinish.setVisibility(View.GONE);
                                    llCancelPublish.setVisibility(View.GONE);
                                    llModifyPublish.setVisibility(View.GONE);
                                    llSharePublish.setVisibility(View.GONE);
                                    llChatBtn.setVisibility(View.VISIBLE);
                                    llMySharing.setVisibility(View.GONE);
                                    llOtherSharing.setVisibility(View.VISIBLE);
                                    llDelectFinish.setVisibility(View.VISIBLE);
                                    sharingType = getString(com.dorlanor.R.string.sSharingStatus5);
                                }
                                if (mMysharingBean.sharingObjs.get(0).status.equals("6")) {
                                    llConfirmFinish.setVisibility(View.GONE);
                                    llCancelPublish.setVisibility(View.GONE);
                                    llModifyPublish.setVisibility(View.GONE);
                                    llSharePublish.setVisibility(View.GONE);
                                    llMySharing.setVisibility(View.GONE);
                                    llOtherSharing.setVisibility(View.VISIBLE);
                                    llChatBtn.setVisibility(View.VISIBLE);
                                    llDelectFinish.setVisibility(View.VISIBLE);
                                    sharingType = getString(com.dorlanor.R.string.sSharingStatus6);
                                }
                                if (mMysharingBean.sharingObjs.get(0).status.equals("7")) {
                                    llConfirmFinish.setVisibility(View.GONE);
                                    llCancelPublish.setVisibility(View.GONE);
                                    llModifyPublish.setVisibility(View.GONE);
                                    llMySharing.setVisibility(View.GONE);
                                    llOtherSharing.setVisibility(View.VISIBLE);
                                    llSharePublish.setVisibility(View.GONE);
                                    llChatBtn.setVisibility(View.VISIBLE);
                                    llDelectFinish.setVisibility(View.VISIBLE);
                                    sharingType = getString(com.dorlanor.R.string.sSharingStatus7);
                                }
                                tvSharingType.setText(sharingType);

                                // This plain text is replaced at once by Tools.setPrice.
                                // sharingPrice must parse as a float, for example "12.5", or
                                // parseFloat throws inside the response handler.
                                tvSharingPrice.setText(mMysharingBean.sharingObjs.get(0).sharingPrice);
                                Tools.setPrice(PublishSharingDetailActivity.this, tvSharingPrice,
                                        Float.parseFloat(mMysharingBean.sharingObjs.get(0).sharingPrice),
                                        UnitConvert.getCurrencyByStr(mMysharingBean.sharingObjs.get(0).currency),
                                        false, true, true);

                                // photos is JSON array text. The loop overwrites url on every
                                // entry, so the last photo's "thumUrl" wins, for example the third
                                // of three. If parsing fails partway, the value found so far, or
                                // "" if none, is still loaded.
                                if (mMysharingBean.sharingObjs.get(0).photos != null) {
                                    String url = "";
                                    try {
                                        JSONArray photos = new JSONArray(mMysharingBean.sharingObjs.get(0).photos);
                                        for (int i = 0; i < photos.length(); i++) {
                                            JSONObject jsonObject2 = photos.getJSONObject(i);
                                            url = (String) jsonObject2.get("thumUrl");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    ImageLoader.loadImage(mSimpleDraweeView, url);
                                }
                                tvtitle.setText(mMysharingBean.sharingObjs.get(0).sharingName);

                                // The content joins check-in and check-out text with the offer on
                                // a new line. With no check-out date it falls back to a shorter
                                // form.
                                if (mAdditionInfo != null) {
                                    if (mAdditionInfo.yourOffer != null) {
                                        if (mMysharingBean.sharingObjs.get(0).checkOutDate != null) {
                                            tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + mMysharingBean.sharingObjs.get(0).checkInDate + ", " +
                                                    getString(com.dorlanor.R.string.sHotelCheckOut) + ": " + mMysharingBean.sharingObjs.get(0).checkOutDate + "\n" +
                                                    mAdditionInfo.yourOffer);
                                        } else {
                                            tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + "\n" +
                                                    mAdditionInfo.yourOffer);
                                        }

                                    } else {
                                        if (mMysharingBean.sharingObjs.get(0).checkOutDate != null) {
                                            tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + mMysharingBean.sharingObjs.get(0).checkInDate + ", " +
                                                    getString(com.dorlanor.R.string.sHotelCheckOut) + ": " + mMysharingBean.sharingObjs.get(0).checkOutDate);
                                        } else {
                                            tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn));

                                        }

                                    }
                                }
                                // The star view is hidden here. Below, only its image source is
                                // chosen, for star "1" to "5"; any other value leaves the image
                                // unchanged.
                                imageviewStar.setVisibility(View.GONE);
                                String star = mAdditionInfo.star;
                                if (star != null) {
                                    if (star.equals("1")) {
                                        imageviewStar.setImageResource(com.dorlanor.R.drawable.icon_star1);
                                    } else if (star.equals("2")) {
                                        imageviewStar.setImageResource(com.dorlanor.R.drawable.icon_star2);
                                    } else if (star.equals("3")) {
                                        imageviewStar.setImageResource(com.dorlanor.R.drawable.icon_star3);
                                    } else if (star.equals("4")) {
                                        imageviewStar.setImageResource(com.dorlanor.R.drawable.icon_star4);
                                    } else if (star.equals("5")) {
                                        imageviewStar.setImageResource(com.dorlanor.R.drawable.icon_star5);
                                    }
                                }

                                // Status "1" shows the read and like counts. For any other status
                                // the buyer's name and portrait are filled in, which needs
                                // buyerUserId to parse as a long. The callback is empty because
                                // fillUserInfo writes the two views itself.
                                if (mMysharingBean.sharingObjs.get(0).status.equals("1")) {
                                    tvReadValue.setText(mMysharingBean.sharingObjs.get(0).readNum);
                                    tvLikeValue.setText(mMysharingBean.sharingObjs.get(0).likeNum);
                                } else {
                                    if (mMysharingBean.sharingObjs.get(0).buyerUserId != null) {
                                        Tools.fillUserInfo(PublishSharingDetailActivity.this, Long.parseLong(mMysharingBean.sharingObjs.get(0).buyerUserId), tvUserName, imgUserPortal, new SetUserInfoCallBack() {
                                            @Override
                                            public void setUserInfo(String name, String url, long userId) {

                                            }
                                        });
                                    }
                                }

                                // The list is rebuilt from scratch. For example, [{"u":7},{"u":9}]
                                // gives "7" and "9", which the like tap then compares with userId.
                                isLikeList = new ArrayList<>();
                                if (mMysharingBean.sharingObjs.get(0).likedUserIds != null) {
                                    try {
                                        JSONArray photos = new JSONArray(mMysharingBean.sharingObjs.get(0).likedUserIds);
                                        for (int i = 0; i < photos.length(); i++) {
                                            JSONObject jsonObject1 = photos.getJSONObject(i);
                                            isLikeList.add(jsonObject1.get("u") + "");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                            } else {
                                // Shown when the first result has no additionInfo, not when the
                                // request itself fails.
                                ToastUtils.showToast(PublishSharingDetailActivity.this, getResources().getString(com.dorlanor.R.string.sSendFailClickAgain));
                            }


                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fills the screen synchronously from msharingObjsBean with the same status, price, photo,
     * content, counter and liked-user rules as the push path.
     */
    private void initDate() {

        // If additionInfo is null, Gson returns null here, and the content block below is skipped
        // by its null check.
        mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);

        String movieTime = DateUtils.second2Str(msharingObjsBean.createTime / 1000, DateUtils.TIME_FORMAT_ONE);
        tvReleaseTime.setText(movieTime);
        String sharingType = "";
        // Same status table as in initPushView: only "1" shows the own-sharing panel, and only "3"
        // shows confirm.
        if (msharingObjsBean.status.equals("1")) {
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.VISIBLE);
            llSharePublish.setVisibility(View.VISIBLE);
            llPay.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.VISIBLE);
            textviewDelet.setText(getString(com.dorlanor.R.string.sCancelPublish));
            llMySharing.setVisibility(View.VISIBLE);
            llOtherSharing.setVisibility(View.GONE);

            sharingType = getString(com.dorlanor.R.string.sSharingStatus1);
        }
        if (msharingObjsBean.status.equals("2")) {
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llPay.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.VISIBLE);
            llDelectFinish.setVisibility(View.GONE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            sharingType = getString(com.dorlanor.R.string.sSharingStatus2);
        }
        if (msharingObjsBean.status.equals("3")) {
            llConfirmFinish.setVisibility(View.VISIBLE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.VISIBLE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            sharingType = getString(com.dorlanor.R.string.sSharingStatus3);
        }
        if (msharingObjsBean.status.equals("4")) {
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            llChatBtn.setVisibility(View.VISIBLE);
            sharingType = getString(com.dorlanor.R.string.sSharingStatus4);
        }
        if (msharingObjsBean.status.equals("5")) {
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.VISIBLE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            llDelectFinish.setVisibility(View.VISIBLE);
            sharingType = getString(com.dorlanor.R.string.sSharingStatus5);
        }
        if (msharingObjsBean.status.equals("6")) {
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            llChatBtn.setVisibility(View.VISIBLE);
            llDelectFinish.setVisibility(View.VISIBLE);
            sharingType = getString(com.dorlanor.R.string.sSharingStatus6);
        }
        if (msharingObjsBean.status.equals("7")) {
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            llSharePublish.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.VISIBLE);
            llDelectFinish.setVisibility(View.VISIBLE);
            sharingType = getString(com.dorlanor.R.string.sSharingStatus7);
        }
        tvSharingType.setText(sharingType);

        // Formats the price in the sharing's currency; sharingPrice must parse as a float or
        // onCreate throws.
        Tools.setPrice(this, tvSharingPrice,
                Float.parseFloat(msharingObjsBean.sharingPrice),
                UnitConvert.getCurrencyByStr(msharingObjsBean.currency),
                false, true, true);
        // As in the push path, the last photo's "thumUrl" is the one loaded; on a parse error the
        // url found so far, or "", is used.
        if (msharingObjsBean.photos != null) {
            String url = "";
            try {
                JSONArray photos = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < photos.length(); i++) {
                    JSONObject jsonObject = photos.getJSONObject(i);
                    url = (String) jsonObject.get("thumUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ImageLoader.loadImage(mSimpleDraweeView, url);
        }
        tvtitle.setText(msharingObjsBean.sharingName);
        // Unlike the push path, every form here includes the check-in date after the label.
        if (mAdditionInfo != null) {
            if (mAdditionInfo.yourOffer != null) {
                if (msharingObjsBean.checkOutDate != null) {
                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + msharingObjsBean.checkInDate + ", " +
                            getString(com.dorlanor.R.string.sHotelCheckOut) + ": " + msharingObjsBean.checkOutDate + "\n" +
                            mAdditionInfo.yourOffer);
                } else {
                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + msharingObjsBean.checkInDate + "\n" +
                            mAdditionInfo.yourOffer);
                }

            } else {
                if (msharingObjsBean.checkOutDate != null) {
                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + msharingObjsBean.checkInDate + ", " +
                            getString(com.dorlanor.R.string.sHotelCheckOut) + ": " + msharingObjsBean.checkOutDate + "\n");
                } else {
                    tvContent.setText(getString(com.dorlanor.R.string.sHotelCheckIn) + ": " + msharingObjsBean.checkInDate);

                }

            }
        }

        // The read and like counters are filled only for status "1". The like tap parses
        // tvLikeValue as an int, so it relies on this text being numeric.
        if (msharingObjsBean.status.equals("1")) {
            tvReadValue.setText(msharingObjsBean.readNum);
            tvLikeValue.setText(msharingObjsBean.likeNum);
        } else {
            if (msharingObjsBean.buyerUserId != null) {
                Tools.fillUserInfo(this, Long.parseLong(msharingObjsBean.buyerUserId), tvUserName, imgUserPortal, new SetUserInfoCallBack() {
                    @Override
                    public void setUserInfo(String name, String url, long userId) {

                    }
                });
            }
        }

        // Rebuilt on every fill so isLikeList is never null after initDate runs, even when
        // likedUserIds is null or fails to parse.
        isLikeList = new ArrayList<>();
        if (msharingObjsBean.likedUserIds != null) {
            try {
                JSONArray photos = new JSONArray(msharingObjsBean.likedUserIds);
                for (int i = 0; i < photos.length(); i++) {
                    JSONObject jsonObject = photos.getJSONObject(i);
                    isLikeList.add(jsonObject.get("u") + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Binds every view. Ids come from two resource classes, this module's R and com.dorlanor.R, so
     * each id must exist in the layout set by onCreate. Registers this activity as the click
     * listener for back, the like icon and the action rows.
     */
    private void initView() {
        mSimpleDraweeView = (SimpleDraweeView) this.findViewById(R.id.mSimpleDraweeView);
        btnBack = (ImageView) findViewById(com.dorlanor.R.id.btnBack);
        btnBack.setOnClickListener(this);
        TopBarTitle = (MarqueeTextView) findViewById(com.dorlanor.R.id.top_bar_title);
        // The top bar title is fixed text, the same for every sharing.
        TopBarTitle.setText(getResources().getText(com.dorlanor.R.string.sShareingDetail));
        tvtitle = (TextView) this.findViewById(R.id.tv_title);
        tvContent = (TextView) this.findViewById(R.id.tv_content);
        tvSharingPrice = (TextView) findViewById(R.id.tv_sharing_price);
        tvReleaseTime = (TextView) findViewById(R.id.tv_release_time);
        tvSharingType = (TextView) findViewById(R.id.tv_sharing_type);
        imageviewStar = (ImageView) findViewById(com.dorlanor.R.id.imageview_star);
        tvReadValue = (TextView) findViewById(R.id.tv_read_value);
        tvLikeValue = (TextView) findViewById(R.id.tv_like_value);
        imgUserPortal = (CircleImageView) this.findViewById(R.id.img_user_portal);
        tvUserName = (TextView) this.findViewById(R.id.tv_user_name);
        llOtherSharing = (LinearLayout) this.findViewById(R.id.ll_other_sharing);
        llMySharing = (LinearLayout) findViewById(R.id.ll_my_sharing);
        imFabulous = (ImageView) this.findViewById(R.id.im_fabulous);
        llConfirmFinish = (LinearLayout) this.findViewById(R.id.ll_confirm_finish);
        llCancelPublish = (LinearLayout) this.findViewById(R.id.ll_cancel_publish);
        llModifyPublish = (LinearLayout) this.findViewById(R.id.ll_modify_publish);
        llSharePublish = (LinearLayout) this.findViewById(R.id.ll_share_publish);
        llChatBtn = (LinearLayout) this.findViewById(R.id.ll_chat_btn);
        llPay = (LinearLayout) this.findViewById(R.id.ll_pay);
        llDelectFinish = (LinearLayout) this.findViewById(R.id.ll_delect_finish);
        textviewDelet = (TextView) this.findViewById(R.id.textview_delet);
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
     * Sends the pending like change, if any, once the screen closes. The request is asynchronous
     * and its result is only logged, so a failure is never shown to the user. For example, a user
     * already in isLikeList who tapped once has isLike true and isChangeLike true, which sends the
     * cancel-like request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // Push mode uses the id from the intent; otherwise the bean's oid is used, so the bean
        // must still be set here.
        if (pushType.equals("push")) {
            params.put("sharingId", pushSharingId);
        } else {
            params.put("sharingId", msharingObjsBean.oid);
        }
        // isLike holds the state before the tap, so a user who had liked it is sent an unlike, and
        // anyone else is sent a like.
        if (isChangeLike) {
            if (isLike) {
                HttpUtiils.queryTripSharingCancleLFabulous(params, new StringCallback() {//取消点赞
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Debuglog.i("SharingDetailActivity", "卖家取消点赞数据访问失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Debuglog.i("SharingDetailActivity", "卖家取消点赞数据访问成功" + response);
                    }
                });

            } else {
                HttpUtiils.queryTripSharingFabulous(params, new StringCallback() {//点赞
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Debuglog.i("SharingDetailActivity", "卖家点赞数据访问失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Debuglog.i("SharingDetailActivity", "卖家点赞数据访问成功" + response);
                    }
                });

            }
        }

    }

    /**
     * Dispatches on the clicked view's id. Some ids come from com.dorlanor.R, others from this
     * module's R.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.btnBack:
                this.finish();
                break;
            // sharingType must parse as an int or this throws. Values 1 to 14 each open their own
            // editor with "isModify" set to "yes"; any other value opens nothing. In every case
            // the activity then finishes, so returning from the editor does not land here again.
            case R.id.ll_modify_publish:    //modify
                switch (Integer.parseInt(msharingObjsBean.sharingType)) {
                    //SHARING_TYPE_HOTEL = 1
                    case 1:
                        Intent intent1 = new Intent(PublishSharingDetailActivity.this, PublishHotelSharingActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("isModify", "yes");
                        intent1.putExtras(bundle1);
                        startActivity(intent1);
                        break;
                    //SHARING_TYPE_RESORT = 2
                    case 2:
                        Intent intent2 = new Intent(PublishSharingDetailActivity.this, PublishResortSharingActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("isModify", "yes");
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                        break;
                    //SHARING_TYPE_APARTMENT = 3
                    case 3:
                        Intent intent3 = new Intent(PublishSharingDetailActivity.this, PublishApartmentSharingActivity.class);
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("isModify", "yes");
                        intent3.putExtras(bundle3);
                        startActivity(intent3);
                        break;
                    //SHARING_TYPE_VISITTOUR = 4
                    case 4:
                        Intent intent4 = new Intent(PublishSharingDetailActivity.this, PublishVisitTourSharingActivity.class);
                        Bundle bundle4 = new Bundle();
                        bundle4.putString("isModify", "yes");
                        intent4.putExtras(bundle4);
                        startActivity(intent4);
                        break;
                    //SHARING_TYPE_TOURGUIDE = 5
                    case 5:
                        Intent intent5 = new Intent(PublishSharingDetailActivity.this, PublishTourGuideSharingActivity.class);
                        Bundle bundle5 = new Bundle();
                        bundle5.putString("isModify", "yes");
                        intent5.putExtras(bundle5);
                        startActivity(intent5);
                        break;
                    //SHARING_TYPE_CAMPING = 6
                    case 6:
                        Intent intent6 = new Intent(PublishSharingDetailActivity.this, PublishCampingSharingActivity.class);
                        Bundle bundle6 = new Bundle();
                        bundle6.putString("isModify", "yes");
                        intent6.putExtras(bundle6);
                        startActivity(intent6);
                        break;
                    //SHARING_TYPE_CARRENTAL = 7
                    case 7:
                        Intent intent7 = new Intent(PublishSharingDetailActivity.this, PublishCarRentalSharingActivity.class);
                        Bundle bundle7 = new Bundle();
                        bundle7.putString("isModify", "yes");
                        intent7.putExtras(bundle7);
                        startActivity(intent7);
                        break;
                    //SHARING_TYPE_CARPOOLING = 8
                    case 8:
                        Intent intent8 = new Intent(PublishSharingDetailActivity.this, PublishCarPoolingSharingActivity.class);
                        Bundle bundle8 = new Bundle();
                        bundle8.putString("isModify", "yes");
                        intent8.putExtras(bundle8);
                        startActivity(intent8);
                        break;
                    //SHARING_TYPE_TAXICARDRIVER = 9
                    case 9:
                        Intent intent9 = new Intent(PublishSharingDetailActivity.this, PublishTaxiCarDriverSharingActivity.class);
                        Bundle bundle9 = new Bundle();
                        bundle9.putString("isModify", "yes");
                        intent9.putExtras(bundle9);
                        startActivity(intent9);
                        break;
                    //SHARING_TYPE_SHOPTOUR = 10
                    case 10:
                        Intent intent10 = new Intent(PublishSharingDetailActivity.this, PublishShopTourSharingActivity.class);
                        Bundle bundle10 = new Bundle();
                        bundle10.putString("isModify", "yes");
                        intent10.putExtras(bundle10);
                        startActivity(intent10);
                        break;
                    //SHARING_TYPE_RESTAURANT = 11
                    case 11:
                        Intent intent11 = new Intent(PublishSharingDetailActivity.this, PublishRestaurantSharingActivity.class);
                        Bundle bundle11 = new Bundle();
                        bundle11.putString("isModify", "yes");
                        intent11.putExtras(bundle11);
                        startActivity(intent11);
                        break;
                    //SHARING_TYPE_BAR = 12
                    case 12:
                        Intent intent12 = new Intent(PublishSharingDetailActivity.this, PublishBarSharingActivity.class);
                        Bundle bundle12 = new Bundle();
                        bundle12.putString("isModify", "yes");
                        intent12.putExtras(bundle12);
                        startActivity(intent12);
                        break;
                    //SHARING_TYPE_CLUB = 13
                    case 13:
                        Intent intent13 = new Intent(PublishSharingDetailActivity.this, PublishClubSharingActivity.class);
                        Bundle bundle13 = new Bundle();
                        bundle13.putString("isModify", "yes");
                        intent13.putExtras(bundle13);
                        startActivity(intent13);
                        break;

                    //SHARING_TYPE_SPORT = 14
                    case 14:
                        Intent intent14 = new Intent(PublishSharingDetailActivity.this, PublishSportSharingActivity.class);
                        Bundle bundle14 = new Bundle();
                        bundle14.putString("isModify", "yes");
                        intent14.putExtras(bundle14);
                        startActivity(intent14);
                        break;
                }
                this.finish();
                break;
            // The thumbnail for sharing is the last photo's "url" field, not the "thumUrl" shown
            // on screen. It stays "" when there are no photos, and a parse error keeps what was
            // read so far.
            case R.id.ll_share_publish:
                if (msharingObjsBean.photos != null) {
                    try {
                        JSONArray photos = new JSONArray(msharingObjsBean.photos);
                        for (int i = 0; i < photos.length(); i++) {
                            JSONObject jsonObject = photos.getJSONObject(i);
                            thumUrl = (String) jsonObject.get("url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new dialog is built on every tap, and the field keeps only the latest one,
                // which the listener's dismiss calls refer to.
                dialog = new ShareAppDialog(this);
                dialog.show();

                dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
                    @Override
                    public void onClick(int id) {

                        // The share text is built on every dialog button press, cancel included.
                        // Unlike the on-screen content, it puts each label straight before its
                        // date, without ": ".
                        if (mAdditionInfo != null && mAdditionInfo.yourOffer != null) {
                            if (msharingObjsBean.checkOutDate != null) {
                                shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + msharingObjsBean.checkInDate + "," +
                                        getString(com.dorlanor.R.string.sHotelCheckOut) + msharingObjsBean.checkOutDate + "\n" +
                                        mAdditionInfo.yourOffer;
                            } else {
                                shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + msharingObjsBean.checkInDate + "\n" +
                                        mAdditionInfo.yourOffer;
                            }

                        } else {
                            if (msharingObjsBean.checkOutDate != null) {
                                shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + msharingObjsBean.checkInDate + "," +
                                        getString(com.dorlanor.R.string.sHotelCheckOut) + msharingObjsBean.checkOutDate + "\n";
                            } else {
                                shareContent = getString(com.dorlanor.R.string.sHotelCheckIn) + msharingObjsBean.checkInDate;

                            }

                        }


                        // Cancel only dismisses. Both WeChat options first load the thumbnail as a
                        // 50 by 50 bitmap and share in its callback, passing 0 for a friend chat
                        // and 1 for moments. The dialog stays open until the image has loaded.
                        switch (id) {
                            case com.dorlanor.R.id.cancel:
                                dialog.dismiss();
                                break;
                            case R.id.share_wx_friend:
                                ImageLoader.loadImage(mContext, thumUrl, 50, 50, new IResult<Bitmap>() {
                                    @Override
                                    public void onResult(Bitmap bitmap) {
                                        Tools.wechatShareWeb(PublishSharingDetailActivity.this, 0, msharingObjsBean.webPageURL, msharingObjsBean.sharingName, shareContent, bitmap);
                                        dialog.dismiss();
                                    }
                                });

                                break;
                            case R.id.share_wx_moment:
                                ImageLoader.loadImage(mContext, thumUrl, 50, 50, new IResult<Bitmap>() {
                                    @Override
                                    public void onResult(Bitmap bitmap) {
                                        Tools.wechatShareWeb(PublishSharingDetailActivity.this, 1, msharingObjsBean.webPageURL, msharingObjsBean.sharingName, shareContent, bitmap);
                                        dialog.dismiss();
                                    }
                                });
                                break;
                        }

                    }
                });
                break;
            // Confirms the sharing with userId, sharingId and loginId while a progress dialog
            // shows. The sharing id comes from the intent in push mode and from the bean
            // otherwise.
            case R.id.ll_confirm_finish:
                DialogShowLogic.showDialog(this, "", false);
                Map<String, String> paramss = new HashMap<>();
                paramss.put("userId", userId);
                if (!pushType.equals("push")) {
                    paramss.put("sharingId", msharingObjsBean.oid);
                } else {
                    paramss.put("sharingId", pushSharingId);
                }
                paramss.put("loginId", loginId);
                HttpUtiils.queryTripSharingSellerConfirmed(paramss, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Debuglog.i("SharingDetailActivity", "卖家确认sharing访问失败");
                        DialogShowLogic.dimissDialog();
                    }

                    // Any response is treated as success, whatever its code: every action row and
                    // both panels are hidden except chat. An error only dismisses the progress
                    // dialog.
                    @Override
                    public void onResponse(String response, int id) {
                        Debuglog.i("SharingDetailActivity", "卖家确认sharing访问成功" + response);
                        DialogShowLogic.dimissDialog();
                        llConfirmFinish.setVisibility(View.GONE);
                        llCancelPublish.setVisibility(View.GONE);
                        llDelectFinish.setVisibility(View.GONE);
                        llModifyPublish.setVisibility(View.GONE);
                        llSharePublish.setVisibility(View.GONE);
                        llMySharing.setVisibility(View.GONE);
                        llOtherSharing.setVisibility(View.GONE);
                        llChatBtn.setVisibility(View.VISIBLE);

                    }
                });
                break;
            // The delete row sends one of two requests depending on status, always using the
            // bean's oid. Statuses other than "1", "5", "6" and "7" send nothing.
            case R.id.ll_delect_finish:
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                params.put("sharingId", msharingObjsBean.oid);
                params.put("loginId", loginId);
                if (msharingObjsBean.status.equals("5") || msharingObjsBean.status.equals("6") || msharingObjsBean.status.equals("7")) {
                    HttpUtiils.queryTripSharingsellerDelete(params, new StringCallback() {//卖家删除sharing（状态为5（已完成）、6（已取消）、7）
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Debuglog.i("SharingDetailActivity", "卖家删除sharing访问失败（状态为5（已完成）或6（已取消）或7）");
                            ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sDeleteFail));
                        }

                        // On code "1" the activity finishes and then shows the success toast
                        // through mContext. Any other code shows the failure toast, and a non-JSON
                        // body is only printed.
                        @Override
                        public void onResponse(String response, int id) {


                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    Debuglog.i("SharingDetailActivity", "卖家删除sharing访问成功（状态为5（已完成）或6（已取消）或7）" + response);
                                    finish();
                                    ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sDeleteSuccess));

                                } else {
                                    ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sDeleteFail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
                // Status "1" uses a different endpoint, and its result is reported with the
                // cancel-publish texts rather than the delete texts. An error here is only logged.
                if (msharingObjsBean.status.equals("1")) {
                    HttpUtiils.queryTripSharingdeleteTrip(params, new StringCallback() {//卖家删除Sharing（状态为1）
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Debuglog.i("SharingDetailActivity", "卖家删除sharing访问失败");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Debuglog.i("SharingDetailActivity", "卖家删除sharing访问成功" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    Debuglog.i("SharingDetailActivity", "卖家删除sharing访问成功（状态为5（已完成）或6（已取消）或7）" + response);
                                    finish();
                                    ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sCancelSuccess));
                                } else {
                                    ToastUtils.showToast(mContext, getResources().getString(com.dorlanor.R.string.sCancelFail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                break;
            // Each tap flips isChangeLike and moves the shown counter by one, the way onDestroy()
            // will send it. For example, 10 goes to 11 on the first tap and back to 10 on the
            // second, or to 9 first when the user already likes it. The counter text must parse
            // as an int.
            case R.id.im_fabulous:
                // isLikeList never changes while the screen is open, so isLike comes out the same
                // on every tap, and the counter moves in opposite directions on alternate taps.
                isLike = isLikeList.contains(userId);
                if (isChangeLike) {
                    tvLikeValue.setText((Integer.parseInt(tvLikeValue.getText().toString()) + (isLike ? 1 : -1)) + "");
                    isChangeLike = false;
                } else {
                    tvLikeValue.setText((Integer.parseInt(tvLikeValue.getText().toString()) + (isLike ? -1 : 1)) + "");
                    isChangeLike = true;
                }
                break;
            // buyerUserId must parse as a long. In push mode it is read from the first fetched
            // result instead of the bean.
            case R.id.ll_chat_btn:
                if (!pushType.equals("push")) {
                    Tools.jump2BoobuzPage(this, Long.parseLong(msharingObjsBean.buyerUserId));
                } else {
                    Tools.jump2BoobuzPage(this, Long.parseLong(mMysharingBean.sharingObjs.get(0).buyerUserId));
                }

                break;
        }

    }
}
