/*
 * An empty class with no fields or methods, so instances carry no data.
 */
package com.synoria.map.bean;

public class SubwayBean {
}
