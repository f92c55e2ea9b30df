/*
 * Shows a one-row order list whose single GeneralOrderBean is built in code from the integer
 * "orderType" fragment argument. onCreateView inflates the layout and finds the list;
 * onActivityCreated then reads the argument, runs testData to fill the bean and list, and sets a
 * GeneralOrderAdapter. Tapping a row starts OrderDetailActivity with that bean. getArguments must
 * contain "orderType", or the getInt call reads from a null Bundle.
 */
package com.synoria.map.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.OrderDetailActivity;
import com.synoria.map.adapters.GeneralOrderAdapter;
import com.synoria.map.bean.GeneralOrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GeneralOrderFragment extends Fragment {

    private int orderType;
    private ListView mListView;

    private List<GeneralOrderBean> orderList;
    /**
     * Shared between testData, the builder methods and the click listener; the builder chosen in
     * testData replaces it.
     */
    GeneralOrderBean bean;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        orderType = getArguments().getInt("orderType");
        testData();
        // mListView is only set in onCreateView, which runs before onActivityCreated, so this
        // order is required.
        mListView.setAdapter(new GeneralOrderAdapter(orderList, getActivity()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The extra key is "orderType" but the value is the whole bean, and every row
                // sends the same bean whatever its position.
                intent.putExtra("orderType", bean);
                startActivity(intent);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_general_order, null);
        mListView = (ListView) view.findViewById(R.id.listview_order);
        TextView tv = (TextView) view.findViewById(R.id.no_order);
        tv.setText(com.dorlanor.R.string.sNoOrder);
        return view;
    }




    /**
     * Values 2 to 6 each pick one builder; for any other orderType no builder runs, bean keeps its
     * previous value (null on first use), and that value is still added as the single row.
     */
    private void testData() {
        switch (orderType) {
            case 2:
                attractionData();
                break;
            case 3:
                shopData();
                break;
            case 4:
                foodData();
                break;
            case 5:
                restaurantData();
                break;
            case 6:
                hotelData();
                break;
        }
        orderList = new ArrayList<>();
        orderList.add(bean);
    }

   private void attractionData() {
       try {
           // Parses day.month.year hour:minute in the device's default time zone, giving epoch
           // milliseconds for the bean's time fields.
           SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");

          bean = new GeneralOrderBean();
           bean.setPoiAddr("23 Rue de la tour Eiffel - Paris");
           bean.setCheckIn(sdf.parse("30.04.2016 11:00").getTime());
           bean.setTime(sdf.parse("30.04.2016 07:00").getTime());
           bean.setPoiName("La tour Eiffel");
           bean.setPrice(42.0f);
           bean.setOrderType(orderType);
           DateUtils.longToStr(bean.getCheckIn(), DateUtils.TIME_FORMAT_ONE);
           Debuglog.i("info", "aaaaaa");
       } catch (ParseException e) {
           e.printStackTrace();
       }

    }
    /**
     * Sets the time but no check-in or check-out, unlike attractionData and hotelData.
     */
    private void shopData() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
           bean = new GeneralOrderBean();
           bean.setPoiAddr("40 bd Haussmamm - Paris");
           bean.setTime(sdf.parse("29.04.2016 09:00").getTime());
           bean.setPoiName("Galeries Lafayette");
           bean.setPrice(42.0f);
           bean.setOrderType(orderType);
       } catch (ParseException e) {
           e.printStackTrace();
       }

    }
    private void foodData() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            bean = new GeneralOrderBean();
            bean.setPoiAddr("40 bd Haussmamm - Paris");
            bean.setTime(sdf.parse("29.04.2016 09:00").getTime());
            bean.setPoiName("Pizza Hut");
            bean.setPrice(29.5f);
            bean.setOrderType(orderType);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    /**
     * Sets both time and check-in, parsing with the same format as the other builders.
     */
    private void restaurantData() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
           bean = new GeneralOrderBean();
           bean.setPoiAddr("40 bd Haussmamm - Paris");
           bean.setTime(sdf.parse("29.04.2016 09:00").getTime());
           bean.setPoiName("Pain Vin Fromages");
           bean.setCheckIn(sdf.parse("30.04.2016 11:00").getTime());
           bean.setPrice(88.0f);
           bean.setOrderType(orderType);
       } catch (ParseException e) {
           e.printStackTrace();
       }

    }
    /**
     * The only builder that also sets a check-out time, so the bean carries time, check-in and
     * check-out together.
     */
    private void hotelData() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");

            bean = new GeneralOrderBean();
            bean.setPoiAddr("40 bd Haussmamm - Paris");
            bean.setTime(sdf.parse("29.04.2016 09:00").getTime());
            bean.setPoiName("Castille Paris");
            bean.setCheckIn(sdf.parse("09.04.2016 00:00").getTime());
            bean.setCheckOut(sdf.parse("10.05.2016 00:00").getTime());
            bean.setPrice(684.0f);
            bean.setOrderType(orderType);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

}
