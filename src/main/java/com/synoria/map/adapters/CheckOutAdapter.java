/*
 * Builds the rows of a checkout list, showing each CheckOutBean either as a hotel booking or as
 * another kind of booking, chosen by getItemViewType from the bean's type. getView inflates a new
 * row layout for that kind and binds its child views into a holder, whose fillView copies the
 * bean's data into the views and works out the prices shown. Both holders add one name-entry row
 * per adult, and their edit fields write into the bean's guest list as the user types, so the
 * adapter's beans also hold the form's state. Hotel rows also let each guest pick a bed type, and
 * can open cancellation-policy or check-in-instruction text in TbWebViewActivity.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.buz.R;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BedTypeBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.GuestInfoBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.Surcharge;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.BedChooseView;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

/**
 * List adapter with two row kinds. It keeps no per-row state of its own: everything a row shows or
 * collects lives in the CheckOutBean at that position.
 */
public class CheckOutAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Configured once in the constructor and used only by the hotel holder to load the room image
     * from a URL.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Backing list supplied by the caller and read by position. Guest names and bed choices typed
     * into the rows are written into the beans it holds.
     */
    private List<CheckOutBean> datas;

    /**
     * Must stay equal to the number of distinct values getItemViewType can return, which are the
     * two constants below.
     */
    private final int typeCount = 2;
    private final int TYPE_VIATOR = 1;
    private final int TYPE_HOTEL = 0;

    /**
     * The list is kept by reference, not copied, so later changes to it show up after the adapter
     * is notified. The image loader is set up with the app's photo directory from
     * Tools.getPhotoPath.
     */
    public CheckOutAdapter(Context context, List<CheckOutBean> datas) {
        this.datas = datas;
        this.mContext = context;
        // The field is still null at this point; it is handed to Utils.configBitmapUtil, and the
        // result that method returns is what gets stored.
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils,
                true, Tools.getPhotoPath(context));
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the adapter can be built before data arrives.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return typeCount;
    }


    /**
     * Android requires the returned value to fall in the range 0 to getViewTypeCount()-1, which
     * TYPE_HOTEL (0) and TYPE_VIATOR (1) satisfy.
     */
    @Override
    public int getItemViewType(int position) {
        CheckOutBean checkOutBean = datas.get(position);
        // bean type 1 is a hotel booking, everything else is a Viator activity
        return checkOutBean.getType() == 1 ? TYPE_HOTEL : TYPE_VIATOR;
    }

    /**
     * Picks the row kind from getItemViewType and hands off to the matching builder. Each builder
     * returns a newly inflated view, so whatever convertView was passed in is replaced, not
     * refilled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_VIATOR:
                convertView = createViatorItemView(convertView,position);
                break;
            case TYPE_HOTEL:
                convertView = createHotelView(convertView, position);
                break;

        }
        return convertView;
    }

    /**
     * Inflates the non-hotel row, looks up each child view once into a new holder, and fills it
     * from the bean at this position. The position argument is used only to fetch the bean.
     */
    private View createViatorItemView(View convertView, final int position) {
        ViatorViewHolder holder = new ViatorViewHolder();
        // A new layout is inflated on every call. Because of this, the containers that fillView
        // adds rows to always start out holding only what the layout file defines.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_out_viator,null);
        holder.nameTv = (TextView) convertView.findViewById(R.id.textview_name);
        holder.taxFeeValueTv = (TextView) convertView.findViewById(R.id.textview_tax_price);
        holder.totalVauleTv = (TextView) convertView.findViewById(R.id.textview_total_price);
        holder.travelDateLayout = convertView.findViewById(R.id.layout_travel_date);
        holder.optionLayout = convertView.findViewById(R.id.layout_options);
        holder.optionTv = (TextView) convertView.findViewById(R.id.textview_options);
        holder.childTv = (TextView) convertView.findViewById(R.id.textview_child_price);
        holder.adultTv = (TextView) convertView.findViewById(R.id.textview_adult_price);
        holder.travelDateTv = (TextView) convertView.findViewById(R.id.textview_travel_date);
        holder.dateBirthLayout = convertView.findViewById(R.id.layout_date_birth);
        holder.additionalRequestLayout = convertView.findViewById(R.id.layout_additional_request);
        holder.poiImg = (ImageView) convertView.findViewById(R.id.img);
        holder.ageBandLayout = (LinearLayout) convertView.findViewById(R.id.layout_age_band);
        holder.giftTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_boobuz_gift);
        holder.peopleInfoLayout = (LinearLayout) convertView.findViewById(R.id.layout_people_info);
        // The holder is stored as the view's tag, but the view is not read back from here, because
        // every call inflates again.
        convertView.setTag(holder);
        holder.fillView(datas.get(position));
        return convertView;
    }

    /**
     * Builds the hotel row in the same way as the non-hotel row, with more fields. The check-in
     * and check-out titles are set here rather than in fillView because they depend only on string
     * resources, not on the bean.
     */
    private View createHotelView(View convertView, final int position) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_out_hotel,null);
        final HotelViewHolder holder = new HotelViewHolder();
        holder.nameTv = (TextView) convertView.findViewById(R.id.textview_name);
        holder.addressTv = (TextView) convertView.findViewById(R.id.textview_address);
        holder.totalVauleTv = (TextView) convertView.findViewById(R.id.textview_total_price);
        holder.adultLayout = convertView.findViewById(R.id.layout_adult_price);
        holder.childLayout = convertView.findViewById(R.id.layout_child_price);
        holder.checkInLayout = convertView.findViewById(R.id.layout_checkIn);
        holder.checkOutLayout = convertView.findViewById(R.id.layout_checkOut);
        holder.averageLayout = convertView.findViewById(R.id.layout_average_price);
        holder.roomLayout = convertView.findViewById(R.id.layout_rooms);
        holder.nightLayout = convertView.findViewById(R.id.layout_nights);
        holder.checkInTv = (TextView) convertView.findViewById(R.id.textview_checkIn);
        holder.checkOutTv = (TextView) convertView.findViewById(R.id.textview_checkOut);
        holder.averagePriceTv = (TextView) convertView.findViewById(R.id.textview_average_price);
        holder.roomTv = (TextView) convertView.findViewById(R.id.textview_rooms);
        holder.roomAreaTv = (TextView) convertView.findViewById(R.id.textview_roomarea);
        holder.nightCountTv = (TextView) convertView.findViewById(R.id.textview_night_title);
        holder.nightPriceTv = (TextView) convertView.findViewById(R.id.textview_night_price);
        holder.hotelPickUpLayout = convertView.findViewById(R.id.layout_hotel_pick_up);
        holder.dateBirthLayout = convertView.findViewById(R.id.layout_date_birth);
        holder.additionalRequestLayout = convertView.findViewById(R.id.layout_additional_request);
        holder.poiImg = (ImageView) convertView.findViewById(R.id.img);
        holder.addressLayout = convertView.findViewById(R.id.layout_address);

        // These two titles are local views, not holder fields; each one gets its label text plus
        // ": ".
        TextView checkInTitleTv=(TextView) convertView.findViewById(R.id.checkin);
        checkInTitleTv.setText(mContext.getString(com.dorlanor.R.string.sHotelCheckIn)+ ": ");
        TextView checkOutTitleTv=(TextView) convertView.findViewById(R.id.checkout);
        checkOutTitleTv.setText(mContext.getString(com.dorlanor.R.string.sHotelCheckOut) + ": ");
        holder.giftTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_boobuz_gift);

        holder.peopleInfoLayout = (LinearLayout) convertView.findViewById(R.id.layout_people_info);

        holder.roomGroupTv = (TextView)convertView.findViewById(R.id.textview_roomgroup);
        holder.roomTypeTv = (TextView)convertView.findViewById(R.id.textview_room_name);
        holder.bedTypeTv = (TextView)convertView.findViewById(R.id.textview_bed_name);
        holder.freeCancelLayout  = convertView.findViewById(R.id.layout_free_cancel);
        holder.surChargeLayout = (LinearLayout)convertView.findViewById(R.id.layout_surcharge);

        holder.payLaterTv = (TextView)convertView.findViewById(R.id.textview_pay_later);
        holder.instructionLayout = convertView.findViewById(R.id.layout_checkin_instructions);
        holder.freeCancelClickLayout = convertView.findViewById(R.id.layout_free_cancellation);
        holder.noteLayout = convertView.findViewById(R.id.layout_room_note);
        holder.payLaterLayout = convertView.findViewById(R.id.layout_pay_later);
        holder.fillView(datas.get(position));
        return convertView;
    }

    /**
     * Inner (non-static) class, so fillView can reach the adapter's mContext. It holds the views
     * of one non-hotel row.
     */
    public  class ViatorViewHolder{
        public TextView nameTv;
        public TextView taxFeeValueTv;
        public TextView totalVauleTv;
        public View travelDateLayout;
        public View optionLayout;
        public TextView optionTv;
        public TextView childTv;
        public TextView adultTv;
        public TextView travelDateTv;
        public View dateBirthLayout;
        public View additionalRequestLayout;
        public ImageView poiImg;
        public LinearLayout ageBandLayout;
        public TextView giftTv;
        public LinearLayout peopleInfoLayout;

        /**
         * Fills a non-hotel row. It adds a name form for each adult and one line per price band,
         * then shows the total, the value derived from it with 0.1, and the gift text derived with
         * 0.13.
         */
        public void fillView(final CheckOutBean checkOutBean){

            // A pictureId of 0 means no picture. Otherwise the image is read from the zip at the
            // bean's path; if the read gives null, the layout's default image is kept.
            if(checkOutBean.getPictureId()!=0){
                // The screen density is cut to an int, so for example a density of 2.75 is passed
                // as 2.
                Bitmap bitmap = Tools.getZipPicByZipPath(checkOutBean.getPictureId(),checkOutBean.getPath(),(int)mContext.getResources().getDisplayMetrics().density);
                if (bitmap!=null)
                    poiImg.setImageBitmap(bitmap);

            }


            // Names typed in the fields below are stored into this same list, so whoever reads the
            // bean later sees what the user entered.
            final List<GuestInfoBean> guestList = checkOutBean.getGuestList();
            peopleInfoLayout.removeAllViews();

            // Loops over the adult count, not over the guest list's size. The guest list must hold
            // at least getAdultCount() entries, or get(i) throws IndexOutOfBoundsException.
            for(int i=0;i<checkOutBean.getAdultCount();i++) {
                final GuestInfoBean guestInfoBean = guestList.get(i);
                final int guestIndex = i;
                View peopleInfoView = LayoutInflater.from(mContext).inflate(R.layout.item_people_info, null);

                EditText firstNameEt = (EditText) peopleInfoView.findViewById(R.id.edittext1);
                firstNameEt.setHint(com.dorlanor.R.string.sFirstName);
                // Each keystroke replaces the guest's first name with the field's full current
                // text. The listener finds the guest by index in guestList instead of holding the
                // bean itself.
                firstNameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        guestList.get(guestIndex).setFirstName(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                EditText lastNameEt = (EditText) peopleInfoView.findViewById(R.id.edittext2);
                lastNameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        guestList.get(guestIndex).setLastName(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                lastNameEt.setHint(com.dorlanor.R.string.sLastName);
                // The watchers are attached before these setText calls, so setting a saved name
                // fires onTextChanged and writes that same value back into the guest. Empty or
                // null saved names leave the field blank and showing its hint.
                if(!TextUtils.isEmpty( guestInfoBean.getFirstName()))
                    firstNameEt.setText(guestInfoBean.getFirstName());
                if(!TextUtils.isEmpty( guestInfoBean.getLastName()))
                    lastNameEt.setText(guestInfoBean.getLastName());

                TextView titleTv = (TextView) peopleInfoView.findViewById(com.dorlanor.R.id.textview_title);
                // Guests are numbered from 1, so the first form reads as the adult label followed
                // by " 1".
                titleTv.setText(mContext.getString(com.dorlanor.R.string.sAdult)+" "+(i+1));

                peopleInfoLayout.addView(peopleInfoView);

            }
            nameTv.setText(checkOutBean.getTitle());
            ageBandLayout.removeAllViews();
            travelDateTv.setText(DateUtils.getTimeStr( checkOutBean.getTravelDate(),DateUtils.TIME_FORMAT_TWO));
            if(TextUtils.isEmpty(checkOutBean.getOption())){
                optionTv.setText(com.dorlanor.R.string.sDefault);
            }else{
                optionTv.setText(checkOutBean.getOption());
            }
            // One band row is added per entry in the cart map, in whatever order the map's key set
            // iterates. A null map leaves the band area empty.
            if(checkOutBean.getViatorCartBeanMap()!=null) {
                Iterator iter = checkOutBean.getViatorCartBeanMap().keySet().iterator();
                while (iter.hasNext()) {
                    // Keys are cast to Long and unboxed, so the map must use non-null Long keys.
                    long bandId = (Long) iter.next();
                    ViatorCartBean viatorCartBean =  checkOutBean.getViatorCartBeanMap().get(bandId);
                    View ageBandView = LayoutInflater.from(mContext).inflate(R.layout.item_checkout_age_band, null);
                    TextView titleTv = (TextView) ageBandView.findViewById(com.dorlanor.R.id.textview_title);
                    TextView contentTv = (TextView) ageBandView.findViewById(com.dorlanor.R.id.textview_content);
                    titleTv.setText(viatorCartBean.getBandName()+": ");


                    // The band's unit price is combined with 0.9 using the FLOATMUL operation,
                    // then passed through Tools.getPriceByUnit with argument 1, before it is
                    // formatted.
                    float fprice = Tools.operFloat(viatorCartBean.getPrice(), 0.9f, CommonConstant.FLOATMUL);
                    fprice = Tools.getPriceByUnit(fprice, 1) ;
                    String unitPriceText = "";
                    try {
                        // Formats with exactly two decimals, for example 12.5 becomes "12.50". If
                        // formatting throws, the exception is swallowed and the price text stays
                        // empty.
                        DecimalFormat decimalFormat=new DecimalFormat("0.00");//Construct a formatter
                        unitPriceText = decimalFormat.format(fprice); }
                    catch (Exception e){ }
                    // Builds text like "12.50 <unit> * 3": the formatted unit price, the unit from
                    // Tools.getShowUnit, and the band's count.
                    contentTv.setText(unitPriceText + " "+ Tools.getShowUnit() + " * " + viatorCartBean.getCount());
                    ageBandLayout.addView(ageBandView);
                }
            }

                // The booking total drives all three amounts below: the gift text, the total field
                // and the value derived with 0.1.
                float price = checkOutBean.getViatorBookingTotalPrice();
                // The gift amount is the total combined with 0.13 through FLOATMUL. It is
                // formatted with the currency from SettingUtil, while the two prices below use
                // UnitConvert.getCurrentCurrency.
                String giftPrice =  UnitConvert.getShowPriceWithUnit(Tools.operFloat(price,0.13f,CommonConstant.FLOATMUL),SettingUtil.getInstance().getCurrency(), true, true);
                giftTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sBoobuzGift),giftPrice));


            // Shows the booking total as it is, with no further arithmetic in this class.
            Tools.setPrice(mContext, totalVauleTv, price, UnitConvert.getCurrentCurrency(), false, true, true);
            // Shows the total combined with 0.1 through FLOATMUL in the tax/fee field.
            Tools.setPrice(mContext, taxFeeValueTv, Tools.operFloat(price,0.1f,CommonConstant.FLOATMUL), UnitConvert.getCurrentCurrency(), false,true, true);
        }
    }

    /**
     * Inner class holding the views of one hotel row, so fillView can use the adapter's mContext
     * and bitmapUtils.
     */
    public  class HotelViewHolder{
        public TextView nameTv;
        public TextView addressTv;
        public TextView totalVauleTv;
        public View adultLayout;
        public View childLayout;
        public View checkInLayout;
        public View checkOutLayout;
        public View averageLayout;
        public View roomLayout;
        public View nightLayout;
        public TextView checkInTv;
        public TextView checkOutTv;
        public TextView averagePriceTv;
        public TextView roomTv;
        public TextView nightCountTv;
        public TextView nightPriceTv;
        public View hotelPickUpLayout;
        public View dateBirthLayout;
        public View additionalRequestLayout;
        public ImageView poiImg;
        public View addressLayout;
        public TextView giftTv;
        public LinearLayout peopleInfoLayout;
        public  TextView roomGroupTv;
        public  TextView roomTypeTv;
        public  TextView bedTypeTv;
        public  View freeCancelLayout;
        public LinearLayout surChargeLayout;

        public  TextView payLaterTv;
        public  View instructionLayout;
        public  View freeCancelClickLayout;
        public  View noteLayout;
        public  View payLaterLayout;
        public  TextView roomAreaTv;

        /**
         * Fills a hotel row. In order, it sets the image, occupancy, bed types, surcharges, room
         * name, cancellation and instruction links, and guest forms with bed choosers, then the
         * dates and the prices, which depend on pay-now versus pay-later.
         */
        public void fillView(final CheckOutBean checkOutBean) {
            // A non-null room URL is loaded through bitmapUtils; a null URL shows the bundled
            // default room drawable instead.
            if(checkOutBean.getRoomUrl() != null) {
                bitmapUtils.display(poiImg, checkOutBean.getRoomUrl());
            }else
                poiImg.setImageResource(com.dorlanor.R.drawable.defaultroom);
            String roomGroupStr = null;

            // A missing room group falls back to the string "2" before it is parsed by
            // Tools.getPeoleListByRooms.
            if(checkOutBean.getRoomGroup() == null)
                roomGroupStr = "2";
            else
                roomGroupStr = checkOutBean.getRoomGroup();

            // Only the first parsed entry is shown. A null or empty result hides the occupancy
            // line altogether.
            List<HotelPeopleSetBean> hotelPeopleSetBeanList = Tools.getPeoleListByRooms(roomGroupStr);
            if(hotelPeopleSetBeanList != null && hotelPeopleSetBeanList.size() != 0) {
                HotelPeopleSetBean hotelPeopleSetBean = hotelPeopleSetBeanList.get(0);
                StringBuffer stringBuffer = new StringBuffer();
                int adultCount = hotelPeopleSetBean.getAdultCount();
                // Exactly one adult uses the singular string; any other count, including 0, goes
                // through the plural format with the number filled in.
                if(adultCount == 1)
                    stringBuffer.append(mContext.getString(com.dorlanor.R.string.s1Adult));
                else
                    stringBuffer.append(String.format(mContext.getString(com.dorlanor.R.string.sSeveralAdults),adultCount));
                int childCount = hotelPeopleSetBean.getChildCount();
                // The children part is added only when there are children. It is preceded by ", "
                // and followed by the child ages in parentheses, for example "2 adults, 1
                // child(5)", using the text of the string resources.
                if(childCount != 0) {
                    stringBuffer.append(", ");
                    if(childCount == 1)
                        stringBuffer.append(mContext.getString(com.dorlanor.R.string.s1Child));
                    else
                        stringBuffer.append(String.format(mContext.getString(com.dorlanor.R.string.sSeveralChildren),childCount));
                    stringBuffer.append("(" + hotelPeopleSetBean.getChildAge() +")");
                }


                roomGroupTv.setText(stringBuffer.toString());
                roomGroupTv.setVisibility(View.VISIBLE);
            }else
                roomGroupTv.setVisibility(View.GONE);


            // This list is used twice: here to build the bed text, and in the guest loop below to
            // choose between a per-guest chooser and assigning the single bed type directly.
            List<BedTypeBean> bedTypeBeanList = checkOutBean.getBedTypeBeanList();
            if(bedTypeBeanList != null && bedTypeBeanList.size() != 0) {
                bedTypeTv.setVisibility(View.VISIBLE);
                StringBuffer stringBuffer = new StringBuffer();
                // Joins the descriptions with the localized "or" word between them, never after
                // the last one. For example, three entries A, B, C become "A or B or C".
                for(int i = 0; i<bedTypeBeanList.size();i++){
                    BedTypeBean bedTypeBean = bedTypeBeanList.get(i);
                    stringBuffer.append(bedTypeBean.getDescription());
                    if(i != bedTypeBeanList.size()-1)
                        stringBuffer.append(" "+mContext.getString(com.dorlanor.R.string.sOr)+" ");
                }

                bedTypeTv.setText(stringBuffer.toString());
                // The room note is shown only when there is more than one bed type to choose from.
                // With exactly one it is hidden, and with none it is left as the layout defines
                // it.
                if(bedTypeBeanList.size() != 1)
                    noteLayout.setVisibility(View.VISIBLE);
                else
                    noteLayout.setVisibility(View.GONE);
            }else
                bedTypeTv.setVisibility(View.GONE);
            // Adds one line per surcharge, each with a localized title and its amount in the
            // current currency. A null or empty list hides the whole section.
            List<Surcharge> surchargeList = checkOutBean.getSurchargeList();
            if(surchargeList != null && surchargeList.size() != 0){
                surChargeLayout.setVisibility(View.VISIBLE);
                for(int i=0;i<surchargeList.size();i++){
                    final Surcharge surcharge = surchargeList.get(i);
                    View item_surcharge = LayoutInflater.from(mContext).inflate(R.layout.item_surcharge, null);
                    TextView titleTv = (TextView)item_surcharge.findViewById(com.dorlanor.R.id.textview_title);
                    // The title's left margin is set to 0 and the amount is left-aligned, so
                    // surcharge lines line up with the rest of this row.
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)titleTv.getLayoutParams();
                    linearLayoutParams.leftMargin = 0;
                    titleTv.setLayoutParams(linearLayoutParams);
                    TextView contentTv = (TextView)item_surcharge.findViewById(com.dorlanor.R.id.textview_content);
                    contentTv.setGravity(Gravity.LEFT);
                    String typeString = "";
                    // Only the seven listed type strings get a title. Any other type leaves
                    // typeString empty, so the line shows just the amount. A null type would
                    // throw, because switch on a String calls hashCode on it.
                    switch (surcharge.getType()){
                        case "TaxAndServiceFee":
                            typeString = mContext.getString(com.dorlanor.R.string.sTaxRecoveryChargeAndServiceFee);
                        break;
                        case "ExtraPersonFee":
                            typeString = mContext.getString(com.dorlanor.R.string.sExtraPersonFee);
                        break;
                        case "Tax":
                            typeString = mContext.getString(com.dorlanor.R.string.sTax);
                        break;
                        case "ServiceFee":
                            typeString = mContext.getString(com.dorlanor.R.string.sServiceFee);
                        break;
                        case "SalesTax":
                            typeString = mContext.getString(com.dorlanor.R.string.sSalesTax);
                        break;
                        case "HotelOccupancyTax":
                            typeString = mContext.getString(com.dorlanor.R.string.sHotelOccupancyTax);
                        break;
                        case "PropertyFee":
                            typeString = mContext.getString(com.dorlanor.R.string.sPropertyFee);
                        break;
                    }
                    titleTv.setText(typeString);
                    Tools.setPrice(mContext, contentTv, surcharge.getAmount(), UnitConvert.getCurrentCurrency(), false,true, true);
                    surChargeLayout.addView(item_surcharge);
                }
            }else
                surChargeLayout.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(checkOutBean.getRoomName())){
                roomTypeTv.setText(checkOutBean.getRoomName());
                roomTypeTv.setVisibility(View.VISIBLE);
            }else
                roomTypeTv.setVisibility(View.GONE);

            // With free cancellation, both the label and the clickable area are shown. The
            // clickable area is then hidden again, and gets no listener, when there is no policy
            // text to open.
            if(checkOutBean.isbFreeCancel()){
                freeCancelLayout.setVisibility(View.VISIBLE);
                freeCancelClickLayout.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(checkOutBean.getCancellationPolicyStr())){
                    freeCancelClickLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the policy text in TbWebViewActivity in display-only mode,
                            // reading the text from the bean at the moment of the click.
                            Intent intent = new Intent(mContext,TbWebViewActivity.class);
                            intent.putExtra("title",mContext.getString(com.dorlanor.R.string.sCancelPolicy));
                            intent.putExtra("isOnlyDisplay",true);
                            intent.putExtra("text",checkOutBean.getCancellationPolicyStr());
                            mContext.startActivity(intent);
                        }
                    });
                    freeCancelClickLayout.setVisibility(View.VISIBLE);
                }else{
                    freeCancelClickLayout.setVisibility(View.GONE);
                }

            }else{
                freeCancelLayout.setVisibility(View.GONE);
                freeCancelClickLayout.setVisibility(View.GONE);
            }
            // The instruction link is shown and given a click listener only when instruction text
            // exists. It opens the same web view activity with the instruction text and its own
            // title.
            if(!TextUtils.isEmpty(checkOutBean.getCheckInInstructionStr())){
                instructionLayout.setVisibility(View.VISIBLE);
                instructionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext,TbWebViewActivity.class);
                        intent.putExtra("title",mContext.getString(com.dorlanor.R.string.sCheckInInstruction));
                        intent.putExtra("text",checkOutBean.getCheckInInstructionStr());
                        intent.putExtra("isOnlyDisplay",true);
                        mContext.startActivity(intent);
                    }
                });
            }else
                instructionLayout.setVisibility(View.GONE);
            final List<GuestInfoBean> guestList = checkOutBean.getGuestList();
            // As in the other holder, this loops over the adult count and indexes guestList
            // directly, so the list must hold at least that many guests. Each form's name fields
            // write back into its guest as the user types.
            for(int i=0;i<checkOutBean.getAdultCount();i++) {
                final GuestInfoBean guestInfoBean = guestList.get(i);
                final int guestIndex = i;
                View peopleInfoView = LayoutInflater.from(mContext).inflate(R.layout.item_people_info, null);

                EditText firstNameEt = (EditText) peopleInfoView.findViewById(R.id.edittext1);
                firstNameEt.setHint(com.dorlanor.R.string.sFirstName);
                firstNameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        guestList.get(guestIndex).setFirstName(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                EditText lastNameEt = (EditText) peopleInfoView.findViewById(R.id.edittext2);
                lastNameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        guestList.get(guestIndex).setLastName(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                lastNameEt.setHint(com.dorlanor.R.string.sLastName);
                if(!TextUtils.isEmpty( guestInfoBean.getFirstName()))
                    firstNameEt.setText(guestInfoBean.getFirstName());
                if(!TextUtils.isEmpty( guestInfoBean.getLastName()))
                lastNameEt.setText(guestInfoBean.getLastName());

                // With several bed types, each guest gets a chooser that starts at the guest's type.
                // The listener then writes the guest's pick into the same GuestInfoBean.
                if(bedTypeBeanList != null && bedTypeBeanList.size() >1 ){
                    BedChooseView bedChooseView = (BedChooseView)peopleInfoView.findViewById(R.id.bedchooseview);
                    bedChooseView.setVisibility(View.VISIBLE);
                    // A guest who already has a bed type keeps it; otherwise
                    // the guest gets the first entry in the list.
                    if(guestInfoBean.getBedTypeBean() == null){
                        guestInfoBean.setBedTypeBean(bedTypeBeanList.get(0));
                    }
                    bedChooseView.setBedList(bedTypeBeanList,guestInfoBean.getBedTypeBean().getId());
                    bedChooseView.setOnBedSelectListener(new BedChooseView.onBedSelectListener() {
                        @Override
                        public void bedSelected(BedTypeBean bedTypeBean) {
                            guestInfoBean.setBedTypeBean(bedTypeBean);
                        }
                    });
                }else if(bedTypeBeanList!=null&&bedTypeBeanList.size()==1) {
                    // With exactly one bed type there is nothing to choose, so every guest is
                    // given it without a chooser. With no bed types, the guest's bed choice is
                    // left as it was.
                    guestList.get(i).setBedTypeBean(bedTypeBeanList.get(0));
               }

                // The title is the room-guest format string with the guest's number counted from
                // 1.
                TextView titleTv = (TextView) peopleInfoView.findViewById(com.dorlanor.R.id.textview_title);
                titleTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sRoomGuestNumber),i+1));

                peopleInfoLayout.addView(peopleInfoView);

            }
            nameTv.setText(checkOutBean.getTitle());
            addressTv.setText(checkOutBean.getAddress());
            // Both dates are formatted with the same DateUtils pattern as the non-hotel travel
            // date.
            checkInTv.setText(DateUtils.getTimeStr( checkOutBean.getCheckIn(),DateUtils.TIME_FORMAT_TWO));
            checkOutTv.setText(DateUtils.getTimeStr( checkOutBean.getCheckOut(),DateUtils.TIME_FORMAT_TWO));

            Tools.setPrice(mContext, averagePriceTv, Tools.operFloat(checkOutBean.getPrice(),checkOutBean.getGrossProfitOnline(),CommonConstant.FLOATADD), UnitConvert.getCurrentCurrency(), false,true, true);
            // Room count is converted to text by string concatenation, because an int passed to
            // setText would be read as a resource id.
            roomTv.setText(checkOutBean.getCount() + "");
            int nights = checkOutBean.getNights();

            // One night uses the singular format and every other count, 0 included, uses the
            // plural format. Both take the number as their argument.
            if(nights == 1)
                nightCountTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sNightStayWithColon),1));
            else
                nightCountTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sNightsStayWithColon),nights));
            // Pay-now rows charge the full amount here and may show a gift. Pay-later rows show 0
            // in the total field and put the amount due in the pay-later text instead.
            if(checkOutBean.isbPayNow()){
                if(checkOutBean.getGrossProfitOnline() != 0){
                    // The gift is the per-night gross-profit value times nights times rooms, for
                    // example 5 × 3 nights × 2 rooms = 30. It is hidden when that per-night value
                    // is 0.
                    float price = checkOutBean.getGrossProfitOnline()*checkOutBean.getNights()*checkOutBean.getCount();
                    String giftPrice =  UnitConvert.getShowPriceWithUnit(price, SettingUtil.getInstance().getCurrency(), true, true);
                    giftTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sBoobuzGift),giftPrice));
                    giftTv.setVisibility(View.VISIBLE);
                }else
                    giftTv.setVisibility(View.GONE);
                // Replaces the average price set a few lines above with the gross-profit value
                // added to the room price through FLOATADD.
                Tools.setPrice(mContext, averagePriceTv, Tools.operFloat(checkOutBean.getGrossProfitOnline(), checkOutBean.getPrice(), CommonConstant.FLOATADD), UnitConvert.getCurrentCurrency(), false,true, true);
                // The stay price is that per-night sum times nights times rooms, for example (100
                // + 5) × 3 × 2 = 630.
                Tools.setPrice(mContext, nightPriceTv, Tools.operFloat(checkOutBean.getGrossProfitOnline(), checkOutBean.getPrice(), CommonConstant.FLOATADD)*checkOutBean.getNights()*checkOutBean.getCount(), UnitConvert.getCurrentCurrency(), false, true, true);
                // The total adds the tax/fee price once per room to the room and gross-profit
                // amounts over all nights and rooms. For example, taxFee 20, price 100, gross 5, 3
                // nights, 2 rooms gives 40 + 600 + 30 = 670.
                float totalPrice = checkOutBean.getTaxFeePrice() *checkOutBean.getCount()+
                        checkOutBean.getPrice()*checkOutBean.getNights()*checkOutBean.getCount()+
                        checkOutBean.getGrossProfitOnline()*checkOutBean.getNights()*checkOutBean.getCount();
                Tools.setPrice(mContext, totalVauleTv, totalPrice, UnitConvert.getCurrentCurrency(), false, true, true);
                payLaterLayout.setVisibility(View.GONE);
            }else {
                // For pay later, the per-night figure is the pay-later price alone, with no
                // gross-profit value added.
                Tools.setPrice(mContext, averagePriceTv, checkOutBean.getPayLaterPrice(), UnitConvert.getCurrentCurrency(), false,true, true);
                Tools.setPrice(mContext, nightPriceTv, checkOutBean.getPayLaterPrice()*checkOutBean.getNights()*checkOutBean.getCount(), UnitConvert.getCurrentCurrency(), false, true, true);
                // The amount due later is the tax/fee price per room plus the pay-later price over
                // all nights and rooms. For example, 20 × 2 + 110 × 3 × 2 = 700.
                float totalPrice = checkOutBean.getTaxFeePrice()*checkOutBean.getCount()+ checkOutBean.getPayLaterPrice()*checkOutBean.getNights()*checkOutBean.getCount();
                // The total field shows 0 here, because the amount computed above goes into the
                // pay-later text on the next line.
                Tools.setPrice(mContext, totalVauleTv, 0, UnitConvert.getCurrentCurrency(), false, true, true);
                payLaterTv.setText(UnitConvert.getShowPriceWithUnit(totalPrice,UnitConvert.getCurrentCurrency(),true,true));
                payLaterLayout.setVisibility(View.VISIBLE);
                giftTv.setVisibility(View.GONE);
            }

            // Room area text is shown as given, and the line is hidden when the text is empty or
            // null.
            if(!TextUtils.isEmpty(checkOutBean.getRoomArea())){
                roomAreaTv.setVisibility(View.VISIBLE);
                roomAreaTv.setText(checkOutBean.getRoomArea());
            }else
                roomAreaTv.setVisibility(View.GONE);



        }
    }

}
