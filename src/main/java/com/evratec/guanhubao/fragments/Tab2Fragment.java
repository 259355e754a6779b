/*
 * Shows a two-page message screen of task notices and system notices, each a list read from the
 * local xUtils database and split by the `pushtype` column. `onCreateView` builds the pages once
 * and wires a radio group and a `ViewPager` to follow each other. `onResume` reloads both lists
 * each time the fragment comes back to the foreground. A tap on a row writes the read state to the
 * database, then opens `WebViewActivity` with either inline HTML or a URL.
 */
package com.evratec.guanhubao.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evratec.guanhubao.MyApplication;
import com.evratec.guanhubao.R;
import com.evratec.guanhubao.WebViewActivity;
import com.evratec.guanhubao.model.News;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class Tab2Fragment extends Fragment{
    /**
     * Root view kept across `onCreateView` calls, so inflating and wiring happen only once per
     * fragment instance.
     */
    View view;

    RadioGroup common_radiogroup;
    RadioButton common_radio1;
    RadioButton common_radio2;
    TextView common_title_tv;

    LayoutInflater inflater;

    ViewPager tab2_viewpager;
    /**
     * Pager pages in display order. Index 0 is `tab2_page2` (task notices) and index 1 is
     * `tab2_page1` (system notices).
     */
    ArrayList<View> pageContainer=new ArrayList<View>();
    LinearLayout tab2_page1;
    LinearLayout tab2_page2;
    ListView tab2_lv1;
    ListView tab2_lv2;
    EditText tab2_edit;
    LinearLayout tab2_edit_placeholder;
    /**
     * Created in `onCreateView`, not here. It must exist before `onResume` calls
     * `loadSystemNotices`, which clears it.
     */
    ArrayList<News> systemNotices;
    /**
     * Shared by reference with `mTaskNoticeAdapter`, so loaders refill this same list instead of
     * replacing it.
     */
    ArrayList<News> taskNotices=new ArrayList<News>();

    SystemNoticeAdapter mSystemNoticeAdapter;
    TaskNoticeAdapter mTaskNoticeAdapter;

    ImageView common_left_iv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A second call, for example after the view is detached and recreated, returns the cached
        // view without building it again.
        if (view == null) {

            // Kept for the adapters' `getView`, which inflate rows with it later.
            this.inflater=inflater;

            view = inflater.inflate(R.layout.tab2, null);

            common_title_tv=(TextView)view.findViewById(R.id.common_title_tv);
            common_radiogroup=(RadioGroup)view.findViewById(R.id.common_radiogroup);
            common_radio1=(RadioButton)view.findViewById(R.id.common_radio1);
            common_radio2=(RadioButton)view.findViewById(R.id.common_radio2);
            common_left_iv=(ImageView)view.findViewById(R.id.common_left_iv);
            tab2_viewpager=(ViewPager)view.findViewById(R.id.tab2_viewpager);
            // Both pages come from the same `tab2_page1` layout, so the list and edit ids resolve
            // separately inside each page object.
            tab2_page1=(LinearLayout)View.inflate(getActivity(), R.layout.tab2_page1, null);
            tab2_page2=(LinearLayout)View.inflate(getActivity(), R.layout.tab2_page1, null);
            // The third child of each page is hidden for good. Children 0 and 1 are toggled by the
            // loaders to show an empty state.
            tab2_page1.getChildAt(2).setVisibility(View.GONE);
            tab2_page2.getChildAt(2).setVisibility(View.GONE);
            tab2_lv1=(ListView)tab2_page1.findViewById(R.id.tab2_page1_lv);
            tab2_lv2=(ListView)tab2_page2.findViewById(R.id.tab2_page1_lv);
            // Only the task page uses its edit box. The same view on the system page stays
            // unwired.
            tab2_edit=(EditText)tab2_page2.findViewById(R.id.tab2_edit);
            tab2_edit_placeholder=(LinearLayout)tab2_page2.findViewById(R.id.tab2_edit_placeholder);

            tab2_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The placeholder is shown only when the box has lost focus and holds no text.
                    // Focus, or any typed text, keeps it hidden.
                    if (hasFocus)
                    {
                        tab2_edit_placeholder.setVisibility(View.GONE);
                    }
                    else if(tab2_edit.getText().length()==0)
                    {
                        tab2_edit_placeholder.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        tab2_edit_placeholder.setVisibility(View.GONE);
                    }
                }
            });

            // Order matters: task page first, so the first radio button ("任务通知") and page index 0
            // refer to the same list.
            pageContainer.add(tab2_page2);
            pageContainer.add(tab2_page1);

            // The title text is set but hidden, and the radio group takes the title's place in the
            // shared header.
            common_title_tv.setVisibility(View.GONE);
            common_title_tv.setText("消息");
            // INVISIBLE rather than GONE keeps the icon's space in the header layout.
            common_left_iv.setVisibility(View.INVISIBLE);
            common_radiogroup.setVisibility(View.VISIBLE);
            // Checked before the change listener is attached below, so this does not move the
            // pager. The pager starts at item 0 anyway.
            common_radiogroup.check(R.id.common_radio1);
            common_radio1.setText("任务通知");
            common_radio2.setText("系统通知");

            systemNotices=new ArrayList<News>();

            // Each adapter holds the same list instance the loaders clear and refill, so
            // `notifyDataSetChanged` is enough to refresh it.
            mTaskNoticeAdapter=new TaskNoticeAdapter(taskNotices);
            tab2_lv2.setAdapter(mTaskNoticeAdapter);

            mSystemNoticeAdapter=new SystemNoticeAdapter(systemNotices);
            tab2_lv1.setAdapter(mSystemNoticeAdapter);

            common_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the first radio button to page 0 (tasks) and the second to page 1
                    // (system). Any other id is ignored.
                    switch (checkedId) {
                        case R.id.common_radio1:
                            tab2_viewpager.setCurrentItem(0);
                            break;
                        case R.id.common_radio2:
                            tab2_viewpager.setCurrentItem(1);
                            break;
                    }
                }
            });

            tab2_viewpager.setAdapter(new MyViewPagerAdapter(pageContainer));

            tab2_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swiping back-syncs the radio group: page 0 checks the first button, and any
                    // other page checks the second.
                    if(position==0)
                    {
                        common_radiogroup.check(R.id.common_radio1);
                    }
                    else
                    {
                        common_radiogroup.check(R.id.common_radio2);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // System notice list. The row position indexes `systemNotices` directly, because
            // `getItemId` and `getItem` are position based.
            tab2_lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any exception in this handler, including a row whose layout does not match
                    // the casts, ends in the "操作失败" toast and no navigation.
                    try {
                        ((LinearLayout) ((LinearLayout) view).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        News news=systemNotices.get(position);
                        // The read state is written before the type is checked, so a notice of
                        // unknown type is still marked read even though nothing opens.
                        if(news.getState()==0)
                        {
                            setNewsReaded(news);
                        }
                        intent.putExtra("title", news.getTitle());
                        int state_type = news.getType();
                        // Type 1 wraps the stored content in a minimal UTF-8 HTML page with a
                        // fixed, non-zoomable mobile viewport and passes it as "content". Type 2
                        // passes only "url".
                        if (state_type == 1) {
                            intent.putExtra("content", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\"><title></title></head><body><br>" + news.getContent() + "</body></html>");
                        } else if (state_type == 2) {
                            intent.putExtra("url", news.getUrl());
                        } else {
                            // Any type other than 1 or 2 shows an error toast and returns before
                            // `startActivity`.
                            Toast.makeText(getActivity(), "错误！未知的文章类型！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startActivity(intent);
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Task notice list, handled the same way as the system list but reading from
            // `taskNotices`.
            tab2_lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((LinearLayout) ((LinearLayout) view).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    News news=taskNotices.get(position);
                    // The in-memory `News` keeps state 0 until the next reload, so a second tap
                    // before then writes the read state again.
                    if(news.getState()==0)
                    {
                        setNewsReaded(news);
                    }
                    intent.putExtra("title", news.getTitle());
                    // Same type rule: 1 builds the HTML page from content, 2 passes the URL, and
                    // anything else shows a toast without opening a page.
                    int state_type = news.getType();
                    if (state_type == 1) {
                        intent.putExtra("content", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\"><title></title></head><body><br>" + news.getContent() + "</body></html>");
                    } else if (state_type == 2) {
                        intent.putExtra("url", news.getUrl());
                    } else {
                        Toast.makeText(getActivity(), "错误！未知的文章类型！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivity(intent);
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so notices that arrive while the fragment is in the background
        // appear when it returns.
        loadTaskNotices();
        loadSystemNotices();
    }

    /**
     * Sets the `state` column to 1 for the row whose `id` matches the given notice. The passed
     * object and the list data are left unchanged. A failed update shows a toast and is otherwise
     * ignored.
     */
    void setNewsReaded(News news)
    {
        DbManager mDbManager = ((MyApplication) x.app()).getmDbManager();
        try {
            mDbManager.update(News.class, WhereBuilder.b("id", "=", news.getId()), new KeyValue("state", "1"));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Task notices are the rows whose `pushtype` equals "app". The list is refilled in place, the
     * page's empty-state children are toggled, and the adapter is notified.
     */
    public void loadTaskNotices()
    {
        DbManager mDbManager = ((MyApplication) x.app()).getmDbManager();

        try
        {
            //从数据源中得到集合

            taskNotices.clear();

            // `orderBy` with true asks xUtils for descending id order, so the highest id is listed
            // first.
            List<News> arrayList=mDbManager.selector(News.class).where("pushtype","=","app").orderBy("id",true).findAll();

            // `findAll` can return null when nothing matches. The list then stays empty and the
            // empty-state views are shown.
            if (arrayList != null)
            {
                taskNotices.addAll(arrayList);
            }
            // Children 0 and 1 of the task page are visible only when there are no task notices.
            // For example, 0 rows shows both and 3 rows hides both.
            if(taskNotices.size()>0)
            {
                tab2_page2.getChildAt(0).setVisibility(View.GONE);
                tab2_page2.getChildAt(1).setVisibility(View.GONE);
            }
            else
            {
                tab2_page2.getChildAt(0).setVisibility(View.VISIBLE);
                tab2_page2.getChildAt(1).setVisibility(View.VISIBLE);
            }
            mTaskNoticeAdapter.notifyDataSetChanged();
        }
        catch (DbException e)
        {
            // On a database error the list has already been cleared, and the exception is only
            // logged.
            e.printStackTrace();
        }
    }

    /**
     * Complement of `loadTaskNotices`: every row whose `pushtype` is not "app" goes to the system
     * page, with the same ordering and empty-state handling.
     */
    public void loadSystemNotices()
    {
        DbManager mDbManager = ((MyApplication) x.app()).getmDbManager();

        try
        {
            //从数据源中得到集合

            systemNotices.clear();

            List<News> arrayList=mDbManager.selector(News.class).where("pushtype","!=","app").orderBy("id",true).findAll();

            if (arrayList != null)
            {
                systemNotices.addAll(arrayList);
            }
            if(systemNotices.size()>0)
            {
                tab2_page1.getChildAt(0).setVisibility(View.GONE);
                tab2_page1.getChildAt(1).setVisibility(View.GONE);
            }
            else
            {
                tab2_page1.getChildAt(0).setVisibility(View.VISIBLE);
                tab2_page1.getChildAt(1).setVisibility(View.VISIBLE);
            }
            mSystemNoticeAdapter.notifyDataSetChanged();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Serves the fixed page views from `pageContainer`. Each view is its own page key, so
     * `isViewFromObject` is an identity check.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> mListViews;

        public MyViewPagerAdapter(ArrayList mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the very view that `instantiateItem` added for this position.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Adds the prebuilt page to the pager and returns the same view as the key the pager
            // later passes back.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * List adapter over the shared `systemNotices` list, using the `list_item11` row layout with a
     * cached holder per row.
     */
    class SystemNoticeAdapter extends BaseAdapter
    {
        ArrayList<News> notices;
        SystemNoticeAdapter(ArrayList<News> arrayList)
        {
            notices=arrayList;
        }
        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, which is why click handlers can index the backing
            // list with `position`.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder mHolder=null;
            // A new row is inflated and its views are looked up once. Recycled rows reuse the
            // holder stored in the tag, which avoids repeated lookups.
            if(view==null)
            {
                view=inflater.inflate(R.layout.list_item11, null);
                mHolder=new Holder();
                mHolder.list_item11_tv1=(TextView)view.findViewById(R.id.list_item11_tv1);
                mHolder.list_item11_tv2=(TextView)view.findViewById(R.id.list_item11_tv2);
                mHolder.list_item11_tv3=(TextView)view.findViewById(R.id.list_item11_tv3);
                mHolder.list_item11_tv4=(TextView)view.findViewById(R.id.list_item11_tv4);
                mHolder.list_item11_state=(ImageView)view.findViewById(R.id.list_item11_state);
                view.setTag(mHolder);
            }
            else
            {
                mHolder=(Holder)view.getTag();
            }

            // The row shows title, content, time and sender, in that order, in `tv1` to `tv4`.
            News mNews=(News)getItem(position);
            mHolder.list_item11_tv1.setText(mNews.getTitle());
            mHolder.list_item11_tv2.setText(mNews.getContent());
            mHolder.list_item11_tv3.setText(mNews.getTime());
            mHolder.list_item11_tv4.setText(mNews.getFromuser());
            // The state image is shown only for unread notices (state 0). Recycled rows are reset
            // both ways, so an old marker does not carry over.
            if(mNews.getState()==0)
            {
                mHolder.list_item11_state.setVisibility(View.VISIBLE);
            }
            else
            {
                mHolder.list_item11_state.setVisibility(View.GONE);
            }

            return view;
        }
        /**
         * Cache of one row's views, attached to the row through `setTag`.
         */
        class Holder
        {
            TextView list_item11_tv1;
            TextView list_item11_tv2;
            TextView list_item11_tv3;
            TextView list_item11_tv4;
            ImageView list_item11_state;
        }
    }

    /**
     * Same as `SystemNoticeAdapter` but backed by `taskNotices`. The two must keep matching row
     * bindings, because both click handlers reach into the same `list_item11` structure.
     */
    class TaskNoticeAdapter extends BaseAdapter
    {
        ArrayList<News> notices;
        TaskNoticeAdapter(ArrayList<News> arrayList)
        {
            notices=arrayList;
        }
        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder mHolder=null;
            // Inflates the row and builds its holder on first use. A recycled row takes the holder
            // from its tag.
            if(view==null)
            {
                view=inflater.inflate(R.layout.list_item11, null);
                mHolder=new Holder();
                mHolder.list_item11_tv1=(TextView)view.findViewById(R.id.list_item11_tv1);
                mHolder.list_item11_tv2=(TextView)view.findViewById(R.id.list_item11_tv2);
                mHolder.list_item11_tv3=(TextView)view.findViewById(R.id.list_item11_tv3);
                mHolder.list_item11_tv4=(TextView)view.findViewById(R.id.list_item11_tv4);
                mHolder.list_item11_state=(ImageView)view.findViewById(R.id.list_item11_state);
                view.setTag(mHolder);
            }
            else
            {
                mHolder=(Holder)view.getTag();
            }

            News mNews=(News)getItem(position);
            mHolder.list_item11_tv1.setText(mNews.getTitle());
            mHolder.list_item11_tv2.setText(mNews.getContent());
            mHolder.list_item11_tv3.setText(mNews.getTime());
            mHolder.list_item11_tv4.setText(mNews.getFromuser());
            // A state of 0 shows the unread image. Any other value hides it, including on recycled
            // rows.
            if(mNews.getState()==0)
            {
                mHolder.list_item11_state.setVisibility(View.VISIBLE);
            }
            else
            {
                mHolder.list_item11_state.setVisibility(View.GONE);
            }

            return view;
        }
        /**
         * Per-row view cache for the task list, matching the ids in `list_item11`.
         */
        class Holder
        {
            TextView list_item11_tv1;
            TextView list_item11_tv2;
            TextView list_item11_tv3;
            TextView list_item11_tv4;
            ImageView list_item11_state;
        }
    }
}
