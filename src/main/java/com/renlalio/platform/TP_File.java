package com.renlalio.platform;

import android.graphics.Bitmap;

import java.io.File;

public class TP_File extends File{

	private static final long serialVersionUID = -7945550332633622192L;

	public TP_File(String path) {
		super(path);
	}

	public TP_File(File parent, String child) {
		super(parent, child);
	}
	public String getSuffix() {
		return getName().substring(getName().lastIndexOf(".")+1);
	}
	public Bitmap.CompressFormat getCompressFormat() {
		String prefix = getSuffix();
		if (prefix.equalsIgnoreCase("PNG")) {
			return Bitmap.CompressFormat.PNG;
		}else {
			return Bitmap.CompressFormat.JPEG;
		}
	}
	
	public String getMinFileName() {
		String prefix = getName().substring(getName().lastIndexOf(".")+1);
		String prefix2 = getName().substring(0, getName().lastIndexOf("."));
		StringBuffer sb = new StringBuffer();
		sb.append(prefix2).append("min.").append(prefix);
		return sb.toString();
	}

}
