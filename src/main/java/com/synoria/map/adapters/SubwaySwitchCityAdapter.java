/*
 * Lists subway cities, each with a check box, and checks only the row whose position equals
 * selectedPos. setData replaces the city array and setSelectedPos moves the mark. Both notify the
 * list so the visible rows rebind. Rows reuse inflated views through a holder stored as the view's
 * tag.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.bean.SubwayCityItemBean;
import com.synoria.buz.R;

public class SubwaySwitchCityAdapter extends BaseAdapter{
    private SubwayCityItemBean[] citysArrs;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * -1 matches no position, so no city is checked until setSelectedPos is called.
     */
    private int selectedPos = -1;

    public SubwaySwitchCityAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(SubwayCityItemBean[] citysArrs){
        this.citysArrs = citysArrs;
        notifyDataSetChanged();
    }

    public int getCount() {
        return citysArrs==null?0:citysArrs.length;
    }

    public Object getItem(int position) {
        return citysArrs[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView ;
        if (convertView == null||convertView.getTag()==null) {
            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.subway_switch_city_list_item,null);
            holderView.cityNameTv = (TextView)convertView.findViewById(R.id.city_name_tv);
            holderView.checkBox = (CheckBox)convertView.findViewById(R.id.check_box);
            convertView.setTag(holderView);
        }else{
            holderView = (HolderView)convertView.getTag();
        }
        // The position is passed along so the holder can compare it against selectedPos.
        holderView.fillView(citysArrs[position],position);
        return convertView;
    }

    public void setSelectedPos(int position){
        this.selectedPos = position;
        this.notifyDataSetChanged();;
    }
    class HolderView{
        TextView cityNameTv ;
        CheckBox checkBox;
        public void fillView(SubwayCityItemBean item,int position){
            cityNameTv.setText(item.strCityName);
            // Both branches set the state because a recycled check box keeps its old state. With
            // selectedPos 2, for example, a view reused from row 2 to show row 5 must be unchecked
            // here.
            if(selectedPos == position){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
        }

    }
}
