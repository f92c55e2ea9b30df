/*
 * Shows a vertically centred, screen-wide dialog with a title and one text field. Clicks on
 * cancel, confirm and the field itself are all passed to a RenameCallback as the view id plus the
 * view. showDialog stores the callback, sets the title and shows the dialog, and the caller reads
 * the entered value with getText. The context given to the constructor must be an Activity,
 * because init casts it to read the display width.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlanor.R;

import java.util.Timer;
import java.util.TimerTask;

public class PersonalInfoDialog extends Dialog implements
		android.view.View.OnClickListener {

	public PersonalInfoDialog(Context context) {
		super(context, R.style.customDialog);
		init(context);

	}

	private RenameCallback callback;
	private View view;
	private TextView titleTv;

	/**
	 * setContentView must run before et is looked up, since et is found through the dialog's own
	 * findViewById.
	 */
	public void init(Context context) {
		view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.personal_info_dialog,
				null);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		setContentView(view);
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		et = (EditText) findViewById(com.synoria.buz.R.id.et);
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the field gains focus, the keyboard toggle is scheduled on a new Timer with
				// zero delay, so it runs on the timer's thread rather than inside the focus
				// callback.
				if(hasFocus){
					Timer timer=new Timer();
					timer.schedule(new TimerTask(){
					     @Override
					        public void run(){
					     ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					    }
					}, 0);
				}
			}
		});
		// The field is itself a click source, so the callback receives its id as well as those of
		// the two buttons.
		et.setOnClickListener(this);
		view.findViewById(R.id.cancel_view).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.dialog_ok).setOnClickListener(this);
	}
	/**
	 * 0 selects phone input and 1 selects masked text; 2 and any other value leave the current
	 * input type unchanged.
	 */
	public void setStyle(int style){
		switch (style) {
		case 0:
			et.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 1:
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case 2:
			
			break;
		}
	}
	public String getText(){
		return et.getText().toString();
	}
	private EditText et;
	public void showDialog(String title, RenameCallback callback) {
		this.callback = callback;
		titleTv.setText(title);
		show();
	}

	@Override
	public void onClick(View v) {
		// A null callback means clicks are ignored. Nothing here dismisses the dialog, so the
		// callback decides when to close it.
		if(callback!=null)callback.onClickBack(v.getId(), v);
	}

	public interface RenameCallback {
		public void onClickBack(int viewId, View view);
	}
}
