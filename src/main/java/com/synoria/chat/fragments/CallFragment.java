/*
 * Builds the call control panel for a video or voice call, and forwards every button press to the
 * host activity through OnCallEvents. onAttach casts the activity to that interface. onCreateView
 * inflates the layout and routes the five buttons to onClick. onActivityCreated reads the
 * arguments and picks one of four layouts: outgoing or incoming, video or voice. As the call goes
 * on, the host calls setConnectiongPrompt, setConnSuccessView, setSpeakerCanClick and
 * getCallDuration. Those methods branch on callType, so the arguments that set it must be present
 * before any of them runs.
 */
package com.synoria.chat.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import org.webrtc.RendererCommon;

// Fragment for individual video or voice call controls.
public class CallFragment extends Fragment implements View.OnClickListener {
  /**
   * Root of the inflated layout, also returned from onCreateView.
   */
  private View controlView;
  private View callView;
  private View videoUserInfoView;//视频通话中用户信息
  private ImageView videoUserPhotoImg;
  private TextView videoUserNameTv;
  private TextView videoPromptTv;
  private View voiceUserInfoView;//语音通话中用户信息
  private ImageView voiceUserPhotoImg;
  private TextView voiceUserNameTv;
  private TextView voicePromptTv;
  private TextView useEarPromptTv;
  private Chronometer callDurationTimeTv;//通话中计时
  private TextView cameraNameTv;//切换前置/后置摄像头后提示
  private View hangUpView;//挂机按钮
  private TextView hangUpTv;
  private View acceptCallView;//接受来电按钮
  private TextView acceptTv;
  private View switchCameraView;
  private View switchMuteView;
  private View switchSpeakerView;
  private ImageView switchMuteImg;
  private ImageView switchSpeakerImg;

  /**
   * Read from the arguments. Only "msg_type_video_call" and "msg_type_voice_call" select a branch;
   * any other value leaves the views as they were inflated in every method that checks it.
   */
  private String callType;

  /**
   * Set in onAttach and cleared in onDestroy; onClick calls it for every button.
   */
  private OnCallEvents callEvents;
  private boolean isClickAccept;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment machinery adds the returned view to the container
    // itself.
    controlView = inflater.inflate(R.layout.fragment_call, container, false);

    callView = controlView.findViewById(R.id.call_view);

    videoUserInfoView = controlView.findViewById(R.id.video_user_info_view);
    videoUserPhotoImg = (ImageView) controlView.findViewById(R.id.video_user_photo_img);
    videoUserNameTv = (TextView) controlView.findViewById(R.id.video_user_name_tv);
    videoPromptTv = (TextView) controlView.findViewById(R.id.video_prompt_tv);

    voiceUserInfoView = controlView.findViewById(R.id.voice_user_info_view);
    voiceUserPhotoImg = (ImageView) controlView.findViewById(R.id.voice_user_photo_img);
    voiceUserNameTv = (TextView) controlView.findViewById(R.id.voice_user_name_tv);
    voicePromptTv = (TextView) controlView.findViewById(R.id.voice_prompt_tv);
    useEarPromptTv = (TextView) controlView.findViewById(R.id.use_ear_prompt_tv);

    callDurationTimeTv = (Chronometer) controlView.findViewById(R.id.call_duration_time_tv);
    cameraNameTv = (TextView) controlView.findViewById(R.id.camera_name_tv);

    hangUpView = controlView.findViewById(R.id.hang_up_view);
    hangUpTv = (TextView) controlView.findViewById(R.id.hang_up_tv);
    acceptCallView = controlView.findViewById(R.id.accept_call_view);
    acceptTv = (TextView) controlView.findViewById(R.id.accept_tv);

    switchCameraView = controlView.findViewById(R.id.switch_camera_view);
    switchMuteView = controlView.findViewById(R.id.switch_mute_view);
    switchSpeakerView = controlView.findViewById(R.id.switch_speaker_view);
    switchMuteImg = (ImageView) controlView.findViewById(R.id.switch_mute_img);
    switchSpeakerImg = (ImageView) controlView.findViewById(R.id.switch_speaker_img);

    // All five buttons share this fragment's onClick, which tells them apart by view id.
    hangUpView.setOnClickListener(this);
    acceptCallView.setOnClickListener(this);
    switchCameraView.setOnClickListener(this);
    switchMuteView.setOnClickListener(this);
    switchSpeakerView.setOnClickListener(this);

