package app.parser;

import java.util.List;
import java.util.Map;

/**
 * Receives what a library-file parser reads. The parsers clear the maps and
 * lists after each call, so a listener copies what it keeps. Throwing
 * InterruptedException aborts the parse.
 */
public interface ParseListener
{
    /** A value that describes the document itself. */
    void log(String key, Object value) throws InterruptedException;

    /** One record. */
    void log(Map<String, Object> record) throws InterruptedException;

    /** One block with its list of record ids. */
    void log(Map<String, Object> block, List<Integer> ids) throws InterruptedException;
}
