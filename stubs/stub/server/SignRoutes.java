/*
 * Part of the server stand-in (see StubServer): sign in and out. Keeps each sign record (user,
 * type, coordinate "lat,lon", remark, address, uploaded photos, time) and answers the records of a
 * user between two times, in time order, for the records list and the track.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class SignRoutes {

    private static final List<JSONObject> records = new ArrayList<JSONObject>();

    static void register(final StubServer server) {
        server.route("/app/sign.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                int userid = request.intParam("userid", -1);
                if (!server.users.containsKey(userid)) {
                    return new JSONObject().put("status", false).put("msg", "用户不存在").toString();
                }
                JSONArray photos = new JSONArray();
                for (StubServer.Upload upload : request.files.values()) {
                    photos.put(server.saveUpload(upload));
                }
                JSONObject record = new JSONObject();
                record.put("userid", userid);
                record.put("type", request.param("type"));
                record.put("coordinate", request.param("coordinate"));
                record.put("content", request.param("content"));
                record.put("address", request.param("address"));
                record.put("photos", photos);
                record.put("millis", System.currentTimeMillis());
                records.add(record);
                return new JSONObject().put("status", true).toString();
            }
        });
        server.route("/app/singsByTime.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                int userid = request.intParam("userid", -1);
                long start = parse(request.param("startTime"));
                long end = parse(request.param("endTime"));
                JSONArray answer = new JSONArray();
                for (JSONObject record : records) {
                    long millis = record.getLong("millis");
                    if (record.getInt("userid") == userid && millis >= start && millis <= end) {
                        JSONObject item = new JSONObject(record.toString());
                        item.remove("millis");
                        item.put("time", date(millis));
                        item.put("type", "1".equals(record.getString("type")) ? "签退" : "签到");
                        answer.put(item);
                    }
                }
                return answer.toString();
            }
        });
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" as milliseconds. */
    private static long parse(String text) throws ParseException {
        String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern).parse(text.trim()).getTime();
    }

    /** A time as a serialized java.util.Date: month from 0, date the day of the month, day the weekday. */
    private static JSONObject date(long millis) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // java.util.Date also has a timezoneOffset property, which this object does not carry.
        return new JSONObject()
                .put("time", millis)
                .put("year", calendar.get(Calendar.YEAR) - 1900)
                .put("month", calendar.get(Calendar.MONTH))
                .put("date", calendar.get(Calendar.DAY_OF_MONTH))
                .put("day", calendar.get(Calendar.DAY_OF_WEEK) - 1)
                .put("hours", calendar.get(Calendar.HOUR_OF_DAY))
                .put("minutes", calendar.get(Calendar.MINUTE))
                .put("seconds", calendar.get(Calendar.SECOND));
    }
}
