/*
 * Shows the cart held in CartUtils' static list and keeps its shared total and item count in step
 * as the adapter reports quantity changes. The buy button opens CheckOutActivity. When the
 * fragment is destroyed, the list is saved through CartOperDb on a background thread.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.db.CartOperDb;
import com.synoria.map.CheckOutActivity;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.utils.CartUtils;

import java.math.BigDecimal;

public class CartFragment extends Fragment implements View.OnClickListener {
    private ListView mListView;
    private Activity mActivity;
    private TextView noOrder;
    private TextView totalPriceTv;
    private View noOrderView;
    private CartAdapter cartAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_general_order, null);
        mListView = (ListView) view.findViewById(R.id.listview_order);
        noOrder = (TextView) view.findViewById(R.id.no_order);
        noOrder.setText(com.dorlanor.R.string.sCartIsEmpty);
        totalPriceTv = (TextView) view.findViewById(R.id.textview_total_price);
        view.findViewById(R.id.button_buy).setOnClickListener(this);
        noOrderView = view.findViewById(R.id.no_re);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is bound to CartUtils.cartBeanList itself, so the removal below shows up
        // after notifyDataSetChanged.
        cartAdapter = new CartAdapter(mActivity, CartUtils.cartBeanList);
        mListView.setAdapter(cartAdapter);
        cartAdapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
            @Override
            public void countChange(CartBean datas, int count,boolean bAdd) {
                // Type 1 uses getPrice and type 2 uses getViatorDisplayPrice; any other type adds
                // or subtracts 0.
                float price = 0;
                if (datas.getType() == 1) {
                    price = datas.getPrice();
                } else if( datas.getType() == 2){
                    price = datas.getViatorDisplayPrice();
                }
                // Going through Float.toString into BigDecimal keeps decimal sums exact: 0.1 plus
                // 0.2 gives 0.3 rather than a binary rounding error. The result is then stored
                // back as a float and shown with toPlainString.
                BigDecimal priceBigDecimal = new BigDecimal(Float.toString(price));
                BigDecimal totalPriceDecimal = new BigDecimal(Float.toString(CartUtils.cartPrice));
                if (bAdd) {
                    totalPriceDecimal = totalPriceDecimal.add(priceBigDecimal);
                    CartUtils.cartCount++;
                } else {
                    totalPriceDecimal = totalPriceDecimal.subtract(priceBigDecimal);
                    CartUtils.cartCount--;
                }
                CartUtils.cartPrice = totalPriceDecimal.floatValue();
                totalPriceTv.setText(totalPriceDecimal.toPlainString());
                // Once an item's quantity reaches 0, it leaves the shared list.
                if (count == 0) {
                    CartUtils.cartBeanList.remove(datas);
                    cartAdapter.notifyDataSetChanged();
                }

            }
        });
        // The empty view is only shown here; nothing in this class hides it again.
        if (CartUtils.cartCount ==0){
            noOrderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_buy:
                startActivity(new Intent(mActivity, CheckOutActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The save runs on a new thread, so the database write does not block the main thread
        // during teardown.
        new Thread(new Runnable() {
            public void run() {
                CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);
            }
        }).start();
    }

}
