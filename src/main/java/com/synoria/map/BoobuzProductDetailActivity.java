/*
 * Shows a swipeable pager of product detail pages for one place, built from the booking-info array
 * in the launching intent. onCreate reads the intent, wires the views, then filters the array down
 * to plain products, picks the starting page by matching the intent's current item, and gives each
 * remaining entry a fragment with its arguments. Page changes hand image auto-play from the old
 * fragment to the new one and update the title. Other code can show a draggable partner button
 * through showFloatButton, and pressing back returns the cart list as the activity result.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.CartOperDb;
import com.synoria.db.FilterOperDb;
import com.synoria.map.adapters.BoobuzProductDetailAdapter;
import com.synoria.map.bean.CartBean;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.BoobuzProductDetailFragment;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BoobuzProductDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    private BoobuzProductDetailAdapter adapter;
    private ViewPager viewPager;
    /**
     * One fragment per entry of productList, in the same order, so a single pager index addresses
     * both lists.
     */
    private List<Fragment> fragmentList;
    /**
     * Index into the unfiltered intent array, used only for the first title.
     */
    private int position;
    private List<POIDetailBookInfoBean> productList;
    /**
     * Index of the starting page within the filtered productList; it stays 0 when no entry matches
     * the intent's current item.
     */
    private int currentPos = 0;
    /**
     * Page whose fragment is currently running auto-play; onPageSelected stops that one before
     * starting the new page.
     */
    private int prePosition;
    private Context mContext;
    private ProductIntentBean productIntentBean;
    private TextView topTitleTv;
    /**
     * Public, and sent back to the caller as the "cartBeans" extra in onBackPressed.
     */
    public List<CartBean> cartBeans = new LinkedList<>();
    private DBFilterBean dbFilterBean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boobuz_product_detail_layout);
        mContext = this;
        // Must run before initView, which reads productIntentBean for the title, and before
        // initData, which builds the pages from it.
        getIntentData();
        initView();
        initData();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.product_viepager);
        // Size changes of the root layout supply the bounds that the floating button's drag is
        // clamped to.
        CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(com.dorlanor.R.id.fragment_layout);
        customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                screenWidth = w;
                screenHeight = h;
                // Kept 60 dp inside the right and bottom edges, matching the 60 dp button size
                // that is set on release.
                maxLeftMargin = w - Tools.dip2px(BoobuzProductDetailActivity.this, 60);
                maxTopMargin = h - Tools.dip2px(BoobuzProductDetailActivity.this, 60);
            }
        });
        topTitleTv = (TextView)findViewById(R.id.product_name);
        // The first title comes from the intent array at the intent's position, before any
        // filtering.
        topTitleTv.setText(productIntentBean.bookInfoBeans[position].m_PartnerName);
        findViewById(com.dorlanor.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getIntentData() {
        // Both values come from the launching intent; position defaults to 0 when the extra is
        // absent.
        productIntentBean = (ProductIntentBean)getIntent().getSerializableExtra("productIntentBean");
        position = getIntent().getIntExtra("position", 0);
    }

    /**
     * Callback for the slide arrow buttons, where id is the id of the clicked view.
     */
    public interface ClickListener {
        void selectPos(int id);
    }
    ClickListener clickListener = new ClickListener() {
        @Override
        public void selectPos(int id) {
            switch (id) {
                case R.id.detail_slide_left_button:
                    // Moves one page left or right, and does nothing at the first or last page as
                    // judged by currentPos.
                    if (currentPos != 0)
                        viewPager.setCurrentItem(currentPos - 1);
                    break;

                case R.id.detail_slide_right_button:
                    if (currentPos != productList.size() - 1)
                        viewPager.setCurrentItem(currentPos + 1);
                    break;
            }

        }
    };


    private void initData() {
        // Copies the array into an ArrayList because the Arrays.asList view cannot shrink, and the
        // next loop removes entries.
        if(productIntentBean != null && productIntentBean.bookInfoBeans != null) {
            productList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(productIntentBean.bookInfoBeans));
        }
        if (productList != null) {
            for(int i = 0; i< productList.size(); i++) {
                POIDetailBookInfoBean bean = productList.get(i);
                // Keeps only entries that are products and have a trip id of 0. After a removal,
                // the next entry shifts into index i, so i-- makes the loop check that index
                // again. For example, in [A, B, C], removing B at 1 puts C at 1, and the loop
                // looks at 1 again.
                if(!bean.m_bIsProduct || bean.m_lTripId != 0) {
                    productList.remove(bean);
                    if(currentPos != 0)
                        currentPos--;
                    i--;
                }
            }

            // Expedia entries match the current item by rate code and room type code, and other
            // entries match by product id. The loop does not stop at a match, so the last match
            // wins: matches at 1 and 3 give currentPos 3.
            for(int i=0; i<productList.size(); i++) {
                POIDetailBookInfoBean bean = productList.get(i);
                if((!productIntentBean.currBookInfoBean.m_bIsExpedia && productIntentBean.currBookInfoBean.m_lProductId == bean.m_lProductId)
                        || (productIntentBean.currBookInfoBean.m_bIsExpedia && TextUtils.equals(bean.rateCode, productIntentBean.currBookInfoBean.rateCode)
                        && TextUtils.equals(bean.roomTypeCode, productIntentBean.currBookInfoBean.roomTypeCode))) {
                    currentPos = i;
                }

            }

            fragmentList = new ArrayList<>();
            for (int i = 0; i < productList.size(); i++) {
                POIDetailBookInfoBean bean =  productList.get(i);
                BoobuzProductDetailFragment fragment = new BoobuzProductDetailFragment();
                Bundle bundle = new Bundle();
                // True only when poiResourceType equals 3. Each fragment also gets its own index i
                // and the starting index currentPos.
                bundle.putBoolean("bBoobuz", productIntentBean.poiResourceType == 3);
                bundle.putInt("currPos", currentPos);
                bundle.putInt("position", i);
                bundle.putLong("userId", productIntentBean.poiId);
                bundle.putInt("poiType", productIntentBean.poiRecommendedType);
                bundle.putInt("packageId", productIntentBean.packageId);
                bundle.putInt("packageId", productIntentBean.packageId);
                bundle.putString("iconName", productIntentBean.iconName);
                bundle.putLong("pictureId", productIntentBean.smallPicId);
                bundle.putSerializable("bookInfoBean", bean);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
        }
        // Seeds prePosition so that the first page change stops auto-play on the starting
        // fragment.
        prePosition = currentPos;
        adapter = new BoobuzProductDetailAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPos);

        // Only hotel recommendations load the saved filter record for this city.
        if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)) {
            dbFilterBean = FilterOperDb.getInstance().getRecord(productIntentBean.cityId, 2);
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the cart list back to the caller before the normal back handling finishes the
        // activity.
        Intent intent = new Intent();
        intent.putExtra("cartBeans", (Serializable) cartBeans);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        Fragment itemFragment;
        // Stops auto-play on the page being left and starts it on the new page, so only the
        // visible fragment cycles its images.
        itemFragment = fragmentList.get(prePosition);
        if (itemFragment!=null && itemFragment instanceof BoobuzProductDetailFragment){
            BoobuzProductDetailFragment fragment = (BoobuzProductDetailFragment) itemFragment;
            fragment.stopAutoPlayThread();
        }
        itemFragment = fragmentList.get(position);
        if (itemFragment!=null && itemFragment instanceof BoobuzProductDetailFragment){
            BoobuzProductDetailFragment fragment = (BoobuzProductDetailFragment) itemFragment;
            fragment.startAutoPlayThread();
        }
        prePosition = position;
        // The index here is into the filtered productList, so the lookup goes into productList
        // as well.
        topTitleTv.setText(productList.get(position).m_PartnerName);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    /**
     * String and resource lookups made through getResources use the app's chosen locale rather
     * than the system one.
     */
    @Override
    public Resources getResources() {
        return Tools.getResource(Tools.getAppLocale());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the shared CartUtils cart list on a new thread after the activity's own teardown,
        // keeping the database write off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);
            }
        }).start();
    }

    /**
     * Drag state for the floating button: the last and press-down raw touch positions, plus
     * whether the last release counted as a tap.
     */
    private int lastX;
    private int lastY;
    private int screenWidth;
    private int screenHeight;
    private int maxLeftMargin;
    private int maxTopMargin;
    public ImageButton alertWinImg;
    private RelativeLayout.LayoutParams alertImgBtnParams;
    private int downX;
    private int downY;
    private boolean clickormove;
    /**
     * Shows the partner button with the Expedia or the other partner background and makes it
     * draggable; a tap opens the agreement page for that partner.
     */
    public void showFloatButton(final boolean bExpedia){
        alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia: R.drawable.partner_viator);
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int ea = event.getAction();
                int left;
                int top;
                int right;
                int bottom;
                int dx;
                int dy;
                switch (ea) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used so the deltas do not depend on the
                        // button's own moving position.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves the button by the finger's change since the last event, then
                        // clamps each edge into the layout. For example, with a width of 180 and a
                        // left of -10, left becomes 0 and right becomes 180.
                        dx = (int) event.getRawX() - lastX;
                        dy = (int) event.getRawY() - lastY;

                        left = v.getLeft() + dx;
                        top = v.getTop() + dy;
                        right = v.getRight() + dx;
                        bottom = v.getBottom() + dy;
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
                        v.layout(left, top, right, bottom);

                        // Updates the reference point so the next move applies only the new delta.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();


                        break;
                    case MotionEvent.ACTION_UP:
                        // a release within 5 px of the press counts as a click, not a drag
                        if ((Math.abs((int) (event.getRawX() - downX)) <= 5) && (Math.abs((int) (event.getRawY() - downY)) <= 5)) {
                            clickormove = true;
                        } else {
                            clickormove = false;
                        }

                        // Sets a 60 dp square with margins at the dropped position, so the next
                        // layout pass keeps the button where it was dragged.
                        alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(BoobuzProductDetailActivity.this, 5 * 12), Tools.dip2px(BoobuzProductDetailActivity.this, 5 * 12));
                        alertImgBtnParams.leftMargin = v.getLeft();
                        alertImgBtnParams.topMargin = v.getTop();

                        Debuglog.i("buttonmargin", "onTounch leftMargin=" + v.getLeft() + ",topMargin=" + v.getTop());
                        alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);

                        v.setLayoutParams(alertImgBtnParams);

                        break;
                }
                // Returning false lets the click listener still receive the tap.
                return false;
            }
        });

        alertWinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Only a release that counted as a tap opens the page, with type 5 for Expedia and
                // 6 otherwise.
                if (clickormove) {
                    Intent intent = new Intent(BoobuzProductDetailActivity.this, UserAgreementActivity.class);
                    intent.putExtra("type", bExpedia ? 5 : 6);
                    startActivity(intent);

                }
            }
        });

    }

}
