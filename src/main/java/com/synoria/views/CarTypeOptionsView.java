/*
 * Shows four car-type options, each with an icon, name and price: ordinary taxi, charming,
 * business and luxury. A click selects one option, records its type and price, and posts a
 * SubwayCityEvent with the type on the default EventBus. Taxi and charming prices arrive through
 * setPriceState from estimate beans, and those two options refuse selection with a please-wait
 * toast until a successful estimate has arrived. The business price is read from the layout's text
 * at inflate time, and the luxury price is read from its text view at click time. A failed
 * estimate turns the price text into a retry control that calls the ClickCallBack.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.SubwayCityEvent;
import com.synoria.taxi.bean.EstimateECabRideBean;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import de.greenrobot.event.EventBus;

public class CarTypeOptionsView extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    public CarTypeOptionsView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CarTypeOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CarTypeOptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Only the retry listeners set in setPriceState invoke this callback, always with argument 0.
     */
    private ClickCallBack clickCallBack;
    private ImageView charmingImg, ordinaryTaxiImg, businessImg, luxuryImg;
    private TextView charmingTypeTv, ordinaryTaxiTypeTv, luxuryTypeTv, businessTypeTv;
    private TextView charmingPriceTv, ordinaryTaxiPriceTv, luxuryPriceTv, businessPriceTv;
    // car types: 11 taxi, 14 charming, 2 business, 3 luxury
    private int currType = 11;
    /**
     * These gate selection of taxi and charming in onClick. resetPrice and failed estimates clear
     * them, and successful estimates for types 11 and 14 set them.
     */
    private boolean isTaxiGetPriceSuccess = false;
    private boolean isCharmingGetPriceSuccess = false;
    /**
     * Formatted price strings from UnitConvert; onClick copies one into orderPrice when its option
     * is selected.
     */
    private String taxiPrice;
    private String charmingPrice;
    private String businessPrice;
    /**
     * Each branch of onClick sets this to the chosen type's price. It starts as "0".
     */
    String orderPrice = "0";

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.car_type_option_view, null);
        //普通的士
        view.findViewById(R.id.ll_ordinary_taxi_view).setOnClickListener(this);
        ordinaryTaxiImg = (ImageView) view.findViewById(R.id.ordinary_taxi_img);
        ordinaryTaxiTypeTv = (TextView) view.findViewById(R.id.ordinary_taxi_type_tv);
        ordinaryTaxiPriceTv = (TextView) view.findViewById(R.id.ordinary_taxi_price_tv);
        //迷人
        view.findViewById(R.id.ll_charming_view).setOnClickListener(this);
        charmingImg = (ImageView) view.findViewById(R.id.charming_img);
        charmingTypeTv = (TextView) view.findViewById(R.id.charming_type_tv);
        charmingPriceTv = (TextView) view.findViewById(R.id.charming_price_tv);
        //商务车
        view.findViewById(R.id.ll_business_view).setOnClickListener(this);
        businessImg = (ImageView) view.findViewById(R.id.business_img);
        businessTypeTv = (TextView) view.findViewById(R.id.business_type_tv);
        businessPriceTv = (TextView) view.findViewById(R.id.business_price_tv);

        // The business price is the layout's default text, stored without a prefix. Only the
        // displayed text gets the sPriceAbout prefix, so the business orderPrice has no prefix.
        String businessPriceStr = businessPriceTv.getText().toString();
        businessPrice = businessPriceStr;
        businessPriceTv.setText(getContext().getString(com.dorlanor.R.string.sPriceAbout) + " " + businessPriceStr);
        //豪华的士
        view.findViewById(R.id.ll_luxury_view).setOnClickListener(this);
        luxuryImg = (ImageView) view.findViewById(R.id.luxury_img);
        luxuryTypeTv = (TextView) view.findViewById(R.id.luxury_type_tv);
        luxuryPriceTv = (TextView) view.findViewById(R.id.luxury_price_tv);

        addView(view);


        // Clears all twelve selected states and sets currType to 11. getSelectedType therefore
        // reports 11 before any click, even though no option is highlighted.
        initViewState();
    }


    /**
     * Only the taxi and luxury labels are reloaded from resources; the charming and business
     * labels keep their current text.
     */
    public void languageSwitch() {
        ordinaryTaxiTypeTv.setText(com.dorlanor.R.string.sTaxi);
        luxuryTypeTv.setText(com.dorlanor.R.string.sVIPTaxi);
    }

    /**
     * Only the taxi and charming options are reset to loading text and deselected. Business and
     * luxury selection, currType and orderPrice are left as they are.
     */
    public void resetPrice() {
        charmingPriceTv.setText(mContext.getString(com.dorlanor.R.string.sLoading));
        ordinaryTaxiPriceTv.setText(mContext.getString(com.dorlanor.R.string.sLoading));
        ordinaryTaxiImg.setSelected(false);
        ordinaryTaxiPriceTv.setSelected(false);
        ordinaryTaxiTypeTv.setSelected(false);
        charmingImg.setSelected(false);
        charmingPriceTv.setSelected(false);
        charmingTypeTv.setSelected(false);
        isTaxiGetPriceSuccess = false;
        isCharmingGetPriceSuccess = false;
    }

    /**
     * A null bean is ignored, and only car types 14 and 11 are handled. Success stores and shows
     * the formatted maximum cost and unlocks selection. Failure locks selection and shows a retry
     * prompt on that price.
     */
    public void setPriceState(EstimateECabRideBean estimateECabRideBean) {
        if (estimateECabRideBean != null) {
            if (estimateECabRideBean.isSuccess()) {
                if(estimateECabRideBean.getCurrency().equals("EUR"))
                {}
                double costMax = estimateECabRideBean.getCostMax();
                // The double cost is narrowed to float before formatting, so very precise values
                // may round.
                String operFloat = UnitConvert.getShowPriceWithUnit((float) costMax, 2, true, true);
                if (estimateECabRideBean.geteCabCarType() == 14) {
                    charmingPrice = operFloat;
                    isCharmingGetPriceSuccess = true;
                    charmingPriceTv.setText(charmingPrice);
                } else if (estimateECabRideBean.geteCabCarType() == 11) {
                    taxiPrice = operFloat;
                    isTaxiGetPriceSuccess = true;
                    ordinaryTaxiPriceTv.setText(taxiPrice);
                }

            } else {
                if (estimateECabRideBean.geteCabCarType() == 14) {
                    isCharmingGetPriceSuccess = false;
                    charmingPriceTv.setClickable(true);
                    charmingPriceTv.setText(mContext.getString(com.dorlanor.R.string.sClickToTryAgain));
                    // Each failure attaches a fresh listener that replaces the previous one. The
                    // click disables the view so one failure yields one retry request, and a later
                    // failure makes it clickable again.
                    charmingPriceTv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickCallBack != null) {
                                // Both retry listeners pass 0, so the argument does not tell the
                                // caller which car type failed.
                                clickCallBack.onCallBack(0);
                            }
                            charmingPriceTv.setClickable(false);
                        }
                    });
                } else if (estimateECabRideBean.geteCabCarType() == 11) {
                    isTaxiGetPriceSuccess = false;
                    ordinaryTaxiPriceTv.setClickable(true);
                    ordinaryTaxiPriceTv.setText(mContext.getString(com.dorlanor.R.string.sClickToTryAgain));
                    // Same retry pattern as the charming price, for the ordinary taxi estimate.
                    ordinaryTaxiPriceTv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickCallBack != null) {
                                clickCallBack.onCallBack(0);
                            }
                            ordinaryTaxiPriceTv.setClickable(false);
                        }
                    });
                }
            }
        }
    }


    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * Type 11 here matches the ordinary taxi case in onClick.
     */
    public void initViewState() {
        currType = 11;
        ordinaryTaxiImg.setSelected(false);
        ordinaryTaxiPriceTv.setSelected(false);
        ordinaryTaxiTypeTv.setSelected(false);
        charmingImg.setSelected(false);
        charmingPriceTv.setSelected(false);
        charmingTypeTv.setSelected(false);
        businessImg.setSelected(false);
        businessPriceTv.setSelected(false);
        businessTypeTv.setSelected(false);
        luxuryImg.setSelected(false);
        luxuryPriceTv.setSelected(false);
        luxuryTypeTv.setSelected(false);
    }

    public int getSelectedType() {
        return currType;
    }

    /**
     * Returns "0" until an option is clicked, and afterwards the price string of the last selected
     * option.
     */
    public String getOrderPrice() {
        return orderPrice;
    }

    @Override
    public void onClick(View v) {
        // Each case sets currType and orderPrice, posts the type on the EventBus, and selects the
        // chosen option's image, type text and price text. It deselects the other nine views, so
        // at most one option appears selected.
        switch (v.getId()) {
            case R.id.ll_ordinary_taxi_view:
                // Until a successful taxi estimate has arrived, the click only shows a please-wait
                // toast and changes no state.
                if (isTaxiGetPriceSuccess) {
                    currType = 11;
                    orderPrice = taxiPrice;
                    EventBus.getDefault().post(new SubwayCityEvent(currType));

                    ordinaryTaxiImg.setSelected(true);
                    ordinaryTaxiPriceTv.setSelected(true);
                    ordinaryTaxiTypeTv.setSelected(true);
                    charmingImg.setSelected(false);
                    charmingPriceTv.setSelected(false);
                    charmingTypeTv.setSelected(false);
                    businessImg.setSelected(false);
                    businessPriceTv.setSelected(false);
                    businessTypeTv.setSelected(false);
                    luxuryImg.setSelected(false);
                    luxuryPriceTv.setSelected(false);
                    luxuryTypeTv.setSelected(false);

                } else {
                    Tools.showToast(mContext.getString(com.dorlanor.R.string.sPleaseWait));
                }
                break;
            case R.id.ll_charming_view:
                if (isCharmingGetPriceSuccess) {
                    currType = 14;
                    orderPrice = charmingPrice;
                    EventBus.getDefault().post(new SubwayCityEvent(currType));

                    charmingImg.setSelected(true);
                    charmingPriceTv.setSelected(true);
                    charmingTypeTv.setSelected(true);
                    businessImg.setSelected(false);
                    businessPriceTv.setSelected(false);
                    businessTypeTv.setSelected(false);
                    luxuryImg.setSelected(false);
                    luxuryPriceTv.setSelected(false);
                    luxuryTypeTv.setSelected(false);
                    ordinaryTaxiImg.setSelected(false);
                    ordinaryTaxiPriceTv.setSelected(false);
                    ordinaryTaxiTypeTv.setSelected(false);

                } else {
                    Tools.showToast(mContext.getString(com.dorlanor.R.string.sPleaseWait));
                }
                break;
            // Business has no price gate because its price comes from the layout rather than an
            // estimate.
            case R.id.ll_business_view:
                currType = 2;
                orderPrice = businessPrice;
                EventBus.getDefault().post(new SubwayCityEvent(currType));

                businessImg.setSelected(true);
                businessPriceTv.setSelected(true);
                businessTypeTv.setSelected(true);
                charmingImg.setSelected(false);
                charmingPriceTv.setSelected(false);
                charmingTypeTv.setSelected(false);
                luxuryImg.setSelected(false);
                luxuryPriceTv.setSelected(false);
                luxuryTypeTv.setSelected(false);
                ordinaryTaxiImg.setSelected(false);
                ordinaryTaxiPriceTv.setSelected(false);
                ordinaryTaxiTypeTv.setSelected(false);
                break;
            case R.id.ll_luxury_view:
                currType = 3;
                // Luxury stores whatever its price view currently shows as the order price.
                orderPrice = luxuryPriceTv.getText().toString();
                EventBus.getDefault().post(new SubwayCityEvent(currType));

                luxuryImg.setSelected(true);
                luxuryPriceTv.setSelected(true);
                luxuryTypeTv.setSelected(true);
                businessImg.setSelected(false);
                businessPriceTv.setSelected(false);
                businessTypeTv.setSelected(false);
                charmingImg.setSelected(false);
                charmingPriceTv.setSelected(false);
                charmingTypeTv.setSelected(false);
                ordinaryTaxiImg.setSelected(false);
                ordinaryTaxiPriceTv.setSelected(false);
                ordinaryTaxiTypeTv.setSelected(false);
                break;
        }
    }

    /**
     * Rounds the distance up to whole kilometres: 2500 gives ceil(2.5) = 3. Rates of 1, 1.5 and 2
     * per kilometre then give 3, 4.5 and 6, each passed to Tools.changeCurrency.
     */
    public void setPriceByDis(int distance) {
        int kilom = (int) Math.ceil(distance / 1000.);

        double charm = kilom * 1.;
        double bussiness = kilom * 1.5;
        double lxury = kilom * 2.;

        Tools.changeCurrency((float) charm, 2);
        Tools.changeCurrency((float) bussiness, 2);
        Tools.changeCurrency((float) lxury, 2);

    }


}
