/*
 * Controls video playback from a file path: start, pause, resume, stop, seek, and query the
 * position and playing state.
 */
package com.synoria.views.camera.video;

import java.io.IOException;

public interface VideoPlayerOperation
{
	public void playVideo(String videoPath) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;
	public void pausedPlay();
	public void resumePlay();
	public void stopPlay();
	public void seekPosition(int pos);
	public int getCurrentPosition();
	public boolean isPlaying();
}
