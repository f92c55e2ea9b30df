/*
 * Composes a post of text, picked photos or videos and emoji, then stores it in a local send queue
 * and passes it to the network layer or the share sheet. The integer style from the launching
 * intent selects the mode: initData sets the title, hint and Bimp pick limits, onClick chooses
 * which checks apply, and send routes to the snapshot, share or review path. Picked media live in
 * the static Bimp.tempSelectBitmap list, which the album screens also use and onDestroy clears.
 * onCreate must run initView before getIntentData and initData, because both write to the views it
 * looks up.
 */
package com.synoria.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.views.DisableTouchScrollView;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.expression.ExpressionUtil;
import com.synoria.chat.views.expression.MomentExpressionView;
import com.synoria.db.ExpressionOperDb;
import com.synoria.db.SendReviewOperDb;
import com.synoria.db.SendServiceOperDB;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.SendSnapshotBean;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the click, grid-item and touch listener for its own views, and as a main-thread
 * EventBus subscriber that receives picked locations.
 */
public class ImageTextActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {

	private ImageView img_exp_input;
    private MomentExpressionView momentExpressionView;
    private RelativeLayout rl_exp_control;
	private ResizeLayout resize_layout;
	private DisableTouchScrollView disableTouchScrollView;
	private ScrollView scrollView;
	private EditText themeEdit;
	private EditText textEdit;
	/**
	 * Star rating sent with reviews; starts at 5, and the rating listener keeps it at 1 or more.
	 */
	private int nRank = 5;
	private RatingBar mRatingBar;
	private GridView gridView;
	private ImgGridViewAdapter mGridAdapter;
	private TextView topTitle;
	private Context mContext;
	/**
	 * Cleared for styles 9 and 10, which makes sendSnapAndPhoto mark the snapshot bean as type 202
	 * instead of 201.
	 */
	private boolean bPhoto = true;
	private long nPoiId;
	private int poiType;
	private MPoint mPoint;
	private SelectPosBean selectPosBean;
	/**
	 * Numeric target code set by initData per style and overwritten by sendRecommendation once the
	 * target is known.
	 */
	private int type;
	private RecentEmojiChangedReceiver recentEmojiChangedReceiver;
	
	/**
	 * Filled asynchronously by Tools.fillUserInfo when no title extra is given; read when setting
	 * the reply title.
	 */
	private String replyNickName;
	private String replyTitle;
	/**
	 * Read from the "parentId" extra only for reply styles 17, 21, 22 and 24; copied into the
	 * review bean when sending a reply.
	 */
	private long parentRecId;
	
	/**
	 * Mode switch read by initData, onClick, send and onItemClick; getIntentData may override the
	 * extra for snapshot, moment and product posts.
	 */
	private int style;
	//for moment
	private int momentType;
	boolean bProduct;
	long productId;
	double x;
	double y;
	long tripId ;
	private boolean isReply;
	private POIDetailInfoBean poiDetailInfoBean;
	
	private View addLocationView;
	private TextView locationText;
	private ImageView locationImg;
	private ImageView locationImgSelected;
	private View deleteLocation;
	private View rankLayout;
	
	/**
	 * Rule flags set in onClick for the chosen style and passed to Tools.sendRule, or used there
	 * for local checks on title, content and media.
	 */
	private boolean bLogin;
	private boolean bUserPhoto;
	private boolean bAgree;
	private boolean bTitle;
	private boolean bContent;
	private boolean bHavePhoto;
	
	/**
	 * BIGGER and SMALLER travel in arg1 of an MSG_RESIZE message to tell mHandler which way the
	 * layout height changed.
	 */
	private final int BIGGER = 1;
	private final int SMALLER = 2;
	private final int MSG_RESIZE = 31;
	private final int HEIGHT_THREADHOLD = 30;
	private final int HANDLER_EDIT = 101;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the EventBus registration and the broadcast receiver are undone in onDestroy.
		initReceiver();
		setContentView(com.synoria.buz.R.layout.activity_image_text);
		mContext = this;
		
