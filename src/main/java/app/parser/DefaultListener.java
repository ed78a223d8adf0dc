package app.parser;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ss.library.Library;
import ss.model.Channel;

/**
 * The program's parse listener: each record becomes a track added to the
 * library, each block the list of the tracks its ids name.
 */
public class DefaultListener implements ParseListener
{
    /** The values that describe the document. */
    final Map<String, Object> values = new HashMap<String, Object>();
    /** The tracks made so far, by record id. */
    final Map<String, Channel> tracks = new HashMap<String, Channel>();
    /** The tracks of each block, in the order read. */
    final List<List<Channel>> blocks = new ArrayList<List<Channel>>();

    public DefaultListener()
    {
    }

    @Override
    public void log(String key, Object value)
    {
        values.put(key, value);
    }

    @Override
    public void log(Map<String, Object> record)
    {
        Map<String, String> r = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : record.entrySet())
        {
            r.put(e.getKey().toLowerCase(), String.valueOf(e.getValue()));
        }
        String location = r.containsKey("location") ? r.get("location") : r.get("name");
        if (location == null)
        {
            return;
        }
        Channel track = new Channel(toFile(location));
        track.artist = r.getOrDefault("artist", "");
        track.album = r.getOrDefault("album", "");
        track.genre = r.getOrDefault("genre", "");
        if (r.containsKey("track id"))
        {
            tracks.put(r.get("track id"), track);
        }
        Library.getInstance().add(track);
    }

    @Override
    public void log(Map<String, Object> block, List<Integer> ids)
    {
        List<Channel> list = new ArrayList<Channel>();
        for (Integer id : ids)
        {
            Channel track = tracks.get(String.valueOf(id));
            if (track != null)
            {
                list.add(track);
            }
        }
        blocks.add(list);
    }

    /** A file URL (percent-encoded) or a plain path. */
    static File toFile(String location)
    {
        if (location.startsWith("file:"))
        {
            try
            {
                return new File(new URI(location).getPath());
            }
            catch (Exception e)
            {
            }
        }
        return new File(location);
    }
}
