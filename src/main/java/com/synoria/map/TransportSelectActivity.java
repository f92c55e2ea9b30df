/*
 * Lets the user choose which public transport modes (the four rows of strIds) route planning may
 * use, and always keeps at least one of them on. When the adapter binds a row, it reads that row's
 * checked state from SettingUtil. A tap saves the new option, updates selectedMaps and posts the
 * matching realValues code to CTopWnd on the zorroHandler thread. initView takes a snapshot of the
 * four saved options in initValues, and every exit path rebuilds the same string and sends the
 * change broadcast only if it differs.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.HashMap;
import java.util.Map;

public class TransportSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private ListView listView;
	private TransportAdapter mAdapter;
	/**
	 * Comma-joined snapshot of the four saved options taken when the screen opens, such as
	 * "0,1,0,0,". It is compared as a plain string on exit.
	 */
	private StringBuffer initValues;
	/**
	 * Row labels in display order. realValues is index-aligned with this array, so the row at
	 * position 1 sends 301 to CTopWnd.
	 */
	private int[] strIds = {R.string.sTransportTrain,R.string.sTransportMetro,
			R.string.sTransportTram,R.string.sTransportBus}; 
	private int[] realValues = {304,301,302,303};
	/**
	 * Works as a set of checked row positions, with each key equal to its value. Its size is what
	 * stops the last checked row from being turned off.
	 */
	private Map<Integer, Integer> selectedMaps = new HashMap<Integer, Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_transport_select);
		initView();
	}
	@Override
	public void onClickBack(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Rebuilds the snapshot in the same order and format as initValues. A single toggle,
			// such as "0,0,0,0," becoming "0,1,0,0,", makes the strings differ and sends the
			// broadcast. Toggling the same row twice restores the saved value, so the strings
			// match and nothing is sent.
			StringBuffer sbuf=new StringBuffer();
			for (int i = 0; i < 4; i++) {
				int value = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i],Constant.PATHOPT_PUB_DEFAULT[i]);
				sbuf.append(value+",");
			}

			if(!sbuf.toString().equals(initValues.toString())){
				Intent changeIntent=new Intent();
				changeIntent.setAction("com.action.public.transport.type.cahnge");
				SynoriaApplication.getInstance().sendBroadcast(changeIntent);
			}

			finish();
			// Applied after finish so that the screen slides out toward the top.
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
			break;
		default:
			break;
		}
	}
	private void initView() {
		listView = (ListView) findViewById(com.synoria.buz.R.id.transport_listview);
		listView.setOnItemClickListener(this);
		mAdapter = new TransportAdapter();
		listView.setAdapter(mAdapter);
		findViewById(com.synoria.buz.R.id.view_transpaternt).setOnClickListener(this);
		SetTitleText(R.string.sTransportSelect);

		// The snapshot is taken here, before any click can save a change. The loop bound of 4
		// matches the four rows.
		initValues=new StringBuffer();
		for (int i = 0; i < 4; i++) {
			int value = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i],Constant.PATHOPT_PUB_DEFAULT[i]);
			initValues.append(value+",");
		}



	}
	class TransportAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return strIds.length;
		}
	
		@Override
		public Object getItem(int position) {
			return strIds[position];
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView hodler = null;
			// A recycled row is reused only when it carries a holder. Otherwise a new row is
			// inflated and its holder is stored in the tag, which onItemClick later reads back.
			if(convertView != null && convertView.getTag() != null){
				hodler = (HolderView)convertView.getTag();
			}else{
				hodler = new HolderView();
				convertView = getLayoutInflater().inflate(com.synoria.buz.R.layout.dialog_list_view_item, null);
				hodler.nameTv = (TextView)convertView.findViewById(com.synoria.buz.R.id.name);
				hodler.checkBox = (CheckBox)convertView.findViewById(com.synoria.buz.R.id.check_box);
				
				convertView.setTag(hodler);
			}
			hodler.nameTv.setText(strIds[position]);
			// The stored option is an index into PATHOPT_PUB_ARRNAME[position]. The row shows
			// unchecked only when that table entry is 0.
			int pos =SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[position],Constant.PATHOPT_PUB_DEFAULT[position]);
			if(Constant.PATHOPT_PUB_ARRNAME[position][pos] == 0){
				hodler.checkBox.setChecked(false);
			}else{
				hodler.checkBox.setChecked(true);
				// Rows bound as checked are added to selectedMaps here, but unchecked rows are not
				// removed here; only onItemClick removes them.
				selectedMaps.put(position, position);
			}
			return convertView;
		}
		
	}
	
	public class HolderView{
		TextView nameTv = null;
		CheckBox checkBox = null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same snapshot comparison as onClickBack. Finishing is left to super.onKeyDown,
		// which leads to onBackPressed and its slide-out transition.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			StringBuffer sbuf=new StringBuffer();
			for (int i = 0; i < 4; i++) {
                int value = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i],Constant.PATHOPT_PUB_DEFAULT[i]);
				sbuf.append(value+",");
			}
			
			if(!sbuf.toString().equals(initValues.toString())){
				Intent changeIntent=new Intent();
				changeIntent.setAction("com.action.public.transport.type.cahnge");
				SynoriaApplication.getInstance().sendBroadcast(changeIntent);
			}
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		final HolderView holderView = (HolderView)view.getTag();
		
		// A checked row is turned off only while another row stays checked. With one row left, the
		// toast is shown and nothing is saved or sent.
		if(selectedMaps.containsKey(position)){
			if(selectedMaps.size() <= 1){
				Tools.showToast(R.string.sTransportSelectTip);
				return;
			}
			holderView.checkBox.setChecked(false);
			// Deselecting saves 1 and selecting saves 0. These values are indexes that getView
			// reads back through PATHOPT_PUB_ARRNAME, not the checked flag itself.
			SettingUtil.getInstance().saveRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[position],1);
			selectedMaps.remove(position);
		}else{
			holderView.checkBox.setChecked(true);
			SettingUtil.getInstance().saveRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[position],0);
			selectedMaps.put(position, position);
		}
		
		// The engine call runs on zorroHandler. It reads the checkbox state set above and passes
		// realValues[position] with 1 for checked or 0 for unchecked.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean isChecked = holderView.checkBox.isChecked();
				CTopWnd.SetPathOption(5, realValues[position], isChecked ? 1:0);
			}
		});
		// Redrawing makes every row re-read its saved option, so the checkboxes match what was
		// just stored.
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the transparent view closes the screen the same way the back button does, and
		// broadcasts only on a change.
		case com.synoria.buz.R.id.view_transpaternt:
			StringBuffer sbuf=new StringBuffer();
			for (int i = 0; i < 4; i++) {
                int value = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i],Constant.PATHOPT_PUB_DEFAULT[i]);
				sbuf.append(value+",");
			}

			if(!sbuf.toString().equals(initValues.toString())){
				Intent changeIntent=new Intent();
				changeIntent.setAction("com.action.public.transport.type.cahnge");
				SynoriaApplication.getInstance().sendBroadcast(changeIntent);
			}
			finish();
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
	}
	

}
