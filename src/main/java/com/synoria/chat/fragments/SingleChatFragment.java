/*
 * Displays a one-to-one chat with a single peer in a support-library Fragment, and lets the user
 * send messages and set the chat's background image. Message history is read off the UI thread
 * into a SingleChatAdapter on a ListView. The list jumps to its end after loading unless the user
 * has scrolled away, which the isScroll flag tracks. Text, voice, image and share messages go
 * through ChatLogic, while video and file messages are written straight into ChatOperDb with a
 * session update. A long press on the list opens a dialog that changes a background image for this
 * chat or for all chats, kept in static SynoriaApplication.backMap and a background directory.
 * Arguments must be read before the views are built, because the adapter needs isFromNavi and the
 * background lookup needs both user ids.
 */
package com.synoria.chat.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.synoria.buz.R;
import com.synoria.chat.adapters.SingleChatAdapter;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.FileUtil;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Bimp;
import com.lidroid.xutils.BitmapUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.chat.utils.Const;

public class SingleChatFragment extends Fragment implements View.OnClickListener{
	private static Field mFlingEndField;
	private static Method mFlingEndMethod;

	static {
		mFlingEndField = null;
		mFlingEndMethod = null;
		try {
			// Looks up AbsListView's private fling runnable field and its endFling method once per
			// class load. If any step throws, mFlingEndMethod stays null, and stop() then does
			// nothing.
			mFlingEndField = AbsListView.class
					.getDeclaredField("mFlingRunnable");
			mFlingEndField.setAccessible(true);
			mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod(
					"endFling");
			mFlingEndMethod.setAccessible(true);
		} catch (Exception e) {
			mFlingEndMethod = null;
		}
	}

	/**
	 * Ends a running fling by calling endFling on this list's fling runnable through reflection.
	 * Exceptions from the call are caught and ignored, so a list with no active runnable is left
	 * as it is.
	 */
	public void stop(ListView list) {
		if (mFlingEndMethod != null) {
			try {
				mFlingEndMethod.invoke(mFlingEndField.get(list));
			} catch (Exception e) {
			}
		}
	}
    public void setHideMoreClickListener(SingleHideMoreClickListener singleHideMoreClickListener){
    	this.singleHideMoreClickListener = singleHideMoreClickListener;
    }
    /**
     * Cancels the pending long-press timer started in the touch listener, so the background dialog
     * will not open.
     */
    public void clearTimer(){
    	if (timer!=null) {
			timer.cancel();
			timer = null;
		}
    }
	@Override
	public void onClick(View v) {
	}

