/*
 * Holds two flags, both false at first, that request finishing a list page or a search page; it
 * only stores and returns them.
 */
package com.common.beans;

public class EventViewController {
    private boolean isFinishListPage = false;
    private boolean isFinishSearchPage = false;

    public boolean isFinishListPage() {
        return isFinishListPage;
    }

    public void setFinishListPage(boolean finishListPage) {
        isFinishListPage = finishListPage;
    }

    public boolean isFinishSearchPage() {
        return isFinishSearchPage;
    }

    public void setFinishSearchPage(boolean finishSearchPage) {
        isFinishSearchPage = finishSearchPage;
    }
}
