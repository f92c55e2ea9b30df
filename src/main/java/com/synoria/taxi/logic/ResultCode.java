/*
 * Holds int codes for screens and results. KITKAT_LESS and KITKAT_ABOVE are 0 and 1, and the rest
 * take every value from 0x02 to 0x1D exactly once. Because they start at 0x02, they never equal
 * the first two codes.
 */
package com.synoria.taxi.logic;

public class ResultCode
{
	public static final int KITKAT_LESS=0;
	public static final int KITKAT_ABOVE=1;

    public static final int INTENT_CROP = 0x02;
    public static final int IMAGE_REQUEST_CODE = 0x03;
    public static final int CAMERA_REQUEST_CODE = 0x04;
    public static final int RESULT_REQUEST_CODE = 0x05;

    public static final int MOBILE_REQUEST_CODE = 0x06;
    public static final int NICK_REQUEST_CODE = 0x07;
    public static final int EMAIL_REQUEST_CODE = 0x08;
    public static final int CHANGEPASS_REQUEST_CODE = 0x09;

    public static final int CITY_REQUEST_CODE = 0x0A;
    public static final int OP_REQUEST_CODE = 0x0B;
    public static final int OP2_REQUEST_CODE = 0x0C;
    public static final int OP3_REQUEST_CODE = 0x0D;
    public static final int OP4_REQUEST_CODE = 0x0E;
    
    public static final int NAME_REQUEST_CODE = 0x0F;
    public static final int KEY_REQUEST_CODE = 0x10;
    public static final int DES_REQUEST_CODE = 0x11;
    public static final int URL_REQUEST_CODE = 0x12;
    public static final int DIFM_REQUEST_CODE = 0x13;

    public static final int BOO_REQUEST_CODE = 0x14;
    /**
     * AVATAR (0x16) and COUNTRY (0x15) are listed out of numeric order, but every value is still
     * unique.
     */
    public static final int AVATAR_REQUEST_CODE = 0x16;
    public static final int COUNTRY_REQUEST_CODE = 0x15;
    public static final int LANGUAGE_REQUEST_CODE = 0x17;
    public static final int PROFILE_REQUEST_CODE = 0x18;

    public static final int PRICEOPTION_REQUEST_CODE = 0x19;
    public static final int CATEGORY_REQUEST_CODE = 0x1A;
    public static final int SAVE_DB_CODE=0x1B;
    public static final int FINISH_CODE=0x1C;
    public static final int NO_FINISH_CODE=0x1D;
}
