/*
 * Shows one tour's grade prices in a list built in code. onCreate first builds the header and an
 * empty adapter. It then asks HttpServicesImp for the product, in the currency that
 * Tools.getViatorCurrencyCode gives, and the callback passes the answer to showGrades, which
 * refills that adapter. The adapter field is the only state the two methods share, so it must
 * exist before the request starts. A failed request shows a network error toast, while an answer
 * flagged unsuccessful leaves the list empty.
 */
package com.synoria.map;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.synoria.bean.viator.TourGrade;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Prices of a Viator tour ("productCode", shown under "tripName"): the tour grades that the
 * server gives for the product, each with its lowest price.
 */
public class ViatorPriceDisplayActivity extends BaseActivity {
    /**
     * Set in onCreate before the request is sent and filled by showGrades; it starts on an empty
     * ArrayList, so the list can show before any rows arrive.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        TextView header = new TextView(this);
        header.setPadding(24, 24, 24, 24);
        header.setText(getIntent().getStringExtra("tripName"));
        // The header carries the trip name and cannot be selected; it is added before setAdapter.
        listView.addHeaderView(header, null, false);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        String productCode = getIntent().getStringExtra("productCode");
        HttpServicesImp.getInstance().getViatorProduct(productCode, Tools.getViatorCurrencyCode(),
                new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String json, boolean isSuccess) {
                        // With isSuccess false the answer is dropped without a toast, and the list
                        // keeps whatever it showed.
                        if (isSuccess) {
                            showGrades(json);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Tools.showToast(com.dorlanor.R.string.sAlertNetError);
                    }
                });
    }

    /** Lists "tourGrades" of the answer, found at its top or in its "data" object. */
    private void showGrades(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject data = obj.optJSONObject("data");
            // Example: {"data":{"tourGrades":[...]}} takes the inner array, and
            // {"tourGrades":[...]} takes the top one. If a "data" object exists but has no array,
            // the top level is not checked.
            JSONArray grades = data != null ? data.optJSONArray("tourGrades") : obj.optJSONArray("tourGrades");
            // No array found leaves the rows already shown unchanged.
            if (grades == null) {
                return;
            }
            // Gson maps each array element onto TourGrade's fields.
            List<TourGrade> list = new Gson().fromJson(grades.toString(), new TypeToken<List<TourGrade>>() {
            }.getType());
            // Clearing first makes a repeated answer replace the rows instead of adding to them.
            adapter.clear();
            for (TourGrade grade : list) {
                // Each row is the title, two spaces, then the price turned into text by string
                // concatenation.
                adapter.add(grade.getGradeTitle() + "  " + grade.getPrice());
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
