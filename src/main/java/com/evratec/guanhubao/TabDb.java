/*
 * Supplies the tab bar's parallel tables: tab names from a string array resource, two sets of four
 * icon drawables, and four fragment classes. All are indexed by tab position, so entry i of each
 * table describes the same tab.
 */
package com.evratec.guanhubao;

import android.app.Activity;

import com.evratec.guanhubao.fragments.Tab1Fragment;
import com.evratec.guanhubao.fragments.Tab2Fragment;
import com.evratec.guanhubao.fragments.Tab3Fragment;
import com.evratec.guanhubao.fragments.Tab4Fragment;

public class TabDb {

	public static String[] getTabsTxt(Activity activity) {

		return activity.getResources().getStringArray(R.array.tab_names);

	}

	public static int[] getTabsImg() {

		int[] ids = { R.drawable.menu1_, R.drawable.menu2_, R.drawable.menu3_,R.drawable.menu4_};

		return ids;
	}

	public static int[] getTabsImgLight() {
		int[] ids = { R.drawable.menu1, R.drawable.menu2, R.drawable.menu3, R.drawable.menu4};

		return ids;
	}

	public static Class[] getFragments(){
		Class[] clz = {Tab1Fragment.class,Tab2Fragment.class,Tab3Fragment.class,Tab4Fragment.class};
		return clz;
	}
}
