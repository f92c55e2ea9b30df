package com.synoria.map.bean;

import java.io.Serializable;

/**
 * Reservation response; the field comments describe the meaning of each reply value.
 */
public class HotelRoomReservationResponseBean implements Serializable {
    private String customerSessionId;//Identifies a reservation request.
    private int itineraryId;//Uniquely identifies the itinerary.
    /**
     * Held as a single int even though the comment speaks of several numbers.
     */
    private int confirmationNumbers;//The confirmation number(s) of the reservation.
    private boolean processedWithConfirmation;//Indicates whether the confirmation was processed.
    private String supplierType;//The type of supplier for the property.
    private String reservationStatusCode;//The status of the reservation.
    private boolean existingItinerary;//Indicates whether the itinerary already existed.
    private int numberOfRoomsBooked;//Indicates how many rooms were booked for the reservation.
    private String drivingDirections;//Verbal description of how to drive to the property.
    private String checkInInstructions;//Property-specific check-in information.
    /**
     * Dates are kept as received strings and are not parsed here.
     */
    private String arrivalDate;//Arrival date.
    private String departureDate;//Departure date.
    private String hotelName;//Name of the hotel.
    private String hotelAddress;//Address of the hotel.
    private String hotelCity;//City in which the hotel is located.
    private String hotelPostalCode;//Hotel postal code.
    private String hotelCountryCode;//Country code of the hotel.
    private String roomDescription;//The room description returned by the hotel supplier.
    private int rateOccupancyPerRoom;//Number of guests included in the price per night.
    /**
     * The capitalised field names match the reply keys, so renaming them can break mapping by
     * field name.
     */
    private RateInfo RateInfos;//Price info for the reservation.
    private ValueAdds ValueAdds;//A list of "added values" such as amenities, services, etc.

    public void setCustomerSessionId(String customerSessionId){
        this.customerSessionId = customerSessionId;
    }
    public String getCustomerSessionId(){
        return this.customerSessionId;
    }
    public void setItineraryId(int itineraryId){
        this.itineraryId = itineraryId;
    }
    public int getItineraryId(){
        return this.itineraryId;
    }
    public void setConfirmationNumbers(int confirmationNumbers){
        this.confirmationNumbers = confirmationNumbers;
    }
    public int getConfirmationNumbers(){
        return this.confirmationNumbers;
    }
    public void setProcessedWithConfirmation(boolean processedWithConfirmation){
        this.processedWithConfirmation = processedWithConfirmation;
    }
    public boolean getProcessedWithConfirmation(){
        return this.processedWithConfirmation;
    }
    public void setSupplierType(String supplierType){
        this.supplierType = supplierType;
    }
    public String getSupplierType(){
        return this.supplierType;
    }
    public void setReservationStatusCode(String reservationStatusCode){
        this.reservationStatusCode = reservationStatusCode;
    }
    public String getReservationStatusCode(){
        return this.reservationStatusCode;
    }
    public void setExistingItinerary(boolean existingItinerary){
        this.existingItinerary = existingItinerary;
    }
    public boolean getExistingItinerary(){
        return this.existingItinerary;
    }
    public void setNumberOfRoomsBooked(int numberOfRoomsBooked){
        this.numberOfRoomsBooked = numberOfRoomsBooked;
    }
    public int getNumberOfRoomsBooked(){
        return this.numberOfRoomsBooked;
    }
    public void setDrivingDirections(String drivingDirections){
        this.drivingDirections = drivingDirections;
    }
    public String getDrivingDirections(){
        return this.drivingDirections;
    }
    public void setCheckInInstructions(String checkInInstructions){
        this.checkInInstructions = checkInInstructions;
    }
    public String getCheckInInstructions(){
        return this.checkInInstructions;
    }
    public void setArrivalDate(String arrivalDate){
        this.arrivalDate = arrivalDate;
    }
    public String getArrivalDate(){
        return this.arrivalDate;
    }
    public void setDepartureDate(String departureDate){
        this.departureDate = departureDate;
    }
    public String getDepartureDate(){
        return this.departureDate;
    }
    public void setHotelName(String hotelName){
        this.hotelName = hotelName;
    }
    public String getHotelName(){
        return this.hotelName;
    }
    public void setHotelAddress(String hotelAddress){
        this.hotelAddress = hotelAddress;
    }
    public String getHotelAddress(){
        return this.hotelAddress;
    }
    public void setHotelCity(String hotelCity){
        this.hotelCity = hotelCity;
    }
    public String getHotelCity(){
        return this.hotelCity;
    }
    public void setHotelPostalCode(String hotelPostalCode){
        this.hotelPostalCode = hotelPostalCode;
    }
    public String getHotelPostalCode(){
        return this.hotelPostalCode;
    }
    public void setHotelCountryCode(String hotelCountryCode){
        this.hotelCountryCode = hotelCountryCode;
    }
    public String getHotelCountryCode(){
        return this.hotelCountryCode;
    }
    public void setRoomDescription(String roomDescription){
        this.roomDescription = roomDescription;
    }
    public String getRoomDescription(){
        return this.roomDescription;
    }
    public void setRateOccupancyPerRoom(int rateOccupancyPerRoom){
        this.rateOccupancyPerRoom = rateOccupancyPerRoom;
    }
    public int getRateOccupancyPerRoom(){
        return this.rateOccupancyPerRoom;
    }
    public void setRateInfos(RateInfo RateInfos){
        this.RateInfos = RateInfos;
    }
    public RateInfo getRateInfos(){
        return this.RateInfos;
    }
    public void setValueAdds(ValueAdds ValueAdds){
        this.ValueAdds = ValueAdds;
    }
    public ValueAdds getValueAdds(){
        return this.ValueAdds;
    }
}
