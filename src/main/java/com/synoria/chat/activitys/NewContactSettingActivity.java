/*
 * Shows one friend's permission switches and sends each change to the server. onCreate looks up
 * the contact record and wires the views. A worker thread then parses the two stored permission
 * JSON strings into the boolean fields and posts PERMISSION_CODE to mHandler, which paints every
 * switch on the main thread. A tap, when online, flips one flag, and updatePermission sends all
 * five flags as one JSON object on a worker thread; the handler either repaints that switch or
 * flips the flag back and shows a failure toast. Leaving by the back button or key returns all
 * five flags as result extras.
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
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.dorlanor.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置
 */
public class NewContactSettingActivity extends SwipeBackActivity implements View.OnClickListener{

    /**
     * One friend's settings screen, loaded from the local contact table by the "userId" extra; if
     * no contact is found, initView binds nothing and getPermission loads nothing.
     */
    private ContactBean contactBean;
    /**
     * Switches for what the current user grants the friend; only their image resource changes,
     * between the on and off drawables.
     */
    private ImageView chatImg, positionImg, experienceImg, showExperienceImg;

    /**
     * These two get no click listener; their selected state only mirrors what the friend grants
     * the current user.
     */
    private ImageView cuExperienceImg, cuPositionImg;// 当前用户是否能查看好友的感知和位置

    /**
     * These five flags make up every update request and the result extras. A tap flips one before
     * the request, and the handler flips it back if the request fails.
     */
    private boolean bAllowChat = true;// 对方是否允许消息
    private boolean bAllowPosition = true;// 对方是否允许查看我的位置
    private boolean bAllowExperience = true;// 对方是否允许查看我的体验
    private boolean bSeeExperience = true; // 是否可以查看对方的体验
    /**
     * Starts false. The "default" branch of getPermission does not set it, while stored JSON
     * without the key yields true.
     */
    private boolean bSeeMapPhoto; // 是否可以查看社交地图上的好友头像

    /**
     * Set only from the contact's permission JSON; they stay false if that string is null,
     * "default" or fails to parse.
     */
    private boolean isCanSeeExperience;             // 当前用户是否能查看好友的感知
    private boolean isCanSeePos;                    // 当前用户是否能查看好友的位置

    /**
     * Read from the "userId" extra, then replaced by the contact's own id in initView; it is the
     * target of every update.
     */
    private long userId;
    private String nickName;

