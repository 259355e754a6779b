/*
 * Part of the server stand-in (see StubServer): head photo upload, feedback, and the news and
 * study article lists and article pages, answered from the data file stubs/server-data/articles.json.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProfileRoutes {

    /** The server's context path, which it puts before the paths of uploaded heads. */
    static final String CONTEXT = "/ghb";

    /** The feedback received, as JSON objects with userid, mobile, content and the file paths. */
    public static final List<JSONObject> feedbacks = new ArrayList<JSONObject>();

    static void register(final StubServer server, File dataDir) throws Exception {
        final JSONArray articles = new JSONArray(new String(Files.readAllBytes(new File(dataDir, "articles.json").toPath()),
                StandardCharsets.UTF_8));

        server.route("/app/police/headUpload.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject user = server.users.get(request.intParam("userid", -1));
                StubServer.Upload headFile = request.files.get("headFile");
                if (user == null || headFile == null) {
                    return new JSONObject().put("status", false).toString();
                }
                user.put("head", server.saveUpload(headFile));
                JSONObject answer = new JSONObject(user.toString());
                answer.remove("password");
                answer.put("head", CONTEXT + user.getString("head"));
                return new JSONObject().put("status", true).put("user", answer).toString();
            }
        });

        server.route("/user/app/saveFeedback.do", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                if (!server.users.containsKey(request.intParam("userid", -1)) || request.param("content").trim().isEmpty()) {
                    return new JSONObject().put("status", false).toString();
                }
                JSONObject feedback = new JSONObject().put("userid", request.intParam("userid", -1))
                        .put("mobile", request.param("mobile")).put("content", request.param("content"));
                JSONArray files = new JSONArray();
                for (int i = 1; i <= 4; i++) {
                    StubServer.Upload file = request.files.get("file" + i);
                    if (file != null) {
                        files.put(server.saveUpload(file));
                    }
                }
                feedbacks.add(feedback.put("files", files));
                return new JSONObject().put("status", true).toString();
            }
        });

        server.route("/user/app/respmsgList1.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                return new JSONObject().put("data", list(articles, request.intParam("menuid", 0), 0, Integer.MAX_VALUE)).toString();
            }
        });

        // An article's own page, as the home tab's news rows open it.
        server.route("/user/app/respDetail.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                for (int i = 0; i < articles.length(); i++) {
                    JSONObject article = articles.getJSONObject(i);
                    if (article.getInt("respId") == request.intParam("respId", -1)) {
                        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + article.getString("title")
                                + "</title></head><body><h3>" + article.getString("title") + "</h3><p>" + article.getString("date")
                                + "</p>" + article.getString("content") + "</body></html>";
                    }
                }
                return null;
            }
        });

        server.route("/app/respmsg/page.do", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                int pageSize = request.intParam("pageSize", 10);
                int pageNumber = request.intParam("pageNumber", 1);
                return new JSONObject().put("data", list(articles, request.intParam("menuid", 0),
                        (pageNumber - 1) * pageSize, pageSize)).toString();
            }
        });
    }

    /** The articles of one menu, newest first, each with its date as a serialized java.util.Date. */
    private static JSONArray list(JSONArray articles, int menuid, int from, int count) throws Exception {
        List<JSONObject> matching = new ArrayList<JSONObject>();
        for (int i = 0; i < articles.length(); i++) {
            if (articles.getJSONObject(i).getInt("menuid") == menuid) {
                matching.add(articles.getJSONObject(i));
            }
        }
        matching.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        JSONArray page = new JSONArray();
        for (int i = from; i < matching.size() && i < from + count; i++) {
            JSONObject article = new JSONObject(matching.get(i).toString());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(article.getString("date")));
            // java.util.Date also has seconds, time and timezoneOffset properties, which this
            // object leaves out. Hours and minutes are fixed at 0, which is what a Date parsed
            // from a day alone would give.
            article.put("time", new JSONObject().put("year", calendar.get(Calendar.YEAR) - 1900)
                    .put("month", calendar.get(Calendar.MONTH)).put("date", calendar.get(Calendar.DAY_OF_MONTH))
                    .put("day", calendar.get(Calendar.DAY_OF_WEEK) - 1).put("hours", 0).put("minutes", 0));
            page.put(article);
        }
        return page;
    }
}
