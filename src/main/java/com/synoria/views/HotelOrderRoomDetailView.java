/*
 * Shows the booking details of one hotel room inside an order view and, when allowed, offers a row
 * for requesting cancellation of that room. The constructor stores the room number and the booking
 * beans. initView then inflates the layout and decides whether the cancellation row is shown, and
 * initData fills the text fields from the confirmation bean. Tapping the cancellation row opens
 * HotelCancellationActivity with the room number and all three beans passed as intent extras, so
 * the beans must be types that an Intent can carry.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.HotelCancellationActivity;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.HotelConfirmationBean;
import com.synoria.map.bean.ItineraryBean;

public class HotelOrderRoomDetailView extends LinearLayout {
    private LayoutInflater mInflater;
    private Context mContext;
    private View view;
    private int roomNumber;
    private HotelConfirmationBean hotelConfirmationBean;
    private ExpediaOrderBean expediaOrderBean;
    private boolean showCancelButton;
    private ItineraryBean itineraryBean;

    private TextView roomNameTv;
    private TextView roomTypeValueTv;
    private TextView smokingValueTv;
    private TextView refundableValueTv;
    private TextView reservedForValueTv;
    private TextView statusValueTv;
    private View requestCancellation;

    /**
     * hotelConfirmationBean must be non-null and have a non-null status, since initView compares
     * the status before any data is shown.
     */
    public HotelOrderRoomDetailView(Context context, int roomNumber, HotelConfirmationBean hotelConfirmationBean, ExpediaOrderBean expediaOrderBean, ItineraryBean itineraryBean, boolean showCancelButton) {
        super(context);
        mContext = context;
        this.roomNumber = roomNumber;
        this.hotelConfirmationBean = hotelConfirmationBean;
        this.expediaOrderBean = expediaOrderBean;
        this.showCancelButton = showCancelButton;
        this.itineraryBean = itineraryBean;
        initView();
        initData();
    }

    public void initView(){
        mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.hotel_order_room_detail_view,null);
        roomNameTv = (TextView) view.findViewById(R.id.tv_room_xxx);
        roomTypeValueTv = (TextView) view.findViewById(R.id.tv_room_type_value);
        smokingValueTv = (TextView) view.findViewById(R.id.tv_smoking_value);
        reservedForValueTv = (TextView) view.findViewById(R.id.tv_reserved_for_value);
        statusValueTv = (TextView) view.findViewById(R.id.tv_status_value);
        refundableValueTv = (TextView) view.findViewById(R.id.tv_refundable_value);
        requestCancellation = view.findViewById(R.id.ll_request_cancellation);
        // The row keeps its layout default state unless the caller permits cancellation and the
        // status is neither of the two listed codes.
        if(showCancelButton && !hotelConfirmationBean.getStatus().equals("CX") && !hotelConfirmationBean.getStatus().equals("DT")){
            requestCancellation.setVisibility(View.VISIBLE);
            requestCancellation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext,HotelCancellationActivity.class);
                    intent.putExtra("roomNumber",roomNumber);
                    intent.putExtra("ExpediaOrderBean",expediaOrderBean);
                    intent.putExtra("HotelConfirmationBean",hotelConfirmationBean);
                    intent.putExtra("ItineraryBean",itineraryBean);
                    mContext.startActivity(intent);
                }
            });
        }
        addView(view);
    }

    public void initData(){
        // The room label is the localized room word, a space and the number; for room 2 it is the
        // word followed by " 2".
        roomNameTv.setText(mContext.getString(com.dorlanor.R.string.sRoom)+" "+roomNumber);
        roomTypeValueTv.setText(hotelConfirmationBean.getRoomDescription());
        smokingValueTv.setText(hotelConfirmationBean.getSmokingStringResource());
        reservedForValueTv.setText(getNameReservedForAndNumber());
        // Only the first rate info is read, so the confirmation bean needs at least one; the same
        // holds for the reservation guests used below.
        refundableValueTv.setText(hotelConfirmationBean.getRateInfos().getRateInfo().get(0).getRefundAble());
        // getBookingStatus yields a string resource id; the confirmation number is appended after
        // a comma only when it is present.
        if(hotelConfirmationBean.getConfirmationNumber() != null)
            statusValueTv.setText(mContext.getString(hotelConfirmationBean.getBookingStatus())+", "+hotelConfirmationBean.getConfirmationNumber());
        else
            statusValueTv.setText(mContext.getString(hotelConfirmationBean.getBookingStatus()));
    }

    /**
     * Builds the reserved-for line from the first guest's name and the party size. For one adult
     * and no children it reads the name, a comma, then the single-adult string. For two adults and
     * two children it reads the name, the several-adults string formatted with 2, then the
     * several-children string formatted with 2. The children part is left out entirely when the
     * count is zero.
     */
    public String getNameReservedForAndNumber() {
        StringBuffer sb = new StringBuffer();
        sb.append(hotelConfirmationBean.getReservationGuest().get(0).getFirstName() + " "
                + hotelConfirmationBean.getReservationGuest().get(0).getLastName() + ", ");
        int adultNum = hotelConfirmationBean.getNumberOfAdults();
        if (adultNum == 1) {
            sb.append(mContext.getString(com.dorlanor.R.string.s1Adult));
        } else {
            sb.append(String.format(mContext.getString(com.dorlanor.R.string.sSeveralAdults), adultNum));
        }
        int childNum = hotelConfirmationBean.getNumberOfChildren();
        if (childNum != 0) {
            sb.append(", ");
            if (childNum == 1) {
                sb.append(mContext.getString(com.dorlanor.R.string.s1Child));
            } else {
                sb.append(String.format(mContext.getString(com.dorlanor.R.string.sSeveralChildren), childNum));
            }
        }
        return sb.toString();
    }




}
