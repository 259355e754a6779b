/*
 * Logs in through the real login screen against the stub server and checks the main screen that
 * follows. It covers the four tab indicators and the home grid, whose items depend on the
 * account's status: nine duty items for a ranger and four web items for a leader. login, tab and
 * label are static so the other tests can reuse them. The tearDown clears the push tags that login
 * sets.
 */
package com.evratec.guanhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** From the start: log in, the four tabs, and the home grid that the user's status chooses. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /** Login sets the user's JPush tag: leave none behind for later tests. */
    @org.junit.After
    public void tearDown() {
        // An empty tag set replaces the tags that login registered for the user.
        cn.jpush.android.api.JPushInterface.setTags(org.robolectric.RuntimeEnvironment.getApplication(), new java.util.HashSet<String>(), null);
    }

    /** Logs in on the login screen and opens the screen it goes to. */
    static MainActivity login(String name) throws Exception {
        // The login reply comes back asynchronously, so login waits until the screen has started
        // its next activity. MainActivity is then built with that intent, and the looper is idled
        // to run its posted setup.
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static TextView tab(MainActivity main, int index) {
        // Each indicator is a tab view, and its label sits in main_tab_text.
        return (TextView) main.indicators.get(index).findViewById(R.id.main_tab_text);
    }

    static String label(GridView grid, int position) {
        // Passing a null convertView inflates a fresh row, so the label can be read whether or not
        // the grid is on screen.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.menu_title)).getText().toString();
    }

    @Test
    public void aRangerSeesFourTabsAndTheNineDutyItems() throws Exception {
        MainActivity main = login("zhangwei");
        assertEquals(4, main.indicators.size());
        String[] names = main.getResources().getStringArray(R.array.tab_names);
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tab(main, i).getText().toString());
        }
        GridView grid = (GridView) main.findViewById(R.id.main_menu);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("一键报警", label(grid, 8));

        grid.performItemClick(null, 1, 1);
        // The test calls the speech engine's init listener with SUCCESS itself so the queued item
        // label gets spoken.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("紧急任务", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EmergencyTaskActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("紧急", opened.getStringExtra("chengdu"));

        // The selected tab's text uses tab_text_light. Clicking tab 3 moves that colour away from
        // tab 0.
        int lit = main.getResources().getColor(R.color.tab_text_light);
        assertEquals(lit, tab(main, 0).getCurrentTextColor());
        main.indicators.get(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张伟", ((TextView) main.findViewById(R.id.tab3_user_name)).getText().toString());
        assertEquals(lit, tab(main, 3).getCurrentTextColor());
        assertNotEquals(lit, tab(main, 0).getCurrentTextColor());
    }

    @Test
    public void aLeaderSeesTheFourWebItems() throws Exception {
        MainActivity main = login("lina");
        GridView grid = (GridView) main.findViewById(R.id.main_menu);
        // The leader account's grid has four items, and item 1 opens a bundled asset page in the
        // web view.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("用户列表", label(grid, 1));
        grid.performItemClick(null, 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("file:///android_asset/www/userList.html", opened.getStringExtra("url"));
    }
}
