/*
 * Shows one group-chat room's messages in a list, loads them from storage off the main thread, and
 * sends text, voice, image, video, file, share and real-time-location messages through
 * MultiChatLogic or straight into MultiChatOperDb. onCreateView reads the session from the
 * arguments, builds the list, and works out the background path; onActivityCreated loads messages
 * once, and only while the fragment is visible. A 500 ms press on the list opens a background
 * dialog, and onActivityResult writes the picked image into the background folder. Per-chat
 * background choices go into SynoriaApplication.backMap under the key mineId + roomID. Hosts must
 * call setListViewScrollCallBack and setHideMoreClickListener before touches reach the list,
 * because both listeners are called without null checks.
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
import android.provider.MediaStore;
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
import com.synoria.chat.adapters.MultiChatAdapter;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.FileUtil;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.MultiChatOperDb;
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

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.chat.utils.Const;

/**
 * Expects arguments holding a serializable "ChatSessionBean" plus the booleans "bShowTitle" and
 * "isFromNavi"; the hosting activity's layout must contain ll_input and img_back.
 */
public class MultiChatFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private ListView lv_chatlist;
	private ImageView img_back;
	private MultiChatAdapter mAdapter;
	private View footerView;
	private Intent intent;
	private DialogUtil dialog;
	private ChatDbChangeReceiver dbChangeReceiver;
	private RealTimeLocTipCancelListener realTimeLocTipCancelListener;
	/**
	 * Called on every ACTION_MOVE touch event on the list, so the host learns that the user is
	 * dragging.
	 */
	public interface MultiListViewScrollCallBack{
		void scrollBack();
	}
	private MultiListViewScrollCallBack listViewScrollCallBack;
	/**
	 * Added to mineId to form the backMap key and the per-chat background file name; for example,
	 * mineId 10 and roomID 7 give key 17 and the file 17.jpeg.
	 */
	private long roomID;
	/**
	 * True while onScroll sees that the last row is not in the visible range; when false, initData
	 * jumps to the newest message after loading, and each send method clears it so the next reload
	 * follows the new message.
	 */
	private boolean isScroll;
	private boolean bShowTitle;
	private boolean isFromNavi;
	private long mineId;
	private long toUserId;
	/**
	 * Path of the background in use; it can also hold the marker "delete" or an empty string after
	 * the user removes the background.
	 */
	private String backPath;
	private String backgroundpath;
	private File background_file, all_back_file;
	private String delete_all_back = "delete_all_back";
	private final int INIT_BG = 1;
	public final int EDIT_DIALOG = 2; // edit background dialog
	private final int REAL_TIME_LOC_HANDLER = 301;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; the long-press timer thread posts EDIT_DIALOG here so that editBackground
	 * touches views on that thread.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg){
			switch (msg.what) {
			case INIT_BG:
				img_back.setImageBitmap((Bitmap)msg.obj);	
				break;
			case EDIT_DIALOG:
				editBackground();	
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Item taps only ask the host to hide its "more" panel, so multiHideMoreClickListener must
	 * already be set.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			multiHideMoreClickListener.hideMoreClickListen();
		}
	};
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
			multiHideMoreClickListener.hideMoreClickListen();
		}
	};
	private final int EDIT_BACKGROUND = 305;
	private final int EDIT_ALL_BACKGROUND = 306;
	private final int MANAGE_CODE = 201;
	private ViewTreeObserver input_vto;
	private String roomJid;
	private MultiUserChat multiUserChat;
    private LinearLayout input;
	private List<MultiChatMsgBean> mList;
	private String roomName;
	float startX, startY;
	Timer timer;
	private static Field mFlingEndField = null;
	private static Method mFlingEndMethod = null;
	private boolean isLoaded = false;
	
	static {
        // Looks up AbsListView's private mFlingRunnable field and its endFling method once per
        // class; if any lookup throws, mFlingEndMethod stays null and stop() becomes a no-op.
        try {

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
     * Ends a running fling by invoking endFling on this list's fling runnable; any exception, for
     * example from a list that has never flung and so has no runnable, is swallowed.
     */
    public void stop(ListView list) {
        if (mFlingEndMethod != null) {
            try {
                mFlingEndMethod.invoke(mFlingEndField.get(list));
            } catch (Exception e) {

            }
        }
    }
	/**
	 * Cancels a pending long-press timer so the background dialog will not open.
	 */
	public void clearTimer() {
		if(timer != null) {
			timer.cancel();
			timer=null;
		}
	}
	
	public void setHideMoreClickListener (MultiHideMoreClickListener multiHideMoreClickListener) {
		this.multiHideMoreClickListener = multiHideMoreClickListener;
	}
	public interface MultiHideMoreClickListener {
		void hideMoreClickListen();
	};
	private MultiHideMoreClickListener multiHideMoreClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: getArgumentsData must run before initView because the adapter needs
		// isFromNavi, and before initBackground because the backMap key needs mineId and roomID.
		context = getActivity();
		backgroundpath = Tools.getChatBackgroundPath(context);
		background_file = new File(backgroundpath);
		// Shared background image used by every chat that has no image of its own.
		all_back_file = new File(backgroundpath, "chat_all_background.jpeg");
		getArgumentsData();
		// mList is still null here; the adapter receives the real list only when initData
		// finishes.
		View view = inflater.inflate(R.layout.activity_single_chat, null);
		initView(view);
		initBackground();
		return view;
	}
	
	/**
	 * lazy load
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// isLoaded stops a second load from this path once initData has run.
		if(!isLoaded && getUserVisibleHint()) {
			initData(true);
		}
	}

	/**
	 * Only resolves backPath and draws nothing: an existing per-chat file wins, otherwise the
	 * shared file is used if it exists, and a "delete" marker overrides both, so the shared image
	 * is not shown for a chat whose background was removed.
	 */
	public void initBackground() {
		// 会话背景图优先级
		// 1.本地单个会话背景图
		// 2.背景图（所有会话共用）
		// 1.取单个会话背景图片
		String deleteBackPath = SynoriaApplication.backMap.get(mineId + roomID);
		backPath = SynoriaApplication.backMap.get(mineId + roomID);
		
		// 2.取背景图（所有会话共用）
		if (!Tools.isFile(backPath) && Tools.isFile(all_back_file)) {
			backPath = all_back_file.getAbsolutePath();
		}
		// 点击去除单个背景
		if (deleteBackPath != null && deleteBackPath.equals("delete")) {
			backPath = deleteBackPath;
		}
	}

	private void getArgumentsData() {
		// Throws if the arguments or the session bean are missing.
		Bundle bundle = getArguments();
		ChatSessionBean sessionBean = (ChatSessionBean) bundle
				.getSerializable("ChatSessionBean");
		bShowTitle = bundle.getBoolean("bShowTitle");
		isFromNavi = bundle.getBoolean("isFromNavi");
		this.roomJid = sessionBean.getRoomJid();
		toUserId = sessionBean.getToUserId();
		roomName = sessionBean.getRoomName();
		roomID = sessionBean.getRoomID();
		mineId = SettingUtil.getInstance().getUserId();
		// With no XMPP connection yet, multiUserChat stays null, and each send method tries to
		// build it again.
		if (SynoriaApplication.xmppConnection != null) {
			multiUserChat = new MultiUserChat(
					SynoriaApplication.xmppConnection, sessionBean.getRoomJid());
		}
	}

	@SuppressLint("NewApi")
	private void initView(View view) {
		// Both views come from the activity, not from this fragment's layout, because the input
		// bar and background image sit outside the fragment.
		input = (LinearLayout) getActivity().findViewById(R.id.ll_input);
		img_back = (ImageView) getActivity().findViewById(R.id.img_back);
		lv_chatlist = (ListView) view.findViewById(R.id.lv_chatlist);
		footerView =LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_footer_view, null);
		// The footer is added before setAdapter, which Android versions before 4.4 require.
		lv_chatlist.addFooterView(footerView);
		mAdapter = new MultiChatAdapter(context, mList, isFromNavi);
		lv_chatlist.setAdapter(mAdapter);
		clickListener();
	}

	/*
	 * 滚动到最后一条
	 * */
	public void scrollMyListViewToBottom() {
		// post waits until the list has laid out; position getCount() is the footer row, because
		// the footer follows the adapter's messages (20 messages put the footer at position 20),
		// so the newest message ends up fully visible.
		lv_chatlist.post(new Runnable() {
			@Override
			public void run() {
				lv_chatlist.setSelection(mAdapter.getCount());
			}
		});
	}
	
	public void selectListViewBottom() {
		// The fling is stopped first so that a running fling does not carry the list away from the
		// bottom after the jump.
		stop(lv_chatlist);
		lv_chatlist.post(new Runnable() {

			@Override
			public void run() {
				lv_chatlist.setSelection(mAdapter.getCount());
			}
		});
	}
	private void clickListener() {
		// 实时定位
		mAdapter.setRealTimeLocationCallback(new MultiChatAdapter.RealTimeLocationCallback() {

			@Override
			public void realtime(MultiChatMsgBean bean) {
				// Joins the sharing started by the message's sender, then brings MapActivity to
				// the front with CLEAR_TOP so that an existing map screen is reused.
				confirmRealTimeLocation(bean);
			
				Intent intent = new Intent(context,MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("realtimeloc", true);
				context.startActivity(intent);
			}
		});
		lv_chatlist.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = ev.getX();
					startY = ev.getY();
					Debuglog.d("!!@@", startX+"---start---"+ startY);
					// long press opens the edit background dialog
					timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							mHandler.sendEmptyMessage(EDIT_DIALOG);
						}
					}, 500);
					break;
				case MotionEvent.ACTION_MOVE:
					Debuglog.d("!!@@", ev.getX()+"-------"+ev.getY());
					// Euclidean distance in pixels from the down point; for example, a move from
					// (100,100) to (106,108) gives exactly 10 and keeps the timer, while (107,108)
					// gives about 10.63 and cancels it.
					double sqrt = Math.sqrt((ev.getX() - startX) * (ev.getX() - startX) + (ev.getY()-startY)*(ev.getY()-startY));
					if(sqrt>10) {
						if(timer != null) {
							timer.cancel();
							timer = null;
							Debuglog.d("!!@@", ev.getX()+"-------"+ev.getY());
						}
					}
					listViewScrollCallBack.scrollBack();
					break;
				case MotionEvent.ACTION_UP:
					if(timer != null) {
						timer.cancel();
						timer = null;
					}
					break;
				}
				// Returning false lets the ListView still scroll and dispatch item clicks.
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
				// 最后一个item滑过边界，被遮挡
				if (firstVisibleItem + visibleItemCount != totalItemCount) {
					isScroll = true;
				} else {
					isScroll = false;
				}
				// A height of 0 means the list has not been laid out yet, so the jump to the
				// bottom is posted until layout is done.
				if (lv_chatlist.getHeight() == 0) {
					scrollMyListViewToBottom();
				}
			}
		});
	}

	/**
	 * Handles the background dialog's buttons; the ids array built by editBackground is passed to
	 * DialogUtil together with the callback.
	 */
	private void showDialog(final DialogUtil dialog, int[] ids) {
		dialog.showDialog(ids, new DialogUtil.DialogCallback() {

			@Override
			@SuppressLint("NewApi")
			public void onClickBack(final int id) {

				switch (id) {
				case R.id.set_tv: {
					Intent intent = new Intent(context, LocalImageListActivity.class);
					intent.putExtra("type", 1);
					// Limits the picker to one image; onActivityResult sets the limit back to 4.
					Bimp.CAN_ADD_MAX_COUNT = 1;
					startActivityForResult(intent, EDIT_BACKGROUND);
					dialog.dismiss();
				}
					break;

				case R.id.set_all: {
					Intent all_back_intent = new Intent(context,
							LocalImageListActivity.class);
					all_back_intent.putExtra("type", 1);
					Bimp.CAN_ADD_MAX_COUNT = 1;
					startActivityForResult(all_back_intent, EDIT_ALL_BACKGROUND);
					dialog.dismiss();
				}
					break;

				case R.id.delete_ll: {
					// The shared image is kept on disk even when it is the current background;
					// only a per-chat file is deleted.
					if (!backPath.contains("chat_all_background")) {
						Tools.deleteFile(backPath);
					}
					 // The "delete" marker makes initBackground skip the shared image for this
					 // chat the next time it opens.
					 SynoriaApplication.backMap.put(mineId+roomID, "delete");
					 backPath = "";
					 img_back.setImageDrawable(null);

					dialog.dismiss();
				}
					break;

				case R.id.delete_all: {

					// Removes every background file, shared and per-chat, and forgets all per-chat
					// paths.
					FileUtil.deleteAllFiles(new File(backgroundpath));
					SynoriaApplication.backMap.clear();
					 img_back.setImageDrawable(null);
					dialog.dismiss();
				}
					break;

				case R.id.cancel_tv:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Picks which delete rows the dialog gets; for example, an existing per-chat file in a
	 * non-empty folder yields both delete_ll and delete_all, while an empty folder with no
	 * per-chat file yields an empty array.
	 */
	private void editBackground() {
		int[] i = new int[] {R.id.set_tv,R.id.set_all,R.id.delete_ll, R.id.delete_all, R.id.cancel_tv};
		dialog = new DialogUtil(context, R.layout.editbackground_dialog, 
				i, Gravity.BOTTOM, 0, 0, 0, 0);
		int[] duration_and_delete = new int[] {};
		if (Tools.isFile(backPath)) {
			duration_and_delete = new int[] {R.id.delete_ll};
		}
		// isDirectory is checked first because listFiles returns null for a path that is not a
		// directory.
		if (background_file.isDirectory() && background_file.listFiles().length > 0) {
			duration_and_delete = new int[] {R.id.delete_all};
			if (Tools.isFile(backPath)) {
				duration_and_delete = new int[] {R.id.delete_ll, R.id.delete_all};
			}
		}
		showDialog(dialog, duration_and_delete);
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is Activity.RESULT_CANCELED; nothing was picked, so only the picker limit lowered to 1
		// is set back to 4.
		if (resultCode == Activity.RESULT_CANCELED) {// 未选中
			Bimp.CAN_ADD_MAX_COUNT = 4;
		} else {
			// Both branches read the first entry of Bimp.tempSelectBitmap, so the picker must have
			// left at least one item there; request codes not listed here are ignored.
			switch (requestCode) {
			case EDIT_BACKGROUND:// 选择本地图片 -- 单个聊天背景
			{
				// 设置单个背景图片-调整大小
				File background_file = setBackground(Bimp.tempSelectBitmap
						.get(0).getSourcePath());

				// 给背景赋值
				if (background_file.exists()) {
					Bitmap background_bit = BitmapFactory
							.decodeFile(background_file.getAbsolutePath());// 设置背景图
					Drawable drawable = new BitmapDrawable(background_bit);
					img_back.setImageDrawable(drawable);
					backPath = background_file.getAbsolutePath();
				}

				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
			}
				break;

			case EDIT_ALL_BACKGROUND: // 选择本地图片 -- 所有共用聊天背景
			{
				// setAllBackground has already cleared the folder, per-chat files included, before
				// this file is written.
				File all_back_file = setAllBackground(Bimp.tempSelectBitmap
						.get(0).getSourcePath());
				// 给背景赋值
				if (all_back_file.exists()) {
					Bitmap all_background_bit = BitmapFactory
							.decodeFile(all_back_file.getAbsolutePath());// 设置背景图
					Drawable drawable = new BitmapDrawable(all_background_bit);
					img_back.setImageDrawable(drawable);
					backPath = all_back_file.getAbsolutePath();
				}

				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
				// Clearing the map and the stored backgrounds makes every chat fall back to the
				// new shared image.
				SynoriaApplication.backMap.clear();
				ChatBackgroundOperDb.getInstance().deleteAllBackground();
			}
				break;
			}

		}
	}

	/**
	 * recreate the background bitmap and specify path
	 */
	private File setBackground(String path) {
		// Writes a scaled copy of the picked image as <mineId+roomID>.jpeg and records its path in
		// backMap so that initBackground finds it later.
		long id = mineId + roomID;
		File file = new File(backgroundpath, id + ".jpeg");
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(),1024.0, 70);
		SynoriaApplication.backMap.put(id, file.getAbsolutePath());
		return file;
	}

	/**
	 * recreate the background bitmap(common use) and specify path
	 */
	private File setAllBackground(String path) {

		// Every per-chat file is deleted first, so only the new shared image remains in the
		// folder.
		FileUtil.deleteAllFiles(new File(backgroundpath));
		File file = new File(backgroundpath, "chat_all_background.jpeg");
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(),1024.0, 70);
		return file;
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 获取数据
	 * */
	public void initData(boolean isSetSelected) {
		// roomID is cast to int for the notification id, which keeps only its low 32 bits.
		Tools.cancelNotification((int)roomID,SynoriaApplication.getInstance());
		// Set before the task starts, so a second visible callback cannot start another load while
		// this one is running.
		isLoaded = true;
		new AsyncTask<String, Void, List<MultiChatMsgBean>>() {
			@Override
			protected List<MultiChatMsgBean> doInBackground(String... params) {
				// 获取数据库聊天记录
				mList = MultiChatLogic.getInstance()
						.getChatMsgList(roomJid, toUserId);
				
				return mList;
			}
			
			@Override
			protected void onPostExecute(List<MultiChatMsgBean> result) {
				super.onPostExecute(result);
				mAdapter.setData(mList);
				if (!isScroll) {
					// Selects the last message index; for example, 30 messages select position 29.
					lv_chatlist.setSelection(mList.size() - 1);
				}
			}
		}.execute("hkjshk");
	}

    /**
     * Returns true for an empty or missing adapter; otherwise it checks whether the last visible
     * row reaches the second-to-last adapter position or beyond and whether that row's bottom fits
     * within the list's bottom edge.
     */
    protected boolean isLastItemVisible(ListView listView) {
        final Adapter adapter = listView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else  {

        	// The count comes from the ListView's adapter, which includes the footer; for example,
        	// 20 messages plus the footer give position 20, and a last visible position of 19
        	// passes the test below.
        	final int lastItemPosition = adapter.getCount() - 1;
            final int lastVisiblePosition = listView.getLastVisiblePosition();
            if (lastVisiblePosition >= lastItemPosition - 1) {
				// listview哪一条显示
				final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
                // 获取该listView可显示的最大值
				final int childCount = listView.getChildCount();
				// Clamps the index so that getChildAt never asks for a child beyond those
				// currently attached.
				final int index = Math.min(childIndex, childCount - 1);
                final View lastVisibleChild = listView.getChildAt(index);
				if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= listView.getBottom();
                }
            }
        }
        return false;
    }

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	public void setOnRealTimeLocTipCancelListener(RealTimeLocTipCancelListener realTimeLocTipCancelListener) {
		this.realTimeLocTipCancelListener = realTimeLocTipCancelListener;
	}
	public interface RealTimeLocTipCancelListener {
		void tipCancel();
	}
	
	public void sendMsg(String text) {
		// Trimmed text that ends up empty is not sent; a toast is shown instead.
		final String msg = text.trim();
		if (!msg.isEmpty()) {
			if (multiUserChat == null && SynoriaApplication.xmppConnection != null) {
				multiUserChat = new MultiUserChat(
						SynoriaApplication.xmppConnection, roomJid);
			}
			isScroll = false;
			MultiChatLogic.getInstance().sendMsgText(roomJid, roomID, msg,roomName);
		} else {
			Tools.showToast(com.dorlanor.R.string.sChatNoBlankMassage);
		}
	}

	public void sendShareAppMsg(String string) {
		if (multiUserChat == null
				&& SynoriaApplication.xmppConnection != null) {
			multiUserChat = new MultiUserChat(
					SynoriaApplication.xmppConnection, roomJid);
		}
		isScroll = false;
		MultiChatLogic.getInstance().sendShareAppMsg(context,roomJid, roomID, string,
				roomName);
	}

	public void sendVoice(String voice_path, long length) {
		if (multiUserChat == null
				&& SynoriaApplication.xmppConnection != null) {
			multiUserChat = new MultiUserChat(
					SynoriaApplication.xmppConnection, roomJid);
		}
		isScroll = false;
		// The voice file is sent with the format label "amr" and its length.
		MultiChatLogic.getInstance().sendMsgVoice(roomJid, roomID, roomName, "amr",
				voice_path, length);
	}

	public void sharePoi(String string) {
		new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
		MultiChatLogic.getInstance().sendSharePoiMsg(roomJid, roomID, string,roomName);
	}
	
	/**
	 * Images are sent one at a time through sendImg; videos are collected into beans, handed to
	 * MultiChatOperDb in a single batch, and followed by one session update that shows the video
	 * label.
	 */
	public void sendImgOrVideo(List<ImageItem> imgInfoList) {
		isScroll = false;
		List<MultiChatMsgBean> videos = new ArrayList<>();
		for (int i = 0; i < imgInfoList.size(); i++) {
			if (imgInfoList.get(i).isVideo()) {
				MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName);
				String path = imgInfoList.get(i).getZipPath();
				long duration = imgInfoList.get(i).getVideoDuration();
				// When the item has no thumbnail, a frame is taken from the video and saved as a
				// timestamped JPEG in the cache folder.
				if (imgInfoList.get(i).getVideoThumbPath() == null) {
					Bitmap firstFrameBitmap = BitmapTools.getVideoThumbnail(path,MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
					String VideoThumbPath = Tools.getCachePicPath(context) + "thumb_" + System.currentTimeMillis() + ".jpeg";
					BitmapTools.compressBitmap2File(firstFrameBitmap,VideoThumbPath, 50);
					chatMsgBean.setMediaThumbNativePath(VideoThumbPath);
				} else {
					chatMsgBean.setMediaThumbNativePath(imgInfoList.get(i).getVideoThumbPath());
				}
				chatMsgBean.setMediaNativePath(path);
				JSONObject msgBody = new JSONObject();
				File videoFile = new File(path);
				long fileSize = 0;
				// videoSize stays 0 when the file does not exist.
				if (videoFile != null && videoFile.exists()) {
					fileSize = videoFile.length();
				}
				try {
					msgBody.put("videoDuration", duration);
					msgBody.put("videoSize", fileSize);
					msgBody.put("videoUrl", "");
					msgBody.put("width", imgInfoList.get(i).getWidth());
					msgBody.put("height", imgInfoList.get(i).getHeight());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				chatMsgBean.setContent(msgBody.toString());
				// A fresh Smack packet is built only to take its packet id as the message id.
				chatMsgBean.setMessageId(getMessageBean(roomJid, roomID, "", "msg_type_video", roomName).getPacketID());
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				videos.add(chatMsgBean);
			} else {
				sendImg(imgInfoList.get(i));
			}
		}
		if (videos != null && videos.size() > 0) {
			MultiChatOperDb.getInstance().insertMultiChatMsgs(videos);
			updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.dorlanor.R.string.sChatVideo), "msg_type_text", roomName);
		}
	}

	public void sendImg(ImageItem imgInfo) {
		isScroll = false;
		MultiChatLogic.getInstance().sendMsgImg(roomJid, roomID, roomName, imgInfo);
	}
	
	/**
	 * Builds a bean for an outgoing, unread room message stamped with the current time; toUserId
	 * is set to the user's own id.
	 */
	private MultiChatMsgBean getChatInfoTo(String roomJid, long roomID, String messageBody, String msgType, String roomName) {
		long clientTime = DateUtils.getCurrTime();
		MultiChatMsgBean chatMsgBean = new MultiChatMsgBean();
		chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
		chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
		chatMsgBean.setRoomName(roomName);
		chatMsgBean.setRoomID(roomID);
		chatMsgBean.setFromJid(roomJid);
		chatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
		chatMsgBean.setContent(messageBody);
		chatMsgBean.setDate(clientTime);
		chatMsgBean.setIsReaded(Const.MESSAGE_UNREAD);
		chatMsgBean.setType(msgType);
		return chatMsgBean;
	}
	
	/**
	 * Builds a groupchat packet addressed to the room, with the message type, room name, sender
	 * nickname, avatar URL and room id as properties; an empty body is left unset, and a missing
	 * avatar URL becomes an empty string.
	 */
	private org.jivesoftware.smack.packet.Message getMessageBean(String roomJid, long roomId, String messageBody, String msgType, String roomName) {
		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(roomJid,
				org.jivesoftware.smack.packet.Message.Type.groupchat);
		if(!TextUtils.isEmpty(messageBody)) {
			msg.setBody(messageBody);
		}
		msg.setProperty("msgType", msgType);
		msg.setProperty("roomName", roomName);
		String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
		if (TextUtils.isEmpty(fromImgUrl)) {
			fromImgUrl = "";
		}
		msg.setProperty("fromImgUrl",fromImgUrl);
		msg.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());
		msg.setProperty("roomId", roomId);
		return msg;
	}
	
	/**
	 * Same as the video branch of sendImgOrVideo, except that it uses the item's source path and
	 * its given thumbnail, and inserts a single bean.
	 */
	public void sendVideo(ImageItem videoItem) {
		isScroll = false;
		MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName);
		chatMsgBean.setMediaNativePath(videoItem.getSourcePath());
		chatMsgBean.setMediaThumbNativePath(videoItem.getVideoThumbPath());
		JSONObject msgBody = new JSONObject();
		File videoFile = new File(videoItem.getSourcePath());
		long fileSize = 0;
		if (videoFile != null && videoFile.exists()) {
			fileSize = videoFile.length();
		}
		try {
			msgBody.put("videoDuration", videoItem.getVideoDuration());
			msgBody.put("videoSize", fileSize);
			msgBody.put("videoUrl", "");
			msgBody.put("width", videoItem.getWidth());
			msgBody.put("height", videoItem.getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		chatMsgBean.setContent(msgBody.toString());
		org.jivesoftware.smack.packet.Message messageBean = getMessageBean(roomJid, roomID, "", "msg_type_video", roomName);
		chatMsgBean.setMessageId(messageBean.getPacketID());
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
		MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.dorlanor.R.string.sChatVideo), "msg_type_text", roomName);
	}

	public void sendFile(String path) {
		MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_file", roomName);
		chatMsgBean.setMediaNativePath(path);
		JSONObject msgBody = new JSONObject();
		File videoFile = new File(path);
		// A missing file leaves the content as an empty JSON object "{}".
		if (videoFile != null && videoFile.exists()) {
			try {
				msgBody.put("fileSize", videoFile.length());
				msgBody.put("fileName", Tools.getFileFormatName(path));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		chatMsgBean.setContent(msgBody.toString());
		org.jivesoftware.smack.packet.Message messageBean = getMessageBean(roomJid, roomID, "", "msg_type_file", roomName);
		chatMsgBean.setMessageId(messageBean.getPacketID());
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
		chatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
		MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.dorlanor.R.string.Files), "msg_type_text", roomName);
	}
	
	

	/**
	 * Writes the room's session row with the given text as its preview, zero unread messages and
	 * the current time, so the session list shows the latest outgoing item.
	 */
	void updateSession(String roomJid, long roomID, String messageBody, String msgType, String roomName) {
		ChatSessionBean sessionBean = new ChatSessionBean();
		sessionBean.setFromJid(roomJid);
		sessionBean.setRoomName(roomName);
		sessionBean.setRoomID(roomID);
		sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
		sessionBean.setContent(messageBody);
		sessionBean.setType(msgType);
		sessionBean.setIsdispose("0");
		sessionBean.setChatType("groupChat");
		sessionBean.setNotReadCount(0);
		sessionBean.setTime(DateUtils.getCurrTime());
		MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
	}

	/**
	 * The start branch sets the global sharing state, adds the user's own id once and opens the
	 * map; the end branch cancels the global position timer, clears the ids and resets
	 * realTimeLocId to 0; whatever the type, a message of that type is then sent to the room.
	 */
	public void sendRealTimeLocation(String type){
        if(type.equals("real_time_location_start")) {
        	mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER, Boolean.valueOf(true)));
    		if (Constant.bInitNavSystem) {
    			PositionLogic.enterChatShareLocation(context);
    		}
    		SynoriaApplication.realTimeLocId = roomID;
    		SynoriaApplication.realTimeLocType = "multichat";
    		SynoriaApplication.roomJid = roomJid;
    		SynoriaApplication.roomName = roomName;
    		if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())){
    			SynoriaApplication.userIds.add(Long.valueOf(SettingUtil.getInstance().getUserId()));
    		}
    		Intent intent = new Intent(context,MapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("realtimeloc", true);
            startActivity(intent);
        }
        
        if(type.equals("real_time_location_end")) {
        	if(SynoriaApplication.timer != null) {
        		SynoriaApplication.timer.cancel();
        		SynoriaApplication.timer = null;
        	}
        	if (SynoriaApplication.getInstance().userIds != null){
        		SynoriaApplication.getInstance().userIds.clear();
        	}
        	SynoriaApplication.realTimeLocId = 0L;
        	mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER, Boolean.valueOf(false)));
        	if (Constant.bInitNavSystem) {
        		PositionLogic.exitChatShareLocation();
        	}
        }
        
		if (multiUserChat == null
				&& SynoriaApplication.xmppConnection != null) {
			multiUserChat = new MultiUserChat(
					SynoriaApplication.xmppConnection, roomJid);
		}
		isScroll = false;
		MultiChatLogic.getInstance().sendRealTimeLocation(roomJid, roomID, type, roomName, null);
	}
	
	/**
	 * Joins sharing started by another member. The position timer stored in
	 * SynoriaApplication.timer is what sendRealTimeLocation's end branch cancels.
	 */
	public void confirmRealTimeLocation(MultiChatMsgBean bean){
		if(Constant.bInitNavSystem) {
			PositionLogic.enterChatShareLocation(context);
		}
		if (!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())){
			SynoriaApplication.userIds.add(Long.valueOf(SettingUtil.getInstance().getUserId()));
		}
		SynoriaApplication.realTimeLocId = roomID;
		SynoriaApplication.realTimeLocType = "multichat";
		SynoriaApplication.roomJid = roomJid;
		SynoriaApplication.roomName = roomName;
        // The timer returned here is the one the end branch of sendRealTimeLocation cancels.
        SynoriaApplication.timer =ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
        if (multiUserChat == null && SynoriaApplication.xmppConnection != null) {
			multiUserChat = new MultiUserChat(
					SynoriaApplication.xmppConnection, roomJid);
		}
		isScroll = false;
		// Sends a start message of its own, which announces that this user has joined the sharing.
		MultiChatLogic.getInstance().confirmRealTimeLocation(roomJid, roomID, "real_time_location_start", roomName, null);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Must be set before the user drags the list, because ACTION_MOVE calls it without a check.
	 */
	public void setListViewScrollCallBack(MultiListViewScrollCallBack listViewScrollCallBack) {
		this.listViewScrollCallBack = listViewScrollCallBack;
	}
	
	/* ------- 注释：防止屏幕旋转时 editbackground_dialog 显示出现问题 --------- */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Nothing is done until editBackground has created a dialog at least once.
    	if (dialog != null) {
    		dialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
		}
    	
    };

	/**
	 * Empties mList in place and refreshes the adapter; a null or already empty list leaves
	 * everything unchanged.
	 */
	public void clearChatList() {
		if(mList != null && mList.size() > 0) {
			mList.clear();
			if(mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				isScroll = false;
			}
		}
	}
	
	public void updateMsg(MultiChatMsgBean newBean) { 
		// Updates for other rooms are ignored, because the activity may forward every incoming
		// change.
		if(newBean.getRoomID() == roomID) {

			mAdapter.updateMsg(newBean);
		}
	}

	public void initdialog() {
		// Delegates to the adapter's share dialog setup.
		mAdapter.initShareAppDialog();
	}
	
	public void shareBoobuzMsg (String shareData) {
		// Sends the share data as a POI share message, the same call that sharePoi uses.
		MultiChatLogic.getInstance().sendSharePoiMsg(roomJid, roomID, shareData,roomName);
	}
	public void sendHotelListMsg (String shareData) {
		// Sends the hotel list data to the room through MultiChatLogic.
		MultiChatLogic.getInstance().sendHotelList(roomJid, roomID, shareData,roomName);
	}
}
