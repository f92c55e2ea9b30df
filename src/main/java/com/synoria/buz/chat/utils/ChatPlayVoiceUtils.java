/*
 * Plays the local audio file of a voice message in a one-to-one, group or customer-service chat
 * and animates the voice icon in that message's RecyclerView row. A caller builds an instance for
 * a laid-out row, then calls onClick. The static currentPlayListener and playMsgId are shared by
 * all instances, so starting one voice message stops the one already playing, and clicking the
 * playing message again only stops it. An unread incoming message is marked read in both the list
 * and its database when it plays. When playback ends, the next unread voice message at or after
 * that row plays if its row is laid out. While a message plays, the proximity sensor switches
 * audio between speakerphone and in-call mode.
 */
package com.synoria.buz.chat.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.buz.chat.beans.CustomServiceMsgBean;
import com.synoria.buz.chat.beans.GroupMsgBean;
import com.synoria.buz.chat.beans.PrivateMsgBean;
import com.synoria.buz.chat.db.CustomServiceChatOperDb;
import com.synoria.buz.chat.db.GroupChatOperDb;
import com.synoria.buz.chat.db.PrivateChatOperDb;
import com.synoria.buz.utils.Consts;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.List;

public class ChatPlayVoiceUtils implements SensorEventListener {
	
	private MediaPlayer mediaPlayer;
	private AnimationDrawable voiceAnimation = null;
	private ImageView img_voice;//面板中的ImageView
	private ImageView img_unread;
	/**
	 * Set only in the constructors from the first message, so every message played in a chain uses
	 * this value to choose its icon drawables and to decide whether to mark it read.
	 */
	private int isComing;
	private PrivateMsgBean privateMsgBean;
	private List<PrivateMsgBean> privateMsgBeans;
	private RecyclerView recyclerView;
	private int position;
	/**
	 * The row this instance was built for; position returns to it when chaining finds nothing to
	 * play or the next row isn't laid out.
	 */
	private int firstposition;
	private View itemview;
	/**
	 * Captured at construction and never reassigned, so auto-advance after completion happens only
	 * if the first message was unread when the instance was made.
	 */
	private boolean isVoiceReaded;
	private List<CustomServiceMsgBean> customServiceMsgBeans;  
	private CustomServiceMsgBean customServiceMsgBean;  
	private List<GroupMsgBean> groupMsgBeans;  
	private GroupMsgBean groupMsgBean;  
	private Context context;
	/**
	 * These three tags are the only values chatType takes, one per constructor, and onClick
	 * switches on them.
	 */
	private final String SINGLE_CHAT = "singlechat";
	private final String GROUP_CHAT = "groupchat";
	private final String CALLCENTER_CHAT = "callcenterchat";
	private String chatType;
	/**
	 * The instance that most recently started playback; other instances read its mediaPlayer to
	 * decide whether to stop it first.
	 */
	public static ChatPlayVoiceUtils currentPlayListener  = null;
	/**
	 * Message id of the voice now playing; cleared by stopPlayVoice and compared in the click
	 * handlers to tell a second click on the same message.
	 */
	public static String playMsgId; 
	public PowerManager localPowerManager;
	public PowerManager.WakeLock localWakeLock;
	private Sensor mSensor;
	private SensorManager mSensorManager;


	/**
	 * position is used both as the index into the bean list and as the adapter position whose
	 * view recyclerView's layout manager returns. That view must contain img_voice and img_unread.
	 */
	public ChatPlayVoiceUtils(List<PrivateMsgBean> privateMsgBeans, RecyclerView recyclerView, int position,Context context) {
		super();
		this.privateMsgBeans = privateMsgBeans;
		this.recyclerView = recyclerView;
		this.position = position;
		this.context = context;
		firstposition = position;
		// findViewByPosition returns null for a row that isn't laid out, and the findViewById
		// calls below need that view.
		itemview = recyclerView.getLayoutManager().findViewByPosition(position);
		img_voice = (ImageView) itemview.findViewById(R.id.img_voice);
		img_unread = (ImageView) itemview.findViewById(R.id.img_unread);
		this.privateMsgBean = privateMsgBeans.get(position);
		isComing = privateMsgBean.getIsComing();
		chatType = SINGLE_CHAT;
		if(privateMsgBean.getIsReaded()==Consts.MESSAGE_READ)
		{
			isVoiceReaded = true;
		}
		else
		{
			isVoiceReaded = false;
		}
	}
	
