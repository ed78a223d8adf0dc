/*
 * Tests two readers of the library file, XmlReader and TaggedFileParser, side by side. It checks
 * how they fail on an unusable encoding or a missing file, what their main methods print, how
 * values at record depth become tracks, how id lists become blocks, and how each decodes URL
 * escapes and character entities. Settings are loaded once, in a temporary folder, before the
 * tests. Each test removes the tracks it adds to the shared Library before it ends.
 */
package app.parser;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.session.Controller;
import ss.library.Library;
import ss.model.Channel;

/** XmlReader and TaggedFileParser. */
public class LibraryFileTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void settings()
    {
        // Points the settings at the temporary folder; a RuntimeException from loadInstance is
        // swallowed, so a failed load does not stop the class.
        app.session.Settings.baseDir = tmp.getRoot() + "/";
        app.session.Settings.pendingRoot = Controller.getName();
        try { app.session.Settings.loadInstance(); } catch (RuntimeException e) {}
    }

    /** Runs r; returns what it printed on out and err. */
    static String[] capture(Runnable r)
    {
        // The real streams are kept so the finally block can restore them even when r throws.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try { r.run(); } finally { System.setOut(out); System.setErr(err); }
        return new String[] { o.toString(), e.toString() };
    }

    @Test
    public void readingStopsAtBlankCharsetAndMainsRun() throws Exception
    {
        File f = tmp.newFile("lib.xml");
        Files.write(f.toPath(), "<a>x</a>\n".getBytes());
        XmlReader x = new XmlReader(f, null);
        TaggedFileParser t = new TaggedFileParser(f, null);
        // Both getters are expected to throw UnsupportedEncodingException and to leave it in their
        // class's static lastError.
        for (Callable<?> c : Arrays.<Callable<?>>asList(x::getResolvedPath, t::getLoadedPath))
        {
            try { c.call(); fail(); } catch (UnsupportedEncodingException e) {}
        }
        assertTrue(XmlReader.lastError instanceof UnsupportedEncodingException);
        assertTrue(TaggedFileParser.lastError instanceof UnsupportedEncodingException);
        // a missing file fails before reading, naming the file; lastError keeps the earlier error
        XmlReader.lastError = null;
        try { new XmlReader(new File(tmp.getRoot(), "none"), null).load(); fail(); }
        catch (IOException e) { assertFalse(e instanceof UnsupportedEncodingException); assertTrue(e.getMessage().endsWith("none")); }
        assertNull(XmlReader.lastError);

        String nl = System.lineSeparator();
        // XmlReader.main with null arguments is expected to print only an empty line.
        assertEquals(nl, capture(() -> XmlReader.main(null))[0]);
        String[] o = capture(() -> TaggedFileParser.main(null));
        // Puts these statics back to false and null so later tests do not see values left by main.
        TaggedFileParser.verbose = false;
        TaggedFileParser.collected = null;
        // its blank file name is the working directory, which is no file: reported, not thrown
        assertEquals(new File("").getCanonicalPath() + "false" + nl, o[0]);
        assertTrue(o[1].contains("java.io.IOException"));
    }

    @Test
    public void xmlRecordsAndBlocksReachLibrary() throws Exception
    {
        XmlReader r = new XmlReader(new File("unused"), null);
        // The reader was built with a null listener, so its results are checked on Logger2's
        // default listener.
        DefaultListener l = Logger2.listener;
        // A value stored at depth 1 is expected under its name in the listener's values.
        r.storeValue("Version", 3, 1); // outside the map and the list: describes the document
        assertEquals(3, l.values.get("Version"));
        r.endElement("", ""); // the (blank) key name of the records' map
        // Depth 3 places these values inside one record; the Location's %20 is expected to decode
        // to a space, and the null Genre to become an empty string.
        r.storeValue("Track ID", 41, 3);
        r.storeValue("Location", "file:/tmp/t5%20x.mp3", 3);
        r.storeValue("Artist", "Art", 3);
        r.storeValue("Genre", null, 3);
        // Closing depth 2 ends the record: one flush is counted, and the track, keyed by its id
        // 41, reaches both the listener and the Library.
        r.flush(2);
        r.flush(2); // nothing pending: no record
        assertEquals(1, r.getFlushCount());
        Channel t = l.tracks.get("41");
        assertEquals(new File("/tmp/t5 x.mp3").getPath(), t.getPath());
        assertEquals("Art", t.artist);
        assertEquals("", t.genre);
        assertTrue(Arrays.asList(Library.getInstance().getTracks()).contains(t));

        r.inMap = false; // the blank names cannot open the list: set as its key would
        r.inList = true;
        // Ids 41 and 99 are listed, but only 41 names a known track. Closing depth 2 adds no
        // block; the block closed at depth 1 holds just that track.
        r.storeValue("", 41, 3);
        r.storeValue("", 99, 3); // no such record
        r.flush(2);
        assertEquals(0, r.getBlockCount());
        r.flush(1);
        assertEquals(1, r.getBlockCount());
        assertEquals(Arrays.asList(t), l.blocks.get(l.blocks.size() - 1));
        // Removes the track so the shared Library is as it was for the other tests.
        Library.getInstance().remove(t);
    }

    @Test
    public void taggedRecordsAndBlocksReachListener() throws Exception
    {
        // Unlike the XmlReader test, the parser gets its own listener, so its results are read
        // from that object.
        DefaultListener l = new DefaultListener();
        TaggedFileParser p = new TaggedFileParser(new File("unused"), l);
        // The value given at depth 1 is kept as a document value, as the string it was given.
        p.handleTag("Version", null, "3", 1);
        assertEquals("3", l.values.get("Version"));
        p.handleTag("", null, null, 1); // the (blank) key name of the records
        p.handleTag("Track ID", null, "7", 3);
        p.handleTag("Location", null, "/tmp/t5y.mp3", 3);
        p.handleTag("Album", null, null, 3);
        // Of two leaves at depth 2, only the first makes a record, so the count stays at one; the
        // null Album becomes empty.
        p.leaveLevel(2);
        p.leaveLevel(2);
        assertEquals(1, p.getRecordCount());
        Channel t = l.tracks.get("7");
        assertEquals(new File("/tmp/t5y.mp3").getPath(), t.getPath());
        assertEquals("", t.album);

        // Switched by hand into the list section; the block with id 7 is closed only when depth 1
        // is left, giving one block of one track.
        p.inRecord = false;
        p.inSection = true;
        p.handleTag("", null, "7", 3);
        p.leaveLevel(2);
        assertEquals(0, p.getGroupCount());
        p.leaveLevel(1);
        assertEquals(1, p.getGroupCount());
        assertEquals(Arrays.asList(Arrays.asList(t)), l.blocks);
        Library.getInstance().remove(t);
    }

    @Test
    public void entityAndUrlDecoding()
    {
        // Well-formed escapes decode (%20 to a space, &#65; to A), while %zz and the cut-off %4
        // are left as written; both decoders are expected to give the same text.
        String s = "a%20b%zz&#65;&#xy;%00%4";
        assertEquals("a b%zzA?%4", XmlReader.decodeEntities(s));
        assertEquals("a b%zzA?%4", TaggedFileParser.urlDecode(s));
        // beyond latin1: the character's own bytes in the default charset (the named one being blank), which reads them back
        String c = "\u0141\ud83c\udfb5", read = new String(c.getBytes());
        assertEquals(read, XmlReader.decodeEntities(c));
        assertEquals(read, TaggedFileParser.urlDecode(c));
        Config.useUnicode = true; // keeps an extra byte
        try { assertEquals(new String("\u0141".getBytes()) + "A", TaggedFileParser.urlDecode("\u0141")); } finally { Config.useUnicode = false; }
        // This decoder is expected to turn &#65; into A and leave the URL escape %20 untouched.
        assertEquals("xA?%20", TaggedFileParser.decodeEntities("x&#65;&#ab;&#00;%20"));
        // One level of escaping is undone: &lt; and &gt; become brackets, &amp;lt; becomes the
        // text &lt;, &#233; becomes é and &#0; is dropped, while a lone & and &#zz; stay as
        // written.
        assertEquals("<b> &lt; \u00e9&x&#zz;", XmlReader.decodeNumericEntities("&lt;b&gt; &amp;lt; &#233;&#0;&x&#zz;"));
    }
}
