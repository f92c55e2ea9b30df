/*
 * Holds one fee's float amount and its description code, and maps that code to an Android string
 * resource for the fee title.
 */
package com.synoria.map.bean;

import com.dorlanor.R;
import java.io.Serializable;

public class HotelFeeBean implements Serializable {
    private float amount;

    public float getAmount() {
        return amount;
    }

    private String description;

    /** Title for the fee's Expedia description: MandatoryTax or MandatoryFee. */
    public int getDescriptionResourceId() {
        // Null, or any value other than exactly "MandatoryTax" (including a different case),
        // yields sMandatoryFee.
        if ("MandatoryTax".equals(description)) {
            return R.string.sTax;
        }
        return R.string.sMandatoryFee;
    }
}
