/*
 * A centred, full-width dialog with a settable title and two buttons, cancel and setup, whose
 * clicks are forwarded by view id. The window is configured before the content view is set.
 */
package com.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.utils.R;

public class PermissionSetDialog extends Dialog implements android.view.View.OnClickListener{
	private Context context;
	private TextView title;
	private OnDialogClickListener onDialogClickListener;
   /**
    * The context must be an Activity, because initWindow casts it to read the screen width.
    */
   public PermissionSetDialog(Context context){
         super(context, R.style.customDialog);
         this.context = context;
         initWindow();
         init();
   }
   public void initWindow(){
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		//去除系统默认样式
		window.getDecorView().setPadding(50, 0, 50, 0);
		window.setWindowAnimations(R.style.dialogAnim);  // 添加动画 

		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高 
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();  //获取对话框当前的参数值  
		// Width takes the display width in pixels; the 50-pixel decor padding on each side insets
		// the content within it.
		lp.width = display.getWidth();    //宽度设置为屏幕宽度 
		getWindow().setAttributes(lp);     //设置生效 

   }

 
   private void init() {
	   View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_permission, null);
	   setContentView(view);
	   findViewById(R.id.cancel).setOnClickListener(this);
	   title = (TextView) findViewById(R.id.title);
	   findViewById(R.id.setup).setOnClickListener(this);
  }
   
   public void setTitleText(int resId){
	   title.setText(resId);
   }
   
   /**
    * Passes the clicked id, cancel or setup, to the listener, which must be set before either
    * button is tapped.
    */
   @Override
   public void onClick(View view) {
	   onDialogClickListener.onDialogClick(view.getId());
   }
   

   public void setOnDialogClickListener(
		   OnDialogClickListener onDialogClickListener) {
	   this.onDialogClickListener = onDialogClickListener;
   }
   
   public interface OnDialogClickListener {

	   void onDialogClick(int viewId);
   } 
}
