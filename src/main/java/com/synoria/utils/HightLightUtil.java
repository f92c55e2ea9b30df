/*
 * Builds a colored SpannableString over the character part of a "characters;pinyin" name, marking
 * each character the keyword matches by its pinyin initial or by the character itself. The pinyin
 * needs one space-separated syllable per character, because an initial's position is used as the
 * character index.
 */
package com.synoria.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.dorlanor.R;

public class HightLightUtil {
	public static SpannableString highlightNormal(String old, String keyword){
		return highlightNormal(old, keyword, R.color.blue);
	}
	public static SpannableString highlightNormal(String stationName, String keyword, int resid){
		SpannableString span;
		// A blank keyword yields null rather than an uncolored span; a null keyword, or a name
		// without ';', throws.
		if(TextUtils.isEmpty(keyword.trim()))
			span = null;
		else{
			String[] nameArg = stationName.split(";");
			String hanziname = nameArg[0];
			String pinyin = nameArg[1].toLowerCase();
			String s = keyword.toLowerCase();
			String[] pinyinArg = pinyin.split(" ");
			span = new SpannableString(nameArg[0]);
			int resColor = SynoriaApplication.getInstance().getResources().getColor(resid);
			int keyLen = s.length();
			StringBuffer pinLetter = new StringBuffer();
			for(int i=0; i<pinyinArg.length; i++){
				pinLetter.append(pinyinArg[i].charAt(0));
			}
			String pin = pinLetter.toString();
			// Example: "北京;Bei Jing" with keyword "j" gives initials "bj"; position 1 matches, so
			// the second character is colored.
			for(int j=0; j<keyLen; j++){
				for(int m=0; m<pin.length(); m++){
					if(pin.charAt(m) == s.charAt(j)){
						span.setSpan(new ForegroundColorSpan(resColor), m, m+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						int index = hanziname.indexOf(s.charAt(j));
						if(index!=-1){
							span.setSpan(new ForegroundColorSpan(resColor), index, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
		}
		return span;
	}
	
}
