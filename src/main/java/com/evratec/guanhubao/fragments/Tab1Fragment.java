/*
 * Builds the home screen: a grid menu, two rotating headline switchers that open a web page, and
 * an emergency alarm flow. The root view is inflated once and cached, so the menu list, adapter
 * and listeners are set up only on the first onCreateView. The application's status value picks
 * both the menu items and the click listener. Every grid tap first speaks the item's title through
 * the offline speech helper, then acts by position. The alarm item asks for confirmation, opens
 * the dialer and posts an alarm record carrying the user's location.
 */
package com.evratec.guanhubao.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evratec.guanhubao.EmergencyTaskActivity;
import com.evratec.guanhubao.GuijiActivity;
import com.evratec.guanhubao.InfoReportActivity;
import com.evratec.guanhubao.JpushDevileryActivity;
import com.evratec.guanhubao.MenuAdapter;
import com.evratec.guanhubao.MyApplication;
import com.evratec.guanhubao.NotificationDeliveryActivity;
import com.evratec.guanhubao.R;
import com.evratec.guanhubao.SignActivity;
import com.evratec.guanhubao.TaskDeliveryActivity;
import com.evratec.guanhubao.WebViewActivity;
import com.evratec.guanhubao.XjsbActivity;
import com.evratec.guanhubao.custom.AutoTextSwitcher;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.SpeechUtilOffline;
import com.evratec.guanhubao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Tab1Fragment extends Fragment implements View.OnClickListener {

    /**
     * Cached root view. Once it is non-null, the whole setup block in onCreateView is skipped,
     * which keeps the list from being filled a second time.
     */
    View view;
    GridView main_menu;
    MenuAdapter menuAdapter;
    /**
     * Rows for MenuAdapter. Each row is a map with a "title" String and an "img" drawable id,
     * filled once from menu_titles and menu_imgs in index order.
     */
    ArrayList<HashMap<String, Object>> list;
    /**
     * Entry i labels grid position i. The click handlers read it by position for the spoken text,
     * so its order must match the switch cases in those handlers.
     */
    String menu_titles[];
    /**
     * Drawable ids paired by index with menu_titles. Only the first menu_titles.length entries are
     * read.
     */
    int menu_imgs[];
    AutoTextSwitcher toutiao1;
    AutoTextSwitcher toutiao2;
    /**
     * Speech helper bound to the host activity when the view is first created. It speaks menu
     * titles on tap.
     */
    private SpeechUtilOffline offline;
    /**
     * Scrolled back to the top by onViewCreated.
     */
    ScrollView mainScrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {

            offline = new SpeechUtilOffline(getActivity());
            list = new ArrayList<>();
            view = (LinearLayout) inflater.inflate(R.layout.tab1, null);

            TextView common_title_tv = (TextView) view.findViewById(R.id.common_title_tv);
            common_title_tv.setText("首页");
            ImageView common_left_iv = (ImageView) view.findViewById(R.id.common_left_iv);
            common_left_iv.setVisibility(View.INVISIBLE);

            // Status "0" selects the nine-item menu that opens native activities. Any other value
            // selects the four-item menu of web pages. The same test is repeated below to choose
            // the click listener, so both tests must agree or positions will map to the wrong
            // actions.
            if (((MyApplication) x.app()).getStatus().equals("0")) {
                menu_titles = new String[]{"护林员考勤", "紧急任务", "任务分配", "巡林轨迹", "灾情隐患上报", "通知下发", "消息推送", "工作上报", "一键报警"};
                menu_imgs = new int[]{R.drawable.aaaa1, R.drawable.aaaa2, R.drawable.aaaa3,
                        R.drawable.aaaa4, R.drawable.aaaa5, R.drawable.aaaa6, R.drawable.aaaa7,
                        R.drawable.aaaa8, R.drawable.aaaa9, R.drawable.aaaa5,
                        R.drawable.aaaa6, R.drawable.aaaa7,
                        R.drawable.aaaa8, R.drawable.aaaa9, R.drawable.aaaa11
                        ,R.drawable.aaaa14, R.drawable.aaaa34, R.drawable.aaaa33};

            } else {
                menu_titles = new String[]{"巡林人轨迹", "用户列表", "巡检上报", "巡林员日志"};
                menu_imgs = new int[]{R.drawable.aaaa10, R.drawable.aaaa12, R.drawable.aaaa13,R.drawable.aaaa14};
            }

            // The loop is bounded by menu_titles. A longer menu_imgs array is harmless, but a
            // shorter one would throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < menu_titles.length; i++) {
                HashMap<String, Object> hm = new HashMap<>();
                hm.put("title", menu_titles[i]);
                hm.put("img", menu_imgs[i]);
                list.add(hm);
            }
            mainScrollView = (ScrollView) view.findViewById(R.id.mainScrollView);
            toutiao1 = (AutoTextSwitcher) view.findViewById(R.id.toutiao1);
            toutiao2 = (AutoTextSwitcher) view.findViewById(R.id.toutiao2);
            // Both switchers share this fragment's onClick, which tells them apart by view id.
            toutiao1.setOnClickListener(this);
            toutiao2.setOnClickListener(this);
            // Each switcher cycles its own two headlines. The still times differ (2222 versus
            // 3333), so the two do not change at the same moments.
            toutiao1.setResources(new String[]{"移动4G无人机助电力巡林", "4G通信渗入消防领域"});
            toutiao1.setTextStillTime(2222);
            toutiao2.setResources(new String[]{"农林宝:\u201c互联网+新林业\u201d探索产业发展新模式", "农林宝正式上线 玩转\u201c互联网+新林业+众筹\u201d"});
            toutiao2.setTextStillTime(3333);
            main_menu = (GridView) view.findViewById(R.id.main_menu);
            // The adapter is given the filled list. Rows must be added before this point because
            // nothing notifies the adapter later.
            menuAdapter = new MenuAdapter(list, getActivity());
            main_menu.setAdapter(menuAdapter);
            if (((MyApplication) x.app()).getStatus().equals("0")) {

                main_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Speaks the tapped title before navigating. The position indexes
                        // menu_titles directly.
                        offline.play(menu_titles[position]);
                        Intent intent;
                        switch (position) {
                            case 0:
                                /*


                                护林员考勤

                                 */
                                getActivity().startActivity(new Intent(getActivity(), SignActivity.class));
                                break;
                            case 1:
                                intent = new Intent(getActivity(), EmergencyTaskActivity.class);
                                // EmergencyTaskActivity receives a fixed value under the "chengdu"
                                // key.
                                intent.putExtra("chengdu", "紧急");
                                getActivity().startActivity(intent);
                                break;
                            case 2:
                                intent = new Intent(getActivity(), TaskDeliveryActivity.class);
                                getActivity().startActivity(intent);
                                break;
                            case 3:
                                intent = new Intent(getActivity(), GuijiActivity.class);
                                getActivity().startActivity(intent);
                                break;
                            case 4:
                                intent = new Intent(getActivity(), XjsbActivity.class);
                                getActivity().startActivity(intent);
                                break;
                            case 5:
                                intent = new Intent(getActivity(), NotificationDeliveryActivity.class);
                                getActivity().startActivity(intent);
                                break;
                            case 6:
                                intent = new Intent(getActivity(), JpushDevileryActivity.class);
                                getActivity().startActivity(intent);
                                break;
                            case 7:
                                intent = new Intent(getActivity(), InfoReportActivity.class);
                                getActivity().startActivity(intent);
                                break;
                            case 8:
                                // The alarm needs confirmation. The negative button has no
                                // listener, so cancelling only closes the dialog and reports
                                // nothing.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setTitle("确认报警？");
                                alertDialogBuilder.setMessage("报警后其他人将受到你的求救信息，以及你的位置信息");
                                alertDialogBuilder.setNegativeButton("取消", null);
                                alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // but does not place the call, so no call permission is
                                        // needed here.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        String phoneNumber = ((MyApplication) x.app()).getEmergencyPhoneNumber();
                                        // fall back to the fire emergency number
                                        if (TextUtils.isEmpty(phoneNumber)) {
                                            phoneNumber = "119";
                                        }
                                        intent.setData(Uri.parse("tel:" + phoneNumber));
                                        getActivity().startActivity(intent);
                                        // The report is sent as soon as the dialer opens, whether
                                        // or not the user goes on to call. It carries the same
                                        // number that was dialed.
                                        reoprtToServer(phoneNumber);
                                    }
                                });
                                alertDialogBuilder.show();
                                break;
                            default:
                                break;
                        }
                    }
                });

            } else {
                main_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Same order as the other menu: the title is spoken first, then the item's
                        // position picks the page.
                        offline.play(menu_titles[position]);
                        Intent intent;
                        switch (position) {
                            case 0:
                                intent = new Intent(getActivity(), WebViewActivity.class);
                                // Position 0 loads a page from the server. The other three load
                                // pages bundled in the app's assets. Each passes a url extra and a
                                // title extra to WebViewActivity.
                                intent.putExtra("url", Apis.server() + "/index.html");
                                intent.putExtra("title", "巡林人轨迹");
                                getActivity().startActivity(intent);
                                break;
                            case 1:
                                intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", "file:///android_asset/www/userList.html");
                                intent.putExtra("title", "用户列表");
                                getActivity().startActivity(intent);
                                break;
                            case 2:
                                intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", "file:///android_asset/www/newsList.html");
                                intent.putExtra("title", "巡检上报");
                                getActivity().startActivity(intent);
                                break;
                            case 3:
                                intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", "file:///android_asset/www/newsList1.html");
                                intent.putExtra("title", "巡林员日志");
                                getActivity().startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });

            }

        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // scroll back to the top shortly after the layout is shown; the timer's thread ends after
        // this one run
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // The TimerTask runs on the timer's own thread, so the scroll is posted to run on
                // the view's UI thread.
                mainScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mainScrollView.scrollTo(0, 0);
                    }
                });
            }
        };
        // Runs the task once, 50 ms after onViewCreated.
        timer.schedule(timerTask, 50);
    }

    /**
     * Sends the alarm record as a POST; a failed request is shown as a toast.
     */
    private void reoprtToServer(final String phoneNumber) {
        // Builds a form-encoded POST to the server's alarm endpoint with the user id, the dialed
        // number and a location.
        RequestParams mRequestParams = new RequestParams(Apis.server() + "/app/alarm/save.shtml");
        // Concatenating with "" turns the user id into a String for the body.
        mRequestParams.addBodyParameter("policeid", ((MyApplication) x.app()).getUserid() + "");
        mRequestParams.addBodyParameter("tophone", phoneNumber);
        BDLocation mBDLocation = ((MyApplication) x.app()).bdLocation;
        if (mBDLocation != null) {
            // The location is sent as longitude then latitude, joined by a comma. For example,
            // longitude 116.4 and latitude 39.9 give "116.4,39.9". When the application holds no
            // location, the literal "-1,-1" is sent instead.
            mRequestParams.addBodyParameter("location", mBDLocation.getLongitude() + "," + mBDLocation.getLatitude());
        } else {
            mRequestParams.addBodyParameter("location", "-1,-1");
        }

        // The request runs asynchronously, so this method returns before any callback fires. A
        // successful response body is never inspected, and cancellation and completion are
        // ignored.
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast("提交失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch. A view other than the two switchers would start
        // WebViewActivity with no extras, but only those two register this listener.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        switch (v.getId()) {
            case R.id.toutiao1:
                // The title and url given here belong to the headline set with it on this
                // switcher, whichever headline is on screen at the moment.
                intent.putExtra("title", "农林宝:\u201c互联网+新林业\u201d探索产业发展新模式");
                intent.putExtra("url", "http://house.qq.com/a/20161130/028127.htm");
                break;
            case R.id.toutiao2:
                intent.putExtra("title", "农林宝正式上线 玩转\u201c互联网+新林业+众筹\u201d");
                intent.putExtra("url", "http://m.chinairn.com/news/20161207/104056140.shtml");
                break;
        }
        // Uses the fragment's own startActivity, whereas the menu handlers go through
        // getActivity().
        startActivity(intent);
    }
}
