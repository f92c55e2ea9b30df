/*
 * Shows a full-width multi-select dialog with eight fixed rows: the seven weekdays followed by an
 * open-all-day option. Tapping a row toggles its check box and adds or removes its zero-based
 * index, as a string, in recordList. The visibility of the next button follows from that list
 * after every tap. The cancel and next buttons both pass their view id and the shared recordList
 * to the callback stored by show(SelectDialogCallback). Touches above the content area dismiss the
 * dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDaysDialog extends Dialog implements View.OnTouchListener, View.OnClickListener
{
	private CustomListView listView;
	private DayAdapter mAdapter;
	private View view;
	private SelectDialogCallback sdCallback;
	private TextView nextTv,cancelTv;
	private Context context;

	/**
	 * Holds the selected rows as position strings, for example Monday as "0" and open-all-day as
	 * "7". Nothing in this class clears it, so selections remain across repeated shows of the same
	 * instance.
	 */
	private List<String> recordList=new ArrayList<String>();
	public SelectDaysDialog(Context context)
	{
		super(context, R.style.customDialog);
		this.context = context;
		// This must run after the context field is assigned, because initWindown reads the field
		// rather than the constructor argument.
		initWindown();
		initView();   //初始化窗口内容
	}

	private void initView()
	{
		view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.dialog_selelct_days, null);
		listView=(CustomListView) view.findViewById(com.synoria.buz.R.id.listview);
		mAdapter=new DayAdapter();
		listView.setAdapter(mAdapter);
		view.setOnTouchListener(this);
		cancelTv=(TextView) view.findViewById(com.synoria.buz.R.id.textview_cancel);
		nextTv=(TextView) view.findViewById(com.synoria.buz.R.id.textview_next);
		cancelTv.setOnClickListener(this);
		nextTv.setOnClickListener(this);
		setContentView(view);
	}
	private void initWindown(){
		Window dialogWindow = getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		// Casting the stored context to Activity means a non-Activity context throws
		// ClassCastException during construction.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();  //设置宽度
		getWindow().setAttributes(p);
	}

	@Override
	public void onClick(View view) {
		// Relies on show(SelectDialogCallback) having set sdCallback. The caller receives the live
		// recordList, not a copy made here.
		sdCallback.onClickCallback(view.getId(), recordList);
	}

	
	
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// A release whose y is above the top of the poplll content block dismisses the dialog.
		// Returning true consumes all touches on the root.
		int h = view.findViewById(com.synoria.buz.R.id.poplll).getTop(); 
		int y = (int) (event.getY()); 
		if (event.getAction() == MotionEvent.ACTION_UP && y < h) { 
			dismiss();
		}
		return true;
	}
	
	
	/**
	 * Overload that stores the callback before the inherited show(), so button clicks have
	 * somewhere to report.
	 */
	public void show(SelectDialogCallback sd)
	{
		this.sdCallback = sd;
		show();
    }
	public class DayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at eight rows, matching switch cases 1 to 8 in getView.
			return 8;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View v = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.item_select_day, null);
			TextView optionTv=(TextView) v.findViewById(com.synoria.buz.R.id.textview_option);
			String scheduleStr="";
			// The switch shifts the position by one, so position 0 maps to case 1 (Monday) and
			// position 7 maps to case 8 (open all day).
			switch (position+1) {
				case 1:
					scheduleStr=context.getString(R.string.sMonday);
					break;
				case 2:
					scheduleStr=context.getString(R.string.sTuesday);
					break;
				case 3:
					scheduleStr=context.getString(R.string.sWednesday);
					break;
				case 4:
					scheduleStr=context.getString(R.string.sThursday);
					break;
				case 5:
					scheduleStr=context.getString(R.string.sFriday);
					break;
				case 6:
					scheduleStr=context.getString(R.string.sSaturday);
					break;
				case 7:
					scheduleStr=context.getString(R.string.sSunday);
					break;
				case 8:
					scheduleStr=context.getString(R.string.sOpenAllDay);
					break;
			}
			optionTv.setText(scheduleStr);
			final StarCheckBox checkBox=(StarCheckBox) v.findViewById(R.id.checkbox);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// Concatenating the position with an empty string makes a String key. This
					// makes remove() call List.remove(Object), removing that entry rather than the
					// element at an index.
					if(recordList.contains(position+""))
					{
						checkBox.setChecked(false);
						recordList.remove(position+"");
					}
					else
					{
						checkBox.setChecked(true);
						recordList.add(position+"");
					}
					// The next button is hidden when nothing is selected, or when the only
					// selection is the open-all-day row. For example, {"7"} hides it, while
					// {"7","0"} shows it.
					if (recordList.size() == 0 || (recordList.size() == 1 && recordList.contains("7")))
						nextTv.setVisibility(View.GONE);
					else
						nextTv.setVisibility(View.VISIBLE);
				}
			});
			return v;
		}

	}

	public interface SelectDialogCallback
	{
		void onClickCallback(int viewId, List<String> recordList);
	}


}