	public void setSingleEditTextCallback(SingleEditTextCallback singleEditTextCallback){
		this.singleEditTextCallback = singleEditTextCallback;
	}
	private ListView lv_chatlist;
	private List<ChatMsgBean> mList;
	private SingleChatAdapter mAdapter;
	private Context context;
	private View footerView;
	private long mineId;
	private long toUserId;
	private String toUserNickname;
	private SingleListViewScrollCallBack listViewScrollCallBack;
	private SingleEditTextCallback singleEditTextCallback;
	private LinearLayout input;
	private ViewTreeObserver input_vto;
	private ImageView img_back;
	/**
	 * Directory holding chat background images, taken from Tools in onCreateView.
	 */
	private String backgroundpath;
	private File background_file;
	private File all_back_file;
	/**
	 * Background in effect for this chat. It holds a file path, the marker "delete" after the user
	 * removes it, or "" after deletion in the dialog.
	 */
	private String backPath;
	private boolean bShowTitle;
	private SingleHideMoreClickListener singleHideMoreClickListener;
	private DialogUtil dialog;
	private boolean isFromNavi;
	/**
	 * Filled by a background thread started in getArgumentsData. Until that thread finishes, the
	 * field keeps its default false, so the send methods that check it show the not-allowed toast.
	 */
	boolean isCanChat;
	/**
	 * Set by initData, so onActivityCreated does not start a second load.
	 */
	private boolean isLoaded = false;
	private String delete_all_back = "delete_all_back";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only if nothing has been loaded yet and the fragment is currently visible to the
		// user.
		if (!isLoaded&&getUserVisibleHint()) {
			initData(true);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// backgroundpath must be set first, because both File fields below are built from it.
		backgroundpath = Tools.getChatBackgroundPath(context);
		background_file = new File(backgroundpath);
		all_back_file = new File(backgroundpath,"chat_all_background.jpeg");
		// Reads toUserId, mineId and isFromNavi, which initView and initBackground depend on, so
		// it must run before them.
		getArgumentsData();
		View view = inflater.inflate(R.layout.activity_single_chat, null);
		initView(view);
		initBackground();
		return view;
	}
	/**
	 * Clears the notification for this peer, whose id is cast to int, then loads the conversation
	 * on an AsyncTask. The worker thread assigns mList, and onPostExecute hands the list to the
	 * adapter on the UI thread. mAdapter must already exist, so this runs only after onCreateView.
	 */
	public void initData(boolean downwardScroll)
	{
		Tools.cancelNotification(((int)toUserId), SynoriaApplication.getInstance());
		isLoaded = true;
		new AsyncTask<String, Void, List<ChatMsgBean>>() {

			@Override
			protected List<ChatMsgBean> doInBackground(String... params) {
				mList = ChatLogic.getInstance().getChatMsgList(toUserId, mineId);
				return mList;
			}

			@Override
			protected void onPostExecute(List<ChatMsgBean> result) {
				super.onPostExecute(result);
				mAdapter.setData(mList);
				// Selects the last row only while the user has not scrolled away from the end.
				// Sending or clearing resets isScroll to false.
				if (!isScroll) {
					lv_chatlist.setSelection(mList.size() - 1);
				}

			}

		}.execute("hkjshk");
	}
	/**
	 * Reports whether the list's last row is fully shown. An absent or empty adapter counts as
	 * shown. With 20 rows, lastItemPosition is 19, so a last visible position of 18 or 19
	 * qualifies. The child index is the distance from the first visible position, capped at
	 * childCount - 1. The method then compares that child's bottom with the list's own
	 * getBottom().
	 */
	protected boolean isLastItemVisible(ListView listView) {
		final Adapter adapter =  listView.getAdapter();
		
		if (null == adapter || adapter.isEmpty()) {

		
		return true;

		}


		final int lastItemPosition = adapter.getCount() - 1;

		final int lastVisiblePosition = listView.getLastVisiblePosition();


		if (lastVisiblePosition >= lastItemPosition - 1) {

		final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();

		final int childCount = listView.getChildCount();

		final int index = Math.min(childIndex, childCount - 1);

		final View lastVisibleChild = listView.getChildAt(index);

		if (lastVisibleChild != null) {

		return lastVisibleChild.getBottom() <= listView.getBottom();

		}

		}


		return false;
		}

