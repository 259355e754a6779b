/*
 * Shows a searchable list of people for the user to pick one, and returns that person's name, id
 * and login name to the calling activity. The list is filled first from a JSON string cached under
 * "selectPerson" and then from a server request; both go through handleData, which sorts entries
 * by the pinyin of their names and caches the response. Typing in the search field filters the
 * full list, allPersons, into the displayed list, shownPersons, which the expandable list adapter
 * shows as its single child group. A second, drag-and-drop list is filled with fixed sample groups
 * by getData. initViews must create the adapter in setListData before any filtering or loading
 * happens.
 */
package com.evratec.guanhubao;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;

import com.evratec.guanhubao.custom.DragNDropAdapter;
import com.evratec.guanhubao.custom.DragNDropListView;
import com.evratec.guanhubao.custom.SpotsDialog;
import com.evratec.guanhubao.custom.sortlistview.CharacterParser;
import com.evratec.guanhubao.custom.sortlistview.PinyinComparator;
import com.evratec.guanhubao.custom.sortlistview.SortModel;
import com.evratec.guanhubao.utils.Apis;
import com.evratec.guanhubao.utils.SPUtils;
import com.evratec.guanhubao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelectPersonActivity extends BaseActivity {

    /**
     * Holds one map, added in setListData, whose "group" text is empty, so the list shows a single
     * blank header.
     */
    List<Map<String, String>> gruops = new ArrayList<Map<String, String>>();

    /**
     * Holds exactly one child list, the shownPersons object, so group 0 is the only group that has
     * rows.
     */
    List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();

    SimpleExpandableListAdapter sela;

    ExpandableListView select_person_exlv;
    EditText tab3_edit;
    LinearLayout tab3_edit_placeholder;
    ImageView tab3_edit_search_delete;
    /**
     * shownPersons is the list on screen; allPersons is the full sorted list that filter reads
     * from, and the two share the same map objects.
     */
    List<Map<String, String>> shownPersons;
    List<Map<String, String>> allPersons;

    private CharacterParser characterParser;
    /**
     * Sorted result of the last handleData call; each entry keeps the raw JSON text of its person.
     */
    private List<SortModel> SourceDateList;

    private PinyinComparator pinyinComparator;
    AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_person);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        initViews();
    }

    /**
     * Keeps every JSON object whose "name" is non-empty and stores its full JSON text, so
     * handleData can read the other fields later. The sort letter is the upper-cased first
     * character of the name's pinyin: pinyin "zhang" gives "Z", and a pinyin beginning with
     * anything outside A–Z gives "#". A null array throws at ja.length(), and handleData's catch
     * reports that failure.
     */
    private List<SortModel> filledData(JSONArray ja) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            if (jo.optString("name") == null || jo.optString("name").length() == 0) {
                continue;
            }
            SortModel sortModel = new SortModel();
            sortModel.setName(jo.optString("name"));
            sortModel.set_data(jo.toString());
            String pinyin = characterParser.getSelling(jo.optString("name"));
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    DragNDropAdapter mDragNDropAdapter;
    /**
     * Insertion-ordered and synchronized map from group name to its items, shared with
     * DragNDropAdapter; getData fills it after the adapter is built.
     */
    private Map<String, ArrayList<String>> children;
    DragNDropListView dndListView;

    @Override
    public void initViews() {
        initBaseActivityView();

        allPersons = new ArrayList<>();
        String title = getIntent().getStringExtra("title");
        children = Collections.synchronizedMap(new LinkedHashMap<String, ArrayList<String>>());

        // A missing or empty "title" extra falls back to the default title.
        if (TextUtils.isEmpty(title)) {
            common_title_tv.setText("人员选择");
        } else {
            common_title_tv.setText(title);
        }
        select_person_exlv = (ExpandableListView) findViewById(R.id.select_person_exlv);
        tab3_edit = (EditText) findViewById(R.id.tab3_edit);
        tab3_edit_placeholder = (LinearLayout) findViewById(R.id.tab3_edit_placeholder);
        tab3_edit_search_delete = (ImageView) findViewById(R.id.tab3_edit_search_delete);
        alertDialog = new SpotsDialog(this);

        // Must run before getUserList and before the text watcher can fire, because it creates
        // sela and shownPersons, which both of them use.
        setListData();
        select_person_exlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                Intent intent = new Intent();
                // Reads from childs rather than shownPersons directly. Both lead to the same list, so
                // the position matches the filtered rows on screen. The "policeid" value is the id
                // taken as an int and sent back as text under "userid".
                intent.putExtra("name", childs.get(groupPosition).get(childPosition).get("child"));
                intent.putExtra("userid", childs.get(groupPosition).get(childPosition).get("policeid"));
                intent.putExtra("loginname", childs.get(groupPosition).get(childPosition).get("loginname"));
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        });

        mDragNDropAdapter = new DragNDropAdapter(this, new int[]{R.layout.expandablelistview_item1},
                new int[]{R.id.expandablelistview_item1_tv}, children);

        dndListView = (DragNDropListView) findViewById(R.id.list_view_customizer1);
        // Dragging starts on a long press instead of on touch.
        dndListView.setDragOnLongPress(true);
        dndListView.setAdapter(mDragNDropAdapter);

        // The placeholder is hidden while the field has focus, and after focus is lost it is shown
        // only when the field is empty.
        tab3_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tab3_edit_placeholder.setVisibility(View.GONE);
                    tab3_edit_search_delete.setVisibility(View.VISIBLE);
                } else {
                    if (tab3_edit.getText().length() == 0) {
                        tab3_edit_placeholder.setVisibility(View.VISIBLE);
                    } else {
                        tab3_edit_placeholder.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Setting empty text fires the text watcher, which restores the full list; the focus is
        // then dropped and the keyboard closed.
        tab3_edit_search_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab3_edit.setText("");
                tab3_edit.clearFocus();
                hideKeyboard();
                tab3_edit_search_delete.setVisibility(View.GONE);
            }
        });
        tab3_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // getData calls notifyDataSetChanged on mDragNDropAdapter, so it must come after that
        // adapter is created above. getUserList goes last because it can fill the list through
        // sela.
        getData();
        getUserList();
    }

    /**
     * Asks the input method to hide only when the window's soft input mode is not already
     * STATE_HIDDEN.
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            manager.hideSoftInputFromWindow(tab3_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    void filter(String person_name) {
        // Clears and refills shownPersons in place instead of replacing it, because the adapter holds
        // that same list object as its only child group; a new list would never be shown.
        shownPersons.clear();
        // A blank or whitespace-only query shows everyone again.
        if (TextUtils.isEmpty(person_name) || TextUtils.isEmpty(person_name.trim())) {
            shownPersons.addAll(allPersons);
            sela.notifyDataSetChanged();
        } else {
            // Walks allPersons in its pinyin-sorted order, so the filtered rows keep that order.
            for (Map<String, String> hm : allPersons) {
                String name = hm.get("child");
                // The match is a case-sensitive substring test on the shown name: "ab" matches
                // "cab" but not "AB".
                if (name.indexOf(person_name) > -1) {
                    shownPersons.add(hm);
                }
            }
            sela.notifyDataSetChanged();
        }
    }

    /**
     * Builds four groups, "group 0" to "group 3", each with four items such as "group 0 -value0",
     * which gives 16 rows in the drag-and-drop list.
     */
    private void getData() {
        ArrayList<String> groups = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            groups.add("group " + i);
        }

        for (String group : groups) {
            ArrayList<String> child = new ArrayList<String>();
            for (int i = 0; i < 4; i++) {
                child.add(group + " -value" + i);
            }
            children.put(group, child);
        }
        mDragNDropAdapter.notifyDataSetChanged();
    }

    /*
     * 获取用户列表
     */
    void getUserList() {
        // Cached data is shown at once and the spinner appears only when there is no cache. Cached
        // text that does not parse only prints a stack trace, and no spinner is shown. The request
        // below is always sent, and its response replaces whatever the cache put on screen.
        String res = (String) SPUtils.get(getApplicationContext(), "selectPerson", "");
        if (res != null && res.length() > 0) {
            try {
                JSONObject result = new JSONObject(res);
                handleData(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            alertDialog.show();
        }

        RequestParams params = new RequestParams(Apis.server() + "/app/task/toAdd.shtml");
        // The logged-in user's id from the application object is sent as a body parameter of the
        // GET request.
        params.addBodyParameter("userid", "" + ((MyApplication) getApplication()).getUserid());
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(final JSONObject result) {
                // dismiss also runs when the dialog was never shown because cached data was used.
                alertDialog.dismiss();
                try {
                    // handleData catches its own exceptions and shows the failure toast itself.
                    handleData(result);
                } catch (Exception e) {
                    ToastUtils.showToast("获取数据失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                alertDialog.dismiss();
                ToastUtils.showToast("获取数据失败");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                alertDialog.dismiss();
                ToastUtils.showToast("获取数据失败");

            }

            @Override
            public void onFinished() {

            }
        });
    }

    void handleData(JSONObject result) {
        // Any failure while parsing or filling ends here: the rows added so far are shown and
        // the failure toast says the data could not be read.
        try {
            // optJSONArray gives null when "polices" is absent, and filledData then throws into
            // the catch below.
            JSONArray ja = result.optJSONArray("polices");
            // filledData drops entries whose name is empty; an empty result empties the list and
            // is cached like any other.
            SourceDateList = filledData(ja);

            Collections.sort(SourceDateList, pinyinComparator);
            // Logs the raw JSON of the first person after sorting.
            if (!SourceDateList.isEmpty()) Log.d("a", SourceDateList.get(0).get_data());

            // cached data may already be shown; replace it instead of appending
            allPersons.clear();
            shownPersons.clear();
            for (int i = 0; i < SourceDateList.size(); i++) {
                // Each sorted entry's JSON is parsed again. getString and getInt throw when
                // "name", "policeid" or "loginname" is missing or unusable, which stops the loop,
                // keeps the rows built so far and skips the cache write below.
                JSONObject jo = new JSONObject(SourceDateList.get(i).get_data());
                Map<String, String> person = new HashMap<String, String>();
                person.put("child", jo.getString("name"));
                person.put("policeid", jo.getInt("policeid") + "");
                person.put("loginname", jo.getString("loginname"));
                allPersons.add(person);
                // The same map object goes into both lists, so filter moves references and never
                // copies.
                shownPersons.add(person);
            }
            sela.notifyDataSetChanged();
            // Opens the only group so its rows are visible without a tap.
            select_person_exlv.expandGroup(0);
            // The response is cached only after every row has been built, so the next launch shows
            // these rows before its own request returns.
            SPUtils.put(getApplicationContext(), "selectPerson", result.toString());
        } catch (Exception e) {
            sela.notifyDataSetChanged();
            ToastUtils.showToast("获取数据失败");
        }
    }


    /**
     * Creates the one group and binds shownPersons as its child list. The adapter shows each map's
     * "group" or "child" value in the matching text view. Calling this twice would add a second
     * group.
     */
    public void setListData() {
        Map<String, String> group = new HashMap<String, String>();
        group.put("group", "");
        gruops.add(group);

        shownPersons = new ArrayList<Map<String, String>>();
        // childs.get(0) is the shownPersons object itself, which is why filter and handleData must
        // change that list in place.
        childs.add(shownPersons);


        sela = new SimpleExpandableListAdapter(this,
                gruops,
                R.layout.expandablelistview_item1,
                new String[]{"group"},
                new int[]{R.id.expandablelistview_item1_tv},
                childs,
                R.layout.expandablelistview_item2,
                new String[]{"child"},
                new int[]{R.id.expandablelistview_item2_tv}
        );
        select_person_exlv.setAdapter(sela);
    }
}
