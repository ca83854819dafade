/*
 * A two-button screen settles one trade for the trade id passed in by startRenlalio. startRenlalio
 * keeps the callback object in a static field, so it must run before the screen opens. The first
 * button reports SUCCESS to that callback and the second reports FAIL, and each then closes the
 * screen. Back or Home reports 20003 instead. The static callback is cleared once the screen is
 * really finishing.
 */
package com.renlalio.pay.renlalio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.renlalio.platform.TP_JavaScript;

public class RenlalioActivity extends Activity {
	Button button1;
	Button button2;
	private String paycenterTradeId;
	/**
	 * Static so that the launched instance can reach the object handed to startRenlalio; every
	 * instance shares it.
	 */
	public static TP_JavaScript mJavaScript;
	
	public static void startRenlalio(Activity activity,String paycenterTradeId,TP_JavaScript javaScript){
		Intent intent = new Intent(activity, RenlalioActivity.class);
		intent.putExtra("paycenterTradeId", paycenterTradeId);
		// Stored before startActivity, because the click listeners built in onCreate read it
		// later.
		mJavaScript = javaScript;
		activity.startActivity(intent);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime, so resources with these exact
        // names must exist in the app package.
        setContentView(getResources().getIdentifier("renlalio_platform", "layout", this.getPackageName()));
        paycenterTradeId = getIntent().getStringExtra("paycenterTradeId");
        button1 = (Button) findViewById(getResources().getIdentifier("button1", "id", this.getPackageName()));
        button2 = (Button) findViewById(getResources().getIdentifier("button2", "id", this.getPackageName()));
        button1.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		mJavaScript.payResult(TP_JavaScript.SUCCESS, paycenterTradeId, null, "renlalio00000001");
        		RenlalioActivity.this.finish();
        	}
		});

        button2.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		mJavaScript.payResult(TP_JavaScript.FAIL, paycenterTradeId, "asdflsdf", null);
        		RenlalioActivity.this.finish();
        	}
		});
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Either key reports status 20003 with no sign data or txid, then still passes the event
    	// on to the superclass.
    	if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
    		this.finish();
			mJavaScript.payResult(20003, paycenterTradeId, null, null);
    	}
		return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
    	// A screen that is only recreated, as on rotation, keeps the page for its new instance.
    	if (isFinishing()) {
    		mJavaScript = null;
    	}
    	super.onDestroy();
    }
}
