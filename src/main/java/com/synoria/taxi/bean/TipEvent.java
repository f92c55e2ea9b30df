/*
 * Empty type that carries no data; only its class identifies it.
 */
package com.synoria.taxi.bean;

public class TipEvent {

}
