package com.synoria.map;

/** Checkout of an Expedia room: the cart checkout screen, started with the room's CartBean as "cart". */
public class ExpediaCheckOutActivity extends CheckOutActivity {
}
