/*
 * Filters subway stations by a typed keyword and maps line strings to their color entries.
 * searchResult compiles one regex with spellSearchPattern. It keeps each station whose second
 * ";"-separated name field, after whitespace is normalized, contains a match.
 */
package com.synoria.map.logics;

import android.text.TextUtils;

import com.synoria.map.bean.SubwayLineColorBean;
import com.synoria.map.bean.SubwayStationBean;
import com.synoria.utils.CharacterParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchSubwayLogic {
	/**
	 * Returns null for a blank keyword; otherwise it returns a new list of the matches in mList
	 * order.
	 */
	public static List<SubwayStationBean> searchResult(List<SubwayStationBean> mList, String keyword) {
		List<SubwayStationBean> list = null;
		if (!TextUtils.isEmpty(keyword.trim())) {
			list = new ArrayList<>();
			Pattern spellPattern = spellSearchPattern(keyword);
			for (SubwayStationBean subwayStationBean : mList) {
				if (check(keyword, subwayStationBean, spellPattern)) {
					list.add(subwayStationBean);
				}
			}
		}
		return list;
	}

	private static boolean check(String keyword, SubwayStationBean subwayStationBean, Pattern spellPattern) {
		String spellName = subwayStationBean.strName.split(";")[1];
		if (spellName != null) {
			spellName = SearchSubwayLogic.replaceMoreSpace2One(spellName.trim());
			Matcher m = spellPattern.matcher(spellName);
			if (m.find()) {
				return true;
			}
		}
		return false;
	}

	public static Pattern spellSearchPattern(String keyword) {
		keyword = replaceMoreSpace2One(keyword);
		if (keyword == null) {
			return null;
		}
		// The keyword goes through CharacterParser.getSelling and is split on spaces into tokens.
		// Consecutive chars of one token match either side by side or at the start of a later
		// word, so "bj" matches "bei jing". Each later token must begin at least one word further
		// on.
		String[] arr = CharacterParser.getInstance().getSelling(keyword).trim().split(" ");
		int arrLen = arr.length;
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < arrLen; i++) {
			char[] cs = arr[i].toCharArray();
			int cLen = cs.length;
			for (int j = 0; j < cLen; j++) {
				sb.append(Pattern.quote(String.valueOf(cs[j])));
				// Each character is quoted, so it is matched literally.
				if (j < cLen - 1) {
					sb.append("(\\S*\\s)*?");
				}
			}
			if (i < arrLen - 1) {
				sb.append("(\\S*\\s){1,}?");
			}
		}

		// A match may start only after a whitespace character or at the start of the text, so it
		// never begins mid-word. Case is ignored.
		StringBuffer buff = new StringBuffer();
		buff.append("\\s").append(sb);
		buff.append("|^").append(sb);
		return Pattern.compile(buff.toString(), Pattern.CASE_INSENSITIVE);
	}

	public static String replaceMoreSpace2One(String str) {
		if (null != str) {
			str = str.trim();
			if (str.length() == 0)
				return str;
			// The lazy quantifier makes each match exactly one whitespace character, so each one,
			// tab or newline included, becomes a single space.
			Pattern space_patter = Pattern.compile("\\s{1,}?", Pattern.CASE_INSENSITIVE);
			Matcher m = space_patter.matcher(str);
			str = m.replaceAll(" ");
		}
		return str;
	}
	
	/**
	 * "A;a||B;b" gives ["A", "B"]. A line without "||" gives only the text before its first ";".
	 */
	public static String[] splitLine(String strLine)
	{
		String[] ss = null;
		if(strLine.contains("||"))
		{
			String[] lineArg = strLine.split("\\|\\|");
			ss= new String[lineArg.length];
			for(int i = 0; i < lineArg.length; i++)
			{	
				ss[i] = lineArg[i].split(";")[0];
			}
		}
		else
		{
			ss= new String[]{strLine.split(";")[0]};
		}
		
		return ss;
	}
	
	/**
	 * For each line name in order, every color whose name matches exactly is added. Names with no
	 * color add nothing.
	 */
	public static List<SubwayLineColorBean> getColors(SubwayLineColorBean[] colors, String[] lines)
	{
		List<SubwayLineColorBean> beanList = new ArrayList<>();
		for(int i = 0; i < lines.length; i++)
		{
			String lineName = lines[i];
			for(int j = 0; j < colors.length; j++)
			{
				SubwayLineColorBean bean = colors[j];
				if(bean.strLineName.equals(lineName))
				{
					beanList.add(bean);
				}
			}
		}
		
		return beanList;
	}
}
