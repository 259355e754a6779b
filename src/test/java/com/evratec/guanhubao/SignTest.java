package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sign in and out, the sign records, the track and the fence map, run from their screens. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    @Test
    public void fenceMapShowsItsLineAndLabelAndSwitchesToSatellite() {
        DzwlActivity activity = Robolectric.setupActivity(DzwlActivity.class);
        BaiduMap map = ((MapView) activity.findViewById(R.id.mMapView2)).getMap();
        List<Overlay> overlays = map.getOverlays();
        Polyline fence = (Polyline) overlays.get(0);
        assertEquals(7, fence.getPoints().size());
        assertEquals(fence.getPoints().get(0).latitude, fence.getPoints().get(6).latitude, 0);
        assertEquals("我的巡林围栏范围", ((Text) overlays.get(1)).getText());
        CheckBox satellite = (CheckBox) activity.findViewById(R.id.mapModeSwitch);
        satellite.performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        satellite.performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void recordsOfAPeriodWithoutSignsSayThereAreNone() throws Exception {
        TestSupport.server();
        TestSupport.signIn(2, "lina", "李娜", "领导");
        SignRecordsActivity activity = Robolectric.setupActivity(SignRecordsActivity.class);
        TestSupport.waitFor(() -> "该时间段内没有签到记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) activity.findViewById(R.id.qiandao_jilu)).getCount());
    }
}