		// Order matters: getIntentData's nickname callback and initData both set text on views
		// that initView looks up.
		initView();
		getIntentData();
		initData();
	}

	private void initReceiver(){
		// Registration requires at least one @Subscribe method; onEventMainThread is the one that
		// receives SelectPosBean events.
		EventBus.getDefault().register(this);
		recentEmojiChangedReceiver = new RecentEmojiChangedReceiver();
        IntentFilter recentEmojiChangedReceiverFilter = new IntentFilter();
        recentEmojiChangedReceiverFilter.addAction("com.action.recent_emoji_change");
        registerReceiver(recentEmojiChangedReceiver, recentEmojiChangedReceiverFilter);
     }
	/**
	 * Rebuilds the recent-emoji row from the history table whenever a
	 * "com.action.recent_emoji_change" broadcast arrives.
	 */
	public class RecentEmojiChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			List<ExpressionBean> emojiList = ExpressionOperDb.getInstance().getHistoryExp();
			Collections.sort(emojiList,new Comparator<ExpressionBean>() {
				@Override
				public int compare(ExpressionBean lhs, ExpressionBean rhs) {
					// Sorts newest first: times 5 and 9 give lhs < rhs, so 1 is returned and the
					// entry with time 9 comes first; equal times compare as 0.
					return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() == rhs.getTime() ? 0 : -1);
				}
			});
			// Copies the encodings in sorted order so the history row lists the latest emoji
			// first.
			String[] mEmojiArray = new String[emojiList.size()];
			for(int i = 0;i < emojiList.size();i++) {
				mEmojiArray[i] = emojiList.get(i).getEncoding();
			}
			momentExpressionView.emoji_hitory.initHistoryEmoji(mEmojiArray);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		// Landscape gives the photo grid 7 columns and shows the expression control row; portrait
		// uses 4 columns and leaves that row's visibility unchanged.
		if (Tools.isLandscape(this)) {
			gridView.setNumColumns(7);
			rl_exp_control.setVisibility(View.VISIBLE);
		} else {
			gridView.setNumColumns(4);
		}
		momentExpressionView.onConfigurationChangedView(conf.orientation == Configuration.ORIENTATION_LANDSCAPE);

	}
	
	/**
	 * initialization views
	 */
	private void initView() {
		topTitle = (TextView) findViewById(R.id.top_bar_title);
		gridView = (GridView) findViewById(com.synoria.buz.R.id.img_grid_view);
		gridView.setVisibility(View.VISIBLE);
		mGridAdapter = new ImgGridViewAdapter(this);
		gridView.setAdapter(mGridAdapter);
		gridView.setOnItemClickListener(this);
		// Uses the same column rule as onConfigurationChanged so the first layout matches the
		// current orientation.
		if(Tools.isLandscape(this)){
			gridView.setNumColumns(7);
		}else{
			gridView.setNumColumns(4);
		}
		// Hides the soft keyboard when the user touches or drags the photo grid.
		gridView.setOnTouchListener(listTouchListener);
		
		themeEdit = (EditText) findViewById(com.synoria.buz.R.id.theme_edit);
		
		textEdit = (EditText) findViewById(com.synoria.buz.R.id.text_edit);
		// onTouch lets this field scroll its own text inside the enclosing scroll view.
		textEdit.setOnTouchListener(this);
		textEdit.setFocusable(true);
		textEdit.setFocusableInTouchMode(true);
		textEdit.requestFocus();
		
		TextView sendTv = (TextView) findViewById(R.id.send_btn);
		sendTv.setVisibility(View.VISIBLE);
		sendTv.setOnClickListener(this);
		
		rankLayout = findViewById(com.synoria.buz.R.id.rankLayout);
		mRatingBar = (RatingBar) findViewById(com.synoria.buz.R.id.ratingBar);
		mRatingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {
						// The cast drops any fraction of the rating, e.g. 3.5 becomes 3.
						nRank = (int) ratingBar.getRating();
						// Pushing the bar back to 1 fires this listener again, so nRank ends up as
						// 1 rather than 0.
						if (nRank == 0) {
							mRatingBar.setRating(1);
						}
					}
				});
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		addLocationView = findViewById(com.synoria.buz.R.id.add_location);
		addLocationView.setOnClickListener(this);

        momentExpressionView = (MomentExpressionView)findViewById(com.synoria.buz.R.id.normal_exp);
        rl_exp_control = (RelativeLayout)findViewById(com.synoria.buz.R.id.rl_exp_control);
        resize_layout = (ResizeLayout) findViewById(com.synoria.buz.R.id.resize_layout);
        disableTouchScrollView = (DisableTouchScrollView) findViewById(com.synoria.buz.R.id.disableTouchScrollView);
        img_exp_input = (ImageView) findViewById(com.synoria.buz.R.id.img_exp_input);
        img_exp_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the soft keyboard and the emoji panel; the icon always shows the
                // mode the next tap switches to.
                if(momentExpressionView.isShown()){
                    //切换成软键盘
                    InputMethodManager imm = (InputMethodManager) getCurrentFocus().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);

                    img_exp_input.setImageResource(com.synoria.buz.R.drawable.icon_chat_classical_expression);
                    momentExpressionView.setVisibility(View.GONE);
                }else {
                    //切换为自定义键盘
                    Tools.hideKeyBoard(textEdit,mContext);
                    

                    img_exp_input.setImageResource(com.synoria.buz.R.drawable.icon_chat_keyboard);
                    momentExpressionView.setVisibility(View.VISIBLE);
                }
            }
        });

        // A drop in height of more than 400 px, e.g. 1800 to 1100, counts as the keyboard opening
        // (SMALLER); every other change, including small drops, is sent as BIGGER.
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if(h < oldh && Math.abs(h - oldh) > 400){
                    change = SMALLER;
                    img_exp_input.setImageResource(com.synoria.buz.R.drawable.icon_chat_classical_expression);
                }
                // View changes are posted to mHandler as MSG_RESIZE instead of being applied
                // inside the resize callback.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
		
        //location
        locationText = (TextView) findViewById(com.synoria.buz.R.id.location_text);
        locationImg = (ImageView) findViewById(com.synoria.buz.R.id.location_img);
        locationImgSelected = (ImageView) findViewById(com.synoria.buz.R.id.location_img_selected);
        deleteLocation = findViewById(com.synoria.buz.R.id.delete_location);
        // Kept hidden at start; onEventMainThread also hides it after a location is picked.
        deleteLocation.setVisibility(View.GONE);
        deleteLocation.setOnClickListener(this);
        //emoji listener
        momentExpressionView.setExpressionItemClickListener(new MomentExpressionView.ExpressionItemClickListener() {
            @Override
            public void expressionItemClick(int id, final String exp) {
                // Id 0 with text "delete" is the panel's backspace key; any other item is an image
                // expression inserted at the cursor.
                if (id == 0 && exp.equals("delete")) {
                    int index = textEdit.getSelectionStart();
                    // A cursor at 0 has nothing before it, so nothing is deleted.
                    if (index > 0) {
                        String temp = textEdit.getText().toString();
                        if(!TextUtils.isEmpty(temp))
                        {
                            String tempStr = temp.substring(0, index);
                            int len = tempStr.length();
                            char c = tempStr.charAt(len-1);
                            boolean isEmoji = ExpressionUtil.isEmojiCharacter(c);
                            // When ExpressionUtil does not call the char before the cursor an
                            // emoji character, two chars are removed (cursor 6 removes 4..6);
                            // otherwise one char is removed.
                            if(!isEmoji){
                                textEdit.getEditableText().delete(len-2,index);//删除字符
                            }else{
                                textEdit.getEditableText().delete(tempStr.length() - 1,index);
                            }

                        }
                    }
                } else {
                    // Decoding and scaling the drawable happen on a worker thread; the finished
                    // span goes to editHandler because the EditText may only be changed on the
                    // main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                            Matrix matrix = new Matrix();
                            // Shrinks the drawable to 58% on both axes, e.g. a 100x100 bitmap
                            // becomes 58x58.
                            matrix.postScale(0.58f, 0.58f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            final ImageSpan imageSpan = new ImageSpan(ImageTextActivity.this, bitmap);
                            final SpannableString spannableString = new SpannableString(exp);
                            // The span covers the whole expression text, so the field stores the
                            // text code but displays the image.
                            spannableString.setSpan(imageSpan, 0, exp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT, spannableString));
                        }}).start();

                }
            }
        });

        // Plain emoji from the panel are inserted as text at the cursor; "delete" follows the same
        // backspace rule as the expression listener.
        momentExpressionView.setEmojiItemClickListener(new MomentExpressionView.EmojiItemClickListener() {
            @Override
            public void emojiItemClick(String emoji) {
                if (emoji.equals("delete")) {
                    int index = textEdit.getSelectionStart();
                    if (index > 0) {
                        String temp = textEdit.getText().toString();
                        if(!TextUtils.isEmpty(temp))
                        {
                            String tempStr = temp.substring(0, index);
                            int len = tempStr.length();
                            char c = tempStr.charAt(len-1);
                            boolean isEmoji = ExpressionUtil.isEmojiCharacter(c);
                            if(!isEmoji){
                                textEdit.getEditableText().delete(len-2,index);//删除字符
                            }else{
                                textEdit.getEditableText().delete(tempStr.length() - 1,index);
                            }

                        }
                    }
                } else {
                    textEdit.getText().insert(textEdit.getSelectionStart(), emoji);
                }
            }
        });

	}
	
	/**
	 * load intent data
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		// With no intent every field keeps its default, so style stays 0 and initData only applies
		// the 5 photo / 3 video limits.
		if(intent == null){
			return;
		}

		nPoiId = intent.getLongExtra("poiId", 0);
		poiType = intent.getIntExtra("poiType", 0);
		style = intent.getIntExtra("style", 0);
		//moment
		momentType = intent.getIntExtra("momentType", -1);
		x = intent.getDoubleExtra("x", 0);
		y = intent.getDoubleExtra("y", 0);
		tripId = intent.getLongExtra("tripId", 0);
		isReply = intent.getBooleanExtra("isReply", false);
		// Snapshot and moment posts get an empty detail bean, and style is forced to 24 for a
		// reply or 23 otherwise, ignoring any style extra.
		if(Constant.POI_TYPE_SNAPSHOT == poiType || Constant.POI_TYPE_MOMENT == poiType){
			poiDetailInfoBean = new POIDetailInfoBean();
			if(isReply){
				style = 24;
			} else {
				style = 23;
			}
		} else {
			poiDetailInfoBean = (POIDetailInfoBean) intent
					.getSerializableExtra("poiDetailBean");
		}
		bProduct = intent.getBooleanExtra("bProduct", false);
    	productId = intent.getLongExtra("productId", 0);
    	// A product post forces style 12, overriding both the extra and the snapshot/moment choice
    	// above.
    	if(bProduct)
    	{
    		style = 12;
    	}
		if (style >= 11) {

		}
		if(style == 17 || style == 21 || style == 22 || style == 24)
		{
			parentRecId = intent.getLongExtra("parentId", -1);
		}
		replyTitle = intent.getStringExtra("title");
		// Without a title extra, the replied-to user's nickname is fetched by "recUserId"; the
		// callback may arrive before or after initData.
		if(TextUtils.isEmpty(replyTitle)){
			long recUserId = intent.getLongExtra("recUserId", 0);
			Tools.fillUserInfo(mContext, recUserId, null, null, new SetUserInfoCallBack() {
				@Override
				public void setUserInfo(String nickName, String imgUrl, long userId) {
					replyNickName = nickName;
					// Before initData runs, only replyNickName is stored and initData's reply case
					// shows it; afterwards the title is set here directly.
					if(isInitData){
						// Styles 17, 21 and 22 always show the nickname; every other style, 24
						// included, shows it only when isReply is true.
						switch (style) {
						case 17:
						case 21:
						case 22:
							if(topTitle != null && !TextUtils.isEmpty(replyNickName)){
								topTitle.setText(mContext.getString(R.string.sReply) + ": " + replyNickName);
							}
							break;
						default:
							if(isReply && topTitle != null && !TextUtils.isEmpty(replyNickName)){
								topTitle.setText(mContext.getString(R.string.sReply) + ": " + replyNickName);
							}
							break;
						}
					}
				}
			});
		}
	}
	
	/**
	 * process the data you need according to the style 
	 */
	private void initData(){
		// Set first so a nickname callback arriving after this point updates the title itself.
		isInitData = true;
		// Every style except 9 starts with limits of 5 picks and 3 videos and hides the location
		// row; most cases below then raise the pick limit to 10. Style 9 leaves the Bimp limits as
		// they were.
		if(style != 9){
			Bimp.CAN_ADD_MAX_COUNT = 5;
			Bimp.MAX_VIDEO_COUNT = 3;
			addLocationView.setVisibility(View.GONE);
		}else{
			// get current position to write spot name when share snap.
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					mPoint = CTopWnd.GetCarPosition();
					String address = CTopWnd.GetAddressByPosition(mPoint.x, mPoint.y);
					mHandler.sendMessage(mHandler.obtainMessage(GET_ADDRESS, address));
				}
			});
		}
		// Styles 1, 2, 4 and 8 keep the 5/3 limits set above; styles not listed keep only those
		// defaults.
		switch (style) {
		case 1:
		case 2:
		case 8:
			topTitle.setText(R.string.sPhotoNearby);
			rankLayout.setVisibility(View.GONE);
			break;
		case 3:
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.CAN_ADD_MAX_COUNT = 10;
			textEdit.setHint(getString(R.string.sReviews));
			rankLayout.setVisibility(View.GONE);
			findViewById(com.synoria.buz.R.id.layout_no_gridview).setVisibility(View.GONE);
			topTitle.setText(R.string.sPhotoShare);
			break;
		case 4:
			rankLayout.setVisibility(View.GONE);
			topTitle.setText(R.string.sShareYourInformatoin);
			break;
		case 5:
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.CAN_ADD_MAX_COUNT = 10;
			textEdit.setHint(getString(R.string.sReviews));
			topTitle.setText(R.string.sReviews);
			
			// Styles 5, 12, 14 and 18 start with the soft keyboard hidden.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			type = 1;
			break;

		case 6:
		case 7:
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.CAN_ADD_MAX_COUNT = 10;
			topTitle.setText(R.string.sReviews);
			textEdit.setHint(getString(R.string.sReviews));
			type = 1;
			break;
		case 9:
		case 10:
			rankLayout.setVisibility(View.GONE);
			// Switches the snapshot to the non-photo type and shows the snapshot tip and location
			// row.
			bPhoto = false;
			topTitle.setText(R.string.sMoments);
			findViewById(com.synoria.buz.R.id.layout_snapshot_tip).setVisibility(View.VISIBLE);
			addLocationView.setVisibility(View.VISIBLE);
			break;
		case 11:
		case 13:
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.CAN_ADD_MAX_COUNT = 10;
			topTitle.setText(R.string.sReviews);
			type = 4;
			textEdit.setHint(getString(R.string.sReviews));
			break;
		case 12:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.CAN_ADD_MAX_COUNT = 10;
			topTitle.setText(R.string.sReviews);
			type = 4;
			textEdit.setHint(getString(R.string.sReviews));
			break;
		case 14:
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.CAN_ADD_MAX_COUNT = 10;
			topTitle.setText(R.string.sReviews);
			type = 3;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			textEdit.setHint(getString(R.string.sReviews));
			break;
		case 15:
		case 16:
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.CAN_ADD_MAX_COUNT = 10;
			type = 3;
			topTitle.setText(R.string.sReviews);
			textEdit.setHint(getString(R.string.sReviews));
			break;
		case 17:
		case 21:
		case 22:
		case 24:
			rankLayout.setVisibility(View.GONE);
			themeEdit.setVisibility(View.GONE);
			// Title precedence: the "title" extra if present, else the nickname if it has already
			// arrived, else the bare reply label.
			if(TextUtils.isEmpty(replyTitle))
			{
				if(!TextUtils.isEmpty(replyNickName)){
					topTitle.setText(mContext.getString(R.string.sReply) + ": " + replyNickName);
				}else{
					topTitle.setText(mContext.getString(R.string.sReply));
				}

			}
			else
				topTitle.setText(mContext.getString(R.string.sReply) + ": " + replyTitle);
			textEdit.setHint(R.string.sInputMessage);
			
			textEdit.setFocusable(true);
	        textEdit.setFocusableInTouchMode(true);
	        textEdit.requestFocus();

	        Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.CAN_ADD_MAX_COUNT = 10;
			break;
		case 18:
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.CAN_ADD_MAX_COUNT = 10;
			textEdit.setHint(getString(R.string.sReviews));
			topTitle.setText(R.string.sReviews);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			type = 2;
			break;
		case 19:
		case 20:
			Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.CAN_ADD_MAX_COUNT = 10;
			topTitle.setText(R.string.sReviews);
			textEdit.setHint(getString(R.string.sReviews));
			type = 2;
			break;
    	case 23:
    		Bimp.MAX_VIDEO_COUNT = 3;
			Bimp.CAN_ADD_MAX_COUNT = 10;
			textEdit.setHint(getString(R.string.sReviews));
			topTitle.setText(R.string.sReviews);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid because the album screens change Bimp.tempSelectBitmap while this
		// screen is paused.
		mGridAdapter.notifyDataSetChanged();
	}
	/**
	 * With isClear true and some text or media, a confirm dialog appears and OK deletes the picked
	 * files before finishing; in every other case the screen finishes without deleting. Finishing
	 * is deferred 300 ms on mHandler.
	 */
	public void exitActivity(final boolean isClear){
		Tools.hideKeyBoard(textEdit, mContext);
		final String sContent = textEdit.getText().toString().trim();
		if(isClear && (!TextUtils.isEmpty(sContent) || Bimp.tempSelectBitmap.size() > 0))
		{
			// tip dialog
			AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.sExitNoSaveTip)).setPositiveButton(mContext.getString(R.string.sOK), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(isClear){
								Bimp.delSelectFile(Bimp.tempSelectBitmap);
							}
							finish();
						}
					}, 300);
				}
			}).setNegativeButton(mContext.getString(R.string.sCancel), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					
				}
			}).create();
			dialog.show();
		}else{
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 300);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button takes the confirming path, so unsent content is not dropped silently.
		case R.id.btnBack:
			exitActivity(true);
			break;
		case com.synoria.buz.R.id.add_location:
			// The global state marks the location search as picking for this screen;
			// onEventMainThread receives the result and resets the state.
			SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
        	Intent intent = new Intent(this, SearchActivity.class);
    		intent.putExtra("isShowMapSelectedBtn", true);
    		startActivity(intent);
    		break;
		case R.id.send_btn:
			// Styles 11 to 16 require content, login and a user photo.
			if(style == 11 || style == 12 || style == 13
					|| style == 14 || style == 15 || style == 16){
				bTitle = false;
				bContent = true;
				bHavePhoto = false;
				bLogin = true;
				bUserPhoto = true;
				bAgree = false;
			}else if(style == 5 || style == 6 || style == 7
					|| style == 18 || style == 19 || style == 20){
				bTitle = false;
				bContent = false;
				bHavePhoto = false;
				
				// Road-related POI types need no login; otherwise login and user photo are
				// required, and agreement only for styles 5, 6, 7 and 18.
				if(Constant.IsRoadRelatedPoiType(poiType)){
					bLogin = false;
					bUserPhoto = false;
					bAgree = false;
				}else{
					bLogin = true;
					bUserPhoto = true;
					
					if(style == 19 || style == 20){
						bAgree = false;
					}else{
						bAgree = true;
					}
				}
			}else if(style == 9 || style == 10){
				bLogin = true;
				bUserPhoto = true;
				bAgree = false;
				bTitle = false;
				bContent = false;
				bHavePhoto = true;
			}
			
			// Reply styles need text or at least one picked item; 17 on a road-related POI needs
			// no login.
			if(style == 17 || style == 21 || style == 22 || style == 24){
				bTitle = false;
				bContent = false;
				bHavePhoto = false;
				if(style == 17 && Constant.IsRoadRelatedPoiType(poiType)){
					bLogin = false;
					bUserPhoto = false;
					bAgree = false;
				}else{
					bLogin = true;
					bUserPhoto = true;
					bAgree = false;
				}
				if(TextUtils.isEmpty(textEdit.getText()) && Bimp.tempSelectBitmap.size() == 0){
					Toast.makeText(mContext, getString(R.string.sAddContent), Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			// Checks run title, then content, then media; the first failure shows a toast and
			// stops the send.
			if(bTitle && TextUtils.isEmpty(themeEdit.getText())){
				Toast.makeText(this, getString(R.string.sPleaseEnterTitle), Toast.LENGTH_SHORT).show();
				return ;
			}
			if(bContent && TextUtils.isEmpty(textEdit.getText())){
				Toast.makeText(this, getString(R.string.sPleaseEnterContent), Toast.LENGTH_SHORT).show();
				return ;
			}
			if(bHavePhoto && Bimp.tempSelectBitmap.size() == 0){
				Toast.makeText(this, getString(R.string.sAddPicture), Toast.LENGTH_SHORT).show();
				return ;
			}
			
			// Recomputes bAgree for every style, replacing the value chosen above; nPoiId is
			// narrowed to int for this call.
			if(Constant.IsClassicPoiType((int) nPoiId, poiType)){
				bAgree = true;
			}else{
				bAgree = false;
			}
			
			// sendRule reports through callBack, whose callback calls send() when it gets true.
			Tools.sendRule(this, bLogin, bUserPhoto, bAgree, callBack);
			break;
		default:
			break;
		}
	}
	
	private void send(){
		// Must run first: every branch below reads photoString and videoThum.
		creatPhotoString();
		switch (style) {
		case 1:
		case 2:
		case 8:
		case 9:
        case 10:
			sendSnapAndPhoto();
			break;
		case 3:
			// The share sheet path stores nothing; it returns RESULT_OK and finishes without the
			// confirm dialog.
			shareYourPhoto();
			setResult(RESULT_OK);
			exitActivity(false);
			break;
		case 5:
		case 6:
		case 7:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 18:
		case 19:
		case 20:
		case 23:
			sendRecommendation(false);
			
			break;
		case 17:
		case 21:
		case 22:
		case 24:
			sendRecommendation(true);
			break;
		default:
			break;
		}
	}

	
	/**
	 * Joins the zipped paths of all picked items with commas, and the video thumbnails separately.
	 * Example: photo a and video b with thumb t give photoString "a,b" and videoThum "t". An empty
	 * list sets both to null, which TextUtils.isEmpty treats as empty.
	 */
	private void creatPhotoString(){
		photoString = "";
		videoThum = "";
		
		if(Bimp.tempSelectBitmap.size() == 0)
		{
			photoString = null;
			videoThum = null;
		}else{
			
			for(int i=0; i<Bimp.tempSelectBitmap.size(); i++)
			{
				ImageItem imageItem = Bimp.tempSelectBitmap.get(i);
				if(!imageItem.isVideo()){
					photoString += imageItem.getZipPath() + ",";
				}else{
					photoString += imageItem.getZipPath() + ",";
					videoThum += imageItem.getVideoThumbPath() + ",";
				}
			}
			// Drops the trailing comma; the list is non-empty here, so photoString has at least
			// one entry.
			photoString = photoString.substring(0,photoString.length() - 1);

			// With only photos videoThum stays "" and is left as is.
			if (!TextUtils.isEmpty(videoThum)) {
				videoThum = videoThum.substring(0, videoThum.length() - 1);
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back sets result 25 and shows the exit dialog or schedules finish; other keys get the
		// default handling. The key is consumed, so onBackPressed is not reached from here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(25);
			exitActivity(true);
			return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	/** Opens the share sheet with the text and the first picked photo. */
	private void shareYourPhoto(){
		// Only the first picked item's source path is shared; with no picks the sheet gets null.
		String photo = Bimp.tempSelectBitmap.size() == 0 ? null : Bimp.tempSelectBitmap.get(0).getSourcePath();
		Tools.shareMsg(this, getString(R.string.sShare), "", textEdit.getText().toString().trim(), photo);
	}
	
	/**
	 * Set by either send path and not cleared anywhere in this activity, so later taps after a
	 * started send are ignored.
	 */
	boolean isSending = false;
	private void sendRecommendation(boolean isReply){
		// Wifi state is read before building the bean and decides at the end whether the review is
		// sent now or only stored.
		boolean bWifiOk = Utils.isWifiOk();
		SendReviewBean bean = new SendReviewBean();
		if(isReply){
			bean.isReply = isReply;
			bean.parentId = parentRecId;
		}
		bean.setRank(nRank);
		String content = textEdit.getText().toString().trim();
		// The empty check runs before isSending is set, so a rejected empty send does not block a
		// later attempt.
		if(TextUtils.isEmpty(content) && TextUtils.isEmpty(photoString) && TextUtils.isEmpty(videoThum)){
			Tools.showToast(R.string.sPleaseEnterContent);
			return;
		}
		if(isSending){
			return ;
		}else {
			isSending = true;
		}
		bean.setContent(content);
		bean.setUserId(SettingUtil.getInstance().getUserId());
		bean.nickName = SettingUtil.getInstance().getUserNick();
		
		if(TextUtils.isEmpty(photoString) && TextUtils.isEmpty(videoThum)){
			bean.setHavePicture(false);
		}else{
			bean.setHavePicture(true);
		}
		bean.setPhotosString(photoString);
		bean.setVideoThumString(videoThum);
		
		// Target precedence: trip, then product, then the BOOBUZ type, snapshot, travel book,
		// online POI, and finally an offline POI described by name and coordinates. Example:
		// tripId 42 with bProduct true takes the trip branch with type 6.
		if(tripId > 0){
			type = 6;
			bean.setnType(6);
			bean.setOnline(true);
			bean.setPoiId(tripId);
		} else if(bProduct){
			type = 4;
			bean.setnType(4);
			bean.setOnline(true);
			bean.setPoiId(productId);
		}else if(poiType == Constant.POI_TYPE_BOOBUZ){
			type = 3;
			bean.setnType(3);
			bean.setOnline(true);
			bean.setPoiId(poiDetailInfoBean.m_lBoobuzUserId);
		}
		else if(poiType==Constant.POI_TYPE_SNAPSHOT)
		{
			// Snapshot posts pass momentType on only when the launching intent supplied one.
			if(momentType!=-1)
				bean.setnType(momentType);
			type= 8;
			bean.setOnline(true);
			bean.setPoiId(nPoiId);

			isExperience = true;

		}
		else if(poiType==Constant.POI_TYPE_TRAVELBOOK)
		{
			type= 7;
			bean.setPoiId(poiDetailInfoBean.m_lServerPoiId);
			bean.setnType(7);
			bean.setOnline(true);
		}
		else if(poiDetailInfoBean.m_bOnlinePOI){
			type = 2;
			bean.setPoiId(poiDetailInfoBean.m_lServerPoiId);
			bean.setnType(2);
			bean.setOnline(true);
		}else{
			bean.setOnline(false);
			if(poiDetailInfoBean != null){
				bean.setPoiName(poiDetailInfoBean.m_sStaticName);
				bean.setLat(poiDetailInfoBean.m_nStaticLat);
				bean.setLng(poiDetailInfoBean.m_nStaticLng);
			}
		}
		// The send time is set just before insert, and getReviewByTime uses the bean to read back
		// the stored row that is sent.
		long sendTime = System.currentTimeMillis();
		bean.setSendTime(sendTime);
		bean.setStatus(0);
		SendReviewOperDb.getInstance().insert(bean);
		SendReviewBean tempBean = SendReviewOperDb.getInstance().getReviewByTime(bean);
		if(tempBean != null){
			Utils.writeLog("reviewContent: " + tempBean.getContent() + "  photoString: " + tempBean.getPhotosString(), "reviewPhotoString.txt", Utils.getZipPath());
			// Sends now on wifi, or on any connection when the snapshot traffic setting allows it;
			// the row gets status 1. Otherwise it is stored with status 3 and only listeners are
			// told.
			if(bWifiOk || ( Utils.isNetworkConnected() && SettingUtil.getInstance().getSnapshotTrafficshotShowState() ) ){
				exitActivity(false);
				// Status is set before notifying and updating so listeners and the table see the
				// same value.
				tempBean.setStatus(1);
				RecommendationLogic.getInstance().notificeChange(tempBean);
				SendReviewOperDb.getInstance().updateReviewBean(tempBean);
				SendReviewUtils.sendReview(tempBean, false);
			}else 
			{
				exitActivity(false);

				tempBean.setStatus(3);
				SendReviewOperDb.getInstance().updateReviewBean(tempBean);
				RecommendationLogic.getInstance().notificeChange(tempBean);

			}
		}
	}
	
	private void sendSnapAndPhoto(){
		boolean bWifiOk = Utils.isWifiOk();
		if(!isSending){
			isSending = true;
		}else {
			return ;
		}
		SendSnapshotBean bean = new SendSnapshotBean();
		// Type 201 for photo posts and 202 when bPhoto was cleared by styles 9 and 10.
		bean.setType(bPhoto ? 201 : 202);
		bean.setVideoThumString(videoThum);
		MPoint carPos = CTopWnd.GetCarPosition();
		// selectPosBean is set by the GET_ADDRESS reply or by a picked location; until one of
		// those arrives the current car position is used.
		if(selectPosBean == null){
			selectPosBean = new SelectPosBean();
			selectPosBean.setX(carPos.x);
			selectPosBean.setY(carPos.y);
		}
		bean.setX(selectPosBean.getX());
		bean.setY(selectPosBean.getY());
		// Milliseconds since the epoch, stored as a string.
		bean.setStrTime(""+System.currentTimeMillis());
		bean.setsPhotosString(photoString);
		bean.setUserId(SettingUtil.getInstance().getUserId());
		if(!TextUtils.isEmpty(themeEdit.getText()))
			bean.setSummary(themeEdit.getText().toString().trim());
		if(!TextUtils.isEmpty(textEdit.getText()))
			bean.setContent(textEdit.getText().toString().trim());
		// Inserted before the network check, so the snapshot is stored in every branch below.
		SendServiceOperDB.getInstance().insert(bean);
		
		if(Utils.isNetworkConnected()){
			if(bWifiOk){
				// Reloads the stored copy; if none is found the upload is skipped, but the screen
				// still closes.
				bean = SendServiceOperDB.getLastPhotoBean(bean);
				if(bean != null)
					SocketServiceImp.sendOnlinePoiMoreTimes(bean,new SocketServiceImp.SendServiceCallBack() {
					@Override
					public void callback(String result) {
					}
				});
				exitActivity(false);
			}else if(SettingUtil.getInstance().getSnapshotTrafficshotShowState()){
				bean = SendServiceOperDB.getLastPhotoBean(bean);
				if(bean != null)
					SocketServiceImp.sendOnlinePoiMoreTimes(bean,new SocketServiceImp.SendServiceCallBack() {
					@Override
					public void callback(String result) {
					}
				});
				exitActivity(false);
			}else {
				setResult(27);
				Toast.makeText(mContext, mContext.getString(R.string.sSendAgain), Toast.LENGTH_SHORT).show();
				exitActivity(false);
			}
		}else {
			setResult(27);
			Toast.makeText(mContext, mContext.getString(R.string.sSendAgain), Toast.LENGTH_SHORT).show();
			// With no connection the screen finishes at once, without the keyboard hide and delay
			// of exitActivity.
			finish();
		}
	}
	
	/**
	 * Filled by creatPhotoString just before sending; null when nothing is picked.
	 */
	private String photoString = "";
	private String videoThum = "";
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// At the pick limit every cell opens the preview; below it the last cell opens the picker,
		// passing style, and the others preview at their position.
		if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
			Intent intent = new Intent(ImageTextActivity.this, AlbumPreviewActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("isPreview", true);
            startActivity(intent);
		} else if (position == mGridAdapter.getCount() - 1) {
			Intent intent = new Intent(ImageTextActivity.this, LocalImageListActivity.class);
			intent.putExtra("style", style);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
		}else {
			Intent intent = new Intent(ImageTextActivity.this, AlbumPreviewActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("isPreview", true);
            startActivity(intent);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the shared pick list so the next compose screen starts empty; the files
		// themselves are left in place here.
		Bimp.tempSelectBitmap.clear();
		EventBus.getDefault().unregister(this);
		// Nulling the field keeps a second call from unregistering the same receiver again.
		if(recentEmojiChangedReceiver!=null){
			unregisterReceiver(recentEmojiChangedReceiver);
			recentEmojiChangedReceiver = null;
		}
	}
	@Override
	public void onBackPressed() {
		// Deletes the picked files and sets result 25 before the default back handling finishes
		// the screen.
		Bimp.delSelectFile(Bimp.tempSelectBitmap);
		setResult(25);
		super.onBackPressed();
	}
	
	/**
	 * Receives the verdict from Tools.sendRule; only true leads to send().
	 */
	private SendPhotoUtils.RuleCallBack callBack = new SendPhotoUtils.RuleCallBack(){
		@Override
		public void callback(boolean bSend) {
			if(bSend){
				send();
			}else{
				if(style == 9){
				}				
			}
		}
	};
	
	private void showTipDialog(){
		AlertDialog.Builder buidler = new AlertDialog.Builder(this);
		buidler.setMessage(getString(R.string.sExitNoSaveTip)).setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitActivity(true);
				
			}
		}).setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		buidler.create();	 
		buidler.show();
	}
	
	/**
	 * GET_ADDRESS and MSG_RESIZE share mHandler, so their values must stay distinct.
	 */
	private final int GET_ADDRESS = 3;
	private final int SEND_RECOMMENDATION = 1;
	private final int SEND_REPLY = 2;
	/**
	 * Built on the main thread at field initialisation, so its messages run on the main thread and
	 * may change views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// For MSG_RESIZE obj is null, which the String cast accepts.
			String title = (String) msg.obj;
			switch (msg.what) {
			case GET_ADDRESS:
				if (msg.obj != null) {
					title = msg.obj.toString();
					// The address becomes the location name, and the coordinates come from mPoint
					// read on zorroHandler's thread.
					if(selectPosBean == null){
						selectPosBean = new SelectPosBean();
					}
					selectPosBean.setName(title);
					if(mPoint != null){
						selectPosBean.setY(mPoint.y);
						selectPosBean.setX(mPoint.x);
					}
					locationText.setText(mContext.getString(R.string.sCurrentGPS) + ": " + title);
				}
				break;

			// Panel hidden: BIGGER hides the scroll view except in landscape, SMALLER shows it and
			// keeps the panel hidden. Panel shown: only SMALLER (keyboard opened) changes
			// anything, showing the scroll view and hiding the panel.
			case MSG_RESIZE:
			{
				if (!momentExpressionView.isShown()) {
					if(msg.arg1 == BIGGER){
						disableTouchScrollView.setVisibility(View.GONE);
						if(Tools.isLandscape(ImageTextActivity.this)){
							disableTouchScrollView.setVisibility(View.VISIBLE);
						}
					}else {
						disableTouchScrollView.setVisibility(View.VISIBLE);
						momentExpressionView.setVisibility(View.GONE);
					}
				}else {
					if(msg.arg1 == SMALLER){
						disableTouchScrollView.setVisibility(View.VISIBLE);
						momentExpressionView.setVisibility(View.GONE);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the field can scroll, the parent may not intercept the gesture; ACTION_UP releases
		// it. Returning false leaves normal handling to the EditText.
		if(v.getId() == com.synoria.buz.R.id.text_edit) {
            if (canVerticalScroll(textEdit)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
		return false;
	}
	private boolean canVerticalScroll(EditText editText) {
		//滚动的距离
	    int scrollY = editText.getScrollY();
	    //控件内容的总高度
	    int scrollRange = editText.getLayout().getHeight();
	    //控件实际显示的高度
	    int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
	    //控件内容总高度与实际显示高度的差值
	    int scrollDifference = scrollRange - scrollExtent;
	    // Example: content 900 px tall in a 600 px field gives 300, so a scroll is possible; equal
	    // heights give 0 and return false.
	    if (scrollDifference == 0) {
	        return false;
	    }
	    // Any offset above 0 counts as scrollable; at offset 0 the field needs content taller than
	    // itself by more than 1 px, so shorter content returns false.
	    return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}
	@Subscribe
	public void onEventMainThread(SelectPosBean pos){
		// A picked location replaces any address from GET_ADDRESS and switches the row to its
		// selected icon and theme colour, falling back to blue.
		if(pos != null){
			selectPosBean = pos;
			locationText.setText(selectPosBean.getName());
			deleteLocation.setVisibility(View.GONE);
			TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity)mContext);
				locationText.setTextColor(typeArrayed.getColor(98,Color.BLUE));
			// The TypedArray from the theme must be recycled after reading the colour.
			typeArrayed.recycle();
			locationImgSelected.setVisibility(View.VISIBLE);
			locationImg.setVisibility(View.GONE);
		}
		// Resets the global state even for a null event, ending the picking mode set by the
		// add-location click.
		SynoriaApplication.currState = Consts.STATE_DEFAULT;
	}
	private boolean isExperience = false;
	private float downY;
	/**
	 * Inserts expression spans built on the worker thread at the current cursor, on the main
	 * thread.
	 */
	private Handler editHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_EDIT:
				final SpannableString spannableString = (SpannableString) msg.obj;
				textEdit.getText().insert(textEdit.getSelectionStart(), spannableString);
				break;
			}

		}
	};

	/**
	 * Tells the nickname callback in getIntentData whether initData has already run.
	 */
	private boolean isInitData = false;

	private View.OnTouchListener listTouchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touch down records the Y position and hides the keyboard; a move of more than 2 dp
			// from there hides it again. Returning false lets the grid still scroll and handle
			// clicks.
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					downY =  event.getY();
					Tools.hideKeyBoard(mContext);
					break;
				case MotionEvent.ACTION_MOVE:
					float moveY = event.getY();
					float disY = moveY - downY;
					if ( (Math.abs(disY) > Tools.dp2Px(ImageTextActivity.this, 2.0f))) {
						Tools.hideKeyBoard(mContext);
					}
					break;
				default:
					break;
			}
			return false;
		}
		
	};
}
