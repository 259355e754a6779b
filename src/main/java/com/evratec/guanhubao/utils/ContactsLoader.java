/*
 * Chat login and the contacts request are started together, so rows may be saved before the login
 * has finished, and the login's result is never looked at. The server's reply is handled in the
 * request's success callback: the groupadded flag is stored first, then, when status is true, each
 * entry of data is inserted unless a row for the same user and friend login name is already there.
 * Rows are only added here; none is updated or deleted.
 */
package com.evratec.guanhubao.utils;

import android.content.Context;

import com.evratec.guanhubao.MyApplication;
import com.evratec.guanhubao.model.ContactCategory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

/**
 * At login: signs the user in to chat as "cjtuser" + userid and fills the contacts table and the
 * groupadded setting from the server. Contacts already in the table keep their group, so moves
 * made in the contacts tab stay.
 */
public class ContactsLoader {

    public static void load(final Context context, String password) {
        final MyApplication app = (MyApplication) context.getApplicationContext();
        // The same name is the loginname key of every row saved below, so rows of different users
        // on one device stay apart.
        final String loginname = "cjtuser" + app.getUserid();
        JMessageClient.login(loginname, password, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        });
        RequestParams params = new RequestParams(Apis.server() + "/app/police/contacts.shtml");
        params.addBodyParameter("policeid", "" + app.getUserid());
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Stored before the status check, so a reply with status false still updates the
                // flag; a missing key stores false.
                SPUtils.put(context, "groupadded", result.optBoolean("groupadded"));
                if (!result.optBoolean("status")) {
                    return;
                }
                try {
                    DbManager db = app.getmDbManager();
                    JSONArray data = result.optJSONArray("data");
                    // A missing or non-array data field ends the loop at once with nothing saved.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        // The server's nickname and category are used only for rows not yet
                        // present; an existing row keeps its nickname as well as its category.
                        ContactCategory saved = db.selector(ContactCategory.class).where("loginname", "=", loginname)
                                .and("friendloginname", "=", item.optString("friendloginname")).findFirst();
                        if (saved == null) {
                            ContactCategory contact = new ContactCategory();
                            contact.setLoginname(loginname);
                            contact.setFriendloginname(item.optString("friendloginname"));
                            contact.setNickname(item.optString("nickname"));
                            contact.setCategory(item.optString("category"));
                            db.save(contact);
                        }
                    }
                } catch (Exception e) {
                    // One bad entry or database error stops the loop, so entries before it stay
                    // saved and those after it are skipped.
                    ToastUtils.showToast("加载联系人失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast("加载联系人失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
