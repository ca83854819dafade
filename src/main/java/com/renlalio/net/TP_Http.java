/*
 * Posts requests with the Apache HTTP client and reads the reply body as UTF-8 text. post and
 * postImage both go through execute, which turns any status but 200 into an empty string. post
 * lets a connection failure escape as IOException, while postImage catches it and returns an empty
 * string as well.
 */
package com.renlalio.net;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 平台请求。A reply other than 200 gives "", a failed connection an IOException.
 */
public class TP_Http {

	public static String post(String url) throws IOException {
		return execute(new HttpPost(url));
	}

	/** 以multipart表单上传pairs所指的文件，失败时返回"" */
	public static String postImage(String url, List<NameValuePair> pairs) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (NameValuePair pair : pairs) {
			// Each pair's value is a file path, sent as a binary part named by the pair's key.
			builder.addBinaryBody(pair.getName(), new File(pair.getValue()));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		try {
			return execute(post);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String execute(HttpPost request) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(request);
		if (response.getStatusLine().getStatusCode() != 200) {
			return "";
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
