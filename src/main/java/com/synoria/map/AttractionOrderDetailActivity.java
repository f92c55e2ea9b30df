/*
 * Shows a booked attraction order, loads its detail from a local cache and the server, and routes
 * to the voucher, amendment, cancellation, other-issue and gift screens. onCreate reads the
 * MyOrderBean, wires the views (including a draggable partner button), fills the header, then
 * starts getOrderDetail. getOrderDetail shows the cached detail at once when OrderOperDb has it;
 * otherwise it blocks with a loading dialog and closes the screen if the fetch fails. A successful
 * fetch sets viatorOrderDetailBean and writes it back to the cache; the voucher, amendment and
 * cancellation actions do nothing until that field is set. The floating button's bounds come from
 * the root layout's size callback and are reapplied after configuration changes.
 */
package com.synoria.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.com.google.gson.Gson;
import com.common.utils.CommonConstant;
import com.synoria.bean.viator.OrderItemSummary;
import com.synoria.bean.viator.ViatorOrderDetailBean;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.OrderOperDb;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

public class AttractionOrderDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView nameTv;
    private TextView payStatusTv;
    private ImageView mImageView;
    private TextView contentTv;
    private MyOrderBean bean;
    private View giftLayout;
    private TextView giftTv;
    /**
     * Null until bookPast succeeds. The cached copy loaded in getOrderDetail is never stored here,
     * so the three detail-dependent rows stay inert even when the cache already filled the text.
     */
    private ViatorOrderDetailBean viatorOrderDetailBean;

    // State of the draggable partner button
    private int lastX,lastY;
    /**
     * Drag bounds in pixels, set by the fragment_layout size callback; both stay 0 until that
     * callback fires.
     */
    private int screenWidth,screenHeight;
    public ImageButton alertWinImg;
    /**
     * Largest margins that keep the 60dp button inside the layout. For example, if Tools.dip2px
     * returns 180 for 60, a 1080px-wide layout gives maxLeftMargin 900.
     */
    private int maxLeftMargin,maxTopMargin;
    /**
     * Margins saved when a drag ends. The field stays null until the first ACTION_UP, so
     * onConfigurationChanged does nothing before the button has been touched.
     */
    private RelativeLayout.LayoutParams alertImgBtnParams;
    /**
     * Raw screen position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    private int downX,downY;
    /**
     * True when the last gesture moved at most 5px on each axis. The click listener reads it, and
     * that listener runs after ACTION_UP because onTouch returns false.
     */
    private boolean clickormove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attraction_detail);

        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        bean = (MyOrderBean) intent.getSerializableExtra("MyOrderBean");
    }

    /**
     * Makes the partner button visible with the expedia or viator image and installs drag and tap
     * handling. bExpedia also picks the agreement type sent on tap; initView always passes false.
     */
    public void showFloatButton(final boolean bExpedia){
        alertWinImg = (ImageButton)this.findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        if(bExpedia)
            alertWinImg.setBackgroundResource(R.drawable.partner_expedia);
        else
            alertWinImg.setBackgroundResource(R.drawable.partner_viator);
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int ea = event.getAction();
                switch (ea) {
                case MotionEvent.ACTION_DOWN:

                    // lastX/lastY track the previous event for step-by-step deltas, while
                    // downX/downY keep the gesture's start for the tap test.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:

                    // The delta since the previous event shifts the current bounds. For example, a
                    // view at left 100 whose raw x moves from 300 to 320 gets left 120.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;

                    // Each edge is clamped separately while keeping the view's size. For example,
                    // left -15 on a 180px-wide view becomes left 0, right 180.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }

                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }

                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }

                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }

                    // layout() only moves the view until the next layout pass; ACTION_UP commits
                    // the position into LayoutParams so it persists.
                    v.layout(left, top, right, bottom);

                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:

                    // Displacement is measured from ACTION_DOWN, not from the last move, so a drag
                    // that ends near its start still counts as a click.
                    int x = (int) (event.getRawX() - downX);
                    int y = (int) (event.getRawY() - downY);

                    // A movement of at most 5px counts as a click
                    if (Math.abs(x) <= 5 && Math.abs(y) <= 5) {
                        clickormove = true;
                    } else {
                        clickormove = false;
                    }

                    // Fresh 60dp params replace the button's previous layout params, and the
                    // dragged position becomes its left and top margins.
                    alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(AttractionOrderDetailActivity.this, 60), Tools.dip2px(AttractionOrderDetailActivity.this, 60));
                    alertImgBtnParams.leftMargin = v.getLeft();
                    alertImgBtnParams.topMargin = v.getTop();
                    Debuglog.i("buttonmargin", "onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
                    alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);

                    v.setLayoutParams(alertImgBtnParams);

                    break;
                }

                // Returning false lets the view's own touch handling continue, which is what still
                // delivers the OnClickListener call.
                return false;
            }
        });

        alertWinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only a tap opens UserAgreementActivity, with type 5 for expedia and 6 otherwise.
                if (clickormove) {
                    Intent intent = new Intent(AttractionOrderDetailActivity.this, UserAgreementActivity.class);
                    intent.putExtra("type",bExpedia?5:6);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keep the floating button inside the new bounds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(alertImgBtnParams!=null){
                    int lftMar = alertImgBtnParams.leftMargin;
                    int topMar = alertImgBtnParams.topMargin;
                    Debuglog.i("buttonmargin", "leftMargin="+lftMar+",topMargin="+topMar);
                    // Margins are only pulled down to the maximum. For example, topMargin 1500
                    // with maxTopMargin 900 becomes 900, while 400 stays 400.
                    if (maxTopMargin <= topMar) {
                        alertImgBtnParams.topMargin = maxTopMargin;
                    } else {
                        alertImgBtnParams.topMargin = topMar;
                    }

                    if (maxLeftMargin <= lftMar) {
                        alertImgBtnParams.leftMargin = maxLeftMargin;
                    } else {
                        alertImgBtnParams.leftMargin = lftMar;
                    }
                    Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+alertImgBtnParams.leftMargin+",topMargin="+alertImgBtnParams.topMargin);

                    alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin,
                            alertImgBtnParams.topMargin, 0, 0);

                    alertWinImg.setLayoutParams(alertImgBtnParams);

                }
            }
        }, 100);
    }

    private void initView(){
        TextView topBarTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topBarTitle.setText(com.dorlanor.R.string.sBooking);
        nameTv = (TextView) findViewById(com.dorlanor.R.id.textview_title);
        mImageView = (ImageView) findViewById(R.id.imageview);
        contentTv = (TextView) findViewById(com.dorlanor.R.id.textview_content);
        payStatusTv = (TextView) findViewById(R.id.textview_stutas);
        findViewById(R.id.layout_voucher).setOnClickListener(this);
        findViewById(R.id.layout_amendment).setOnClickListener(this);
        findViewById(R.id.layout_cancellation).setOnClickListener(this);
        findViewById(R.id.layout_issues).setOnClickListener(this);
        giftTv = (TextView) findViewById(com.dorlanor.R.id.textview_boobuz_gift);
        giftLayout = findViewById(R.id.layout_boobuz_gift);
        giftLayout.setOnClickListener(this);

        CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(com.dorlanor.R.id.fragment_layout);
        // Keeps the drag bounds and maximum margins in step with the root layout's current size.
        customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                screenWidth = w;
                screenHeight = h;
                maxLeftMargin = w - Tools.dip2px(AttractionOrderDetailActivity.this, 60);
                maxTopMargin = h - Tools.dip2px(AttractionOrderDetailActivity.this, 60);

            }
        });
        // Shows the button with the viator image and agreement type 6.
        showFloatButton(false);
    }

    private void initData(){
        // The order icon is looked up by resource name at runtime rather than by a compiled id.
        int icon = getResources().getIdentifier("order_2", "drawable", getPackageName());
        mImageView.setImageDrawable(getResources().getDrawable(icon));
        nameTv.setText(bean.getViator().getItemSummaries().get(0).getProductTitle());
        // Removes "amp;" left in the status text, so "&amp;" shows as "&".
        payStatusTv.setText(bean.getViator().getItemSummaries().get(0).getBookingStatus().getText().replace("amp;", ""));
        // A zero total hides the gift row. Otherwise the gift is computed from the total with
        // 0.100000024f and FLOATMUL in the order's currency, with the third flag true, unlike the
        // cancellation screen.
        float price = bean.getViator().getTotalPrice();
        if(price != 0){
            String gift = UnitConvert.getShowPriceWithUnit(Tools.operFloat(price, 0.100000024f, CommonConstant.FLOATMUL), UnitConvert.getCurrencyByStr(bean.getViator().getCurrencyCode()), true, true);
            giftTv.setText(String.format(getString(com.dorlanor.R.string.sBoobuzGift), gift));
            giftTv.setVisibility(View.VISIBLE);
            giftLayout.setVisibility(View.VISIBLE);
        }else {
            giftTv.setVisibility(View.GONE);
            giftLayout.setVisibility(View.GONE);
        }

        // The fetch starts only after the header views are filled.
        getOrderDetail();
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch; each branch sets its own target class.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.layout_boobuz_gift:
                Tools.jump2BoobuzGiftInstruction(this, false);
                break;
            case R.id.layout_voucher:
                if(viatorOrderDetailBean != null) {
                    intent.setClass(this, BrowserActivity.class);
                    // Only the first item's voucher URL is used, and an empty URL leaves the tap
                    // without effect.
                    String url = viatorOrderDetailBean.getItemSummaries().get(0).getVoucherURL();
                    if (!TextUtils.isEmpty(url)) {
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
                break;
            // Amendment and cancellation open the same activity with the same two extras; only the
            // isCancel extra differs.
            case R.id.layout_amendment:
                if(viatorOrderDetailBean != null) {
                    intent.setClass(this, AttractionCancellationActivity.class);
                    intent.putExtra("MyOrderBean", bean);
                    intent.putExtra("ViatorOrderDetailBean", viatorOrderDetailBean);
                    startActivity(intent);
                }
                break;
            case R.id.layout_cancellation:
                if(viatorOrderDetailBean != null) {
                    intent.setClass(this, AttractionCancellationActivity.class);
                    intent.putExtra("MyOrderBean", bean);
                    intent.putExtra("ViatorOrderDetailBean", viatorOrderDetailBean);
                    intent.putExtra("isCancel", true);
                    startActivity(intent);
                }
                break;
            case R.id.layout_issues:
                // Unlike the rows above, this one does not wait for the detail; the MyOrderBean
                // goes under the "AttractionOrderBean" key.
                intent.setClass(this, AttractionOtherIssueActivity.class);
                intent.putExtra("AttractionOrderBean", bean);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getOrderDetail() {
        // The cached detail, keyed by voucher key, decides whether the screen blocks while
        // loading.
        final ViatorOrderDetailBean localItineraryBean = OrderOperDb.getInstance().getViatorDetail(bean.getViator().getVoucherKey());

        if(localItineraryBean == null) {
            // With no cached copy there is nothing to show yet, so a loading dialog is shown, and
            // Back both dismisses it and closes the screen.
            DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sLoading), false);
            DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        finish();
                    }
                    return false;
                }
            });
        }else {
            // Cached text is shown immediately, and the network request below still runs to
            // refresh it.
            if(contentTv != null){
                contentTv.setText(localItineraryBean.getOrderInfo(this));
            }
        }

        HttpServicesImp.getInstance().bookPast(bean.getViator().getVoucherKey(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                Debuglog.i("viator", result);
                try {
                    // The dialog is dismissed first on every successful reply, before any parsing
                    // can fail.
                    DialogShowLogic.dimissDialog();
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    if(TextUtils.equals(code, "200")){
                        // The "response" value is a JSON string parsed a second time, and its
                        // "data" object holds the detail.
                        JSONObject response = new JSONObject(jsonObject.optString("response"));
                        JSONObject data = response.optJSONObject("data");

                        if(data != null){
                            viatorOrderDetailBean = new Gson().fromJson(data.toString(), ViatorOrderDetailBean.class);

                            // Saved under the voucher key from the server's detail, which the next
                            // getOrderDetail cache lookup uses.
                            OrderOperDb.getInstance().saveOrUpdateViatorDetail(viatorOrderDetailBean.getVoucherKey(), viatorOrderDetailBean);
                            if(contentTv != null){
                                contentTv.setText(viatorOrderDetailBean.getOrderInfo(AttractionOrderDetailActivity.this));
                            }
                            // The return skips the fallback below, so the screen stays open with
                            // the fresh text.
                            return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A non-200 code, missing data or a parse error lands here. With no cached copy
                // the screen closes; with one, the cached text stays on screen.
                if(localItineraryBean == null) {
                    DialogShowLogic.dimissDialog();
                    AttractionOrderDetailActivity.this.finish();
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                // A transport failure follows the same rule: the screen closes only when nothing
                // cached was shown.
                if(localItineraryBean == null) {
                    DialogShowLogic.dimissDialog();
                    finish();
                }
                Debuglog.i("viator", result);
            }
        });
    }

}
