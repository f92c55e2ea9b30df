/*
 * Serializable wrapper holding a public list of BedTypeBean entries, null until assigned.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class BedTypes implements Serializable {
   public List<BedTypeBean> BedType;
}
