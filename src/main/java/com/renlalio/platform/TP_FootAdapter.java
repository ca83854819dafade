/*
 * Feeds a footer bar of four fixed tabs and builds the URL each tab opens. Each item is a freshly
 * built RelativeLayout with a centered icon. Whichever position equals index gets the "tp_foot_c"
 * background in place of "tp_foot". The constructor fills one parameter map with session, app and
 * device values. Each getItem call writes the tab number into that map and passes it to
 * TP_Static.getURL. clickTab moves the selection and redraws the list.
 */
package com.renlalio.platform;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlalio.login.TP_SharedPreferences;

import java.util.HashMap;

public class TP_FootAdapter extends BaseAdapter{

	private Activity mActivity;
	private int height;
	private int footImageHeight;
	private TP_SharedPreferences mPreferences;
	/**
	 * Selected position; only values 0 to 3 highlight a tab.
	 */
	private int index;
	/**
	 * One map is reused by every getItem call; each call overwrites "tab", and the four-argument
	 * overload adds keys that stay for later calls.
	 */
	private HashMap<String, String> map;
	
	public TP_FootAdapter(Activity activity,int index,String userid,String sessionid,String jsessionid,int height) {
		mActivity = activity;
		this.height = height;
		// The icon is 85 percent of the row height, truncated by the cast: 45 gives 38.25, which
		// becomes 38.
		footImageHeight = (int) (this.height * 0.85);
		mPreferences = new TP_SharedPreferences(mActivity.getApplicationContext());
		// The appid, coop and protocol strings are resources looked up by name in the app package.
		String appid = mActivity.getResources().getString(mActivity.getResources().getIdentifier("appid", "string", mActivity.getPackageName()));
		String coop = mActivity.getResources().getString(mActivity.getResources().getIdentifier("coop", "string", mActivity.getPackageName()));
		String protocol = mActivity.getResources().getString(mActivity.getResources().getIdentifier("protocol", "string", mActivity.getPackageName()));
		map = new HashMap<String, String>();
		map.put("userid",userid);
		map.put("sessionid",sessionid);
		map.put("appid",appid);
		map.put("coop",coop);
		// The uuid comes from TP_Static, using the service id held in shared preferences.
		map.put("uuid",TP_Static.getUUID(mActivity, mPreferences.getServiceID()));
		map.put("os","android");
		map.put("protocol", protocol);
		this.index = index;
	}
	
	@Override
	public int getCount() {
		// Always four tabs; createItem has an icon only for positions 0 to 3.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// Position 2 sets "tab" to "2" before the whole map is turned into a URL.
		map.put("tab",String.valueOf(position));
		return TP_Static.getURL(map);
	}
	
	/**
	 * The order, server and role values stay in the map, so later plain getItem calls pass them to
	 * getURL too.
	 */
	public Object getItem(int position,String serverId,String roleid,String orderid) {
		map.put("tab",String.valueOf(position));
		map.put("gametradeid", orderid);
		map.put("servicename", serverId);
		map.put("gameroleid", roleid);
		return TP_Static.getURL(map);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; a new view is built on every call.
		RelativeLayout relativeLayout = (RelativeLayout) createItem(position);
		// All four branches set the same background, so any position equal to index is
		// highlighted.
		if (position == index && position == 0) {
			relativeLayout.setBackgroundResource(mActivity.getResources().getIdentifier("tp_foot_c", "drawable", mActivity.getPackageName()));
		}else if (position == index && position == 1) {
			relativeLayout.setBackgroundResource(mActivity.getResources().getIdentifier("tp_foot_c", "drawable", mActivity.getPackageName()));
		}else if (position == index && position == 2) {
			relativeLayout.setBackgroundResource(mActivity.getResources().getIdentifier("tp_foot_c", "drawable", mActivity.getPackageName()));
		}else if (position == index && position == 3) {
			relativeLayout.setBackgroundResource(mActivity.getResources().getIdentifier("tp_foot_c", "drawable", mActivity.getPackageName()));
		}
		return relativeLayout;
	}
	public View createItem(int position) {
		RelativeLayout relativeLayout = new RelativeLayout(mActivity);
		// The icon is a square of footImageHeight pixels, centered in the row.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(footImageHeight, footImageHeight);
		relativeLayout.setBackgroundResource(mActivity.getResources().getIdentifier("tp_foot", "drawable", mActivity.getPackageName()));
		ImageView imageView  = new ImageView(mActivity);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (position == 0) {
			imageView.setImageResource(mActivity.getResources().getIdentifier("tp_games_p", "drawable", mActivity.getPackageName()));
		}else if (position == 1) {
			imageView.setImageResource(mActivity.getResources().getIdentifier("tp_news_p", "drawable", mActivity.getPackageName()));
		}else if (position == 2) {
			imageView.setImageResource(mActivity.getResources().getIdentifier("tp_pay_p", "drawable", mActivity.getPackageName()));
		}else if (position == 3) {
			imageView.setImageResource(mActivity.getResources().getIdentifier("tp_user_p", "drawable", mActivity.getPackageName()));
		}
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(imageView, layoutParams);
		// The row takes the full given height, while the icon inside takes 85 percent of it.
		AbsListView.LayoutParams layout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height);
		relativeLayout.setLayoutParams(layout);
		return relativeLayout;
	}
	
	/**
	 * notifyDataSetChanged makes the list call getView again, so the highlight follows the new
	 * index.
	 */
	public void clickTab(int index){
		this.index = index;
		notifyDataSetChanged();
	}
}
