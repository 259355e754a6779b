/*
 * Shows a Baidu map screen with a fixed dashed red outline and a text label, plus a checkbox that
 * switches between satellite and normal map types. onCreate inflates the layout and calls
 * initViews, which looks up the views, wires the checkbox, sets the title and draws the overlays
 * once. The pause, resume and destroy callbacks pass each event on to the MapView as well as to
 * the base activity.
 */
package com.evratec.guanhubao;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DzwlActivity extends BaseActivity{
    MapView mMapView2;
    CheckBox mapModeSwitch;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dzwl);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();
        mMapView2 = (MapView) findViewById(R.id.mMapView2);
        mapModeSwitch = (CheckBox) findViewById(R.id.mapModeSwitch);
        // The listener ignores its isChecked argument; setMapMode reads the checkbox state itself,
        // so it also works when called directly.
        mapModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMapMode();
            }
        });
        common_title_tv.setText("电子围栏");
        addOverlays();
    }

    /**
     * Checked selects the satellite map type and unchecked selects the normal one; nothing else
     * changes the map type.
     */
    public void setMapMode(){
        if (mapModeSwitch.isChecked()){
            mMapView2.getMap().setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        }else {
            mMapView2.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
        }
    }

    private void addOverlays() { //添加图形及文字到地图
        // The points are joined in list order, and p7 repeats p1, so the polyline ends where it
        // started and draws a closed outline.
        LatLng p1 = new LatLng(39.987725, 116.315157);
        LatLng p2 = new LatLng(39.889916, 116.274913);
        LatLng p3 = new LatLng(39.830543, 116.455436);
        LatLng p4 = new LatLng(39.830543, 116.455436);
        LatLng p5 = new LatLng(39.955875, 116.554322);
        LatLng p6 = new LatLng(39.989936, 116.432440);
        LatLng p7 = new LatLng(39.987725, 116.315157);

        List<LatLng> points = new ArrayList<LatLng>();
        points.add(p1);
        points.add(p2);
        points.add(p3);
        points.add(p4);
        points.add(p5);
        points.add(p6);
        points.add(p7);


        // The line is 10 wide and dashed, and its colour is ARGB with alpha 0xBB, so it is partly
        // see-through red; the label background uses the same colour.
        OverlayOptions ooPolyline = new PolylineOptions().width(10).points(points)
                .color(Color.parseColor("#BBFF0000")).dottedLine(true);

        OverlayOptions textOptions = new TextOptions()
                .text("我的巡林围栏范围") //文字内容
                .fontColor(Color.WHITE) //字体颜色
                .position(new LatLng(39.902316, 116.407718)) //坐标
                .fontSize(44) // 字号
                .bgColor(Color.parseColor("#BBFF0000")); //背景颜色


        // Both overlays are added only from initViews, so they are drawn once for each activity
        // instance.
        mMapView2.getMap().addOverlay(ooPolyline);
        mMapView2.getMap().addOverlay(textOptions);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The MapView has to receive these lifecycle calls from the hosting activity, so each
        // override forwards them after the super call.
        mMapView2.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView2.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView2.onDestroy();
    }
}
