/*
 * Downloads a URL into a local file over HttpURLConnection and reports progress to a Handler. The
 * state is static and shared by every instance: run sets STATE_START, setCurState(STATE_PAUSE)
 * from another thread ends the copy loop, and run sets STATE_FINISH on every exit. It sends
 * MSG_DOWNLOAD_START once the stream is open, MSG_DOWNLOAD_UPDATE with bytes written and content
 * length, MSG_DOWNLOAD_FINISH only at end of stream, and MSG_DOWNLOAD_ERROR on any caught
 * exception.
 */
package com.synoria.update;

import android.os.Handler;
import android.os.Message;

import com.synoria.utils.Debuglog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class UpdateThread extends Thread{
	
	public static final int MSG_DOWNLOAD_START 		= 1;
	public static final int MSG_DOWNLOAD_FINISH 	= 2;
	public static final int MSG_DOWNLOAD_ERROR 		= 3;
	public static final int MSG_DOWNLOAD_UPDATE 	= 4;
	
	public static final int STATE_INIT 				= 0;
	public static final int STATE_START 			= 1;
	public static final int STATE_PAUSE 			= 2;
	public static final int STATE_FINISH 			= 3;
		
	private static final String TAG = "UpdateThread";
	private static final int BUFFER_SIZE = 1024*4;
	
	private static int mState = STATE_INIT;
	
	private String mFileAddr;
	private File  mDestFile;
	/**
	 * Start 0 means no Range header and end -1 means no byte limit; nothing here changes them, so
	 * each run copies the whole stream.
	 */
	private int mStartPosition = 0;  
    private int mEndPosition = -1;  
    private int mCurPosition = 0;
    private Handler updateHandler;
	
	public UpdateThread(Handler handler, String fileaddr, String destFile)
	{
		Debuglog.d(TAG, "UpdateRunnable");
		updateHandler = handler;
		mFileAddr = fileaddr;
		mDestFile = new File(destFile);
	}
	
	public void run() 
	{
		mState = STATE_START;
    	if(updateHandler != null)
		 	Debuglog.d(TAG, "run_updateHandler");

		byte[] buf = new byte[BUFFER_SIZE]; 
		try
		{ 
			URL url = new URL(mFileAddr); 
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Connect timeout in milliseconds.
			con.setConnectTimeout(5000);
			con.setRequestMethod("GET");
			if(mStartPosition != 0)
			{
				// A nonzero start position asks the server to resume from that byte onward.
				con.setRequestProperty("Range", "bytes=" + mStartPosition + "-");
			}
			
			InputStream in = con.getInputStream(); 
			BufferedInputStream bis = new BufferedInputStream(in);
			
			// Content length is -1 when the server does not send it.
			int fileLen = con.getContentLength();
			
			int lastSize = 0;
			int curSize = 0;
			int mLenth = 0;
			
			RandomAccessFile fos = new RandomAccessFile(mDestFile, "rw");
			// Writing always begins at the file start, overwriting what is there; "rw" creates the
			// file when it is missing.
			fos.seek(0); 
			Message msg = updateHandler.obtainMessage();
	 		msg.what= MSG_DOWNLOAD_START;
	 		updateHandler.sendMessage(msg);
	 		
			// The pause flag is checked once per chunk, so a pause takes effect after the read in
			// progress.
			while( (mEndPosition < 0 || mCurPosition < mEndPosition) && mState != STATE_PAUSE) 
			{			
			 	mLenth = bis.read(buf, 0, BUFFER_SIZE);
			 	if(mLenth == -1)
			 	{
			 		break;
			 	}
			 	fos.write(buf, 0, mLenth);
	    		mCurPosition += mLenth;

			 	// A report goes out when the bytes since the last one, times 100 and divided by
			 	// fileLen, exceed 8: for a 1,000,000-byte file, 90,000 new bytes give 9 and
			 	// trigger it, while 89,999 give 8 and do not.
			 	curSize = mCurPosition - lastSize;
			 	// report progress after more than 8% of the file has been read
			 	if(curSize*100/fileLen > 8)
			 	{
			 		lastSize = mCurPosition;
			 		msg = updateHandler.obtainMessage();
			 		msg.what= MSG_DOWNLOAD_UPDATE;
			 		msg.arg1 = mCurPosition;
				 	msg.arg2 = fileLen;
			 		updateHandler.sendMessage(msg);
			 		try {
						// The half-second sleep after each report spaces out progress messages.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			 	}
			} 
			// Only a read returning -1 counts as finished; leaving through a pause or the end
			// limit sends no finish message.
			if(mLenth == -1){
				msg = updateHandler.obtainMessage();
		 		msg.what= MSG_DOWNLOAD_FINISH;
		 		updateHandler.sendMessage(msg);
			}
				fos.close(); 
	    } 
		catch (MalformedURLException e) 
		{
	        e.printStackTrace();
	        sendError();
	    }
		catch (ProtocolException e)
		{
	        e.printStackTrace();
	        sendError();
	    }
		catch (IOException e)
	    {
			e.printStackTrace();
			sendError();
	    }
	    catch (Exception e) 
	    {
	    	Debuglog.d(TAG, "Exception:" + e.getMessage());
	    	sendError();
	    }
		// Set on every exit, whether by error, pause or completion, so UpdateService can start a
		// new thread afterward.
		mState = STATE_FINISH;
		Debuglog.d(TAG, "thread_stop");
	}
	
	private void sendError()
	{
		if(updateHandler != null)
			updateHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
	}
	
	public static void setCurState(int nState)
	{
		Debuglog.d(TAG, "setCurState:" + nState);
		mState = nState;
	}
	
	public static int getCurState()
	{
		return mState;
	}

}
