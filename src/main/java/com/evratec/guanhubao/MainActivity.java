/*
 * Builds the main screen's bottom tabs from TabDb. For each label it inflates a tab indicator and
 * adds it to the FragmentTabHost with the fragment class at the same index. showCurrentTab then
 * recolours every indicator; it runs once at start and again on each tab change.
 */
package com.evratec.guanhubao;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The main screen: the bottom tabs of TabDb.
 */
public class MainActivity extends FragmentActivity {

    FragmentTabHost tabHost;
    /** The tabs' icon and label views, in TabDb's order. */
    ArrayList<View> indicators = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // SplashActivity looks for a running MainActivity in this list.
        ((MyApplication) getApplication()).addActivity(this);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        String[] names = TabDb.getTabsTxt(this);
        Class[] fragments = TabDb.getFragments();
        // Labels and fragment classes are paired by index, so TabDb's two arrays must have the
        // same length and order. Each label also serves as its tab's id.
        for (int i = 0; i < names.length; i++) {
            View indicator = View.inflate(this, R.layout.main_tab_item, null);
            ((TextView) indicator.findViewById(R.id.main_tab_text)).setText(names[i]);
            indicators.add(indicator);
            tabHost.addTab(tabHost.newTabSpec(names[i]).setIndicator(indicator), fragments[i], null);
        }
        // With no divider drawable, the tab indicators sit directly against each other.
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                showCurrentTab();
            }
        });
        // The change listener fires only on later switches, so the starting tab is lit here.
        showCurrentTab();
    }

    /** Lights the current tab's icon and label. */
    void showCurrentTab() {
        for (int i = 0; i < indicators.size(); i++) {
            View tab = indicators.get(i);
            // Indicators were added in tab order, so list index i is tab index i. The current tab
            // takes the light icon and colour, and every other tab takes the plain ones.
            boolean current = i == tabHost.getCurrentTab();
            ((ImageView) tab.findViewById(R.id.main_tab_icon)).setImageResource(
                    current ? TabDb.getTabsImgLight()[i] : TabDb.getTabsImg()[i]);
            ((TextView) tab.findViewById(R.id.main_tab_text)).setTextColor(
                    getResources().getColor(current ? R.color.tab_text_light : R.color.tab_text));
        }
    }
}