	/**
	 * Requires arguments to be set, because getArguments() is used without a null check. A missing
	 * toUserId becomes -1.
	 */
	private void getArgumentsData() {
		Bundle bundle = getArguments();
		toUserId = bundle.getLong("toUserId", -1);
		toUserNickname = bundle.getString("toUserNickname");
		mineId = SettingUtil.getInstance().getUserId();
		bShowTitle = bundle.getBoolean("bShowTitle");
		isFromNavi = bundle.getBoolean("isFromNavi");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				isCanChat = ContactLogic.getInstance().isCanChat(toUserId);				
			}
		}).start();


	}
	/**
	 * The backMap key is the sum of the two user ids; for example, mineId 100 and toUserId 25 give
	 * key 125. A per-chat path that is a real file wins. Otherwise the shared all-chats image is
	 * used if it exists. A stored "delete" marker overrides both, so the shared image is not shown
	 * after the user removed this chat's background.
	 */
	public void initBackground()
	{
		String deleteBackPath = SynoriaApplication.backMap.get(mineId+toUserId);
		backPath =  SynoriaApplication.backMap.get(mineId+toUserId);
		if (Tools.isFile(backPath)) {
		} else {
			if (Tools.isFile(all_back_file)) {
				backPath = all_back_file.getAbsolutePath();
			} 
		}
		if (deleteBackPath!=null&&deleteBackPath.equals("delete")) {
			backPath = deleteBackPath;
		}
	}
	@SuppressLint("NewApi")
	private void initView(View view) {
		input = (LinearLayout) getActivity().findViewById(R.id.ll_input);
		img_back = (ImageView) getActivity().findViewById(R.id.img_back);// 聊天界面背景
		img_back.setVisibility(View.VISIBLE);

		lv_chatlist = (ListView) view.findViewById(R.id.lv_chatlist);
		footerView=LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_footer_view, null);
		// The footer is added before setAdapter, so the list wraps the adapter together with the
		// footer.
		lv_chatlist.addFooterView(footerView);
		mAdapter = new SingleChatAdapter(context,
				mList,isFromNavi);
		lv_chatlist.setAdapter(mAdapter);
		clickListener();

	}
	// posts a selection of the list's end so it runs after layout
	public void scrollMyListViewToBottom() {
		lv_chatlist.post(new Runnable() {
			@Override
			public void run() {
				// mAdapter.getCount() excludes the footer, so this position is the footer row just
				// after the last message.
				lv_chatlist.setSelection(mAdapter.getCount());
			}
		});
	}
	/**
	 * Unlike scrollMyListViewToBottom, this first ends any fling, so a running fling cannot move
	 * the list after the selection is applied.
	 */
	public void selectListViewBottom(){
		stop(lv_chatlist);
		lv_chatlist.post(new Runnable() {
			@Override
			public void run() {
				lv_chatlist.setSelection(mAdapter.getCount());
			}
		});
	}
	
	private void clickListener() {
		// When the adapter reports a real-time location tap, this joins the location share and
		// then opens MapActivity with the realtimeloc extra.
		mAdapter.setRealTimeLocationCallback(new SingleChatAdapter.RealTimeLocationCallback() {
			
			@Override
			public void realtime() {
				confirmRealTimeLocation();
				Intent toMapIntent = new Intent(context,MapActivity.class);
				toMapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				toMapIntent.setAction(Intent.ACTION_MAIN);
				toMapIntent.putExtra("realtimeloc", true);
				context.startActivity(toMapIntent);
			}
		});
		// Detects a long press by hand. A Timer starts on touch-down, movement or lift cancels it,
		// and its task posts through mHandler because it fires on the Timer's own thread.
		// Returning false leaves scrolling and clicks to the ListView.
		lv_chatlist.setOnTouchListener(new View.OnTouchListener() {


			@Override
			 public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()){
							case MotionEvent.ACTION_DOWN:
								startX = event.getX();
								startY = event.getY();
								// a press held for 500 ms opens the background dialog
								timer=new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										mHandler.sendEmptyMessage(EDIT_DIALOG);
									}
								}, 500);
								break;
							case MotionEvent.ACTION_UP:
								if(timer!=null){
									timer.cancel();
									timer = null;
								}
								break;
							case MotionEvent.ACTION_MOVE:
								// Moving more than 10 px from the press point cancels the pending
								// dialog. A move of 6 px by 8 px is exactly 10 px, so it does not
								// cancel.
								if (Math.sqrt((event.getX()-startX)*(event.getX()-startX)+(event.getY()-startY)*(event.getY()-startY))>10) {
									if (timer!=null) {
										timer.cancel();
										timer = null;
									}
								}
								// Runs on every move event, so listViewScrollCallBack must be set
								// before the user touches the list.
								listViewScrollCallBack.scrollBack();
								break;
							}

				return false;
			}
		});
		lv_chatlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Marks the list as scrolled away whenever the last visible index is not the end.
				// For example, first 3 plus 10 visible out of 20 gives 13, not 20. Nothing here
				// sets isScroll back to false.
				if(firstVisibleItem+visibleItemCount != totalItemCount ){
					isScroll = true;
				}
				// A height of 0 means the list has not been laid out yet, so the jump to the
				// bottom is posted to run later.
				if (lv_chatlist.getHeight()==0) {
					scrollMyListViewToBottom();
				}
			}
		});
	}
	/**
	 * The cancel ids come from editBackground and depend on which background files exist.
	 */
	private void showDialog(DialogUtil dialog,int[] cancel){
		dialog.showDialog(cancel,new DialogUtil.DialogCallback(){

			@SuppressLint("NewApi")
			@Override
			public void onClickBack(int resId) {
				switch (resId) {
				// Removes every stored background image and every per-chat path, then clears the
				// view.
				case R.id.delete_all:
					FileUtil.deleteAllFiles(new File(backgroundpath));
					SynoriaApplication.backMap.clear();
					img_back.setImageDrawable(null);
					dialog.dismiss();
					break;
				case R.id.set_tv:
					Intent intent = new Intent(context,
							LocalImageListActivity.class);
					intent.putExtra("type", 1);
					// Limits the image picker to one selection. onActivityResult restores the
					// limit to 4.
					Bimp.CAN_ADD_MAX_COUNT = 1;
					startActivityForResult(intent,EDIT_BACKGROUND);
					dialog.dismiss();
					break;
				case R.id.set_all:
					Intent all_back_intent = new Intent(context,
							LocalImageListActivity.class);
					all_back_intent.putExtra("type", 1);
					Bimp.CAN_ADD_MAX_COUNT = 1;
					startActivityForResult(all_back_intent,EDIT_ALL_BACKGROUND);
					dialog.dismiss();
					break;
				case R.id.delete_ll:
					// The shared all-chats file is kept on disk. The "delete" marker only stops it
					// from being used for this chat.
					if (!backPath.contains("chat_all_background")) {
						Tools.deleteFile(backPath);
					}
					SynoriaApplication.backMap.put(mineId+toUserId, "delete");
					backPath = "";
					img_back.setImageDrawable(null);
					dialog.dismiss();
					break;
				case R.id.cancel_tv:
					dialog.dismiss();
					break;

				default:
					break;
				}
			}});
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==Activity.RESULT_CANCELED){
			Bimp.CAN_ADD_MAX_COUNT = 4;
			return;
		}
		File background_file = null;
		Bitmap background_bit = null;
		Drawable drawable = null;
		switch (requestCode) {
		case EDIT_BACKGROUND:
			background_file = setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
			if (background_file.exists()) {
				background_bit = BitmapFactory.decodeFile(background_file.getAbsolutePath());
				drawable = new BitmapDrawable(background_bit);
				img_back.setImageDrawable(drawable);
				backPath = background_file.getAbsolutePath();
			}

			Bimp.CAN_ADD_MAX_COUNT = 4;
			Bimp.tempSelectBitmap.clear();
			break;
		case EDIT_ALL_BACKGROUND:
			File all_back_file = setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
			if (all_back_file.exists()) {
				background_bit = BitmapFactory.decodeFile(all_back_file.getAbsolutePath());
				drawable = new BitmapDrawable(background_bit);
				img_back.setImageDrawable(drawable);
				backPath = all_back_file.getAbsolutePath();
			}

			Bimp.CAN_ADD_MAX_COUNT = 4;
			Bimp.tempSelectBitmap.clear();
			// setAllBackground already emptied the directory, so the per-chat map entries and
			// database rows are dropped to match.
			SynoriaApplication.backMap.clear();
			ChatBackgroundOperDb.getInstance().deleteAllBackground();
			break;
		default:
			break;

		}

	}

	/**
	 * Empties the whole background directory, including per-chat images, before writing the shared
	 * image as chat_all_background.jpeg.
	 */
	private File setAllBackground(String path) {
		FileUtil.deleteAllFiles(new File(backgroundpath));
		File bitmapFile = new File(backgroundpath,"chat_all_background.jpeg");
		BitmapUtils.generateMiddleBmp(path, bitmapFile.getAbsolutePath(), 1024, 70);
		return bitmapFile;
	}

	/**
	 * Stores the image as "<sum of ids>.jpeg", for example 125.jpeg, and records that path in
	 * backMap under the same key that initBackground reads.
	 */
	private File setBackground(String path) {
		long id = mineId + toUserId;
		File bitmapFile = new File(backgroundpath,id + ".jpeg");
		BitmapUtils.generateMiddleBmp(path, bitmapFile.getAbsolutePath(), 1024,70);
		SynoriaApplication.backMap.put(id, bitmapFile.getAbsolutePath());
		return bitmapFile;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private final int INIT_BG = 1;
	public final int EDIT_DIALOG = 2;
	/**
	 * Request codes that tell onActivityResult whether the pick was for this chat or for all
	 * chats.
	 */
	private final int EDIT_BACKGROUND = 305;
	private final int EDIT_ALL_BACKGROUND = 306;
	private final int REAL_TIME_LOC_HANDLER = 301;
	/**
	 * Bound to the looper of the thread that constructs the fragment. The long-press TimerTask
	 * sends EDIT_DIALOG here, so editBackground runs on that thread and not on the Timer thread.
	 * Other message codes fall through to the default case.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDIT_DIALOG:
				editBackground();
				break;
			default:
				break;
			}
		}
	};
	boolean isLongClickModule = false;
	/**
	 * Click listeners that require singleHideMoreClickListener to be set before a click.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			singleHideMoreClickListener.hideMoreClickListen();
		}
	};
	/**
	 * The long-click listeners return false, so the event is not consumed.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return false;
		}
	};
	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			singleHideMoreClickListener.hideMoreClickListen();
		}
	};

	/**
	 * Builds the bottom dialog and chooses which ids go into the array passed to showDialog.
	 * delete_ll is included when backPath is a real file. delete_all is included when the
	 * background directory holds any file, and both are included when both hold. With no files at
	 * all, the array is empty.
	 */
	private void editBackground() {
		int[] cancel = new int[] { R.id.set_tv, R.id.set_all, R.id.delete_ll,
				R.id.delete_all, R.id.cancel_tv };
		dialog = new DialogUtil(context, R.layout.editbackground_dialog, cancel, Gravity.BOTTOM, 0, 0, 0, 0);
		int[] dismiss = new int[] {};
		if (Tools.isFile(backPath)) {
			dismiss = new int[] { R.id.delete_ll };
		}
		// The isDirectory check comes first, so listFiles is called only on a directory.
		if (background_file.isDirectory()&&background_file.listFiles().length>0) {
			dismiss = new int[] { R.id.delete_all, };
			if (Tools.isFile(backPath)) {
				dismiss = new int[] { R.id.delete_ll, R.id.delete_all, };
			}
		}
		showDialog(dialog,dismiss);
	}
	/**
	 * Trims the text and refuses blank input, so "   " shows the no-blank toast. Resetting
	 * isScroll lets the next load jump to the newest message.
	 */
	public void sendMsg(String content) {
		if(isCanChat){
			String textHint = content.trim();
			if(!textHint.isEmpty()){
				isScroll = false;
				ChatLogic.getInstance().sendMsgText(toUserId, toUserNickname, textHint);
			}else {
				Tools.showToast(com.dorlanor.R.string.sChatNoBlankMassage);			
			}
		}else {
			Tools.showToast(com.dorlanor.R.string.sNotAllowedChat);			
		}
	}

	public void sendShareAppMsg(String content) {
		if(isCanChat){
			isScroll = false;
			ChatLogic.getInstance().sendShareAppMsg(context, content, toUserId, toUserNickname);
		}else {
			Tools.showToast(com.dorlanor.R.string.sNotAllowedChat);			
		}
	}


	public void sendVoice(String path, long second) {
		if(isCanChat){
			isScroll = false;
			try {
				// The voice file is sent as "amr" with its length in seconds. Failures are only
				// printed.
				ChatLogic.getInstance().sendMsgVoice(toUserId, toUserNickname, "amr", path, second);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			Tools.showToast(com.dorlanor.R.string.sNotAllowedChat);			
		}
	}


	public void sharePoi(String content) {


		ChatLogic.getInstance().sendSharePoiMsg(toUserId, toUserNickname, content);

	}

	/**
	 * Images are sent one by one through sendImg. Videos become local message rows with an empty
	 * videoUrl, a success status and a packet id from getMessageBean, and they are inserted as one
	 * batch. The session is updated once with the video label when at least one video is present.
	 */
	public void sendImgOrVideo(List<ImageItem> selectBitmap) {
		if(isCanChat){
			isScroll = false;

			List<ChatMsgBean> videos = new ArrayList<ChatMsgBean>();
			for (int i = 0; i < selectBitmap.size(); i++) {
				if (selectBitmap.get(i).isVideo()) {
					ChatMsgBean ChatMsgBean = ChatLogic.getInstance().getChatInfoTo(toUserId,toUserNickname,"","msg_type_video");
					long time = DateUtils.getCurrTime();
					ChatMsgBean.setTime(time);
					String tmpPath = selectBitmap.get(i).getZipPath();
					long videoDuration=selectBitmap.get(i).getVideoDuration();
					// When the picker gave no thumbnail, one is taken from the compressed video at
					// zip path and saved in the cache under a timestamped "thumb_" name.
					if (selectBitmap.get(i).getVideoThumbPath() == null) {
						Bitmap videoThumbBitmap = BitmapTools.getVideoThumbnail(tmpPath, 2);
						String VideoThumbPath = Tools.getCachePicPath(context)+"thumb_" + System.currentTimeMillis() + ".jpeg";
						BitmapTools.compressBitmap2File(videoThumbBitmap,VideoThumbPath,50);
						ChatMsgBean.setMediaThumbNativePath(VideoThumbPath);
					} else {

						ChatMsgBean.setMediaThumbNativePath(selectBitmap.get(i).getVideoThumbPath());
					}
					ChatMsgBean.setMediaNativePath(tmpPath);
					JSONObject messageObject=new JSONObject();
					File tmpFile=new File(tmpPath);
					// Stays 0 when the file is missing, so videoSize is recorded as 0.
					long tmpFileLen=0;
					if (tmpFile!=null && tmpFile.exists()) {
						tmpFileLen=tmpFile.length();
					}
					try {
						messageObject.put("videoDuration", videoDuration);
						messageObject.put("videoSize", tmpFileLen);
						messageObject.put("videoUrl", "");
						messageObject.put("width", selectBitmap.get(i).getWidth());
						messageObject.put("height", selectBitmap.get(i).getHeight());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ChatMsgBean.setContent(messageObject.toString());
					org.jivesoftware.smack.packet.Message message = getMessageBean("","msg_type_video");
					ChatMsgBean.setMessageId(message.getPacketID());
					ChatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
					videos.add(ChatMsgBean);
				} else {
					sendImg(selectBitmap.get(i));
				}

			}
			if (videos!=null&&videos.size()>0) {
				ChatOperDb.getInstance().insertChatMsgs(videos);
				updateSession(toUserId, toUserNickname, "msg_type_text", SynoriaApplication.getInstance().getString(com.dorlanor.R.string.sChatVideo));
			}
		}else {
			Tools.showToast(com.dorlanor.R.string.sNotAllowedChat);			
		}
	}

	public void sendImg(ImageItem imagePath) {
		if(isCanChat){
			isScroll = false;
			ChatLogic.getInstance().sendMsgImg(toUserId, toUserNickname, imagePath);
		}else {
			Tools.showToast(com.dorlanor.R.string.sNotAllowedChat);			
		}

	}

	/**
	 * The start body records this peer in the shared real-time fields, adds the user's own id at
	 * most once, and opens the map. The end body cancels the shared polling timer, clears the id
	 * list and resets realTimeLocId to 0. Every body, including other values, is then forwarded to
	 * ChatLogic.
	 */
	public void sendRealTimeLocation(String msgBody) {
		if (msgBody.equals("real_time_location_start")) {
			mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER, true));

			if (Constant.bInitNavSystem) {
				PositionLogic.enterChatShareLocation(context);
			}
			SynoriaApplication.realTimeLocId = toUserId;
			SynoriaApplication.realTimeNickName = toUserNickname;
			SynoriaApplication.realTimeLocType = "singlechat";
			
			if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())) {
				SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
			}
			
			Intent toMapIntent = new Intent(context,MapActivity.class);
			toMapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			toMapIntent.setAction(Intent.ACTION_MAIN);
			toMapIntent.putExtra("realtimeloc", true);
			startActivity(toMapIntent);
		}
		if (msgBody.equals("real_time_location_end")) {
			if (SynoriaApplication.timer!=null) {
				SynoriaApplication.timer.cancel();
				SynoriaApplication.timer = null;
			}
			if (SynoriaApplication.getInstance().userIds != null) {
				SynoriaApplication.getInstance().userIds.clear();
			}
			SynoriaApplication.realTimeLocId = 0;
			mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER, false));
			if (Constant.bInitNavSystem) {
				PositionLogic.exitChatShareLocation();
			}
		}
		ChatLogic.getInstance().sendRealTimeLocation(msgBody, toUserId, toUserNickname, null);
	}
	/**
	 * Accepts an incoming share. Unlike sendRealTimeLocation, it starts the position polling timer
	 * that the end branch cancels, and it leaves opening the map to its caller.
	 */
	public void confirmRealTimeLocation() {
		
		if (Constant.bInitNavSystem) {
			PositionLogic.enterChatShareLocation(context);
		}
		SynoriaApplication.realTimeLocId = toUserId;
		SynoriaApplication.realTimeNickName = toUserNickname;
		SynoriaApplication.realTimeLocType = "singlechat";
		if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())) {
			SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
		}
		SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
		ChatLogic.getInstance().confirmRealTimeLocation("real_time_location_start", toUserId, toUserNickname, null);
	}
	/**
	 * Stores a single video as a local row, like the batch path in sendImgOrVideo. It uses the
	 * item's source path and its given thumbnail instead of the zip path.
	 */
	public void sendVideo(ImageItem imagePath) {

		ChatMsgBean ChatMsgBean = ChatLogic.getInstance().getChatInfoTo(toUserId,toUserNickname,"","msg_type_video");
		long time = DateUtils.getCurrTime();
		ChatMsgBean.setTime(time);
		Debuglog.i("sendVideoTime", "sendVideo=" + DateUtils.getCurrTime());
		ChatMsgBean.setMediaNativePath(imagePath.getSourcePath());
		ChatMsgBean.setMediaThumbNativePath(imagePath.getVideoThumbPath());
		JSONObject messageObject=new JSONObject();
		File tmpFile=new File(imagePath.getSourcePath());
		long tmpFileLen=0;
		if (tmpFile!=null && tmpFile.exists()) {
			tmpFileLen=tmpFile.length();
		}
		try {
			messageObject.put("videoDuration", imagePath.getVideoDuration());
			messageObject.put("videoSize", tmpFileLen);
			messageObject.put("videoUrl", "");
			messageObject.put("width", imagePath.getWidth());
			messageObject.put("height", imagePath.getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ChatMsgBean.setContent(messageObject.toString());
		org.jivesoftware.smack.packet.Message mesgBean = getMessageBean("","msg_type_video");
		ChatMsgBean.setMessageId(mesgBean.getPacketID());
		ChatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
		ChatOperDb.getInstance().insertChatMsg(ChatMsgBean);
		updateSession(toUserId, toUserNickname, "msg_type_text", SynoriaApplication.getInstance().getString(com.dorlanor.R.string.sChatVideo));
	}

	/**
	 * Records a file message locally as sent. If the file does not exist, the content stays "{}"
	 * with no size or name.
	 */
	public void sendFile(String path) {
		ChatMsgBean ChatMsgBean = ChatLogic.getInstance().getChatInfoTo(toUserId,toUserNickname,"","msg_type_file");
		long time = DateUtils.getCurrTime();
		ChatMsgBean.setTime(time);
		ChatMsgBean.setMediaNativePath(path);
		JSONObject messageObject=new JSONObject();
		File tmpFile=new File(path);
		if (tmpFile!=null && tmpFile.exists()) {
			try {
				messageObject.put("fileSize", tmpFile.length());
				messageObject.put("fileName", Tools.getFileFormatName(path));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ChatMsgBean.setContent(messageObject.toString());
		org.jivesoftware.smack.packet.Message mesgBean = getMessageBean("","msg_type_file");
		ChatMsgBean.setMessageId(mesgBean.getPacketID());
		ChatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
		ChatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
		ChatOperDb.getInstance().insertChatMsg(ChatMsgBean);
		updateSession(toUserId, toUserNickname, "msg_type_text", SynoriaApplication.getInstance().getString(com.dorlanor.R.string.Files));
	}
	/**
	 * Writes the conversation summary with the peer as sender and the current user as receiver,
	 * sets the unread count to 0, and marks it as a "chat" type.
	 */
	void updateSession(long toUserId, String toUserNickName, String type,String str) {
		ChatSessionBean sessionBean = new ChatSessionBean();
		sessionBean.setFromUserId(toUserId);
		sessionBean.setFromUserNickName(toUserNickName);
		sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
		sessionBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
		sessionBean.setNotReadCount(0);
		sessionBean.setContent(str);
		sessionBean.setTime(DateUtils.getCurrTime());
		sessionBean.setType(type);
		sessionBean.setChatType("chat");

		ChatOperDb.getInstance().insertOrUpdateSession(sessionBean);
	}
	/**
	 * Builds a Smack message whose packet id is the local message id. The body is set only for
	 * non-empty text, and a missing avatar URL is sent as an empty string.
	 */
	private org.jivesoftware.smack.packet.Message getMessageBean(String s, String msgType) {

		org.jivesoftware.smack.packet.Message mesg = new org.jivesoftware.smack.packet.Message();
		if (!TextUtils.isEmpty(s)) {
			mesg.setBody(s);
		}
		mesg.setProperty("msgType", msgType);
		mesg.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());

		String imgUrl =SettingUtil.getInstance().getUserImgUrl();
		if (TextUtils.isEmpty(imgUrl)) {
			imgUrl = "";
		}
		mesg.setProperty("fromImgUrl", imgUrl);

		return mesg;

	}
	public interface SingleEditTextCallback{
		void editTextCallback(String s);
	}
	public interface SingleHideMoreClickListener{
		void hideMoreClickListen();
	}
	public interface SingleListViewScrollCallBack{
		void scrollBack();
	}
	public void setListViewScrollCallBack(SingleListViewScrollCallBack listViewScrollCallBack){
		this.listViewScrollCallBack = listViewScrollCallBack;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the background dialog against the current activity, so it stays anchored at the
		// bottom after a configuration change.
		if (dialog!=null) {
			dialog.initdialog(getActivity(),  Gravity.BOTTOM, 0, 0, 0, 0);
		}
	}



	/**
	 * Clears the loaded list in place only if it holds messages, then refreshes the adapter and
	 * resets isScroll.
	 */
	public void clearChatList() {
		if (mList!=null&&mList.size()>0) {
			mList.clear();
			if (mAdapter!=null) {
				mAdapter.notifyDataSetChanged();
				isScroll = false;
			}
		}
	}


	private boolean isScroll;

	
	public void updateMsg(ChatMsgBean msg){
		// Passes on only messages whose sender id equals the current peer; messages from other
		// chats are ignored.
		if (msg.getFromUserId()==toUserId) {
			mAdapter.updateMsg(msg);
		}
	}
	public void insertMsg(ChatMsgBean msg) {
		if (msg.getFromUserId()==toUserId) {
			mAdapter.insertMsg(msg);
		}
	}
    public void initdialog(){
    	mAdapter.initShareAppDialog();
    }
	/**
	 * Uses the same ChatLogic call as sharePoi.
	 */
	public void shareBoobuzMsg(String content) {


		ChatLogic.getInstance().sendSharePoiMsg(toUserId, toUserNickname, content);
	}

	public void sendHotelListMsg(String content) {

		ChatLogic.getInstance().sendHotelList(toUserId, toUserNickname, content);

	}
	/**
	 * Touch-down point for the move threshold, and the pending long-press timer, which is null
	 * when no press is waiting.
	 */
	float startX,startY;
	Timer timer;
}
