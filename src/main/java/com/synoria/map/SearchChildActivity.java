/*
 * Lists search results under a header and opens the tapped one on the map. onCreate builds the
 * list and picks its source from the intent action: a nearby-places query run on the engine
 * thread, or the single item passed in. Both sources end in setResults, which keeps the results
 * field and the adapter rows in the same order. That shared order is what lets showOnMap turn a
 * row position into an index into results.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.SynoriaApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Second search level: with action "search_child", the places of one type ("poitype", or a brand
 * with "isBrand"/"brandtype") near the search centre; otherwise the address "SearchResultItem"
 * whose house number was asked for. A tap shows the place on the map.
 */
public class SearchChildActivity extends BaseActivity {
    /**
     * Backing data for the rows; index i here is row i of adapter, with any header rows not
     * counted.
     */
    private final List<SearchResultItem> results = new ArrayList<SearchResultItem>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In the "search_child" case a header row sits at list position 0, so position 1
                // maps to results index 0. The header is added as not selectable, so it never
                // reaches this listener. Without a header the header count is 0 and the position
                // is used as is.
                showOnMap(position - listView.getHeaderViewsCount());
            }
        });
        setContentView(listView);
        Intent intent = getIntent();
        if ("search_child".equals(intent.getAction())) {
            TextView header = new TextView(this);
            header.setPadding(24, 24, 24, 24);
            header.setText(intent.getStringExtra("poiname"));
            // Adding the header after setAdapter works on current Android; on very old platform
            // versions header views had to be added before the adapter was set.
            listView.addHeaderView(header, null, false);
            loadNearby(intent.getIntExtra("poitype", 0), intent.getBooleanExtra("isBrand", false),
                    intent.getIntExtra("brandtype", 0));
        } else {
            SearchResultItem item = (SearchResultItem) intent.getSerializableExtra("SearchResultItem");
            if (item != null) {
                setResults(Arrays.asList(item));
            }
        }
    }

    /**
     * Runs the engine query on SynoriaApplication.zorroHandler's thread, then posts the array back
     * to the main looper, because the adapter may only be changed on the UI thread.
     */
    private void loadNearby(final int poiType, final boolean isBrand, final int brandType) {
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                final SearchResultItem[] found = isBrand ? CTopWnd.GetNearbyBrandByType(poiType, brandType, 0f)
                        : CTopWnd.GetNearbyPoiByType(poiType, 0f);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null answer leaves the list empty rather than clearing it, so only the
                        // header shows.
                        if (found != null) {
                            setResults(Arrays.asList(found));
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces, not appends: results and the adapter are cleared first, then refilled in the same
     * order so their indices stay aligned.
     */
    private void setResults(List<SearchResultItem> items) {
        results.clear();
        results.addAll(items);
        adapter.clear();
        for (SearchResultItem item : results) {
            adapter.add(item.m_strResultText);
        }
        adapter.notifyDataSetChanged();
    }

    private void showOnMap(int position) {
        // The whole result list is converted each time, so the map receives every result plus the
        // tapped one at the same index.
        List<InfoBarItem> infoList = PoiLogic.getInstance().searchResult2InforbarList(results, 0, "");
        Intent intent = new Intent(this, MapActivity.class);
        intent.setAction("search_result");
        intent.putExtra("InfoBarItem", infoList.get(position));
        intent.putExtra("InfoBarList", (Serializable) infoList);
        intent.putExtra("mode", 1);
        intent.putExtra("poiHighLight", 1);
        startActivity(intent);
    }
}
