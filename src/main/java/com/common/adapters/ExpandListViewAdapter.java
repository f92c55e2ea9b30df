/*
 * Feeds a two-level ExpandableListView of map downloads: groups are the states of a WordCity and
 * children are the countries of each state. Each child row contains its own CustomListView, backed
 * by a MySecondListViewAdapter, which is shown or hidden on tap. The expanded state is stored on
 * the Country object through setIsShowListView, so it survives the row being rebuilt. A row takes
 * its Country from MapDownloadingFragment.getCountry(), read right after the
 * ExpandleListViewCallback has been given the row's state and country positions.
 */
package com.common.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.Country;
import com.common.beans.State;
import com.common.beans.WordCity;
import com.common.callback.ExpandleListViewCallback;
import com.common.callback.ListViewClickCallback;
import com.common.download.DownloadMapUtils;
import com.common.fragments.MapDownloadingFragment;
import com.common.utils.R;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;

public class ExpandListViewAdapter extends BaseExpandableListAdapter {

    private ExpandleListViewCallback expandleListViewCallback;
    private WordCity wordCity;
    private Context context;
    private MySecondListViewAdapter adapter;
    private ListViewClickCallback callback;

    public ExpandListViewAdapter(Context context, WordCity wordCity, ListViewClickCallback callback, ExpandleListViewCallback expandleListViewCallback) {
        this.wordCity = wordCity;
        this.context = context;
        this.callback = callback;
        this.expandleListViewCallback = expandleListViewCallback;
    }

    @Override
    public int getGroupCount() {
        // There are zero groups when no WordCity or state list has been supplied. The other
        // lookups below do not repeat this check.
        return wordCity == null || wordCity.getStateList() == null ? 0 : wordCity.getStateList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return wordCity.getStateList().get(groupPosition).getCountryList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return wordCity.getStateList().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return wordCity.getStateList().get(groupPosition).getCountryList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A new view is inflated on every call and convertView is not reused. Because the parent
        // passed to inflate is null, the layout root's layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.download_state_item, null);
        ImageView isExpand = (ImageView) view.findViewById(R.id.isExpand);
        TextView oneText = (TextView) view.findViewById(R.id.state_title);

        String stateName = wordCity.getStateList().get(groupPosition).getStateName();
        oneText.setText(stateName);

        // The arrow icon follows the expanded state that the list passes in.
        if (isExpanded)
            isExpand.setImageResource(R.drawable.download_hidelist);
        else
            isExpand.setImageResource(R.drawable.download_showlist);

        return view;
    }

    @Override
    public View getChildView(final int statePos, final int countryPos, boolean isLastChild, View convertView, ViewGroup parent) {
        View countryView = LayoutInflater.from(context).inflate(R.layout.download_country_layout, null);
        final CustomListView secondListView = (CustomListView) countryView.findViewById(R.id.country_listview);
        // The callback runs with isTTS false before the country is read, so the rest of this
        // method uses whatever country the fragment holds after this call.
        if (expandleListViewCallback != null)
            expandleListViewCallback.expandleListViewClickPos(statePos, countryPos, secondListView, false);

        final ImageView countryExpand = (ImageView) countryView.findViewById(R.id.country_expand);
        final Country country = MapDownloadingFragment.getCountry();

        ImageView imageView = (ImageView) countryView.findViewById(R.id.country_icon);
        String countryIcon = country.getCountryIcon();
        // TTS entries take their icon from a theme attribute of the current activity, and the
        // TypedArray is recycled right after use. Other countries load their icon through
        // DownloadMapUtils.
        if (country.isTTS()) {
            TypedArray typeArrayed = Tools.getViewTyped(CommonApplication.mActivity);
            imageView.setImageDrawable(typeArrayed.getDrawable(R.styleable.myView_icon_preference_no_navigation_guidance));

            typeArrayed.recycle();
        } else {
            DownloadMapUtils.addCountryIcon(context, imageView, countryIcon);
        }
        TextView textView = (TextView) countryView.findViewById(R.id.country_title);
        textView.setText(country.getCountryName());

        // Stored in a field, so the field holds the adapter of the most recently built child row.
        adapter = new MySecondListViewAdapter(context, wordCity, country, statePos, countryPos, callback);

        if (country.isTTS()) {
            countryExpand.setVisibility(View.GONE);
        } else {
            countryExpand.setVisibility(View.VISIBLE);
        }

        // Restores the expanded or collapsed state saved on the Country.
        if (country.isShowListView()) {
            showListView(secondListView, adapter);
            countryExpand.setImageResource(R.drawable.download_hidelist);
        } else {
            secondListView.setVisibility(View.GONE);
            countryExpand.setImageResource(R.drawable.download_showlist);
        }


        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondListView.getVisibility() == View.GONE) {
                    // Tapping a non-TTS country with a null or empty city list does nothing, and
                    // the row stays collapsed.
                    if (!DownloadMapUtils.isTTSId(country.getCountryId()) && (country.getCityItemInfoList() == null || country.getCityItemInfoList().size() == 0))
                        return;//如果不是TTS并且城市为null就直接返回

                    if (expandleListViewCallback != null)
                        expandleListViewCallback.expandleListViewClickPos(statePos, countryPos, secondListView, country.isTTS());
                    // The flag is saved before the list is shown, so the row comes back expanded
                    // when getChildView builds it again.
                    MapDownloadingFragment.getCountry().setIsShowListView(true);
                    Country tempCountry = MapDownloadingFragment.getCountry();
                    MySecondListViewAdapter adapter = new MySecondListViewAdapter(context, wordCity, tempCountry, statePos, countryPos, callback);
                    countryExpand.setImageResource(R.drawable.download_hidelist);
                    secondListView.setVisibility(View.VISIBLE);
                    showListView(secondListView, adapter);
                } else if (secondListView.getVisibility() == View.VISIBLE) {
                    if (expandleListViewCallback != null)
                        expandleListViewCallback.expandleListViewClickPos(statePos, countryPos, secondListView, country.isTTS());
                    MapDownloadingFragment.getCountry().setIsShowListView(false);

                    secondListView.setVisibility(View.GONE);
                    Country tempCountry = MapDownloadingFragment.getCountry();
                    // A fresh adapter is attached even while the list is being collapsed.
                    MySecondListViewAdapter adapter = new MySecondListViewAdapter(context, wordCity, tempCountry, statePos, countryPos, callback);

                    countryExpand.setImageResource(R.drawable.download_showlist);
                    secondListView.setAdapter(adapter);
                }
            }
        });
        // Item clicks on the inner list are ignored here.
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        return countryView;
    }

    /**
     * Marks the fragment's current country as expanded, shows the list and attaches the adapter,
     * then calls notifyDataSetChanged after setAdapter.
     */
    private void showListView(CustomListView secondListView, MySecondListViewAdapter adapter) {
        MapDownloadingFragment.getCountry().setIsShowListView(true);
        secondListView.setVisibility(View.VISIBLE);
        secondListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
