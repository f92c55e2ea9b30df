package com.synoria.jnibean;

import java.io.Serializable;

public class ProductListItemBean implements Serializable {
    /**
     * Description fields start empty; price, rank and coupon start at zero.
     */
    public boolean m_bIsProduct = false;//false:travel book; true product
    public int m_nProductId = 0;
    public String m_PartnerName= "";
    public String m_Summary= "";
    public float m_fRank = 0.0f;
    public int m_nReviewNumber = 0;
    public int m_nSmallPicId = 0;	//if the picture resides in local db
    public int m_nPackageId = 0;
    public float m_fPrice = 0.0f;
    public int m_nUnit = 0;
    public int m_nCoupon = 0;
	public String m_url= "";
}
