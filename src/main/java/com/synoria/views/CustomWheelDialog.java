/*
 * Shows a wheel picker of people counts from 1 to 10 and returns the chosen count and its label
 * through CustomWheelDialogCallbackInterface when confirm is tapped. selectPos starts at the
 * preselected peopleCount and then follows every wheel change.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.synoria.buz.R;
import com.synoria.map.CustomWheelDialogCallbackInterface;
import com.synoria.map.OnWheelChangedListener;
import com.synoria.map.adapters.ArrayWheelAdapter;

public class CustomWheelDialog extends Dialog  implements View.OnClickListener{

    /**
     * An index into countries and values, in the range 0 to 9.
     */
    private int selectPos=0;
    private Context context;
    private CustomWheelDialogCallbackInterface callbackInterface;
    private Integer[] countries;
    private int peopleCount;
    private String[] values = new String[10];
    /**
     * Sets no callback and no preselected count.
     */
    public CustomWheelDialog(Context context) {
        super(context);
        this.context=context;
    }
    public CustomWheelDialog(Context context, int theme,CustomWheelDialogCallbackInterface callbackInterface,int peopleCount) {
        super(context, theme);
        this.context=context;
        this.callbackInterface=callbackInterface;
        this.peopleCount=peopleCount;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_dialog);

        final WheelView country = (WheelView) findViewById(R.id.empty);
        View confirmBtn = findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(this);

        countries = new Integer[ ]{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
        // Builds labels such as i = 3 giving "3" followed by the sPeople string, stored at index
        // 2.
        for(int i = 1; i<=10; i++){
            values[i-1] = i +context.getString(com.dorlanor.R.string.sPeople);
        }
        country.setAdapter(new ArrayWheelAdapter<String>(values));
        country.setVisibleItems(5);
        // The index is one less than the count: peopleCount 4 selects index 3.
        country.setCurrentItem(peopleCount - 1);
        // keep the selection in step with the preselected item
        if (peopleCount > 0 && peopleCount <= values.length) {
            selectPos = peopleCount - 1;
        }
        country.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectPos = newValue;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm:
                // Passes the number (for example 4) and its label; the last two arguments are
                // always -1.
                callbackInterface.getSelectedItem(countries[selectPos],values[selectPos], -1, -1);
                this.dismiss();
                break;
        }
    }
}
