/*
 * Shows and edits one contact's privacy switches. It inflates a layout of switch images, loads the
 * contact's stored permission JSON on a worker thread, and sends the full set of flags to the
 * server on another thread whenever a switch is tapped. setContactBean must be called first: it
 * fills the labels, sets userId and starts the load. Results return to mHandler. PERMISSION_CODE
 * repaints every switch, while each img_* id carries a Boolean success flag that either repaints
 * that one switch or reverts the flag onClick flipped. The five boolean flags are read and written
 * by onClick, the worker threads and mHandler.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.logic.PermissionSetLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BoobuzSettingView extends LinearLayout implements View.OnClickListener{
	// Whether this contact is allowed to chat with me
    private boolean bAllowChat = true;
    // Whether this contact is allowed to see my position
    private boolean bAllowPosition = true;
    // Whether this contact is allowed to see my moments
    private boolean bAllowExperience = true;
    // Whether I see this contact's moments
    private boolean bSeeExperience = true;
    
    /**
     * Starts false. It is read from "isSeeMapPhoto" in the roster JSON, where a missing key counts
     * as true. The default branch in getPermission leaves it unchanged.
     */
    private boolean bSeeMapPhoto;
    
    /**
     * What the contact grants me, from the contact's own permission JSON. It drives cuPositionImg
     * and whether the map photo row is shown.
     */
    private boolean isCanSeePos;
    
    /**
     * What the contact grants me for moments. It stays true unless the contact's permission JSON
     * says otherwise, and drives cuExperienceImg.
     */
    private boolean isCanSeeExperience=true;
    /**
     * Set by setContactBean and read later on getPermission's worker thread.
     */
    private ContactBean contactBean;
    
    private ImageView chatImg;
    private ImageView positionImg;
    private ImageView experienceImg;
    private ImageView showExperienceImg;
    private ImageView mapPhotoImg;
    /**
     * Whole map photo row. loadPermission only ever makes it visible and never hides it.
     */
    private View mapPhotoLayout;
    
    /**
     * Read-only indicators of the contact's grants to me. They only get a selected state and have
     * no click listener.
     */
    private ImageView cuExperienceImg;
    private ImageView cuPositionImg;
    /**
     * Sent with every update. It stays 0 until setContactBean receives a non-null bean.
     */
    private long userId;
    private Context context;
    /**
     * Inflated root, attached as this layout's child in initView.
     */
    private View view;
    
    private LinearLayout settingHeadContainer;
    
    /**
     * Filled by setContactBean. It is already used in initView, before any bean is set.
     */
    private String nickName;
    
    public BoobuzSettingView(Context context) {
        super(context);
        initView(context);
    }

    public BoobuzSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BoobuzSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    /**
     * Calls stack views in order; removeHeaderView drops all of them at once.
     */
    public void addHeaderView(View view){
    	if(settingHeadContainer!=null){
    		settingHeadContainer.addView(view);
    	}
    }
    
    public void removeHeaderView(){
    	if(settingHeadContainer!=null){
    		settingHeadContainer.removeAllViews();
    	}
    }
    
    /**
     * A null bean changes nothing, and fields from any earlier bean stay in place. Each label
     * string takes the nickname through its format placeholder.
     */
    public void setContactBean(ContactBean contactBean){
    	this.contactBean=contactBean;
    	if(contactBean!=null){
    		this.nickName=contactBean.getNickName();
    		((TextView)view.findViewById(com.synoria.buz.R.id.current_user_experience_textview)).setText(String.format(context.getString(R.string.sCurrentUserMoments),nickName));
        	((TextView)view.findViewById(com.synoria.buz.R.id.current_user_map_position_textview)).setText(String.format(context.getString(R.string.sCurrentUserMapPosition),nickName));
        	((TextView)view.findViewById(com.synoria.buz.R.id.textview_show_experience)).setText(String.format(context.getString(R.string.sChatShowMoments),nickName));
        	((TextView)view.findViewById(com.synoria.buz.R.id.textview_see_experience)).setText(String.format(context.getString(R.string.sChatShareMyMoments),nickName));
        	((TextView)view.findViewById(com.synoria.buz.R.id.textview_map_photo)).setText(String.format(context.getString(R.string.sPhotoOnMap),nickName));
        	this.userId=contactBean.getUserId();
        	// Must come after contactBean and userId are assigned, because the worker thread reads
        	// contactBean.
        	getPermission();
    	}
    }
    

    /**
     * The layout is inflated without a parent and attached by addView at the end, so every
     * findViewById below searches the inflated tree.
     */
    private void initView(Context mContext){
    	context=mContext;
    	view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.fragment_contact_setting, null);

        chatImg = (ImageView) view.findViewById(com.synoria.buz.R.id.img_chat);
        positionImg = (ImageView) view.findViewById(com.synoria.buz.R.id.img_position);
        experienceImg = (ImageView) view.findViewById(com.synoria.buz.R.id.img_experience);
        showExperienceImg = (ImageView) view.findViewById(com.synoria.buz.R.id.img_show_experience);

        // Each switch image and its surrounding row both route to onClick, which handles the pair
        // as one case.
        chatImg.setOnClickListener(this);
        positionImg.setOnClickListener(this);
        experienceImg.setOnClickListener(this);
        showExperienceImg.setOnClickListener(this);
        
        TextView titleTv=(TextView) view.findViewById(R.id.top_bar_title);
        // Formatted once here. setContactBean does not rewrite the title.
        titleTv.setText(String.format(mContext.getString(R.string.sCurrentUserSetting),nickName));
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        cuExperienceImg=(ImageView)view.findViewById(com.synoria.buz.R.id.imageview_current_user_experience);
        cuPositionImg=(ImageView)view.findViewById(com.synoria.buz.R.id.imageview_current_user_position);
        
        view.findViewById(com.synoria.buz.R.id.layout_chat).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.layout_show_exprience).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.layout_exprience).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.layout_map_position).setOnClickListener(this);
        mapPhotoLayout=view.findViewById(com.synoria.buz.R.id.layout_map_photo);
        mapPhotoLayout.setOnClickListener(this);
        mapPhotoImg=(ImageView)view.findViewById(com.synoria.buz.R.id.img_map_photo);
        mapPhotoImg.setOnClickListener(this);
        settingHeadContainer=(LinearLayout)view.findViewById(com.synoria.buz.R.id.setting_head_container);
        addView(view);
    }
    
    public void hideSetingTitle(){
    	if(view!=null){
    		view.findViewById(R.id.title).setVisibility(View.GONE);
    	}
    }
    
    /**
     * Resource ids serve as the other message codes in mHandler, so this value must not equal any
     * of them.
     */
    private final int PERMISSION_CODE=1;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the view, and
     * the image updates below run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case PERMISSION_CODE:
            	loadPermission();
            	break;
            // Each switch case follows one pattern. It dismisses the loading dialog from
            // updatePermission and reads the Boolean result. On failure it undoes onClick's flip
            // and toasts, and the image, never changed, still shows the old state. Example:
            // bAllowChat true, tap sets false, the server fails, and the flag returns to true.
            case com.synoria.buz.R.id.img_chat:
                if (DialogShowLogic.isDialogShowing()) {
                    DialogShowLogic.dimissDialog();
                }
                boolean ischatEditSuccess = (Boolean) msg.obj;
                if(!ischatEditSuccess){
                	bAllowChat = !bAllowChat;
                	Tools.showToast(R.string.sSendFail);
                	break;
                }
                chatImg.setImageResource(bAllowChat ? R.drawable.assist_setting_switcher_on
                        : R.drawable.assist_setting_switcher_off);
                break;
                
            case com.synoria.buz.R.id.img_map_photo:
                if (DialogShowLogic.isDialogShowing()) {
                    DialogShowLogic.dimissDialog();
                }
                boolean isMapPhotoEditSuccess = (Boolean) msg.obj;
                if(!isMapPhotoEditSuccess){
                	bSeeMapPhoto = !bSeeMapPhoto;
                	Tools.showToast(R.string.sSendFail);
                	break;
                }
                // The map photo case alone, on success, also calls PositionLogic.showFriendPicture
                // with the application instance.
                PositionLogic.showFriendPicture(SynoriaApplication.getInstance());
                mapPhotoImg.setImageResource(!bSeeMapPhoto? R.drawable.assist_setting_switcher_off
                        : R.drawable.assist_setting_switcher_on);
                break;
            case com.synoria.buz.R.id.img_position:
                if (DialogShowLogic.isDialogShowing()) {
                    DialogShowLogic.dimissDialog();
                }
                boolean isPosEditSuccess = (Boolean) msg.obj;
                if(!isPosEditSuccess){
                	Tools.showToast(R.string.sSendFail);
                	bAllowPosition = !bAllowPosition;
                	break;
                }
                positionImg.setImageResource(!bAllowPosition ? R.drawable.assist_setting_switcher_off
                        : R.drawable.assist_setting_switcher_on);
                break;
            case com.synoria.buz.R.id.img_experience:
                if (DialogShowLogic.isDialogShowing()) {
                    DialogShowLogic.dimissDialog();
                }
                boolean isExperEditSuccess = (Boolean) msg.obj;
                if(!isExperEditSuccess){
                	Tools.showToast(R.string.sSendFail);
                	bAllowExperience = !bAllowExperience;
                	break;
                }
                experienceImg.setImageResource(!bAllowExperience ? R.drawable.assist_setting_switcher_off
                        : R.drawable.assist_setting_switcher_on);
                break;

            case com.synoria.buz.R.id.img_show_experience:
                if (DialogShowLogic.isDialogShowing()) {
                    DialogShowLogic.dimissDialog();
                }
                boolean isSeeExperEditSuccess = (Boolean) msg.obj;
                if(!isSeeExperEditSuccess){
                	bSeeExperience = !bSeeExperience;
                	Tools.showToast(R.string.sSendFail);
                	break;
                }
                showExperienceImg.setImageResource(!bSeeExperience ? R.drawable.assist_setting_switcher_off
                        : R.drawable.assist_setting_switcher_on);
                break;
            }
        };
    };
    
	@Override
	public void onClick(View v) {
		// Every case checks the network first, so without a connection the flag is never flipped.
		// Whether the row or the image was tapped, the image's id is passed on as the message code
		// mHandler switches on.
		switch (v.getId()) {
        
        // Toggle chat permission
        case com.synoria.buz.R.id.img_chat:
        case com.synoria.buz.R.id.layout_chat:
            if(!Tools.isNetworkConnected()){
            	Tools.showToast(R.string.sGPRSNetException);
            	break;
            }
            // The flip must come before updatePermission, whose thread reads the flags to build
            // the JSON; true becomes false and the server receives false.
            bAllowChat = !bAllowChat;
            updatePermission(com.synoria.buz.R.id.img_chat);
            break;
            
        // Toggle map photo setting
        case com.synoria.buz.R.id.img_map_photo:
        case com.synoria.buz.R.id.layout_map_photo:
            if(!Tools.isNetworkConnected()){
            	Tools.showToast(R.string.sGPRSNetException);
            	break;
            }
            bSeeMapPhoto = !bSeeMapPhoto;
            updatePermission(com.synoria.buz.R.id.img_map_photo);
            break;

        // Toggle position sharing permission
        case com.synoria.buz.R.id.img_position:
        case com.synoria.buz.R.id.layout_map_position:
            if(!Tools.isNetworkConnected()){
            	Tools.showToast(R.string.sGPRSNetException);
            	break;
            }
            bAllowPosition = !bAllowPosition;
            updatePermission(com.synoria.buz.R.id.img_position);
            break;

        // Toggle permission to see my moments
        case com.synoria.buz.R.id.img_experience:
        case com.synoria.buz.R.id.layout_exprience:
            if(!Tools.isNetworkConnected()){
            	Tools.showToast(R.string.sGPRSNetException);
            	break;
            }
            bAllowExperience = !bAllowExperience;
            updatePermission(com.synoria.buz.R.id.img_experience);
            break;

        // Toggle seeing this contact's moments
        case com.synoria.buz.R.id.img_show_experience:
        case com.synoria.buz.R.id.layout_show_exprience:
            if(!Tools.isNetworkConnected()){
            	Tools.showToast(R.string.sGPRSNetException);
            	break;
            }
            bSeeExperience = !bSeeExperience;
            updatePermission(com.synoria.buz.R.id.img_show_experience);
            break;

        }
	}
	
    /**
     * Save permissions
     */
    private void updatePermission(final int what) {
        // The dialog stays up until mHandler handles the matching message.
        DialogShowLogic.showDialog(context, context.getString(R.string.sLoading), true);
        new Thread() {
        	@Override
        	public void run() {
        		super.run();
        		try {
					// All five flags are sent each time, not only the one that changed, so the
					// server and the database always get a complete set.
					JSONObject permissionJson = new JSONObject();
	                permissionJson.put("isCanChat", bAllowChat);
	                permissionJson.put("isCanSeeExperience", bAllowExperience);
	                permissionJson.put("isCanSeePos", bAllowPosition);
	                permissionJson.put("isSeeOtherExperience", bSeeExperience);
	                permissionJson.put("isSeeMapPhoto", bSeeMapPhoto);
				    boolean isSuccess=PermissionSetLogic.getInstance().updatePermission(userId,permissionJson.toString());
				    if(isSuccess){
				    	// Only on success is the same JSON stored as the roster permission, which
				    	// getPermission later reads back with the same keys.
				    	ContactOperDb.getInstance().updateContactPermissionToRoster(userId, permissionJson.toString());				    	
				    }
				    // isSuccess is autoboxed into msg.obj, which mHandler casts back to Boolean.
				    mHandler.sendMessage(mHandler.obtainMessage(what, isSuccess));
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }.start();
    }
    
    
    private void getPermission(){
    	new Thread(){
    		@Override
    		public void run() {
    			super.run();
    			String permission=contactBean.getPermission();
    			if(permission!=null&&!permission.equals("default")){
    				try {
    					JSONObject permissionJson=new JSONObject(permission);
    					// getBoolean throws on a missing key. In that case isCanSeePos is skipped
    					// and keeps its earlier value.
    					isCanSeeExperience=permissionJson.getBoolean("isCanSeeExperience");
    					isCanSeePos=permissionJson.getBoolean("isCanSeePos");
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}

    			String permissionToRoster=contactBean.getPermissionToRoster();
    			// Keys match those written by updatePermission.
    			if(permissionToRoster!=null&&!permissionToRoster.equals("default")){
    				try {
						JSONObject jsonObject=new JSONObject(permissionToRoster);
						bAllowChat=jsonObject.getBoolean("isCanChat");
						bAllowExperience=jsonObject.getBoolean("isCanSeeExperience");
						bAllowPosition=jsonObject.getBoolean("isCanSeePos");
						bSeeExperience=jsonObject.getBoolean("isSeeOtherExperience");
						// Unlike the others, a missing key here yields true instead of throwing.
						bSeeMapPhoto=jsonObject.optBoolean("isSeeMapPhoto", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
    				// Sent even when parsing threw, so the switches repaint with whatever values
    				// were set before the exception.
    				mHandler.sendEmptyMessage(PERMISSION_CODE);
    			}
    			else{
    				// Without stored settings, position sharing starts off and the other three
    				// start on.
    				bAllowChat = true;
    	            bAllowPosition =false;
    	            bAllowExperience = true;
    	            bSeeExperience = true;
	                mHandler.sendEmptyMessage(PERMISSION_CODE);
    			}
    		}
    	}.start();
    }
    
    /**
     * Load permissions
     */
    private void loadPermission() {
        // Runs on mHandler's thread after getPermission finishes and repaints all five switches
        // from the current flags.
        chatImg.setImageResource(bAllowChat ? R.drawable.assist_setting_switcher_on
                : R.drawable.assist_setting_switcher_off);
        positionImg.setImageResource(bAllowPosition ? R.drawable.assist_setting_switcher_on
                : R.drawable.assist_setting_switcher_off);
        experienceImg.setImageResource(bAllowExperience ? R.drawable.assist_setting_switcher_on
                : R.drawable.assist_setting_switcher_off);
        showExperienceImg.setImageResource(bSeeExperience ? R.drawable.assist_setting_switcher_on
                : R.drawable.assist_setting_switcher_off);
        mapPhotoImg.setImageResource(!bSeeMapPhoto?R.drawable.assist_setting_switcher_off:R.drawable.assist_setting_switcher_on);
        // Only a true value shows the row, so a false value leaves its layout visibility as it
        // was.
        if(isCanSeePos){
        	mapPhotoLayout.setVisibility(View.VISIBLE);
        }
        // The selected state mirrors the contact's grants to me, not my own switches.
        cuExperienceImg.setSelected(isCanSeeExperience);
        cuPositionImg.setSelected(isCanSeePos);
    }

}
