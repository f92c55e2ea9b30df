/*
 * Wraps one list of InfoBarItem objects; the setter keeps the caller's list reference and the
 * getter hands it back.
 */
package com.synoria.chat.bean;

import com.synoria.map.bean.InfoBarItem;

import java.util.List;

public class LoadMoreEvent {
    private List<InfoBarItem>mInfoList;
    public List<InfoBarItem> getmInfoList() {
        return mInfoList;
    }

    public void setmInfoList(List<InfoBarItem> mInfoList) {
        this.mInfoList = mInfoList;
    }
}
