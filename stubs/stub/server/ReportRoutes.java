/*
 * Part of the server stand-in (see StubServer): the reports. Work reports and work diaries
 * (/app/workreport), hazard reports (/app/dailywork), snapshots (/ycyj/app/easyphoto), fire hazard
 * reports (/app/unfire) and villagers (/app/villager) are kept with their uploaded files, and the
 * list paths answer from what was posted. Reports from a user the data file does not hold are
 * refused.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ReportRoutes {

    public static final List<JSONObject> workReports = new ArrayList<JSONObject>();
    public static final List<JSONObject> hazardReports = new ArrayList<JSONObject>();
    public static final List<JSONObject> snapshots = new ArrayList<JSONObject>();
    public static final List<JSONObject> fireReports = new ArrayList<JSONObject>();
    public static final List<JSONObject> villagers = new ArrayList<JSONObject>();

    static void register(final StubServer server) {
        server.route("/app/workreport/save.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                boolean known = server.users.containsKey(request.intParam("police.policeid", -1));
                if (known) {
                    workReports.add(keep(server, request));
                }
                return new JSONObject().put("status", known).toString();
            }
        });
        server.route("/app/workreport/list.shtml", listRoute(workReports, "police.policeid"));
        server.route("/app/dailywork/pubwork.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                if (!server.users.containsKey(request.intParam("userid", -1))) {
                    return new JSONObject().put("error", 1).put("msg", "用户不存在").toString();
                }
                hazardReports.add(keep(server, request));
                return new JSONObject().put("error", 0).toString();
            }
        });
        server.route("/app/dailywork/list.shtml", listRoute(hazardReports, "userid"));
        server.route("/ycyj/app/easyphoto/add.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                if (!server.users.containsKey(request.intParam("userid", -1))) {
                    return new JSONObject().put("msg", "用户不存在").toString();
                }
                snapshots.add(keep(server, request));
                return new JSONObject().put("msg", "上报成功").toString();
            }
        });
        server.route("/ycyj/app/easyphoto/list.shtml", listRoute(snapshots, "userid"));
        server.route("/app/unfire/add.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                int type = request.intParam("type", -1);
                if (!server.users.containsKey(request.intParam("police.policeid", -1)) || type < 0 || type > 2) {
                    return new JSONObject().put("msg", "-1").toString();
                }
                fireReports.add(keep(server, request));
                return new JSONObject().put("msg", "" + type).toString();
            }
        });
        server.route("/app/unfire/page.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                Date start = parse(request.param("startTime"));
                Date end = parse(request.param("endTime"));
                JSONArray data = new JSONArray();
                for (JSONObject report : fireReports) {
                    Date time = new Date(report.getLong("created"));
                    if (report.optString("police.policeid").equals(request.param("userid"))
                            && report.optString("type").equals(request.param("type"))
                            && (start == null || !time.before(start)) && (end == null || !time.after(end))) {
                        data.put(new JSONObject(report.toString()).put("time", dateJson(time)));
                    }
                }
                return new JSONObject().put("data", data).put("total", data.length()).toString();
            }
        });
        server.route("/app/villager/add.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String head = request.param("name").trim();
                if (head.length() == 0) {
                    return new JSONObject().put("status", false).toString();
                }
                villagers.add(new JSONObject().put("name", head).put("idcard", request.param("idcard"))
                        .put("phone", request.param("phone")).put("household", head).put("relation", "户主"));
                JSONArray family = new JSONArray(request.param("family").length() == 0 ? "[]" : request.param("family"));
                for (int i = 0; i < family.length(); i++) {
                    villagers.add(family.getJSONObject(i).put("household", head).put("relation", "家属"));
                }
                return new JSONObject().put("status", true).toString();
            }
        });
        server.route("/app/villager/list.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                return new JSONObject().put("data", new JSONArray(villagers)).toString();
            }
        });
    }

    /** A report's fields, the server paths of its files (by field name) and when it arrived. */
    static JSONObject keep(StubServer server, StubServer.Request request) throws Exception {
        JSONObject report = new JSONObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            report.put(param.getKey(), param.getValue());
        }
        JSONObject files = new JSONObject();
        for (Map.Entry<String, StubServer.Upload> file : request.files.entrySet()) {
            files.put(file.getKey(), server.saveUpload(file.getValue()));
        }
        return report.put("files", files).put("created", System.currentTimeMillis());
    }

    /** Answers data[]: the kept reports whose owner field equals the query's value of that field. */
    static StubServer.Route listRoute(final List<JSONObject> store, final String owner) {
        return new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONArray data = new JSONArray();
                for (JSONObject report : store) {
                    if (report.optString(owner).equals(request.param(owner))) {
                        data.put(report);
                    }
                }
                return new JSONObject().put("data", data).toString();
            }
        };
    }

    static Date parse(String text) {
        try {
            return new SimpleDateFormat(text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** A date in the fields of a serialized java.util.Date (month from 0, date the day of month). */
    static JSONObject dateJson(Date date) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Unlike java.util.Date, whose properties also include day, seconds and timezoneOffset,
        // this object has only year, month, date, hours, minutes and time.
        return new JSONObject().put("year", calendar.get(Calendar.YEAR) - 1900).put("month", calendar.get(Calendar.MONTH))
                .put("date", calendar.get(Calendar.DATE)).put("hours", calendar.get(Calendar.HOUR_OF_DAY))
                .put("minutes", calendar.get(Calendar.MINUTE)).put("time", date.getTime());
    }
}
