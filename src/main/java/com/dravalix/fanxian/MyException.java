/*
 * Checked exception whose constructor also shows its message as a long toast.
 */
package com.dravalix.fanxian;

import android.widget.Toast;

public class MyException extends Exception
{
	public MyException(String msg)
	{
		 super(msg);
		 
		 Toast.makeText(FanXian.context, msg, Toast.LENGTH_LONG).show();
		 
	}
}