	/**
	 * The int callcenter argument only selects this overload; its value isn't read.
	 */
	public ChatPlayVoiceUtils(List<CustomServiceMsgBean> customServiceMsgBeans, RecyclerView recyclerView, int position,Context context,int callcenter) {
		super();
		this.customServiceMsgBeans = customServiceMsgBeans;
		this.recyclerView = recyclerView;
		this.context = context;
		this.position = position;
		firstposition = position;
		itemview = recyclerView.getLayoutManager().findViewByPosition(position);
		img_voice = (ImageView) itemview.findViewById(R.id.img_voice);
		img_unread = (ImageView) itemview.findViewById(R.id.img_unread);
		this.customServiceMsgBean = customServiceMsgBeans.get(position);
		isComing = customServiceMsgBean.getIsComing();
		chatType = CALLCENTER_CHAT;
		if(customServiceMsgBean.getIsReaded()==Consts.MESSAGE_READ)
		{
			isVoiceReaded = true;
		}
		else
		{
			isVoiceReaded = false;
		}
	}
	
	/**
	 * The String synoria argument only selects this overload; its value isn't read.
	 */
	public ChatPlayVoiceUtils(List<GroupMsgBean> groupMsgBeans, RecyclerView recyclerView, int position,Context context,String synoria) {
		super();
		this.groupMsgBeans = groupMsgBeans;
		this.recyclerView = recyclerView;
		this.context = context;
		this.position = position;
		firstposition = position;
		itemview = recyclerView.getLayoutManager().findViewByPosition(position);
		img_voice = (ImageView) itemview.findViewById(R.id.img_voice);
		img_unread = (ImageView) itemview.findViewById(R.id.img_unread);
		this.groupMsgBean = groupMsgBeans.get(position);
		isComing = groupMsgBean.getIsComing();
		chatType = GROUP_CHAT;
		if(groupMsgBean.getIsReaded()==Consts.MESSAGE_READ)
		{
			isVoiceReaded = true;
		}
		else
		{
			isVoiceReaded = false;
		}
	}

	/**
	 * Routes the click to the handler for the list type chosen by the constructor that was used.
	 */
	public void onClick() {
		switch (chatType) {
		case SINGLE_CHAT:
			chatClick();
			break;
		case GROUP_CHAT:
			multiClick();
			break;
		case CALLCENTER_CHAT:
			callcenterClick();
			break;
		default:
			break;
		}
	}

	private void chatClick() {
		// If anything is playing it is stopped first; when the playing id matches this message the
		// click ends there, so a second tap on a playing message stops it instead of restarting
		// it.
		if (currentPlayListener != null && currentPlayListener.mediaPlayer != null&& currentPlayListener.mediaPlayer.isPlaying()) {
			if (playMsgId != null && playMsgId.equals(privateMsgBean.getMessageId())) {
				currentPlayListener.stopPlayVoice();
				return;
			} else {
				currentPlayListener.stopPlayVoice();
				
			}
		}
		chatPlayVoice(privateMsgBean.getFileNativePath());
	}
	
	private void multiClick() {
		if (currentPlayListener != null && currentPlayListener.mediaPlayer != null&& currentPlayListener.mediaPlayer.isPlaying()) {
			if (playMsgId != null && playMsgId.equals(groupMsgBean.getMessageId())) {
				currentPlayListener.stopPlayVoice();
				return;
			} else {
				currentPlayListener.stopPlayVoice();
				
			}
		}
		multiPlayVoice(groupMsgBean.getFileNativePath());
	}
	
	private void callcenterClick() {
		if (currentPlayListener != null && currentPlayListener.mediaPlayer != null&& currentPlayListener.mediaPlayer.isPlaying()) {
			if (playMsgId != null && playMsgId.equals(customServiceMsgBean.getMessageId())) {
				currentPlayListener.stopPlayVoice();
				return;
			} else {
				currentPlayListener.stopPlayVoice();
				
			}
		}
		callCenterPlayVoice(customServiceMsgBean.getFileNativePath());
	}
	

