/*
 * Shared recorder and player for short voice clips: one MediaRecorder writes microphone audio as
 * AMR_NB to a given file, and one MediaPlayer plays a clip back from a file path. initRecorder and
 * initPlayer first require at least 5 MB free on external storage and set up the target
 * directories, throwing MyException otherwise. The game's sound is paused through Java2C2 while
 * recording or playback runs, and stopRecord, stopPlay and the error paths resume it. startRecord
 * ends any earlier recording and any playing clip before it starts, so the two never run together.
 */
package com.dravalix.fanxian;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

public class MediaRecordAndPlay {

	MediaRecorder m_recorder;
	MediaPlayer m_player;

	public String m_record_dir;
	public String m_receiveDir;
	public String m_record_path;
	/**
	 * Set true when startRecord cuts off a playing clip; the completion listener in playRecord
	 * resumes game sound only while it is false.
	 */
	boolean m_isForceStopPlay = false;
	public LinkedList<String> m_receiveList;
	static MediaRecordAndPlay g_instance;
	Context m_Context;

	private MediaRecordAndPlay(final Context context) {
		m_Context = context;
		m_receiveList = new LinkedList<String>();
	}

	/**
	 * 单例
	 * 
	 * @param context
	 * @return
	 */
	public static MediaRecordAndPlay getInstance(final Context context) {
		// The context from the first call is kept; later calls return the same instance and ignore
		// their argument.
		if (g_instance == null) {
			g_instance = new MediaRecordAndPlay(context);
		}
		return g_instance;
	}

	/**
	 * 音频发送
	 * 
	 * @param recordDir
	 * @throws MyException
	 */
	public void initRecorder(String recordDir) throws MyException {

		String sdcardPath = "";
		// 判断sdcard上的空间
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdcardPath = Environment.getExternalStorageDirectory()
					.toString();
		}
		// Free space comes back in whole megabytes, so e.g. 4 MB free fails the 5 MB check and
		// throws.
		long freeSDSize =getAvailableMemoryByPath(sdcardPath);
		final long needSize =5;
		if (needSize > freeSDSize) {
			throw new MyException("sd卡空间不足，至少需要5M剩余内存！");
		}
			m_record_dir = recordDir;
			// Only the parent of recordDir is created, and only while recordDir itself doesn't
			// exist; e.g. a path ending in voice/a.amr creates the voice folder.
			final File recordFile = new File(m_record_dir);

