/*
 * Shows a two-level list of categories supplied by the caller and returns the one the user picks.
 * The group names and per-group child lists arrive as serializable extras. An optional "position"
 * extra marks the current choice, which is expanded and highlighted on open. initDate has to run
 * before init, because init builds the adapter from those lists and uses the parsed positions.
 * Tapping a child sends its group-child pair and its text back through the launching intent and
 * closes the screen.
 */
package com.synoria.buz.login.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.adapters.ExpandableListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * boobuz 分类菜单
 *
 */
public class CategoryActivity extends BaseActivity {

    private ExpandableListView expandableListView;
    private ExpandableListAdapter adapter;
    /**
     * One map per group, holding its image under "img" and its name under "txt", in group order,
     * as the adapter's group data.
     */
    private List<Map<String, Object>> list;
    private List<String> groups = new ArrayList<String>();
    private List<List<String>> childs = new ArrayList<List<String>>();



    /** Expandable listview 图片*/
    public static int[] EXPANDABLE_LISTVIEW_IMG = { R.drawable.login_nophoto,
            R.drawable.login_nophoto, R.drawable.login_nophoto,R.drawable.login_nophoto };




    private Intent intent;
    private int groupPosition;
    private int childPosition;

    private Serializable child;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        initDate();
        init();
        setListener();
    }

    private void initDate(){
        intent=getIntent();
        if(intent!=null){
            String position=intent.getStringExtra("position");
            groups=(List<String>)intent.getSerializableExtra("group");
            childs=(List<List<String>>)intent.getSerializableExtra("child");
            if(position!=null){
                // Accepts either 'q' or '-' between the two numbers, so "2q3" and "2-3" both
                // select group 2, child 3; any index that is absent or fails to parse keeps its
                // default of 0.
                position=position.replace("q", "-");
                String[] strs=position.split("-");
                try{
                    groupPosition=Integer.parseInt(strs[0]);
                    childPosition=Integer.parseInt(strs[1]);
                }catch(Exception e){

                }
            }
        }

    }

    private void init() {
        TextView toptitle=(TextView)this.findViewById(R.id.top_bar_title);
            toptitle.setText(this.getString(R.string.sCategories));

        expandableListView = (ExpandableListView) this.findViewById(R.id.list);
        initModle();

        expandableListView.expandGroup(groupPosition);
        expandableListView.setSelectedChild(groupPosition, childPosition, true);

        // Marks the incoming choice in the adapter, which initModle creates just above, so this
        // cannot move before initModle.
        adapter.setSelectedItem(groupPosition, childPosition);
        adapter.notifyDataSetChanged();
    }

    private void setListener() {

        expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // Returning false keeps the list's normal expand and collapse on group
                        // taps.
                        return false;
                    }
                });
        expandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition, long id) {
                        adapter.setSelectedItem(groupPosition, childPosition);
                        adapter.notifyDataSetChanged();

                        // Always written with '-', a form that initDate also accepts if this
                        // string is passed back in later.
                        intent.putExtra("position", groupPosition+"-"+childPosition);
                        intent.putExtra("child",childs.get(groupPosition).get(childPosition));
                        setResult(RESULT_OK,intent);
                        finish();

                        return false;
                    }
                });
    }

    private void initModle() {
        list = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < groups.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Every group gets the first image of the array, whatever its own index.
            map.put("img", CategoryActivity.EXPANDABLE_LISTVIEW_IMG[0]);
            map.put("txt", groups.get(i));
            list.add(map);
        }
        adapter = new ExpandableListAdapter(this, list, childs);
        expandableListView.setAdapter(adapter);
    }
}
