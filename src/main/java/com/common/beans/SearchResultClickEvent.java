package com.common.beans;

/**
 * EventBus event posted when a search result is picked: the point to show and whether the search
 * screens should close.
 */
public class SearchResultClickEvent {
    private float x;
    private float y;
    private int cityId;
    /**
     * True asks the search screens to close once the point is shown; false, the default, keeps
     * them open.
     */
    private boolean finish;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
