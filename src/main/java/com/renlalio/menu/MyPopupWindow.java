/*
 * Builds and shows a menu over a WebView: a logo above three tappable rows that call the page's
 * gotoAppManager, gotoRecommend and gotoHelpCenter functions, each then closing the menu. One menu
 * at a time is kept in a static field. getInstance builds it only when that field is null, and the
 * dismiss listener clears it, so every show after a dismissal builds a fresh menu from the
 * arguments passed at that time. showPopupWindows is the entry point and dismissPopupWindows
 * closes whatever menu is open. The class extends PopupWindow but works only through its static
 * members and never creates an instance of itself.
 */
package com.renlalio.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

public class MyPopupWindow extends PopupWindow {
	
	/**
	 * Shared by all callers and set back to null by the dismiss listener; the touch and click
	 * handlers read it when the event fires, so they close whichever menu is current.
	 */
	private static PopupWindow popupWindow = null;
	
	/**
	 * Returns the cached menu when one exists and then ignores the new context, WebView and sizes;
	 * those take effect only on the first call after a dismissal. Sizes are pixels from the
	 * caller, and density scales only the margins.
	 */
	private static PopupWindow getInstance(final Context context,final WebView webview,int width,int height,float density){
		if(popupWindow == null){
			// Worked example for a 1080x1920 screen: the menu is 720 wide and 1920 tall, the logo
			// is 480 wide, row icons are 96 square, row text is 192 tall, and the arrows are
			// 96*2/5 = 38 after integer division.
			int mPopupWindowWidth = width * 2 / 3;
			int mPopupWindowHeight = height;
			int mLogoWidth = mPopupWindowWidth * 2 / 3;
			int mItemIconHeight = mPopupWindowHeight / 20;
			int mItemTextHeight = mPopupWindowHeight / 10;
			
			LinearLayout popMenu = new LinearLayout(context);
			LayoutParams ParentParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			popMenu.setOrientation(LinearLayout.VERTICAL);
			popMenu.setLayoutParams(ParentParams);
			// Returns true so the touch is consumed. A release on the menu's background or logo,
			// which have no click handler, closes the menu, while taps on the rows are taken by
			// the rows' own click listeners.
			popMenu.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						if(popupWindow != null){
							popupWindow.dismiss();
						}
					}
					return true;
				}
			});
			
			ImageView logoImage = new ImageView(context);
			LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// Density turns these 40 dp margins into pixels, for example 40*3.0 = 120 px at a
			// density of 3.0.
			logoParams.topMargin = (int) (40 * density);
			logoParams.bottomMargin = (int) (40 * density);
			logoParams.gravity = Gravity.CENTER;
			// The fixed width replaces WRAP_CONTENT; with adjustViewBounds the height then follows
			// the drawable's aspect ratio.
			logoParams.width = mLogoWidth;
			// Drawables and strings are looked up by name at run time, so each name used in this
			// method must exist in the host app's package; getIdentifier returns 0 for a name it
			// cannot find.
			logoImage.setImageResource(context.getResources().getIdentifier("tp_menu_logo", "drawable", context.getPackageName()));
			logoImage.setAdjustViewBounds(true);
			logoImage.setLayoutParams(logoParams);
			popMenu.addView(logoImage);
			
			LinearLayout layoutManager = new LinearLayout(context);
			LayoutParams layoutManagerParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			layoutManager.setOrientation(LinearLayout.HORIZONTAL);
			layoutManager.setBackgroundResource(context.getResources().getIdentifier("tp_menu_item_bg", "drawable", context.getPackageName()));
			layoutManager.setLayoutParams(layoutManagerParams);
			layoutManager.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Runs gotoAppManager in whatever page the WebView currently holds, then
					// closes the menu; the other two rows follow the same pattern with their own
					// functions.
					webview.loadUrl("javascript:gotoAppManager()"); 
					if(popupWindow != null){
						popupWindow.dismiss();
					}
				}
			});
			
			ImageView iconImageManager = new ImageView(context); 
			// The 0 width is overwritten with mItemIconHeight below. The weights 1:2:1 for icon,
			// text and arrow therefore share only the row width left over after the fixed icon and
			// arrow widths.
			LayoutParams iconImageManagerParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			iconImageManagerParams.weight = 1.0f;
			iconImageManagerParams.gravity = Gravity.CENTER;
			iconImageManagerParams.width  = mItemIconHeight;
			iconImageManagerParams.height = mItemIconHeight;
			iconImageManager.setAdjustViewBounds(true);
			iconImageManager.setImageResource(context.getResources().getIdentifier("tp_menu_manager", "drawable", context.getPackageName()));
			iconImageManager.setLayoutParams(iconImageManagerParams);
			layoutManager.addView(iconImageManager);
			
			TextView textImageManager = new TextView(context);
			LayoutParams textImageManagerParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			textImageManagerParams.weight = 2.0f;
			// A tenth of the menu height. It is the tallest child, so it sets the height of this
			// wrap-content row.
			textImageManagerParams.height = mItemTextHeight;
			textImageManager.setText(context.getResources().getIdentifier("tp_menu_string_manager", "string", context.getPackageName()));
			// Size 20 is in sp, the unit that the single-argument setTextSize uses.
			textImageManager.setTextSize(20.0f);
			textImageManager.setTextColor(Color.parseColor("#FFFFFF"));
			textImageManager.setGravity(Gravity.CENTER);
			textImageManager.setLayoutParams(textImageManagerParams);
			layoutManager.addView(textImageManager);
			
			ImageView triImageManager = new ImageView(context); 
			LayoutParams triImageManagerParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			triImageManagerParams.weight = 1.0f;
			triImageManagerParams.gravity = Gravity.CENTER;
			// The arrow's side is two fifths of the icon's side.
			triImageManagerParams.width  = mItemIconHeight * 2 / 5;
			triImageManagerParams.height = triImageManagerParams.width;
			triImageManager.setAdjustViewBounds(true);
			triImageManager.setImageResource(context.getResources().getIdentifier("tp_menu_tri", "drawable", context.getPackageName()));
			triImageManager.setLayoutParams(triImageManagerParams);
			layoutManager.addView(triImageManager);
			
			popMenu.addView(layoutManager);
			
			LinearLayout layoutRecommend = new LinearLayout(context);
			LayoutParams layoutRecommendParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			// Density turns the 30 dp gap above each of the lower rows into pixels.
			layoutRecommendParams.topMargin = (int) (30 * density);
			layoutRecommend.setOrientation(LinearLayout.HORIZONTAL);
			layoutRecommend.setBackgroundResource(context.getResources().getIdentifier("tp_menu_item_bg", "drawable", context.getPackageName()));
			layoutRecommend.setLayoutParams(layoutRecommendParams);
			layoutRecommend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					webview.loadUrl("javascript:gotoRecommend()"); 
					if(popupWindow != null){
						popupWindow.dismiss();
					}
				}
			});
			
			ImageView iconImageRecommend = new ImageView(context); 
			LayoutParams iconImageRecommendParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			iconImageRecommendParams.weight = 1.0f;
			iconImageRecommendParams.gravity = Gravity.CENTER;
			iconImageRecommendParams.width  = mItemIconHeight;
			iconImageRecommendParams.height = mItemIconHeight;
			iconImageRecommend.setAdjustViewBounds(true);
			iconImageRecommend.setImageResource(context.getResources().getIdentifier("tp_menu_tuijian", "drawable", context.getPackageName()));
			iconImageRecommend.setLayoutParams(iconImageRecommendParams);
			layoutRecommend.addView(iconImageRecommend);
			
			TextView textImageRecommend = new TextView(context);
			LayoutParams textImageRecommendParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			textImageRecommendParams.weight = 2.0f;
			textImageRecommendParams.height = mItemTextHeight;
			textImageRecommend.setText(context.getResources().getIdentifier("tp_menu_string_tuijian", "string", context.getPackageName()));
			textImageRecommend.setTextSize(20.0f);
			textImageRecommend.setTextColor(Color.parseColor("#FFFFFF"));
			textImageRecommend.setGravity(Gravity.CENTER);
			textImageRecommend.setLayoutParams(textImageRecommendParams);
			layoutRecommend.addView(textImageRecommend);
			
			ImageView triImageRecommend = new ImageView(context); 
			LayoutParams triImageRecommendParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			triImageRecommendParams.weight = 1.0f;
			triImageRecommendParams.gravity = Gravity.CENTER;
			triImageRecommendParams.width  = mItemIconHeight * 2 / 5;
			// The height copies the first row's arrow width, which is computed from the same
			// mItemIconHeight and so has the same value.
			triImageRecommendParams.height = triImageManagerParams.width;
			triImageRecommend.setAdjustViewBounds(true);
			triImageRecommend.setImageResource(context.getResources().getIdentifier("tp_menu_tri", "drawable", context.getPackageName()));
			triImageRecommend.setLayoutParams(triImageRecommendParams);
			layoutRecommend.addView(triImageRecommend);
			
			popMenu.addView(layoutRecommend);
			
			LinearLayout layoutHelper = new LinearLayout(context);
			LayoutParams layoutHelperParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			layoutHelperParams.topMargin = (int) (30 * density);
			layoutHelper.setOrientation(LinearLayout.HORIZONTAL);
			layoutHelper.setBackgroundResource(context.getResources().getIdentifier("tp_menu_item_bg", "drawable", context.getPackageName()));
			layoutHelper.setLayoutParams(layoutHelperParams);
			layoutHelper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					webview.loadUrl("javascript:gotoHelpCenter()"); 
					if(popupWindow != null){
						popupWindow.dismiss();
					}
				}
			});
			
			ImageView iconImageHelper = new ImageView(context); 
			LayoutParams iconImageHelperParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			iconImageHelperParams.weight = 1.0f;
			iconImageHelperParams.gravity = Gravity.CENTER;
			iconImageHelperParams.width  = mItemIconHeight;
			iconImageHelperParams.height = mItemIconHeight;
			iconImageHelper.setAdjustViewBounds(true);
			iconImageHelper.setImageResource(context.getResources().getIdentifier("tp_menu_helper", "drawable", context.getPackageName()));
			iconImageHelper.setLayoutParams(iconImageHelperParams);
			layoutHelper.addView(iconImageHelper);
			
			TextView textImageHelper = new TextView(context);
			LayoutParams textImageHelperParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			textImageHelperParams.weight = 2.0f;
			textImageHelperParams.height = mItemTextHeight;
			textImageHelper.setText(context.getResources().getIdentifier("tp_menu_string_helper", "string", context.getPackageName()));
			textImageHelper.setTextSize(20.0f);
			textImageHelper.setTextColor(Color.parseColor("#FFFFFF"));
			textImageHelper.setGravity(Gravity.CENTER);
			textImageHelper.setLayoutParams(textImageHelperParams);
			layoutHelper.addView(textImageHelper);
			
			ImageView triImageHelper = new ImageView(context); 
			LayoutParams triImageHelperParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			triImageHelperParams.weight = 1.0f;
			triImageHelperParams.gravity = Gravity.CENTER;
			triImageHelperParams.width  = mItemIconHeight * 2 / 5;
			triImageHelperParams.height = triImageManagerParams.width;
			triImageHelper.setAdjustViewBounds(true);
			triImageHelper.setImageResource(context.getResources().getIdentifier("tp_menu_tri", "drawable", context.getPackageName()));
			triImageHelper.setLayoutParams(triImageHelperParams);
			layoutHelper.addView(triImageHelper);
			
			popMenu.addView(layoutHelper);
			
			// The last argument makes the window focusable, so it takes key and touch focus while
			// shown.
			popupWindow = new PopupWindow(popMenu, mPopupWindowWidth, mPopupWindowHeight, true);
			// With a background set and outside touches enabled, a tap outside the window
			// dismisses it.
			popupWindow.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("tp_menu_bg", "drawable", context.getPackageName())));
			popupWindow.setOutsideTouchable(true); 
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {					
				@Override
				public void onDismiss() {
					// Clearing the cache here makes the next showPopupWindows build a new menu. It
					// runs on every dismissal, whether from a row, an outside tap, the back key or
					// dismissPopupWindows.
					popupWindow = null;
				}
			});
		}
		return popupWindow;
	}
	
	public static void showPopupWindows(Context context,WebView webview,View v,int width,int height,float density){
		// Places the menu at the top-left corner (NO_GRAVITY with offsets 0,0) of the window that
		// v belongs to; v must be attached, because its window token is used.
		MyPopupWindow.getInstance(context,webview,width,height,density).showAtLocation(v, Gravity.NO_GRAVITY,0, 0);
	}
	
	/** Closes the menu with the screen that showed it, so that the next screen builds its own. */
	public static void dismissPopupWindows(){
		// Does nothing when no menu is open; otherwise the dismiss listener clears the cached
		// field.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	
	
}
