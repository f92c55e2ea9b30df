package com.synoria.views.SortListView;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list adapter that sorts its items by the first letter of their text (pinyin for Chinese) and
 * puts a letter row before each letter's group. The first topCount and last bottomCount items
 * of the given list keep their places at the top and the bottom; items that start with no letter
 * go in a '#' group after Z.
 */
public abstract class LetterBaseListAdapter<T> extends LetterBaseAdapter {

	private static final int TYPE_LETTER = 0;
	private static final int TYPE_CONTAINER = 1;

	/** The rows shown: items and letter rows. */
	protected List<T> list = new ArrayList<T>();

	private int topCount;
	private int bottomCount;

	public LetterBaseListAdapter() {
	}

	public void setTopCount(int topCount) {
		this.topCount = Math.max(0, topCount);
	}

	public void setBottomCount(int bottomCount) {
		this.bottomCount = Math.max(0, bottomCount);
	}

	/** The text that an item is sorted by. */
	public abstract String getItemString(T t);

	/** A letter row for letter. */
	public abstract T create(char letter);

	/** Whether t is a letter row. */
	public abstract boolean isLetter(T t);

	public abstract View getLetterView(int position, View convertView, ViewGroup parent);

	public abstract View getContainerView(int position, View convertView, ViewGroup parent);

	/** Builds the rows from datas. */
	public void setContainerList(List<T> datas) {
		list = new ArrayList<T>();
		// Does not notify; the caller refreshes the list.
		if (datas == null || datas.isEmpty()) {
			return;
		}
		int top = Math.min(topCount, datas.size());
		// Top and bottom never overlap: 5 items with topCount 3 and bottomCount 4 give top 3,
		// bottom 2 and an empty middle.
		int bottom = Math.min(bottomCount, datas.size() - top);
		list.addAll(datas.subList(0, top));

		List<T> middle = new ArrayList<T>(datas.subList(top, datas.size() - bottom));
		Collections.sort(middle, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				char la = letterOf(a), lb = letterOf(b);
				if (la != lb) {
					// Compares as numbers, so the '#' group ('Z' + 1) sorts last.
					return la - lb;
				}
				// Ties are ordered by text, ignoring case; null text counts as empty.
				return nonNull(getItemString(a)).compareToIgnoreCase(nonNull(getItemString(b)));
			}
		});
		// letterOf never returns 0, so the first middle item always gets a letter row.
		char current = 0;
		for (T t : middle) {
			char letter = letterOf(t);
			if (letter != current) {
				current = letter;
				list.add(create(shownLetter(letter)));
			}
			list.add(t);
		}
		// The kept top and bottom items get no letter rows.
		list.addAll(datas.subList(datas.size() - bottom, datas.size()));
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** 'A' to 'Z', or FOOTER ('#', sorted after 'Z') for an item that starts with no letter. */
	private char letterOf(T t) {
		char letter = LetterUtil.getHeaderLetter(getItemString(t));
		// Anything outside 'A' to 'Z', lower case included, falls into the last group.
		return letter >= 'A' && letter <= 'Z' ? letter : (char) ('Z' + 1);
	}

	private char shownLetter(char sortLetter) {
		return sortLetter > 'Z' ? FOOTER : sortLetter;
	}

	@Override
	public int getIndex(char letter) {
		// The arrow and HEADER both jump to the first row.
		if (letter == '↑' || letter == HEADER) {
			return 0;
		}
		for (int i = 0; i < list.size(); i++) {
			T t = list.get(i);
			if (isLetter(t)) {
				String text = getItemString(t);
				// Letter rows are matched by the first char of their text, so create must give
				// text that starts with the letter.
				if (text != null && text.length() > 0 && text.charAt(0) == letter) {
					return i;
				}
			}
		}
		// With no '#' row, FOOTER goes to the last row; other missing letters give -1.
		return letter == FOOTER ? Math.max(0, list.size() - 1) : -1;
	}

	@Override
	public boolean hideLetterNotMatch() {
		return false;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must stay within the 2 types that getViewTypeCount reports.
		return isLetter(list.get(position)) ? TYPE_LETTER : TYPE_CONTAINER;
	}

	@Override
	public boolean isEnabled(int position) {
		// Letter rows cannot be tapped.
		return !isLetter(list.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isLetter(list.get(position))) {
			return getLetterView(position, convertView, parent);
		}
		return getContainerView(position, convertView, parent);
	}
}
