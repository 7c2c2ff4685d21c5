// Replacement for the app's web API, which cannot be had here: a small HTTP server on this
// machine that serves the catalogue in stubs/data/catalogue.json. It routes by the app's own
// ApiConstants, refuses requests without the validation header (401), and answers a page past
// the last with 400.
package apiserver;

import fi.iki.elonen.NanoHTTPD;

import ir.quarafen.hoseinie.network.ApiConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer extends NanoHTTPD {

    public static final int PAGE_SIZE = 10;
    private static ApiServer running;

    /** The validation key the server accepts in the header; a request with another one gets 401. */
    public volatile String key = new String(ApiConstants.HEADER_VALUE);
    /** While the server is being updated, every API request answers 503. */
    public volatile boolean updating;
    /** Reports received, in order. */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final JSONObject catalogue;
    private final String base;

    private ApiServer(String base) throws IOException, JSONException {
        super("127.0.0.1", URI.create(base).getPort());
        this.base = base;
        catalogue = new JSONObject(new String(read("catalogue.json"), StandardCharsets.UTF_8));
    }

    /** Starts the server once, on the port of the base URL that the app is set to. */
    public static synchronized ApiServer launch() throws IOException, JSONException {
        if (running == null) {
            String base = new String(ApiConstants.BASE_URL);
            ApiServer api = new ApiServer(base);
            api.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            running = api;
        }
        return running;
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/stubdata/" + name);
        if (in == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static String path(byte[] constant) {
        return new String(constant).replaceAll("^/+", "");
    }

    @Override
    public Response serve(IHTTPSession session) {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = session.getUri().replaceAll("^/+", "");
            if (path.startsWith("files/")) {
                body = read(path.substring(6));
                type = path.endsWith(".png") ? "image/png" : "audio/wav";
                if (body == null)
                    throw new Refusal(404);
            } else {
                // The body is read before any refusal, so a kept-alive connection stays in step.
                String length = session.getHeaders().get("content-length");
                byte[] request = new byte[length == null ? 0 : Integer.parseInt(length)];
                new DataInputStream(session.getInputStream()).readFully(request);
                if (!key.equals(session.getHeaders().get(new String(ApiConstants.HEADER_NAME).toLowerCase())))
                    throw new Refusal(401);
                if (updating)
                    throw new Refusal(503);
                String text = new String(request, StandardCharsets.UTF_8);
                body = route(path, text.isEmpty() ? new JSONObject() : new JSONObject(text)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        }
        return newFixedLengthResponse(Response.Status.lookup(status), type, new ByteArrayInputStream(body), body.length);
    }

    /** Longer paths are tried first, since some of the app's paths begin with another one. */
    private String route(String path, JSONObject request) throws JSONException, Refusal {
        String[] routes = {path(ApiConstants.SINGERS_PATH), path(ApiConstants.dashboardPath), path(ApiConstants.SINGER_PATH),
                path(ApiConstants.ARCHIVE_PATH), path(ApiConstants.NEWEST_PATH), path(ApiConstants.POPULAR_PATH),
                path(ApiConstants.SEARCH_PATH), path(ApiConstants.TRACK_PATH), path(ApiConstants.TEXT_ENDPOINT),
                path(ApiConstants.WALLPAPER_ENDPOINT), path(ApiConstants.reportPath)};
        int best = -1;
        for (int i = 0; i < routes.length; i++)
            if (path.startsWith(routes[i]) && (best < 0 || routes[i].length() > routes[best].length()))
                best = i;
        if (best < 0)
            throw new Refusal(404);
        String rest = path.substring(routes[best].length());
        String[] parts = rest.split("/");
        switch (best) {
            case 0:
                return singers().toString();
            case 1:
                return dashboard().toString();
            case 2:
                return trackPage(tracks("singer", Integer.parseInt(parts[0]), null), page(parts[2])).toString();
            case 3:
                return trackPage(tracks("track_event", Integer.parseInt(parts[0]), null), page(parts[2])).toString();
            case 4:
                return trackPage(sorted("track_id"), page(rest)).toString();
            case 5:
                return trackPage(sorted("track_viewed"), page(rest)).toString();
            case 6:
                List<JSONObject> found = tracks(null, 0, request.getString("search_text"));
                return trackPage(found, rest.equals("all") ? 0 : page(rest)).toString();
            case 7:
                return countView(Integer.parseInt(rest)).toString();
            case 8:
                return new JSONObject().put("text", pageOf(catalogue.getJSONArray("texts"), page(rest))).toString();
            case 9:
                return new JSONObject().put("wallpaper", links(pageOf(catalogue.getJSONArray("wallpapers"), page(rest)), "wallpaper_link")).toString();
            default:
                if (request.optString("report_text").trim().isEmpty())
                    throw new Refusal(400);
                reports.add(request);
                return new JSONObject().put("report_id", reports.size()).toString();
        }
    }

    private static int page(String text) throws Refusal {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Refusal(400);
        }
    }

    /** One page of the list; page 0 is the whole list; a page past the last is refused with 400. */
    private static JSONArray pageOf(JSONArray all, int page) throws JSONException, Refusal {
        if (page == 0)
            return all;
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || (from >= all.length() && page > 1))
            throw new Refusal(400);
        JSONArray result = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + PAGE_SIZE); i++)
            result.put(all.get(i));
        return result;
    }

    private JSONArray links(JSONArray items, String... keys) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            for (String key : keys)
                item.put(key, base + item.getString(key));
            result.put(item);
        }
        return result;
    }

    private JSONArray singers() throws JSONException {
        return links(catalogue.getJSONArray("singers"), "singer_image_link", "singer_image_header_link");
    }

    private JSONObject dashboard() throws JSONException, Refusal {
        JSONArray headers = new JSONArray(catalogue.getJSONArray("headers").toString());
        for (int i = 0; i < headers.length(); i++) {
            JSONObject archive = headers.getJSONObject(i).getJSONObject("header_archive");
            archive.put("archive_image_link", base + archive.getString("archive_image_link"));
        }
        return new JSONObject().put("singer", singers()).put("header", headers)
                .put("most_viewed_track", trackPage(sorted("track_viewed"), 1))
                .put("last_track", trackPage(sorted("track_id"), 1))
                .put("dashboard_item", catalogue.getJSONArray("dashboard"));
    }

    /** Tracks whose key equals the value, or, with a search text, whose name, text or singer's name holds it. */
    private List<JSONObject> tracks(String key, int value, String search) throws JSONException {
        JSONArray all = catalogue.getJSONArray("tracks");
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject track = all.getJSONObject(i);
            if (search == null ? track.getInt(key) == value
                    : track.getString("track_name").contains(search) || track.getString("track_text").contains(search)
                    || singerName(track.getInt("singer")).contains(search))
                result.add(track);
        }
        return result;
    }

    private String singerName(int id) throws JSONException {
        JSONArray singers = catalogue.getJSONArray("singers");
        for (int i = 0; i < singers.length(); i++)
            if (singers.getJSONObject(i).getInt("singer_id") == id)
                return singers.getJSONObject(i).getString("singer_name");
        return "";
    }

    /** All tracks, the highest value of the key first. */
    private List<JSONObject> sorted(final String key) throws JSONException {
        List<JSONObject> result = tracks(null, 0, "");
        Collections.sort(result, (a, b) -> b.optInt(key) - a.optInt(key));
        return result;
    }

    private JSONObject trackPage(List<JSONObject> tracks, int page) throws JSONException, Refusal {
        JSONArray items = pageOf(new JSONArray(tracks), page);
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject track = new JSONObject(items.getJSONObject(i).toString());
            track.put("track_link", base + track.getString("track_link"));
            track.put("track_media_link", base + track.getString("track_media_link"));
            track.put("singer_tracks", new JSONArray().put(new JSONObject().put("singer_track_singer", track.remove("singer"))));
            result.put(track);
        }
        return new JSONObject().put("total", tracks.size()).put("track", result).put("singer", singers())
                .put("event", catalogue.getJSONArray("events")).put("type", catalogue.getJSONArray("types"));
    }

    /** How many views a track has counted. */
    public int views(int trackId) throws JSONException {
        return tracks("track_id", trackId, null).get(0).getInt("track_viewed");
    }

    private JSONObject countView(int id) throws JSONException, Refusal {
        for (JSONObject track : tracks("track_id", id, null)) {
            synchronized (this) {
                track.put("track_viewed", track.getInt("track_viewed") + 1);
            }
            return new JSONObject().put("track_id", id).put("track_viewed", track.getInt("track_viewed"));
        }
        throw new Refusal(404);
    }

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status) {
            this.status = status;
        }
    }
}
