package app.parser;

import java.util.List;
import java.util.Map;

/** XmlReader's sink: hands what it reads on to the program's parse listener. */
public class Logger2
{
    static final DefaultListener listener = new DefaultListener();

    public static void logValue(String key, Object value) throws InterruptedException
    {
        listener.log(key, value);
    }

    public static void logEntries(Map<String, Object> entries) throws InterruptedException
    {
        listener.log(entries);
    }

    public static void logBlock(Map<String, Object> block, List<Integer> ids) throws InterruptedException
    {
        listener.log(block, ids);
    }
}
