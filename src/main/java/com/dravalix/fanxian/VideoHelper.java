/*
 * Plays one video over the game on a SurfaceView, then hands the screen back to the game view. The
 * constructor registers itself for the player and surface callbacks and sets the source,
 * preferring a file under FanXian's sdcard root over the bundled asset. Creating the surface
 * triggers a synchronous prepare, and onPrepared scales and centres the view and starts playback.
 * Completion, an error, a failed prepare or a long press all hide the surface, show the GL view
 * and restore m_layout as the content view; a tap only shows a hint toast.
 */
package com.dravalix.fanxian;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class VideoHelper implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener {
	private int vWidth;
	private int vHeight;
	private SurfaceHolder holder;
	private Display currDisplay;
	private MediaPlayer player;
	public SurfaceView surfaceView;
	public String path;
	/**
	 * Static and overwritten by each new instance; toasts and setContentView cast it to Activity.
	 */
	public static Context g_context;
	private FrameLayout m_layout;
	/**
	 * Set when setting the source from either the sdcard file or the asset throws.
	 */
	public boolean noSource = false;
	private GLSurfaceView m_gameView;
	
	public VideoHelper(Context context, String path, GLSurfaceView gameView, FrameLayout layout) {
		g_context = context;
		this.path = path;
		m_gameView = gameView;
		m_layout = layout;
		surfaceView = new SurfaceView(context);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		// SURFACE_TYPE_PUSH_BUFFERS is required for MediaPlayer output on older Android versions
		// and ignored on newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnVideoSizeChangedListener(this);
		Log.v("Begin:::", "surfaceDestroyed called");
		String sdcardPath = FanXian.initSdcardPath(g_context);
		File videoPath = new File(sdcardPath + FanXian.sdRoot + path);
		try{
			if(videoPath.exists()){
				player.setDataSource(videoPath.getAbsolutePath());
			}else{
				AssetManager assetManager = context.getResources().getAssets();
				// openFd needs the asset stored uncompressed; the offset and length select the
				// video inside the APK file.
				AssetFileDescriptor afd = assetManager.openFd(path);
				player.setDataSource(afd.getFileDescriptor(), afd
						.getStartOffset(), afd.getLength());
				afd.close();
			}
			Log.v("Next:::", "surfaceDestroyed called");
		} catch (Exception e) {
			noSource = true;
			Log.e("", "no source");
		}
		currDisplay = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		surfaceView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(g_context, "長按屏幕跳過視頻", Toast.LENGTH_SHORT).show();
			}
		});
		surfaceView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// Long press skips the video: the player is released here, so no completion
				// callback follows.
				player.stop();
				player.release();
				surfaceView.setVisibility(View.GONE);
				m_gameView.setVisibility(View.VISIBLE);
				((Activity) g_context).setContentView(m_layout);
				return true;
			}
		});
	}
	
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.v("Surface Change:::", "surfaceChanged called");
	}
	/**
	 * Prepare waits until the surface exists, because the display must be set before playback is
	 * prepared. A video that can't be prepared ends as a finished one does.
	 */
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		player.setDisplay(surfaceholder);
		try {
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onCompletion(player);
		} catch (IOException e) {
			e.printStackTrace();
			onCompletion(player);
		}
	}
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.v("Surface Destory:::", "surfaceDestroyed called");
	}
	@Override
	public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
		Log.v("Video Size Change", "onVideoSizeChanged called");
	}
	@Override
	public void onSeekComplete(MediaPlayer mediaplayer) {
		Log.v("Seek Completion", "onSeekComplete called");
	}
	@Override
	public void onPrepared(MediaPlayer player) {
		vWidth = player.getVideoWidth();
		vHeight = player.getVideoHeight();
		// Scale the video to fit the display while keeping its aspect ratio
		float wRatio = (float) vWidth / (float) currDisplay.getWidth(); 
		float hRatio = (float) vHeight / (float) currDisplay.getHeight();
		
		// Dividing by the larger ratio makes the video fill the display in one dimension and fit
		// in the other; e.g. a 512x512 video on a 1024x512 display gives ratios 0.5 and 1.0, so it
		// stays 512x512.
		float ratio = Math.max(wRatio, hRatio);
		
		vWidth = (int) Math.ceil(vWidth / ratio);
		vHeight = (int) Math.ceil(vHeight / ratio);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(vWidth, vHeight);
		// The margins centre the view: in that example the top margin is 0 and the left is (1024 -
		// 512) / 2 = 256.
		params.topMargin = (int)Math.abs(((float)vHeight - (float) currDisplay.getHeight()) / 2);
		params.leftMargin = (int)Math.abs(((float)vWidth - (float) currDisplay.getWidth()) / 2);
		surfaceView.setLayoutParams(params);
		player.start();
	}
	@Override
	public boolean onInfo(MediaPlayer mp, int whatInfo, int extra) {
		// Info events are not handled.
		return false;
	}
	@Override
	public boolean onError(MediaPlayer player, int whatError, int extra) {
		Log.v("Play Error:::", "onError called");
		switch (whatError) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
			break;
		}
		surfaceView.setVisibility(View.GONE);
		m_gameView.setVisibility(View.VISIBLE);
		((Activity) g_context).setContentView(m_layout);
		// Returning false makes MediaPlayer call onCompletion next, which releases the player.
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer player) {
		Log.v("Play Over:::", "onComletion called");
		// Called both by MediaPlayer and directly from surfaceCreated; the parameter shadows the
		// field, and in both calls it is the same player.
		player.release();
		surfaceView.setVisibility(View.GONE);
		m_gameView.setVisibility(View.VISIBLE);
		((Activity) g_context).setContentView(m_layout);
	}
}
