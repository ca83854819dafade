/*
 * Stores a service id in a hidden file named .tee at the root of external storage and reads it
 * back. The file holds the id between two fixed markers. writeServiceID writes that layout and
 * readServiceID checks it, so the two must agree on it. The two mount checks report whether
 * external storage is mounted with read-write access.
 */
package com.renlalio.login;

import android.os.Environment;

import com.renlalio.main.Renlalio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class TP_SDCard {
	
	public TP_SDCard() {
		
	}
	
    /** 
     * 获得sd卡是否存在 
     * @return true 则存在，false 不存在 
     */    
    public boolean isSDCard() {      
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /** 
	* sd卡是否存在
	* @return true 则存在,false 不存在
	*/   
	public boolean IsCanUseSdCard() 
	{ 
	    try{ 
	         return Environment.getExternalStorageState().equals( 
	                               Environment.MEDIA_MOUNTED); 
	    }catch (Exception e) { 
	        e.printStackTrace(); 
	    } 
	    // Reached only when the storage state lookup throws; a failed check counts as no card.
	    return false; 
	}
    
    /**
     * 是否存在servicbID
     * @return true 存在,false 不存在
     */
    public boolean containsServiceID(){
    	// Checks existence only; the file may still lack a valid id, in which case readServiceID
    	// returns null.
    	File file = new File(Environment.getExternalStorageDirectory(),".tee");
    	return file.exists();
    }
    
    /**
     * 写入serviceID
     * @param serviceID
     * @return true 成功
     */
    public boolean writeServiceID(String serviceID){
    	boolean isSuccess = false;
    	FileOutputStream fos = null;
    	// The layout is marker, id, marker, each followed by an underscore; for example, id 42
    	// becomes "112233_42_aabbcc_".
    	StringBuffer temp = new StringBuffer("112233").append("_").append(serviceID).append("_").append("aabbcc").append("_");
    	File file = new File(Environment.getExternalStorageDirectory(),".tee");
    	try {
    		// Only a file created by this call is written. If .tee already exists, isSuccess stays
    		// false and its content is left as it was.
    		if(!file.exists()){
    			isSuccess = file.createNewFile();
    		}
    		if(isSuccess){
    			fos = new FileOutputStream(file);
    			fos.write(temp.toString().getBytes("utf-8"));
    			fos.flush();
    			fos.close();
    		}
    		
		} catch (FileNotFoundException e) {
			isSuccess = false;
			e.printStackTrace();
		} catch (IOException e) {
			isSuccess = false;
			e.printStackTrace();
		}finally{
			// Covers an exception thrown after the stream opened but before the close inside try.
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
    	return isSuccess;
    }
    
    /**
     * 读取serviceID
     */
    public String readServiceID(){
    	String result = null;
    	File file = new File(Environment.getExternalStorageDirectory(),".tee");
    	StringBuffer temp = null;
    	// Reads 1024 bytes at a time, decoding each chunk as UTF-8 and appending it; temp stays
    	// null when the file is absent, so the method returns null.
    	byte[] bytes = new byte[1024];
    	try {
    		if(file.exists()){
    			temp = new StringBuffer();
    			FileInputStream fin = new FileInputStream(file);
    			int length = fin.read(bytes);
    			while(length != -1){
    				temp.append(EncodingUtils.getString(bytes, 0, length, "UTF-8"));
    				length = fin.read(bytes,0,bytes.length);
    			}
    			fin.close();
    		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	String serviceID = null;
    	Renlalio.LOG("读取T卡");
    	if(temp != null){
    		String md5 = temp.toString();
    	    Renlalio.LOG(md5);
    		// split drops trailing empty strings, so "112233_42_aabbcc_" gives three parts with
    		// the id at index 1. An id containing an underscore shifts the closing marker out of
    		// index 2 and yields null.
    		String[] strs = md5.split("_");
    		// An empty or cut marker has no id in it.
    		if(strs.length >= 3){
    			Renlalio.LOG(strs[0]+" "+strs[1]+" "+strs[2]+" "+strs.length);
    			if(strs[0].equals("112233") && strs[2].equals("aabbcc")){
    				serviceID  = strs[1];
    			}
    		}
    	}
    	return serviceID;
    }
    
}
