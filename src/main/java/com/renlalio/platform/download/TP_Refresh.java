package com.renlalio.platform.download;

import android.os.Handler;
import android.os.Message;

public class TP_Refresh {
	
	public static Handler mHandler;
	
	public static void setHandler(Handler handler){
		mHandler = handler;
	}
	
    public static void sendMssage(String num){
    	if(mHandler!=null){
	         Message msg = new Message();
	         msg.what = 7758991;
	         msg.obj =num;
	         mHandler.sendMessage(msg);
    	}
    }
    
   public static  void sendMessage2(int what){
	   if(mHandler!=null){
		   mHandler.sendEmptyMessage(what);
	   }
   }

}
