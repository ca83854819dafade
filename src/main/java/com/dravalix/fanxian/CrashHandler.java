/*
 * Captures a crash report from a short-lived Activity: onCreate records the context, the
 * ActivityManager and the SD card path in static fields, then, after a delay, runs onNativeCrashed
 * on a worker thread and finishes the Activity. onNativeCrashed dumps the recent logcat buffer
 * into a per-device, timestamped file under the dump directory, and printInfos appends device,
 * memory and version details to it. Every static helper reads the fields set in onCreate, so
 * onCreate must run first; most of them dereference those fields without a null check.
 */
package com.dravalix.fanxian;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CrashHandler extends Activity {
	/**
	 * Set to this Activity in onCreate; the worker thread later casts it back to Activity to
	 * finish it.
	 */
	public static   Context sContext= null;
	private static   ActivityManager mActivityManager = null ;	
	/**
	 * Stays empty unless external storage was mounted when onCreate ran, and an empty value makes
	 * onNativeCrashed and printInfos return without writing anything.
	 */
	public static String sSDCardPath="";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

    	sContext = this ;
    	mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		if(sdCardExist)
		{  
			sSDCardPath = Environment.getExternalStorageDirectory().toString() ;
		}

		// 延迟3秒后在子线程中收集崩溃日志，然后关闭界面
		Handler handler = new Handler();
	    // The Runnable posts from the main-thread Handler after 3000 ms, but the logcat read and
	    // file writes happen on a new thread so they stay off the UI thread.
	    handler.postDelayed(new Runnable() {
	        public void run() {
	        	Thread th = new Thread(new Runnable(){
	        		public void run(){
	        			CrashHandler.onNativeCrashed();
	        			((Activity)sContext).finish() ;
	        		}
	        	});
	        	th.start() ;
	        }
	    }, 3000);	        
     
    }
    
    public static void onNativeCrashed()
    {
    	
    	System.out.println("CrashHandler>>>onNativeCrashed!!!!!!!!!!!!!!!");

    	// With no mounted SD card there is nowhere to write, so no report is produced.
    	if(sSDCardPath == null ||sSDCardPath.equals("") )
    		return ;
    	
    	File f = new File(FanXian.sdcardPath  + FanXian.sdRoot+"dump") ;
        if(!f.exists())
        {
        	f.mkdirs() ;
        }
        
        Calendar cal=Calendar.getInstance();
	    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	    String dateStr = df.format(cal.getTime());
    	 // The name is log-, then the device id from getIMEI, then a 14-digit yyyyMMddHHmmss
    	 // timestamp; getIMEI falls back to MAC and then to a millisecond time, so the id part is
    	 // never null.
    	 File logFile = new File(sSDCardPath + FanXian.sdRoot+"dump/log-"+getIMEI() +"-"+ dateStr) ;
    	 
    	 System.out.println("CrashHandler>>>onNativeCrashed!!!!!!!!!!!!!!!  ==="+sSDCardPath + FanXian.sdRoot+"dump/log-"+getIMEI() +"-"+ dateStr);
    	
    	// Creates the log file's own parent, since that path is built from sSDCardPath rather than
    	// the prefix used for the directory above.
    	logFile.getParentFile().mkdirs();
             
        // The stack trace goes to stderr before logcat is read, so this marker can appear in the
        // dumped log.
        new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
                
        
        try {
            // -d dumps and exits instead of streaming, -t 500 limits the output to the last 500
            // lines, and -v threadtime adds timestamps and thread ids, so the read loop below
            // reaches end of stream.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat","-d","-t","500","-v","threadtime"});
             InputStreamReader input = new InputStreamReader( 
                    process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(input);
            
            StringBuffer buffLog = new StringBuffer();
            String str ;
            while((str = bufferedReader.readLine())!=null) {
            	
            	buffLog.append(str).append("\n") ;
             }
            bufferedReader.close();
            process.destroy();
             
            // File errors are caught here so the collected buffer still reaches Log.e below even
            // if the report file cannot be written.
            try {
	        	FileOutputStream osw = new FileOutputStream(logFile) ;
	        	try {
	        		osw.write(buffLog.toString().getBytes());
	        		osw.flush() ;
	        	} finally {
	        		osw.close() ;
	        	}
	        	printInfos(logFile.getPath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch(IOException ie)
    		{
    			ie.printStackTrace() ;
    		}
             
              
              Log.e("", buffLog.toString()); 
 
        } catch (IOException e) {
        	e.printStackTrace();
        } 


    }
    
    /**
     * 追加打印一些信息，例如MAC地址、网络类型、内存使用情况、本地版本文件内容等
     * @param filename 日志文件路径
     */
    public static void printInfos(String filename)
    {

    	if(sSDCardPath == null ||sSDCardPath.equals("") )
    		return ;
    	
    	FileOutputStream fos = null ;
    	try
    	{
    		// Opens in append mode so the logcat text already written by onNativeCrashed is kept.
    		fos = new FileOutputStream(new File(filename),true) ;
    		fos.write(("MAC:  " + getMacAddress()+"\n").getBytes()) ;
    		fos.write(("Net work type : " + getConnectedType()+"\n").getBytes()) ;
    		fos.write(("Avaliable Memory: " + getSystemFreeMemory()+"\n").getBytes()) ;
    		fos.write(("Used Memory:  " + getUseMemoryBySelf()+"\n").getBytes()) ;
    	
    		File version = new File(sSDCardPath + FanXian.sdRoot) ;
    		// localVersion.xml is looked up in the parent of the sdRoot directory and copied line
    		// by line when present.
    		version = new File(version.getParent() + "/localVersion.xml") ;
    		if(version.exists())
    		{
    		      BufferedReader br = new BufferedReader(new FileReader(version));     //构造一个BufferedReader类来读取文件
    		      String s = null;
    		      try {
    		    	  while((s = br.readLine())!=null){//使用readLine方法，一次读一行
    		    		  fos.write((s+"\n").getBytes()) ;
    		    	  }
    		      } finally {
    		    	  br.close();
    		      }
    		}
    		 
    		File[] files = version.getParentFile().listFiles() ;
    		// Writes the note at most once, even if several file names contain the marker.
    		for(File f : files)
    		{
    			if(f.getName().contains("RecourceVersion"))
    			{
    				fos.write("RecourceVersion file exist, that means download or parse this file failed".getBytes()) ;
    			      break ;
    			}
    		}
    		fos.close() ;
    	}catch(FileNotFoundException fe)
    	{
    		  fe.printStackTrace();
    	}catch(IOException ie)
    	{
    		ie.printStackTrace() ;
    	}
    }
       
    public static int getConnectedType() {
        if (sContext!= null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) sContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                // Returns the ConnectivityManager network type constant; -1 below means no context
                // or no available active network.
                return mNetworkInfo.getType() ;
            }
        }
        return -1 ; 
    } 
    
    public static String getMacAddress()
    {
        WifiManager wifi =  (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE)  ;
        WifiInfo info = wifi.getConnectionInfo() ;
        String addr = info.getMacAddress() ;
        if(addr == null)
        {
        	// A missing MAC is replaced by the current time in milliseconds, so the result is
        	// never null but is then not stable between calls.
        	addr = String.valueOf(System.currentTimeMillis());
        }
        
        return addr ;
    }
    
    /**
     * 获取app自己使用了多少内存
     */
    public static int getUseMemoryBySelf()
    {
    	Debug.MemoryInfo[] info = mActivityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()}) ;
    	// The request passes a single pid, so index 0 is this process; total PSS is reported in
    	// KB.
    	return info[0].getTotalPss() ;
    }
    
    /**
     * 获取系统当前可用内存大小，单位KB
     */
    public static int getSystemFreeMemory()
    {
    	  ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();  
    	  mActivityManager.getMemoryInfo(memoryInfo);  
    	  // availMem is in bytes; for example, 2147483648 bytes becomes 2097152 KB before the cast
    	  // to int.
    	  int memSize = (int) (memoryInfo.availMem / 1024); 
    	  return  memSize ;
    }
    
	public static String getIMEI()
	{
		String imei = "" ;
		TelephonyManager tm = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId() ;
		if(imei == null)
		{
			// A null device id falls back to getMacAddress, which itself falls back to a
			// timestamp.
			imei = getMacAddress() ;
		}
		return imei ;
	}
	
}
