/*
 * A view shows up to eight fixed radio buttons, one for each bed type in a supplied list, with the
 * button whose type id matches a given id checked. Button n stands for list position n-1, and the
 * group's check-change listener maps the checked button back to that list item and passes it to a
 * registered listener. setBedList must run before any button is checked, because the listener
 * reads mList by position.
 */
package com.synoria.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.synoria.buz.R;
import com.synoria.map.bean.BedTypeBean;

import java.util.List;

public class BedChooseView extends LinearLayout {
    private Context mContext;

    private RadioGroup radioGroup;

    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    private RadioButton radioButton5;
    private RadioButton radioButton6;
    private RadioButton radioButton7;
    private RadioButton radioButton8;

    /**
     * Assigned only by setBedList and read by position in the check-change listener.
     */
    private List<BedTypeBean> mList;

    private onBedSelectListener onBedSelectListener;

    public BedChooseView(Context context) {
        super(context);
        initView(context);
    }

    public BedChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BedChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_bed_choose, null);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        radioButton1 = (RadioButton) view.findViewById(R.id.rb_1);
        radioButton2 = (RadioButton) view.findViewById(R.id.rb_2);
        radioButton3 = (RadioButton) view.findViewById(R.id.rb_3);
        radioButton4 = (RadioButton) view.findViewById(R.id.rb_4);
        radioButton5 = (RadioButton) view.findViewById(R.id.rb_5);
        radioButton6 = (RadioButton) view.findViewById(R.id.rb_6);
        radioButton7 = (RadioButton) view.findViewById(R.id.rb_7);
        radioButton8 = (RadioButton) view.findViewById(R.id.rb_8);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stays null when checkedId matches none of the eight buttons, for example -1
                // after the group is cleared, and the listener then receives null.
                BedTypeBean bedTypeBean = null;
                switch (checkedId) {
                    case R.id.rb_1:
                        // Buttons rb_1 to rb_8 map to list positions 0 to 7; a button checked
                        // beyond the current list's size would throw IndexOutOfBoundsException.
                        bedTypeBean = mList.get(0);
                        break;
                    case R.id.rb_2:
                        bedTypeBean = mList.get(1);
                        break;
                    case R.id.rb_3:
                        bedTypeBean = mList.get(2);
                        break;
                    case R.id.rb_4:
                        bedTypeBean = mList.get(3);
                        break;
                    case R.id.rb_5:
                        bedTypeBean = mList.get(4);
                        break;
                    case R.id.rb_6:
                        bedTypeBean = mList.get(5);
                        break;
                    case R.id.rb_7:
                        bedTypeBean = mList.get(6);
                        break;
                    case R.id.rb_8:
                        bedTypeBean = mList.get(7);
                        break;
                }

                if (onBedSelectListener != null) {
                    onBedSelectListener.bedSelected(bedTypeBean);
                }
            }
        });

        // Unlike the other views in this package, the inflated layout is added with MATCH_PARENT
        // in both directions.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Items past the eighth are ignored. Buttons for positions not in the list are hidden.
     */
    public void setBedList(List<BedTypeBean> list, String selectBedId) {
        // Set before any setChecked call below, so a check change raised while filling the buttons
        // already indexes the new list.
        mList = list;
        // Hides every button first, so buttons left over from a longer earlier list disappear.
        radioButton1.setVisibility(View.GONE);
        radioButton2.setVisibility(View.GONE);
        radioButton3.setVisibility(View.GONE);
        radioButton4.setVisibility(View.GONE);
        radioButton5.setVisibility(View.GONE);
        radioButton6.setVisibility(View.GONE);
        radioButton7.setVisibility(View.GONE);
        radioButton8.setVisibility(View.GONE);
        // list must not be null; an empty list leaves all eight buttons hidden.
        for (int i=0; i<list.size(); i++) {
            // Position i is shown on button i+1; example: a three-item list whose second id equals
            // selectBedId shows rb_1 to rb_3, checks rb_2 and leaves rb_4 to rb_8 hidden.
            switch (i+1) {
                case 1:
                    // TextUtils.equals treats two nulls as equal, so a null selectBedId checks any
                    // item whose id is also null.
                    radioButton1.setChecked(TextUtils.equals(list.get(i).getId(), selectBedId));
                    radioButton1.setVisibility(View.VISIBLE);
                    radioButton1.setText(list.get(i).getDescription());
                    break;
                case 2:
                    radioButton2.setChecked(TextUtils.equals(list.get(i).getId(), selectBedId));
                    radioButton2.setVisibility(View.VISIBLE);
                    radioButton2.setText(list.get(i).getDescription());
                    break;
                case 3:
                    radioButton3.setChecked(TextUtils.equals(list.get(i).getId(), selectBedId));
                    radioButton3.setVisibility(View.VISIBLE);
                    radioButton3.setText(list.get(i).getDescription());
                    break;
                case 4:
                    radioButton4.setChecked(TextUtils.equals(list.get(i).getId(), selectBedId));
                    radioButton4.setVisibility(View.VISIBLE);
                    radioButton4.setText(list.get(i).getDescription());
                    break;
                case 5:
                    radioButton5.setChecked(TextUtils.equals(list.get(i).getId(), selectBedId));
                    radioButton5.setVisibility(View.VISIBLE);
                    radioButton5.setText(list.get(i).getDescription());
                    break;
                case 6:
                    radioButton6.setChecked(TextUtils.equals(list.get(i).getId(), selectBedId));
                    radioButton6.setVisibility(View.VISIBLE);
                    radioButton6.setText(list.get(i).getDescription());
                    break;
                case 7:
                    radioButton7.setChecked(TextUtils.equals(list.get(i).getId(), selectBedId));
                    radioButton7.setVisibility(View.VISIBLE);
                    radioButton7.setText(list.get(i).getDescription());
                    break;
                case 8:
                    radioButton8.setChecked(TextUtils.equals(list.get(i).getId(), selectBedId));
                    radioButton8.setVisibility(View.VISIBLE);
                    radioButton8.setText(list.get(i).getDescription());
                    break;
            }
        }

    }

    public void setOnBedSelectListener(BedChooseView.onBedSelectListener onBedSelectListener) {
        this.onBedSelectListener = onBedSelectListener;
    }

    public interface onBedSelectListener {
        void bedSelected(BedTypeBean bedTypeBean);
    }
}
