/*
 * Binds a list of HotelPeopleSetBean entries to a ListView, one HotelPeopleSetView row per bean.
 * Clicking a row removes its bean from the list passed to the constructor and refreshes the list.
 * Edits reported by a row are copied back into that same bean, so the caller's list always holds
 * the current counts and ages.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.synoria.buz.R;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.views.HotelPeopleSetView;

import java.util.List;

public class HotelPeopleSetAdapter extends BaseAdapter {

    private List<HotelPeopleSetBean> datas;
    private Context mContext;

    public HotelPeopleSetAdapter(List<HotelPeopleSetBean> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is not reused, so no state
        // is left over from an earlier position.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_people_set, null);
        HotelPeopleSetView set = (HotelPeopleSetView) view.findViewById(R.id.view);
        final HotelPeopleSetBean hotelPeopleSetBean = datas.get(i);

        set.notifyData(hotelPeopleSetBean);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index i is fixed when the row is bound. notifyDataSetChanged below rebinds
                // every row, so later clicks use the new indices.
                datas.remove(i);
                // If exactly eight entries remain after the removal, the ListView's last child is
                // hidden. Any other count shows it again.
                if (datas.size() == 8) {
                    ((ListView) viewGroup).getChildAt(viewGroup.getChildCount() - 1).setVisibility(View.GONE);
                } else {
                    ((ListView) viewGroup).getChildAt(viewGroup.getChildCount() - 1).setVisibility(View.VISIBLE);
                }
                notifyDataSetChanged();
            }
        });
        set.setOnDataChangedListener(new HotelPeopleSetView.OnDataChangedListener() {
            @Override
            public void dataChanged(HotelPeopleSetBean hotelPeopleSetBeanNew) {
                // The bean from the list is updated in place instead of being replaced, so the
                // list keeps the same object.
                hotelPeopleSetBean.setChildAge(hotelPeopleSetBeanNew.getChildAge());
                hotelPeopleSetBean.setAdultCount(hotelPeopleSetBeanNew.getAdultCount());
                hotelPeopleSetBean.setChildCount(hotelPeopleSetBeanNew.getChildCount());
            }
        });
        // Row 0 gets no delete icon. Every other row shows one, and its title is set from its
        // position.
        set.showDeleteIcon(i!=0);
        set.resetTitle(i);
        return view;
    }
}
