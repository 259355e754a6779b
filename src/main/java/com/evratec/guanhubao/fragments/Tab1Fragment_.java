/*
 * Builds the home tab: a header with city, date, a notice line and an image carousel, a grid of
 * feature shortcuts, and a news list. onCreateView builds the view tree once and keeps it in the
 * view field. It shows cached values from SPUtils first, then refreshes news over HTTP and city,
 * weather and carousel pictures from local broadcasts. updateNews and updataScrollPic turn JSON
 * text into newsList rows and banner images, and are shared by the cache path, the HTTP callback
 * and the broadcast receiver. A touch listener on the list hides the header on an upward drag and
 * brings it back on a downward drag at the top.
 */
package com.evratec.guanhubao.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evratec.guanhubao.InfoReportActivity;
import com.evratec.guanhubao.MyApplication;
import com.evratec.guanhubao.NotificationDeliveryActivity;
import com.evratec.guanhubao.R;
import com.evratec.guanhubao.SignActivity;
import com.evratec.guanhubao.TaskDeliveryActivity;
import com.evratec.guanhubao.VillagerManageActivity;
import com.evratec.guanhubao.WebViewActivity;
import com.evratec.guanhubao.custom.CarouselView;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.SPUtils;
import com.evratec.guanhubao.utils.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Tab1Fragment_ extends Fragment {
    /**
     * Root of the inflated layout; non-null after the first onCreateView, and every later call
     * returns it unchanged.
     */
    LinearLayout view;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, with Sunday first.
     */
    String[] weeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    TextView tab1_date;
    TextView common_title_tv;
    TextView common_left_tv2;
    TextView tab1_weather;
    CarouselView mCarouselView1;
    LayoutInflater inflater;
    GridView tab1_gv;
    ListView tab1_lv;
    /**
     * News rows, each map holding title, url, content and respId as strings; created empty by
     * makeData and refilled by updateNews.
     */
    ArrayList<HashMap<String, String>> newsList;
    ArrayList<HashMap<String, Object>> menuItems;
    NewsAdapter newsAdapter;
    MenuGridAdapter menuAdapter;
    LinearLayout tab1_head;


    ImageView initialBanner;
    ImageView initialBanner2;
    /**
     * Banners for carousel entries from index 2 on: entry i lives at laterBanners.get(i - 2), so a
     * reload reuses the same views.
     */
    ArrayList<ImageView> laterBanners = new ArrayList<>();

    LocalBroadcastManager mLocalBroadcastManager;
    private MyLocalBroadcastReceiver mLocalBroadcastReceiver;
    private IntentFilter mIntentFilter;
    /**
     * JSON text read from the cache when the view is built; the HTTP result is compared with it to
     * skip an identical refresh.
     */
    String localNews;
    ImageView common_left_iv;

    /**
     * Side length in pixels for grid icons; zero until the first global layout, and the grid
     * adapter leaves icon sizes alone while it is zero.
     */
    int menuIconHeight = 0;

    Calendar calendar;

    /**
     * Reflection handles into AbsListView's fling runnable, filled by the static block; stop uses
     * them only when mFlingEndMethod is non-null.
     */
    private static Field mFlingEndField = null;
    private static Method mFlingEndMethod = null;

    static {
        // If any lookup throws, mFlingEndMethod is left null, which turns stop into a no-op.
        try {
            mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingEndField.setAccessible(true);
            mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
            mFlingEndMethod.setAccessible(true);
        } catch (Exception e) {
            mFlingEndMethod = null;
        }
    }

    /**
     * 反射执行AbsListView.mFlingRunnable.endFling()
     */
    public static void stop(ListView list) {
        // Calls endFling on the list's own fling runnable so a running fling halts; any failure
        // during the reflective call is ignored.
        if (mFlingEndMethod != null) {
            try {
                mFlingEndMethod.invoke(mFlingEndField.get(list));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * True only when item 0 is the first visible item and its view's top sits exactly at the
     * list's top. An empty list has no child at index 0 and gives false, which is why the touch
     * listener also accepts a child count of zero.
     */
    public boolean isListViewReachTopEdge(final ListView listView) {
        boolean result = false;
        if (listView.getFirstVisiblePosition() == 0) {
            final View topChildView = listView.getChildAt(0);
            if (topChildView != null) {
                result = topChildView.getTop() == 0;
            }
        }
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflation, receiver registration and the news request happen only on the first call;
        // later calls return the same view, so the receiver is registered once and released in
        // onDestroy.
        if (view == null) {
            this.inflater = inflater;
            view = (LinearLayout) inflater.inflate(R.layout.tab1__, null);
            localNews = SPUtils.get(getActivity(), "news", "").toString();
            common_left_iv = (ImageView) view.findViewById(R.id.common_left_iv);
            common_left_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.loc));
            ViewGroup.LayoutParams mLayoutParams = common_left_iv.getLayoutParams();
            mLayoutParams.width = (int) Apis.dpToPX(getActivity(), 15);
            common_left_iv.setLayoutParams(mLayoutParams);
            common_left_tv2 = (TextView) view.findViewById(R.id.common_left_tv2);
            tab1_head = (LinearLayout) view.findViewById(R.id.tab1_head);
            tab1_weather = (TextView) view.findViewById(R.id.tab1_weather);

            common_title_tv = (TextView) view.findViewById(R.id.common_title_tv);
            tab1_date = (TextView) view.findViewById(R.id.tab1_date);
            tab1_gv = (GridView) view.findViewById(R.id.tab1_gv);
            common_left_tv2.setVisibility(View.VISIBLE);
            // The city falls back to 北京 until a cached value or a location broadcast replaces it.
            common_left_tv2.setText(SPUtils.get(getActivity(), "city", "北京").toString());
            common_title_tv.setText("首页");
            tab1_weather.setText(Html.fromHtml("天气预报：<font color=\"#E60000\">" + SPUtils.get(getActivity(), "weather", "").toString() + "</font>"));
            tab1_weather.setText("【公告】变更更正审批程序");

            mCarouselView1 = (CarouselView) view.findViewById(R.id.mCarouselView1);
            calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weeks
            // directly: a Wednesday gives 4, index 3, 三.
            String date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + " 星期" + weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            tab1_date.setText(date);


            // The two default banners show bundled drawables, so the carousel has content before
            // any remote picture loads; updataScrollPic later swaps their backgrounds in place.
            initialBanner = new ImageView(getActivity());
            initialBanner2 = new ImageView(getActivity());

            initialBanner.setBackgroundDrawable(getResources().getDrawable(R.drawable.banner01));
            initialBanner2.setBackgroundDrawable(getResources().getDrawable(R.drawable.banner02));
            mCarouselView1.addBanner(initialBanner);
            mCarouselView1.addBanner(initialBanner2);

            // The cached picture list is applied at once; a later scrollpic broadcast loads it
            // again.
            String scrollpic = SPUtils.get(getActivity(), "scrollpic", "").toString();
            updataScrollPic(scrollpic);
            tab1_lv = (ListView) view.findViewById(R.id.tab1_lv);
            //自定义广播接收器
            mIntentFilter = new IntentFilter("com.evratec.zghc.getlocation");
            mIntentFilter.addAction("com.evratec.zghc.getweather");
            mIntentFilter.addAction("com.evratec.zghc.getscrollpic");
            // All three actions go to one receiver on the app-local LocalBroadcastManager, which
            // routes by action string; it is unregistered in onDestroy.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            mLocalBroadcastReceiver = new Tab1Fragment_.MyLocalBroadcastReceiver();
            mLocalBroadcastManager.registerReceiver(mLocalBroadcastReceiver, mIntentFilter);

            // makeData must run before the adapters and before updateNews below, since all of them
            // read newsList and menuItems, which are null until then.
            makeData();
            newsAdapter = new NewsAdapter();
            menuAdapter = new MenuGridAdapter();
            tab1_gv.setAdapter(menuAdapter);

            tab1_lv.setAdapter(newsAdapter);
            tab1_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        // Rows come from newsList by position; any failure while building the
                        // intent is swallowed and the tap does nothing.
                        intent.putExtra("url", Apis.server() + "/user/app/respDetail.shtml?respId=" + newsList.get(position).get("respId"));
                        intent.putExtra("title", newsList.get(position).get("title"));
                        startActivity(intent);
                    } catch (Exception e) {

                    }

                }
            });
            // Positions follow the order makeData adds items: sign, notice, villager, daily work,
            // then one role-dependent item at 4.
            tab1_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            startActivity(new Intent(getActivity(), SignActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(getActivity(), NotificationDeliveryActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(getActivity(), VillagerManageActivity.class));
                            break;
                        case 3:
                            // Daily work passes inline HTML as content, not a url, to the web view
                            // screen.
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("title", "日常工作");
                            intent.putExtra("content", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\"><title></title></head><body>1、落实安全工作制度。由社区干部督促牵头，抓东苑社区安全防范工作的落实。对居民进行走访，排查不稳定因素，宣传安全知识，要求居民提高安全防范意识，以及安全生产工作能力。 <br><br> 2、加强值班巡查。对社区辖区的五个单位值班、巡逻工作进行督导，社区召集小区保安、保洁员对节前安全工作进行布置，要求小区保安和保洁员要善于观察，发现隐患及时上报。 <br><br>  3、认真开展安全检查工作。对辖区单位重点要害部位的“三防”措施和消防工作进行检查，对查找出治安和消防中存在的隐患，以整改通知书的形式反馈给辖区单位责令其整改。要求学校对校园及其周边环境进行整治，并对节日期间住宿学生管理及生活设施、安全通道、消防设备等进行安全大检查，及时消除隐患。<br></body></html>");
                            startActivity(intent);
                            break;
                        case 4:
                            // Repeats makeData's role test so position 4 opens the screen for the
                            // item shown there: task assignment for 领导, info report otherwise.
                            // When the role matches neither value the grid holds four items and
                            // position 4 cannot be tapped.
                            if (((MyApplication) x.app()).getStatus().equalsIgnoreCase("领导")) {
                                startActivity(new Intent(getActivity(), TaskDeliveryActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), InfoReportActivity.class));
                            }

                            break;
                    }
                }
            });


            tab1_lv.setOnTouchListener(new AutoHideHeaderTouchListener(tab1_lv, tab1_head));
            // Cached news renders at once; the request below may replace it.
            if (localNews != null && localNews.length() > 0) {
                updateNews(localNews);
            }
            // The request carries the user id from the application object and menuid=1.
            RequestParams requestParams = new RequestParams(Apis.server() + "/user/app/respmsgList1.shtml?userid=" + ((MyApplication) x.app()).getUserid() + "&menuid=1");
            x.http().get(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    // Only a response whose text differs from the cached copy rebuilds the list.
                    // localNews is not updated here, so each check compares with the text read
                    // when the view was built.
                    if (result.toString().equalsIgnoreCase(localNews)) {

                    } else {
                        updateNews(result.toString());
                    }
                }

                // A failed request leaves the cached rows on screen.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

            // The flag field makes this sizing run only on the first global layout; the listener
            // stays registered but does nothing after that. For a 400 px tall grid, icons become
            // 100 px square and spacing 48 px (48.4 cut to an int), then the adapter rebinds so
            // getView applies the size.
            ViewTreeObserver vto = tab1_gv.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!flag) {
                        flag = true;
                        menuIconHeight = (int) (tab1_gv.getHeight() * 0.25);
                        tab1_gv.setVerticalSpacing((int) (tab1_gv.getHeight() * 0.121));
                        menuAdapter.notifyDataSetChanged();
                    }
                }
            };
            vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        return view;
    }

    /**
     * Parses text of the form {"data": [...]} into newsList. A missing or non-numeric respId
     * becomes "0" through optInt, and the tap handler then builds its detail URL with that value.
     */
    void updateNews(String news) {
        try {
            JSONObject jsonObject = new JSONObject(news);
            JSONArray array = jsonObject.getJSONArray("data");
            // The list is cleared only after the "data" array is read. If the text is not JSON or
            // "data" is missing, the exception is swallowed and the old rows and the cache stay as
            // they were. A malformed entry ends the loop; the rows read so far are still shown.
            newsList.clear();
            for (int i = 0; i < array.length(); i++) {
                HashMap<String, String> hm = new HashMap<String, String>();
                JSONObject object = array.optJSONObject(i);
                hm.put("title", object.optString("title"));
                hm.put("url", object.optString("url"));
                hm.put("content", object.optString("content"));
                hm.put("respId", object.optInt("respId") + "");
                newsList.add(hm);
            }
            newsAdapter.notifyDataSetChanged();
            // The cache is written only after every entry has parsed, so a failed pass never
            // replaces the saved copy.
            SPUtils.put(getActivity(), "news", news);
        } catch (Exception e) {
            // Notifies on failure too, so a list cleared before a bad entry redraws with the rows
            // it now holds.
            newsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Expects a JSON array of paths relative to Apis.server(); text that is not a JSON array is
     * dropped silently and leaves every banner unchanged. Each image load runs on its own, so
     * banners change as each callback arrives.
     */
    void updataScrollPic(String scrollpic) {
        try {
            JSONArray jsonArray = new JSONArray(scrollpic);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Index 0 and index 1 load into the two default banners; every later entry loads
                // into its own banner, added on its first load and reused by later calls.
                if (i == 0) {

                    x.image().loadDrawable(Apis.server() + jsonArray.optString(i), null, new Callback.CacheCallback<Drawable>() {
                        @Override
                        public boolean onCache(Drawable result) {
                            // Cache hits and network results apply the drawable the same way.
                            initialBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            initialBanner.setBackgroundDrawable(result);
                            return true;
                        }

                        @Override
                        public void onSuccess(Drawable result) {
                            initialBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            initialBanner.setBackgroundDrawable(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failed load shows the error message in a toast and keeps the
                            // banner's current picture.
                            ToastUtils.showToast("onError" + ex.getMessage());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else if (i == 1) {

                    x.image().loadDrawable(Apis.server() + jsonArray.optString(i), null, new Callback.CacheCallback<Drawable>() {
                        @Override
                        public boolean onCache(Drawable result) {
                            initialBanner2.setBackgroundDrawable(result);
                            return true;
                        }

                        @Override
                        public void onSuccess(Drawable result) {
                            initialBanner2.setBackgroundDrawable(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtils.showToast("onError" + ex.getMessage());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else {
                    // laterBanners grows by one when entry i has no view yet: on a first load, i=2
                    // finds size 0 < 1 and adds index 0, and i=3 finds size 1 < 2 and adds index
                    // 1. A later load of the same length finds the sizes already match and reuses
                    // the views.
                    if (laterBanners.size() < i - 1) {
                        laterBanners.add(new ImageView(getActivity()));
                    }
                    final ImageView iv = laterBanners.get(i - 2);
                    x.image().loadDrawable(Apis.server() + jsonArray.optString(i), null, new Callback.CacheCallback<Drawable>() {
                        @Override
                        public boolean onCache(Drawable result) {
                            iv.setBackgroundDrawable(result);
                            // A banner joins the carousel only on its first successful load, while
                            // it has no parent; later loads just change its background. A banner
                            // whose load never succeeds is not added.
                            if (iv.getParent() == null) {
                                mCarouselView1.addBanner(iv);
                            }
                            return true;
                        }

                        @Override
                        public void onSuccess(Drawable result) {
                            iv.setBackgroundDrawable(result);
                            if (iv.getParent() == null) {
                                mCarouselView1.addBanner(iv);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtils.showToast("onError" + ex.getMessage());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than when the view is destroyed matches the kept view, which
        // lives as long as the fragment.
        unRegisterLocalBroadcastReceiver();
    }

    private void unRegisterLocalBroadcastReceiver() {
        // The guard covers onDestroy running when onCreateView never did.
        if (mLocalBroadcastManager != null && mLocalBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
        }
    }

    /**
     * Reads newsList directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return newsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder mHolder;
            if (convertView == null) {
                // The holder is kept in the tag so recycled rows skip the findViewById lookups.
                convertView = inflater.inflate(R.layout.list_item1, null);
                mHolder = new Holder();
                mHolder.list_item1_tv1 = (TextView) convertView.findViewById(R.id.list_item1_tv1);
                mHolder.list_item1_tv2 = (TextView) convertView.findViewById(R.id.list_item1_tv2);
                mHolder.list_item1_iv = (ImageView) convertView.findViewById(R.id.list_item1_iv);
                convertView.setTag(mHolder);
            } else
                mHolder = (Holder) convertView.getTag();
            // Only the first row shows the second label; other rows use INVISIBLE, which still
            // reserves its space in the layout.
            if (position == 0) {
                mHolder.list_item1_tv2.setVisibility(View.VISIBLE);
            } else {
                mHolder.list_item1_tv2.setVisibility(View.INVISIBLE);
            }
            HashMap<String, String> hm = (HashMap<String, String>) getItem(position);
            mHolder.list_item1_tv1.setText(hm.get("title"));

            // The image is bound only when url is non-empty, as a path relative to Apis.server().
            if (hm.get("url") != null && hm.get("url").length() > 0) {
                x.image().bind(mHolder.list_item1_iv, Apis.server() + hm.get("url"), ((MyApplication) x.app()).getPicImageOptions());
            }
            return convertView;
        }

        class Holder {
            TextView list_item1_tv1, list_item1_tv2;
            ImageView list_item1_iv;
        }
    }

    /**
     * Creates an empty newsList and builds the menu in a fixed order. The fifth item depends on
     * the role string from the application: 领导 adds task assignment, 下属 adds info report, and any
     * other value leaves four items.
     */
    void makeData() {
        newsList = new ArrayList<>();
        menuItems = new ArrayList<>();


        HashMap<String, Object> signItem = new HashMap<>();
        HashMap<String, Object> reportItem = new HashMap<>();
        HashMap<String, Object> noticeItem = new HashMap<>();
        HashMap<String, Object> villagerItem = new HashMap<>();
        HashMap<String, Object> taskItem = new HashMap<>();
        HashMap<String, Object> dailyWorkItem = new HashMap<>();

        signItem.put("icon", R.drawable.tab1_menu1);
        signItem.put("title", "签到签退");
        noticeItem.put("icon", R.drawable.tab1_menu3);
        noticeItem.put("title", "通知下发");
        villagerItem.put("icon", R.drawable.tab1_menu4);
        villagerItem.put("title", "村民管理");
        dailyWorkItem.put("icon", R.drawable.tab1_menu6);
        dailyWorkItem.put("title", "日常工作");
        reportItem.put("icon", R.drawable.tab1_menu2);
        reportItem.put("title", "信息上报");
        taskItem.put("icon", R.drawable.tab1_menu5);
        taskItem.put("title", "任务分配");


        menuItems.add(signItem);
        menuItems.add(noticeItem);
        menuItems.add(villagerItem);
        menuItems.add(dailyWorkItem);
        if (((MyApplication) x.app()).getStatus().equalsIgnoreCase("领导")) {
            menuItems.add(taskItem);
        }
        if (((MyApplication) x.app()).getStatus().equalsIgnoreCase("下属")) {
            menuItems.add(reportItem);
        }

    }

    class MenuGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder mHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab1_menu_item, null);
                mHolder = new Holder();
                mHolder.menu_title = (TextView) convertView.findViewById(R.id.menu_title);
                mHolder.unread_num = (TextView) convertView.findViewById(R.id.unread_num);
                mHolder.menu_icon = (ImageView) convertView.findViewById(R.id.menu_icon);
                convertView.setTag(mHolder);
            } else
                mHolder = (Holder) convertView.getTag();

            HashMap<String, Object> hm = (HashMap<String, Object>) getItem(position);
            mHolder.menu_title.setText((String) hm.get("title"));
            mHolder.menu_icon.setImageResource((Integer) hm.get("icon"));
            // Icon sizing applies only after the layout listener has set menuIconHeight; before
            // that the layout's own size stands.
            if (menuIconHeight != 0) {
                ViewGroup.LayoutParams mLayoutParams = mHolder.menu_icon.getLayoutParams();
                mLayoutParams.width = menuIconHeight;
                mLayoutParams.height = menuIconHeight;
                mHolder.menu_icon.setLayoutParams(mLayoutParams);
            }
            if (position == 5) {
                mHolder.unread_num.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class Holder {
            ImageView menu_icon;
            TextView menu_title;
            TextView unread_num;
        }
    }

    class MyLocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent mIntent) {
            if (mIntent != null) {
                if (mIntent.getAction().equals("com.evratec.zghc.getlocation")) {
                    String city = mIntent.getStringExtra("city");
                    common_left_tv2.setText(city);
                } else if (mIntent.getAction().equals("com.evratec.zghc.getweather")) {
                    String weather = mIntent.getStringExtra("weather");
                    // The weather text is wrapped in a red font tag and rendered through
                    // Html.fromHtml.
                    tab1_weather.setText(Html.fromHtml("天气预报：<font color=\"#E60000\">" + weather + "</font>"));
                } else if (mIntent.getAction().equals("com.evratec.zghc.getscrollpic")) {
                    String scrollpic = mIntent.getStringExtra("scrollpic");
                    // Entries already loaded reuse their banners, as described in updataScrollPic.
                    updataScrollPic(scrollpic);
                }

            }
        }
    }

    /**
     * Set by the first global layout of the grid, so icon sizing runs once.
     */
    boolean flag;

    /**
     * 列表上滑时隐藏头部，头部隐藏且列表位于顶部时下拉则重新显示头部；
     * 切换后通过延迟消息在一段时间后重置动画状态
     */
    class AutoHideHeaderTouchListener implements View.OnTouchListener {
        /**
         * Raw screen Y at ACTION_DOWN; each MOVE distance is measured from here, not from the
         * previous move.
         */
        float lastY;
        /**
         * True from a header toggle until the delayed handler message clears it.
         */
        boolean isAnimating = false;
        ListView listView;
        View headView;
        /**
         * Header visibility at ACTION_DOWN, used to spot a header hidden earlier in the same
         * gesture.
         */
        int headVisibility;

        AutoHideHeaderTouchListener(ListView listView, View headView) {
            this.listView = listView;
            this.headView = headView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw coordinates are relative to the screen, so the distance stays the same when
            // hiding the header moves the list on screen.
            final float y = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = y;
                    headVisibility = headView.getVisibility();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While a toggle is settling, the move is rewritten to a cancel; returning
                    // false then hands that cancel to the list, which drops the gesture.
                    if (isAnimating) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    // Example: finger down at y=500 and moved to 480 gives 20 > 15, so a visible
                    // header is hidden, the move becomes a cancel, and a layout request follows
                    // 222 ms later.
                    if (headView.getVisibility() == View.VISIBLE && lastY - y > 15) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        isAnimating = true;
                        resetAnimating();
                        headView.setVisibility(View.GONE);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AutoHideHeaderTouchListener.this.listView.requestLayout();
                            }
                        }, 222);
                    } else if (headVisibility == View.VISIBLE && lastY - y > 15) {
                        // The header was visible at touch-down but is already gone, so further
                        // upward moves in this gesture are consumed and the list does not scroll.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return true;
                    } else if (headView.getVisibility() == View.GONE && (isListViewReachTopEdge(listView) || listView.getChildCount() == 0) && y - lastY > 5) {
                        // Header gone, list at its top edge or empty, and finger more than 5 px
                        // below the down point: halt any fling, show the header, reset the scroll
                        // and start the settle window.
                        stop(listView);
                        headView.setVisibility(View.VISIBLE);
                        listView.scrollTo(0, 0);
                        isAnimating = true;
                        resetAnimating();
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves normal scrolling to the list; only the branch above consumes
            // the event.
            return false;
        }

        /**
         * Created without a Looper, so it runs on the thread that builds the listener, here the
         * one running onCreateView. handleMessage ignores the message's content and only clears
         * isAnimating.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                isAnimating = false;
            }
        };

        void resetAnimating() {
            // Each toggle queues its own clear; earlier pending messages stay queued, so the flag
            // clears 666 ms after the earliest pending toggle.
            handler.sendEmptyMessageDelayed(11, 666);
        }
    }
}
