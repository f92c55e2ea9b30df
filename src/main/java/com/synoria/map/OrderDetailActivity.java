/*
 * Shows the detail of one order taken from the "orderType" extra as a GeneralOrderBean. The header
 * shows number, time, shop name, address, image and paid price. Label and value rows go into
 * detailLayout, and product rows into shopLayout. The order type picks which pair of methods adds
 * detail rows and fills products; an unknown type shows the header only. The order type is also
 * part of every drawable name used, so each type needs matching drawables. onCreate must bind
 * views, then read the bean, then fill data, because initData uses both.
 */
package com.synoria.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.GeneralOrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
    private TextView orderNumberTv;
    private TextView orderTimeTv;
    private TextView shopNameTv;
    private TextView shopAddressTv;
    private TextView avisTv;
    private TextView paidTv;
    private ImageView shopImg;
    private RatingBar ratingBar;
    private LinearLayout shopLayout;
    private LinearLayout detailLayout;
    private TextView titleTv;
    private LayoutInflater mInflater;
    private GeneralOrderBean orderBean;
    private int orderType;
    /**
     * Filled by the type's product method and drawn in insertion order; the index also picks each
     * row's image.
     */
    private List<ProductBean> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
        getIntentData();
        initData();
    }

    private void initView() {
        orderNumberTv = (TextView) findViewById(R.id.textview_order_number);
        orderTimeTv = (TextView) findViewById(R.id.textview_order_time);
        shopNameTv = (TextView) findViewById(R.id.textview_shop_name);
        shopAddressTv = (TextView) findViewById(R.id.textview_address);
        avisTv = (TextView) findViewById(com.dorlanor.R.id.textview_avis);
        avisTv.setText("500");
        shopImg = (ImageView) findViewById(R.id.img_shop);
        paidTv = (TextView) findViewById(R.id.textview_paid);
        shopLayout = (LinearLayout) findViewById(R.id.layout_buy);
        detailLayout = (LinearLayout) findViewById(R.id.layout_detail);

        titleTv = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        titleTv.setText(com.dorlanor.R.string.sOrder);
    }

    private void getIntentData() {
        orderBean = (GeneralOrderBean) getIntent().getSerializableExtra("orderType");
    }

    private void initData() {
        // The order type is appended to a fixed digit prefix.
        orderNumberTv.setText("2015045621425" + orderBean.getOrderType());
        orderTimeTv.setText(DateUtils.longToStr(orderBean.getTime(), "dd.MM.yyyy HH:mm"));
        shopNameTv.setText(orderBean.getPoiName());
        shopAddressTv.setText(orderBean.getPoiAddr());
        // Looks up drawable "order_<type>", e.g. "order_6" for a hotel; getIdentifier returns 0
        // when absent, and getDrawable(0) throws Resources.NotFoundException.
        shopImg.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("order_" + orderBean.getOrderType(), "drawable", getPackageName())));
        Tools.setPrice(this, paidTv, orderBean.getPrice(), 0, false, true, true);
        // Must be set before the switch, since every detail and product row is inflated with it.
        mInflater = LayoutInflater.from(this);
        // order types: 2 attraction, 3 shopping, 4 food delivery, 5 restaurant, 6 hotel
        switch (orderBean.getOrderType()) {
            case 2:
                initAttract();
                initAttractProduct();
                break;
            case 3:
                initShop();
                initShopProduct();
                break;
            case 4:
                initDeliveryFood();
                initFoodProduct();
                break;
            case 5:
                initRestaurant();
                initRestaurantProduct();
                break;
            case 6:
                initHotel();
                initHotelProduct();
                break;
            default:
                break;
        }
        for (int i = 0; i < products.size(); i++) {
            addProductView(products.get(i), i);
        }
    }


    private void initAttract() {
        addDetailView(getString(com.dorlanor.R.string.sAttractionCheckIn), DateUtils.longToStr(orderBean.getCheckIn(), "dd.MM.yyyy"));
    }

    private void initShop() {
        addDetailView(getString(com.dorlanor.R.string.sReceiverWithColon), "Sample Person");
        addDetailView(getString(com.dorlanor.R.string.sReceiverAddress), "1, Sample Street - Sample City - Sampleland");
        addDetailView(getString(com.dorlanor.R.string.sTel)+":", "00 00 00 00000000");
    }

    private void initDeliveryFood() {
        addDetailView(getString(com.dorlanor.R.string.sDeliveryTime), "01.05.2016 17:20");
        addDetailView(getString(com.dorlanor.R.string.sReceiverWithColon), "Sample Person");
        addDetailView(getString(com.dorlanor.R.string.sReceiverAddress), "1, Sample Street - Sample City - Sampleland");
        addDetailView(getString(com.dorlanor.R.string.sTel)+":", "00 00 00 00000000");
    }

    private void initRestaurant() {
        addDetailView(getString(com.dorlanor.R.string.sName)+":", "Sample Person");
        addDetailView(getString(com.dorlanor.R.string.sPeople)+":", "2");
        addDetailView(getString(com.dorlanor.R.string.sRestaurantCheckIn),DateUtils.longToStr(orderBean.getCheckIn(), "dd.MM.yyyy HH:mm"));
        addDetailView(getString(com.dorlanor.R.string.sWishWithColon), "Please a large table");
    }

    private void initHotel() {
        addDetailView(getString(com.dorlanor.R.string.sName)+":", "Sample Person");
        addDetailView(getString(com.dorlanor.R.string.sAdult)+":", "2");
        addDetailView(getString(com.dorlanor.R.string.sChildren)+":", "2");
        addDetailView(getString(com.dorlanor.R.string.sHotelCheckIn), DateUtils.longToStr(orderBean.getCheckIn(), "dd.MM.yyyy HH:mm"));
        addDetailView(getString(com.dorlanor.R.string.sHotelCheckOut), DateUtils.longToStr(orderBean.getCheckOut(), "dd.MM.yyyy HH:mm"));
        addDetailView(getString(com.dorlanor.R.string.sWishWithColon), "Please a room far from the lift at the highest floor");
    }

    /**
     * Inflated without a parent and appended, so rows appear in call order.
     */
    private void addDetailView(String name, String value){
        View view = mInflater.inflate(R.layout.item_order_option, null);
        TextView nameTv = (TextView) view.findViewById(R.id.textview_name);
        TextView valueTv = (TextView) view.findViewById(R.id.textview_value);
        nameTv.setText(name);
        valueTv.setText(value);
        detailLayout.addView(view);
    }

    private void addProductView(ProductBean bean, int i){
        View view = mInflater.inflate(R.layout.item_order_product, null);
        TextView nameTv = (TextView) view.findViewById(R.id.textview_name);
        nameTv.setText(bean.name);
        TextView quantityTv = (TextView) view.findViewById(R.id.textview_quantity);
        quantityTv.setText("" + bean.quanity);
        ImageView poiImg = (ImageView) view.findViewById(R.id.image_shop);
        // Name is "order<i+2>_<type>": a shopping order's two products use "order2_3" and
        // "order3_3".
        poiImg.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("order" + (i + 2) +"_" + orderBean.getOrderType(), "drawable", getPackageName())));
        // discount is the percent of price kept: 100 hides the badge, 90 shows "-10%".
        if (bean.discount == 100) {
            view.findViewById(R.id.layout_discount).setVisibility(View.GONE);
        } else {
            TextView discountTv = (TextView) view.findViewById(R.id.textview_discount);
            discountTv.setText("-" + (100-bean.discount) + "%");
        }
        // TextUtils.isEmpty treats null as empty, so products without options, like the hotel one,
        // hide that row.
        if (TextUtils.isEmpty(bean.options)) {
            view.findViewById(R.id.layout_options).setVisibility(View.GONE);
        } else {
            TextView optionsTv = (TextView) view.findViewById(R.id.textview_options);
            optionsTv.setText(bean.options);
        }
        TextView priceTv = (TextView) view.findViewById(R.id.textview_price);
        // Shows bean.price as stored; the discount only drives the badge.
        Tools.setPrice(this, priceTv, bean.price, 0, false, true, true);
        shopLayout.addView(view);
    }

    private void initAttractProduct(){
        ProductBean bean = new ProductBean();
        bean.name = "La tour Eiffel ticket";
        bean.options = "Student ticket";
        bean.price = 14;
        bean.quanity = 3;
        products.add(bean);
    }
    private void initShopProduct() {
        ProductBean bean1 = new ProductBean();
        bean1.name = "ZARA Long T-shirt";
        bean1.options = "Black, 22 -XL";
        bean1.price = 30;
        bean1.discount = 90;
        bean1.quanity = 2;
        products.add(bean1);

        ProductBean bean = new ProductBean();
        bean.name = "ZARA plaid shirt";
        bean.options = "Black, 22 -XL";
        bean.price = 14;
        bean.quanity = 2;
        products.add(bean);
    }

    private void initFoodProduct() {
        ProductBean bean1 = new ProductBean();
        bean1.name = "Italian sausage cheese pizza";
        bean1.options = "Iron pan, 10";
        bean1.price = 15;
        bean1.discount = 90;
        bean1.quanity = 1;
        products.add(bean1);
    }

    private void initRestaurantProduct() {
        ProductBean bean1 = new ProductBean();
        bean1.name = "Pepper cheese steak";
        bean1.options = "Medium";
        bean1.price = 28;
        bean1.quanity = 1;
        products.add(bean1);
    }

    private void initHotelProduct() {
        ProductBean bean1 = new ProductBean();
        bean1.name = "Deluxe Suite King Bed";
        bean1.price = 240;
        bean1.quanity = 1;
        bean1.discount = 95;
        products.add(bean1);
    }

    /**
     * discount defaults to 100, so a product shows no badge unless it sets one; quanity is printed
     * as a plain number.
     */
    public class ProductBean {
        public String name;
        public int discount = 100;
        public String options;
        public float price;
        public int quanity;
    }


}
