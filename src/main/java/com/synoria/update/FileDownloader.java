/*
 * Downloads one URL in parallel byte ranges into the destination path plus ".tmp", then renames
 * the file to the destination path once every range finishes. start() runs setup on a background
 * thread: it reads the content length, splits it into ranges, restores saved positions and
 * launches one DownloadThread per range. Each worker reports back to mHandlerForAllThreads, which
 * combines the per-range states, retries failed ranges and forwards progress to the caller's
 * handler. Range positions persist through Utils config so a later run can resume, and an optional
 * UploadLoad thread samples throughput.
 */
package com.synoria.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.synoria.map.Utils;
import com.synoria.utils.Debuglog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class FileDownloader
{
	private static final String TAG = "FileDownloader";

	private static final String DOWNLOAD_FILE_SUFFIX = ".tmp";	
	private static final int    FLASH_INTERVAL       = 10 * 1000;
	
	private Activity        mActivity         = null;
	private String          mDeviceID         = null;
	private String          mPackageName      = null;
	private int             mVersionCode      = 0;
	private URL             mURL              = null;
	private String          mDestFilePath     = null;
	private Handler         mHandler          = null;
	private int             mThreadCount      = 0;
	private DownloadThread  mThreads[]        = null;
	private ThreadInfo      mThreadInfo[]     = null;
	private int             mState            = 0;
	private int             mTotalLen         = 0;
	/**
	 * Time of the last accepted progress message, used to throttle progress handling to one every
	 * 512 ms.
	 */
	private long            mLastUpdateTime   = 0;
	/**
	 * Set on the first final failure so the caller gets exactly one STATE_FAILED and later
	 * failures are not retried.
	 */
	private boolean         mFailed           = false;
	/**
	 * Millisecond offset added to the local clock when timestamping upload logs.
	 */
	private long            mTimeLess         = 0;
	/**
	 * Seconds between log uploads; zero or less means no UploadLoad thread is started.
	 */
	private int             mInterval         = -1;
	private UploadLoad      mUploadLoadThread = null;	
	private String          mLogHead          = null;
	private String          mLogBody          = null;
	private int             mLastDownloadSizeKB = 0;
	
	public FileDownloader(Activity activity, URL url, String sDestFilePath, int nThreadCount, 
		String sDeviceID, String sPackageName, int nVersionCode, long timeLess, int nInterval)
	{
		mActivity     	= activity;
		mURL          	= url;
		mDestFilePath 	= sDestFilePath;
		mThreadCount  	= nThreadCount;
		mThreads      	= new DownloadThread[mThreadCount];
		mThreadInfo   	= new ThreadInfo[mThreadCount];
		mDeviceID       = sDeviceID;
		mPackageName    = sPackageName;
		mVersionCode    = nVersionCode;		
		mTimeLess       = timeLess;
		mInterval       = nInterval;
	}
	
	public void start(Handler handler)
	{
		mHandler = handler;
		// Any missing input is reported as STATE_FAILED through sendProcessMessage, which still
		// requires mHandler to be non-null to deliver it.
		if (mActivity  == null ||
			mDeviceID  == null ||
			mPackageName == null ||
			mURL       == null ||
			mDestFilePath == null ||
			mThreadCount < 0 ||
			mHandler   == null)
		{
			sendProcessMessage(DownloadThread.STATE_FAILED, getDownloadSize(), 0, null);
			return;
		}
		
		new Thread()
		{
			public void run()
			{
				try
				{			
					HttpURLConnection conn = (HttpURLConnection)mURL.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Range", "bytes=0-");
					mTotalLen = conn.getContentLength();
					// Integer division gives equal ranges; for example, 1000 bytes over 3 threads
					// gives nEachLen 333 and ranges starting at 0, 333 and 666.
					int nEachLen = mTotalLen / mThreadCount;
					for (int i=0; i<mThreadCount; i++)
					{
						mThreadInfo[i] = new ThreadInfo();
						mThreadInfo[i].mNum = i;
						mThreadInfo[i].mState = DownloadThread.STATE_INITED;
						mThreadInfo[i].mStartPos = i * nEachLen;
						mThreadInfo[i].mCurPos = mThreadInfo[i].mStartPos;
						mThreadInfo[i].mEndPos = (i + 1) * nEachLen - 1;
						mThreadInfo[i].mRetryCount = 0;
					}					
					// The last range's end is moved to mTotalLen so the bytes left over by the
					// division are covered.
					mThreadInfo[mThreadCount - 1].mEndPos = mTotalLen;

					String sRecordAppVer = Utils.getConfig("appVersion");
					String sRecordThreadCount = Utils.getConfig("downloadThreadCount");
					String sRecordFileName = Utils.getConfig("mapFileName");					
					String sDownloadFileName = getDownloadFileName();
					// Saved progress is reused only if the saved version, thread count and file
					// name all match this run and the temp file still exists.
					boolean bUseRecord =
						sRecordAppVer.equals(String.valueOf(mVersionCode)) &&
						sRecordThreadCount.equals(String.valueOf(mThreadCount)) &&
						sRecordFileName.length() != 0 &&
						new File(mDestFilePath + DOWNLOAD_FILE_SUFFIX).exists() &&
						sDownloadFileName.equals(sRecordFileName) &&
						!sDownloadFileName.equals("61u63f84c93dafb33ca130a879afecd3.zip") && 
						!sDownloadFileName.equals("61u63f84c93dafb33ca130a879afecd3.apk");
					for (int i=0; i<mThreadCount; i++)
					{
						// Each range also needs its saved start position to match, so the saved
						// offsets line up with the new split.
						if (bUseRecord && Utils.getConfig("downloadStartPos" + i).equals(String.valueOf(mThreadInfo[i].mStartPos)))
						{
							String sPos = Utils.getConfig("downloadProcess" + i);
							if (sPos.length() != 0)
							{
								try
								{
									// An unparsable saved position falls back to the range start,
									// so that range downloads again from the beginning.
									mThreadInfo[i].mCurPos = Integer.valueOf(sPos);
								}
								catch (Exception e)
								{
									mThreadInfo[i].mCurPos = mThreadInfo[i].mStartPos;
								}
							}
						}						
					}
					for (int i=0; i<mThreadCount; i++)
					{
						mThreads[i] = new DownloadThread(mThreadInfo[i].mNum, mURL, mDestFilePath + DOWNLOAD_FILE_SUFFIX, 
									  mThreadInfo[i].mCurPos, mThreadInfo[i].mEndPos, mHandlerForAllThreads);
						mThreads[i].start();
					}
				}
				catch (Exception e)
				{
					// Any setup exception, such as a failed connection, is reported once as
					// STATE_FAILED with the bytes counted so far.
					sendProcessMessage(DownloadThread.STATE_FAILED, getDownloadSize(), 0, null);
				}
				
				if (mInterval > 0 && mUploadLoadThread == null)
				{
					mUploadLoadThread = new UploadLoad();
					mUploadLoadThread.start();		
				}
			}
		}.start();
	}
	
	public void pause()
	{
		setAllThreadsState(DownloadThread.STATE_PAUSED);
	}
	
	public void stop()
	{
		// The handler is cleared before pausing, so the pause messages that follow are not
		// forwarded to the caller.
		mHandler = null;
		setAllThreadsState(DownloadThread.STATE_PAUSED);
		if (mUploadLoadThread != null)
		{
			mUploadLoadThread.stopUploadLog();
		}
	}
	
	public int getState()
	{
		return mState;
	}
	
	private void setAllThreadsState(int nState)
	{
		for (int i=0; i<mThreadCount; i++)
		{
			if (mThreads[i] != null)
			{
				mThreads[i].setCurState(nState);
			}
		}
	}
	
	private int getDownloadSize()
	{
		int nSize = 0;
		for (int i=0; i<mThreadCount; i++)
		{
			// entries are filled in only once the download has started
			if (mThreadInfo[i] != null)
			{
				// Bytes done in a range are its current minus its start position; ranges at 0 and
				// 333 with current positions 100 and 400 give 100 + 67 = 167.
				nSize += mThreadInfo[i].mCurPos - mThreadInfo[i].mStartPos;
			}
		}
		return nSize;
	}
	
	/**
	 * Runs on the thread that created the downloader, so the per-range state it reads and writes
	 * is updated from one thread. In each message, arg1 is the reporting thread's index and arg2
	 * carries its position for MSG_PROCESS.
	 */
	private Handler mHandlerForAllThreads = new Handler()
	{
		public void handleMessage(Message msg)
		{
			boolean bChangeState = true;						
			if (msg.what != DownloadThread.MSG_PROCESS)
			{
				// Only state messages update a range's state; progress messages leave it
				// unchanged.
				mThreadInfo[msg.arg1].mState = msg.what;
			}
			// The overall state changes only when every range reports the same state as this
			// message.
			for (int i=0; i<mThreadCount; i++)
			{
				if (mThreadInfo[i].mState != msg.what)
				{
					bChangeState = false;
				}
			}
			
			if (bChangeState)
			{
				mState = msg.what;
				if (msg.what == DownloadThread.STATE_STARTED)
				{
					// Once all ranges have started, the match keys and every range's positions are
					// saved so a later start() can resume.
					Utils.setConfig("appVersion", String.valueOf(mVersionCode));
					Utils.setConfig("downloadThreadCount", String.valueOf(mThreadCount));					
					Utils.setConfig("mapFileName", getDownloadFileName());
					for (int i=0; i<mThreadCount; i++)
					{
						Utils.setConfig("downloadStartPos" + i, String.valueOf(mThreadInfo[i].mStartPos));
						Utils.setConfig("downloadProcess" + i, String.valueOf(mThreadInfo[i].mCurPos));
					}
					sendProcessMessage(DownloadThread.STATE_STARTED, 
									   mTotalLen, getDownloadSize(), null);
				}
				else if (mState == DownloadThread.STATE_PAUSED)
				{
					sendProcessMessage(DownloadThread.STATE_PAUSED, 
									   getDownloadSize(), 0, null);
				}
				else if (mState == DownloadThread.STATE_FINISHED)
				{
					sendProcessMessage(DownloadThread.MSG_PROCESS, 
							           mTotalLen, 0, null);
					// Clearing the saved version makes the resume check fail next time, so a
					// finished file is never resumed.
					Utils.setConfig("appVersion", "");					
					new File(mDestFilePath + DOWNLOAD_FILE_SUFFIX).renameTo(new File(mDestFilePath));
					sendProcessMessage(DownloadThread.STATE_FINISHED, 
							           mTotalLen, 0, mDestFilePath);
					if (mUploadLoadThread != null)
					{
						mUploadLoadThread.stopUploadLog();
					}					
				}
			}
			
			if (msg.what == DownloadThread.MSG_PROCESS && mState == DownloadThread.STATE_STARTED)
			{
				long tmp = System.currentTimeMillis();
				// Progress messages arriving within 512 ms of the last accepted one are dropped,
				// together with their position.
				if (tmp - mLastUpdateTime > 512)
				{
					mLastUpdateTime = tmp;
					mThreadInfo[msg.arg1].mCurPos = msg.arg2;
					Utils.setConfig("downloadProcess" + msg.arg1, String.valueOf(mThreadInfo[msg.arg1].mCurPos));
					sendProcessMessage(DownloadThread.MSG_PROCESS, 
							           getDownloadSize(), 0, null);
				}
			}
			else if (msg.what == DownloadThread.STATE_FAILED)
			{							
				// A failed range is retried while its count is 0 through 5, which allows six
				// retries. Each retry resumes from that range's last recorded position, and only
				// while the network check passes.
				if (!mFailed &&
					mThreadInfo[msg.arg1].mRetryCount <= 5 &&
					Utils.isNetworkOK(mActivity))
				{		
					
					mThreadInfo[msg.arg1].mRetryCount++;					
					mThreads[msg.arg1] = null;
					mThreads[msg.arg1] = new DownloadThread(msg.arg1, mURL, mDestFilePath + DOWNLOAD_FILE_SUFFIX, 
							  				                mThreadInfo[msg.arg1].mCurPos, mThreadInfo[msg.arg1].mEndPos, 
							  				                mHandlerForAllThreads);
					// The retry starts a second later, posted, so that this handler's thread
					// (the UI thread) never sleeps; a pause in between still reaches the thread.
					final DownloadThread retry = mThreads[msg.arg1];
					postDelayed(new Runnable()
					{
						public void run()
						{
							retry.start();
						}
					}, 1000);
				}
				else
				{
					// When retries are exhausted, every worker is set to failed and the caller is
					// told once.
					setAllThreadsState(DownloadThread.STATE_FAILED);	
					if (!mFailed)
					{
						mFailed = true;						
						sendProcessMessage(DownloadThread.STATE_FAILED, 
								           getDownloadSize(), 0, null);
					}
				}
			}
		}
	};
	
	private class ThreadInfo
	{
		public int mNum           = 0;
		public int mState         = 0;
		public int mStartPos      = 0;
		public int mCurPos        = 0;
		public int mEndPos        = 0;
		public int mRetryCount    = 0;
	}
	
	private class UploadLoad extends Thread
	{		
		private boolean mRunning = false;
		
		public UploadLoad()
		{
		}
		
		@Override
		public void run()
		{
			super.run();
			Debuglog.d(TAG, "Log started");
			// The number of 10-second samples per upload; for example, mInterval 60 gives 60000 /
			// 10000 = 6.
			int nLoopCount = (mInterval * 1000) / FLASH_INTERVAL;
			int nCount = 0;
			boolean bUpload = false;
			mLogHead = getServerTime();
			mLogBody = "";
			mLastDownloadSizeKB = getDownloadSize() / 1024;
			mRunning = true;
			while(mRunning)
			{
				try
				{
					Thread.sleep(FLASH_INTERVAL);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				int nCurDownloadSizeKB = getDownloadSize() / 1024;
				int nSize = nCurDownloadSizeKB - mLastDownloadSizeKB;
				// Each sample appends the kilobytes downloaded since the previous sample as a new
				// line.
				mLogBody += "\n" + nSize;
				mLastDownloadSizeKB = nCurDownloadSizeKB;
				if (nSize > 0)
				{
					bUpload = true;
				}				
				if (++nCount >= nLoopCount)
				{
					// A log is uploaded only if some sample in the period showed progress. The
					// upload holds the package name, the current total in KB, and the period's
					// start and end times, followed by the sample lines.
					if (bUpload)
					{
						mLogHead = mPackageName + "\n" + nCurDownloadSizeKB + "\n" + 
					               mLogHead + "\n" + getServerTime();						
						
						Utils.UploadBytes("http://upload.example/appdownload!uploadFile?DeviceID=" + mDeviceID, 
							              (mLogHead + mLogBody).getBytes());
					}
					
					Debuglog.d(TAG, mLogHead + mLogBody);
					nCount = 0;
					bUpload = false;					
					mLogHead = getServerTime();
					mLogBody = "";
					mLastDownloadSizeKB = nCurDownloadSizeKB;
				}
			}
			Debuglog.d(TAG, "Log ended");
		}
		
		/**
		 * Ends the sampling loop and interrupts the sleep so the thread exits without waiting out
		 * the current 10 seconds.
		 */
		public void stopUploadLog()
		{
			mRunning = false;
        	if (mUploadLoadThread != null)
        	{
        		mUploadLoadThread.interrupt();
        		mUploadLoadThread = null;
        	}
		}
		
		private String getServerTime() 
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Uses the local clock shifted by mTimeLess, formatted as date and time to the second.
			Date curDate = new Date(System.currentTimeMillis() + mTimeLess);
			return formatter.format(curDate);
		}
	}
	
	/**
	 * What arg1 and arg2 mean depends on the message type. STATE_STARTED carries the total length
	 * and bytes done, PAUSED and FAILED carry bytes done, and FINISHED carries the total with the
	 * final path in obj. Nothing is sent once mHandler is null.
	 */
	private void sendProcessMessage(int what, int nArg1, int nArg2, Object info)
	{
		Debuglog.d(TAG, String.valueOf(what));
		if (mHandler != null)
		{
			Message msg = mHandler.obtainMessage(what);
			msg.arg1	= nArg1;
			msg.arg2	= nArg2;
			msg.obj	    = info;
			mHandler.sendMessage(msg);
		}
	}
	
	private String getDownloadFileName()
	{
		// Takes the last path segment; for example, "/sdcard/map/a.zip" gives "a.zip", which is
		// compared with the saved file name.
		String[] sArray = mDestFilePath.split(File.separator);
		return (sArray != null) ? sArray[sArray.length - 1] : "";
	}
}
