/*
 * Serializable wrapper exposing one public list of NightlyRateBean, with no accessors.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class NightlyRatesPerRoom implements Serializable {

    public List<NightlyRateBean> NightlyRate;
}
