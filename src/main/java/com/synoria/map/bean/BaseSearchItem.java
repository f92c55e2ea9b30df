/*
 * Empty common supertype for search result beans; it holds no state.
 */
package com.synoria.map.bean;

public class BaseSearchItem {
}
