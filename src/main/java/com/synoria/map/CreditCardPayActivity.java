/*
 * Collects a payer's credit card, either picked from the user's saved cards or typed in, checks
 * it, and hands it back to the caller; for Expedia it also books or re-pays the hotel reservation.
 * On start it reads the launch extras, then loads the accepted card types: the supplier's list
 * when not Viator, or four fixed names for Viator. It then fetches the user's saved cards and
 * lists only those whose type is accepted. Tapping a saved card fills the form and sets isUpCard,
 * while "new card" or a pick from the card-type screen clears it. Submit checks the fields in a
 * fixed order into saveDataBean, starts any Expedia booking, sets the result, and uploads or
 * modifies the card, each payment-service call carrying the SHA-1 sign made in onCreate. A failed
 * or timed-out booking stores the returned order id in orderInfor, so the next submit takes the
 * pay-again path.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.download.ParseJson;
import com.common.utils.tools.ToastUtils;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.CountrySelectActivity;
import com.synoria.map.adapters.ChoiceOldCardAdaptar;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.CardModeBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.CreditCardPayBean;
import com.synoria.map.bean.EanWsErrorBean;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.GuestInfoBean;
import com.synoria.map.bean.HotelRoomReservationResponseBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.utils.CountryId;
import com.synoria.utils.CreditCardUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.BirthDateDialog;
import com.synoria.views.DelEditText;
import com.synoria.views.GeneralDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardPayActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Set to this activity at the start of onCreate, then used for strings, intents, dialogs and
	 * the saved-card adapter.
	 */
	private Context mContext;
	private DelEditText firstNameEdit, lastNameEdit, creditCardEdit,cityEdit,postCodeEdit,ccvEdit,provinceCodeEdit,addressEdit;
	private TextView countryText,expireDate,creditName,paymentValue;
	private View countryLayout,addressView,cityView,postCodeView;
	private String expiryLayout;
    /**
     * Scratch holder in getExpediaCreditCardList: each parsed payment type gets a new instance
     * here before it is added to creditCardBeenList, so afterwards it holds the last type parsed.
     */
    CreditCardBean creditCardBean;
    /**
     * Card type the submit checks the number against and sends as cardType. It is set from the
     * card-type screen's result, or rebuilt from the chosen saved card during submit; it stays
     * null until one of those happens.
     */
    private CreditCardBean selectCreditCardBean = null;
	private CheckOutBean checkOutBean;
    private ExpediaOrderBean expediaOrderBean;
    /**
     * saveDataBean gathers each field as submit checks it. It is sent back to the caller as
     * "creditPayBean" and is the only source checkOutHotel and wrongOrderPayAgain read card and
     * address data from.
     */
    private CreditCardPayBean defaultBean = new CreditCardPayBean(), saveDataBean = new CreditCardPayBean();
    /**
     * Non-null either from the "orderInfor" extra or after a failed booking returned an id; while
     * non-null, an Expedia submit calls wrongOrderPayAgain instead of checkOutHotel.
     */
    private MyOrderBean orderInfor;
    private boolean isExpedia = false,isViator=false;
    /**
     * Accepted payment types from the supplier; handed to CreditCardListActivity through
     * SynoriaApplication when the user opens the card-type picker.
     */
    List<CreditCardBean> creditCardBeenList = new LinkedList<CreditCardBean>();
    /**
     * paymentChannel, payKey and specialChar, joined in that order with the user id, are what
     * getPaymentSignSHA1 hashes; changing any of them changes the sign on every payment-service
     * request.
     */
    private String paymentChannel="payment_module";
    private String payKey="YOUR_PAYMENT_KEY";
    private String specialChar="@";

    private TextView textviewNoCardCon,textviewNewCard,textviewNoCard,mandatoryTv;
    private ImageView imageview1;
    private ListView listviewOldChoice;
    /**
     * True while a saved card is selected; on submit it makes the code rebuild the card type from
     * that card and send a modify request by id instead of an upload.
     */
    private boolean  isUpCard=false;
    private ChoiceOldCardAdaptar mChoiceOldCardAdaptar;
    /**
     * mCardModeList holds every saved card the service returned; cards is the filtered subset
     * shown in the list, and list positions index into cards, not into mCardModeList.
     */
    private ArrayList<CardModeBean.Creditcards> mCardModeList;
    ArrayList<CardModeBean.Creditcards> cards;
    /**
     * Accepted type strings that a saved card's cardType must equal exactly to be listed; filled
     * by getExpediaCreditCardList or with fixed names on the Viator path.
     */
    ArrayList<String> cardType;
    /**
     * Id of the chosen saved card, sent as "id" in the modify request; CardNo keeps its number.
     */
    private String isCardId="",CardNo="";
    /**
     * Saved card chosen in the list; initViewDate and the saved-card branch of submit read its
     * name, number, expiry, type and country code from here.
     */
    private CardModeBean.Creditcards mCreditcards;
    private Map<Integer, ViatorBookingQuestions> questionMap;
    private List<GuestInfoBean> guestList;
    private boolean isBooking;
    private boolean isFromOrderList = false, isFromCheckOut = false;
    /**
     * Defaults used when neither launch path sets them: pay later, free cancellation.
     */
    private boolean isPayNow = false, isFreeCancel = true;
    private String guestEmail = "", guestPhone = "", hotelId, upCardType, supplierType;
    private String hotelImgURL = "",hotelWholeAddress = "";
    /**
     * Location and name copied from the checkout or order and passed on to the booking success
     * page.
     */
    private double staticLan, staticLng;
    private String staticName;
    /**
     * Price and currency unit from the launch intent; initView formats them for the total line and
     * jumpToBookingSuccessPage halves the price.
     */
    private float price;
    private int unit;
    boolean isCou=false;
    /**
     * Request codes that onActivityResult uses to tell the country picker apart from the card-type
     * picker.
     */
    private final int REQUEST_COUNTRY_CODE = 301;
    private final int REQUEST_CREDITCARD_CODE = 302;

    long userId;
    /**
     * Computed once in onCreate from userId and reused by the list, delete, modify and upload
     * requests.
     */
    String loginId,paymentSignSHA1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_payment);
        imageview1= (ImageView) findViewById(R.id.imageview1);

        // The sign depends only on the user id, so it is worked out once here, before
        // getIntentData starts any request that needs it.
        userId = SettingUtil.getInstance().getUserId();
        loginId = SettingUtil.getInstance().getLoginId() + "";
        paymentSignSHA1=getPaymentSignSHA1(userId + "");

        textviewNoCardCon= (TextView) findViewById(R.id.textview_no_card_con);
        textviewNewCard= (TextView) findViewById(R.id.textview_new_card);
        textviewNewCard.setOnClickListener(this);
        textviewNoCard= (TextView) findViewById(R.id.textview_no_card);

        // getIntentData has to come before initView, because initView reads isViator, isPayNow,
        // isFreeCancel, isExpedia, price and unit, and all of these are set there.
        getIntentData();
        initView();
    }

    public void getIntentData(){
        Intent intent = getIntent();
        // The "Expedia" flag decides whether address fields and cancel tips show, whether
        // mandatory card text appears, and whether submit books a reservation.
        isExpedia = intent.getBooleanExtra("Expedia", false);
        if(intent != null){
            isFromOrderList = intent.getBooleanExtra("FromOrderList", false);
            isFromCheckOut = intent.getBooleanExtra("FromCheckOut", false);
            hotelWholeAddress = intent.getStringExtra("hotelWholeAddress");
            price = intent.getFloatExtra("price", 0f);
            unit = intent.getIntExtra("unit", 0);
           // On the checkout path the "checkout" extra must be present, since its getters are
           // called on it directly; isViator is only ever set on this path.
           if (isFromCheckOut) {
               hotelId = intent.getStringExtra("hotelId");
               supplierType = intent.getStringExtra("supplierType");
               checkOutBean = (CheckOutBean) intent.getSerializableExtra("checkout");
               isViator = intent.getBooleanExtra("isViator", false);
               isPayNow = checkOutBean.isbPayNow();
               isFreeCancel = checkOutBean.isbFreeCancel();
               guestEmail = checkOutBean.getEmail();
               guestPhone = checkOutBean.getPhone();
               staticLan = checkOutBean.getStaticLat();
               staticLng = checkOutBean.getStaticLng();
               staticName = checkOutBean.getStaticName();
               hotelImgURL = checkOutBean.getRoomUrl();
            }
            // On the order-list path the values come from the order's Expedia part; the rate type,
            // phone, coordinates and image are read only when that part has additional info.
            if (isFromOrderList) {
                orderInfor = (MyOrderBean) intent.getSerializableExtra("orderInfor");
                expediaOrderBean = orderInfor.getExpedia();
                if (expediaOrderBean != null) {
                    guestEmail = expediaOrderBean.getEmail();
                    hotelId = "" + expediaOrderBean.getHotelId();
                    isFreeCancel = !expediaOrderBean.isNonRefundable();
                }
                if (expediaOrderBean != null && expediaOrderBean.getAdditionalInfo() != null) {
                    supplierType = expediaOrderBean.getSupplierType();
                    // A "MerchantStandard" rate counts as pay-now; any other rate type is treated
                    // as pay-later, which changes the total shown and the tips in initView.
                    if (expediaOrderBean.getRateType().equals("MerchantStandard")) {
                        isPayNow = true;
                    } else {
                        isPayNow = false;
                    }
                    guestPhone = expediaOrderBean.getAdditionalInfo().getGuestPhone();
                    staticLan = expediaOrderBean.getAdditionalInfo().getStaticLat();
                    staticLng = expediaOrderBean.getAdditionalInfo().getStaticLng();
                    staticName = expediaOrderBean.getAdditionalInfo().getStaticName();
                    hotelImgURL = expediaOrderBean.getAdditionalInfo().getHotelImgURL();
                }
            }
        }
        // Card loading starts only after every flag is read, because initDate branches on
        // isViator.
        initDate();
    }
    /**
     * Example: for user id "42" the hashed text is paymentChannel, then payKey, then "42", then
     * "@", concatenated without separators.
     */
    public String getPaymentSignSHA1(String userId){
        StringBuffer stringBuffer =new StringBuffer();
        stringBuffer.append(paymentChannel).append(payKey).append(userId).append(specialChar);
        return SHA1Util.toSHA1(stringBuffer.toString());
    }

    /**
     * The non-Viator path fetches the supplier's accepted types first, and that request's callback
     * calls initMoreCaed; Viator goes straight to the saved cards and uses a fixed type list
     * there.
     */
    private void initDate(){
        if(!isViator){
            getExpediaCreditCardList();
        }else {
            initMoreCaed();
        }
    }

    /**
     * Both lists are recreated on each call, so a repeated call does not stack cards from an
     * earlier response.
     */
    private void initMoreCaed(){
        cards=new ArrayList<>();
        String paymentChannel="payment_module";
        mCardModeList=new ArrayList<>();
        Map<String,String> params=new HashMap<>();
        params.put("userId",userId+"");
        params.put("channel",paymentChannel);
        params.put("loginId",loginId + "");
        params.put("sign",paymentSignSHA1);

        HttpUtiils.queryPaymentMode(params, new StringCallback() {
            // A request error is ignored: the list stays empty and the no-card text is not shown.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id)
            {
                Debuglog .i("你名下的卡","response");
                JSONObject jsonObject;
                try
                {
                    jsonObject= new JSONObject(response);
                    // Only a "code" of "00" is handled; any other code leaves the list untouched
                    // and shows nothing.
                    if(jsonObject.getString("code").equals("00")){
                        CardModeBean mCardModeBean=new Gson().fromJson(response, CardModeBean.class);

                        for (int i = 0; i <mCardModeBean .creditcards.size() ; i++)
                        {
                            mCardModeList.add(mCardModeBean .creditcards.get(i));
                        }
                       // An empty saved-card list shows the no-card text instead of building an
                       // adapter.
                       if( mCardModeBean .creditcards.size()>0) {
                           if(!isViator){
                               if(mCardModeList.size()>0){
                                for (int i = 0; i <mCardModeList.size() ; i++)
                                {
                                      // A saved card is added once for each matching entry in
                                      // cardType, so a code that appears twice in cardType lists
                                      // that card twice.
                                      for (int j=0; j<cardType.size();j++)
                                      {
                                          if(mCardModeList.get(i).cardType.equals(cardType.get(j))){
                                            cards.add(mCardModeList.get(i));
                                          }
                                      }
                                }
                               }
                           }else {
                               // the Viator path never loads the Expedia card types
                               if (cardType == null) {
                                   cardType = new ArrayList<>();
                               }
                               cardType.add("Visa"); cardType.add("Mastercard");
                               cardType.add("Amex"); cardType.add("Discover");
                               // Example: saved cards of type "Visa" and "JCB" against the four
                               // fixed names leave only the "Visa" card in cards.
                               for (int i = 0; i <mCardModeList.size() ; i++)
                               {
                                   for (int j=0; j<cardType.size();j++){
                                       if(mCardModeList.get(i).cardType.equals(cardType.get(j))){
                                           cards.add(mCardModeList.get(i));
                                       }
                                   }
                               }
                           }
                           // The adapter is built over cards, the same list the click and
                           // long-click handlers index by position.
                           mChoiceOldCardAdaptar = new ChoiceOldCardAdaptar(mContext, cards);
                           listviewOldChoice.setAdapter(mChoiceOldCardAdaptar);
                           // The list is sized to the sum of its row heights plus the dividers, so
                           // every row is laid out at full height. Example: 3 rows of 120 px with
                           // a 2 px divider give 360 + 2 × 2 = 364 px.
                           int totalHeight = 0;
                           for (int i = 0; i < mChoiceOldCardAdaptar.getCount(); i++) {
                               View listItem = mChoiceOldCardAdaptar.getView(i, null, listviewOldChoice);
                               listItem.measure(0, 0);
                               totalHeight += listItem.getMeasuredHeight();
                           }
                           ViewGroup.LayoutParams params = listviewOldChoice.getLayoutParams();
                           params.height = totalHeight + (listviewOldChoice.getDividerHeight() * (mChoiceOldCardAdaptar.getCount() - 1));
                           listviewOldChoice.setLayoutParams(params);
                           mChoiceOldCardAdaptar.notifyDataSetChanged();

                       }else {
                           textviewNoCardCon.setVisibility(View.VISIBLE);
                       }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initView()
    {
        listviewOldChoice= (ListView) findViewById(R.id.listview_old_choice);
        findViewById(R.id.select_card).setOnClickListener(this);

        // Swaps the plain top-bar title for the icon title and puts the payment caption in it.
        findViewById(com.dorlanor.R.id.top_bar_title).setVisibility(View.GONE);
        findViewById(com.dorlanor.R.id.icon_title).setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(com.dorlanor.R.id.icon_title_title);
        title.setText(mContext.getString(com.dorlanor.R.string.sPayment));
        
        firstNameEdit = (DelEditText) findViewById(R.id.edit_first_name);
        lastNameEdit = (DelEditText) findViewById(R.id.edit_last_name);
        creditCardEdit = (DelEditText) findViewById(R.id.edit_credit_card);
        ccvEdit = (DelEditText) findViewById(R.id.edit_credit_ccv);
        addressEdit = (DelEditText) findViewById(R.id.edit_address);
        cityEdit = (DelEditText) findViewById(R.id.edit_city);
        postCodeEdit = (DelEditText) findViewById(R.id.edit_post_code);
        provinceCodeEdit = (DelEditText) findViewById(R.id.edit_province_code);
        countryText = (TextView) findViewById(R.id.edit_country);
        findViewById(R.id.register_submit).setOnClickListener(this);
        findViewById(R.id.country).setOnClickListener(this);
        findViewById(R.id.expire_date).setOnClickListener(this);
        creditName = (TextView) findViewById(R.id.card_name);
        paymentValue=(TextView)findViewById(R.id.total_payment);
        expireDate = (TextView) findViewById(R.id.edit_expire_date);
        // The total line uses the real price for Viator and for pay-now bookings. Pay-later
        // bookings show a zero amount in the same currency unit instead.
        String tip = UnitConvert.getPriceWithUnit(price, unit);
        if (isViator) {
            tip = String.format(mContext.getString(com.dorlanor.R.string.sTotalPaymentTip),tip);
            paymentValue.setText(tip);
        } else {
            if (!isPayNow) {
                String priceStr = UnitConvert.getPriceWithUnit(0f, true, UnitConvert.getCurrencySrting(unit));
                tip = String.format(mContext.getString(com.dorlanor.R.string.sTotalPaymentTip), priceStr);
                paymentValue.setText(tip);
            } else {
                tip = String.format(mContext.getString(com.dorlanor.R.string.sTotalPaymentTip), tip);
                paymentValue.setText(tip);
            }
        }
        addressView = findViewById(R.id.address);
        cityView = findViewById(R.id.city);
        postCodeView = findViewById(R.id.post_code);

        // Address, city and postal code rows show only for Expedia; mandatoryTv is looked up only
        // there too, which matches the isExpedia guard around its use in onActivityResult.
        if (!isExpedia) {
            addressView .setVisibility(View.GONE);
            cityView .setVisibility(View.GONE);
            postCodeView.setVisibility(View.GONE);
        } else {
            mandatoryTv = (TextView) findViewById(R.id.textview_mandatory);
        }

        if (isPayNow) {
            findViewById(R.id.textview_charge_tip).setVisibility(View.VISIBLE);
        }
        TextView cancelTipText = (TextView) findViewById(R.id.textview_cancel_tip);

        if (isExpedia) {
            // Pay-later bookings that cannot be cancelled for free get the post-pay tip added
            // after the cancel tip; every other Expedia case shows the cancel tip alone.
            if (!isPayNow && !isFreeCancel) {
                String cancelTip = getString(com.dorlanor.R.string.sHotelCancelTip) + " " + getString(com.dorlanor.R.string.sPostPayTip);
                cancelTipText.setVisibility(View.VISIBLE);
                cancelTipText.setText(cancelTip);
            } else {
                cancelTipText.setVisibility(View.VISIBLE);
                cancelTipText.setText(getString(com.dorlanor.R.string.sHotelCancelTip));
            }
        }

        listviewOldChoice .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Clearing every check before setting the tapped one leaves exactly one saved card
                // marked. upCardType must be set before initViewDate runs, because that method
                // reads it to pick the card name.
                mCreditcards=cards.get(position);
                isUpCard=true;
                    isCardId=cards.get(position).oid+"";
                    CardNo=cards.get(position).cardNum+"";
                    for (CardModeBean.Creditcards creditcards:cards){
                        creditcards.setChecked(false);
                    }

                upCardType=cards.get(position).cardType+"";
                cards.get(position).setChecked(true);
                mChoiceOldCardAdaptar.notifyDataSetChanged();
                imageview1.setVisibility(View.GONE);
                initViewDate();

            }
        });
        // A long press offers a one-item delete dialog for the card at that position.
        listviewOldChoice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                final GeneralDialog hDialog = new GeneralDialog(mContext);
                String[] strs = {getString(com.dorlanor.R.string.sDelete)};
                hDialog.setCancelStr(com.dorlanor.R.string.sCancel);
                hDialog.setItems(strs, new GeneralDialog.OnDilagItemClickLister()
                {
                    @Override
                    public void onClick(int which)
                    {
                        hDialog.dismiss();
                        switch (which) {
                            case 0:
                                // The card is captured before removal so the request below still
                                // has the removed card's oid as accountId.
                                CardModeBean.Creditcards deletedCard = cards.get(position);
                                // The card leaves the local list before the server answers, and
                                // neither callback puts it back.
                                if(cards.remove(position)!=null){
                                    System.out.println("success");
                                }else {
                                    System.out.println("failed");
                                }

                                // The list height is recomputed the same way as in initMoreCaed,
                                // so the list shrinks to the rows that remain.
                                int totalHeight = 0;
                                for (int i = 0; i < mChoiceOldCardAdaptar.getCount(); i++) {
                                    View listItem = mChoiceOldCardAdaptar.getView(i, null, listviewOldChoice);
                                    listItem.measure(0, 0);
                                    totalHeight += listItem.getMeasuredHeight();
                                }
                                ViewGroup.LayoutParams params = listviewOldChoice.getLayoutParams();
                                params.height = totalHeight + (listviewOldChoice.getDividerHeight() * (mChoiceOldCardAdaptar.getCount() - 1));
                                listviewOldChoice.setLayoutParams(params);
                                mChoiceOldCardAdaptar.notifyDataSetChanged();

                                Map<String, String> map = new HashMap<>();
                                long userId = SettingUtil.getInstance().getUserId();
                                String loginId = SettingUtil.getInstance().getLoginId();
                                map.put("loginId", loginId + "");
                                map.put("userId", userId + "");
                                map.put("paymentMode", "6");
                                map.put("channel", paymentChannel);
                                map.put("sign", paymentSignSHA1);
                                map.put("accountId",  deletedCard.oid+ "");
                                // A blocking progress dialog stays up until either callback
                                // dismisses it.
                                DialogShowLogic.showDialog(CreditCardPayActivity .this, "", false);
                                HttpUtiils.querydeletePaymentMode(map, new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Debuglog.i("删除信用卡","失败");
                                        DialogShowLogic.dimissDialog();
                                    }

                                    @Override
                                    public void onResponse(String response, int id)
                                    {
                                        Debuglog.i("删除信用卡","成功");
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(response);
                                            if (jsonObject.getString("code").equals("00")) {
                                                Debuglog.i("删除信用卡","成功======");
                                            }
                                            DialogShowLogic.dimissDialog();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            DialogShowLogic.dimissDialog();
                                        }
                                    }
                                });
                            default:
                                break;
                        }
                    }
                });
                hDialog.show();
                return false;
            }
        });
    }

    /**
     * Fills the form from mCreditcards; the CVV field is left as it is.
     */
    private void initViewDate(){
        firstNameEdit.setText(mCreditcards.firstName);
        lastNameEdit.setText(mCreditcards.lastName);
        String no= mCreditcards.cardNum;
        creditCardEdit.setText(no.substring(0,3));
        String date=mCreditcards.expireTime;
        // Saved expiry times in "MM|YYYY" form are turned into the picker's "YYYY-MM" form so
        // submit can split them on "-". Example: "07|2027" gives mon "07", year "2027", shown as
        // "2027-07"; this relies on a two-character month before the bar.
        if(date.indexOf("|")!=-1){
            String time= mCreditcards.expireTime;
            String mon=time.substring(0,2);
            String year=time.substring(3);
            date=year + "-" +mon;
            expireDate.setText(date);
        }else {
            expireDate.setText(date);
        }
        creditName.setText(getResources().getString(CreditCardUtils.getCreditCardName(upCardType)));
        addressEdit.setText(mCreditcards.address);
        postCodeEdit.setText(mCreditcards.postalCode);

        // A result of 0 means no country id maps to the card's code, and the country text is then
        // left as it was.
        Integer nKey=getKeyByValue(CountryId.COUNTRY_ID_CODE,mCreditcards.countryCode);
        if(nKey != 0){
            int id = Tools.getCountryNameTextId(getResources(), nKey, getPackageName());
            countryText.setText(getString(id));
        }
    }

    /**
     * Scans every entry and keeps the last key whose value equals the argument; it returns 0 when
     * nothing matches, and the keys must be Integers. Example: {5:"US", 9:"FR"} with "FR" gives 9,
     * with "DE" gives 0.
     */
    public static Integer getKeyByValue(Map map, Object value) {
        Integer keys = 0;
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object obj = entry.getValue();
            if (obj != null && obj.equals(value)) {
                keys = (Integer) entry.getKey();
            }
        }
        return keys;
    }

    @Override
    public void onClick(View v)
    {
		switch(v.getId())
		{
            // Switches to typing a new card: it clears the saved-card flag, every field and every
            // list check, and shows imageview1 again.
            case R.id.textview_new_card:
                isUpCard=false;
                firstNameEdit.setText("");
                lastNameEdit.setText("");
                creditCardEdit.setText("");
                expireDate.setText("");
                creditName.setText("");
                postCodeEdit.setText("");
                cityEdit.setText("");
                addressEdit.setText("");
                provinceCodeEdit.setText("");
                ccvEdit.setText("");
                countryText.setText("");
                if (mChoiceOldCardAdaptar != null) {
                    for (CardModeBean.Creditcards bean : cards) {
                            bean.setChecked(false);
                    }
                    mChoiceOldCardAdaptar.notifyDataSetChanged();
                }
                imageview1.setVisibility(View.VISIBLE);
                break;
            case R.id.select_card:
                // The accepted types go through a static holder on SynoriaApplication rather than
                // as an intent extra; hotelId and supplierType travel as extras.
                Intent creditListIntent = new Intent(mContext, CreditCardListActivity.class);
                creditListIntent.putExtra("hotelId", hotelId);
                creditListIntent.putExtra("supplierType", supplierType);
                creditListIntent.putExtra("isExpedia", isExpedia);
                if (creditCardBeenList != null) {
                    SynoriaApplication.setCreditCardBean(creditCardBeenList);
                }
                startActivityForResult(creditListIntent, REQUEST_CREDITCARD_CODE);
                break;
            case R.id.expire_date:
            	 final BirthDateDialog birthDateDialog = new BirthDateDialog(mContext, true);

                 Calendar cal = Calendar.getInstance();
                 // Calendar.MONTH counts from zero, so the +1 passes the month as 1 to 12.
                 // Example: in March, 2 + 1 = 3.
                 birthDateDialog.setCreditcardDiaplayDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1);
                 birthDateDialog.show(new BirthDateDialog.SelectDialogCallback() {

                     @Override
                     public void onClickCallback(int id) {

                         // The picked date is shown as "yyyy-MM", e.g. "2027-07", the form the
                         // submit and upload code split on "-".
                         String date = birthDateDialog.getCreditcardSelectTime("yyyy-MM");
                         expireDate.setText(date);
                         birthDateDialog.dismiss();
                     }
                 });
                break;
            case R.id.country:
                Intent intent = new Intent(mContext, CountrySelectActivity.class);
                startActivityForResult(intent, REQUEST_COUNTRY_CODE);
                break;
            case R.id.register_submit:
                String firstNameStr = firstNameEdit.getText().toString().trim();
                //1.更新内部使用的creditpaybean
                if (isUpCard) {
                    // For a saved card, the card type is rebuilt from that card, so the later
                    // checks and the booking use the saved card's type code.
                    selectCreditCardBean = new CreditCardBean();
                    String date = expireDate.getText().toString();
                    String year = "";
                    String month = "";
                        // The month and year parsed here are written again further down from the
                        // same expiry text whenever it contains "-".
                        if (date.indexOf("-") != -1) {
                            String time = expireDate.getText().toString().trim();
                            String[] a = time.split("-");
                            month = a[1];
                            year = a[0];
                        }

                    saveDataBean.setExpiryMonth(month);
                    saveDataBean.setExpiryYear(year);

                    String createCardStr = creditCardEdit.getText().toString().trim();

                    boolean validVisaCard = CreditCardUtils.isCardNoValid(createCardStr, mCreditcards.cardType);
                    if (validVisaCard == false) {
                        String s = String.format(getString(com.dorlanor.R.string.sPleaseInputCorrectSSS), mContext.getString(com.dorlanor.R.string.sCreditCard));
                        Tools.showToast(s);
                        return;
                    }
                    saveDataBean.setCreditCard(createCardStr);
                    selectCreditCardBean.setCode(mCreditcards.cardType);
                    // For a saved card, the country code comes from the card itself rather than
                    // from the country picker.
                    saveDataBean.setCountryCode(mCreditcards.countryCode);
                    saveDataBean.setCardBean(selectCreditCardBean);
                }

                // An empty card name means no card type was picked or filled in. After this, each
                // check stops at the first failure with a toast, and values already copied into
                // saveDataBean stay there.
                if (creditName.getText() != null && creditName.getText().equals("")) {
                    Tools.showToast(mContext.getString(com.dorlanor.R.string.sPleaseSelectCardType));
                    return;
                }
                saveDataBean.setCardBean(selectCreditCardBean);
                if (TextUtils.isEmpty(firstNameStr))
                {
                    showToast(mContext.getString(com.dorlanor.R.string.sFirstName));
                    return;
                }
                saveDataBean.setFirstName(firstNameStr);
                String lastNameStr = lastNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(lastNameStr)) {
                    showToast(mContext.getString(com.dorlanor.R.string.sLastName));
                    return;
                }
                saveDataBean.setLastName(lastNameStr);
                String createCardStr = creditCardEdit.getText().toString().trim();
                if (TextUtils.isEmpty(createCardStr)) {
                    showToast(mContext.getString(com.dorlanor.R.string.sCreditCard));
                    return;
                }
                // For a saved card this is a second check of the number, now against the rebuilt
                // selectCreditCardBean.
                boolean validVisaCard = CreditCardUtils.isCardNoValid(createCardStr, selectCreditCardBean.getCode());
                if (validVisaCard == false) {
                    String s = String.format(getString(com.dorlanor.R.string.sPleaseInputCorrectSSS), mContext.getString(com.dorlanor.R.string.sCreditCard));
                    Tools.showToast(s);
                    return;
                }
                saveDataBean.setCreditCard(createCardStr);
                String ccvStr = ccvEdit.getText().toString().trim();
                if (TextUtils.isEmpty(ccvStr)) {
                    showToast("CVV");
                    return;
                }
                // The CVV is checked by CreditCardUtils.isCCVValid after the empty check, and both
                // problems toast before any request is sent.
                boolean ccvValid = CreditCardUtils.isCCVValid(ccvStr);
                if (ccvValid == false) {
                    String s = String.format(getString(com.dorlanor.R.string.sPleaseInputCorrectSSS), "CVV");
                    Tools.showToast(s);
                    return;
                }
                saveDataBean.setCcv(ccvStr);
                String expriteDate = expireDate.getText().toString().toString();
                if (TextUtils.isEmpty(expriteDate)) {
                    showToast(mContext.getString(com.dorlanor.R.string.sExpireDateNoColon));
                    return;
                }
                saveDataBean.setExpiryDate(expriteDate);
                // Example: "2027-07" splits into year "2027" and month "07"; without a "-", only
                // the raw expiry date is stored.
                if (expriteDate.indexOf("-") != -1) {
                    String[] ym = expriteDate.split("-");
                    saveDataBean.setExpiryYear(ym[0]);
                    saveDataBean.setExpiryMonth(ym[1]);
                }
                //在这里保存数据源
                saveDataBean.setAddress(addressEdit.getText().toString());
                saveDataBean.setCity(cityEdit.getText().toString());
                saveDataBean.setPostCode(postCodeEdit.getText().toString());
                saveDataBean.setProvinceCode(provinceCodeEdit.getText().toString());
                // The country is required even though the address fields above were already copied
                // without any check.
                if (countryText.getText().equals("")) {
                    showToast(mContext.getString(com.dorlanor.R.string.sCountry));
                    return;
                }

                // Only Expedia submits start a booking here. A known order id re-pays that order,
                // otherwise a new booking is made from checkOutBean. The request is asynchronous,
                // so the code below runs at once.
                if(isExpedia){
                    if(orderInfor != null){
                        wrongOrderPayAgain();
                    }else{
                        checkOutHotel();
                    }
                }

                //把数据返回到上一个界面
                Intent result = new Intent();
                // The result is set before the booking finishes; if it succeeds, requestSuccess
                // calls setResult(RESULT_OK) with no data, replacing this intent.
                result.putExtra("creditPayBean", saveDataBean);
                setResult(RESULT_OK, result);
                // A saved card is modified by its id and a new card is uploaded; either request
                // runs whatever the booking's outcome, and neither callback changes the screen.
                if(isUpCard){
                    Map<String,String> par=new HashMap<>();
                    long userId = SettingUtil.getInstance().getUserId();
                    String loginId = SettingUtil.getInstance().getLoginId()+"";
                    par.put("loginId", loginId );
                    par.put("userId", userId + "");
                    par.put("id",isCardId);
                    par.put("firstName",firstNameEdit.getText().toString().trim());
                    par.put("lastName", lastNameEdit.getText().toString().trim());
                    par.put("cardNum", creditCardEdit.getText().toString().trim());
                    String date=expireDate.getText().toString().trim();
                    if(date.indexOf("-")!=-1){
                        String time=expireDate.getText().toString().trim();
                        String[] a=time.split("-");
                        // Turns the picker form back into the stored form. Example: "2027-07"
                        // becomes "07|2027", the form initViewDate parses.
                        date=a[1]+"|"+a[0];
                        par.put("expireTime",date);
                    }else {
                        par.put("expireTime",date);
                    }
                    // The security code is sent empty, so the CVV is not stored with the card.
                    par.put("securityCode", "");
                    par.put("cardType", upCardType);
                    par.put("address",addressEdit.getText().toString().trim());
                    par.put("city",cityEdit.getText().toString().trim());
                    par.put("postalCode",postCodeEdit.getText().toString().trim());
                    par.put("countryCode",mCreditcards.countryCode);
                    par.put("additionInfo","");
                    par.put("channel", paymentChannel);
                    par.put("sign",paymentSignSHA1);
                    HttpUtiils.queryModifyCard(par, new StringCallback() {
                        // Errors are only logged.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Debuglog .i("信用卡修改","成功");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Debuglog .i("信用卡修改","返回成功");
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("00")) {
                                    Debuglog .i("信用卡修改","修改修改成功");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else {
                    // A new card uploads with the type code picked in the card-type screen and the
                    // country code saved from the country picker.
                    Map<String,String> par=new HashMap<>();
                    long userId = SettingUtil.getInstance().getUserId();
                    String loginId = SettingUtil.getInstance().getLoginId()+"";
                    par.put("loginId", loginId );
                    par.put("userId", userId + "");
                    par.put("firstName",firstNameEdit.getText().toString().trim());
                    par.put("lastName", lastNameEdit.getText().toString().trim());
                    par.put("cardNum", creditCardEdit.getText().toString().trim());
                    String date=expireDate.getText().toString().trim();
                    if(date.indexOf("-")!=-1){
                        String time=expireDate.getText().toString().trim();
                        String[] a=time.split("-");
                        date=a[1]+"|"+a[0];
                        par.put("expireTime",date);
                    }else {
                        par.put("expireTime",date);
                    }
                    par.put("securityCode", "");
                    par.put("cardType", selectCreditCardBean.getCode());
                    par.put("address",addressEdit.getText().toString().trim());
                    par.put("city",cityEdit.getText().toString().trim());
                    par.put("postalCode",postCodeEdit.getText().toString().trim());
                    par.put("countryCode",saveDataBean.getCountryCode());
                    par.put("additionInfo","");
                    par.put("channel", paymentChannel);
                    par.put("sign",paymentSignSHA1);
                    HttpUtiils.queryUpCardURL(par, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Debuglog .i("信用卡上传","成功");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Debuglog .i("信用卡上传","返回成功");
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("00")) {
                                    Debuglog .i("信用卡上传","上传成功");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
			    break;
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result other than cancel is handled, so both cases read data.
        if(resultCode != RESULT_CANCELED)
        {
            switch(requestCode)
            {
                case REQUEST_COUNTRY_CODE:
                    // The picker's country id is turned into a code through
                    // CountryId.COUNTRY_ID_CODE, the same map getKeyByValue reverses when a saved
                    // card is shown.
                    CountryBean countryBean = (CountryBean) data.getSerializableExtra("country");
                    String countryName = countryBean.getCountryName();
                    int countryBeanId = countryBean.getId();
                    String countryCode = CountryId.COUNTRY_ID_CODE.get(countryBeanId);
                    saveDataBean.setCountryCode(countryCode);
                    countryText.setText(countryName);
                    saveDataBean.setCountry(countryName);//保存name信息
                    break;
                case  REQUEST_CREDITCARD_CODE:
                    // Picking a card type resets the form and the saved-card selection just as the
                    // new-card action does.
                    isUpCard=false;
                    firstNameEdit.setText("");
                    lastNameEdit.setText("");
                    creditCardEdit.setText("");
                    expireDate.setText("");
                    creditName.setText("");
                    postCodeEdit.setText("");
                    cityEdit.setText("");
                    addressEdit.setText("");
                    provinceCodeEdit.setText("");
                    ccvEdit.setText("");
                    countryText.setText("");
                    if(mChoiceOldCardAdaptar!=null){
                    for (CardModeBean.Creditcards bean : cards) {
                            bean.setChecked(false);
                    }
                    mChoiceOldCardAdaptar.notifyDataSetChanged();
                    imageview1.setVisibility(View.VISIBLE);
                    }
                    // When no bean comes back, creditName stays empty and the next submit asks for
                    // a card type.
                    selectCreditCardBean = (CreditCardBean) data.getSerializableExtra("creditCardBean");
                    if (selectCreditCardBean != null) {
                        creditName.setText(selectCreditCardBean.getName());
                        if (isExpedia) {
                            // Expedia types may carry mandatory text; mandatoryTv shows it, or
                            // hides itself when the text is empty.
                            if (!TextUtils.isEmpty(selectCreditCardBean.getMandatoryDisplayText())) {
                                mandatoryTv.setText(selectCreditCardBean.getMandatoryDisplayText());
                                mandatoryTv.setVisibility(View.VISIBLE);
                            } else {
                                mandatoryTv.setVisibility(View.GONE);
                            }
                        }
                    }
				break;
		}
				
				
	}
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Wraps the field name in the "please input" template before showing it as a toast.
	 */
	public void showToast(String str)
	{
		String s = String.format(getString(com.dorlanor.R.string.sPleaseInputSSS), str);
		Tools.showToast(s);
	}

    //====================expedia支付入手输入框保存数据源，发送给请求EAN服务器=======================

    //酒店入住
    private void checkOutHotel() {
        // Builds the reservation from saveDataBean only; the card type code comes from the bean
        // submit already required, and the email and phone come from the launch data.
        ReservationInfo reservationInfo = new ReservationInfo();
        reservationInfo.setFirstName(saveDataBean.getFirstName());
        reservationInfo.setCreditCardExpirationMonth(saveDataBean.getExpiryMonth());
        reservationInfo.setCreditCardExpirationYear(saveDataBean.getExpiryYear());
        reservationInfo.setCreditCardIdentifier(saveDataBean.getCcv());
        reservationInfo.setCreditCardNumber(saveDataBean.getCreditCard());
        reservationInfo.setCreditCardType(saveDataBean.getCardBean().getCode());
        reservationInfo.setEmail(guestEmail);
        reservationInfo.setHomePhone(guestPhone);
        reservationInfo.setLastName(saveDataBean.getLastName());
        AddressInfoBean addressInfoBean = new AddressInfoBean();
        //保存数据源
        addressInfoBean.setAddress1(saveDataBean.getAddress());
        addressInfoBean.setCity(saveDataBean.getCity());
        addressInfoBean.setCountryCode(saveDataBean.getCountryCode());
        addressInfoBean.setStateProvinceCode(saveDataBean.getProvinceCode());
        addressInfoBean.setPostalCode(saveDataBean.getPostCode());

        StaticRecordLogic.getInstance().addRecord(100000016);

        DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sLoading), true);
        // The callback always dismisses the progress dialog, then sends the response text to
        // requestSuccess or requestFail.
        HotelLogic.getInstance().bookHotel(checkOutBean, reservationInfo, addressInfoBean, new HotelLogic.HotelBookCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                DialogShowLogic.dimissDialog();
                if (isSuccess) {
                    requestSuccess(result);
                }else {
                    requestFail(result);
                }
            }
        });
    }

    /**
     * 错误收入后再次支付
     */
    private void wrongOrderPayAgain() {
        // Same reservation and address fields as checkOutHotel, but the request names the existing
        // order instead of sending checkOutBean.
        DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sLoading), true);
        ReservationInfo reservationInfo = new ReservationInfo();
        reservationInfo.setFirstName(saveDataBean.getFirstName());
        reservationInfo.setCreditCardExpirationMonth(saveDataBean.getExpiryMonth());
        reservationInfo.setCreditCardExpirationYear(saveDataBean.getExpiryYear());
        reservationInfo.setCreditCardIdentifier(saveDataBean.getCcv());
        reservationInfo.setCreditCardNumber(saveDataBean.getCreditCard());
        reservationInfo.setCreditCardType(saveDataBean.getCardBean().getCode());
        reservationInfo.setEmail(guestEmail);
        reservationInfo.setHomePhone(guestPhone);
        reservationInfo.setLastName(saveDataBean.getLastName());
        AddressInfoBean addressInfoBean = new AddressInfoBean();
        //保存数据源
        addressInfoBean.setAddress1(saveDataBean.getAddress());
        addressInfoBean.setCity(saveDataBean.getCity());
        addressInfoBean.setCountryCode(saveDataBean.getCountryCode());
        addressInfoBean.setStateProvinceCode(saveDataBean.getProvinceCode());
        addressInfoBean.setPostalCode(saveDataBean.getPostCode());

        //第一个参数,MyOrderBean对象里面能够获取到Id
        HotelLogic.getInstance().reservCreditPayedHotel(orderInfor.getId(), reservationInfo, addressInfoBean, new HotelLogic.HotelBookCallBack() {
                    @Override
                    public void result(boolean isSuccess, String result) {
                        DialogShowLogic.dimissDialog();
                        if (isSuccess) {
                            requestSuccess(result);
                        }else {
                            requestFail(result);
                        }
                    }
        });
    }

    /**
     * 判断如果是支付超时，那么需要保存id到本地
     * @param responseInfo
     */
    private void requestTimeOut(String responseInfo){
        // optBoolean gives false and optInt gives 0 when a key is missing, so a response without
        // "timeout" does nothing. Example: {"timeout":true,"id":123,"result":"x"} shows "x" after
        // the failed text and sets orderInfor's id to 123, so the next submit re-pays that order.
        // Text that is not JSON is ignored.
        try {
            JSONObject jsonObject = new JSONObject(responseInfo);
            boolean timeoutRequest  = jsonObject.optBoolean("timeout");
            int orderId = jsonObject.optInt("id");//保存,以便之后能够再次请求
            if(timeoutRequest){
                Tools.showToast(getString(com.dorlanor.R.string.sFailed) + ": "
                        + jsonObject.optString("result"));
                if (orderId != 0) {
                    if (orderInfor == null) {
                        orderInfor = new MyOrderBean();
                    }
                    orderInfor.setId(orderId);
                }
                StaticRecordLogic.getInstance().addRecord(100000018);
            }
        } catch (JSONException e) {
        }
    }

    /**
     *  成功跳转至酒店预定成功页面
     * @param hotelRoomReservationResponseBean
     */
    private void jumpToBookingSuccessPage(HotelRoomReservationResponseBean hotelRoomReservationResponseBean) {
        // The success page gets the reservation plus the guest, hotel and location data gathered
        // at launch.
        Intent intent = new Intent(mContext, BookingSuccessActivity.class);
        intent.putExtra("HotelRoomReservationResponseBean", hotelRoomReservationResponseBean);
        intent.putExtra("hotelId", hotelId);
        intent.putExtra("guestEmail", guestEmail);
        intent.putExtra("guestPhone", guestPhone);
        intent.putExtra("orderThumb", hotelImgURL);
        intent.putExtra("hotelWholeAddress", hotelWholeAddress);
        intent.putExtra("staticLan", staticLan);
        intent.putExtra("staticLng", staticLng);
        intent.putExtra("staticName", staticName);
        // Example: a price of 200 becomes the unit's label followed by " 100.0".
        intent.putExtra("price", UnitConvert.getPriceUnit(unit) + " " + price*0.5f);//支付金额,需除以2 需要加上对应的单位
        // The activity finishes before the success page starts; mContext can still start it
        // because finish does not end the activity at once.
        finish();
        mContext.startActivity(intent);
    }

    /**
     * 支付请求失败
     * @param responseInfo
     */
    private void requestFail(String responseInfo) {
        EanWsErrorBean eanWsErrorBean = null;
        // The timeout check runs first, so a timed-out response can raise its own toast as well as
        // the error message below.
        requestTimeOut(responseInfo);
        try {
            // Any parse error, or a null parsed bean, is caught here, leaving eanWsErrorBean null
            // or partly read.
            eanWsErrorBean = new Gson().fromJson(responseInfo, new TypeToken<EanWsErrorBean>() {}.getType());
            if (eanWsErrorBean.getPresentationMessage() != null) {
                Tools.showToast(getString(com.dorlanor.R.string.sFailed) + ": "
                        + eanWsErrorBean.getPresentationMessage());
            }
        } catch (Exception e1) {
        }
        if (eanWsErrorBean != null) {
            // A non-zero error id is stored as the order id so the next submit re-pays that order.
            if (eanWsErrorBean.getId() != 0) {
                if (orderInfor == null) {
                    orderInfor = new MyOrderBean();
                }
                orderInfor.setId(eanWsErrorBean.getId());
            }
        }
        // This record is added on every failure, and a second time when requestTimeOut found a
        // timeout.
        StaticRecordLogic.getInstance().addRecord(100000018);
    }

    /**
     * 支付返回的有一个结果成功吗,直接跳转至支付成功并完成当前界面删除的操作
     * @param responseInfo
     */
    private void requestSuccess(String responseInfo) {
        // Strips "@" from the start of quoted names. Example: {"@size":"1"} becomes {"size":"1"}.
        String result = responseInfo.replaceAll("\"@", "\"");

        // Four ParseJson.jsonToArray passes run in a chain, each taking the previous output and
        // one quoted key.
        String result1 = ParseJson.jsonToArray(result, "\"Surcharge\"");
        String result2 = ParseJson.jsonToArray(result1, "\"RateInfo\"");
        String result3 = ParseJson.jsonToArray(result2, "\"ValueAdd\"");
        String result4 = ParseJson.jsonToArray(result3, "\"NightlyRate\"");
        StaticRecordLogic.getInstance().addRecord(100000017);
        Tools.showToast(com.dorlanor.R.string.sSuccessPayment);
        // The success toast and the plain RESULT_OK are set before the response is parsed.
        setResult(RESULT_OK);
        HotelRoomReservationResponseBean hotelRoomReservationResponseBean = null;
        try {
            hotelRoomReservationResponseBean = new Gson().fromJson(result4, new TypeToken<HotelRoomReservationResponseBean>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the status code "CF" opens the success page; a different code or a parse failure
        // shows the credit alert toast.
        if(hotelRoomReservationResponseBean != null && "CF".equals(hotelRoomReservationResponseBean.getReservationStatusCode())) {
            jumpToBookingSuccessPage(hotelRoomReservationResponseBean);
        } else  {
            ToastUtils.showToast(mContext, com.dorlanor.R.string.sCreditWrongAlert);
        }
    }

    /**
     * 用于获取可以使用的信用卡
     */
    public void getExpediaCreditCardList() {
        // cardType is recreated here, but creditCardBeenList is not cleared, so a repeated call
        // would append to it.
        cardType=new ArrayList<>();
        HttpServicesImp.getInstance().getExpediaPaymode(Tools.getHotelLocale(), Tools.getHotelCurrencyCode(),
                hotelId, supplierType, "",
                new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String responseInfo, boolean isProtocolSuccess) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo);
                            int code = jsonObject.optInt("code");
                            // The outer "code" must be 200; "response" holds the real payload as a
                            // JSON string, which is parsed a second time.
                            if (code == 200) {
                                String response = jsonObject.optString("response");
                                JSONObject jsonObject1 = new JSONObject(response);
                                JSONObject jsonObject2 = jsonObject1.optJSONObject("HotelPaymentResponse");
                                JSONArray jsonArray = jsonObject2.optJSONArray("PaymentType");
                                // A missing or empty PaymentType array adds no types.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        creditCardBean = new CreditCardBean();
                                        JSONObject jsonObjectCredit = jsonArray.getJSONObject(i);
                                        String cardCode = jsonObjectCredit.optString("code");
                                        String cardName = jsonObjectCredit.optString("name");
                                        String mandatoryDisplayText = jsonObjectCredit.optString("mandatoryDisplayText");
                                        String processorCountryCode = jsonObjectCredit.optString("processorCountryCode");
                                        creditCardBean.setCode(cardCode);
                                        creditCardBean.setName(cardName);
                                        creditCardBean.setProcessorCountryCode(processorCountryCode);
                                        creditCardBean.setMandatoryDisplayText(mandatoryDisplayText);
                                        // Each type gets an image resource looked up from its
                                        // code, for the card-type list to show.
                                        int resourceId = CreditCardUtils.getCreditCardImageId(cardCode);
                                        creditCardBean.setResourceId(resourceId);
                                        creditCardBeenList.add(creditCardBean);
                                        cardType.add(cardCode);
                                    }
                                }
                            }
                            // The saved cards are requested whenever the outer JSON parses, even
                            // after a non-200 code; with cardType empty, no saved card then passes
                            // the filter.
                            initMoreCaed();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }
}
