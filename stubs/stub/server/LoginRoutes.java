/*
 * Part of the server stand-in (see StubServer): the login, answered from the data file's users.
 * A good login opens a session (a cookie), by which later requests are known to come from the user.
 */
package stub.server;

import org.json.JSONObject;

class LoginRoutes {

    static void register(final StubServer server) {
        server.route("/app/police/login.shtml", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONObject user = server.userByLoginname(request.param("loginname"));
                JSONObject answer = new JSONObject();
                if (user == null || !user.optString("password").equals(request.param("password"))) {
                    return answer.put("status", false).put("msg", "用户名或密码错误").toString();
                }
                JSONObject police = new JSONObject(user.toString());
                police.remove("password");
                request.signIn = user;
                return answer.put("status", true).put("police", police).toString();
            }
        });
    }
}
