/*
 * Carries the details of a confirmed hotel booking: confirmation number, hotel detail list,
 * nights, adult and child counts, rate info, reservation guests, room description, status and
 * value adds. Every field is exposed only through getters, so values can arrive only through
 * deserialization or reflection. Two derived methods turn the status and the smoking preference
 * into Android string resource ids for display.
 */
package com.synoria.map.bean;

import com.dorlanor.R;
import java.io.Serializable;
import java.util.List;

public class HotelConfirmationBean implements Serializable {
    private String confirmationNumber;
    private List<HotelDeitalInfoBean> Hotel;
    private int nights;
    private int numberOfAdults;
    private int numberOfChildren;
    private RateInfo RateInfos;
    private List<ReservationInfo> ReservationGuest;
    private String roomDescription;
    private String status;
    private ValueAdds ValueAdds;

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public List<HotelDeitalInfoBean> getHotel() {
        return Hotel;
    }

    public int getNights() {
        return nights;
    }

    public int getNumberOfAdults() {
        return numberOfAdults;
    }

    public int getNumberOfChildren() {
        return numberOfChildren;
    }

    public RateInfo getRateInfos() {
        return RateInfos;
    }

    public List<ReservationInfo> getReservationGuest() {
        return ReservationGuest;
    }

    public String getRoomDescription() {
        return roomDescription;
    }

    public String getStatus() {
        return status;
    }

    public ValueAdds getValueAdds() {
        return ValueAdds;
    }

    private String smokingPreference;

    /**
     * The status-to-resource mapping is done entirely by ExpediaOrderBean.statusResource; this
     * method only passes the raw status string through to it.
     */
    public int getBookingStatus() {
        return ExpediaOrderBean.statusResource(status);
    }

    /** NS non-smoking, S smoking, anything else either. */
    public int getSmokingStringResource() {
        // Comparing against the literal first means a null smokingPreference does not throw. Null,
        // like any unmatched value such as lowercase "ns", falls through to sSmokingEither,
        // because the checks are case-sensitive.
        if ("NS".equals(smokingPreference)) {
            return R.string.sSmokingNon;
        } else if ("S".equals(smokingPreference)) {
            return R.string.sSmokingYes;
        }
        return R.string.sSmokingEither;
    }
}
