/*
 * Downloads one byte range of a URL into a destination file that other instances may share, using
 * an HTTP Range request and writing at the range's offset. State changes and progress go to a
 * Handler as messages whose what is a state constant or MSG_PROCESS, with arg1 holding the thread
 * number. Another thread can call setCurState with PAUSED or FAILED to stop the copy loop, which
 * checks the state before each read. An end position of zero means the range is open-ended and
 * reading continues until the stream ends.
 */
package com.synoria.update;

import android.os.Handler;
import android.os.Message;

import com.synoria.utils.Debuglog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread
{
	private static final String TAG = "DownloadThread";

	public static final int STATE_INITED   = 0;
	public static final int STATE_STARTED  = 1;
	public static final int STATE_PAUSED   = 2;
	public static final int STATE_FINISHED = 3;
	public static final int STATE_FAILED   = 4;
	
	/**
	 * For this message, arg2 holds the absolute file position reached, sent once every 128 reads,
	 * so at most 131072 bytes apart.
	 */
	public static final int MSG_PROCESS    = 5;
	
	private static final int BUFFER_SIZE   = 1024;
	
	private int     mState            = STATE_INITED;
	private int     mThreadNum        = 0;
	private URL     mURL              = null;
	private File    mDestFile         = null;
	private int     mStartPosition    = 0;
	private int     mEndPosition      = 0;
	private Handler mHandler          = null;
	
	public DownloadThread(int nThreadNum, URL url, String sDestFilePath, int nStartPosition, int nEndPosition, Handler handler)
	{
		mThreadNum     = nThreadNum;
		mURL           = url;
		mDestFile      = new File(sDestFilePath);		
		mStartPosition = nStartPosition;
		mEndPosition   = nEndPosition;
		mHandler       = handler;
	}

	@Override
	public void run()
	{
		// A zero end means no upper bound, so in that case the start may exceed it.
		if (mURL == null ||
			mDestFile == null ||
			mStartPosition < 0 ||
			mEndPosition < 0 ||
			(mStartPosition > mEndPosition && mEndPosition != 0))
		{
			mState = STATE_FAILED;
			sendProcessMessage(STATE_FAILED, 0, null);
			return;
		}
		
		InputStream in = null;
		BufferedInputStream bufIn = null;
		RandomAccessFile rndFile = null;
		byte[] buffer = new byte[BUFFER_SIZE];
		try
		{
			int nLen = 0;
			int nCurPosition = mStartPosition;
	        HttpURLConnection conn = (HttpURLConnection)mURL.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// Start 0 and end 999 give "bytes=0-999", while end 0 gives "bytes=0-", which asks for
			// everything from the start onward.
			String sEndPosition = "";
			if (mEndPosition != 0)
			{
				sEndPosition = String.valueOf(mEndPosition);
			}
			conn.setRequestProperty("Range", "bytes=" + mStartPosition + "-" + sEndPosition);		
			rndFile = new RandomAccessFile(mDestFile, "rw");
			// Seeking keeps this thread's writes inside its own slice of the file.
			rndFile.seek(mStartPosition);
			in = conn.getInputStream();
			bufIn = new BufferedInputStream(in);
			
			// The state may have been changed by another thread while the connection was opening.
			if (mState == DownloadThread.STATE_PAUSED)
			{
				sendProcessMessage(STATE_PAUSED, 0, null);
				return;
			}
			else if (mState == DownloadThread.STATE_FAILED)
			{				
				sendProcessMessage(STATE_FAILED, 0, null);
				return;
			}
			
			mState = STATE_STARTED;
			sendProcessMessage(STATE_STARTED, 0, null);
			int nLoopCount = 0;
			int nSleepCount = 0;
			while (mEndPosition == 0 || nCurPosition < mEndPosition)
			{
				if (mState == DownloadThread.STATE_PAUSED)
				{
					sendProcessMessage(STATE_PAUSED, 0, null);
					break;
				}
				else if (mState == DownloadThread.STATE_FAILED)
				{
					sendProcessMessage(STATE_FAILED, 0, null);
					break;
				}
				
				// For bounded ranges with nothing buffered, the loop sleeps 100 ms up to 100 times
				// (about 10 s), then sets FAILED, which the next pass reports.
				if (mEndPosition != 0 && bufIn.available() == 0)
				{
					if (nSleepCount++ >= 100)
					{	
						setCurState(STATE_FAILED);
					}
					else
					{
						Thread.sleep(100);
					}
					continue;
				}
				else
				{
					nSleepCount = 0;
				}
				if ((nLen=bufIn.read(buffer, 0, BUFFER_SIZE)) == -1)
				{
					break;
				}
				rndFile.write(buffer, 0, nLen);
				nCurPosition += nLen;	
				
				if (++nLoopCount >= 128)
				{
					nLoopCount = 0;
					sendProcessMessage(MSG_PROCESS, nCurPosition, null);
				}
			}
			
			if (mState != DownloadThread.STATE_PAUSED &&
				mState != DownloadThread.STATE_FAILED)
			{
				mState = STATE_FINISHED;	
				sendProcessMessage(STATE_FINISHED, 0, null);
			}
		}
		catch (Exception e)
		{
			// Any exception, including an interruption during the sleep, ends with a failure
			// report.
			mState = STATE_FAILED;
			sendProcessMessage(STATE_FAILED, 0, null);
		}
		finally
		{
			try
			{
				if (bufIn != null)
				{
					bufIn.close();
				}
				if (rndFile != null)
				{
					rndFile.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Takes effect only at the next state check in the loop, not during a blocking read.
	 */
	public void setCurState(int nState)
	{
		mState = nState;
	}
	
	public int getCurState()
	{
		return mState;
	}
	
	private void sendProcessMessage(int what, int nArg2, Object info)
	{
		Debuglog.d(TAG, String.valueOf(what));
		if (mHandler != null)
		{
			Message msg = mHandler.obtainMessage(what);
			msg.arg1    = mThreadNum;
			msg.arg2    = nArg2;
			msg.obj	    = info;
			mHandler.sendMessage(msg);
		}
	}
}
