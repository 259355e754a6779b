/*
 * Part of the server stand-in (see StubServer): the people a task can go to, the task store and
 * the pushes. One store serves the /app/task/... paths (urgent tasks, assign) and the
 * /ycyj/app/task/... paths (my tasks); a task added for people is also queued as a push for
 * each of their loginnames (JPush tags), which the JPush stand-in fetches from /jpush/pull; a
 * message push goes to each as a custom message (a system message of the messages tab). A task's
 * creator is the user of the login session that adds it.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TaskRoutes {

    static final String NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

    /** A task and the policeids it was given to. */
    static class Task {
        int taskid;
        String title, content, createman, timeStr, level;
        boolean finished;
        Set<Integer> receivers = new LinkedHashSet<Integer>();
    }

    static final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    /** Pushes waiting for each JPush tag (a loginname): {action, extras}. */
    static final Map<String, List<JSONObject>> pushes = new LinkedHashMap<String, List<JSONObject>>();

    static void register(final StubServer server) {
        server.route("/app/task/toAdd.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONArray polices = new JSONArray();
                for (JSONObject user : server.users.values()) {
                    polices.put(new JSONObject().put("policeid", user.getInt("policeid"))
                            .put("name", user.optString("name")).put("loginname", user.optString("loginname")));
                }
                return new JSONObject().put("polices", polices).toString();
            }
        });
        server.route("/app/task/add.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                if (request.param("title").isEmpty() || request.param("sendobj").isEmpty()) {
                    return new JSONObject().put("result", false).toString();
                }
                Task task = new Task();
                task.taskid = tasks.size() + 1;
                task.title = request.param("title");
                task.content = request.param("taskdesc");
                task.createman = request.user == null ? "" : request.user.optString("name");
                task.timeStr = request.param("timestr");
                task.level = request.param("level");
                for (String id : request.param("sendobj").split(",")) {
                    task.receivers.add(Integer.valueOf(id.trim()));
                }
                tasks.put(task.taskid, task);
                JSONObject extras = new JSONObject().put("up", "新任务").put("title", task.title)
                        .put("content", task.content).put("loginname", task.createman).put("chengdu", task.level)
                        .put("taskid", task.taskid).put("timeStr", task.timeStr).put("status", "进行中");
                for (String tag : request.param("sendTag").split(",")) {
                    push(tag.trim(), NOTIFICATION_RECEIVED, extras);
                }
                return new JSONObject().put("result", true).toString();
            }
        });
        server.route("/app/task/show.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                List<Task> mine = tasksOf(request.intParam("policeid", -1), request.param("timestr"));
                int size = request.intParam("pageSize", mine.size());
                int from = Math.max(0, (request.intParam("pageNumber", 1) - 1) * size);
                JSONArray answer = new JSONArray();
                for (int i = from; i < mine.size() && i < from + size; i++) {
                    Task task = mine.get(i);
                    answer.put(new JSONObject().put("taskid", task.taskid).put("title", task.title)
                            .put("content", task.content).put("timeStr", task.timeStr)
                            .put("status", task.finished ? "已处理" : "未处理"));
                }
                return answer.toString();
            }
        });
        server.route("/ycyj/app/task/show.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONArray answer = new JSONArray();
                for (Task task : tasksOf(request.intParam("policeid", -1), "")) {
                    answer.put(new JSONObject().put("taskid", task.taskid).put("title", task.title)
                            .put("content", task.content).put("createman", task.createman)
                            .put("timeStr", task.timeStr).put("level", task.level)
                            .put("status", task.finished ? "完成" : "进行中"));
                }
                return answer.toString();
            }
        });
        StubServer.Route clean = new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                Task task = tasks.get(request.intParam("taskid", -1));
                if (task != null) {
                    task.finished = true;
                }
                return new JSONObject().put("result", task != null).toString();
            }
        };
        server.route("/app/task/cleanTask.shtml", clean);
        server.route("/ycyj/app/task/cleanTask.do", clean);
        server.route("/app/jpush/send.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                if (request.param("title").isEmpty() || request.param("sendTag").isEmpty()) {
                    return new JSONObject().put("result", false).toString();
                }
                JSONObject sender = server.userByLoginname(request.param("loginname"));
                for (String tag : request.param("sendTag").split(",")) {
                    ContactRoutes.message(tag.trim(), request.param("title"), request.param("content"), "system",
                            sender == null ? request.param("loginname") : sender.optString("name"));
                }
                return new JSONObject().put("result", true).toString();
            }
        });
        // The JPush stand-in's fetch: hands over and forgets the pushes waiting for its tags.
        server.route("/jpush/pull", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONArray answer = new JSONArray();
                for (String tag : request.param("tags").split(",")) {
                    List<JSONObject> waiting = pushes.remove(tag);
                    if (waiting != null) {
                        for (JSONObject push : waiting) {
                            answer.put(push);
                        }
                    }
                }
                return answer.toString();
            }
        });
    }

    /** Queues a push for the devices that carry this JPush tag; extras become cn.jpush.android.EXTRA. */
    static void push(String tag, String action, JSONObject extras) throws Exception {
        if (tag.isEmpty()) {
            return;
        }
        if (!pushes.containsKey(tag)) {
            pushes.put(tag, new ArrayList<JSONObject>());
        }
        pushes.get(tag).add(new JSONObject().put("action", action).put("extras", extras.toString()));
    }

    /** The tasks given to this person, newest first, only those of the level when one is asked for. */
    private static List<Task> tasksOf(int policeid, String level) {
        List<Task> mine = new ArrayList<Task>();
        for (Task task : tasks.values()) {
            if (task.receivers.contains(policeid) && (level.isEmpty() || level.equals(task.level))) {
                mine.add(0, task);
            }
        }
        return mine;
    }
}
