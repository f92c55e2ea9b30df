/*
 * Lists cuisine beans with a name and a checkbox whose state is stored on each bean, so checked
 * flags survive row recycling. getView rebinds both the checkbox listener and its checked state
 * for the current index.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.CuisinesBean;

import java.util.List;

public class CuisListViewAdapter extends BaseAdapter {

    private List<CuisinesBean> cuisinesBeanList;
    private Context context;

    public CuisListViewAdapter(Context context, List<CuisinesBean> cuisinesBeanList) {
        this.context = context;
        this.cuisinesBeanList = cuisinesBeanList;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list shows no rows.
        return cuisinesBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cuisines_layout, null);
            viewHolder.cuisName = (TextView) convertView.findViewById(R.id.cuisines_name);
            viewHolder.isSelected = (CheckBox) convertView.findViewById(R.id.cuisines_check_box);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Replaced every bind so a recycled checkbox toggles the bean at its new index; each click
        // flips the bean flag to match the box's new state.
        viewHolder.isSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cuisinesBeanList.get(i).isChecked()){
                    cuisinesBeanList.get(i).setIsChecked(false);
                }else{
                    cuisinesBeanList.get(i).setIsChecked(true);
                }
            }
        });

        viewHolder.cuisName.setText(cuisinesBeanList.get(i).getName());
        // Runs after the listener is set, but setChecked does not fire an OnClickListener, so
        // rebinding never toggles the bean.
        viewHolder.isSelected.setChecked(cuisinesBeanList.get(i).isChecked());
        return convertView;
    }
    class ViewHolder{
        public TextView cuisName;
        public TextView cuisPrice;
        public ImageView cuisImageView;
        public CheckBox isSelected;

    }
}
