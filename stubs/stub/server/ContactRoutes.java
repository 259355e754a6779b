/*
 * Part of the server stand-in (see StubServer): the paths of the main tabs. A user's contacts
 * (every user of the data file, grouped by their area, and whether the user is in the public chat
 * group, which every user is), the password change, and the one-key alarm reports. An alarm goes to
 * the other users as a JPush custom message (see TaskRoutes).
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactRoutes {

    /** The alarms received, as JSON objects with policeid, tophone and location. */
    public static final List<JSONObject> alarms = new ArrayList<JSONObject>();

    static void register(final StubServer server) {
        server.route("/app/police/contacts.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                if (!server.users.containsKey(request.intParam("policeid", -1))) {
                    return new JSONObject().put("status", false).toString();
                }
                JSONArray contacts = new JSONArray();
                for (JSONObject user : server.users.values()) {
                    contacts.put(new JSONObject().put("friendloginname", "cjtuser" + user.getInt("policeid"))
                            .put("nickname", user.optString("name")).put("category", user.optString("areaname")));
                }
                return new JSONObject().put("status", true).put("groupadded", true).put("data", contacts).toString();
            }
        });

        server.route("/app/police/pwdedit.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject user = server.users.get(request.intParam("policeid", -1));
                if (user == null || !user.optString("password").equals(request.param("oldpwd")) || request.param("pwd").isEmpty()) {
                    return new JSONObject().put("status", false).toString();
                }
                user.put("password", request.param("pwd"));
                return new JSONObject().put("status", true).toString();
            }
        });

        // The home tab sends the user as policeid, the three-grid home tab as police.policeid.
        server.route("/app/alarm/save.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                int policeid = request.intParam(request.params.containsKey("policeid") ? "policeid" : "police.policeid", -1);
                if (!server.users.containsKey(policeid)) {
                    return new JSONObject().put("status", false).toString();
                }
                JSONObject caller = server.users.get(policeid);
                for (JSONObject user : server.users.values()) {
                    if (user != caller) {
                        message(user.optString("loginname"), "紧急求救", caller.optString("name") + "发出一键报警，电话 "
                                + request.param("tophone") + "，位置（经度,纬度）" + request.param("location"), "app", caller.optString("name"));
                    }
                }
                synchronized (alarms) {
                    alarms.add(new JSONObject().put("policeid", policeid).put("tophone", request.param("tophone"))
                            .put("location", request.param("location")));
                }
                return new JSONObject().put("status", true).toString();
            }
        });
    }

    /** Queues a JPush custom message (an HTML text) for the user with this loginname. */
    static void message(String loginname, String title, String content, String pushtype, String fromuser) throws Exception {
        TaskRoutes.push(loginname, "cn.jpush.android.intent.MESSAGE_RECEIVED", new JSONObject().put("title", title)
                .put("content", content).put("type", 1).put("pushtype", pushtype).put("fromuser", fromuser)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
    }
}
