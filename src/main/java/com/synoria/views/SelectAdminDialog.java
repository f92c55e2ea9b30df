/*
 * Shows a full-width dialog listing AdminInfo entries and hands row taps to a listener supplied by
 * the caller. The constructor sizes the window and inflates the layout, but the list gets no
 * adapter until setSelectAdmin builds one that marks the current selection. showDialog then
 * attaches the click listener and shows the dialog. A finger released above the list dismisses it.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.jnibean.AdminInfo;
import com.synoria.map.adapters.AdminAdapter;
import com.dorlanor.R;

public class SelectAdminDialog extends Dialog implements View.OnTouchListener
{
	private View view;
	private Context mContext;
	private AdminInfo[] adminInfos;
	private ListView mListView;
	private AdminInfo selectAdmin;
	public SelectAdminDialog(Context context, AdminInfo[] adminInfos) 
	{
		super(context, R.style.customDialog);
		mContext=context;
		this.adminInfos=adminInfos;
		// setWindow casts the context to Activity, so a non-Activity context fails here with
		// ClassCastException.
		setWindow(context);
		initView();
	}
	
	public void showDialog(AdapterView.OnItemClickListener listener) 
	{
		mListView.setOnItemClickListener(listener);
		show();
	}
	
	private void initView()
	{
		
		// Inflating with a null parent means the layout's root layout params are not applied until
		// setContentView.
		view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.dialog_select_admin, null);
		view.setOnTouchListener(this);
		mListView=(ListView) view.findViewById(com.synoria.buz.R.id.listview);
		setContentView(view);
	}
	public void setWindow(Context context){
		Window dialogWindow = getWindow();  
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);   
		dialogWindow.setWindowAnimations(R.style.dialogAnim); 
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();  
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();  //设置宽度
		getWindow().setAttributes(p);
	}

	public void setSelectAdmin(AdminInfo selectAdmin) {
		this.selectAdmin = selectAdmin;
		// Each call replaces the adapter with a new one over the same array from the constructor,
		// so calling it again refreshes the marked row.
		mListView.setAdapter(new AdminAdapter(mContext,adminInfos,selectAdmin));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The listview's top, measured within the root view, is the cut-off: a release at a y
		// smaller than that lands in the area above the list.
		int h = view.findViewById(com.synoria.buz.R.id.listview).getTop();
		int y = (int) (event.getY());
		if (event.getAction() == MotionEvent.ACTION_UP && y < h) {
			dismiss();
		}
		// Returning true consumes every touch on the root view, not only the ones that dismiss.
		return true;
	}

}
