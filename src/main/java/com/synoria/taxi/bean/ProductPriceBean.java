package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * A priced product line of an OrderInfoBean.
 */
public class ProductPriceBean implements Serializable {
}
