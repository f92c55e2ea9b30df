package com.synoria.bean.viator;

/**
 * A traveller of a Viator booking item (Traveller's age band, name, and whether this is the lead traveller).
 */
public class ViatorTraveller extends Traveller {
    /**
     * False unless set, so a traveller is never the lead one by default.
     */
    private boolean leadTraveller;
    private String firstname;
    private String surname;

    /**
     * Writes Traveller's field directly, so Traveller must keep bandId visible to this class.
     */
    public void setBandId(long bandId) {
        this.bandId = bandId;
    }

    public boolean isLeadTraveller() {
        return leadTraveller;
    }

    public void setLeadTraveller(boolean leadTraveller) {
        this.leadTraveller = leadTraveller;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}
