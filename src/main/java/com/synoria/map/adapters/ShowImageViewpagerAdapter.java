/*
 * Pages through preview images, creating one ImgPreviewFragment per entry in bigPicIdList, each
 * built from that id and the shared zip path.
 */
package com.synoria.map.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.synoria.map.fragments.ImgPreviewFragment;

import java.util.List;

public class ShowImageViewpagerAdapter extends FragmentPagerAdapter {
    private List<Integer> bigPicIdList;
    private String zipFullPath;
    private int packageId;
    public ShowImageViewpagerAdapter(FragmentManager fm, List<Integer> bigPicIdList, String zipFullPath) {
        super(fm);
        this.bigPicIdList = bigPicIdList;
        this.zipFullPath = zipFullPath;
    }

    /**
     * With this constructor the id list stays null, so getCount reports zero pages.
     */
    public ShowImageViewpagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ImgPreviewFragment.create(bigPicIdList.get(position), zipFullPath);
    }

    @Override
    public int getCount() {
        return bigPicIdList == null ? 0 : bigPicIdList.size();
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }
}
