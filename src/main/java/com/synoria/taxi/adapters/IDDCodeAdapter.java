/*
 * Lists countries with their international dialling codes, interleaved with single-letter header
 * rows, on top of a letter-indexed base adapter that holds the rows in its inherited list. The
 * constructor hands the data to the base class through setContainerList. The overrides below
 * supply each item's text, build a header bean from a letter and tell headers from countries, and
 * the two view methods draw each kind of row.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.taxi.bean.IDDCodeBean;
import com.synoria.views.SortListView.LetterBaseListAdapter;

import java.util.List;

public class IDDCodeAdapter extends LetterBaseListAdapter<IDDCodeBean>{
    private LayoutInflater inflat;
    private Context context;
    /**
     * Kept as given; the rows shown are read from the inherited list, not from this field.
     */
    private List<IDDCodeBean> data;

    public IDDCodeAdapter(List<IDDCodeBean> data, Context context) {
        this.data = data;
        this.context = context;
        inflat = LayoutInflater.from(context);
        setTopCount(1);
        setContainerList(data);
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public String getItemString(IDDCodeBean iddCodeBean) {
        return iddCodeBean.getCountryName();
    }

    @Override
    public IDDCodeBean create(char c) {
        // A header is a bean whose country name is the single letter, so 'C' gives "C", and whose
        // phone code is left unset.
        IDDCodeBean iddCodeBean = new IDDCodeBean();
        iddCodeBean.setCountryName(String.valueOf(c));
        return iddCodeBean;
    }

    @Override
    public boolean isLetter(IDDCodeBean iddCodeBean) {
        // Headers are told apart only by a missing phone code, so a country bean without one is
        // treated as a header too.
        return iddCodeBean.getPhoneCode() == null;
    }

    class ViewHolder {
        TextView countryNameTv;
        TextView codeTv;
    }

    @Override
    public View getLetterView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflat.inflate(R.layout.item_iddcode_letter, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Letter rows fill only the name view; codeTv stays null in their holder.
        holder.countryNameTv.setText(list.get(position).getCountryName());
        return convertView;
    }

    @Override
    public View getContainerView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflat.inflate(R.layout.item_iddcode, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
            holder.codeTv = (TextView) convertView.findViewById(R.id.codeTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.countryNameTv.setText(list.get(position).getCountryName());
        holder.codeTv.setText(list.get(position).getPhoneCode());

        return convertView;
    }
}