	public void chatPlayVoice(String voiceFilePath) {
		// 如果路径无效
		playMsgId = privateMsgBean.getMessageId();
		// playMsgId is already set when the path check fails, so a missing file returns without
		// playing or touching the UI.
		if (!Tools.isFile(voiceFilePath)) {
			return;
		} else {
			// stopPlayVoice releases and nulls the player, so each play after a stop builds a
			// fresh MediaPlayer here.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}

			try {
				//让屏幕不发光和获取系统服务  
				localPowerManager = (PowerManager)context.getSystemService("power");  
				// The wake lock is only created here; onSensorChanged acquires it when the sensor
				// reports near.
				localWakeLock = localPowerManager.newWakeLock(32, "MyPower");  
				// 注册传感器
				mSensorManager = (SensorManager) this.context.getSystemService(this.context.SENSOR_SERVICE);
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				// The listener stays registered until stopPlayVoice unregisters it, which it does
				// whenever mSensorManager is non-null.
				mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
				
				mediaPlayer.setDataSource(voiceFilePath);
				// prepare is synchronous; if it or setDataSource throws, the catch skips start,
				// the animation and read marking.
				mediaPlayer.prepare();
				// On completion the lock is released and the player torn down, then an incoming
				// message that was unread at construction moves on to the next unread voice
				// message.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						//让屏幕保持发光状态 
						if (localWakeLock != null) 
				        {  
				            try 
				            { 
				            	localWakeLock.release();  
				            }
				            catch (Exception e)
				            {
				                   e.printStackTrace();
				            }  
				        }  
						stopPlayVoice();
						if(privateMsgBean.getIsComing()==Consts.MESSAGE_TYPE_ACCEPT&&!isVoiceReaded)
						{
							nextChat();
						}
					}
				});
				
				// Set before start so a click on another row can reach this instance and stop it.
				currentPlayListener = this;
				mediaPlayer.start();
				showAnimation();
				
