/*
 * Fetches the logged-in user's sign records for the current day from the server and turns each
 * record's "coordinate" text into a map point. It then draws those points on the Baidu map as
 * markers joined by a line, in record order. getData runs once from initViews, and its success
 * callback parses the JSON array and hands the point list to drawTrack, which does all the
 * drawing. The lifecycle overrides pass pause, resume and destroy on to the MapView.
 */
package com.evratec.guanhubao;

import android.app.Dialog;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 巡林轨迹: today's sign points of the user, from the sign records on the server, marked on the map
 * and joined in the order they were made.
 */
public class GuijiActivity extends BaseActivity {
    MapView mMapView;
    Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guiji);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        common_title_tv.setText("巡林轨迹");
        mMapView = (MapView) findViewById(R.id.guiji_map);
        dialog = new SpotsDialog(GuijiActivity.this);
        getData();
    }

    void getData() {
        // The waiting dialog stays up for the request and is hidden in both onSuccess and onError.
        dialog.show();
        // The same day string bounds both ends: startTime is the bare date and endTime is the date
        // plus " 23:59:59", so the query spans the whole local day. The user id comes from
        // MyApplication, where it stays -1 until a login sets it.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        RequestParams requestParams = new RequestParams(Apis.server() + "/app/singsByTime.shtml");
        requestParams.addBodyParameter("userid", "" + ((MyApplication) x.app()).getUserid());
        requestParams.addBodyParameter("startTime", today);
        requestParams.addBodyParameter("endTime", today + " 23:59:59");
        x.http().post(requestParams, new Callback.CommonCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                dialog.hide();
                // The records come in time order; those signed without a fix ("-1.0,-1.0") are left out.
                List<LatLng> points = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject object = result.optJSONObject(i);
                    String[] coordinate = object.optString("coordinate").split(",");
                    // Part 0 is read as latitude and part 1 as longitude. A coordinate with fewer
                    // than two comma parts, or with a part that is not a number, throws here and
                    // its record is skipped without a message.
                    try {
                        double lat = Double.parseDouble(coordinate[0]);
                        double lon = Double.parseDouble(coordinate[1]);
                        // A point is dropped only when both values are -1; a single -1 with a
                        // valid partner still counts.
                        if (lat != -1 || lon != -1) {
                            points.add(new LatLng(lat, lon));
                        }
                    } catch (Exception e) {
                    }
                }
                drawTrack(points);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.hide();
                ToastUtils.showToast("获取数据失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    void drawTrack(List<LatLng> points) {
        BaiduMap map = mMapView.getMap();
        // Clearing first removes any markers and line from an earlier draw, so a repeated call
        // does not stack overlays. The empty check must come before the camera step, which reads
        // the last point.
        map.clear();
        if (points.size() == 0) {
            ToastUtils.showToast("今天没有签到记录");
            return;
        }
        // One icon descriptor is shared by every marker.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        for (LatLng point : points) {
            map.addOverlay(new MarkerOptions().position(point).icon(bitmap));
        }
        // A line needs at least two points, so a day with a single sign shows only its marker.
        if (points.size() > 1) {
            map.addOverlay(new PolylineOptions().width(8).color(0xAA1E88E5).points(points));
        }
        // The camera centres on the last point, which is the latest sign of the day, at zoom 15.
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(points.get(points.size() - 1)).zoom(15.0f).build()));
    }

    /**
     * The MapView has to be told of pause, resume and destroy by its activity; these three
     * forwards do that.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
