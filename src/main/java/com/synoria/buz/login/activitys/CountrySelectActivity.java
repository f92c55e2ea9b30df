/*
 * Builds a list of every country in CountryId.COUNTRY_ID_CODE, labels each entry with its
 * localized name string, sorts the list for the chosen app language and shows it in a
 * LetterListView. initData must run before initView, because initView hands the adapter that
 * initData creates to the list. For language values 4, 8 and 10, one matching country bean is also
 * copied to the head of the list. Tapping a row with a non-zero id returns that CountryBean to the
 * caller as the "country" extra with RESULT_OK and closes the screen.
 */
package com.synoria.buz.login.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.buz.login.adapters.CountrySelectAdapter;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.utils.Constant;
import com.synoria.utils.CountryId;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SortListView.LetterListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Description：选择国家
 */
public class CountrySelectActivity extends BaseActivity implements View.OnClickListener {

	private LetterListView mListView;
	private List<CountryBean> datas;

	private CountrySelectAdapter adapter;
	private TextView titleTv;
	/**
	 * Country matched to the current language in initData; it stays null when the language value
	 * is not 4, 8 or 10 or no id matches, and then nothing is pinned to the top.
	 */
	private CountryBean topBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iddcode);
		initData();
		initView();
	}

	/**
	 * Maps the saved language option to a language value through Constant.LANGUAGE_LIST, builds
	 * one CountryBean per map entry with its resolved name, sorts the list, then creates the
	 * adapter over it.
	 */
	private void initData() {
		int nLanOptionPos = SettingUtil.getInstance().getLanguage();
		int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];

		datas = new ArrayList<CountryBean>();
		CountryBean bean = null;
		Iterator<Map.Entry<Integer, String>> iter = CountryId.COUNTRY_ID_CODE.entrySet().iterator();
		Resources resources = getResources();
		while (iter.hasNext()) {
			Map.Entry<Integer, String> entry = iter.next();
			Integer key = entry.getKey();
			int nKey = key.intValue();

			bean = new CountryBean();
			// The same resource id is both read for the name and compared with the sCountry_*
			// constants below to pick topBean.
			int id = Tools.getCountryNameTextId(resources, nKey, getPackageName());
			bean.setId(nKey);
			bean.setCountryName(getString(id));
			datas.add(bean);

			// remember the country of the current language so it can be shown first
			switch (nLan) {
				case 4:
					if (id == R.string.sCountry_1) {
						topBean = bean;
					}
					break;
				case 8:
					if (id == R.string.sCountry_2000000) {
						topBean = bean;
					}
					break;
				case 10:
					if (id == R.string.sCountry_7000000) {
						topBean = bean;
					}
					break;
				default:
					break;
			}
		}
		// Cases 4 and 10 order names with a locale Collator, case 8 with String.compareTo (UTF-16
		// code unit order), and any other language value keeps the map's iteration order.
		final Collator cmp;
		switch (nLan) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				Collections.sort(datas, new Comparator<CountryBean>() {

					public int compare(CountryBean lhs, CountryBean rhs) {
						// Maps any positive Collator result to 1 and any negative one to -1,
						// calling compare a second time when the first result is not positive.
						return cmp.compare(lhs.getCountryName(), rhs.getCountryName()) > 0 ? 1 : cmp.compare(
								lhs.getCountryName(), rhs.getCountryName()) < 0 ? -1 : 0;
					}
				});
				break;

			case 8:
				Collections.sort(datas, new Comparator<CountryBean>() {

					public int compare(CountryBean lhs, CountryBean rhs) {
						int ret = 1;
						// A null bean or a null name yields 1, so that bean is reported as greater
						// than whatever it is compared with.
						if (lhs == null || rhs == null || lhs.getCountryName() == null || rhs.getCountryName() == null)
							return ret;
						String countryName1 = lhs.getCountryName();
						String countryName2 = rhs.getCountryName();
						ret = countryName1.compareTo(countryName2);
						return ret;
					}
				});
				break;

			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				Collections.sort(datas, new Comparator<CountryBean>() {

					public int compare(CountryBean lhs, CountryBean rhs) {
						return cmp.compare(lhs.getCountryName(), rhs.getCountryName()) > 0 ? 1 : cmp.compare(
								lhs.getCountryName(), rhs.getCountryName()) < 0 ? -1 : 0;
					}
				});
				break;
			default:
				break;
		}
		if (topBean != null)
		{
			// Inserted after sorting so it stays first; the same object also remains at its sorted
			// place, so this country shows twice.
			datas.add(0, topBean);
		}
		adapter = new CountrySelectAdapter(this, datas);
	}

	private void initView() {

		mListView =  (LetterListView) findViewById(R.id.lv);
		mListView.setAdapter(adapter);

		// Passes the list's current height and whether the screen is portrait;
		// onConfigurationChanged repeats this call after a rotation.
		mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				CountryBean bean = (CountryBean) adapter.getItem(position);
				// Rows whose id is 0 are ignored and do not end the screen.
				if (bean.getId() == 0)
				{
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("country", (CountryBean)adapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}

		});

	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		d.getWidth();
		// The window is stretched to the full display height before the letter index is rebuilt
		// for the new orientation.
		p.height = d.getHeight();
		getWindow().setAttributes(p);

		mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

}
