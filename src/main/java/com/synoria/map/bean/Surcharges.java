/*
 * Serializable holder of a public list of Surcharge entries, null until assigned.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class Surcharges implements Serializable{

	public List<Surcharge> Surcharge;
}
