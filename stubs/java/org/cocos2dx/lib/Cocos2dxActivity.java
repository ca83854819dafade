// Stand-in for the cocos2d-x engine's activity (not served by any registry here): it only gives
// the game its FrameLayout, as the content view and in the static field that the game uses, with
// the game's GLSurfaceView in it (no renderer: the engine draws nothing here).
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	public static FrameLayout framelayout;
	protected GLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		framelayout = new FrameLayout(this);
		mGLSurfaceView = new GLSurfaceView(this);
		framelayout.addView(mGLSurfaceView);
		setContentView(framelayout);
	}
}
