package com.synoria.bean.viator;

/**
 * The card payment of a Viator booking, sent to the server as the "ccPayDetail" JSON.
 */
public class ViatorPayDetailBean extends PayDetail {
}
