/*
 * Builds the long-press action sheet for a chat message, anchored at the bottom and as wide as the
 * display. Each constructor sets up the window first, then calls the init overload matching the
 * message bean, which inflates the same layout, wires every action row to this dialog, and decides
 * row visibility from the message type, direction and send status. A tap on any row passes the
 * row's view id to the listener registered with setOnDialogClickListener; with no listener set,
 * taps are ignored.
 */
package com.synoria.buz.chat.views;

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

import com.synoria.buz.R;
import com.synoria.buz.chat.beans.CustomServiceMsgBean;
import com.synoria.buz.chat.beans.GroupMsgBean;
import com.synoria.buz.chat.beans.PrivateMsgBean;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.buz.utils.Consts;

public class ChatMsgDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnDialogClickListener onDialogClickListener;

    /**
     * Each constructor needs an Activity context, since initWindow casts it to obtain the window
     * manager.
     */
    public ChatMsgDialog(Context context, PrivateMsgBean msg) {
        super(context,R.style.customDialog);
        this.context = context;
        initWindow();
        init(context,msg);
    }

    public ChatMsgDialog(Context context, GroupMsgBean msg) {
        super(context,R.style.customDialog);
        this.context = context;
        initWindow();
        init(context,msg);
    }

    public ChatMsgDialog(Context context, CustomServiceMsgBean msg) {
        super(context,R.style.customDialog);
        this.context = context;
        initWindow();
        init(context,msg);
    }

    public void initWindow(){
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0,0,0,0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager m = ((Activity)context).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window width is set to the display width so the sheet spans the full screen; the
        // decor padding is zeroed for the same reason.
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }


    /**
     * Applies the visibility rules to a private message. Rows not touched below keep the
     * visibility defined in the layout, so reply, delete, delete-all and cancel follow the layout
     * here.
     */
    public void init(Context context, PrivateMsgBean msg){
        View view = LayoutInflater.from(context).inflate(R.layout.chat_msg_dialog_view, null);
        setContentView(view);
        LinearLayout reply = (LinearLayout)view.findViewById(R.id.reply);
        View copyView = view.findViewById(R.id.copy_view);
        View translate_view = view.findViewById(R.id.translate_view);
        TextView translate = (TextView)view.findViewById(R.id.translate);
        View forwardView = view.findViewById(R.id.forward_view);
        View saveView = view.findViewById(R.id.save_view);
        View recall_view = view.findViewById(R.id.recall_view);

        copyView.setOnClickListener(this);
        reply.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        translate_view.setOnClickListener(this);
        saveView.setOnClickListener(this);
        view.findViewById(R.id.del_view).setOnClickListener(this);
        view.findViewById(R.id.cancel_view).setOnClickListener(this);
        view.findViewById(R.id.delete_all_view).setOnClickListener(this);
        recall_view.setOnClickListener(this);

        // Example: an outgoing text "hello" with a successful send shows copy, forward, translate
        // and recall and hides save; a received image shows forward and save, hides copy, and
        // leaves translate and recall as the layout sets them.
        String msgType = msg.getType();
        // Copy appears only for plain text messages; comparing on the literal keeps this line from
        // throwing when the type is null.
        copyView.setVisibility("msg_type_text".equals(msgType)?View.VISIBLE:View.GONE);
        // Forward is offered once a message was sent successfully or whenever it was received; an
        // outgoing message that is still pending or failed cannot be forwarded.
        if (msg.getSendStatus()==Consts.MSG_SEND_STATUS_SUCCESS || msg.getIsComing() ==Consts.MESSAGE_TYPE_ACCEPT){
            forwardView.setVisibility(View.VISIBLE);
        }else {
            forwardView.setVisibility(View.GONE);
        }
        // Only images and videos get the save row, e.g. msg_type_img shows it while msg_type_text
        // hides it.
        if (msgType.equals("msg_type_img")||msgType.equals("msg_type_video")){
            saveView.setVisibility(View.VISIBLE);
        }else {
            saveView.setVisibility(View.GONE);
        }
        // Translate is offered for text whose content is non-null and holds no "[/g" marker; the
        // label switches to the untranslate string when the bean reports its translation as shown.
        if (msgType.equals("msg_type_text") && msg.getContent()!=null&&!msg.getContent().contains("[/g")){
            translate_view.setVisibility(View.VISIBLE);
            if (msg.isTranslateVisble()){
                translate.setText(R.string.sUntranslate);
            }
        }
        // Recall is decided only for outgoing messages: shown after a successful send, hidden
        // otherwise; for received messages the row keeps its layout visibility.
        if (msg.getIsComing()==Consts.MESSAGE_TYPE_SEND){
            if (msg.getSendStatus()==Consts.MSG_SEND_STATUS_SUCCESS){
                recall_view.setVisibility(View.VISIBLE);
            }else {
                recall_view.setVisibility(View.GONE);
            }
        }
        // Voice call records override every rule above, hiding copy, forward, recall, translate
        // and save, so this block has to run after them or the earlier rules would show those rows
        // again.
        if (msgType.equals("msg_type_voice_call")||msgType.equals("msg_type_voice_call")){//语音通话信息中不显示复制、转发、召回、翻译、下载
            copyView.setVisibility(View.GONE);
            forwardView.setVisibility(View.GONE);
            recall_view.setVisibility(View.GONE);
            translate_view.setVisibility(View.GONE);
            saveView.setVisibility(View.GONE);
        }

    }

    /**
     * Same rules as the private-message overload; only the translated check differs, reading
     * getTranslatedText and treating the value "translate" as showing the translation.
     */
    public void init(Context context, GroupMsgBean msg){
        View view = LayoutInflater.from(context).inflate(R.layout.chat_msg_dialog_view, null);
        setContentView(view);
        LinearLayout reply = (LinearLayout)view.findViewById(R.id.reply);
        View copyView = view.findViewById(R.id.copy_view);
        View translate_view = view.findViewById(R.id.translate_view);
        TextView translate = (TextView)view.findViewById(R.id.translate);
        View forwardView = view.findViewById(R.id.forward_view);
        View saveView = view.findViewById(R.id.save_view);
        View recall_view = view.findViewById(R.id.recall_view);

        copyView.setOnClickListener(this);
        reply.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        translate_view.setOnClickListener(this);
        saveView.setOnClickListener(this);
        view.findViewById(R.id.del_view).setOnClickListener(this);
        view.findViewById(R.id.cancel_view).setOnClickListener(this);
        view.findViewById(R.id.delete_all_view).setOnClickListener(this);
        recall_view.setOnClickListener(this);

        String msgType = msg.getType();
        copyView.setVisibility("msg_type_text".equals(msgType)?View.VISIBLE:View.GONE);
        if (msg.getSendStatus()==Consts.MSG_SEND_STATUS_SUCCESS || msg.getIsComing() ==Consts.MESSAGE_TYPE_ACCEPT){
            forwardView.setVisibility(View.VISIBLE);
        }else {
            forwardView.setVisibility(View.GONE);
        }
        if (msgType.equals("msg_type_img")||msgType.equals("msg_type_video")){
            saveView.setVisibility(View.VISIBLE);
        }else {
            saveView.setVisibility(View.GONE);
        }
        if (msgType.equals("msg_type_text") && msg.getContent()!=null&&!msg.getContent().contains("[/g")){
            translate_view.setVisibility(View.VISIBLE);
            if (msg.getTranslatedText()!=null&&msg.getTranslatedText().equals("translate")){
                translate.setText(R.string.sUntranslate);
            }
        }
        if (msg.getIsComing()==Consts.MESSAGE_TYPE_SEND){
            if (msg.getSendStatus()==Consts.MSG_SEND_STATUS_SUCCESS){
                recall_view.setVisibility(View.VISIBLE);
            }else {
                recall_view.setVisibility(View.GONE);
            }
        }
        if (msgType.equals("msg_type_voice_call")||msgType.equals("msg_type_voice_call")){//语音通话信息中不显示复制、转发、召回、翻译、下载
            copyView.setVisibility(View.GONE);
            forwardView.setVisibility(View.GONE);
            recall_view.setVisibility(View.GONE);
            translate_view.setVisibility(View.GONE);
            saveView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules again for call-center messages, where the translated state is read from getBak5
     * equal to "translate", plus a rule for the reply row.
     */
    public void init(Context context, CallCenterChatMsgBean msg){
        View view = LayoutInflater.from(context).inflate(R.layout.chat_msg_dialog_view, null);
        setContentView(view);
        LinearLayout reply = (LinearLayout)view.findViewById(R.id.reply);
        View copyView = view.findViewById(R.id.copy_view);
        View translate_view = view.findViewById(R.id.translate_view);
        TextView translate = (TextView)view.findViewById(R.id.translate);
        View forwardView = view.findViewById(R.id.forward_view);
        View saveView = view.findViewById(R.id.save_view);
        View recall_view = view.findViewById(R.id.recall_view);

        copyView.setOnClickListener(this);
        reply.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        translate_view.setOnClickListener(this);
        saveView.setOnClickListener(this);
        view.findViewById(R.id.del_view).setOnClickListener(this);
        view.findViewById(R.id.cancel_view).setOnClickListener(this);
        view.findViewById(R.id.delete_all_view).setOnClickListener(this);
        recall_view.setOnClickListener(this);

        String msgType = msg.getType();
        copyView.setVisibility("msg_type_text".equals(msgType)?View.VISIBLE:View.GONE);
        if (msg.getSendStatus()==Consts.MSG_SEND_STATUS_SUCCESS || msg.getIsComing() ==Consts.MESSAGE_TYPE_ACCEPT){
            forwardView.setVisibility(View.VISIBLE);
        }else {
            forwardView.setVisibility(View.GONE);
        }
        if (msgType.equals("msg_type_img")||msgType.equals("msg_type_video")){
            saveView.setVisibility(View.VISIBLE);
        }else {
            saveView.setVisibility(View.GONE);
        }
        if (msgType.equals("msg_type_text") && msg.getContent()!=null&&!msg.getContent().contains("[/g")){
            translate_view.setVisibility(View.VISIBLE);
            if (msg.getBak5()!=null&&msg.getBak5().equals("translate")){
                translate.setText(R.string.sUntranslate);
            }
        }
        if (msg.getIsComing()==Consts.MESSAGE_TYPE_SEND){
            if (msg.getSendStatus()==Consts.MSG_SEND_STATUS_SUCCESS){
                recall_view.setVisibility(View.VISIBLE);
            }else {
                recall_view.setVisibility(View.GONE);
            }
        }
        if (msgType.equals("msg_type_voice_call")||msgType.equals("msg_type_voice_call")){//语音通话信息中不显示复制、转发、召回、翻译、下载
            copyView.setVisibility(View.GONE);
            forwardView.setVisibility(View.GONE);
            recall_view.setVisibility(View.GONE);
            translate_view.setVisibility(View.GONE);
            saveView.setVisibility(View.GONE);
        }
        // Reply is the one row this overload controls: shown only for a received message whose
        // sender role is 50, hidden for everything else, including outgoing messages.
        if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT && msg.getSenderRole() == 50) {
            reply.setVisibility(View.VISIBLE);
        } else {
            reply.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A missing listener makes taps do nothing instead of failing.
        if (onDialogClickListener !=null){
            onDialogClickListener.onDialogClick(v.getId());
        }
    }

    public interface OnDialogClickListener{
        void onDialogClick(int id);
    }

    /**
     * The listener can be replaced at any time; onClick reads the current one on each tap.
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener){
        this.onDialogClickListener = onDialogClickListener;
    }

}
