package com.synoria.chat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of experiences as the server sends it.
 */
public class ExperienceBean implements Serializable {
    /**
     * Stays null until set, so a page without experiences may leave it null.
     */
    private List<ExperienceInfo> experienceInfos;

    public List<ExperienceInfo> getExperienceInfos() {
        return experienceInfos;
    }

    public void setExperienceInfos(List<ExperienceInfo> experienceInfos) {
        this.experienceInfos = experienceInfos;
    }
}
