/*
 * Callback interface whose one method takes a group index and a child index.
 */
package com.synoria.map.adapters;

public interface MainPageClickBack {

    void clickBack(int group,int child);
}
