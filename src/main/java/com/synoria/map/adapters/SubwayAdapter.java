/*
 * Backs a list that mixes two kinds of rows: search-history entries and subway station results,
 * chosen per item by whether it is a SubwayHistoryBean. getView sends each position to one of two
 * builders. Each builder inflates its layout once, keeps the child views in a holder stored as the
 * view's tag, and rebinds that holder when the view is reused. Station rows highlight the matched
 * characters of the name and rebuild a row of circle badges, one group per line name. setData and
 * remove change the shared list and then notify the list view so it redraws.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.bean.SubwayStationItemBean;
import com.synoria.buz.R;
import com.synoria.map.bean.SubwayBean;
import com.synoria.map.bean.SubwayHistoryBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.synoria.views.CircleView;

import java.util.List;

public class SubwayAdapter extends BaseAdapter {
    private List<SubwayBean> mList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Two view types let the list recycle history rows and station rows separately, so the view
     * handed to each builder came from that builder's own layout.
     */
    private final int TYPE_COUNT = 2;
    private final int TYPE_HISTORY = 0;
    private final int TYPE_SUBWAY_LIST = 1;

    public SubwayAdapter(Context context,List<SubwayBean> mList) {
        super();
        this.context = context;
        this.mList=mList;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<SubwayBean> mList) {
        this.mList=mList;
        this.notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * History entries are SubwayBean subclasses; every other bean is treated as a station row and
     * cast to SubwayStationItemBean when bound.
     */
    public int getItemViewType(int position) {
        SubwayBean item = (SubwayBean) getItem(position);
        return (item instanceof SubwayHistoryBean)? TYPE_HISTORY: TYPE_SUBWAY_LIST;
    }

    public int getCount() {
        return mList==null?0:mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch(type) {
            case TYPE_HISTORY:
                convertView = createHistoryItem(convertView, position);
                break;
            case TYPE_SUBWAY_LIST:
                convertView = createSubwayItem(convertView, position);
                break;
        }
        return convertView;
    }

    private View createSubwayItem(View convertView, int position) {
        HolderView holder;
        // A view without a tag was not built by this holder pattern, so a new one is inflated
        // instead of casting a missing tag.
        if(convertView==null||convertView.getTag()==null){
            holder=new HolderView();
            convertView = mInflater.inflate(R.layout.subway_station_item, null);
            holder.stationNameView=(TextView) convertView.findViewById(R.id.station_name);
            holder.lineContainer=(LinearLayout) convertView.findViewById(R.id.line_container);
            convertView.setTag(holder);
        }else{
            holder=(HolderView) convertView.getTag();
        }
        holder.fillView((SubwayStationItemBean)mList.get(position));

        return convertView;
    }

    private View createHistoryItem(View convertView, int position) {
        HistoryHolderView hisHolderView;
        if(convertView==null||convertView.getTag()==null){
            hisHolderView=new HistoryHolderView();
            convertView = mInflater.inflate(R.layout.subway_history_item, null);
            hisHolderView.historyItem = convertView.findViewById(R.id.item_view);
            hisHolderView.nameView = (TextView)convertView.findViewById(R.id.name);
            convertView.setTag(hisHolderView);
        }else{
            hisHolderView = (HistoryHolderView)convertView.getTag();
        }
        hisHolderView.fillView((SubwayHistoryBean)mList.get(position));
        return convertView;
    }

    class HolderView {
        TextView stationNameView;
        LinearLayout lineContainer;
        public void fillView (SubwayStationItemBean bean) {
            // The context is cast to Activity, so the adapter must be constructed with an
            // Activity; the typed array is recycled at the end of this method.
            TypedArray type = ThemeChangeLogic.getViewTyped((Activity) context);
            stationNameView.setText(SearchLogic.getInstance().highLight(bean.strName,bean.m_arrHighLightPos, type.getColor(181, Color.BLUE)));
            // A recycled row still holds the badges of the station it showed before, so they are
            // cleared before new ones are added.
            lineContainer.removeAllViews();
            String[] lineNames=bean.vLineName;
            int[] lineColors=bean.vLineColor;
            for (int i = 0; i < lineNames.length; i++) {
                String name = lineNames[i];
                // A line name with no matching entry in the color array gets color 0.
                int circleColor = 0;
                if(lineColors.length > i) {
                    circleColor = lineColors[i];
                }
                // For example, "T5" yields two outlined badges: a "T" badge with a 4dp left
                // margin, then a "5" badge only 2dp to its right. A bare "T" fails the length
                // check and gets one solid badge.
                if(name.startsWith("T") && name.length() > "T".length()){ //外轮廓线圈
                    CircleView view = new CircleView(context, "T", circleColor, true, colorT);
                    LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(Tools.dip2px(context, r * 2), Tools.dip2px(context, r * 2));
                    lParam.leftMargin =Tools.dip2px(context, bigDis);
                    view.setLayoutParams(lParam);
                    lineContainer.addView(view);

                    // replace strips every "T" in the name, not only the leading one.
                    String numStr = name.replace("T", "");
                    view = new CircleView(context, numStr, circleColor, true, null);
                    lParam = new LinearLayout.LayoutParams(Tools.dip2px(context, r * 2), Tools.dip2px(context, r * 2));
                    lParam.leftMargin =Tools.dip2px(context, smallDis);
                    view.setLayoutParams(lParam);
                    lineContainer.addView(view);
                }else{ //普通实心文字线圈
                    CircleView view = new CircleView(context, name, circleColor, false, null);
                    LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(Tools.dip2px(context, r * 2), Tools.dip2px(context, r * 2));
                    lParam.leftMargin = Tools.dip2px(context, bigDis);
                    view.setLayoutParams(lParam);
                    lineContainer.addView(view);
                }
            }
            type.recycle();
        }
    }

    /**
     * Sizes are in dp and go through Tools.dip2px. r = 13 gives a 26dp square badge. bigDis spaces
     * separate line groups, and smallDis keeps the two halves of a T line close together.
     */
    private int r = 13,bigDis = 4, smallDis = 2; //定义单位控制名字大小，线圈，外轮廓，内圈大小
    private int [] colorT = new int[] {15, 68, 148};

    class HistoryHolderView{
        View historyItem;
        TextView nameView;
        public void fillView (SubwayHistoryBean bean) {
            nameView.setText(bean.getSubwayName());
        }
    }

    /**
     * Removes the first element equal to the given bean, then notifies the list so the row
     * disappears.
     */
    public void remove(SubwayBean subwayBean) {
        mList.remove(subwayBean);
        notifyDataSetChanged();
    }
}
