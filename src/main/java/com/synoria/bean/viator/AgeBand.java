/*
 * Plain serializable pair of an age band id and a traveller count.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class AgeBand implements Serializable {
    public long bandId;
    public int count;
}
