/*
 * Downloads queued URLs one at a time into renlalio/download on external storage. onStartCommand
 * queues the URL from the KEY extra unless it is already queued or being downloaded, and posts a
 * status code through TP_Refresh either way. A worker thread started in onCreate polls the queue,
 * resumes any existing partial file with a Range request, and reports progress as
 * readSize_fileSize_path strings. newPath names the URL in progress. onDestroy clears flag, which
 * ends both the read loop and the worker loop.
 */
package com.renlalio.platform.download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.renlalio.main.Renlalio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TP_DownLoadService extends Service  implements  Runnable {
    /**
     * Written on the main thread by onDestroy and read by the worker; volatile makes the change
     * visible to the worker.
     */
    private volatile boolean   flag = true;
    public static final String KEY = "GAMEID";
    private static final int BUFFER_SIZE = 1024;
    public static final String  VALUE = "GAMEURL";
    public  List<String> item;
    /**
     * Holds the URL being downloaded and is null between downloads. isHas reads it from the main
     * thread.
     */
    public volatile String newPath;
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onStartCommand adds and looks on the main thread while the worker takes.
        item = new CopyOnWriteArrayList<String>();
        new Thread(this).start();

    }
   
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
             String appUrl =  intent.getStringExtra(KEY);
             Renlalio.LOG("获得下载地址"+ appUrl);
             // A new URL and a duplicate post different codes, so the handler can tell them apart.
             if(!isHas(appUrl)){
             item.add(appUrl);
             TP_Refresh.sendEmptyMessage(7758993);
             Renlalio.LOG("下载添加队列");
             }else{
               TP_Refresh.sendEmptyMessage(7758992);
             }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
   public  boolean  isHas(String str){
	     boolean  found = false;
	    for(String s:item){
	    	if(s.equals(str)){
	    		found = true;
	    		break;
	    	}
	    }
	    
	    // The URL in progress has already been removed from the list, so it is checked separately.
	    if(str.equals(newPath)){
	    	found = true;
	    }
	    
	    return found;
   }
   

    @Override
    public void run() {
        while (flag) {
            try {
            	// The worker polls instead of blocking, sleeping one second while the queue is
            	// empty.
            	if(item.size()>0){
                Renlalio.LOG("下载队列开始"); 
                //开始下载单个作品   
                String appUrl = item.remove(0);
                // Set right after removal, so isHas still sees this URL as present.
                newPath = appUrl;
                //初始条件 任务进度条0开始
                long curPosition = 0;
                File file;
                String downloadDir = Environment.getExternalStorageDirectory()+"/renlalio/download";
                file = new File(downloadDir);
                  if(!file.exists()){
                      file.mkdirs();
                  }
                long readSize = 0;
                long fileSize = 0 ;
                int start = appUrl.lastIndexOf("/");
                Renlalio.LOG("下载文件fileNameStart"+start);
                String fileName;
                if(!"".equals(appUrl)){
                	// substring(start) keeps the slash, so .../game.apk gives /game.apk, which
                	// File(dir, child) places inside dir.
                	fileName =appUrl.substring(start);
                }else{
                	fileName =appUrl;
                }
                Renlalio.LOG("下载文件创建成功"+ fileName);
                File appFile = new File(file, fileName);
                if(!appFile.exists()){
                    appFile.createNewFile();
                }else{
                   // The bytes already on disk become the resume point.
                   curPosition = appFile.length();
                   // A resumed file counts what it already holds.
                   readSize = curPosition;
                }
                URL url = new URL(appUrl);
                // This first connection only reads the length. An unknown length is -1, so the
                // read loop never runs.
                fileSize = url.openConnection().getContentLength();
                Renlalio.LOG("下载文件总大小"+fileSize/BUFFER_SIZE);
                byte[] buf = new byte[BUFFER_SIZE];
                //带进度的下载
                try{
                URLConnection conn = url.openConnection();
                conn.setAllowUserInteraction(true);
                // For example, with 4096 bytes on disk and 10000 in total, this requests
                // bytes=4096-10000.
                conn.setRequestProperty("Range", "bytes=" + curPosition + "-" + fileSize);
                RandomAccessFile savedFile = new RandomAccessFile(appFile, "rw");
                // The write position moves past the existing bytes, so new data is appended after
                // them.
                savedFile.seek(curPosition);
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());    
                //开始循环以流的形式读写文件 
                while (flag&&curPosition < fileSize) {  
                    Renlalio.LOG("开始循环以流的形式读写文件"+curPosition+"/"+fileSize);
                    int len = bis.read(buf, 0, BUFFER_SIZE);
                    if (len == -1) {
                        break;
                    }
                    savedFile.write(buf, 0, len);
                    curPosition = curPosition + len;
                   if(curPosition > fileSize){
                      readSize = readSize + len - (curPosition - fileSize)+1;
                   }else{   
                      readSize =readSize + len;
                   }
                    Renlalio.LOG("更新UI"+( (int)(((float)readSize/fileSize)*100) ));
                    TP_Refresh.sendProgress(readSize+"_"+ fileSize+"_"+appFile.getAbsolutePath());
                }
                // The final report is skipped when the download was stopped.
                if(flag){
                   TP_Refresh.sendProgress(readSize+"_"+ fileSize+"_"+appFile.getAbsolutePath());
                }
                bis.close();  
                savedFile.close();  
                // Clearing newPath lets the same URL be queued again.
                newPath = null;
                Renlalio.LOG("下载文件完毕");
               }catch(IOException e){
              	 Log.d(" Error:",e.toString());
              	 // The partial file stays on disk, so a later request for this URL resumes from
              	 // its length.
              	 newPath = null;
                }            
            } else{
              Thread.sleep(1000);
            }
                  
            } catch (MalformedURLException e) {
                e.printStackTrace();
                newPath = null;
            } catch (IOException e) {
                e.printStackTrace();
                newPath = null;
            } catch (InterruptedException e) {
               e.printStackTrace();
           }
            
        }
    }

    @Override
    public void onDestroy() {
        // The worker exits after its current read or sleep finishes.
        flag = false;
        super.onDestroy();
    }
    
   

}
