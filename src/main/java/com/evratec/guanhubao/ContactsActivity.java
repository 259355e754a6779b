/*
 * Contacts screen that lists the logged-in user's contacts from the local database, grouped by
 * category, in a drag-and-drop expandable list. setListData rebuilds the parallel gruops and
 * childs lists and the children map from a query filtered by the search text, then hands the map
 * to a new adapter. It runs at start, on every text change, after a group is added and after each
 * drop. Dropping a contact writes the target group name as its category, and tapping a contact
 * opens a chat with it. Groups made in the dialog exist only in memory until a contact is dropped
 * into them.
 */
package com.evratec.guanhubao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.evratec.guanhubao.custom.DragNDropAdapter;
import com.evratec.guanhubao.custom.DragNDropListView;
import com.evratec.guanhubao.custom.DragNDropListeners;
import com.evratec.guanhubao.model.ContactCategory;
import com.evratec.guanhubao.utils.SPUtils;
import com.evratec.guanhubao.utils.ToastUtils;

import io.jchat.android.chatting.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ContactsActivity extends BaseActivity {
    LinearLayout tab3_groupchat;
    LinearLayout tab3_edit_placeholder;
    RelativeLayout tab3_yindao;
    EditText tab3_edit;
    ImageView tab3_edit_search_delete;
    DragNDropAdapter mDragNDropAdapter;
    DragNDropListView dndListView;
    SimpleExpandableListAdapter sela;
    ExpandableListView tab3_exlv;
    View view;
    IntentFilter mIntentFilter;
    LocalBroadcastManager mLocalBroadcastManager;

    TextView common_title_tv;
    ImageView common_left_iv;
    ImageView common_right_iv;
    RelativeLayout common_right_menu;

    /**
     * Group rows, each a map with the key "group"; entry i belongs with childs entry i. Groups
     * from groupToAdd are appended at the end with no childs entry.
     */
    List<Map<String, String>> gruops = new ArrayList<Map<String, String>>();
    /**
     * One list per group. Each child map holds "child" (shown name), "childid" (database id) and
     * "jmessageUsername" (chat target).
     */
    List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();

    /**
     * Maps each group name to its shown child names, built in the same order as gruops; this map
     * is what the adapter receives.
     */
    private Map<String, ArrayList<String>> children;
    /**
     * Group names added through the dialog, kept for the activity's lifetime. Once a contact
     * carries such a name as its category, the group comes from the database and its entry here is
     * skipped.
     */
    ArrayList<String> groupToAdd = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab3);
        initViews();
    }

    @Override
    public void initViews() {
        initBaseActivityView();

        // Synchronized LinkedHashMap, so iteration keeps insertion order.
        children = Collections
                .synchronizedMap(new LinkedHashMap<String, ArrayList<String>>());

        dndListView = (DragNDropListView) findViewById(R.id.list_view_customizer);

        tab3_yindao = (RelativeLayout) findViewById(R.id.tab3_yindao);
        tab3_edit_search_delete = (ImageView) findViewById(R.id.tab3_edit_search_delete);
        tab3_groupchat = (LinearLayout) findViewById(R.id.tab3_groupchat);
        tab3_groupchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group chat opens only when the "groupadded" flag is stored as true;
                // otherwise the user is told to log in again.
                Boolean added = (Boolean) SPUtils.get(ContactsActivity.this, "groupadded", false);
                if (added) {
                    Intent intent = new Intent(ContactsActivity.this, ChatActivity.class);
                    intent.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
                    intent.putExtra("convTitle", "公共聊天");
                    intent.putExtra("groupId", 22959063l);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast("发起群聊失败，请重新登录");
                }
            }
        });
        Boolean tab3yindao = (Boolean) SPUtils.get(this, "tab3_yindao", false);

        // The guide overlay shows until it is tapped once, and the tap stores the flag so it stays
        // hidden on later visits. setListData reads the same flag to decide whether all groups
        // start expanded.
        if (!tab3yindao) {
            tab3_yindao.setVisibility(View.VISIBLE);
            tab3_yindao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab3_yindao.setVisibility(View.GONE);
                    SPUtils.put(ContactsActivity.this, "tab3_yindao",true);
                }
            });
        }

        // The drag offset is the display width minus 200 pixels, e.g. 880 on a screen 1080 pixels
        // wide. Friction is a tenth of the platform default, so flings scroll farther.
        dndListView.setDragOffset(getWindowManager().getDefaultDisplay().getWidth()-200);
        dndListView.setFriction((float) (ViewConfiguration.getScrollFriction() * 0.1));

        dndListView.setSelectedBackgroud(Color.parseColor("#44000000"));

        // Set Listeners
        dndListView.setListeners(new DragNDropListeners() {

            @Override
            public void onDrag(float x, float y) {

            }

            @Override
            public void onPick(int[] location) {

            }

            @Override
            public void onDrop(int[] fronLocation, int[] toLocation) {
                // 每次拖动后，把联系人的分组改为目标分组
                // 更新数据后调用setListData()刷新列表
                dndListView.expandGroup(toLocation[0]);
                // Both arrays hold a group index, then a child index. The target name comes from
                // gruops, so a drop on a dialog-created group works even though that group has no
                // childs entry. The contact id comes from the source position in childs.
                String newGroupName = gruops.get(toLocation[0]).get("group");
                String id = childs.get(fronLocation[0]).get(fronLocation[1]).get("childid");
                // A failed update is only printed; the list is rebuilt either way and then shows
                // the old grouping.
                try {
                    x.getDb(((MyApplication) x.app()).getDaoConfig()).update(ContactCategory.class,
                            WhereBuilder.b("id", "=", id), new KeyValue("category", newGroupName));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                setListData("");
            }
        });

        // These fields are declared again in this class, so they are assigned here even though
        // initBaseActivityView already looked up the same views for the base class's fields.
        common_title_tv = (TextView) findViewById(R.id.common_title_tv);
        common_left_iv = (ImageView) findViewById(R.id.common_left_iv);
        common_right_iv = (ImageView) findViewById(R.id.common_right_iv);
        common_right_menu = (RelativeLayout) findViewById(R.id.common_right_menu);

        common_left_iv.setVisibility(View.INVISIBLE);
        common_right_iv.setVisibility(View.VISIBLE);

        common_right_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(ContactsActivity.this);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(
                        ContactsActivity.this);
                inputDialog.setView(editText);
                inputDialog.setIcon(android.R.drawable.ic_input_add);
                inputDialog.setTitle("添加分组");
                inputDialog.setNegativeButton("取消", null);
                inputDialog.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // A name is rejected when it is already a key of children or is
                                // already waiting in groupToAdd.
                                if (!children.keySet().contains(
                                        editText.getText().toString())
                                        && !groupToAdd
                                        .contains(editText.getText().toString())) {
                                    // 向数据源添加新组族
                                    groupToAdd
                                            .add(editText.getText().toString());
                                    // The new group appears empty at the end of the list after the
                                    // rebuild.
                                    setListData("");
                                } else {
                                    ToastUtils.showToast("群组已存在");
                                }
                            }
                        });
                inputDialog.show();

            }
        });


        common_title_tv.setText("通讯录");
        tab3_edit = (EditText) findViewById(R.id.tab3_edit);
        tab3_edit_placeholder = (LinearLayout) findViewById(R.id.tab3_edit_placeholder);

        tab3_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the placeholder comes back only when the field is empty.
                if (hasFocus) {
                    tab3_edit_placeholder.setVisibility(View.GONE);
                    tab3_edit_search_delete.setVisibility(View.VISIBLE);
                } else {
                    if (tab3_edit.getText().length() == 0)
                        tab3_edit_placeholder.setVisibility(View.VISIBLE);
                    else
                        tab3_edit_placeholder.setVisibility(View.GONE);
                }

            }
        });

        tab3_edit_search_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which reloads the unfiltered list.
                tab3_edit.setText("");
                tab3_edit.clearFocus();
                hideKeyboard();
                tab3_edit_search_delete.setVisibility(View.GONE);
            }
        });
        tab3_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit runs the database query again, with the new text as the nickname
                // filter.
                setListData(s.toString());
            }
        });
        dndListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Positions index childs directly. Only groups with children can be tapped here,
                // so dialog-created empty groups never reach this lookup.
                String targetId = childs.get(groupPosition).get(childPosition)
                        .get("jmessageUsername");
                String title = childs.get(groupPosition).get(childPosition)
                        .get("child");
                Intent intent = new Intent(ContactsActivity.this, ChatActivity.class);
                intent.putExtra("targetId", targetId);
                intent.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
                // Categorized children may carry a null nickname, so the chat title falls back to
                // the login name.
                if (title!= null && title.length()>0)
                    intent.putExtra("convTitle",title);
                else
                    intent.putExtra("convTitle",targetId);
                startActivity(intent);
                return true;
            }
        });
        // The first load comes before the username extra is handled. Setting that text then fires
        // afterTextChanged and a second, filtered load.
        setListData("");
        // 专网 hands over the name it searches for.
        String username = getIntent().getStringExtra("username");
        if (username != null && username.length() > 0) {
            tab3_edit.setText(username);
            tab3_edit_placeholder.setVisibility(View.GONE);
        }
    }


    /** 设置适配器的数据源 **/
    public void setListData(String textString) {
        // All three collections are cleared first, so each call rebuilds from scratch. An
        // exception or a null query result ends in the same load-failed toast and leaves the
        // previous adapter in place.
        try {
            gruops.clear();
            childs.clear();
            children.clear();
            //查询条件：本人的联系人且昵称包含关键字
            List<ContactCategory> result = x.getDb(((MyApplication) x.app()).getDaoConfig())
                    .selector(ContactCategory.class)
                    .where("loginname", "=", "cjtuser" + (Integer) SPUtils.get(this, "userid", 0))
                    .and("nickname", "like", "%" + textString + "%")
                    .findAll();

            // The query selects rows whose loginname is "cjtuser" plus the stored userid (0 if
            // none) and whose nickname LIKE the text wrapped in %. An empty text therefore matches
            // every non-null nickname.
            if (result != null) {
                Map<String, String> uncate = new HashMap<String, String>();
                uncate.put("group", "未分类");
                List<Map<String, String>> uncat_child = new ArrayList<Map<String, String>>();
                int userid = (int) SPUtils.get(this, "userid", 0);
                for (ContactCategory contact : result) {
                    // The user's own entry in the contact table is skipped.
                    if (contact.getFriendloginname().equals("cjtuser" + userid))
                        continue;
                    // An empty category and 未分类 both go to the uncategorized group. These children
                    // show the nickname or, if it is empty, the login name.
                    if (TextUtils.isEmpty(contact.getCategory()) || contact.getCategory().equals("未分类")) {
                        Map<String, String> map1 = new HashMap<String, String>();
                        if (contact.getNickname() != null && contact.getNickname().length() > 0)
                            map1.put("child", contact.getNickname());
                        else
                            map1.put("child", contact.getFriendloginname());
                        map1.put("jmessageUsername", contact.getFriendloginname());
                        map1.put("childid", contact.getId() + "");
                        uncat_child.add(map1);
                        continue;
                    }
                    String catagroyName = contact.getCategory();
                    Map<String, String> map = null;
                    List<Map<String, String>> child_lis = null;
                    // A linear search for an existing group of that name keeps gruops and childs
                    // aligned by index.
                    for (int i = 0; i < gruops.size(); i++) {
                        if (gruops.get(i).get("group")
                                .equals(catagroyName)) {
                            map = gruops.get(i);
                            child_lis = childs.get(i);
                            break;
                        }
                    }
                    // Example: contacts A (Work), B (no category), C (Work) and D (Family) give
                    // gruops [Work, Family, 未分类] and childs [[A, C], [D], [B]].
                    if (map == null) {
                        // 如果没有这个分组就新建一个，避免重复添加分组
                        map = new HashMap<String, String>();
                        map.put("group", catagroyName);
                        gruops.add(map);
                        child_lis = new ArrayList<Map<String, String>>();
                        childs.add(child_lis);
                    }
                    Map<String, String> map1 = new HashMap<String, String>();
                    map1.put("child", contact.getNickname());
                    map1.put("childid", contact.getId() + "");
                    map1.put("jmessageUsername", contact.getFriendloginname());
                    child_lis.add(map1);
                }
                // The uncategorized group is added last, and only when it has members.
                if (uncat_child.size() != 0) {
                    gruops.add(uncate);
                    childs.add(uncat_child);
                }

                // Derives the names-only map from the two lists, in the same order.
                for (int i = 0; i < gruops.size(); i++) {
                    ArrayList<String> childrens = new ArrayList<String>();
                    List<Map<String, String>> childOfChild = childs.get(i);
                    for (int s = 0; s < childOfChild.size(); s++) {
                        childrens.add(childOfChild.get(s)
                                .get("child"));
                    }
                    children.put(gruops.get(i).get("group"), childrens);
                }
                //添加新的分组
                for (String s : groupToAdd) {
                    // Dialog-created groups that are not already present are appended empty; they
                    // get a gruops row but no childs row.
                    if (!children.keySet().contains(s)) {
                        children.put(s, new ArrayList<String>());
                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("group", s);
                        gruops.add(map1);
                    }
                }

                // A new adapter is created on every rebuild.
                mDragNDropAdapter = new DragNDropAdapter(
                        this,
                        new int[]{R.layout.expandablelistview_item1},
                        new int[]{R.id.expandablelistview_item1_tv}, children);

                dndListView.setAdapter(mDragNDropAdapter);

                Boolean tab3yindao = (Boolean) SPUtils.get(ContactsActivity.this, "tab3_yindao", false);
                // Groups start expanded while the guide has not been dismissed, or whenever a
                // search is active.
                if (!tab3yindao || textString.length() > 0) {
                    for (int i = 0; i < (mDragNDropAdapter.getGroupCount()); i++) {
                        dndListView.expandGroup(i);
                    }
                }
            } else {
                ToastUtils.showToast("加载联系人失败");
            }

        } catch (Exception e) {
            ToastUtils.showToast("加载联系人失败");
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow is called only when the window's soft input mode is not
        // SOFT_INPUT_STATE_HIDDEN.
        if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

        } else {
            imm.hideSoftInputFromWindow(tab3_edit.getWindowToken(), WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }
}
