/*
 * Lazily created singleton that passes each SendExperienceSuccessEvent to the registered
 * ExperienceListeners, in the order they were added.
 */
package com.synoria.chat.logic;

import com.synoria.chat.bean.ExperienceListener;
import com.synoria.chat.bean.SendExperienceSuccessEvent;

import java.util.LinkedList;
import java.util.List;

public class ExperienceLogic {
    /**
     * Duplicates are allowed: a listener added twice is notified twice, and remove drops only its
     * first occurrence.
     */
    private  List<ExperienceListener> listeners = new LinkedList<ExperienceListener>();
    public long poiId;
    public static ExperienceLogic instance;

    public static ExperienceLogic getInstance() {
        if(instance == null){
            instance = new ExperienceLogic();
        }
        return instance;
    }

    public void addExperienceListener(ExperienceListener listener) {
        listeners.add(listener);
    }

    public void removeRecListener(ExperienceListener expListener) {
        listeners.remove(expListener);
    }

    /**
     * Calls listeners on the caller's thread; a listener must not add or remove listeners inside
     * sendExperience, or the LinkedList iterator throws.
     */
    public void notificationChange(SendExperienceSuccessEvent event) {
        for (ExperienceListener exp : listeners) {
            exp.sendExperience(event);
        }
    }
}
