/*
 * Abstract adapter for letter-indexed lists: subclasses map a letter to an item position and
 * decide whether unmatched items are hidden.
 */
package com.synoria.views.SortListView;

import android.widget.BaseAdapter;

/**
 * 基础类 所有有分割字母
 */
public abstract class LetterBaseAdapter extends BaseAdapter {

	protected static final char HEADER = '+';
	protected static final char FOOTER = '#';

	/**
	 * 通过字母获取相应Item的位置
	 */
	public abstract int getIndex(char letter);

	/**
	 * 是否智能隐藏不匹配的内容
	 */
	public abstract boolean hideLetterNotMatch();

}
