/*
 * Lists the current user's bills as a financial statement, read from the local bill database and
 * handed to a DriverIncomeAdapter; the back button closes the screen.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.db.BillOperDb;
import com.synoria.taxi.adapters.DriverIncomeAdapter;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SwipeBackActivity;

import java.util.LinkedList;
import java.util.List;

public class DriverIncomeInfoActivity extends SwipeBackActivity implements View.OnClickListener {
	private Context context;
	private ListView showTaxiCountList;
	private List<DriverIncomeBean> driverIncomeBeans;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_driver_income_info);
		context = this;
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		title.setText(context.getResources().getString(com.dorlanor.R.string.sFinancialStatement));
		View back = findViewById(com.dorlanor.R.id.btnBack);
		back.setOnClickListener(this);




		BillOperDb.getInstance().insertBillInfoByUserId(driverIncomeBeans);
				showTaxiCountList = (ListView) findViewById(R.id.show_taxi_count_listview);

		driverIncomeBeans = new LinkedList<DriverIncomeBean>();
		// Bills are looked up by the signed-in user's id; a null or empty result leaves
		// driverIncomeBeans empty, so the adapter is given an empty list rather than null.
		List<DriverIncomeBean> listBill =BillOperDb.getInstance().getBillInfoByUserId(SettingUtil.getInstance().getUserId());
		if(listBill!=null&&listBill.size()>0){
			driverIncomeBeans.addAll(listBill);
		}

		// The adapter gets the same list instance that was filled above.
		DriverIncomeAdapter incomeAdapter = new DriverIncomeAdapter(driverIncomeBeans, context);
		showTaxiCountList.setAdapter(incomeAdapter);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener in initView; any other id falls
		// through to default.
		switch (v.getId()) {
		case com.dorlanor.R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
}
