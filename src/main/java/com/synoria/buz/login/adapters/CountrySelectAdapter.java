/*
 * Feeds a letter-sectioned list of country names. Countries are handed to the base adapter through
 * setContainerList; create builds a header row from a letter, and isLetter tells headers and
 * countries apart. Header rows are beans with id 0, so a real country with id 0 would be drawn as
 * a header. Country rows reuse the phone-code row layout with the code view hidden.
 */
package com.synoria.buz.login.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.views.SortListView.LetterBaseListAdapter;

import java.util.List;

public class CountrySelectAdapter extends LetterBaseListAdapter<CountryBean> {

    private List<CountryBean> dataList;
    private LayoutInflater mInflater;
    private Context mContext;

    public CountrySelectAdapter(Context context, List<CountryBean> list) {
        mContext = context;
        dataList = list;
        mInflater = LayoutInflater.from(mContext);
        setTopCount(1);
        setContainerList(list);
    }

    @Override
    public Object getItem(int position) {
        // Reads the inherited list rather than dataList, so positions match those used by
        // getLetterView and getContainerView, header rows included.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItemString(CountryBean t) {
        return t.getCountryName();
    }

    @Override
    public CountryBean create(char letter) {
        // letter headers are marked by id 0
        CountryBean countryBean = new CountryBean();
        // The letter is stored as the country name, which is the text getLetterView later shows.
        countryBean.setCountryName(String.valueOf(letter));
        countryBean.setId(0);
        return countryBean;
    }

    @Override
    public boolean isLetter(CountryBean t) {
        return t.getId() == 0;
    }

    @Override
    public View getLetterView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to carry this layout's holder, which has only the name view
        // bound; codeTv stays null for header rows.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_iddcode_letter, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.countryNameTv.setText(list.get(position).getCountryName());
        return convertView;
    }

    @Override
    public View getContainerView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_iddcode, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            holder.codeTv = (TextView) convertView.findViewById(R.id.codeTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.countryNameTv.setText(list.get(position).getCountryName());
        // The phone-code list uses the same row layout; hiding codeTv leaves just the country
        // name.
        holder.codeTv.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView countryNameTv, codeTv;
    }

}
