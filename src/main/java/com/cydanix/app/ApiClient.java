/*
 * Fetches video entries from the provide/vod JSON API and turns them into VideoItem objects.
 * fetchVideo and searchVideos only build a query tail starting with "&". query appends that tail
 * to the fixed detail URL, downloads it through NetworkClient.fetch, decodes the UTF-8 JSON and
 * passes each element of "list" to parse, which also flattens every play source into one episode
 * list.
 */
package com.cydanix.app;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 影视资源接口（provide/vod）。a 为服务地址，取自系统属性 app.api.base，默认本机。
 */
public class ApiClient {

    /**
     * Read once when the class loads, so changing the system property later has no effect.
     */
    public static final String BASE_URL = System.getProperty("app.api.base", "http://127.0.0.1:8080");

    public static VideoItem fetchVideo(String id) throws Exception {
        ArrayList<VideoItem> list = query("&ids=" + URLEncoder.encode(id, "UTF-8"));
        // An unknown id comes back as an empty list, which is reported as an IOException instead
        // of a null item.
        if (list.isEmpty()) throw new IOException("影片不存在");
        return list.get(0);
    }

    public static ArrayList<VideoItem> searchVideos(String tid, String keyword, String hour, int page) throws Exception {
        StringBuilder q = new StringBuilder();
        if (keyword != null) q.append("&wd=").append(URLEncoder.encode(keyword, "UTF-8"));
        q.append("&pg=").append(page);
        return query(q.toString());
    }

    private static ArrayList<VideoItem> query(String params) throws Exception {
        byte[] body = NetworkClient.fetch(BASE_URL + "/api.php/provide/vod/?ac=detail" + params);
        JSONObject root = new JSONObject(new String(body, "UTF-8"));
        ArrayList<VideoItem> items = new ArrayList<>();
        JSONArray list = root.optJSONArray("list");
        // A response without a "list" array gives an empty result rather than an error.
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(parse(list.getJSONObject(i)));
        }
        return items;
    }

    private static VideoItem parse(JSONObject o) {
        VideoItem v = new VideoItem();
        v.id = o.optString("vod_id");
        v.tid = o.optString("type_id");
        v.name = text(o, "vod_name");
        v.pic = text(o, "vod_pic");
        v.note = text(o, "vod_remarks");
        v.type = text(o, "type_name");
        v.year = text(o, "vod_year");
        v.area = text(o, "vod_area");
        v.lang = text(o, "vod_lang");
        v.director = text(o, "vod_director");
        v.actor = text(o, "vod_actor");
        v.des = text(o, "vod_content");
        // 播放源以 $$$ 分隔，每源内各集以 # 分隔，集名与地址以 $ 分隔
        String[] flags = o.optString("vod_play_from").split("\\$\\$\\$");
        String[] sources = o.optString("vod_play_url").split("\\$\\$\\$");
        // Example: play_from "a$$$b" with play_url "e1$u1#e2$u2$$$u3" yields (e1,u1,a), (e2,u2,a)
        // and ("",u3,b). A part with no '$' keeps its whole text as the url, and sources beyond
        // the listed names get flag "".
        for (int s = 0; s < sources.length; s++) {
            for (String part : sources[s].split("#")) {
                // Trailing or doubled '#' separators leave empty parts, which are skipped; a
                // missing play_url splits to one empty part and adds no episodes.
                if (part.isEmpty()) continue;
                int sep = part.indexOf('$');
                VideoItem.Episode ep = new VideoItem.Episode();
                ep.name = sep >= 0 ? part.substring(0, sep) : "";
                ep.url = sep >= 0 ? part.substring(sep + 1) : part;
                ep.flag = s < flags.length ? flags[s] : "";
                v.episodes.add(ep);
            }
        }
        return v;
    }

    private static String text(JSONObject o, String key) {
        String s = o.optString(key, "");
        // Missing, empty and the text "null" (how a JSON null reads through optString) all map to
        // null, so callers check only one case.
        return s.isEmpty() || "null".equals(s) ? null : s;
    }
}