			// 创建存储文件目录
			if ((!recordFile.exists() && recordFile.getParentFile() != null))
				recordFile.getParentFile().mkdirs();

	}

	/**
	 * 音频接收
	 * 
	 * @param playDir
	 * @throws MyException
	 */
	public void initPlayer(String playDir) throws MyException {
		// 判断sdcard上的空间
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// With no card mounted the path is empty and the free space counts as 0.
		m_receiveDir = "";
		if (sdCardExist) {
			m_receiveDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		final long freeSDSize =getAvailableMemoryByPath(m_receiveDir);
		final long needSize =5;
		if (needSize > freeSDSize) {
			throw new MyException("sd卡空间不足，至少需要5M剩余内存！");
		}
        
	

		// Received clips go in a fanxianreceive folder under the storage root; mkdir makes just
		// this last level.
		m_receiveDir = m_receiveDir + File.separator + "fanxianreceive";
		if (!new File(m_receiveDir).exists()) {
			new File(m_receiveDir).mkdir();
		}

	}

	/**
	 * 录音
	 * 
	 * @param path
	 */
	public void startRecord(String path) {
		// Ends any earlier recording first and releases its recorder; a successful stop also stops
		// playback.
		stopRecord();

		if (m_recorder == null)
			m_recorder = new MediaRecorder();
		m_record_path = path;
		m_isForceStopPlay = false;
		if (m_player != null)
			try {
				if (m_player.isPlaying()) {
					m_player.stop();
					m_player.release();
					m_isForceStopPlay = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (m_recorder == null) {
			Java2C2.resumeAllGameSound();
			((Activity) FanXian.context).runOnUiThread(new Runnable(){

				@Override
				public void run() {
					Toast.makeText(FanXian.context, "请稍等，准备录音中。。。", Toast.LENGTH_LONG).show();
				}});
			
		} else {
			// MediaRecorder requires this order: source, output format, encoder and file, then
			// prepare and start; calling them out of order throws IllegalStateException.
			m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			m_recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			m_recorder.setOutputFile(path);
			try {
				m_recorder.prepare();
				m_recorder.start();
				m_recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						Log.e("", mr.toString());

					}
				});
				
				// Game sound is paused only once start has succeeded; each catch below resumes it
				// instead.
				Java2C2.pauseAllGameSound();
				m_isForceStopPlay = false;
				C2Java2.g_errorCode=0;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				m_isForceStopPlay = false;

				Java2C2.resumeAllGameSound();
			} catch (IOException e) {
				e.printStackTrace();
				Java2C2.resumeAllGameSound();
				m_isForceStopPlay = false;

			}

		}
	}

	/**
	 * 停止录音
	 * 
	 * @return
	 */
	public int stopRecord() {
		int time = 0;
		if (m_recorder != null) {
			try {
				// When prepare or start failed in startRecord, the recorder is still set but not
				// recording, so stop throws and the catch below releases it.
				m_recorder.stop();
				m_recorder.release();
				m_recorder = null;
				stopPlay();
			} catch (Exception e) {
				e.printStackTrace();
				// A recorder whose stop failed can't be set up again, so it is dropped.
				m_recorder.release();
				m_recorder = null;
			}

		}
		return time;
	}

	/**
	 * Game sound is resumed even when nothing was playing. The player is stopped if it is playing,
	 * then released and dropped, also once its clip has ended.
	 */
	public void stopPlay() {
		if (m_player != null) {
			try {
				if (m_player.isPlaying()) {
					m_player.stop();
				}
				m_player.release();
				m_player = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Java2C2.resumeAllGameSound();
	}

	/**
	 * 播放录音
	 * 
	 * @param path
	 */
	public void playRecord(String path) {
		try {
			stopPlay();
			m_isForceStopPlay = false;

			m_player = new MediaPlayer();
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);

			// The descriptor may be closed once setDataSource returns, so the stream is closed
			// before prepare.
			m_player.setDataSource(fis.getFD());
			fis.close();

			m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Resumes game sound when the clip finishes, unless startRecord had flagged
					// playback as cut off.
					if (m_isForceStopPlay == false) {

						Java2C2.resumeAllGameSound();
						m_isForceStopPlay = false;
					}

				}

			});
			// prepare blocks until the file is ready; any exception from here back to the start of
			// the try shows a toast and resumes game sound.
			m_player.prepare();
			m_player.start();

			Java2C2.pauseAllGameSound();
		} catch (final Exception e) {
			e.printStackTrace();
			((Activity) m_Context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(m_Context, "Play error:" + e.getMessage(),
							Toast.LENGTH_LONG).show();

				}
			});

			Java2C2.resumeAllGameSound();
		}
	}

	
	   /** 
	    * 根据路径得到存储设备剩余容量（原理：Fs断块*断块数量） 
	    */  
	    public static long getAvailableMemoryByPath(String path) {  
	        File file = new File(path);  
	        if (file.exists()) {  
	            // Free space in whole megabytes, rounded down: e.g. 2560 available blocks of 4096
	            // bytes give 10485760 bytes, which is 10; a path that doesn't exist gives 0.
	            StatFs stat = new StatFs(path);  
	            long blockSize = stat.getBlockSize();  
	            long availableBlocks = stat.getAvailableBlocks();  
	            return (availableBlocks * blockSize)/1024/1024;  
	        } else {  
	            return 0;  
	        }  
	    } 
}
