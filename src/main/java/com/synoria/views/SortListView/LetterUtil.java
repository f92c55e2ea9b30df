/*
 * Derives an uppercase index letter from a name, using a Latin first character directly or the
 * initial of its Hanyu Pinyin reading, and maps letters to first list positions.
 */
package com.synoria.views.SortListView;

import android.text.TextUtils;

import com.synoria.bean.SubwayStationItemBean;
import com.synoria.map.bean.SubwayBean;

import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class LetterUtil {
	public static String[] getFirstPinyin(char c) {
		return PinyinHelper.toHanyuPinyinStringArray(c);
	}

	public static boolean isLetter(char c) {
		if (c == 'É'){
			c = 'E';
		}
		if (c == 'Î'){
			c = 'I';
		}
		return (c >= 'A' && c <= 'Z') | (c >= 'a' && c <= 'z');
	}

	public static HashMap<Character, Integer> createLetterMap(
			List<SubwayBean> dataList) {
		// A null or empty list yields null, not an empty map.
		if (dataList == null || dataList.size() <= 0)
			return null;
		int nIndex=0;
		HashMap<Character, Integer> letterHashMap = new HashMap<Character, Integer>();
		for(int nPos=0;nPos<dataList.size();nPos++) {
			SubwayBean t = dataList.get(nPos);
			char l = LetterUtil.getHeaderLetter(((SubwayStationItemBean)t).strName);
			// Only a letter's first occurrence is kept, e.g. names Apple, Avenue, Bay give A→0 and
			// B→2.
			if (!letterHashMap.containsKey(l)) {
					letterHashMap.put(l, nIndex);
			}
			nIndex++;
		}
		return letterHashMap;
	}

	public static char getHeaderLetter(String str) {
		char l = ' ';
		if (!TextUtils.isEmpty(str)) {
			char c = str.charAt(0);

			if (isLetter(c)) {
				if (c == 'É') {
					c = 'E';
				}
				if (c == 'Î') {
					c = 'I';
				}
				l = c;
			} else {
				// A non-letter takes the first character of its first pinyin reading; with no
				// reading, a blank is returned.
				String[] s = getFirstPinyin(c);
				if (s != null && s.length > 0) {
					l = s[0].charAt(0);
				} else {
					return l;
				}
			}

			// Lowercase results, including pinyin initials, become uppercase, e.g. 'b' (98) minus
			// 32 gives 'B' (66).
			if (l >= 'a')
				l -= 32;
		}
		return l;
	}


	public static  boolean isSpecialLetter(char c) {
		return (c <= '9' && c >= '0');
	}
	
	public static  boolean bLetter(char c) {
		return (c <= 'z' && c >= 'a') | (c <= 'Z' && c >= 'A')
                | (c >= 0x0080 && c <= 0x0090) | (c >= 0x0093 && c <= 0x009a) | (c >= 0x00a0 && c <= 0x00a7);
	}
	
	public static  boolean isChinese(char c){
		// True only for one character in the CJK range U+4E00 to U+9FA5.
		return (Character.toString(c).matches("[\\u4E00-\\u9FA5]+"));
	}
	
}
