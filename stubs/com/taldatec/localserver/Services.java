// Part of the stand-in for the app's servers (LocalServer): the push and feedback services that the
// Umeng push and Alibaba feedback stand-ins reach on the same address.
// GET /push?token=T: the messages of data.json's "pushes" not yet handed to that device, each as the
// custom payload the app's push handler reads (id, title, content, url); from then on they count as
// delivered. /feedback?appkey=K&device=D: what that device sent, oldest first (code 0); a POST with
// content keeps the text first (an empty one is refused: code 1 and a message).
package com.taldatec.localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.taldatec.localserver.LocalServer.*;

class Services {
    static final Map<String, Set<Long>> delivered = new HashMap<>();
    static final Map<String, List<Object>> feedback = new HashMap<>();

    static synchronized String answer(String path, Map<String, String> params, boolean post, String base) {
        if (path.startsWith("/push")) {
            return push(params.get("token"), base);
        }
        String key = params.get("appkey") + ":" + params.get("device");
        List<Object> sent = feedback.get(key);
        if (sent == null) {
            feedback.put(key, sent = new ArrayList<>());
        }
        String content = params.get("content");
        if (post && (content == null || content.trim().isEmpty())) {
            return Json.write(Api.obj("code", 1, "message", "请填写反馈内容", "items", sent));
        }
        if (post) {
            sent.add(Api.obj("content", content.trim(), "time", now()));
        }
        return Json.write(Api.obj("code", 0, "message", "", "items", sent));
    }

    private static String push(String token, String base) {
        Set<Long> seen = delivered.get(token);
        if (seen == null) {
            delivered.put(token, seen = new HashSet<>());
        }
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> pushes = maps("pushes");
        for (Map<String, Object> m : pushes) {
            // each message keeps the id the push service gave it (data.json's)
            if (seen.add(num(m, "id"))) {
                out.add(Json.write(Api.obj("id", num(m, "id"), "title", str(m, "title"), "content", str(m, "text"),
                        "url", base + "/link?" + str(m, "link"))));
            }
        }
        return Json.write(out);
    }
}
