/*
 * Shows a contact's permission switches, loads their starting values from the launching Intent,
 * lets the user toggle each one, and hands the final values back as the activity result. A tap
 * flips the matching field first, then calls updatePermission. For types 0, 4 and 5,
 * updatePermission sends all five flags as JSON on a worker thread and saves them to the local
 * roster if the server accepts them; other types report success at once. mHandler gets the
 * outcome, keyed by the switch image id, and either redraws that switch or flips the field back.
 * Both back paths return the five flags under the same extra keys that getIntentData reads.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.chat.logic.PermissionSetLogic;
import com.synoria.db.ContactOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.dorlanor.R;

import org.json.JSONObject;

public class ContactSettingActivity extends SwipeBackActivity implements View.OnClickListener {
    private ImageView chatImg;
    private ImageView positionImg;
    private ImageView experienceImg, cuExperienceImg;
    private ImageView showExperienceImg;
    private ImageView cuPositionImg;
    /**
     * The five b* flags mirror the on/off switches and are the values sent to the server and
     * returned to the caller. getIntentData overwrites their true defaults before any view reads
     * them.
     */
    private boolean bAllowChat = true;
    private boolean bAllowPosition = true;
    private boolean bAllowExperience = true;
    private boolean bSeeExperience = true, bSeeMapPhoto;
    private long userId;
    /**
     * Decides whether a toggle is synced with the server (0, 4 or 5) or only applied locally. A
     * missing extra gives 0, which means server sync.
     */
    private int type;
    /**
     * Read-only indicators of what the contact lets the current user see. They only set the
     * selected state of two icons and decide whether the map photo row is shown.
     */
    private boolean isCanSeeExperience, isCanSeePos;
    private String nickName;
    private View mapPhotoLayout;
    private ImageView mapPhotoImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getIntentData must run before initView because the titles format nickName
        // into their strings, and initData must follow initView because it writes into the views
        // found there.
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.fragment_contact_setting);
        getIntentData();
        initView();
        initData();
    }

    private void initView() {
        chatImg = (ImageView) findViewById(com.synoria.buz.R.id.img_chat);
        positionImg = (ImageView) findViewById(com.synoria.buz.R.id.img_position);
        experienceImg = (ImageView) findViewById(com.synoria.buz.R.id.img_experience);
        showExperienceImg = (ImageView) findViewById(com.synoria.buz.R.id.img_show_experience);
        chatImg.setOnClickListener(this);
        positionImg.setOnClickListener(this);
        experienceImg.setOnClickListener(this);
        showExperienceImg.setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.top_bar_title);
        titleTv.setText(String.format(getString(R.string.sCurrentUserSetting), nickName));
        findViewById(R.id.btnBack).setOnClickListener(this);
        cuExperienceImg = (ImageView) findViewById(com.synoria.buz.R.id.imageview_current_user_experience);
        cuPositionImg = (ImageView) findViewById(com.synoria.buz.R.id.imageview_current_user_position);
        TextView cuExpereinceTv = (TextView) findViewById(com.synoria.buz.R.id.current_user_experience_textview);
        cuExpereinceTv.setText(String.format(getString(R.string.sCurrentUserMoments), nickName));
        TextView cuPositionTv = (TextView) findViewById(com.synoria.buz.R.id.current_user_map_position_textview);
        cuPositionTv.setText(String.format(getString(R.string.sCurrentUserMapPosition), nickName));
        TextView tvShowEx = (TextView) findViewById(com.synoria.buz.R.id.textview_show_experience);
        tvShowEx.setText(String.format(getString(R.string.sChatShowMoments), nickName));
        TextView tvSeeEx = (TextView) findViewById(com.synoria.buz.R.id.textview_see_experience);
        tvSeeEx.setText(String.format(getString(R.string.sChatShareMyMoments), nickName));
        ((TextView) findViewById(com.synoria.buz.R.id.textview_map_photo)).setText(String.format(getString(R.string.sPhotoOnMap), nickName));
        // The row layout and its switch image both reach the same onClick case, so tapping
        // anywhere on a row toggles it.
        findViewById(com.synoria.buz.R.id.layout_chat).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.layout_show_exprience).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.layout_exprience).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.layout_map_position).setOnClickListener(this);
        mapPhotoLayout = findViewById(com.synoria.buz.R.id.layout_map_photo);
        mapPhotoLayout.setOnClickListener(this);
        mapPhotoImg = (ImageView) findViewById(com.synoria.buz.R.id.img_map_photo);
        mapPhotoImg.setOnClickListener(this);
    }

    private void initData() {
        chatImg.setImageResource(bAllowChat ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        positionImg.setImageResource(bAllowPosition ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        experienceImg.setImageResource(bAllowExperience ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        showExperienceImg.setImageResource(bSeeExperience ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        mapPhotoImg.setImageResource(bSeeMapPhoto ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
        // The map photo row is only ever made visible here, and only when the contact shares
        // position; otherwise it keeps the visibility the layout gives it.
        if (isCanSeePos) {
            mapPhotoLayout.setVisibility(View.VISIBLE);
        }

        cuExperienceImg.setSelected(isCanSeeExperience);
        cuPositionImg.setSelected(isCanSeePos);

    }

    private void getIntentData() {
        Intent intent = getIntent();
        // When an extra is missing, the five switch flags default to true and the two indicators
        // to false. The switch keys are the ones written back in onClick, back and onKeyDown, so a
        // caller can round-trip them; note that the "isSeeMapPhoto" key feeds bSeeMapPhoto.
        bAllowChat = intent.getBooleanExtra("bAllowChat", true);
        bAllowExperience = intent.getBooleanExtra("bAllowExperience", true);
        bAllowPosition = intent.getBooleanExtra("bAllowPosition", true);
        bSeeExperience = intent.getBooleanExtra("bSeeExperience", true);
        bSeeMapPhoto = intent.getBooleanExtra("isSeeMapPhoto", true);
        type = intent.getIntExtra("type", 0);
        userId = intent.getLongExtra("userId", 0);
        isCanSeeExperience = intent.getBooleanExtra("cuExperience", false);
        isCanSeePos = intent.getBooleanExtra("cuPosition", false);
        nickName = intent.getStringExtra("nickName");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns the current flags with RESULT_OK and closes, the same as the hardware back
            // key in onKeyDown.
            case R.id.btnBack:
                Intent intent = new Intent();
                intent.putExtra("bAllowChat", bAllowChat);
                intent.putExtra("bAllowExperience", bAllowExperience);
                intent.putExtra("bAllowPosition", bAllowPosition);
                intent.putExtra("bSeeExperience", bSeeExperience);
                intent.putExtra("isSeeMapPhoto", bSeeMapPhoto);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case com.synoria.buz.R.id.layout_chat:
            case com.synoria.buz.R.id.img_chat:
                // The network check covers the same three types that updatePermission syncs, so
                // local-only contacts can still be toggled offline. When the check blocks a tap,
                // the flag is left untouched.
                if (!Tools.isNetworkConnected() && (type == 0 || type == 4 || type == 5)) {
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                // The flag is flipped before the request so that updatePermission serializes the
                // new value; the icon is redrawn only later, in mHandler, after a success. The img
                // id is passed even when the row was tapped, which lets mHandler pick the matching
                // switch.
                bAllowChat = !bAllowChat;
                updatePermission(com.synoria.buz.R.id.img_chat);
                break;
            case com.synoria.buz.R.id.layout_map_photo:
            case com.synoria.buz.R.id.img_map_photo:
                if (!Tools.isNetworkConnected() && (type == 0 || type == 4 || type == 5)) {
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bSeeMapPhoto = !bSeeMapPhoto;
                updatePermission(com.synoria.buz.R.id.img_map_photo);
                break;
            case com.synoria.buz.R.id.layout_show_exprience:
            case com.synoria.buz.R.id.img_show_experience:
                if (!Tools.isNetworkConnected() && (type == 0 || type == 4 || type == 5)) {
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bSeeExperience = !bSeeExperience;
                updatePermission(com.synoria.buz.R.id.img_show_experience);
                break;
            case com.synoria.buz.R.id.layout_exprience:
            case com.synoria.buz.R.id.img_experience:
                if (!Tools.isNetworkConnected() && (type == 0 || type == 4 || type == 5)) {
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bAllowExperience = !bAllowExperience;
                updatePermission(com.synoria.buz.R.id.img_experience);
                break;
            case com.synoria.buz.R.id.layout_map_position:
            case com.synoria.buz.R.id.img_position:
                if (!Tools.isNetworkConnected() && (type == 0 || type == 4 || type == 5)) {
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bAllowPosition = !bAllowPosition;
                updatePermission(com.synoria.buz.R.id.img_position);
                break;
        }
    }

    /**
     * Created on the main thread during construction, so the no-argument Handler binds to the main
     * looper and applies worker-thread results where the views live.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is only shown for synced types, so for local types nothing is
            // showing and this step does nothing.
            if (DialogShowLogic.isDialogShowing()) {
                DialogShowLogic.dimissDialog();
            }
            boolean isEditSuccess;
            switch (msg.what) {
                case com.synoria.buz.R.id.img_chat:
                    // msg.obj is the Boolean passed to obtainMessage in updatePermission. Example:
                    // chat is on and the user taps it, so bAllowChat becomes false; the request
                    // fails, so it flips back to true and a toast appears, while the icon still
                    // shows on, so field and icon agree again.
                    isEditSuccess = (Boolean) msg.obj;
                    if (!isEditSuccess) {
                        bAllowChat = !bAllowChat;
                        Tools.showToast(R.string.sSendFail);
                    } else {
                        chatImg.setImageResource(bAllowChat ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
                    }
                    break;
                case com.synoria.buz.R.id.img_position:
                    isEditSuccess = (Boolean) msg.obj;
                    if (!isEditSuccess) {
                        Tools.showToast(R.string.sSendFail);
                        bAllowPosition = !bAllowPosition;
                    } else {
                        positionImg.setImageResource(bAllowPosition ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
                    }
                    break;
                case com.synoria.buz.R.id.img_experience:
                    isEditSuccess = (Boolean) msg.obj;
                    if (!isEditSuccess) {
                        bAllowExperience = !bAllowExperience;
                        Tools.showToast(R.string.sSendFail);
                    } else {
                        experienceImg.setImageResource(bAllowExperience ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
                    }
                    break;
                case com.synoria.buz.R.id.img_show_experience:
                    isEditSuccess = (Boolean) msg.obj;
                    if (!isEditSuccess) {
                        bSeeExperience = !bSeeExperience;
                        Tools.showToast(R.string.sSendFail);
                    } else {
                        showExperienceImg.setImageResource(bSeeExperience ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
                    }
                    break;
                case com.synoria.buz.R.id.img_map_photo:
                    isEditSuccess = (Boolean) msg.obj;
                    if (!isEditSuccess) {
                        bSeeMapPhoto = !bSeeMapPhoto;
                        Tools.showToast(R.string.sSendFail);
                    } else {
                        // After a confirmed map photo change, the friend pictures are refreshed
                        // before the switch is redrawn. The inverted ternary gives the same on/off
                        // drawable mapping as the other switches.
                        PositionLogic.showFriendPicture(SynoriaApplication.getInstance());
                        mapPhotoImg.setImageResource(!bSeeMapPhoto ? R.drawable.assist_setting_switcher_off : R.drawable.assist_setting_switcher_on);
                    }
                    break;
            }
        }
    };

    /**
     * Sets the same result as the back paths but does not finish the activity.
     */
    public void back() {
        Intent intent = new Intent();
        intent.putExtra("bAllowChat", bAllowChat);
        intent.putExtra("bAllowExperience", bAllowExperience);
        intent.putExtra("bAllowPosition", bAllowPosition);
        intent.putExtra("bSeeExperience", bSeeExperience);
        intent.putExtra("isSeeMapPhoto", bSeeMapPhoto);
        setResult(RESULT_OK, intent);
    }

    /**
     * Settles a toggle whose field onClick has already flipped. For types 0, 4 and 5 the change
     * goes to the server; for any other type, success is posted straight to mHandler, which then
     * only redraws the icon.
     */
    private void updatePermission(final int what) {
        // Only these contact types are synced with the server; others succeed locally
        if (type == 0 || type == 4 || type == 5) {
            // The loading dialog stays up until mHandler receives the outcome and dismisses it.
            DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    try {
                        // All five flags are sent every time, not only the changed one, so the
                        // server and the roster always receive the full permission set in one JSON
                        // string. The flags are read on this worker thread, with the values they
                        // hold when it runs.
                        JSONObject obj = new JSONObject();
                        obj.put("isCanChat", bAllowChat);
                        obj.put("isCanSeeExperience", bAllowExperience);
                        obj.put("isCanSeePos", bAllowPosition);
                        obj.put("isSeeOtherExperience", bSeeExperience);
                        obj.put("isSeeMapPhoto", bSeeMapPhoto);
                        boolean isSuccess = PermissionSetLogic.getInstance().updatePermission(userId, obj.toString());
                        if (isSuccess) {
                            // The local roster is updated only after the server accepts the
                            // change, using the same JSON string.
                            ContactOperDb.getInstance().updateContactPermissionToRoster(userId, obj.toString());
                        }
                        // `what` is the switch image id, which mHandler uses to choose which flag
                        // and icon to settle.
                        mHandler.sendMessage(mHandler.obtainMessage(what, isSuccess));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } else
            mHandler.sendMessage(mHandler.obtainMessage(what, true));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the flags exactly as btnBack does; all other keys fall
        // through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("bAllowChat", bAllowChat);
            intent.putExtra("bAllowExperience", bAllowExperience);
            intent.putExtra("bAllowPosition", bAllowPosition);
            intent.putExtra("bSeeExperience", bSeeExperience);
            intent.putExtra("isSeeMapPhoto", bSeeMapPhoto);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
