/*
 * Builds the multiple-price tab in code: a vertical layout holding a list of option rows with an
 * add button beneath it. The rows start from the ProductDetail list passed as the "productDetails"
 * argument, or from one blank row when there is none. rows is the one list that the adapter reads
 * and the button appends to. Each row has fields with the ids et_option, et_price and et_discount,
 * which the activity reads back through the list found by lv_option. The fragment never writes
 * typed text back into rows.
 */
package com.synoria.taxi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.synoria.taxi.bean.ProductDetail;
import com.synoria.views.CustomListView;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The multiple-price tab of ProductOptionActivity: one row per option, each with its name, price
 * and discount; a button adds a row. ProductOptionActivity reads the rows of the list (lv_option).
 */
public class MultiplePriceFragment extends Fragment {
	private List<ProductDetail> rows = new ArrayList<ProductDetail>();
	private OptionAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			// The argument must hold a List of ProductDetail; its entries are copied into rows,
			// and the passed list itself is not kept.
			List<ProductDetail> details = (List<ProductDetail>) getArguments().getSerializable("productDetails");
			if (details != null) {
				rows.addAll(details);
			}
		}
		// Guarantees at least one row, so the tab never opens with an empty list.
		if (rows.isEmpty()) {
			rows.add(new ProductDetail());
		}
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		CustomListView listView = new CustomListView(getActivity());
		listView.setId(com.synoria.buz.R.id.lv_option);
		adapter = new OptionAdapter();
		listView.setAdapter(adapter);
		layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button addBtn = new Button(getActivity());
		addBtn.setText("+ " + getString(R.string.sOption));
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The blank ProductDetail goes at the end, so existing positions and their kept
				// row views stay as they are; notifyDataSetChanged makes the list call getView for
				// the new position.
				rows.add(new ProductDetail());
				adapter.notifyDataSetChanged();
			}
		});
		layout.addView(addBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private class OptionAdapter extends BaseAdapter {
		private final SparseArray<View> rowViews = new SparseArray<View>();

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, which holds because rows only ever grow at the end.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are not recycled; each position keeps its own row, so what was typed in a row
			// stays in its own fields when a row is added.
			View kept = rowViews.get(position);
			if (kept != null) {
				return kept;
			}
			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			ProductDetail detail = rows.get(position);
			EditText etOption = addField(row, com.synoria.buz.R.id.et_option, getString(R.string.sOption), InputType.TYPE_CLASS_TEXT);
			EditText etPrice = addField(row, com.synoria.buz.R.id.et_price, getString(R.string.sPriceAndOption),
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			EditText etDiscount = addField(row, com.synoria.buz.R.id.et_discount, getString(R.string.sDiscount), InputType.TYPE_CLASS_NUMBER);
			if (detail.getSize_desc() != null) {
				etOption.setText(detail.getSize_desc());
			}
			// Price and discount are filled only when a price above 0 is stored, so a blank or
			// free option shows empty fields. The discount is stored as the percent paid and shown
			// as the percent off: a stored 80 shows 20.
			if (detail.getPrice() > 0) {
				etPrice.setText(String.valueOf(detail.getPrice()));
				etDiscount.setText(String.valueOf(100 - detail.getDiscount()));
			}
			// Caching by position means each row is built once; later calls return the same view
			// and ignore convertView.
			rowViews.put(position, row);
			return row;
		}

		private EditText addField(LinearLayout row, int id, String hint, int inputType) {
			EditText et = new EditText(getActivity());
			et.setId(id);
			et.setHint(hint);
			et.setInputType(inputType);
			et.setSingleLine(true);
			// Width 0 with weight 1 gives the three fields equal shares of the row.
			row.addView(et, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			return et;
		}
	}
}
