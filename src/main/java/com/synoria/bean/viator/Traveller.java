/*
 * Serializable holder for one traveller, identified only by an age band id.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class Traveller implements Serializable {
    public long bandId;

}
