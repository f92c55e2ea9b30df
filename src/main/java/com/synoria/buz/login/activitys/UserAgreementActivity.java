/*
 * Shows a terms or conditions page whose title and body come from the launching intent: type 0
 * uses explicit strings or resource ids, and any other value of the integer "type" extra picks a
 * preset. Types 5, 6 and 7 also reveal a contact panel. Its chat row opens a call-center chat room
 * when the user is logged in and the login screen otherwise; its call row opens the phone dialer.
 * onCreate must bind the views, then read the extras, then fill the views, because initData writes
 * into views using fields set by getIntentData. The type stays in a field so later clicks can be
 * routed by it.
 */
package com.synoria.buz.login.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.SwipeBackActivity;

public class UserAgreementActivity extends SwipeBackActivity implements View.OnClickListener {
    private MarqueeTextView titleTv;
    private TextView contentTv;
    private String contentStr;
    private String titleStr;
    private int titleId, contentResId;
    private int type;
    private LinearLayout callcenter;
    private RelativeLayout chat_view, call_view;
    private ImageView chat;
    private TextView chat_name, call_name,expedia;
    /**
     * Only callcenter assigns this field; getIntentData and onClick declare local intents of the
     * same name that hide it.
     */
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // Views are bound before initData runs because initData calls setText and setVisibility on
        // them, which would throw on fields that are still null.
        initView();
        getIntentData();
        initData();
    }

    @Override
    public void onClickBack(View view) {
        finish();
    }

    /**
     * Registers this activity as the click listener for the chat row, the call row and the link
     * text; the image and the two name views are only filled in for types 5 to 7.
     */
    private void initView() {
        titleTv = (MarqueeTextView)findViewById(R.id.top_bar_title);
        contentTv = (TextView)findViewById(R.id.contentTv);
        callcenter = (LinearLayout) findViewById(R.id.callcenter);
        chat_view  = (RelativeLayout) findViewById(R.id.chat_view);
        call_view  = (RelativeLayout) findViewById(R.id.call_view);
        chat_view.setOnClickListener(this);
        call_view.setOnClickListener(this);
        chat = (ImageView) findViewById(R.id.chat);
        chat_name = (TextView) findViewById(R.id.chat_name);
        call_name = (TextView) findViewById(R.id.call_name);
        expedia = (TextView) findViewById(R.id.expedia);
        expedia.setOnClickListener(this);
    }

    /**
     * Missing extras fall back to type 0, null strings and -1 for both resource ids; initData
     * reads -1 as "no resource given".
     */
    private void getIntentData() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        contentStr = intent.getStringExtra("content");
        titleStr = intent.getStringExtra("title");
        titleId = intent.getIntExtra("titleResId", -1);
        contentResId = intent.getIntExtra("contentResId", -1);
    }

    /**
     * Any type without its own branch, negative values included, gets the same registration
     * provision as types 1 to 3.
     */
    private void initData() {
        if(type==0) {
            // For type 0 the strings are applied first and the resource ids after, so a resource
            // wins: given both a title string and a titleResId, the resource text is shown. Empty
            // or missing values leave the view's existing text in place.
            if(!TextUtils.isEmpty(titleStr))
                titleTv.setText(titleStr);
            if(!TextUtils.isEmpty(contentStr))
                contentTv.setText(contentStr);
            if(titleId!=-1)
                titleTv.setText(getString(titleId));
            if(contentResId!=-1)
                contentTv.setText(contentResId);
        }
        else if(type==1){
            //使用条挎
            titleTv.setText(getResources().getString(R.string.sRegistrationProvisionTitle));
            // Types 1, 2 and 3 show identical title and text.
            contentTv.setText(getResources().getString(R.string.sRegistrationProvision));
        }
        else if(type==2){
            //使用条挎
            titleTv.setText(getResources().getString(R.string.sRegistrationProvisionTitle));
            contentTv.setText(getResources().getString(R.string.sRegistrationProvision));
        }
        else if(type==3){
            //使用条挎
            titleTv.setText(getResources().getString(R.string.sRegistrationProvisionTitle));
            contentTv.setText(getResources().getString(R.string.sRegistrationProvision));
        }
        else if(type==4){
            //使用条挎
            titleTv.setText(getResources().getString(R.string.sRegistrationProvisionTitle));
            // Type 4 keeps the shared title but shows the driver version of the provision text.
            contentTv.setText(getResources().getString(R.string.sRegistrationProvisionDriver));
        }
        else if(type==5){
            // Type 5 is the only type that makes the link text visible. Its chat and call rows
            // share one name string, and its chat row leads to room type 1 in callcenter.
            expedia.setVisibility(View.VISIBLE);
            titleTv.setText(getResources().getString(R.string.sExpediaLowPriceGuaranteeTitle));
            contentTv.setText(getResources().getString(R.string.sExpediaLowPriceGuaranteeContent));
            callcenter.setVisibility(View.VISIBLE);
            chat.setImageResource(R.drawable.partner_expedia);
            chat_name.setText(R.string.sCallCenterGroup2);
            call_name.setText(R.string.sCallCenterGroup2);

        }
        else if(type==6){
            // Type 6 shows both contact rows, like type 5, but does not reveal the link text; its
            // chat row leads to room type 2.
            titleTv.setText(getResources().getString(R.string.sViatorLowPriceGuaranteeTitle));
            contentTv.setText(getResources().getString(R.string.sViatorLowPriceGuaranteeContent));
            callcenter.setVisibility(View.VISIBLE);
            chat.setImageResource(R.drawable.partner_viator);
            chat_name.setText(R.string.sCallCenterGroup3);
            call_name.setText(R.string.sCallCenterGroup3);
        }else if(type==7){
            // Type 7 hides the call row, so only the chat row can be tapped; that row leads to
            // room type 0, and call_name is left unset.
            callcenter.setVisibility(View.VISIBLE);
            titleTv.setText(R.string.sBoobuzConditionTitle);
            contentTv.setText(R.string.sBoobuzConditionContent);
            call_view.setVisibility(View.GONE);
            chat_view.setVisibility(View.VISIBLE);
            chat.setImageResource(R.drawable.partner_expedia);
            chat_name.setText(R.string.sboobuzteam);
        }
        else{
            titleTv.setText(getResources().getString(R.string.sRegistrationProvisionTitle));
            contentTv.setText(getResources().getString(R.string.sRegistrationProvision));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the contact rows are routed again by type; a type with no case below does
        // nothing.
        switch (v.getId()){
            case R.id.chat_view:
                switch (type){
                    case 5:
                        // A user id above zero counts as logged in. Otherwise the login screen is
                        // started instead of the chat, and this activity is not finished.
                        if(SettingUtil.getInstance().getUserId()>0)
                            callcenter(1);
                        else{
                            // The same login intent, with showPos 0 and finish true, is built in
                            // three places, for types 5, 6 and 7; any change to how login is
                            // opened must be made in all three.
                            Intent intent = new Intent(UserAgreementActivity.this, LoginActivity.class);
                            intent.putExtra("showPos", 0);
                            intent.putExtra("finish",true);
                            startActivity(intent);
                        }
                        break;
                    case 6:
                        if(SettingUtil.getInstance().getUserId()>0)
                            callcenter(2);
                        else{
                            Intent intent = new Intent(UserAgreementActivity.this, LoginActivity.class);
                            intent.putExtra("showPos", 0);
                            intent.putExtra("finish",true);
                            startActivity(intent);
                        }
                        break;
                    case 7:
                        if(SettingUtil.getInstance().getUserId()>0)
                            callcenter(0);
                        else{
                            Intent intent = new Intent(UserAgreementActivity.this, LoginActivity.class);
                            intent.putExtra("showPos", 0);
                            intent.putExtra("finish",true);
                            startActivity(intent);
                        }
                        break;
                }
                break;
            case R.id.call_view:
                switch (type){
                    case 5:
                        // The language setting is used as an index into Constant.LANGUAGE_LIST.
                        // When that entry is 4 the first number goes to the dialer; any other
                        // entry gives the second. Type 7 has no case because its call row is
                        // hidden.
                        if(4 == Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()])
                            callphone("+86 4000000001");
                        else
                            callphone("+33 100000000");
                        break;
                    case 6:
                        callphone("+1 (702) 555-0100");
                        break;
                }
                break;
            case R.id.expedia:
                // Opens the terms page through PhoneUtils; initData makes this view visible only
                // for type 5.
                PhoneUtils.openWebPage(this, "http://developer.ean.com/terms/en/");
                break;
        }
    }
    /**
     * Builds a call-center room and a matching chat session and opens CallcenterChatActivity with
     * both. roomType 0, 1 and 2 come from types 7, 5 and 6; any other value starts nothing. Each
     * session copies the room's JID, name and id, has empty content, no unread messages and the
     * current time, and targets the logged-in user.
     */
    private void callcenter(int roomType) {
        switch (roomType) {
            case 0:
                CallCenterRoomBean bean = new CallCenterRoomBean();
                bean.setCallcenterID(1);
                bean.setCallcenterJID("team@callcenter.chat.example");
                bean.setCallcenterName("sCallCenterGroup1");
                bean.setCallcenterRole(Consts.CALLCENTER_ROLE_VISTOR);
                bean.setCallcenterType(Consts.CALLCENTER_TYPE_WORLD);
                // Unlike rooms 1 and 2, this room targets a fixed user id rather than the
                // logged-in user.
                bean.setToUserId(3378404);
                intent = new Intent(this, CallcenterChatActivity.class);
                ChatSessionBean sessionBean = new ChatSessionBean();
                sessionBean.setRoomJid(bean.getCallcenterJID());
                sessionBean.setRoomName(bean.getCallcenterName());
                sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                sessionBean.setRoomID(bean.getCallcenterID());
                sessionBean.setContent("");
                sessionBean.setType("msg_type_text");
                sessionBean.setIsdispose("0");
                sessionBean.setChatType("callcenterChat");
                sessionBean.setNotReadCount(0);
                sessionBean.setTime(DateUtils.getCurrTime());
                // All three cases hand the chat screen the session, the room and a softinput flag
                // of true under these same keys.
                intent.putExtra("ChatSessionBean", sessionBean);
                intent.putExtra("CallCenterRoomBean", bean);
                intent.putExtra("softinput", true);
                startActivity(intent);
                break;
            case 1:
                CallCenterRoomBean expediabean = new CallCenterRoomBean();
                expediabean.setCallcenterID(1);
                expediabean.setCallcenterJID("expedia@callcenter.openfire.example");
                expediabean.setCallcenterName("sCallCenterGroup2_debug");
                expediabean.setCallcenterRole(Consts.CALLCENTER_ROLE_VISTOR);
                expediabean.setCallcenterType(Consts.CALLCENTER_TYPE_WORLD);
                // Rooms 1 and 2 target the logged-in user in both the room and the session.
                expediabean.setToUserId(SettingUtil.getInstance().getUserId());
                intent = new Intent(this, CallcenterChatActivity.class);
                ChatSessionBean expediasession = new ChatSessionBean();
                expediasession.setRoomJid(expediabean.getCallcenterJID());
                expediasession.setRoomName(expediabean.getCallcenterName());
                expediasession.setToUserId(SettingUtil.getInstance().getUserId());
                expediasession.setRoomID(expediabean.getCallcenterID());
                expediasession.setContent("");
                expediasession.setType("msg_type_text");
                expediasession.setIsdispose("0");
                expediasession.setChatType("callcenterChat");
                expediasession.setNotReadCount(0);
                expediasession.setTime(DateUtils.getCurrTime());
                intent.putExtra("ChatSessionBean", expediasession);
                intent.putExtra("CallCenterRoomBean", expediabean);
                intent.putExtra("softinput", true);
                startActivity(intent);
                break;
            case 2:
                CallCenterRoomBean viatorbean = new CallCenterRoomBean();
                viatorbean.setCallcenterID(1);
                viatorbean.setCallcenterJID("viator@callcenter.openfire.example");
                viatorbean.setCallcenterName("sCallCenterGroup3");
                viatorbean.setCallcenterRole(Consts.CALLCENTER_ROLE_VISTOR);
                viatorbean.setCallcenterType(Consts.CALLCENTER_TYPE_WORLD);
                viatorbean.setToUserId(SettingUtil.getInstance().getUserId());
                intent = new Intent(this, CallcenterChatActivity.class);
                ChatSessionBean viatorSession = new ChatSessionBean();
                viatorSession.setRoomJid(viatorbean.getCallcenterJID());
                viatorSession.setRoomName(viatorbean.getCallcenterName());
                viatorSession.setToUserId(SettingUtil.getInstance().getUserId());
                viatorSession.setRoomID(viatorbean.getCallcenterID());
                viatorSession.setContent("");
                viatorSession.setType("msg_type_text");
                viatorSession.setIsdispose("0");
                viatorSession.setChatType("callcenterChat");
                viatorSession.setNotReadCount(0);
                viatorSession.setTime(DateUtils.getCurrTime());
                intent.putExtra("ChatSessionBean", viatorSession);
                intent.putExtra("CallCenterRoomBean", viatorbean);
                intent.putExtra("softinput", true);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call. The spaces and brackets in the numbers go into the tel: URI as they are.
     */
    private void callphone(String number){
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startActivity(intent);
    }
}
