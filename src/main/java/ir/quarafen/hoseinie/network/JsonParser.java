/*
 * Turns server JSON into model objects using org.json getters, which throw JSONException when a
 * key is missing or has the wrong type. Headers become Sections, each holding an Archive built
 * from a nested object. Tracks are linked by id to the categories, topics and singers parsed from
 * the same response. Singers can also be parsed on their own. Parse failures are printed and
 * skipped rather than rethrown, so each method returns a possibly shorter list and never null.
 */
package ir.quarafen.hoseinie.network;

import android.util.Log;

import ir.quarafen.hoseinie.model.Archive;
import ir.quarafen.hoseinie.model.Category;
import ir.quarafen.hoseinie.model.ContentItem;
import ir.quarafen.hoseinie.model.Media;
import ir.quarafen.hoseinie.model.Passage;
import ir.quarafen.hoseinie.model.Section;
import ir.quarafen.hoseinie.model.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Each element needs its header fields plus a nested "header_archive" object. An element that
     * fails is left out, so three headers with one bad archive yield two Sections; an empty array
     * yields an empty list.
     */
    public List<Section> parseHeaders(JSONArray headers){
        List<Section> sections = new ArrayList<>();
        for(int i=0 ; i<headers.length();i++) {
            try {
                JSONObject main = headers.getJSONObject(i);
                // Throws if "header_archive" is absent or not an object, which drops this header
                // only.
                JSONObject child = main.getJSONObject("header_archive");
                //make archive object
                Archive archive = new Archive(child.getInt("archive_id"),
                child.getString("archive_year"),
                child.getString("archive_title"),
                child.getString("archive_image_link"));
                //make section object
                Section section = new Section(main.getInt("header_id"),
                        main.getString("header_start_date"),
                        main.getString("header_end_date"),
                        archive,
                        main.getInt("header_clickable"));
                sections.add(section);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sections;
    }

    /**
     * Expects one object holding the arrays "event", "singer", "track" and "type". It returns one
     * ContentItem per successfully parsed track, in track order.
     */
    public List<ContentItem> parseTracks(JSONObject object){
        List<ContentItem> items = new ArrayList<>();
        List<Category> eventList = new ArrayList<>();
        List<Passage> singerList = new ArrayList<>();
        List<Topic> typeList = new ArrayList<>();
        // A missing list drops the whole response; a track with a missing key, or with no
        // singer, is logged and skipped while the rest are still returned.
        try {
            JSONArray events = object.getJSONArray("event");
            JSONArray singers = object.getJSONArray("singer");
            JSONArray tracks = object.getJSONArray("track");
            JSONArray types = object.getJSONArray("type");

            // make Category objects
            for(int j=0; j < events.length() ;j++) {
                JSONObject eventItem = events.getJSONObject(j);
                Category event = new Category(eventItem.getInt("event_id"),
                        eventItem.getString("event_name"));
                eventList.add(event);
            }

            // make Topic objects
            for(int j=0; j < types.length() ;j++) {
                JSONObject typeItem = types.getJSONObject(j);
                Topic type = new Topic(typeItem.getInt("type_id"),
                        typeItem.getString("type_name"));
                typeList.add(type);
            }

            // make Singer objects
            for(int j=0; j < singers.length() ;j++) {
                JSONObject singerItem = singers.getJSONObject(j);
                Passage singer = new Passage(singerItem.getInt("singer_id"),
                        singerItem.getString("singer_name"),
                        singerItem.getString("singer_image_link"),
                        singerItem.getString("singer_image_header_link"));
                singerList.add(singer);

            }

            // Each track has its own try, so a failure here skips only this track.
            for (int i=0 ; i<tracks.length();i++) {
                try {
                    JSONObject track = tracks.getJSONObject(i);

                    // get media object
                    Media media = new Media(track.getString("track_media_link"),
                            track.getInt("track_media_type"));

                    // get topic object from parsed list
                    Topic topic = null;
                    for (Topic topicItem: typeList){
                        if (topicItem.getId() == track.getInt("track_type")) {
                            topic = topicItem;
                            break;
                        }
                    }
                    // get category object from parsed list
                    Category category = null;
                    for (Category eventItem: eventList){
                        if (eventItem.getId() == track.getInt("track_event")) {
                            category = eventItem;
                            break;
                        }
                    }
                    // get singer object from parsed list
                    JSONArray singerTrack = track.getJSONArray("singer_tracks");
                    // Stays null when the singer id is not among the parsed singers, and the
                    // ContentItem receives that null.
                    Passage passage = null;
                    for (Passage singerItem: singerList){
                        if (singerItem.getId() == singerTrack.getJSONObject(0).getInt("singer_track_singer")) {
                            passage = singerItem;
                            break;
                        }
                    }
                    //make content item object
                    ContentItem item = new ContentItem(track.getInt("track_id"),
                            track.getInt("track_viewed"),
                            track.getString("track_name"),
                            track.getString("track_text"),
                            track.getString("track_year"),
                            track.getString("track_link"),
                            topic,
                            media,
                            category,
                            passage);
                    items.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Each array element must carry the singer id, name and both image links; the result keeps
     * input order.
     */
    public List<Passage> parseSingers(JSONArray singers){
        List<Passage> passages = new ArrayList<>();
        // Each singer is parsed on its own, so one malformed entry is logged and skipped.
        for(int i=0 ; i<singers.length();i++) {
            try {
                //create objects
                JSONObject child = singers.getJSONObject(i);
                Passage singer = new Passage(child.getInt("singer_id"),
                        child.getString("singer_name"),
                        child.getString("singer_image_link"),
                        child.getString("singer_image_header_link"));
                // The id is read a second time only for the debug log, which pairs the running
                // list size with that id.
                int position = child.getInt("singer_id");
                passages.add(singer);
                Log.d("singer_id", passages.size() + " , " + position );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return passages;
    }

}
