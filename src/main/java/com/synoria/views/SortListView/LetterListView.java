package com.synoria.views.SortListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list sorted by letters (a LetterBaseListAdapter) beside the letter index bar of
 * com.synoria.views.LetterListView: touching a letter moves the list to that letter's group.
 */
public class LetterListView extends com.synoria.views.LetterListView {

	private final ListView listView;
	private LetterBaseAdapter adapter;

	public LetterListView(Context context) {
		this(context, null);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// the index bar keeps its own width; the list takes the rest
		View letters = getChildAt(0);
		LinearLayout.LayoutParams lettersLp = (LinearLayout.LayoutParams) letters.getLayoutParams();
		lettersLp.weight = 0;
		letters.setLayoutParams(lettersLp);
		listView = new ListView(context);
		// Index 0 puts the list left of the bar, and width 0 with weight 1 gives it all the width
		// the bar leaves.
		addView(listView, 0, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(Character letter) {
				// Letters touched before setAdapter move nothing.
				if (adapter == null) {
					return;
				}
				int index = adapter.getIndex(letter);
				if (index >= 0) {
					// The adapter counts only its own rows, while ListView positions include
					// header views, so the header count is added. A negative index (letter absent)
					// leaves the list where it is.
					listView.setSelection(index + listView.getHeaderViewsCount());
				}
			}
		});
	}

	public ListView getListView() {
		return listView;
	}

	public void setAdapter(LetterBaseAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	public void addHeadView(View view) {
		listView.addHeaderView(view);
	}

	/** Sizes the index bar's letters to height (portrait when vertical). */
	public void setLetterAdapter(int height, boolean vertical) {
		setHeight(height, vertical, false);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		listView.setOnItemLongClickListener(listener);
	}
}