    return controlView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Expected keys are callType, isInitiator (true when missing) and toUserId. Without arguments
    // nothing is configured and callType stays null.
    Bundle args = getArguments();
    if (args != null) {
      callType = args.getString("callType");
      boolean isInitiator = args.getBoolean("isInitiator", true);
      long userId = args.getLong("toUserId");

      // The caller only gets hang-up and a waiting prompt; the callee also gets the accept button
      // and an invitation prompt.
      if (isInitiator) {
        // Video uses white button labels and a transparent call background; voice uses the
        // title_text_day colour and keeps the background.
        if (callType.equals("msg_type_video_call")) {
          hangUpTv.setTextColor(getResources().getColor(com.dorlanor.R.color.white));
          acceptTv.setTextColor(getResources().getColor(com.dorlanor.R.color.white));

          callView.setBackgroundResource(com.dorlanor.R.color.transparent);
          videoUserInfoView.setVisibility(View.VISIBLE);
          videoPromptTv.setText(com.dorlanor.R.string.sChatWaitingForResponse);
          voiceUserInfoView.setVisibility(View.GONE);

          // Fills the name text and photo for the other party, chosen by toUserId.
          Tools.fillUserInfo(SynoriaApplication.getInstance(), userId, videoUserNameTv, videoUserPhotoImg, null);

          hangUpView.setVisibility(View.VISIBLE);
          acceptCallView.setVisibility(View.GONE);
          switchCameraView.setVisibility(View.GONE);
          switchMuteView.setVisibility(View.GONE);
          switchSpeakerView.setVisibility(View.GONE);
        } else if (callType.equals("msg_type_voice_call")) {
          hangUpTv.setTextColor(getResources().getColor(com.dorlanor.R.color.title_text_day));
          acceptTv.setTextColor(getResources().getColor(com.dorlanor.R.color.title_text_day));

          useEarPromptTv.setVisibility(View.VISIBLE);
          videoUserInfoView.setVisibility(View.GONE);
          voiceUserInfoView.setVisibility(View.VISIBLE);
          voicePromptTv.setText(com.dorlanor.R.string.sChatWaitingForResponse);

          Tools.fillUserInfo(SynoriaApplication.getInstance(), userId, voiceUserNameTv, voiceUserPhotoImg, null);

          hangUpView.setVisibility(View.VISIBLE);
          acceptCallView.setVisibility(View.GONE);
          switchCameraView.setVisibility(View.GONE);
          switchMuteView.setVisibility(View.VISIBLE);
          switchSpeakerView.setVisibility(View.VISIBLE);
        }
      } else {
        // An incoming call hides all switches until setConnSuccessView shows the ones for the
        // connected state.
        if (callType.equals("msg_type_video_call")) {
          hangUpTv.setTextColor(getResources().getColor(com.dorlanor.R.color.white));
          acceptTv.setTextColor(getResources().getColor(com.dorlanor.R.color.white));

          callView.setBackgroundResource(com.dorlanor.R.color.transparent);
          videoUserInfoView.setVisibility(View.VISIBLE);
          videoPromptTv.setText(com.dorlanor.R.string.sChatInvitedToVideoChat);
          voiceUserInfoView.setVisibility(View.GONE);

          Tools.fillUserInfo(SynoriaApplication.getInstance(), userId, videoUserNameTv, videoUserPhotoImg, null);

          hangUpView.setVisibility(View.VISIBLE);
          acceptCallView.setVisibility(View.VISIBLE);
          switchCameraView.setVisibility(View.GONE);
          switchMuteView.setVisibility(View.GONE);
          switchSpeakerView.setVisibility(View.GONE);
        } else if (callType.equals("msg_type_voice_call")) {

          hangUpTv.setTextColor(getResources().getColor(com.dorlanor.R.color.title_text_day));
          acceptTv.setTextColor(getResources().getColor(com.dorlanor.R.color.title_text_day));

          useEarPromptTv.setVisibility(View.VISIBLE);
          videoUserInfoView.setVisibility(View.GONE);
          voiceUserInfoView.setVisibility(View.VISIBLE);
          voicePromptTv.setText(com.dorlanor.R.string.sChatInvitedToVoiceChat);

          Tools.fillUserInfo(SynoriaApplication.getInstance(), userId, voiceUserNameTv, voiceUserPhotoImg, null);

          hangUpView.setVisibility(View.VISIBLE);
          acceptCallView.setVisibility(View.VISIBLE);
          switchCameraView.setVisibility(View.GONE);
          switchMuteView.setVisibility(View.GONE);
          switchSpeakerView.setVisibility(View.GONE);
        }
      }
    }
  }

  //接受来电按键事件后 正在连接
  public void setConnectiongPrompt(){
    // Changes only the prompt text, and only for the known call types; it is the same text onClick
    // sets when accept is tapped.
    if (callType.equals("msg_type_video_call")) {
      videoPromptTv.setText(com.dorlanor.R.string.sConnecting);
    } else if (callType.equals("msg_type_voice_call")) {
      voicePromptTv.setText(com.dorlanor.R.string.sConnecting);
    }
  }

  //连接成功后
  public void setConnSuccessView() {
    // Setting the base to the current elapsedRealtime makes the display start at 00:00 at
    // connection time; getCallDuration later reads this text.
    callDurationTimeTv.setVisibility(View.VISIBLE);
    callDurationTimeTv.setBase(SystemClock.elapsedRealtime());//计时器清零
    callDurationTimeTv.start();
    useEarPromptTv.setVisibility(View.GONE);
    // Video hides the user info and leaves hang-up and camera switch. Voice keeps the user info
    // with an in-call prompt and shows mute and speaker.
    if (callType.equals("msg_type_video_call")) {

      callDurationTimeTv.setTextColor(getResources().getColor(com.dorlanor.R.color.white));
      videoUserInfoView.setVisibility(View.GONE);
      hangUpView.setVisibility(View.VISIBLE);
      switchCameraView.setVisibility(View.VISIBLE);
      acceptCallView.setVisibility(View.GONE);
      switchMuteView.setVisibility(View.GONE);
      switchSpeakerView.setVisibility(View.GONE);
    } else if (callType.equals("msg_type_voice_call")) {
      callDurationTimeTv.setTextColor(getResources().getColor(com.dorlanor.R.color.title_text_day));
      voiceUserInfoView.setVisibility(View.VISIBLE);
      voicePromptTv.setText(com.dorlanor.R.string.sChatInTheCall);

      hangUpView.setVisibility(View.VISIBLE);
      switchCameraView.setVisibility(View.GONE);
      acceptCallView.setVisibility(View.GONE);
      switchMuteView.setVisibility(View.VISIBLE);
      switchSpeakerView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns the chronometer's displayed text, not a number; for example, 65 seconds after
   * setConnSuccessView it reads "01:05".
   */
  public String getCallDuration() {
    return callDurationTimeTv.getText().toString();
  }

  /**
   * The container for this fragment must implement its callbacks.
   */
  public interface OnCallEvents {
    /**
     * Called on every tap of the hang-up button.
     */
    void onCallHangUp();//挂机

    /**
     * Called after the prompt has switched to connecting; the accept button is hidden once this
     * returns.
     */
    void onCallAccept();//接受来电

    void onCaptureFormatChange(int width, int height, int framerate);

    //切换视频前/后置摄像头
    boolean onCameraSwitch();

    void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);
    /**
     * The returned value is taken as the new mic state: true shows the mute_off icon, false shows
     * mute_on.
     */
    boolean onToggleMic();//打开/关闭麦克风
    /**
     * The returned value is taken as the new speaker state and picks the speaker_on or speaker_off
     * icon.
     */
    boolean onToggleSpeaker();//打开/关闭扬声器
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement OnCallEvents, or this cast throws ClassCastException.
    callEvents = (OnCallEvents) activity;
  }

  @Override
  public void onClick(View view) {
    boolean enabled;
    switch (view.getId()) {
      case R.id.switch_mute_view:
        // The icon follows the state the host reports, not a local toggle, so it stays in step
        // with the audio.
        enabled = callEvents.onToggleMic();
        if (enabled) {
          switchMuteImg.setImageResource(R.drawable.icon_chat_voice_mute_off);
        } else {
          switchMuteImg.setImageResource(R.drawable.icon_chat_voice_mute_on);
        }
        break;
      case R.id.hang_up_view:
        Debuglog.i("clickChat", "hang_up_view");
        callEvents.onCallHangUp();
        break;

      case R.id.accept_call_view:
        Debuglog.i("clickChat", "accept_call_view");
        // The flag is set before the callback and cleared right after it, within this same branch.
        if (!isClickAccept) {
          isClickAccept = true;

          // The prompt changes first so the user sees connecting while the host handles the
          // accept.
          if (callType.equals("msg_type_video_call")) {
            videoPromptTv.setText(com.dorlanor.R.string.sConnecting);
          } else if (callType.equals("msg_type_voice_call")) {
            voicePromptTv.setText(com.dorlanor.R.string.sConnecting);
          }

          callEvents.onCallAccept();
          acceptCallView.setVisibility(View.GONE);
          isClickAccept = false;
        }
        break;
      case R.id.switch_camera_view:
        // true from onCameraSwitch is shown as the rear camera, false as the front camera.
        enabled = callEvents.onCameraSwitch();
        if (enabled) {
          //后置摄像头
          cameraNameTv.setText(com.dorlanor.R.string.sChatRearCamear);
        } else {
          //前置摄像头
          cameraNameTv.setText(com.dorlanor.R.string.sChatFrontCamear);
        }
        break;
      case R.id.switch_speaker_view:
        // Any tap on the speaker hides the earpiece hint; this class shows it again only in
        // onActivityCreated.
        useEarPromptTv.setVisibility(View.GONE);
        enabled = callEvents.onToggleSpeaker();
        if (enabled) {
          switchSpeakerImg.setImageResource(R.drawable.icon_chat_voice_speaker_on);
        } else {
          switchSpeakerImg.setImageResource(R.drawable.icon_chat_voice_speaker_off);
        }
        break;
    }
  }

  /**
   * When enabled is false, the button stops taking clicks and shows the off_off icon whatever
   * isSpeakerOn says. When true, the icon follows isSpeakerOn.
   */
  public void setSpeakerCanClick(boolean isSpeakerOn, boolean enabled) {
    switchSpeakerView.setClickable(enabled);
    if (enabled) {
      if (isSpeakerOn) {
        switchSpeakerImg.setImageResource(R.drawable.icon_chat_voice_speaker_on);
      } else {
        switchSpeakerImg.setImageResource(R.drawable.icon_chat_voice_speaker_off);
      }
    } else {
      switchSpeakerImg.setImageResource(R.drawable.icon_chat_voice_speaker_off_off);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops the activity reference so the destroyed fragment no longer holds the host.
    callEvents = null;
  }
}
