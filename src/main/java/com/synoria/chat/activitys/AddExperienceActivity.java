/*
 * Lets the user compose a post from text, images or videos and an optional location, then stores
 * it locally and either sends it or leaves it queued. onCreate registers for EventBus and the
 * recent-emoji broadcast, builds the views, and posts a background lookup of the car position and
 * address. That lookup reports back through mHandler with GET_ADDRESS to prefill the location. The
 * send button runs sendExperience, which fills experienceBean and posts a background city lookup;
 * that lookup sends GET_LANGUAGE_ADDRESS to mHandler, which calls send() to save the post and
 * finish. Selected media is shared through the static Bimp.tempSelectBitmap list, which onResume
 * copies into picBeans after the picker returns.
 */
package com.synoria.chat.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.views.DisableTouchScrollView;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.expression.MomentExpressionView;
import com.synoria.db.ExpressionOperDb;
import com.synoria.db.OperDb;
import com.synoria.map.AlbumPreviewActivity;
import com.synoria.map.BaseActivity;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomGridView;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Handles taps on the location row, the delete-location icon, the send button and the back button
 * in one switch on the view id.
 */
public class AddExperienceActivity extends BaseActivity implements View.OnClickListener{
	private View   deleteLocation,addLocationView;
	private TextView locationText;
	private EditText contentEditText;
	private CustomGridView gridView; 
	private ImgGridViewAdapter adapter; //Selected photos grid
	/**
	 * Holds the chosen location and stays null until a SelectPosBean event or the GPS address
	 * arrives; delete_location blanks its fields but keeps the object.
	 */
	private SelectPosBean selectPosBean;
	private ImageView locationImg,locationImgSelected;
	/**
	 * Car position read on the background thread; the GET_ADDRESS case later copies its x and y
	 * into selectPosBean.
	 */
	private MPoint mPoint;
	private Context mContext;
	private String city;
	/**
	 * The outgoing post, filled in stages by sendExperience, the background city lookup and
	 * send().
	 */
	private SendExperienceBean experienceBean;
	/**
	 * Set when the image picker is opened, so onResume reloads the selection only on return from
	 * the picker and not after a preview.
	 */
	private boolean isSelectPicture=false;
	/**
	 * This screen's copy of the selected media; the empty checks in exitActivity and
	 * sendExperience read it, and clearAllTemp deletes its files.
	 */
	private ArrayList<ImageItem> picBeans=new ArrayList<ImageItem>();
	
	private MomentExpressionView momentExpressionView;
	private ImageView img_exp_input;
	private RelativeLayout rl_exp_control;
	/**
	 * Carried in arg1 of a MSG_RESIZE message to say whether the layout grew or shrank.
	 */
	private final int BIGGER=1,SMALLER=2;
	/**
	 * MSG_RESIZE must differ from GET_ADDRESS (3) and GET_LANGUAGE_ADDRESS (4) because one handler
	 * switches on all three.
	 */
	private final int MSG_RESIZE=31,HEIGHT_THREADHOLD=30;
	private ResizeLayout resize_layout;
	private DisableTouchScrollView disableTouchScrollView;
	private ScrollView scrollView;
	/**
	 * Set in sendExperience when at least one picture is attached.
	 */
	boolean isHavePicture=false;
	
