package com.synoria.bean.viator;

/**
 * The booker of a Viator booking, sent to the server as the "booker" JSON.
 */
public class ViatorBookerBean extends Booker {
}
