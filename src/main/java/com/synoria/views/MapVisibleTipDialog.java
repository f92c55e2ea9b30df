/*
 * Shows a centred dialog with an agree button and a checkbox, and forwards each to an optional
 * listener. A click on agree passes that view's id to the click listener. Each change of the
 * checkbox passes its new state to the checked-change listener. Both listeners are set separately
 * after construction, and events that arrive while a listener is unset are ignored.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorlanor.R;

public class MapVisibleTipDialog extends Dialog implements View.OnClickListener{
    private   CheckBox check;
    private OnDialogClickListener onDialogClickListener;
    private OnDialogCheckedChangeListener onDialogCheckedChangeListener;

    public MapVisibleTipDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);
    }

    public void init(Context context) {
        View view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.dialog_visible_tip_map_view, null);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        // The 50 px padding on each side of the decor view, added to a width equal to the display
        // width, insets the visible card from the screen edges.
        int dialogOffset = 50;
        window.getDecorView().setPadding(dialogOffset, 0, dialogOffset, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        setContentView(view);

        // Views are looked up only after setContentView, because the dialog's findViewById
        // searches the content just set and would return null before it.
        initView(view);

    }

    private void showDialog() {
        this.show();
    }

    private void dismissDialog() {
        this.dismiss();
    }

    private void initView(View view) {
        // The checkbox is found through the dialog, and the agree button through the inflated
        // view. Both refer to the same content once it is set.
        check=(CheckBox) findViewById(com.synoria.buz.R.id.check);
        clickListener(view);

    }

    private void clickListener(View view) {
        view.findViewById(com.synoria.buz.R.id.agree).setOnClickListener(this);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggles are dropped when no checked-change listener is set.
                if (null != onDialogCheckedChangeListener) {
                    onDialogCheckedChangeListener.onChecked(isChecked);
                }
            }
        });

    }



    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;

    }

    public void setOnDialogCheckedChangeListener(OnDialogCheckedChangeListener onDialogCheckedChangeListener) {
        this.onDialogCheckedChangeListener = onDialogCheckedChangeListener;
    }

    /**
     * Only the agree button registers this dialog as its click handler, so in practice the id
     * passed on is always that button's.
     */
    @Override
    public void onClick(View v) {
        if (null != onDialogClickListener) {
            onDialogClickListener.onClick(v.getId());
        }
    }

    public interface OnDialogClickListener {
        void onClick(int id);
    }
    public interface OnDialogCheckedChangeListener {
        void onChecked(boolean check);
    }
}
