/*
 * Plays the voice message behind a chat list row when the row is clicked, for one-to-one, group or
 * call center chat, depending on which constructor built the listener. A click stops whatever is
 * playing through the shared static currentPlayListener, finds the row's icons in the ListView and
 * calls the matching play method. That method prepares a MediaPlayer, registers a proximity
 * sensor, starts the icon animation and marks an unread incoming message read in memory and in the
 * database. On completion stopPlayVoice tears everything down, and for incoming messages unread at
 * construction the next-methods chain playback to the next unread voice row. Proximity readings
 * switch output between speakerphone and earpiece and hold a screen-off wake lock.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.synoria.buz.R;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.List;

public class ChatVoicePlayClickListener implements View.OnClickListener, SensorEventListener {

	private MultiChatMsgBean multiChatMsgBean;
	private ChatMsgBean chatMsgBean;
	private CallCenterChatMsgBean callCenterChatMsgBean;
	private MediaPlayer mediaPlayer = null;
	private ImageView img_voice, img_unread;
	private String playingPath;
	private AnimationDrawable voiceAnimation = null;
	/**
	 * The instance that last started playback, shared by every listener; each click handler stops
	 * it before playing its own row. It is never cleared, so it can point at a listener whose
	 * playback has ended.
	 */
	public static ChatVoicePlayClickListener currentPlayListener = null;
	public PowerManager localPowerManager;
	public PowerManager.WakeLock localWakeLock;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private List<MultiChatMsgBean> multichatlist;
	private List<ChatMsgBean> chatlist;
	private List<CallCenterChatMsgBean> callcenterchatlist;
	private ListView view;
	/**
	 * position is the row being played and moves with auto-advance; firstposition stays the row
	 * this listener was built for.
	 */
	private int position,firstposition;
	/**
	 * Set to "single", "multi" or "callcenter" by the constructor; onClick treats any value other
	 * than the first two as call center.
	 */
	private String chatType;
	Context context;
	private View chatView;
	/**
	 * Read once from the constructor's message, so icon choices keep that direction even after
	 * auto-advance switches to another message.
	 */
	private int isComing;
	/**
	 * Message id of the last playback started, cleared by stopPlayVoice; a click compares it with
	 * its own message to decide between stopping and switching.
	 */
	public static String playMsgId;
	/**
	 * Assigned only in the constructors, so auto-advance continues only from a message that was
	 * unread when this listener was built.
	 */
	private boolean isVoiceReaded;

	/**
	 * Group chat constructor; the first argument is unused. position must be a valid index into
	 * multichatlist, or get throws. firstposition records this row, so a click plays it again
	 * after auto-advance has moved position.
	 */
	public ChatVoicePlayClickListener(String string,
			List<MultiChatMsgBean> multichatlist, ListView view, int position,Context context) {
		super();
		this.multichatlist = multichatlist;
		this.multiChatMsgBean = multichatlist.get(position);
		this.isComing = multiChatMsgBean.getIsComing();
		chatType = "multi";
		this.view = view;
		this.context = context;
		this.position = position;
		this.firstposition = position;
		// Only the value 1 counts as read; any other value leaves the message unread.
		if (multiChatMsgBean.getVoiceReaded() ==1)
			isVoiceReaded = true;
		else
			isVoiceReaded = false;
	}

	/**
	 * One-to-one chat constructor. It records firstposition, the row a click plays again after
	 * auto-advance has moved position.
	 */
	public ChatVoicePlayClickListener(List<ChatMsgBean> chatlist,
			ListView view, int position, Context context) {
		super();
		this.chatlist = chatlist;
		this.view = view;
		this.position = position;
		this.chatMsgBean = chatlist.get(position);
		this.firstposition = position;
		this.isComing = chatMsgBean.getIsComing();
		chatType = "single";
		this.context = context;
		if (chatMsgBean.getVoiceReaded() ==1)
			isVoiceReaded = true;
		else
			isVoiceReaded = false;
	}
	
	/**
	 * Call center constructor; the int argument is never read and only gives this overload a
	 * distinct signature. Like the others it records firstposition for replays.
	 */
	public ChatVoicePlayClickListener(int i,
			List<CallCenterChatMsgBean> callcenterchatlist, ListView view, int position,Context context) {
		super();
		this.callcenterchatlist = callcenterchatlist;
		this.callCenterChatMsgBean = callcenterchatlist.get(position);
		this.isComing = callCenterChatMsgBean.getIsComing();
		chatType = "callcenter";
		this.view = view;
		this.context = context;
		this.position = position;
		this.firstposition = position;
		if (callCenterChatMsgBean.getVoiceReaded() ==1)
			isVoiceReaded = true;
		else
			isVoiceReaded = false;
	}

    /**
     * Does nothing until some listener has started playback.
     */
    public static void  stopCurrentPlayVoice(){
        if(currentPlayListener!=null)
            currentPlayListener.stopPlayVoice();
    }

	/**
	 * Needs showAnimation to have run, because voiceAnimation and img_voice are used without null
	 * checks.
	 */
	public void stopPlayVoice() {
		// stop voice animation
		voiceAnimation.stop();
		if (isComing == Const.MESSAGE_TYPE_ACCEPT) {
			// Puts back the still frame for the message direction, replacing the animated icon.
			img_voice.setImageResource(R.drawable.voice_from03);
		} else {
			img_voice.setImageResource(R.drawable.voice_to03);
		}
		// stop play voice
		if (mediaPlayer != null) {
			// Errors from stop or release are ignored; clearing the field makes the next play
			// method create a new player.
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e) {
			}
		}
		// A non-null sensor manager means a play method registered the sensor. Releasing a lock
		// that is not held throws, which the catch absorbs.
		if (mSensorManager != null) {
			try {
				localWakeLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSensorManager.unregisterListener(this, mSensor);
			AudioManager audioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(SynoriaApplication.AUDIO_SERVICE);
			// Only a proximity switch to earpiece sets MODE_IN_COMMUNICATION, so this returns the
			// output to speaker and normal mode only in that case.
			if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			// Clearing it keeps a second stopPlayVoice call from repeating this teardown.
			mSensorManager = null;
		}
		playMsgId =null;
	}

	public void multiPlayVoice(String voiceUrl) {
		// The id is recorded even when the file check below fails and nothing plays.
		playMsgId = multiChatMsgBean.getMessageId();
		if(Tools.isFile(voiceUrl)){
			if (mediaPlayer == null)
				mediaPlayer = new MediaPlayer();
			try {
				localPowerManager = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				// A fresh proximity wake lock is created on every play; it is acquired only in
				// onSensorChanged when the sensor reports near.
				localWakeLock = this.localPowerManager.newWakeLock(
						PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
				mSensorManager = (SensorManager)context
						.getSystemService(context.SENSOR_SERVICE);
				mSensor = mSensorManager
						.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				// Registering makes onSensorChanged run while this message plays.
				mSensorManager.registerListener(this, mSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
				mediaPlayer.setDataSource(voiceUrl);
				mediaPlayer.prepare();
				// When the clip ends: release the wake lock, tear down, and for an incoming
				// message that was unread at construction look for the next unread voice row.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (localWakeLock != null) {
									try {
										localWakeLock.release();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								stopPlayVoice();
								if(multiChatMsgBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT&& !isVoiceReaded)
									nextMultichat();
							}
						});
				// Set before start so a click during playback finds this listener and can stop it.
				currentPlayListener = this;
				mediaPlayer.start();
				playingPath = voiceUrl;
				showAnimation();
				// Marking read needs an incoming, unread message whose unread dot is visible; the
				// dot is hidden and the flag saved through the group chat database.
				if (isComing == Const.MESSAGE_TYPE_ACCEPT
						&& multiChatMsgBean.getVoiceReaded() == 0) {
					if (img_unread != null
							&& img_unread.getVisibility() == View.VISIBLE) {
						img_unread.setVisibility(View.INVISIBLE);
						multiChatMsgBean.setVoiceReaded(1);
						MultiChatOperDb.getInstance().updateMUltiChatMsg2(
								multiChatMsgBean);
					}
				}
			} catch (Exception e) {
				// Any failure in setup or playback is swallowed and playback does not start.
				System.out.println();
			}
	    }
	}
	
	/**
	 * Call center version of the play flow; it differs from the group one only in the
	 * released-player check and the bean and database it uses.
	 */
	public void callCenterPlayVoice(String voiceUrl) {
		playMsgId = callCenterChatMsgBean.getMessageId();
		if(Tools.isFile(voiceUrl)){
			if (mediaPlayer == null)
				mediaPlayer = new MediaPlayer();
			// a released player throws here; replace it with a fresh one
			try {
				mediaPlayer.isPlaying();
			} catch (IllegalStateException e1) {
				mediaPlayer = new MediaPlayer();
			}
			try {
				localPowerManager = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				localWakeLock = this.localPowerManager.newWakeLock(
						PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
				mSensorManager = (SensorManager)context
						.getSystemService(context.SENSOR_SERVICE);
				mSensor = mSensorManager
						.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				mSensorManager.registerListener(this, mSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
				mediaPlayer.setDataSource(voiceUrl);
				mediaPlayer.prepare();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (localWakeLock != null) {
									try {
										localWakeLock.release();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								stopPlayVoice();
								if(callCenterChatMsgBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT&& !isVoiceReaded)
									nextCallcenter();
							}
						});
				currentPlayListener = this;
				mediaPlayer.start();
				playingPath = voiceUrl;
				showAnimation();
				// Same read marking as the group flow, saved through the call center database.
				if (isComing == Const.MESSAGE_TYPE_ACCEPT
						&& callCenterChatMsgBean.getVoiceReaded() == 0) {
					if (img_unread != null
							&& img_unread.getVisibility() == View.VISIBLE) {
						img_unread.setVisibility(View.INVISIBLE);
						callCenterChatMsgBean.setVoiceReaded(1);
						CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(
								callCenterChatMsgBean);
					}
				}
			} catch (Exception e) {
				System.out.println();
			}
	    }
	}
	
	/**
	 * One-to-one version of the play flow; it also writes the read bean back into chatlist.
	 */
	public void chatPlayVoice(String voiceUrl) {
		playMsgId = chatMsgBean.getMessageId();
		if(Tools.isFile(voiceUrl)){
			if (mediaPlayer == null)
				mediaPlayer = new MediaPlayer();
			try {
				localPowerManager = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				localWakeLock = this.localPowerManager.newWakeLock(
						PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
				mSensorManager = (SensorManager)context
						.getSystemService(context.SENSOR_SERVICE);
				mSensor = mSensorManager
						.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				mSensorManager.registerListener(this, mSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
				mediaPlayer.setDataSource(voiceUrl);
				mediaPlayer.prepare();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (localWakeLock != null) {
									try {
										localWakeLock.release();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								stopPlayVoice();
								if(chatMsgBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT&& !isVoiceReaded)
									nextChat();
							}
						});
				currentPlayListener = this;
				mediaPlayer.start();
				playingPath = voiceUrl;
				showAnimation();
				if (isComing == Const.MESSAGE_TYPE_ACCEPT
						&& chatMsgBean.getVoiceReaded() == 0) {
					if (img_unread != null
							&& img_unread.getVisibility() == View.VISIBLE) {
						img_unread.setVisibility(View.INVISIBLE);
						chatMsgBean.setVoiceReaded(1);
						// nextChat sets position before calling here, so during auto-advance this
						// writes to the row just found. Example: advancing to row 5 sets position
						// to 5 and replaces chatlist item 5.
						chatlist.set(position, chatMsgBean);
						ChatOperDb.getInstance().updateChatMsg2(
								chatMsgBean);
					}
				}
			} catch (Exception e) {
				System.out.println();
			}
	    }
	}
	
	/**
	 * Scans forward from the current position, which is already marked read, for the first unread
	 * voice message and plays it. getChildAt returns null for rows that are scrolled off screen.
	 */
	private void nextChat(){
		ChatMsgBean chatMsgBeanNext;
		// The scan includes the row just played; it is skipped only if it has been marked read.
		// Example: after row 3 ends, row 4 is text and row 5 is unread voice, so i stops at 5.
		for (int i = position; i <chatlist.size(); i++) {
			chatMsgBeanNext = chatlist.get(i);
			if(chatMsgBeanNext.getType().equals("msg_type_voice")&& chatMsgBeanNext.getVoiceReaded()==0){
				chatMsgBean = chatMsgBeanNext;
				// ListView children cover only visible rows, so the adapter index is shifted.
				// Example: first visible 2, i = 5 gives child 3.
				chatView = view.getChildAt(i - view.getFirstVisiblePosition());
				// An off-screen target stops the chain without playing anything.
				if (chatView == null)
					break;
				img_voice = (ImageView) chatView.findViewById(R.id.img_voice);
				img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
				position = i;
				chatPlayVoice(chatMsgBeanNext.getMediaNativePath());
				break;
			}
		}
	}
	
	/**
	 * Group version of the forward scan, same steps as nextChat.
	 */
	private void nextMultichat(){
		MultiChatMsgBean multiChatMsgBeanNext;
		for (int i = position; i <multichatlist.size(); i++) {
			multiChatMsgBeanNext = multichatlist.get(i);
			if(multiChatMsgBeanNext.getType().equals("msg_type_voice")&& multiChatMsgBeanNext.getVoiceReaded()==0){
				multiChatMsgBean = multiChatMsgBeanNext;
				chatView = view.getChildAt(i - view.getFirstVisiblePosition());
				if (chatView == null)
					break;
				img_voice = (ImageView) chatView.findViewById(R.id.img_voice);
				img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
				multiPlayVoice(multiChatMsgBeanNext.getMediaNativePath());
				// position changes only after the play call; multiPlayVoice does not read
				// position, so the order has no effect on it.
				position = i;
				break;
			}
		}
	}
	
	/**
	 * Call center version of the forward scan, same steps as nextMultichat.
	 */
	private void nextCallcenter(){
		CallCenterChatMsgBean callCenterChatMsgBeanNext;
		for (int i = position; i <callcenterchatlist.size(); i++) {
			callCenterChatMsgBeanNext = callcenterchatlist.get(i);
			if(callCenterChatMsgBeanNext.getType().equals("msg_type_voice")&& callCenterChatMsgBeanNext.getVoiceReaded()==0){
				callCenterChatMsgBean = callCenterChatMsgBeanNext;
				chatView = view.getChildAt(i - view.getFirstVisiblePosition());
				if (chatView == null)
					break;
				img_voice = (ImageView) chatView.findViewById(R.id.img_voice);
				img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
				callCenterPlayVoice(callCenterChatMsgBeanNext.getMediaNativePath());
				position = i;
				break;
			}
		}
	}
	
	// show animation
	public void showAnimation() {
		if (isComing == Const.MESSAGE_TYPE_ACCEPT) {
			img_voice.setImageResource(R.drawable.voice_from_icon);
		} else {
			img_voice.setImageResource(R.drawable.voice_to_icon);
		}
		// The resource must be an AnimationDrawable, or this cast throws ClassCastException.
		voiceAnimation = (AnimationDrawable) img_voice.getDrawable();
		voiceAnimation.start();
	}

	@Override
	public void onClick(View v) {
		if (chatType.equals("single")) {
			chatClick();
		} else if (chatType.equals("multi")) {
			multiClick();
		}else {
			callcenterClick();
		}
	}

	private void chatClick() {
		// Something is playing. Clicking the message already playing only stops it; clicking
		// another row stops the old one and falls through to play this row.
		if (currentPlayListener != null&&currentPlayListener.mediaPlayer!=null&&currentPlayListener.mediaPlayer.isPlaying()) {
			if(playMsgId!=null&&playMsgId.equals(chatMsgBean.getMessageId())) {
				currentPlayListener.stopPlayVoice();
				return;
			}
			currentPlayListener.stopPlayVoice();
		}
		// Auto-advance may have moved this listener to a later message; a click plays its own row.
		position = firstposition;
		chatMsgBean = chatlist.get(firstposition);
		// If this row has scrolled off screen, the click plays nothing.
		chatView = view.getChildAt(position - view.getFirstVisiblePosition());
		if (chatView != null) {
			img_voice = (ImageView) chatView.findViewById(R.id.img_voice);
			img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
			chatPlayVoice(chatMsgBean.getMediaNativePath());
		}
	}

	private void multiClick() {
		// Same toggle-or-switch rule as chatClick, for group messages.
		if (currentPlayListener != null&&currentPlayListener.mediaPlayer!=null&&currentPlayListener.mediaPlayer.isPlaying()) {
			if(playMsgId!=null&&playMsgId.equals(multiChatMsgBean.getMessageId())) {
				currentPlayListener.stopPlayVoice();
				return;
			}
			currentPlayListener.stopPlayVoice();
		}
		position = firstposition;
		multiChatMsgBean = multichatlist.get(firstposition);
		chatView = view.getChildAt(position - view.getFirstVisiblePosition());
		if (chatView != null) {
			img_voice = (ImageView) chatView.findViewById(R.id.img_voice);
			img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
			multiPlayVoice(multiChatMsgBean.getMediaNativePath());
		}
	}
	
	private void callcenterClick() {
		// Same toggle-or-switch rule as chatClick, for call center messages.
		if (currentPlayListener != null&&currentPlayListener.mediaPlayer!=null&&currentPlayListener.mediaPlayer.isPlaying()) {
			if(playMsgId!=null&&playMsgId.equals(callCenterChatMsgBean.getMessageId())) {
				currentPlayListener.stopPlayVoice();
				return;
			}
			currentPlayListener.stopPlayVoice();
		}
		position = firstposition;
		callCenterChatMsgBean = callcenterchatlist.get(firstposition);
		chatView = view.getChildAt(position - view.getFirstVisiblePosition());
		if (chatView != null) {
			img_voice = (ImageView) chatView.findViewById(R.id.img_voice);
			img_unread = (ImageView) chatView.findViewById(R.id.img_unread);
			callCenterPlayVoice(callCenterChatMsgBean.getMediaNativePath());
		}
	}

	@Override
	public void onSensorChanged(SensorEvent evt) {  
		if (evt.sensor.getType() != Sensor.TYPE_PROXIMITY) { 
			return; 
		}else{ 
			float distance = evt.values[0];
			// The comparison is exact, so a sensor that reports near as a value other than 0 takes
			// the far branch.
			if (distance == 0.0) {
				if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
					setSpeakerEnabled(false);
					if (!localWakeLock.isHeld()) {
						localWakeLock.acquire();
					}
				} 
			} else if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()){
				setSpeakerEnabled(true);
				if (!localWakeLock.isHeld()) {
					localWakeLock.setReferenceCounted(false); 
					localWakeLock.release(); 
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Pauses, switches audio routing, then resumes so the clip keeps playing on the new output.
	 * Needs a non-null mediaPlayer. true means speaker in normal mode; false means earpiece, with
	 * speaker off and MODE_IN_COMMUNICATION.
	 */
	public void setSpeakerEnabled(boolean isTrue){
		mediaPlayer.pause();
        AudioManager audioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(SynoriaApplication.AUDIO_SERVICE);
        if(isTrue){
            if(!audioManager.isSpeakerphoneOn()){
      		  audioManager.setSpeakerphoneOn(true);
      	  }
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }else{
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
		mediaPlayer.start();
    }
}
