/*
 * Copies one bundled asset to external storage as a Runnable task, counting progress in shared
 * FanXian static fields and reporting failures through FanXian.CheckFailReason. The constructor
 * creates the destination's parent directories, and run does nothing once s_isFail is set.
 */
package com.dravalix.fanxian;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Temp implements Runnable{
	String m_to;
	String m_from;
	String m_sdcard_root = FanXian.sdRoot;
	
	public Temp(String p)
	{
		String dir = FanXian.sdcardPath + m_sdcard_root + p;
		if (!new File(dir).getParentFile().exists())
			new File(dir).getParentFile().mkdirs();
		m_to = FanXian.sdcardPath + m_sdcard_root + p;
		// The asset name is p without its first character, while the target keeps p whole; e.g. p
		// "/a/b.png" reads asset "a/b.png".
		m_from = p.substring(1);
	}
	
	public void run()
	{
		if (FanXian.s_isFail)
			return;
		try {
			// The counter is bumped before copying, so failed copies count too; e.g. s_count 3 and
			// s_total 40 give 4*100*5/40 = 50.
			FanXian.s_percent = ++FanXian.s_count*100*5 / FanXian.s_total;
			InputStream is = FanXian.context.getAssets().open(m_from);
			FileOutputStream os = new FileOutputStream(m_to);
			byte[] buffer = new byte[2048];
			for (;;)
			{
				int len = is.read(buffer);
				if (len == -1)
					break;
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			
			Log.e("FanXian", "Success:  " + m_from);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ERROR!!!!!" + m_from + ", " + FanXian.s_count + "/" + FanXian.s_total + " " + FanXian.s_percent + "%");
			FanXian.CheckFailReason();
			
		}
	}
}
