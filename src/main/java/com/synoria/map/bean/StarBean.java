/*
 * Holds a star count, an image name, a checked state and an int position, each through a getter
 * and setter.
 */
package com.synoria.map.bean;

public class StarBean {

    private int starNum;
    private String imageName;
    private boolean isChecked;
    private int listViewPos;
    public int getListViewPos() {
        return listViewPos;
    }

    public void setListViewPos(int listViewPos) {
        this.listViewPos = listViewPos;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The setter is named setIsChecked while the getter is isChecked; JavaBeans introspection
     * pairs isChecked with setChecked, so it reports this setter as a separate isChecked property.
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