	private RecentEmojiChangedReceiver recentEmojiChangedReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers both listeners; onDestroy unregisters both, so the two calls must stay paired.
		initReceiver();
		mContext = this;
		setContentView(com.synoria.buz.R.layout.activity_add_experience);
		experienceBean = new SendExperienceBean();
		city = Utils.getCurrentCity(mContext);
		initView();
	}
	
	private void initReceiver() {
		// Needed so the SelectPosBean handler below receives location picks.
		EventBus.getDefault().register(this);
		
		recentEmojiChangedReceiver = new RecentEmojiChangedReceiver();
		IntentFilter recentEmojiChangedReceiverFilter = new IntentFilter();
		// Only broadcasts with exactly this action reach RecentEmojiChangedReceiver.
		recentEmojiChangedReceiverFilter.addAction("com.action.recent_emoji_change");
		registerReceiver(recentEmojiChangedReceiver, recentEmojiChangedReceiverFilter);
	}
	
	private void initView(){
		
		locationText = (TextView)findViewById(com.synoria.buz.R.id.location_text);
		locationImg = (ImageView)findViewById(com.synoria.buz.R.id.location_img);
		locationImgSelected = (ImageView)findViewById(com.synoria.buz.R.id.location_img_selected);
		
		deleteLocation = findViewById(com.synoria.buz.R.id.delete_location);
		deleteLocation.setOnClickListener(this);
		TextView topTitle=(TextView)findViewById(R.id.top_bar_title);
		findViewById(R.id.btnBack).setOnClickListener(this);
		topTitle.setText(mContext.getString(R.string.sMoments));
		contentEditText = (EditText)findViewById(com.synoria.buz.R.id.content_edit);
		// Focus goes to the content field so typing starts there on open.
		contentEditText.setFocusable(true);
		contentEditText.setFocusableInTouchMode(true);
		contentEditText.requestFocus();

		findViewById(R.id.send_btn).setOnClickListener(this);
		
		TextView sendTv=(TextView)findViewById(R.id.send_btn);
		sendTv.setVisibility(View.VISIBLE);
		sendTv.setOnClickListener(this);
		scrollView=(ScrollView)findViewById(R.id.scrollView);
		// This listener hides the keyboard when the user touches or drags the form.
		scrollView.setOnTouchListener(listTouchListener);
		addLocationView = findViewById(com.synoria.buz.R.id.add_location);
		addLocationView.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		//Selected photos grid
        gridView = (CustomGridView) this.findViewById(com.synoria.buz.R.id.item_img_grid_view);
        adapter = new ImgGridViewAdapter(mContext); 
        gridView.setAdapter(adapter);
		// Landscape uses 7 grid columns and portrait uses 4; onConfigurationChanged applies the
		// same rule again.
		if(Tools.isLandscape(this)){
			gridView.setNumColumns(7);
		}else{
			gridView.setNumColumns(4);
		}
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 itemClick(position);
			}
		});
        
        
        // Position and address lookups run on zorroHandler; the address comes back as msg.obj so
        // the views are updated in mHandler.
        SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mPoint = CTopWnd.GetCarPosition();
                String address = CTopWnd.GetAddressByPosition(mPoint.x, mPoint.y);
                
                mHandler.sendMessage(mHandler.obtainMessage(GET_ADDRESS, address));
			}
		});
        
        //Expression panel and keyboard switching
        momentExpressionView=(MomentExpressionView)findViewById(com.synoria.buz.R.id.normal_exp);
        rl_exp_control=(RelativeLayout)findViewById(com.synoria.buz.R.id.rl_exp_control);
		resize_layout=(ResizeLayout)findViewById(com.synoria.buz.R.id.resize_layout);
		disableTouchScrollView=(DisableTouchScrollView)findViewById(com.synoria.buz.R.id.disableTouchScrollView);
		img_exp_input=(ImageView)findViewById(com.synoria.buz.R.id.img_exp_input);
        img_exp_input.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between input modes: with the panel open it shows the keyboard and hides
				// the panel, otherwise it hides the keyboard and shows the panel. The icon shows
				// the mode the next tap switches to.
				if (momentExpressionView.isShown()) {
					InputMethodManager inputMethodManager =
			                 (InputMethodManager) getCurrentFocus().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        	inputMethodManager.showSoftInput(getCurrentFocus(), InputMethodManager.RESULT_SHOWN);
		        	
		        	img_exp_input.setImageResource(com.synoria.buz.R.drawable.icon_chat_classical_expression);
		        	
		        	momentExpressionView.setVisibility(View.GONE);
				} else {//Hide the keyboard and show the expression panel
					Tools.hideKeyBoard(contentEditText,mContext);
					img_exp_input.setImageResource(com.synoria.buz.R.drawable.icon_chat_keyboard);
					momentExpressionView.setVisibility(View.VISIBLE);
				}
			}
		});
        // Treats only a drop in height as SMALLER. For example, h=900 and oldh=1500 gives SMALLER,
        // while equal heights count as BIGGER.
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener(){
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				if(h<oldh){
					change = SMALLER;
					img_exp_input.setImageResource(com.synoria.buz.R.drawable.icon_chat_classical_expression);
				}
				// The visibility changes are posted to mHandler and handled there under
				// MSG_RESIZE.
				Message msg =new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}});
        
        
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(Tools.isLandscape(this)){
			gridView.setNumColumns(7);
			rl_exp_control.setVisibility(View.VISIBLE);
		}else{
			gridView.setNumColumns(4);
			
		}
		momentExpressionView.onConfigurationChangedView(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE);
	}
	

	
	@Subscribe
	public void onEventMainThread(SelectPosBean selectPosBean){
		if(selectPosBean!=null){
			this.selectPosBean=selectPosBean;
			locationText.setText(selectPosBean.getName());
			experienceBean.setCity(selectPosBean.getName());
			deleteLocation.setVisibility(View.VISIBLE);
			
			TypedArray typeArrayed=ThemeChangeLogic.getViewTyped((Activity) mContext);
			// Reads the color from the theme's typed array, falling back to blue; the array must
			// be recycled after use.
			locationText.setTextColor(typeArrayed.getColor(98, Color.BLUE));
			typeArrayed.recycle();
			
			locationImgSelected.setVisibility(View.VISIBLE);
			locationImg.setVisibility(View.GONE);
		}
		// Runs even for a null event and restores the state that add_location changed before
		// opening the search.
		SynoriaApplication.currState=Consts.STATE_DEFAULT;

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Copies the shared selection only after returning from the picker, then refreshes the
		// grid.
		if(isSelectPicture){
			picBeans.clear();
			isSelectPicture=false;
			picBeans.addAll(Bimp.tempSelectBitmap);
			adapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case com.synoria.buz.R.id.add_location:
				// Marks the app as adding a post while the search screen is open;
				// onEventMainThread sets the state back to default.
				SynoriaApplication.currState=Consts.STATE_ADDEXPERIENCE;
				Intent intent=new Intent(this,SearchActivity.class);
				intent.putExtra("isShowMapSelectedBtn", true);
				startActivity(intent);
				break;
			case com.synoria.buz.R.id.delete_location:
				// Zeroing X and Y makes the background lookup in sendExperience treat the post as
				// having no location and set an empty city.
				selectPosBean.setName("");
				selectPosBean.setX(0);
				selectPosBean.setY(0);
				
				locationText.setText(mContext.getString(R.string.sLocation));
				deleteLocation.setVisibility(View.GONE);
				
				TypedArray typeArrayed=ThemeChangeLogic.getViewTyped((Activity) mContext);
				locationText.setTextColor(typeArrayed.getColor(23, Color.BLACK));
				typeArrayed.recycle();
				
				locationImg.setVisibility(View.VISIBLE);
				locationImgSelected.setVisibility(View.GONE);
				

				break;
			case R.id.send_btn:
				sendExperience();
				break;
			case R.id.btnBack:
				exitActivity(true);
				break;
		}
	} 
	
	/**
	 * A post with blank trimmed text and no pictures closes at once and resets CAN_ADD_MAX_COUNT
	 * to 4. Otherwise, with isShowDialog true, it asks first, and on OK it deletes the temporary
	 * files through clearAllTemp. send() passes false so no prompt appears after saving.
	 */
	public void exitActivity(boolean isShowDialog){
		Tools.hideKeyBoard(contentEditText,mContext);
		String content=contentEditText.getText().toString().trim();
		int picCount=0;
		for(int i=0;i<picBeans.size();i++){
			picCount=picBeans.size();
		}
		// Example: text "   " trims to empty, and with no pictures the screen finishes without a
		// dialog.
		if(TextUtils.isEmpty(content)&&picCount<=0){
			Bimp.CAN_ADD_MAX_COUNT=4;
			finish();
		}else{
			if(isShowDialog){
				AlertDialog alertDialog=new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.sExitNoSaveTip)).setPositiveButton(mContext.getString(R.string.sOK), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						clearAllTemp();
						finish();
					}
				}).setNegativeButton(mContext.getString(R.string.sCancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).create();
				alertDialog.show();
			}else{
				Bimp.CAN_ADD_MAX_COUNT=4;
				finish();
			}
		}
	}

	/**
	 * Stops a second tap from sending twice; it is only ever set to true, because send() finishes
	 * the activity on every branch.
	 */
	boolean isSending=false;
	private void sendExperience() {
		String content=contentEditText.getText().toString().trim();
		// Uses the same emptiness rule as exitActivity: blank trimmed text and no pictures shows a
		// toast instead of sending.
		if(TextUtils.isEmpty(content)&&picBeans.size()==0){
			Toast.makeText(this, getString(R.string.sAddContent),Toast.LENGTH_SHORT).show();
		}else if(!isSending){
			isSending=true;
			experienceBean.setTitle("");
			experienceBean.setContent(content);
			long userId=SettingUtil.getInstance().getUserId();
			experienceBean.setUserId(userId);
			
			// Builds the path strings now, so they are ready when send() reads them after the
			// background lookup.
			creatPhotoString();

			// Coordinates and POI id are copied only when a location object exists, whether picked
			// or prefilled from GPS.
			if(selectPosBean!=null){
				experienceBean.setX(selectPosBean.getX());
				experienceBean.setY(selectPosBean.getY());
				experienceBean.setPoiId(selectPosBean.getPoiId());
			}
			if(picBeans.size()>0){
				isHavePicture = true;
			}
			
			// Runs the city lookup off the main thread and needs both X and Y to be non-zero. For
			// example, X=0 with Y=5 gives an empty city. Either branch overwrites the city set
			// earlier from the location name.
			SynoriaApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(experienceBean.getX()!=0&&experienceBean.getY()!=0){
						String cityString=CTopWnd.GetAddressDBstr((int)experienceBean.getPoiId(),  experienceBean.getX(), experienceBean.getY());
						experienceBean.setCity(cityString);
					}else{
						experienceBean.setCity("");
					}
					// Hands control back to mHandler, which calls send().
					mHandler.sendEmptyMessage(GET_LANGUAGE_ADDRESS);
				}
			});

			
			
		}
	}
	
	/**
	 * Builds a database record that mirrors experienceBean. Both get the same flagTime, while each
	 * createTime is read separately.
	 */
	public void send(){
		ExperienceSaveBean saveBean=new ExperienceSaveBean();
		long flagTime = System.currentTimeMillis();
		if(experienceBean!=null)
		{
			saveBean.setContent(experienceBean.getContent());
			saveBean.setCity(experienceBean.getCity());
			saveBean.setX(experienceBean.getX());
			saveBean.setY(experienceBean.getY());
			saveBean.setPhotoString(photoString);
			saveBean.setVideoString(videoThum);
			saveBean.setUserId(SettingUtil.getInstance().getUserId());
			saveBean.setLoginUserId(SettingUtil.getInstance().getUserId());
			saveBean.setFlagTime(flagTime);
			saveBean.setCreateTime(System.currentTimeMillis());
			saveBean.setPhotoSaveString(photoString);
			saveBean.setVideoSaveString(videoThum);
			saveBean.setVideoPicNumber(videoPicCount);
			
			experienceBean.setVideoPicNumber(videoPicCount);
			experienceBean.setPhotoSaveString(photoString);
			experienceBean.setVideoSaveString(videoThum);
			experienceBean.setCreateTime(System.currentTimeMillis());
			experienceBean.setPhotoString(photoString);
			experienceBean.setVideoString(videoThum);
			experienceBean.setPicBeans(picBeans);
			experienceBean.setFlagTime(flagTime);
		}
		
		// Decides the state. With a network and Wi-Fi, or mobile data allowed by the setting, it
		// saves with state 1 and sends. With a network but mobile data not allowed, it saves with
		// state 3 and does not send. With no network, it saves with state 3 and calls finish()
		// directly, which does not reset CAN_ADD_MAX_COUNT the way exitActivity(false) does.
		if(Utils.isNetworkConnected()){
			if(Utils.isWifiOk()){
				saveBean.setSendState(1);
				OperDb.getInstance().saveExperienceBean(saveBean);
				ExperienceUtils.sendExperience(experienceBean);
				exitActivity(false);
			}else if(SettingUtil.getInstance().getSnapshotTrafficshotShowState()){//Not on Wi-Fi, but sending over mobile data is allowed
				saveBean.setSendState(1);
				OperDb.getInstance().saveExperienceBean(saveBean);
				ExperienceUtils.sendExperience(experienceBean);
				exitActivity(false);
			}else{
				saveBean.setSendState(3);
				OperDb.getInstance().saveExperienceBean(saveBean);
				exitActivity(false);
			}
		}else{
			saveBean.setSendState(3);
			OperDb.getInstance().saveExperienceBean(saveBean);
			finish();
		}
		
		// The change notification carries send state 1 on every branch, including the queued
		// state-3 cases.
		SendExperienceSuccessEvent sendExperienceSuccessEvent=new SendExperienceSuccessEvent();
		sendExperienceSuccessEvent.setSendState(1);
		ExperienceLogic.getInstance().notificationChange(sendExperienceSuccessEvent);
		
	}
	
	/**
	 * Does nothing for a null token; HIDE_NOT_ALWAYS is the flag passed when the keyboard is
	 * hidden.
	 */
	private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
	
	private final int GET_ADDRESS=3;
    private final int GET_LANGUAGE_ADDRESS=4;
	
	/**
	 * A Handler built without a looper binds to the creating thread's looper; this field is
	 * initialised while the activity is constructed, so it runs on the main thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String dddrStr = null;
			switch(msg.what){ 
			case GET_LANGUAGE_ADDRESS:
					
				send();
			
				break;
			case GET_ADDRESS:
				 // A null address is ignored, so the location row keeps its current text.
				 if(null != msg.obj){
					
					dddrStr = msg.obj.toString();
	                // Creates a location object when none exists, so the GPS address becomes the
	                // default location; a later SelectPosBean event replaces it.
	                if(selectPosBean==null){
	                	selectPosBean=new SelectPosBean();
	                }
	                selectPosBean.setName(dddrStr);
	                experienceBean.setCity(dddrStr);
	                
	                if(mPoint != null){
	                	selectPosBean.setY(mPoint.y);
	                	selectPosBean.setX(mPoint.x);
	                }
	                
	                // Shows the address after the current-GPS label, for example "<label>:
	                // <address>".
	                locationText.setText(mContext.getString(R.string.sCurrentGPS)+": " +dddrStr);
	            }
				break;
				case MSG_RESIZE:
					//If the expression panel is open, only a shrinking layout closes it
					if(momentExpressionView.isShown()){
						// With the panel open, a shrink means the keyboard came up, so the scroll
						// view is shown and the panel hidden.
						if(msg.arg1 == SMALLER){
							disableTouchScrollView.setVisibility(View.VISIBLE);
							momentExpressionView.setVisibility(View.GONE);
						}
					}else{
						// With the panel closed, growth means the keyboard went away: the scroll
						// view is hidden in portrait but stays visible in landscape.
						if(msg.arg1 == BIGGER){
							disableTouchScrollView.setVisibility(View.GONE);
							//Keep the scroll view visible in landscape
							if(Tools.isLandscape(AddExperienceActivity.this)){
								disableTouchScrollView.setVisibility(View.VISIBLE);
							}
						}else{
							//Keyboard shown: show the scroll view and hide the expression panel
							disableTouchScrollView.setVisibility(View.VISIBLE);
							momentExpressionView.setVisibility(View.GONE);
						}
					}
					
					
					
					break;
			default:
				break;
			}
        }
    
    };
	
    
	
	//Click on an item of the photos grid

	public void itemClick(int position) {
		// When the selection is already at CAN_ADD_MAX_COUNT, every cell opens the preview at its
		// position.
		if(Bimp.tempSelectBitmap.size()==Bimp.CAN_ADD_MAX_COUNT){ //Preview the full-size image
            Intent intent=new Intent(this,AlbumPreviewActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("isPreview", true);
            startActivity(intent);
        }else {
	        // Below the limit, the last cell (position adapter.getCount()-1) opens the picker and
	        // the other cells open the preview.
	        if(position == adapter.getCount()-1){ 
	            //Last item adds more pictures
	        	Intent intent=new Intent(this,LocalImageListActivity.class);
	            // Tells onResume to reload the selection from Bimp after the picker closes.
	            isSelectPicture=true;
	            intent.putExtra("style", 24);
	            startActivity(intent);
	            overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
	        }else{
	            Intent intent=new Intent(this,AlbumPreviewActivity.class);
	            intent.putExtra("position", position);
	            intent.putExtra("isPreview", true);
	            startActivity(intent);
	        }
        }
	}
	
	String photoString = "";
	/**
	 * Joins each item's zip path into photoString with commas, and adds a video thumbnail path to
	 * videoThum for video items only. For example, photo A and video B with thumbnail T give
	 * "zipA,zipB" and "T". With nothing selected, both strings become null. videoPicCount counts
	 * all items, photos included.
	 */
	private void creatPhotoString(){
		if(Bimp.tempSelectBitmap.size() == 0){
			photoString = null;
			videoThum = null;
		}else{
			videoPicCount = Bimp.tempSelectBitmap.size();
			for(int i=0; i<Bimp.tempSelectBitmap.size(); i++){
				ImageItem item = Bimp.tempSelectBitmap.get(i);
				if(!item.isVideo()){
					photoString += item.getZipPath() + ",";
				}else{
					photoString += item.getZipPath() + ",";
					videoThum += item.getVideoThumbPath() + ",";
				}
			}
			photoString = photoString.substring(0, photoString.length() - 1);
			// With no videos, videoThum stays "", and cutting one character from it would throw.
			if(!TextUtils.isEmpty(videoThum)){
				videoThum = videoThum.substring(0, videoThum.length() - 1);
			}
		}
		
	}

	
	String videoThum = "";
	int videoPicCount = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the same exit check as the back button; the back event is consumed here
		// and not passed to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exitActivity(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	
	/**
	 * Deletes the files behind the current selection and resets the selection limit to 4.
	 */
	public void clearAllTemp(){
		Bimp.delSelectFile(picBeans);
		Bimp.CAN_ADD_MAX_COUNT=4;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogShowLogic.dimissDialog();
		
		EventBus.getDefault().unregister(this);

		if (recentEmojiChangedReceiver != null) {
			unregisterReceiver(recentEmojiChangedReceiver);
			recentEmojiChangedReceiver = null;
		}
		Bimp.tempSelectBitmap.clear();
	}
	private float downY;//Y position of the last touch-down
	/**
	 * Hides the keyboard on touch-down and on any drag of more than 2dp from the down point. For
	 * example, at 3 pixels per dp the limit is 6px, so a 10px move hides it. Returning false lets
	 * the scroll view still scroll.
	 */
	private View.OnTouchListener listTouchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY=event.getY();
				Tools.hideKeyBoard(mContext);
				break;
			case MotionEvent.ACTION_MOVE:

				float moveY=event.getY();
				float disY=moveY-downY;
				if(Math.abs(disY)>Tools.dp2Px(AddExperienceActivity.this, 2.0F)){
					Tools.hideKeyBoard(mContext);
				}
				break;

			default:
				break;
			}
			
			
			return false;
		}
	};
	
	/**
	 * Reloads the recent emoji from the database, sorts them newest first and passes their
	 * encodings to the panel's history row.
	 */
	public class RecentEmojiChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			List<ExpressionBean> historyExps = ExpressionOperDb.getInstance().getHistoryExp();
			// Sort by time, newest first
			Collections.sort(historyExps, new Comparator<ExpressionBean>() {
				@Override
				public int compare(ExpressionBean first, ExpressionBean second) {
					// Returns 1 when first is older, so larger times sort first. For example,
					// times 5 and 9 give 1, placing 9 before 5.
					return first.getTime() < second.getTime() ? 1 : first.getTime() == second.getTime() ? 0 : -1;
				}
			});
			String[] historyExpsArray = new String[historyExps.size()];
			for (int i = 0; i < historyExps.size(); i ++) {
				historyExpsArray[i] = historyExps.get(i).getEncoding();
			}
			momentExpressionView.emoji_hitory.initHistoryEmoji(historyExpsArray);
		}
	}
	 
}
