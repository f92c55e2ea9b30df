/*
 * A press runs startRecording, which names a new file in the voice cache and starts a
 * MediaRecorder. A release or cancel runs finishRecording, which stops and frees the recorder,
 * gives up the audio focus taken for navigation and decides whether to keep the file. The recorder
 * field is the shared state: it is null whenever no recording runs, including after a failed
 * start, and finishRecording reads that as nothing recorded. The listener is called on every
 * finish, with at least one second even when the path is null.
 */
package com.synoria.chat.views;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.chat.utils.FileUtil;

import java.io.File;

/**
 * Hold-to-talk button of the chat screens: pressing it records an AMR voice message, releasing
 * it hands the file and its length in seconds to the OnFinishedRecordListener. A recording under
 * one second, a failed one, or one cancelled by sliding off the button is deleted and reported
 * with a null path. From navigation (setIsFromNavi) the recording takes the audio focus, so the
 * spoken guidance pauses meanwhile.
 */
public class RecordButton extends Button {
    private static final long MIN_RECORD_MS = 1000;
    private OnFinishedRecordListener listener;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private boolean isFromNavi;

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, long second);
    }

    public RecordButton(Context context) {
        super(context);
        setText(R.string.sChatHoldToTalk);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.sChatHoldToTalk);
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        this.listener = listener;
    }

    public void setIsFromNavi(boolean isFromNavi) {
        this.isFromNavi = isFromNavi;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel are acted on. Returning true for every event keeps the gesture
        // on this button, so the up event arrives here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
                // Releasing outside the button's bounds counts as a cancel, so sliding away drops
                // the recording.
                boolean inside = event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight();
                finishRecording(!inside);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRecording(true);
                break;
        }
        return true;
    }

    private void startRecording() {
        setPressed(true);
        setText(R.string.sChatReleaseToSend);
        // The millisecond time keeps file names apart between recordings.
        filePath = FileUtil.getChatCachePath(getContext(), "voice") + System.currentTimeMillis() + ".amr";
        if (isFromNavi) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Transient focus is held only until abandonAudioFocus in finishRecording.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing here leaves recorder null, so the coming release reports no file.
            releaseRecorder();
        }
    }

    private void finishRecording(boolean cancelled) {
        setPressed(false);
        setText(R.string.sChatHoldToTalk);
        boolean recorded = recorder != null;
        // Measured before stop(), from the start time of the last successful start.
        long length = System.currentTimeMillis() - startTime;
        if (recorded) {
            try {
                // stop() throws when no valid audio was captured yet, and that case counts as a
                // failed recording.
                recorder.stop();
            } catch (RuntimeException e) {
                recorded = false;
            }
        }
        releaseRecorder();
        if (isFromNavi) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(null);
        }
        String result = null;
        if (recorded && !cancelled && length >= MIN_RECORD_MS) {
            result = filePath;
        } else {
            // Only a real but too short take shows the toast; failures and cancels stay silent.
            if (recorded && !cancelled) {
                Toast.makeText(getContext(), R.string.sChatRecordTooShort, Toast.LENGTH_SHORT).show();
            }
            if (filePath != null) {
                new File(filePath).delete();
            }
        }
        if (listener != null) {
            // Integer seconds, rounded down but never below 1: 2500 ms gives 2, and 900 ms gives
            // 1.
            listener.onFinishedRecord(result, Math.max(1, length / 1000));
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
