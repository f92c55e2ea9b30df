package com.synoria.taxi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.synoria.taxi.bean.ProductDetail;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The single-price tab of ProductOptionActivity: one price, one discount and up to three groups of
 * options (each typed as comma-separated values, e.g. "S,M,L"). ProductOptionActivity reads the
 * price and discount fields and the groups from getList1..3.
 */
public class SinglePriceFragment extends Fragment {
	/**
	 * One field per option group; getList reads them by index 0 to 2.
	 */
	private EditText[] optionEts = new EditText[3];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// 12 dp turned into pixels, for example 24 px at density 2.0.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);

		EditText etPrice = addField(layout, com.synoria.buz.R.id.et_price, getString(R.string.sPriceAndOption),
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		EditText etDiscount = addField(layout, com.synoria.buz.R.id.et_discount, getString(R.string.sDiscount),
				InputType.TYPE_CLASS_NUMBER);
		for (int i = 0; i < optionEts.length; i++) {
			// Option fields get no id, so they are reached through getList1..3 rather than by id
			// lookup.
			optionEts[i] = addField(layout, View.NO_ID, getString(R.string.sOption) + " " + (i + 1), InputType.TYPE_CLASS_TEXT);
		}

		ProductDetail detail = null;
		if (getArguments() != null) {
			List<ProductDetail> details = (List<ProductDetail>) getArguments().getSerializable("productDetails");
			if (details != null && details.size() > 0) {
				// Only the first stored option is shown, since this tab holds a single price.
				detail = details.get(0);
			}
		}
		if (detail != null) {
			etPrice.setText(String.valueOf(detail.getPrice()));
			// The discount is stored as the percent paid and shown as the percent off.
			etDiscount.setText(String.valueOf(100 - detail.getDiscount()));
			if (detail.getSize_desc() != null) {
				// Groups are split on ";" and values within a group on ",": "S,M;Red" puts "S,M"
				// in group 1 and "Red" in group 2. Groups past the third are dropped.
				String[] groups = detail.getSize_desc().split(";");
				for (int i = 0; i < groups.length && i < optionEts.length; i++) {
					optionEts[i].setText(groups[i]);
				}
			}
		}
		return layout;
	}

	private EditText addField(LinearLayout layout, int id, String hint, int inputType) {
		EditText et = new EditText(getActivity());
		if (id != View.NO_ID) {
			et.setId(id);
		}
		et.setHint(hint);
		et.setInputType(inputType);
		et.setSingleLine(true);
		layout.addView(et, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return et;
	}

	public List<String> getList1() {
		return getList(0);
	}

	public List<String> getList2() {
		return getList(1);
	}

	public List<String> getList3() {
		return getList(2);
	}

	/**
	 * The values of option group index, trimmed; empty values are kept as "" for the caller to drop.
	 */
	private List<String> getList(int index) {
		List<String> list = new ArrayList<String>();
		EditText et = optionEts[index];
		// The field is null until onCreateView has run; an empty list is returned then.
		if (et == null) {
			return list;
		}
		// split drops trailing empty values but keeps inner ones: "S,,M," gives "S", "", "M".
		for (String value : et.getText().toString().split(",")) {
			list.add(value.trim());
		}
		return list;
	}
}
