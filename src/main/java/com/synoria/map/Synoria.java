/*
 * Acts as a trampoline screen that never stays visible: onCreate always ends with finish(). It
 * first passes any purchase result in its extras to the engine window. If Constant.bInitNavSystem
 * is set, it starts the wrapped "realIntent", or BuzMainActivity when there is none. Otherwise it
 * starts SplashActivity and has startWhenReady poll every half second until the flag is set, then
 * launches the wrapped intent.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.synoria.CTopWnd;
import com.synoria.billing.GooglePlayBilling;
import com.synoria.billing.PurchaseActivity;
import com.synoria.chat.activitys.BuzMainActivity;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;

/**
 * The screen that notifications and purchases return to. A "realIntent" extra is the screen to
 * show: at once when the map engine is running, else after the app has started through
 * SplashActivity. A purchase result ("key_ibilling") goes to the map engine.
 */
public class Synoria extends Activity {
    private static final long WAIT_STEP_MS = 500;
    /**
     * Order matters: reportPurchase sends position + 1 as the engine's sku type, so reordering
     * changes the numbers reported.
     */
    private static final String[] SKUS = {GooglePlayBilling.SKU_NAVIGATION_THREE_MONTHS,
            GooglePlayBilling.SKU_NAVIGATION_TWELVE_MONTHS, GooglePlayBilling.SKU_NAVIGATION_PREMIUM,
            GooglePlayBilling.SKU_TRAFFICINFO_TWELVE_MONTHS, GooglePlayBilling.SKU_TRAFFICINFO_PERPETUAL};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null && "value_ibilling".equals(extras.getString("key_ibilling"))) {
            reportPurchase(extras);
        }
        final Intent realIntent = intent.getParcelableExtra("realIntent");
        if (Constant.bInitNavSystem) {
            startActivity(realIntent != null ? realIntent : new Intent(this, BuzMainActivity.class));
        } else {
            Intent splash = new Intent(this, SplashActivity.class);
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splash);
            if (realIntent != null) {
                // Splash and the real target are launched separately. The real one waits until the
                // engine is up, so it doesn't open on an uninitialised map.
                startWhenReady(realIntent);
            }
        }
        finish();
    }

    /** Starts intent once the map engine has started. */
    private void startWhenReady(final Intent intent) {
        // Tied to the main looper rather than this activity, so polling continues after finish().
        // It keeps going until the flag turns true.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constant.bInitNavSystem) {
                    // The launch goes through the application context, because this activity has
                    // already finished. A start outside an activity needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SynoriaApplication.getInstance().startActivity(intent);
                } else {
                    handler.postDelayed(this, WAIT_STEP_MS);
                }
            }
        }, WAIT_STEP_MS);
    }

    private void reportPurchase(Bundle extras) {
        // With no engine window the result is dropped, not queued for later.
        if (SynoriaApplication.m_topWnd == null) {
            return;
        }
        String productId = extras.getString(PurchaseActivity.KEY_PRODUCTID);
        // 0 means the product id matched none of SKUS. A match gives its position plus one, e.g.
        // SKU_NAVIGATION_PREMIUM at index 2 gives 3.
        int skuType = 0;
        for (int i = 0; i < SKUS.length; i++) {
            if (SKUS[i].equals(productId)) {
                skuType = i + 1;
            }
        }
        boolean ok = extras.getBoolean(PurchaseActivity.KEY_PURCHASE_RESULT, false);
        SynoriaApplication.m_topWnd.OnBuyPremiumResult(ok ? CTopWnd.PURCHASE_RESULT_SUCCESSFUL
                : CTopWnd.PURCHASE_RESULT_FAILED, skuType);
    }
}