    private View mapPhotoLayout;
    private ImageView mapPhotoImg;
    /**
     * Message code for "stored permissions parsed". The other messages use view ids as their what
     * value, so this value must differ from every switch id.
     */
    private final int PERMISSION_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.fragment_contact_setting);
        // Order matters: initView and getPermission both do nothing without contactBean, and
        // getPermission's message paints views that initView looks up.
        getIntentData();
        initView();
        getPermission();
    }

    /**
     * Runs only when a contact was found; otherwise every view field stays null. Every switch
     * image and its row share one click handler.
     */
    private void initView() {
        if(contactBean!=null){
            nickName = contactBean.getNickName();
            userId = contactBean.getUserId();

            chatImg = (ImageView) findViewById(com.synoria.buz.R.id.img_chat);
            positionImg = (ImageView) findViewById(com.synoria.buz.R.id.img_position);
            experienceImg = (ImageView) findViewById(com.synoria.buz.R.id.img_experience);
            showExperienceImg = (ImageView) findViewById(com.synoria.buz.R.id.img_show_experience);

            chatImg.setOnClickListener(this);
            positionImg.setOnClickListener(this);
            experienceImg.setOnClickListener(this);
            showExperienceImg.setOnClickListener(this);

            TextView titleTv = (TextView) findViewById(R.id.top_bar_title);
            // The nickname fills the placeholder in each format string, here and in the row labels
            // below.
            titleTv.setText(String.format(getString(R.string.sCurrentUserSetting), nickName));
            findViewById(R.id.btnBack).setOnClickListener(this);

            cuExperienceImg = (ImageView) findViewById(com.synoria.buz.R.id.imageview_current_user_experience);
            cuPositionImg = (ImageView) findViewById(com.synoria.buz.R.id.imageview_current_user_position);

            ((TextView) findViewById(com.synoria.buz.R.id.current_user_experience_textview)).setText(String.format(getString(R.string.sCurrentUserMoments), nickName));
            ((TextView) findViewById(com.synoria.buz.R.id.current_user_map_position_textview)).setText(String.format(getString(R.string.sCurrentUserMapPosition), nickName));
            ((TextView) findViewById(com.synoria.buz.R.id.textview_show_experience)).setText(String.format(getString(R.string.sChatShowMoments), nickName));
            ((TextView) findViewById(com.synoria.buz.R.id.textview_see_experience)).setText(String.format(getString(R.string.sChatShareMyMoments), nickName));
            ((TextView) findViewById(com.synoria.buz.R.id.textview_map_photo)).setText(String.format(getString(R.string.sPhotoOnMap), nickName));

            // A tap on a row and a tap on its switch image reach the same onClick case.
            findViewById(com.synoria.buz.R.id.layout_chat).setOnClickListener(this);
            findViewById(com.synoria.buz.R.id.layout_show_exprience).setOnClickListener(this);
            findViewById(com.synoria.buz.R.id.layout_exprience).setOnClickListener(this);
            findViewById(com.synoria.buz.R.id.layout_map_position).setOnClickListener(this);
            // Kept as a field because loadPermission shows it only when the friend shares
            // position.
            mapPhotoLayout = findViewById(com.synoria.buz.R.id.layout_map_photo);
            mapPhotoLayout.setOnClickListener(this);

            mapPhotoImg = (ImageView) findViewById(com.synoria.buz.R.id.img_map_photo);
            mapPhotoImg.setOnClickListener(this);
        }
    }

    /**
     * Paints the switches and the friend-grant indicators from the current flags, the same way
     * loadPermission does.
     */
    private void initData() {

        chatImg.setImageResource(bAllowChat?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
        positionImg.setImageResource(bAllowPosition?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
        experienceImg.setImageResource(bAllowExperience?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
        showExperienceImg.setImageResource(bSeeExperience?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
        mapPhotoImg.setImageResource(bSeeMapPhoto?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);

        //能查看好友位置时才显示地图头像设置
        if(isCanSeePos){
            mapPhotoLayout.setVisibility(View.VISIBLE);
        }
        cuExperienceImg.setSelected(isCanSeeExperience);
        cuPositionImg.setSelected(isCanSeePos);
    }

    private void getIntentData() {
        // Falls back to 0 when the extra is absent. The lookup is keyed by the friend id together
        // with the logged-in user's id.
        userId = getIntent().getLongExtra("userId", 0);
        contactBean = ContactOperDb.getInstance().getContact(userId, SettingUtil.getInstance().getUserId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns RESULT_OK with all five flags; the map-photo flag goes under the key
            // "isSeeMapPhoto".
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
            case com.synoria.buz.R.id.img_chat:
            case com.synoria.buz.R.id.layout_chat:
                // The network check comes before the flip, so an offline tap changes no state and
                // only shows a toast.
                if(!Tools.isNetworkConnected()){
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                // The flag flips now so the JSON built in updatePermission carries the new value;
                // the switch image changes only after the handler sees success.
                bAllowChat = !bAllowChat;
                // Passes the image id even when the row was tapped, so the handler needs one case
                // per setting.
                updatePermission(com.synoria.buz.R.id.img_chat);
                break;
            case com.synoria.buz.R.id.img_map_photo:
            case com.synoria.buz.R.id.layout_map_photo:
                if(!Tools.isNetworkConnected()){
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bSeeMapPhoto = !bSeeMapPhoto;
                updatePermission(com.synoria.buz.R.id.img_map_photo);
                break;
            case com.synoria.buz.R.id.img_show_experience:
            case com.synoria.buz.R.id.layout_show_exprience:
                if(!Tools.isNetworkConnected()){
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bSeeExperience = !bSeeExperience;
                updatePermission(com.synoria.buz.R.id.img_show_experience);
                break;
            case com.synoria.buz.R.id.img_experience:
            case com.synoria.buz.R.id.layout_exprience:
                if(!Tools.isNetworkConnected()){
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bAllowExperience = !bAllowExperience;
                updatePermission(com.synoria.buz.R.id.img_experience);
                break;
            case com.synoria.buz.R.id.img_position:
            case com.synoria.buz.R.id.layout_map_position:
                if(!Tools.isNetworkConnected()){
                    Tools.showToast(R.string.sGPRSNetException);
                    return;
                }
                bAllowPosition = !bAllowPosition;
                updatePermission(com.synoria.buz.R.id.img_position);
                break;
        }
    }

    public void back() {
    }

    /**
     * Shows a loading dialog, then builds the request on a worker thread. Every request carries
     * all five current flags, not only the changed one; for example, turning chat off sends
     * isCanChat false with the other four unchanged.
     */
    private void updatePermission(final int what) {
        DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("isCanChat", bAllowChat);
                    obj.put("isCanSeeExperience", bAllowExperience);
                    obj.put("isCanSeePos", bAllowPosition);
                    obj.put("isSeeOtherExperience", bSeeExperience);
                    obj.put("isSeeMapPhoto", bSeeMapPhoto);
                    // The server call runs off the main thread because it blocks.
                    boolean isSuccess = PermissionSetLogic.getInstance().updatePermission(userId, obj.toString());
                    if(isSuccess){
                        // The local roster copy is written only after the server accepts, so it
                        // keeps matching the server.
                        ContactOperDb.getInstance().updateContactPermissionToRoster(userId, obj.toString());
                    }
                    // The result travels as a boxed Boolean in msg.obj, and the handler casts it
                    // back. The what value tells the handler which switch to settle.
                    mHandler.sendMessage(mHandler.obtainMessage(what, isSuccess));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same result as the back button; any other key goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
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

    /**
     * Built during activity construction on the main thread, so handleMessage runs there. Worker
     * threads post here because only this thread may touch the views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including PERMISSION_CODE, for which no dialog was shown.
            if(DialogShowLogic.isDialogShowing()){
                DialogShowLogic.dimissDialog();
            }
            switch (msg.what) {
                case com.synoria.buz.R.id.img_chat:     //设置允许对方消息
                    // On failure the flag is flipped back to its value before the tap. The image
                    // was never changed, so no repaint is needed.
                    boolean ischatEditSuccess = (Boolean) msg.obj;
                    if(ischatEditSuccess){
                        chatImg.setImageResource(bAllowChat?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
                    }else{
                        bAllowChat=!bAllowChat;
                        Tools.showToast(R.string.sSendFail);
                    }
                    break;
                case com.synoria.buz.R.id.img_position: //设置允许对方查看我的位置
                    boolean isPosEditSuccess = (Boolean) msg.obj;
                    if(isPosEditSuccess){
                        positionImg.setImageResource(bAllowPosition?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
                    } else {
                        Tools.showToast(R.string.sSendFail);
                        bAllowPosition = !bAllowPosition;
                    }
                    break;
                case com.synoria.buz.R.id.img_experience://设置允许对方查看我的体验
                    boolean isExperEditSuccess = (Boolean) msg.obj;
                    if(isExperEditSuccess){
                        experienceImg.setImageResource(bAllowExperience?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
                    } else {
                        bAllowExperience=!bAllowExperience;
                        Tools.showToast(R.string.sSendFail);
                    }
                    break;
                case com.synoria.buz.R.id.img_show_experience://设置是否查看对方的体验
                    boolean isSeeExperEditSuccess = (Boolean) msg.obj;
                    if(isSeeExperEditSuccess){
                        showExperienceImg.setImageResource(bSeeExperience?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
                    } else {
                        bSeeExperience=!bSeeExperience;
                        Tools.showToast(R.string.sSendFail);
                    }
                    break;
                case com.synoria.buz.R.id.img_map_photo:
                    boolean isMapPhotoEditSuccess = (Boolean) msg.obj;
                    if(isMapPhotoEditSuccess){
                        // Only on success does it call PositionLogic.showFriendPicture with the
                        // application instance, then repaint the switch.
                        PositionLogic.showFriendPicture(SynoriaApplication.getInstance());
                        mapPhotoImg.setImageResource(bSeeMapPhoto ? R.drawable.assist_setting_switcher_on : R.drawable.assist_setting_switcher_off);
                    } else {
                        bSeeMapPhoto=!bSeeMapPhoto;
                        Tools.showToast(R.string.sSendFail);
                    }
                    break;
                // Posted by getPermission once the stored JSON has been read.
                case PERMISSION_CODE:
                    loadPermission();
                    break;

            }
        }
    };

    /**
     * Both permission strings are parsed on a worker thread, and the views are painted later
     * through PERMISSION_CODE. With no contact, nothing is loaded and the views stay unpainted.
     */
    private void getPermission() {
        if(contactBean==null){
            return;
        }
        new Thread(){
            @Override
            public void run() {
                super.run();
                String permission = contactBean.getPermission();
                // A null or "default" string leaves both friend-grant flags false.
                if(permission==null||permission.equals("default")){
                }else{
                    try {
                        JSONObject obj = new JSONObject(permission);
                        // getBoolean throws on a missing key, and the catch keeps whatever was set
                        // before the throw. For example, if only isCanSeePos is missing,
                        // isCanSeeExperience is set and isCanSeePos stays false.
                        isCanSeeExperience = obj.getBoolean("isCanSeeExperience");
                        isCanSeePos = obj.getBoolean("isCanSeePos");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String permissionToRoster = contactBean.getPermissionToRoster();
                if(permissionToRoster==null||permissionToRoster.equals("default")){
                    // Defaults when nothing is stored: chat, experience and seeing the friend's
                    // experience on, position off; the map-photo flag is left as it was.
                    bAllowChat = true;
                    bAllowExperience = true;
                    bAllowPosition = false;
                    bSeeExperience = true;
                    mHandler.sendEmptyMessage(PERMISSION_CODE);
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(permissionToRoster);
                        bAllowChat = jsonObject.getBoolean("isCanChat");
                        bAllowExperience = jsonObject.getBoolean("isCanSeeExperience");
                        bAllowPosition = jsonObject.getBoolean("isCanSeePos");
                        bSeeExperience = jsonObject.getBoolean("isSeeOtherExperience");
                        // optBoolean returns true when the key is absent, unlike the getBoolean
                        // calls above, which throw.
                        bSeeMapPhoto = jsonObject.optBoolean("isSeeMapPhoto", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posted even after a parse failure, so the switches are still painted from
                    // whatever the flags hold.
                    mHandler.sendEmptyMessage(PERMISSION_CODE);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread from the handler and paints every switch from the flags
     * getPermission just set.
     */
    private void loadPermission() {
        chatImg.setImageResource(bAllowChat?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
        positionImg.setImageResource(bAllowPosition?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
        experienceImg.setImageResource(bAllowExperience?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
        showExperienceImg.setImageResource(bSeeExperience?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);
        mapPhotoImg.setImageResource(bSeeMapPhoto?R.drawable.assist_setting_switcher_on:R.drawable.assist_setting_switcher_off);

        //能查看好友位置时才显示地图头像设置
        if(isCanSeePos){
            // The map-photo row is only ever made visible here, when the friend shares position;
            // nothing here hides it again.
            mapPhotoLayout.setVisibility(View.VISIBLE);
        }
        // Selected state shows whether the friend lets the current user see their experience and
        // position.
        cuExperienceImg.setSelected(isCanSeeExperience);
        cuPositionImg.setSelected(isCanSeePos);
    }
}
