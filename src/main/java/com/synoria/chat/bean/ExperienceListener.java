/*
 * Callback with one method that receives a SendExperienceSuccessEvent.
 */
package com.synoria.chat.bean;

public interface ExperienceListener {
    void sendExperience(SendExperienceSuccessEvent successEvent);
}
