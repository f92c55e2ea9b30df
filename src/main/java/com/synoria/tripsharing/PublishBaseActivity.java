/*
 * Base activity for publish screens. It provides a confirm-before-exit dialog and a check that a
 * sharing price is more than half the original price. The exit dialog's OK button clears the
 * shared Bimp.tempSelectBitmap selection before finishing.
 */
package com.synoria.tripsharing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.synoria.map.BaseActivity;
import com.synoria.utils.Bimp;
import com.dorlanor.R;

import java.util.Map;

public class PublishBaseActivity extends BaseActivity {

    private Context mContext;

    public void createExitDialog(Context mContext,Map<String, String> additionStringMap) {
        // Only a null map skips the prompt; an empty map still asks for confirmation.
        if (additionStringMap != null) {
            AlertDialog mAlertDialog = new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getString(R.string.sExitNoSaveTip))
                    .setPositiveButton(mContext.getString(R.string.sOK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // Empties the static selected-image list before the activity finishes.
                            Bimp.tempSelectBitmap.clear();
                            finish();
                        }
                    }).setNegativeButton(mContext.getString(R.string.sCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).create();
            mAlertDialog.show();
        } else {
            finish();
        }
    }

    /**
     * sharingPrice  VS originalPrice
     * @return  true  正确   false 错误
     */
    public boolean sharingPriceVSOriginalPrice(String sharingPrice,String originalPrice){
        // If parsing throws, each value keeps what it had: both stay 0 when the first fails, and
        // only the original stays 0 when the second fails. A null string also ends up here.
        float sharingPriceFloat = 0;
        float originalPriceFloat = 0;
        try{
            sharingPriceFloat = Float.valueOf(sharingPrice);
            originalPriceFloat = Float.valueOf(originalPrice);
        }catch (Exception e){

        }
        // Strictly more than half: "30" vs "50" gives 30 > 25, so true; "25" vs "50" gives false;
        // an unparseable sharing price against "50" gives 0 > 25, so false.
        if (sharingPriceFloat > (originalPriceFloat / 2)){
            return true;
        }else {
            return false;
        }
    }
}
