/*
 * Uploads picked images on a background thread. It re-encodes each image into a hidden folder on
 * external storage. It then posts every re-encoded path as an "image" pair in one call to
 * TP_Http.postImage. On a reply whose success flag is true, it sends the handler a message whose
 * obj is basePath joined to "?cid=" and contentId. isStart is set when a run begins, and it is
 * reset to false only on the paths that do not end in success.
 */
package com.renlalio.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.renlalio.main.Renlalio;
import com.renlalio.net.TP_Http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TP_Image implements Runnable {
	
	/**
	 * Assigned by upImage just before the worker thread starts, then read only by that thread.
	 */
	private String[] images;
	private Handler mHandler;
	/**
	 * The ".teeimages" folder under external storage; the constructor creates it if it is missing.
	 */
	private File mFile = new File(Environment.getExternalStorageDirectory()+File.separator+"/.teeimages");
	private boolean isStart;
	
	public TP_Image(Handler handler){
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		mHandler = handler;
		isStart = false;
	}
	
	/**
	 * Each call starts a new thread that reads the shared images field.
	 */
	public void upImage(String[] args){
		images = args;	
		new Thread(this).start();
	}

	@Override
	public void run() {
		setStart(true);
		uploadImages();
	}
	
	private void uploadImages(){
		if (images == null ||  images.length <= 0) {
			return;
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		TP_File targetFile = null;
		TP_File outFile =null;
		FileOutputStream fos = null;
		Bitmap compressBitmap = null;
		try {
			Renlalio.LOG("uploadImages images length = " + images.length);
			for (int i = 0; i < images.length; i++) {
				Renlalio.LOG("uploadImages images = " + images[i]);
				targetFile = new TP_File(images[i]);
				Renlalio.LOG("uploadImages targetFile = " + targetFile.getAbsolutePath());
				// The copy keeps the source's file name, so two sources with the same name write
				// to the same output file.
				outFile = new TP_File(mFile, targetFile.getName());
				Renlalio.LOG("uploadImages outFile = " + outFile.getAbsolutePath());
				fos = new FileOutputStream(outFile);
				Bitmap picked = BitmapFactory.decodeFile(images[i]);
				// decodeFile returns null for a file it cannot read as a bitmap.
				if (picked == null) {
					// Not a picture: the upload ends as a failed one.
					throw new FileNotFoundException(images[i]);
				}
				compressBitmap = TP_Static.compressImage(picked,500);
				// Quality 80, with the format taken from the source suffix: PNG stays PNG and
				// anything else becomes JPEG.
				compressBitmap.compress(targetFile.getCompressFormat(), 80, fos);
				if (compressBitmap != null && !compressBitmap.isRecycled()) {
					compressBitmap.recycle();
					Renlalio.LOG("压缩图释放");
				}
				nameValuePairs.add(new BasicNameValuePair("image"
						, outFile.getAbsolutePath()));
				
			}
			Renlalio.LOG("图片执行上传，刷新页面");
			// The filename query parameter carries only the last image's name, even when several
			// are sent.
			String response = TP_Http.postImage(TP_Static.getBaseUrl() + "/gamecenter/service/upload/image/uploadImageServlet?filename="+targetFile.getName(), nameValuePairs);
			JSONObject jsonObject = new JSONObject(response);
			// The reply must contain success, contentId and basePath; a missing key throws
			// JSONException, and the run counts as a failure.
			boolean success = jsonObject.getBoolean("success");
			String contentId = jsonObject.getString("contentId");
			String basePath = jsonObject.getString("basePath");
			if(success){
				Message message = new Message();
				message.what = 444444;
				StringBuffer sb = new StringBuffer();
				// With basePath "/p" and contentId "7", obj becomes "/p?cid=7".
				sb.append(basePath).append("?cid=").append(contentId);
				message.obj = sb.toString();
				mHandler.sendMessage(message);
				// The return skips setStart(false), so isStart stays true after success; the
				// finally block still runs.
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			try {
				if(fos != null){
					fos.close();
					Renlalio.LOG("目标图片文件释放");
				}
				// Recycles the bitmap if an exception came before the in-loop recycle.
				if (compressBitmap != null && !compressBitmap.isRecycled()) {
					compressBitmap.recycle();
					Renlalio.LOG("压缩图释放");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		// 上传没有成功，允许重新选图
		setStart(false);
	}
	public void setStart(boolean start){
		isStart = start;
	}
	public boolean isStart() {
		return isStart;
	}
}
