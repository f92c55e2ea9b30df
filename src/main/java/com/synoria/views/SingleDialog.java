/*
 * Builds a title and a single-choice ListView once in the constructor. Each call to show(...)
 * refills them: it resolves the item strings, installs a new adapter, checks the given row,
 * replaces the click listener and then displays the dialog. A tap only reports its position to the
 * callback; nothing here dismisses the dialog.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlanor.R;
import com.synoria.map.adapters.ClickCallBack;

/**
 * A titled single-choice list: the current choice is checked, and a tap reports the tapped
 * position to the callback (which closes the dialog when it wants).
 */
public class SingleDialog extends Dialog {

	/**
	 * The title and list views are kept as fields so that each call to show can refill them.
	 */
	private final TextView titleView;
	private final ListView listView;

	public SingleDialog(Context context) {
		super(context, R.style.customDialog);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setTextColor(Color.parseColor("#333333"));
		titleView.setTextSize(18);
		titleView.setPadding(padding, padding, padding, padding);
		layout.addView(titleView);
		listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		layout.addView(listView);
		setContentView(layout);
	}

	/**
	 * Shows the items (string ids) under the title, with the item at checked checked.
	 */
	public void show(int titleId, int checked, int[] itemIds, final ClickCallBack callBack) {
		titleView.setText(titleId);
		// Strings are resolved in itemIds order, so list position i is itemIds[i] and the
		// callback's position indexes the caller's array.
		String[] items = new String[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			items[i] = getContext().getString(itemIds[i]);
		}
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view).setTextColor(Color.parseColor("#333333"));
				return view;
			}
		});
		// An out-of-range value, such as -1, leaves no row checked.
		if (checked >= 0 && checked < items.length) {
			listView.setItemChecked(checked, true);
		}
		// Replaces any listener from an earlier call; in single-choice mode the list itself moves
		// the check mark to the tapped row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (callBack != null) {
					callBack.onCallBack(position);
				}
			}
		});
		// The no-argument Dialog.show(), not a recursive call to this overload.
		show();
	}
}
