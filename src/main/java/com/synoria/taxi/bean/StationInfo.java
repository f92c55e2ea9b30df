package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * A station of a StationBook.
 */
public class StationInfo implements Serializable {
}
