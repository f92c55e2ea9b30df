/*
 * Sorts an array of brand records according to the current language setting, then regroups them.
 * The language option from settings is mapped through a constant table. Code 4 sorts by a
 * case-insensitive key: pinyin for names that start with a Chinese character, and the plain name
 * otherwise. Codes 8 and 10 sort names with an English or French collator, and any other code
 * keeps the array order. The array is sorted in place, because Arrays.asList is backed by it. The
 * result then lists sponsored brands first, then other brands, then brands whose name starts with
 * a special letter, each group in sorted order.
 */
package com.synoria.map.logics;

import com.synoria.jnibean.BrandInfoBean;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SortListView.LetterUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BrandLogic {
    private static BrandLogic instance;

    private BrandLogic() {

    }

    /**
     * Creates the single shared instance the first time it is requested and returns that same
     * object on every later call.
     */
    public static BrandLogic getInstance() {
        if (instance == null) {
            instance = new BrandLogic();
        }
        return instance;
    }

    /**
     * A null array yields an empty list. Every entry must be non-null with a non-empty name,
     * because the first character of each name is read.
     */
    public List<BrandInfoBean> sortBrands(BrandInfoBean[] arrBrandInfo) {
        List<BrandInfoBean> allList = new ArrayList<>();
        if (arrBrandInfo != null) {
            // The setting is an option position, not the language code itself; LANGUAGE_LIST
            // converts it to the code that the switch tests.
            int nLanOptionPos = SettingUtil.getInstance().getLanguage();
            int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
            switch (nLan) {
                case 4:
                    for (int i = 0; i < arrBrandInfo.length; i++) {
                        BrandInfoBean brandInfoBean = arrBrandInfo[i];
                        // Only names that start with a Chinese character get pinyin as their sort
                        // key. When no pinyin is produced, the key is empty, and an empty key
                        // sorts ahead of every non-empty key.
                        if (LetterUtil.isChinese(brandInfoBean.m_sName.charAt(0))) {
                            String sPinYin = Tools.getPinYin(brandInfoBean.m_sName);
                            if (sPinYin == null) {
                                brandInfoBean.m_sSortName = "";
                            } else {
                                brandInfoBean.m_sSortName = Tools.getPinYin(brandInfoBean.m_sName);
                            }
                        } else {
                            brandInfoBean.m_sSortName = brandInfoBean.m_sName;
                        }
                    }

                    Collections.sort(Arrays.asList(arrBrandInfo), new Comparator<BrandInfoBean>() {

                        @Override
                        public int compare(BrandInfoBean lhs, BrandInfoBean rhs) {

                            // Both keys are lowercased, so "apple" comes before "Banana", whereas
                            // a plain compareTo would put "Banana" first.
                            return lhs.m_sSortName.toLowerCase().compareTo(rhs.m_sSortName.toLowerCase());
                        }

                    });
                    break;
                case 8:
                    // The collator compares by English locale rules instead of raw character
                    // codes, so accented and differently cased letters sort next to their base
                    // letters.
                    final Collator cmp = Collator.getInstance(Locale.ENGLISH);
                    Collections.sort(Arrays.asList(arrBrandInfo), new Comparator<BrandInfoBean>() {

                        @Override
                        public int compare(BrandInfoBean lhs,
                                           BrandInfoBean rhs) {
                            return cmp.compare(lhs.m_sName, rhs.m_sName);
                        }

                    });
                    break;
                case 10:
                    final Collator cmpFranch = Collator.getInstance(Locale.FRANCE);
                    Collections.sort(Arrays.asList(arrBrandInfo), new Comparator<BrandInfoBean>() {

                        @Override
                        public int compare(BrandInfoBean lhs,
                                           BrandInfoBean rhs) {
                            return cmpFranch.compare(lhs.m_sName, rhs.m_sName);
                        }

                    });

            }

            // This step runs after sorting, so each group keeps the sorted order. For example,
            // [A(sponsor), #x, B] becomes [A, B, #x].
            List<BrandInfoBean> sponsorList = new ArrayList<BrandInfoBean>();
            List<BrandInfoBean> unSponsorList = new ArrayList<BrandInfoBean>();
            List<BrandInfoBean> specialList = new ArrayList<BrandInfoBean>();

            for (int i = 0; i < arrBrandInfo.length; i++) {
                BrandInfoBean brandInfoBean = arrBrandInfo[i];
                // The sponsor flag takes priority: a sponsored brand whose name starts with a
                // special letter still goes in the first group.
                if (brandInfoBean.m_bSponsor) {
                    sponsorList.add(brandInfoBean);
                } else {
                    if (!LetterUtil.isSpecialLetter(brandInfoBean.m_sName.charAt(0))) {
                        unSponsorList.add(brandInfoBean);
                    } else {
                        specialList.add(brandInfoBean);
                    }
                }
            }

            allList.addAll(sponsorList);
            allList.addAll(unSponsorList);
            allList.addAll(specialList);
        }
        return allList;
    }
}
