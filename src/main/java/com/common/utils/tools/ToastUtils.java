/*
 * Shows short toasts through one shared static Toast. The first call creates it, and later calls
 * only replace its text and show it again, so rapid calls update one toast instead of queuing
 * several. Any exception is swallowed silently.
 */
package com.common.utils.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;
    public static void showToast(Context context, String content){
        try {
            if (toast == null) {
                // The context from this first call stays attached to the toast for all later
                // calls.
                toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            }else{
                toast.setText(content);
            }
            toast.show();
        }catch (Exception e){

        }
    }

    public static void showToast(Context context, int strId){
        try {
            if (toast == null) {
                toast = Toast.makeText(context, strId, Toast.LENGTH_SHORT);
            }else{
                toast.setText(strId);
            }
            toast.show();
        }catch (Exception e){

        }
    }
}
