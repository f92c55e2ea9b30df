/*
 * Lets the user pick a credit card type and returns the chosen CreditCardBean to the caller in the
 * "creditCardBean" extra. When the "isExpedia" extra is true, the list comes from a payment-mode
 * request for the given hotel and supplier type; otherwise it holds four built-in card types. Both
 * paths fill the creditCardBeen list the adapter was built on and then notify the adapter. A
 * failed or unreadable request hides the list and shows a failure view, and tapping that view
 * repeats the request.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.buz.R;
import com.synoria.map.adapters.CreditCardListAdapter;
import com.synoria.utils.CreditCardUtils;
import com.synoria.utils.DividerItemDecoration;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardListActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    private CreditCardListAdapter creditCardListAdapter;
    /**
     * The adapter receives this same list, so additions appear after notifyDataSetChanged.
     */
    List<CreditCardBean> creditCardBeen = new ArrayList<>();
    private String hotelId ;
    private String supplierType;
    private Context mContext;
    private boolean isExpedia;
    private View progressImg;
    private View failedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_creditcard_list);
        // Extras are read before initView and before the data load, because isExpedia chooses the
        // data source.
        getIntentData();
        initView();
        if(isExpedia){
            getExpediaCreditCardList();
        }else {
            initViatorData();
        }
    }

    public void getIntentData(){
        Intent intent = getIntent();
        if(intent != null){
            hotelId = intent.getStringExtra("hotelId");
            supplierType = intent.getStringExtra("supplierType");
            isExpedia = intent.getBooleanExtra("isExpedia",false);

        }
    }
    public void initView(){
        TextView title = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        title.setText(mContext.getString(com.dorlanor.R.string.sCreditCardType));
        recyclerView = (RecyclerView) findViewById(R.id.creditcard_recycler);
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,1, 2,true));
        creditCardListAdapter = new CreditCardListAdapter(creditCardBeen,mContext);
        recyclerView.setAdapter(creditCardListAdapter);
        creditCardListAdapter.setOnItemClickListener( new CreditCardListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int pos) {
                Intent intent = new Intent();
                // pos indexes creditCardBeen, which is the list the adapter shows.
                intent.putExtra("creditCardBean",creditCardBeen.get(pos));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        progressImg = findViewById(com.dorlanor.R.id.progress_img);
        failedView = findViewById(R.id.failed_layout);
        // The failure view is the retry control; tapping it repeats the server request.
        failedView.setOnClickListener(this);
    }

    /**
     * Adds the four fixed card types, each with a name, a code and an icon, in the order Visa,
     * Mastercard, Amex, Discover.
     */
    public void initViatorData(){
        CreditCardBean visaBean = new CreditCardBean();
        visaBean.setName(mContext.getString(com.dorlanor.R.string.sVisaCard));
        visaBean.setCode("Visa");
        visaBean.setResourceId(R.drawable.creditcard_vi);
        creditCardBeen.add(visaBean);
        CreditCardBean masterBean = new CreditCardBean();
        masterBean.setName(mContext.getString(com.dorlanor.R.string.sMasterCard));
        masterBean.setCode("Mastercard");
        masterBean.setResourceId(R.drawable.creditcard_ca);
        creditCardBeen.add(masterBean);
        CreditCardBean amexBean = new CreditCardBean();
        amexBean.setName(mContext.getString(com.dorlanor.R.string.sCardAmericanExpress));
        amexBean.setCode("Amex");
        amexBean.setResourceId(R.drawable.creditcard_ax);
        creditCardBeen.add(amexBean);
        CreditCardBean discoverBean = new CreditCardBean();
        discoverBean.setName(mContext.getString(com.dorlanor.R.string.sCardDiscover));
        discoverBean.setCode("Discover");
        discoverBean.setResourceId(R.drawable.creditcard_ds);
        creditCardBeen.add(discoverBean);
        creditCardListAdapter.notifyDataSetChanged();
    }

    public void getExpediaCreditCardList(){
        // Sends the hotel locale and currency from Tools and the hotel and supplier values read
        // from the intent.
        HttpServicesImp.getInstance().getExpediaPaymode(Tools.getHotelLocale(), Tools.getHotelCurrencyCode(), hotelId, supplierType, "", new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    // The result is a JSON wrapper: its "code" field reports success, and its
                    // "response" field holds the payload as a JSON string.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // A response whose code is not 200 shows the failure view so the user can retry.
                    if(code == 200){
                        // The list is shown before parsing; any JSONException below switches back
                        // to the failure view.
                        failedView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        String str = jsonObject.optString("response");
                        // The payload is text inside the wrapper, so it is parsed a second time.
                        JSONObject jObj = new JSONObject(str);
                        JSONObject hotelObj =  jObj.optJSONObject("HotelPaymentResponse");
                        // A missing HotelPaymentResponse is handled as a parse failure.
                        if(hotelObj == null){
                            throw new JSONException("HotelPaymentResponse missing");
                        }
                        JSONArray paymentType  = hotelObj.optJSONArray("PaymentType");
                        // A missing or empty PaymentType array leaves the list empty but still
                        // visible.
                        if(paymentType != null && paymentType.length() > 0){
                            for(int j = 0;j<paymentType.length();j++){
                                CreditCardBean creditCardBean = new CreditCardBean();
                                JSONObject jo = paymentType.getJSONObject(j);
                                String code_ = jo.optString("code");
                                String name  = jo.optString("name");
                                String mandatoryDisplayText = jo.optString("mandatoryDisplayText");
                                String processorCountryCode = jo.optString("processorCountryCode");
                                creditCardBean.setCode(code_);
                                creditCardBean.setName(name);
                                creditCardBean.setProcessorCountryCode(processorCountryCode);
                                creditCardBean.setMandatoryDisplayText(mandatoryDisplayText);
                                // The icon is chosen from the card code, so each entry's image
                                // follows its code.
                                int id = CreditCardUtils.getCreditCardImageId(code_);
                                creditCardBean.setResourceId(id);
                                creditCardBeen.add(creditCardBean);
                            }
                        }
                        creditCardListAdapter.notifyDataSetChanged();
                    }else {
                        recyclerView.setVisibility(View.GONE);
                        failedView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Catches both malformed JSON and the missing HotelPaymentResponse thrown
                    // above.
                    failedView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException exception, String result) {
                recyclerView.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.failed_layout:
                // Only the server request is retried, because the failure view appears only on
                // that path.
                getExpediaCreditCardList();
                break;
        }
    }
}
