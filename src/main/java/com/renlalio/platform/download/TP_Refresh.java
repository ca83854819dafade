/*
 * Relays download status to one shared static Handler: progress strings go out as message 7758991
 * and status codes as empty messages, both dropped while no handler is set.
 */
package com.renlalio.platform.download;

import android.os.Handler;
import android.os.Message;

public class TP_Refresh {
	
	public static Handler mHandler;
	
	public static void setHandler(Handler handler){
		mHandler = handler;
	}
	
    public static void sendProgress(String progress){
    	if(mHandler!=null){
	         Message msg = new Message();
	         msg.what = 7758991;
	         msg.obj =progress;
	         mHandler.sendMessage(msg);
    	}
    }
    
   public static  void sendEmptyMessage(int what){
	   if(mHandler!=null){
		   mHandler.sendEmptyMessage(what);
	   }
   }

}
