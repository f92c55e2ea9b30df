/*
 * Lets the user pick cuisine types from a fixed list and returns the picks to the caller. onCreate
 * builds the list and then restores earlier picks by position from the Intent, so the list must
 * exist before the extras are applied. Row taps and the select-all row toggle each bean's selected
 * flag and refresh the adapter. The finish button returns the selected beans and their positions
 * with result code 201.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.buz.R;
import com.synoria.map.adapters.CuisineAdapter;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.StarCheckBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewCuisineListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView cuisineListView;
    private View selectAllView;
    private StarCheckBox allCheckbox;

    private CuisineAdapter adapter;
    private List<CuisineFilterBean> mList = new ArrayList<>();
    /**
     * Positions of selected beans, filled by getSelectedList and returned as "selectedPos".
     */
    private List<Integer> selecedListPos = new LinkedList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuisine_list);
        initView();
        initData();
        // Runs after initData because it marks entries of mList by index.
        getIntentData();
    }

    private void getIntentData(){
        List<CuisineFilterBean> selectedList = new LinkedList<>();
        selectedList = (List<CuisineFilterBean>) getIntent().getSerializableExtra("selectedCuisines");
        List<Integer> selectedPos = (List<Integer>) getIntent().getSerializableExtra("selectedPos");
        // Entries at the stored positions are marked selected; the loop count comes from
        // selectedList and each index from selectedPos, so both extras need to be present.
        if(selectedPos.size() > 0){
            for(int i= 0;i<selectedList.size();i++){
                mList.get(selectedPos.get(i)).setIsSelected(true);
            }
        }
    }

    private void initView() {
        cuisineListView = (ListView) findViewById(R.id.cuisine_listview);
        selectAllView = findViewById(R.id.rl_select_all);
        allCheckbox = (StarCheckBox) findViewById(R.id.all_check_box);

        adapter = new CuisineAdapter(this, mList);
        cuisineListView.setAdapter(adapter);

        selectAllView.setOnClickListener(this);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);
        cuisineListView.setOnItemClickListener(this);
    }

    private void initData() {
        // Ids run from 10001 to 10104 with 10017, 10090 and 10094 left out, so mList holds 101
        // beans; positions shift after each gap, e.g. id 10018 sits at position 16.
        for (int i = 0; i < 104; i++) {
            int id = 10000 + i + 1;
            if(id != 10017 &&
                    id != 10090 &&
                    id != 10094)
            {
                CuisineFilterBean bean = new CuisineFilterBean();
                // The display name is looked up from the POI type id, and idStr takes the form
                // "s10001".
                bean.setName(getString(Tools.getPoiTypeTextId(getResources(), id, getPackageName())));
                bean.setId(id);
                bean.setIdStr("s" + id);
                mList.add(bean);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id){
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            case R.id.finish_btn:
                Intent intent = new Intent();
                // getSelectedList is evaluated first and fills selecedListPos, so the positions
                // extra put next matches the returned beans.
                intent.putExtra("selectedCuisines", (Serializable) getSelectedList());
                intent.putExtra("selectedPos", (Serializable) selecedListPos);
                setResult(201, intent);
                finish();
                break;
            case R.id.rl_select_all:
                Debuglog.d("!!","click the list-->");
                // The select-all row follows the checkbox: when it is checked every bean is
                // cleared, otherwise every bean is selected, and the checkbox is flipped to match.
                boolean flag = allCheckbox.isChecked();
                if(flag){
                    for(int i= 0;i<mList.size();i++){
                        mList.get(i).setIsSelected(false);
                    }
                    allCheckbox.setChecked(false);
                }else{
                    for(int i= 0;i<mList.size();i++){
                        mList.get(i).setIsSelected(true);
                    }
                    allCheckbox.setChecked(true);
                }
                Debuglog.d("!!","mList-->" + mList.size());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Deselecting a row also unchecks select-all; selecting one leaves the checkbox alone,
        // even when every row ends up selected.
        if(mList.get(position).isSelected()){
            allCheckbox.setChecked(false);
            mList.get(position).setIsSelected(false);
        }else{
            mList.get(position).setIsSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Collects the selected beans in list order and appends each one's position to selecedListPos.
     */
    public List<CuisineFilterBean> getSelectedList(){
        List<CuisineFilterBean> list = new LinkedList<>();
        for(int i=0;i<mList.size();i++){
            if(mList.get(i).isSelected()){
                list.add(mList.get(i));
                selecedListPos.add(i);
            }
        }
        return list;
    }
}