				// Marking read needs an incoming, unread message whose dot is visible; the bean,
				// its list slot and the database row are all updated, so the scan in nextChat
				// skips this entry.
				if(isComing==Consts.MESSAGE_TYPE_ACCEPT)
				{
					if(privateMsgBean.getIsReaded()==Consts.MESSAGE_UNREAD){
						if(img_unread != null&&img_unread.getVisibility() == View.VISIBLE)
						{
							img_unread.setVisibility(View.INVISIBLE);
							privateMsgBean.setIsReaded(Consts.MESSAGE_READ);
							privateMsgBeans.set(position, privateMsgBean);
							PrivateChatOperDb.getInstance().updateMsg(privateMsgBean);
						}
					}
					
				}
			} catch (Exception e) {
				System.out.println();
			}
		}
	}
	
	public void multiPlayVoice(String voiceFilePath) {
		// 如果路径无效
		playMsgId = groupMsgBean.getMessageId();
		if (!Tools.isFile(voiceFilePath)) {
			return;
		} else {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}

			try {
				//让屏幕不发光和获取系统服务  
				localPowerManager = (PowerManager)context.getSystemService("power");  
				localWakeLock = localPowerManager.newWakeLock(32, "MyPower");  
				// 注册传感器
				mSensorManager = (SensorManager) this.context.getSystemService(this.context.SENSOR_SERVICE);
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
				
				mediaPlayer.setDataSource(voiceFilePath);
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						//让屏幕保持发光状态 
						if (localWakeLock != null) 
				        {  
				            try 
				            { 
				            	localWakeLock.release();  
				            }
				            catch (Exception e)
				            {
				                   e.printStackTrace();
				            }  
				        }  
						stopPlayVoice();
						if(groupMsgBean.getIsComing()==Consts.MESSAGE_TYPE_ACCEPT&&!isVoiceReaded)
						{
							nextMultichat();
						}
					}
				});
				
				currentPlayListener = this;
				mediaPlayer.start();
				showAnimation();
				
				if(isComing==Consts.MESSAGE_TYPE_ACCEPT)
				{
					if(groupMsgBean.getIsReaded()==Consts.MESSAGE_UNREAD){
						if(img_unread != null&&img_unread.getVisibility() == View.VISIBLE)
						{
							img_unread.setVisibility(View.INVISIBLE);
							groupMsgBean.setIsReaded(Consts.MESSAGE_READ);
							groupMsgBeans.set(position, groupMsgBean);
							GroupChatOperDb.getInstance().updateMsg(groupMsgBean);
						}
					}
					
				}
			} catch (Exception e) {
				System.out.println();
			}
		}
	}
	
	public void callCenterPlayVoice(String voiceFilePath) {
		// 如果路径无效
		playMsgId = customServiceMsgBean.getMessageId();
		if (!Tools.isFile(voiceFilePath)) {
			return;
		} else {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			try{
				// isPlaying is used as a probe: it throws IllegalStateException when the player is
				// in its error state.
				mediaPlayer.isPlaying(); 
			}catch (IllegalStateException e) {
			   // 播放器状态异常时重新创建
			   mediaPlayer = new MediaPlayer(); 
			} 
			try {
				//让屏幕不发光和获取系统服务  
				localPowerManager = (PowerManager)context.getSystemService("power");  
				localWakeLock = localPowerManager.newWakeLock(32, "MyPower");  
				// 注册传感器
				mSensorManager = (SensorManager) this.context.getSystemService(this.context.SENSOR_SERVICE);
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
				
				mediaPlayer.setDataSource(voiceFilePath);
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						//让屏幕保持发光状态 
						if (localWakeLock != null) 
				        {  
				            try 
				            { 
				            	localWakeLock.release();  
				            }
				            catch (Exception e)
				            {
				                   e.printStackTrace();
				            }  
				        }  
						stopPlayVoice();
						if(customServiceMsgBean.getIsComing()==Consts.MESSAGE_TYPE_ACCEPT&&!isVoiceReaded)
						{
							nextCallcenter();
						}
					}
				});
				
				currentPlayListener = this;
				mediaPlayer.start();
				showAnimation();
				
				if(isComing==Consts.MESSAGE_TYPE_ACCEPT)
				{
					if(customServiceMsgBean.getIsReaded()==Consts.MESSAGE_UNREAD){
						if(img_unread != null&&img_unread.getVisibility() == View.VISIBLE)
						{
							img_unread.setVisibility(View.INVISIBLE);
							customServiceMsgBean.setIsReaded(Consts.MESSAGE_READ);
							customServiceMsgBeans.set(position, customServiceMsgBean);
							CustomServiceChatOperDb.getInstance().updateMsg(customServiceMsgBean);
						}
					}
					
				}
			} catch (Exception e) {
				System.out.println();
			}
		}
	}

	private void nextChat() {

		// The scan starts at the current position, which was marked read when it played, so it is
		// skipped. Example: after row 3 plays, row 4 is text and row 5 is unread voice, so row 5's
		// view is fetched and it plays with position = 5.
		for (int i = position; i < privateMsgBeans.size(); i++) {
			PrivateMsgBean msgBean = privateMsgBeans.get(i);
			if (msgBean.getType().equals("msg_type_voice")&&msgBean.getIsReaded()==Consts.MESSAGE_UNREAD) {
				
					// The view for list position i is looked up before playing, so showAnimation and
					// the unread dot act on the new row. If that row is not laid out, chaining stops.
					itemview = recyclerView.getLayoutManager().findViewByPosition(i);
					// No view means the row is scrolled away; chaining stops and position goes
					// back to the start row.
					if (itemview == null) {
						position = firstposition;
						break;
					}
					privateMsgBean = msgBean;
					img_voice = (ImageView) itemview.findViewById(R.id.img_voice);
					img_unread = (ImageView) itemview.findViewById(R.id.img_unread);
					position =  i;
					chatPlayVoice(msgBean.getFileNativePath());
					break;
				
			}else{
				// Reached on the last index when nothing qualified, resetting position for the
				// next click.
				if (i == privateMsgBeans.size() - 1) {
					position = firstposition;
				}
			}
		}
	}
	
	private void nextMultichat() {

		// Same scan as nextChat over the group list, ending in multiPlayVoice.
		for (int i = position; i < groupMsgBeans.size(); i++) {
			GroupMsgBean msgBean = groupMsgBeans.get(i);
			if (msgBean.getType().equals("msg_type_voice")&&msgBean.getIsReaded()==Consts.MESSAGE_UNREAD) {
				
					itemview = recyclerView.getLayoutManager().findViewByPosition(i);
					if (itemview == null) {
						position = firstposition;
						break;
					}
					groupMsgBean = msgBean;
					img_voice = (ImageView) itemview.findViewById(R.id.img_voice);
					img_unread = (ImageView) itemview.findViewById(R.id.img_unread);
					position =  i;
					multiPlayVoice(msgBean.getFileNativePath());
					break;
				
			}else{
				if (i == groupMsgBeans.size() - 1) {
					position = firstposition;
				}
			}
		}
	}
	
	private void nextCallcenter() {

		// Same scan as nextChat over the customer-service list, ending in callCenterPlayVoice.
		for (int i = position; i < customServiceMsgBeans.size(); i++) {
			CustomServiceMsgBean msgBean = customServiceMsgBeans.get(i);
			if (msgBean.getType().equals("msg_type_voice")&&msgBean.getIsReaded()==Consts.MESSAGE_UNREAD) {
				
					itemview = recyclerView.getLayoutManager().findViewByPosition(i);
					if (itemview == null) {
						position = firstposition;
						break;
					}
					customServiceMsgBean = msgBean;
					img_voice = (ImageView) itemview.findViewById(R.id.img_voice);
					img_unread = (ImageView) itemview.findViewById(R.id.img_unread);
					position =  i;
					callCenterPlayVoice(msgBean.getFileNativePath());
					break;
				
			}else{
				if (i == customServiceMsgBeans.size() - 1) {
					position = firstposition;
				}
			}
		}
	}

	/**
	 * Static entry for stopping whichever instance last started playback, without holding a
	 * reference to it.
	 */
	public static void stopCurrentPlayVoice() {
		if (currentPlayListener != null) {
			currentPlayListener.stopPlayVoice();
		}

	}

	public void stopPlayVoice() {
		// voiceAnimation is assigned in showAnimation; the static frame matching the message
		// direction then replaces the animation.
		voiceAnimation.stop();
		if (isComing == Consts.MESSAGE_TYPE_ACCEPT) {
			img_voice.setImageResource(R.drawable.voice_from03);
		} else {
			img_voice.setImageResource(R.drawable.voice_to03);
		}
		// 停止播放
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e) {
			}
		}
		// A non-null mSensorManager shows that a play call registered the listener; it is nulled
		// so a repeat stop skips this block. In-call mode set by the proximity handler is switched
		// back to normal.
		if (mSensorManager != null) {
			try {
				localWakeLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSensorManager.unregisterListener(this, mSensor);
			mSensorManager = null;
			AudioManager audioMgr = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
			if (audioMgr.getMode() == AudioManager.MODE_IN_CALL) {
				audioMgr.setMode(AudioManager.MODE_NORMAL);
			}
		}
		// Clearing the id means the next click is never taken as a stop-only toggle.
		playMsgId = null;
	}

	public void showAnimation() {
		if (isComing == Consts.MESSAGE_TYPE_ACCEPT) {
			img_voice.setImageResource(R.drawable.voice_from_icon);
		} else {
			img_voice.setImageResource(R.drawable.voice_to_icon);
		}
		// The resource set above is read back as an AnimationDrawable and started, so those
		// drawables must be animation lists for the cast to work.
		voiceAnimation = (AnimationDrawable) img_voice.getDrawable();
		voiceAnimation.start();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			float range = event.values[0];
			// A reading of exactly 0 is taken as near and any other value as far; both branches
			// act only while the player is playing.
			if (range == 0.0) {
				if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
					// Near: speakerphone off and in-call mode, and the wake lock is acquired if
					// not already held.
					setSpeakerEnabled(false);

					if (!localWakeLock.isHeld()) {
						localWakeLock.acquire();// 申请设备电源锁
					}
				}
			} else {
				if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
					// Far: speakerphone on and normal mode.
					setSpeakerEnabled(true);
					if (!localWakeLock.isHeld()) {
						localWakeLock.setReferenceCounted(false);
						localWakeLock.release();// 释放设备电源锁
					}
				}
			}
		}
	}

	public void setSpeakerEnabled(boolean enable) {
		// Playback is paused around the routing change and resumed by start at the end;
		// mediaPlayer must be non-null, which the sensor handler checks before calling.
		mediaPlayer.pause();
		AudioManager audioMgr = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		if (enable) {
			if (!audioMgr.isSpeakerphoneOn()) {
				audioMgr.setSpeakerphoneOn(true);
			}
			audioMgr.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioMgr.setSpeakerphoneOn(false);
			audioMgr.setMode(AudioManager.MODE_IN_CALL);
		}
		mediaPlayer.start();
	}
	
}
