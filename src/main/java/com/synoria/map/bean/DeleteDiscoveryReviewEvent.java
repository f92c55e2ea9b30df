/*
 * Carries a user id, a list position and an isDiscovery flag as public mutable fields.
 */
package com.synoria.map.bean;

public class DeleteDiscoveryReviewEvent {
    public long userId;
    public boolean isDiscovery;
    public int deletePos;
}
