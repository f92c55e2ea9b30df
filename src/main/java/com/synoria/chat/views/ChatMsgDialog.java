/*
 * Message action sheet for chat messages, pinned to the bottom of the screen at full width. init
 * inflates the layout, registers this dialog as click listener on each action view and shows copy
 * only for text messages. Callers then show or hide optional actions with the toggle methods and
 * open the sheet through showDelDialog. That method stores the callback that receives the clicked
 * view id; until a callback is set, clicks do nothing.
 */
package com.synoria.chat.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.dorlanor.R;

public class ChatMsgDialog extends Dialog implements View.OnClickListener{
	private ChatDialogCallback delCallback;
	private LinearLayout reply;
	private TextView translate;
	private View saveView, forwardView, recall_view, translate_view;
	
	/**
	 * The context must be an Activity because init casts it to reach the window manager; msgType
	 * decides whether the copy action is shown.
	 */
	public ChatMsgDialog(Context context, String msgType) {
		super(context, R.style.customDialog);
		init(context, msgType);
	}
	
	/**
	 * forwardView is assigned in init, so this works any time after construction.
	 */
	public void isShowForwardView(boolean show){
		if(show){
			forwardView.setVisibility(View.VISIBLE);
		}else{
			forwardView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each id is looked up in the dialog's content, so every id passed must exist in the inflated
	 * layout.
	 */
	public void setGoneView(int... ViewId){
		for(int view_id:ViewId){
			findViewById(view_id).setVisibility(View.GONE);
		}
	}
	
	public void isShowSaveView(boolean show){
		if(show){
			saveView.setVisibility(View.VISIBLE);
		}else{
			saveView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the translate action. When the message's bak5 equals "translate" the label switches to
	 * the untranslate string; otherwise the label keeps its current text.
	 */
	public void showTranslateView(ChatMsgBean chatMsgBean){
		if(translate_view != null){
			translate_view.setVisibility(View.VISIBLE);
			if(chatMsgBean.getBak5() != null && chatMsgBean.getBak5().equals("translate")){
				translate.setText(R.string.sUntranslate);
			}
		}
	}
	
	/**
	 * Same behaviour as the single-chat overload, for group messages.
	 */
	public void showTranslateView(MultiChatMsgBean multiChatMsgBean){
		if(translate_view != null){
			translate_view.setVisibility(View.VISIBLE);
			if(multiChatMsgBean.getBak5() != null && multiChatMsgBean.getBak5().equals("translate")){
				translate.setText(R.string.sUntranslate);
			}
		}
	}
	
	/**
	 * Only ever makes the recall action visible; nothing in this class hides it again.
	 */
	public void showRecallView(){
		if(recall_view != null){
			recall_view.setVisibility(View.VISIBLE);
		}
	}
	
	public void setVisibleReply(boolean show) {
		if(reply != null ) {
			if (show) {
				reply.setVisibility(View.VISIBLE);
			}else {
				reply.setVisibility(View.GONE);
			}
		}
	}
	
	public void init(Context context, String msgType) {
		// Inflated with no parent; the window width set below gives the sheet its size.
		View view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.chat_msg_dialog_view, null);
		Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        // lp.width takes the display width in pixels, so on a display 1080 px wide the sheet is
        // 1080 px wide.
        WindowManager windowManager = ((Activity)context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        setContentView(view);
        
        reply = (LinearLayout)view.findViewById(com.synoria.buz.R.id.reply);
        reply.setOnClickListener(this);
        View copyView = view.findViewById(com.synoria.buz.R.id.copy_view);
        copyView.setOnClickListener(this);
        // Calling equals on the literal means a null msgType simply hides copy; only the exact
        // string "msg_type_text" shows it.
        copyView.setVisibility("msg_type_text".equals(msgType) ? View.VISIBLE : View.GONE);
        translate_view = view.findViewById(com.synoria.buz.R.id.translate_view);
        translate = (TextView)view.findViewById(com.synoria.buz.R.id.translate);
        forwardView = view.findViewById(com.synoria.buz.R.id.forward_view);
        forwardView.setOnClickListener(this);
        translate_view.setOnClickListener(this);
        saveView = view.findViewById(com.synoria.buz.R.id.save_view);
        saveView.setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.del_view).setOnClickListener(this);
        view.findViewById(R.id.cancel_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.delete_all_view).setOnClickListener(this);
        recall_view = view.findViewById(com.synoria.buz.R.id.recall_view);
        recall_view.setOnClickListener(this);
	}
	
	/**
	 * All action clicks, including cancel, reach this callback; the dialog does not dismiss
	 * itself, so the callback must do that.
	 */
	public void showDelDialog(ChatDialogCallback callback){
		this.delCallback = callback;
		show();
	}

	@Override
	public void onClick(View v) {
		if(delCallback != null){
			delCallback.onClickBack(v.getId());
		}
	}
	
	public interface ChatDialogCallback{
		void onClickBack(int del_status);
	}

}
