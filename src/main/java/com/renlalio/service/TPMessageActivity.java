/*
 * Shows one image from external storage and, on a tap, opens a game's launch screen or a URL and
 * then closes. The intent supplies the picture path under external storage, the package, an
 * openGame flag and the click address.
 */
package com.renlalio.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * 图片推送消息：显示保存在外部存储的图片，点击后打开指定游戏或地址（同 notificationShow）
 */
public class TPMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent data = getIntent();
		ImageView image = new ImageView(this);
		// A missing picture extra becomes the text "null", so decodeFile finds no file and the
		// view stays empty instead of failing.
		File picture = new File(Environment.getExternalStorageDirectory(), String.valueOf(data.getStringExtra("picture")));
		image.setImageBitmap(BitmapFactory.decodeFile(picture.getAbsolutePath()));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String packageName = data.getStringExtra("package");
				Intent intent = null;
				// The game is launched only when openGame is 1 and the package has a launch
				// intent; otherwise the click address is opened with ACTION_VIEW.
				if (data.getIntExtra("openGame", 0) == 1 && packageName != null) {
					intent = getPackageManager().getLaunchIntentForPackage(packageName);
				}
				if (intent == null) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getStringExtra("click")));
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		setContentView(image);
	}
}
