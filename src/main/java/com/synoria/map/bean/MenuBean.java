package com.synoria.map.bean;

/**
 * One row of the chat room list; viewMenuType chooses between IS_NOTICE and IS_MOMENT rows.
 */
public class MenuBean {
    /**
     * chat room notify type
     */
    public static int  IS_NOTICE  =0;
    /**
     * chat room dynamic type
     */
    public static int  IS_MOMENT =1;

    /**
     * Time of the entry for this row.
     */
    private long time;

    /**
     * Notice that the dynamic type
     */
    private int childViewType;

    /**
     * List view type (IS_NOTICE,IS_MOMENT)
     */
    private int viewMenuType;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
    public int getChildViewType() {
        return childViewType;
    }

    public void setChildViewType(int childViewType) {
        this.childViewType = childViewType;
    }
    public int getViewMenuType() {
        return viewMenuType;
    }

    public void setViewMenuType(int viewMenuType) {
        this.viewMenuType = viewMenuType;
    }
}
