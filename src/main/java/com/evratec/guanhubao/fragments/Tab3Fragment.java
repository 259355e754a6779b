/*
 * Shows the logged-in user's contacts as an expandable drag-and-drop list grouped by category,
 * read from a local xUtils database. onCreateView builds and wires the view once. Every change
 * (search text, a drop, a new group) ends in setListData, which clears and rebuilds gruops, childs
 * and children from a fresh query. gruops and childs are parallel lists indexed by group position,
 * and children maps each group name to its contacts' display names for the adapter. A drop writes
 * the contact's new category to the database, and tapping a contact opens a chat with it.
 */
package com.evratec.guanhubao.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.evratec.guanhubao.MyApplication;
import com.evratec.guanhubao.R;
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

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class Tab3Fragment extends Fragment {
    EditText tab3_edit;
    ImageView tab3_edit_search_delete;
    RelativeLayout tab3_yindao;
    LinearLayout tab3_edit_placeholder;
    LinearLayout tab3_groupchat;

    ImageView common_left_iv;
    ImageView common_right_iv;
    TextView common_title_tv;
    RelativeLayout common_right_menu;

    /**
     * Group name to child display names, kept in insertion order and rebuilt by every setListData
     * call; it is the data handed to DragNDropAdapter.
     */
    private Map<String,ArrayList<String>> children;
    View view;
    DragNDropListView dndListView;
    /**
     * One map per group holding only the key "group". Groups from the database sit at the same
     * index as their list in childs. Pending names from groupToAdd are appended after them with no
     * childs entry.
     */
    List<Map<String, String>> gruops = new ArrayList<Map<String, String>>();
    /**
     * For each database group, its contacts as maps with keys "child" (display name), "childid"
     * (row id) and "jmessageUsername" (friend login name).
     */
    List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>> ();
    /**
     * Group names added through the dialog, held only in memory. Each reload shows them as empty
     * groups until a contact is dropped into one, after which the database category supplies that
     * group.
     */
    ArrayList<String> groupToAdd = new ArrayList<>();
    DragNDropAdapter mDragNDropAdapter;
    SimpleExpandableListAdapter sela;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The inflated view is cached, so a later call returns it unchanged and does not wire
            // the listeners again.
            if(view == null){
                view = inflater.inflate(R.layout.tab3, null);
                children = Collections.synchronizedMap(new LinkedHashMap<String, ArrayList<String>>());
                dndListView = (DragNDropListView) view.findViewById(R.id.list_view_customizer);
                tab3_yindao = (RelativeLayout) view.findViewById(R.id.tab3_yindao);
                tab3_edit_search_delete = (ImageView) view.findViewById(R.id.tab3_edit_search_delete);
                tab3_groupchat = (LinearLayout) view.findViewById(R.id.tab3_groupchat);
                tab3_groupchat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Group chat opens only when the "groupadded" preference is true;
                        // otherwise a toast asks the user to log in again.
                        if((boolean)SPUtils.get(getActivity(),"groupadded",false)){
                            Intent ctreateToConversation = new Intent(getActivity(), ChatActivity.class);
                            ctreateToConversation.putExtra("targetAppKey","YOUR_JMESSAGE_APP_KEY");
                            ctreateToConversation.putExtra("convTitle", "公共聊天");
                            ctreateToConversation.putExtra("groupId", 10396446L);
                            startActivity(ctreateToConversation);
                        }else {
                            ToastUtils.showToast("发起群聊失败，请重新登录");
                        }
                    }
                });
                // The guide overlay shows until it is tapped once. The stored flag also decides
                // whether setListData expands every group.
                if(!(boolean)SPUtils.get(getActivity(),"tab3_yindao",false)){
                    tab3_yindao.setVisibility(View.VISIBLE);
                    tab3_yindao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tab3_yindao.setVisibility(View.GONE);
                            SPUtils.put(getActivity(),"tab3_yindao",true);
                        }
                    });
                }
                // Drag offset is the screen width minus 200 pixels, e.g. 1080 - 200 = 880 on a
                // 1080-pixel-wide display.
                int offset = getActivity().getWindowManager().getDefaultDisplay().getWidth()-200;
                dndListView.setDragOffset(offset);
                // Friction is a tenth of the platform default, so flings run further before
                // stopping.
                dndListView.setFriction((float) (ViewConfiguration.getScrollFriction() * 0.1));
                dndListView.setSelectedBackgroud(Color.parseColor("#33ffffff"));
                dndListView.setListeners(new DragNDropListeners() {
                    // from and to are {group, child} positions. For example, dragging child 1 of
                    // group 0 onto group 2 named "Work" reads childid from childs[0][1] and sets
                    // that row's category to "Work", then reloads. Index 0 of from always hits
                    // childs because only groups with contacts have children to drag.
                    @Override
                    public void onDrop(int[] from, int[] to) {
                     //更改子项的组属性，然后更新UI
                        dndListView.expandGroup(to[0]);
                        // Indexes gruops by a list position, which relies on groups being put into
                        // children in the same order as gruops.
                        String groupName = gruops.get(to[0]).get("group");
                        String id = childs.get(from[0]).get(from[1]).get("childid");
                        try {
                            DbManager db = x.getDb(((MyApplication) x.app()).getDaoConfig());
                            // Only the row whose id matches is updated. A failure just prints the
                            // stack trace and the list still reloads.
                            db.update(ContactCategory.class, WhereBuilder.b("id", "=", id),new KeyValue("category",groupName));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Reloads with an empty keyword, not the current search text.
                        setListData("");
                    }
                    @Override
                    public void onPick(int[] from) {

                    }
                    @Override
                    public void onDrag(float x, float y) {

                    }
                });
                //标题栏
                common_title_tv = (TextView) view.findViewById(R.id.common_title_tv);
                common_left_iv = (ImageView) view.findViewById(R.id.common_left_iv);
                common_right_iv = (ImageView) view.findViewById(R.id.common_right_iv);
                common_right_menu = (RelativeLayout) view.findViewById(R.id.common_right_menu);
                common_left_iv.setVisibility(View.INVISIBLE);
                common_right_iv.setVisibility(View.VISIBLE);
                common_right_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog holds a single EditText. On confirm, the exact text is
                        // rejected if it is already a shown group or a pending one; otherwise it
                        // is stored and shown after a reload.
                        final EditText editText = new EditText(getActivity());
                        AlertDialog.Builder inputDialog = new AlertDialog.Builder(Tab3Fragment.this.getContext());
                        inputDialog.setView(editText);
                        inputDialog.setIcon(android.R.drawable.ic_input_add);
                        inputDialog.setTitle("添加分组").setNegativeButton("取消", null);
                        inputDialog.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(children.keySet().contains(editText.getText().toString())||groupToAdd.contains(editText.getText().toString())){
                                            ToastUtils.showToast("群组已存在");
                                        }else{
                                            groupToAdd.add(editText.getText().toString());
                                            setListData("");
                                        }
                                    }
                                }).show();
                    }
                });
                common_title_tv.setText("通讯录");
                tab3_edit = (EditText) view.findViewById(R.id.tab3_edit);
                tab3_edit_placeholder = (LinearLayout) view.findViewById(R.id.tab3_edit_placeholder);
                //编辑框监听
                tab3_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The placeholder hides while the field has focus and returns on blur only
                        // when the field is empty.
                        if(hasFocus){//获取焦点
                            tab3_edit_placeholder.setVisibility(View.GONE);
                            tab3_edit_search_delete.setVisibility(View.VISIBLE);
                        }else{//失去焦点
                            if(tab3_edit.getText().length()==0){
                                tab3_edit_placeholder.setVisibility(View.VISIBLE);
                            }else{
                                tab3_edit_placeholder.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                tab3_edit_search_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the text fires afterTextChanged, which reloads the full,
                        // unfiltered list.
                        tab3_edit.setText("");
                        tab3_edit.clearFocus();
                        hideKeyboard();
                        tab3_edit_search_delete.setVisibility(View.GONE);
                    }
                });
                tab3_edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit runs a new database query with the whole text as the keyword.
                        setListData(s.toString());
                    }
                });
                dndListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // Positions map straight into childs, so they follow the same group order
                        // as gruops.
                        String jmessageUsername = childs.get(groupPosition).get(childPosition).get("jmessageUsername");
                        String nickname = childs.get(groupPosition).get(childPosition).get("child");
                        //跳转到jmessage
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("targetId", jmessageUsername);
                        intent.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
                        // In named groups "child" holds the raw nickname and may be null or empty,
                        // so the title falls back to the login name.
                        if(nickname!=null&&nickname.length()>0){
                            intent.putExtra("convTitle", nickname);
                        }else{
                            intent.putExtra("convTitle", jmessageUsername);
                        }
                        startActivity(intent);
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
                // First load, with no filter.
                setListData("");
            }
        return view;
    }
    //展示可拖拽列表
    public void setListData(String keywords){
        try {
            // Clears the same list instances the listeners read, so a reload replaces the data
            // instead of appending to it.
            gruops.clear();
            childs.clear();
            children.clear();//ExpandableListView的数据
            DbManager db = x.getDb(((MyApplication) x.app()).getDaoConfig());
            // Selects rows owned by "cjtuser" plus the stored user id (0 when none is stored)
            // whose nickname contains the keyword. For example, id 42 and keyword "li" give
            // loginname = 'cjtuser42' AND nickname LIKE '%li%'. In SQLite a NULL nickname never
            // matches LIKE, even with an empty keyword.
            List<ContactCategory> list = db.selector(ContactCategory.class).where("loginname","=","cjtuser"+(int)SPUtils.get(getActivity(),"userid",0)).and("nickname","like","%"+keywords+"%").findAll();
            if(list!=null){
                Map<String, String> uncate = new HashMap<String, String>();
                uncate.put("group", "未分类");
                List<Map<String, String>> uncat_child = new ArrayList<Map<String, String>>();
                int userid = (int) SPUtils.get(getActivity(),"userid",0);
                for(ContactCategory contactCategory:list){
                    // Skips the entry whose friend login is the user's own login name.
                    if(contactCategory.getFriendloginname().equals("cjtuser"+userid))continue;
                    // A non-empty category other than "未分类" (uncategorized) becomes a named group;
                    // everything else goes to the uncategorized list.
                    if (!TextUtils.isEmpty(contactCategory.getCategory()) && !contactCategory.getCategory().equals("未分类")) { //非空、不等于未分类，则放将其作为分组名
                        String catagroyName = contactCategory.getCategory();
                        Map<String, String> group = null;
                        List<Map<String,String>> child = null;
                        // Linear search by name, so contacts sharing a category merge into a
                        // single group.
                        for(int i=0; i<gruops.size(); i++){
                            if(gruops.get(i).get("group").equals(catagroyName)){
                                group = gruops.get(i);
                                child = childs.get(i);
                                break;
                            }
                        }
                        // A new group and its child list are appended together, which keeps gruops
                        // and childs index-aligned.
                        if(group==null){
                            group = new HashMap<String, String>();
                            group.put("group", catagroyName);
                            gruops.add(group);
                            child = new ArrayList<Map<String, String>>();
                            childs.add(child);
                        }
                        Map<String,String> c = new HashMap<String, String>();
                        c.put("child", contactCategory.getNickname());
                        c.put("childid", contactCategory.getId()+"");
                        c.put("jmessageUsername",contactCategory.getFriendloginname());
                        child.add(c);
                    }else{
                        Map<String,String> c = new HashMap<String, String>();
                        // Uncategorized contacts with a null or empty nickname are shown by their
                        // friend login name.
                        if(contactCategory.getNickname()!=null&&contactCategory.getNickname().length()>0){
                            c.put("child", contactCategory.getNickname());
                        }else{
                            c.put("child", contactCategory.getFriendloginname()); //昵称为空时放用户名
                        }
                        c.put("jmessageUsername",contactCategory.getFriendloginname());
                        c.put("childid", contactCategory.getId()+"");
                        uncat_child.add(c);
                    }

                }
                // The uncategorized group is added last and only when it has members, so it
                // follows every named group.
                if(uncat_child.size()!=0){ //未分类列表不为空,将群组和子用户数据放入分组数组
                    gruops.add(uncate);
                    childs.add(uncat_child);
                }
                //将所有数据放入LinkedHashMap中,并且空的新分组要加入进去
                for(int m = 0; m<gruops.size(); m++){
                    ArrayList<String> arrayList = new ArrayList<String>();
                    List<Map<String,String>> list1 = childs.get(m);
                    for(int n = 0;n<list1.size();n++){
                        arrayList.add(list1.get(n).get("child"));
                    }
                    children.put(gruops.get(m).get("group"),arrayList);
                }
                // A pending name that now matches a database category is skipped. The others are
                // added to gruops and children but not childs, so they show as empty groups.
                for(String s:groupToAdd){//将新分组加入
                    if(!children.keySet().contains(s)){
                        ArrayList<String> arrayList = new ArrayList<String>();
                        children.put(s,arrayList);
                        Map<String, String> c = new HashMap<String, String>();
                        c.put("group", s);
                        gruops.add(c);
                    }
                }
                //给DND适配器赋值
                mDragNDropAdapter = new DragNDropAdapter(getActivity(),
                        new int[] { R.layout.expandablelistview_item1 },
                        new int[] { R.id.expandablelistview_item1_tv },
                        children);
                dndListView.setAdapter(mDragNDropAdapter);
                //展开所有分组
                if(!(boolean)SPUtils.get(getActivity(),"tab3_yindao",false)||(keywords.length()>0)){
                    for(int i=0; i < mDragNDropAdapter.getGroupCount(); i++) {
                        dndListView.expandGroup(i);
                    }
                }
            }else{
                // A null result from findAll gives the same "failed to load contacts" toast as an
                // exception.
                ToastUtils.showToast("加载联系人失败");
            }


        } catch (Exception e) {
            // Any exception, including a database error, only shows the "failed to load contacts"
            // toast.
            ToastUtils.showToast("加载联系人失败");
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the window's soft-input mode is not already STATE_HIDDEN.
        // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
        if(getActivity().getWindow().getAttributes().softInputMode!=WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){ // 注意这里，软键盘没有关闭
            imm.hideSoftInputFromWindow(tab3_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
