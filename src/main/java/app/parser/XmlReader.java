/*
 * Reads a tag-structured text file by hand and turns its elements into typed values, which are
 * routed by nesting depth into a map buffer or a list buffer and flushed to Logger2. parse drives
 * the loop: readUntil splits the stream at '<' and '>' into text and tag, and each tag is passed
 * to startElement or endElement. endElement converts the preceding text into an Integer, Long,
 * String, Date or Boolean according to the tag, then hands it with the pending key to storeValue,
 * which decides by depth and the inMap/inList flags. A depth-1 value under names[23] is read as a
 * URL and resolved to a file path, which getResolvedPath and getPath expose. results, lastError
 * and currentLine are static, so every instance shares them.
 */
package app.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Per-parse state is cleared in pieces: reset clears depth, the counters and the resolved file,
 * parse clears the mode flags, and the three buffers are emptied only by flush.
 */
public class XmlReader extends BaseParser
{
    /**
     * Both are set once by the static initializer: propertyMatches is true when the lowercased
     * system property contains the looked-up substring, and isUnix is its negation.
     */
    static boolean propertyMatches;
    static boolean isUnix;
    protected static boolean debug=false;
    /**
     * Set by parse; storeValue returns it after resolving the URL, and a reloading parse returns
     * normally even when depth is not zero at end of file.
     */
    protected boolean reloading = false;
    /**
     * flushCount counts map flushes that had at least one entry; blockCount counts list blocks
     * emitted at level 1.
     */
    int flushCount = 0;
    int blockCount = 0;
    int elementCount = 0;
    public int getFlushCount()
    {
        return this.flushCount;
    }
    public int getBlockCount()
    {
        return this.blockCount;
    }
    String currentTag;
    /**
     * Incremented by a names[5] start tag and decremented by a names[9] end tag; storeValue picks
     * its case by this value.
     */
    int depth = 0;
    boolean inMap = false;
    boolean inList = false;
    /**
     * Depth-3 pairs collected in map mode; null values are skipped and the map is cleared after
     * each non-empty flush.
     */
    HashMap<String, Object> entries = new HashMap<>();
    /**
     * Depth-2 values in list mode; later duplicate keys overwrite earlier ones until the block is
     * flushed.
     */
    HashMap<String, Object> listEntries = new HashMap<>();
    /**
     * Depth-3 values keyed names[25] in list mode; they are cast to Integer, so a Long value there
     * throws, and the catch in endElement prints it.
     */
    ArrayList<Integer> listIndexes = new ArrayList<>();
    Object value;
    /**
     * Taken from the content of a names[11] end tag and reset to "" after endElement stores a
     * value; the boolean start tags use it without resetting it.
     */
    String pendingKey;
    File file;
    final static String newline="\n";
    /**
     * currentLine is copied from elementCount at the end of each parse, and lastError keeps the
     * last exception parse threw.
     */
    public static int currentLine=0;
    public static Throwable lastError=null;
    /**
     * When non-null, startElement records each unhandled start tag mapped to the pending key;
     * dumpResults prints it.
     */
    public static HashMap<String, Object> results=null;
    File resolvedFile;
    String resolvedPath;
    /**
     * Parses in reload mode only while no path is known; if the file has no usable names[23] entry
     * the path stays null and each call parses again.
     */
    public String getResolvedPath() throws Exception
    {
        if (resolvedPath==null)
        {
            parse(true);
        }
        return resolvedPath;
    }
    /**
     * String constants looked up by index; names[0] serves as the charset name for reading and
     * byte conversion, and names[35] as the date pattern.
     */
    private static String[] names={decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    public static String emptyString()
    {
        return "";
    }
    /**
     * Turns %XX hex escapes and two-digit &#NN; references into single characters, collects bytes,
     * then decodes them with charset names[0]; for example "a%41" yields 'a', then "41" parsed as
     * hex gives 'A' and i jumps to 3, so the result is "aA".
     */
    public static String decodeEntities(String encoded)
    {
        if (encoded==null)
        {
            return null;
        }
        // Leaves room for up to four bytes per input character.
        byte[] out=new byte[encoded.length()*4];
        int count=0;
        for (int i=0;i<encoded.length();i++)
        {
            char ch=encoded.charAt(i);
            if (ch=='%')
            {
                // A '%' in the last two positions, or followed by non-hex digits, is kept as a
                // literal '%'.
                if (i < encoded.length()-2)
                {
                    String hex=encoded.substring(i+1,i+3);
                    try
                    {
                        ch=(char)Integer.parseInt(hex,16);
                        i+=2;
                    }
                    catch(NumberFormatException e)
                    {
                    }
                }
            }
            else if (ch=='&' && i < encoded.length()-4 && encoded.charAt(i+1)=='#' && encoded.charAt(i+4)==';')
            {
                // Exactly two digits must sit between '#' and ';': "&#65;" gives 'A', non-digits
                // give '?', and i+=4 plus the loop step skip all five characters either way.
                try
                {
                    ch=(char)Integer.parseInt(encoded.substring(i+2,i+4),10);
                }
                catch(NumberFormatException e)
                {
                    ch='?';
                }
                i+=4;
            }
            // NUL characters, including those produced by %00, are dropped.
            if (ch!=0)
            {
                if (ch>255)   //characters beyond latin1 get their bytes in the charset that decodes them below
                {
                    String c=encoded.substring(i,encoded.offsetByCodePoints(i,1));
                    byte[] bytes;
                    try
                    {
                        bytes=c.getBytes(names[0]);
                    }
                    catch (Exception e)
                    {
                        bytes=c.getBytes();
                    }
                    System.arraycopy(bytes,0,out,count,bytes.length);
                    count+=bytes.length;
                    i+=c.length()-1;
                }
                else
                {
                    // Characters 1 to 255 are written as one raw byte each before the final
                    // charset decode.
                    out[count++]=(byte)ch;
                }
            }
        }
        try
        {
            // If the charset names[0] cannot be used, the stack trace is printed and the platform
            // default charset decodes the bytes instead.
            return new String(out,0,count, (names[0]));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return new String(out,0,count);
    }
    /**
     * After Settings.normalize, replaces &#N; references of any digit count with that character;
     * for example "x&#65;y" becomes "xAy". Input with no '&' is returned as normalized.
     */
    public static String decodeNumericEntities(String encoded)
    {
        if (encoded==null)
        {
            return null;
        }
        encoded=Settings.normalize(encoded);
        if (encoded.indexOf((char)38)==-1)
        {
            return encoded;
        }
        StringBuffer buf=new StringBuffer();
        for (int i=0;i<encoded.length();i++)
        {
            char ch=encoded.charAt(i);
            if (ch=='&')
            {
                // The first '#' at or after i counts only when it directly follows the '&'.
                int numericStart=encoded.indexOf('#',i);
                if (numericStart==i+1)
                {
                    int numericEnd=encoded.indexOf(';',numericStart);
                    if (numericEnd!=-1)
                    {
                        String numeric=encoded.substring(i+2,numericEnd);
                        // A non-numeric reference prints its stack trace and leaves the '&' and
                        // the following text as they are.
                        try
                        {
                            ch=(char)Integer.parseInt(numeric);
                            i=numericEnd;
                        }
                        catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (ch!=0)
            {
                buf.append(ch);
            }
        }
        return buf.toString();
    }
    /**
     * Empty hook; no code in this class calls it.
     */
    protected void onDocumentStart() throws InterruptedException
    {
    }
    /**
     * Leaves inMap, inList, the buffers, text and the static fields untouched.
     */
    public void reset()
    {
        depth=0;
        flushCount = 0;
        blockCount = 0;
        resolvedFile = null;
        resolvedPath = null;
    }
    public void load() throws Exception
    {
        parse(false);
    }
    /**
     * A null listener becomes a DefaultListener and a null file comes from
     * DefaultFolders.getFile(true); nothing is read until load or parse.
     */
    public XmlReader(File file, ParseListener listener)
    {
        super(listener==null ? new DefaultListener() : listener);
        if (file==null)
        {
            file=DefaultFolders.getFile(true);
        }
        this.file=file;
    }
    /**
     * At depth 1 the keys names[15] and names[7] switch to map or list mode, and the mode stays
     * on, so every later depth-1 value is ignored. Otherwise the value is logged, names[24] sets
     * text, and names[23] is resolved as a URL. The method returns reloading only after a
     * non-empty URL path; every other path returns false.
     */
    public boolean storeValue(String key, Object value2, int depth) throws InterruptedException
    {
        switch (depth)
        {
        case 1:
            {
                if (key.equals(names[15]))
                {
                    inMap=true;
                    inList=false;
                }
                else if (key.equals(names[7]))
                {
                    inMap=false;
                    inList=true;
                }
                //values outside of maps and lists describe the document itself
                if (inMap || inList)
                {
                    break;
                }
                Logger2.logValue(key, value2);
                if (key.equals(names[24]))
                {
                    setText(decodeEntities(value2.toString()));
                }
                if (!key.equals(names[23]))
                {
                    break;
                }
                if (value2==null)
                {
                    break;
                }

                value2=decodeEntities(value2.toString());
                try
                {
                    // For a URL whose path is /tmp/x, resolvedPath becomes the canonical /tmp/x
                    // when it exists, otherwise its absolute form; a malformed URL is printed and
                    // the method returns false.
                    URL url=new URL(value2.toString());
                    String path=url.getFile();
                    if (path==null || path.length() <= 0)
                    {
                        break;
                    }
                    File probe=new File(path);
                    resolvedFile=probe;
                    if (probe.exists())
                    {
                        resolvedPath=probe.getCanonicalPath();
                    }
                    else
                    {
                        resolvedPath=probe.getAbsolutePath();
                    }
                    return reloading;
                }
                catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
            break;
        case 2:
            {
                if (!inList)
                {
                    break;
                }
                listEntries.put(key, value2);
            }
            break;
        case 3:
            {
                if (inMap)
                {
                    if (value2==null)
                    {
                        break;
                    }
                    entries.put(key, value2);
                    break;
                }
                if (inList && key.equals(names[25]))
                {
                    listIndexes.add((Integer)value2);
                }
            }
            break;
        default:
        }
        return false;
    }
    /**
     * Map entries are flushed at any level when non-empty, but a list block only when level is 1;
     * for example a names[9] end tag at depth 2 lowers depth to 1 and flush(1) emits the block.
     * Always returns false.
     */
    public boolean flush(int level) throws InterruptedException
    {
        if (inMap)
        {
            if (entries.size()>0)
            {
                Logger2.logEntries(entries);
                flushCount++;
                entries.clear();
            }
        }
        if (inList && level==1)
        {
            this.blockCount++;
            Logger2.logBlock(listEntries, listIndexes);
            listEntries.clear();
            listIndexes.clear();
        }
        return false;
    }
    /**
     * Appends characters to buf up to the delimiter, consuming the delimiter without storing it,
     * and returns true only at end of stream.
     */
    boolean readUntil(BufferedReader reader, char c, StringBuffer buf) throws Exception
    {
        boolean eof=false;
        int ch;
        while (true)
        {
            ch=reader.read();
            if (ch==-1)
            {
                eof=true;
                break;
            }
            if (ch==c)
            {
                break;
            }
            buf.append((char)ch);
        }
        return eof;
    }
    /**
     * names[4] only records currentTag, names[5] opens a nesting level, names[2] is ignored, and
     * names[3] and names[1] store TRUE or FALSE at once under the pending key.
     */
    public void startElement(String tag) throws InterruptedException
    {
        if (names[4].equals(tag))
        {
            currentTag=tag;
            return;
        }
        if (tag.equals(names[5]))
        {
            depth++;
            return;
        }
        if (names[2].equals(tag))
        {
            return;
        }
        if (names[3].equals(tag))
        {
            storeValue(pendingKey, Boolean.TRUE, depth);
            return;
        }
        if (names[1].equals(tag))
        {
            storeValue(pendingKey, Boolean.FALSE, depth);
            return;
        }
        if (results!=null)
        {
            results.put(tag, pendingKey);
        }
        return;
    }
    /**
     * value is cleared first, so the names[18], names[8] and unknown-tag branches store nothing.
     */
    public void endElement(String tag, String content) throws InterruptedException
    {
        value=null;
        try
        {
            if (names[11].equals(tag))
            {
                // The content becomes the key for the next value and can also switch the mode
                // directly, without passing through storeValue.
                pendingKey=content;
                if (names[15].equals(content))
                {
                    inMap=true;
                    inList=false;
                    return;
                }
                if (names[7].equals(content))
                {
                    inMap=false;
                    inList=true;
                    return;
                }
                return;
            }
            if (names[16].equals(tag))
            {
                // "42" becomes Integer 42 and "3000000000" a Long; non-numeric content throws, the
                // catch below prints it, nothing is stored and pendingKey is kept.
                long l=Long.parseLong(content);
                //values inside the int range are stored as Integer
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
                {
                    value=new Integer((int)l);
                }
                else
                {
                    value=new Long(l);
                }
            }
            else if (names[13].equals(tag))
            {
                content=decodeNumericEntities(content);
                value=content;
            }
            else if (names[14].equals(tag))
            {
                // parseDate returns null on failure, so an unparseable date stores nothing.
                value=parseDate(content);
            }
            else if (names[10].equals(tag))
            {
                value=content;
            }
            else if (names[20].equals(tag))
            {
                value=Boolean.TRUE;
            }
            else if (names[6].equals(tag))
            {
                value=Boolean.FALSE;
            }
            else if (names[9].equals(tag))
            {
                // depth is lowered before flush so that flush sees the level being returned to.
                depth--;
                flush(depth);
                return;
            }
            else if (names[18].equals(tag))
            {
            }
            else if (names[8].equals(tag))
            {
            }
            else
            {
                System.err.println(new StringBuilder(names[19]).append(tag).append(names[12]).append(content).toString());
            }
            if (value!=null)
            {
                if (debug)
                {
                    System.err.println(new StringBuilder(String.valueOf(this.pendingKey)).append("").append(content).append(names[17]).append(depth).append("").toString());
                }
                storeValue(pendingKey, value, depth);
                // The key is cleared so the next value cannot reuse it; a value with no new key is
                // stored under "".
                pendingKey="";
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    static
    {
        isUnix = !(propertyMatches=System.getProperties().getProperty(decodeString(decodeChars("")), "").toLowerCase().indexOf(decodeString(decodeChars("")))!=-1);
    }
    /**
     * Any parse failure is swallowed and reported as null, with the text printed only in debug
     * mode.
     */
    private Date parseDate(String text)
    {
        try
        {
            return dateFormat.parse(text);
        }
        catch (Throwable e)
        {
        }
        if (debug)
        {
            System.err.println(names[21]+text);
        }
        return null;
    }
    /**
     * Set up by the static block below, which relies on names already being filled; this holds
     * because static initializers run in textual order and names is declared earlier.
     */
    public static final SimpleDateFormat dateFormat;
    private String text="";
    static
    {
        dateFormat=new SimpleDateFormat(names[35]);
        TimeZone timeZone=TimeZone.getTimeZone(decodeString(decodeChars("")));
        dateFormat.setTimeZone(timeZone);
    }
    /**
     * The content passed with a tag is the text read just before it; for "<a>xyz</a>" the second
     * step reads value "xyz" and tag "/a". A missing file throws before anything is opened, any
     * exception is stored in lastError and rethrown, and the reader is closed in finally.
     */
    @Override
    public void parse(boolean reload) throws Exception
    {
        this.reloading=reload;
        BufferedReader in=null;
        final File f=this.file;
        final long start=System.currentTimeMillis();
        reset();
        inMap=false;
        inList=false;
        int flush=0;
        StringBuffer tag=new StringBuffer(1024);
        StringBuffer value=new StringBuffer(1024);

        if (!this.file.exists())
        {
            throw new IOException(new StringBuilder(names[32]).append(this.file.getCanonicalPath()).append("").toString());
        }
        try
        {
            in=new BufferedReader(new InputStreamReader(new FileInputStream(f), (names[0])));
            while (true)
            {
                tag.setLength(0);
                value.setLength(0);
                //the file ended before or inside a tag
                if (readUntil(in, '<', value) || readUntil(in, '>', tag))
                {
                    break;
                }
                if (debug)
                {
                    System.err.println(tag+""+value);
                }
                if (tag.indexOf("")==0)
                {
                    endElement(tag.toString(), value.toString());
                }
                else
                {
                    startElement(tag.toString());
                }
            }
            currentLine=elementCount;
            // An unbalanced file is an error only for a normal load; the state is reset before the
            // IOException reports the leftover depth.
            if (depth==0 || reloading)
            {
                debugLog(names[30]+flushCount+names[26]+blockCount+names[34]+this.resolvedPath+names[29]+(System.currentTimeMillis()-start)+names[33]+elementCount+names[27]+flush);
                return;
            }
            reset();
            throw new IOException(new StringBuilder(names[31]).append(depth).append(names[28]).append(this.file).toString());
        }
        catch(Exception e)
        {
            lastError=e;
            throw e;
        }
        finally
        {
            if (in!=null)
            {
                in.close();
            }
        }
    }
    /**
     * Prints to standard output only when the static debug flag is true.
     */
    protected static void debugLog(Object object)
    {
        if (debug)
        {
            System.out.println(object);
        }
    }
    /**
     * Null until a parse reaches a resolvable names[23] entry, and cleared again by reset.
     */
    @Override
    public String getPath()
    {
        return resolvedPath;
    }
    /**
     * Keys are copied into a list and printed with their values through debugLog, so output
     * appears only in debug mode.
     */
    public void dumpResults()
    {
        if (results!=null)
        {
            ArrayList list=new ArrayList<>();
            for (Object object : results.keySet().toArray())
            {
                list.add(object);
            }
            for (int i=0;i<results.size();i++)
            {
                final Object key=list.get(i);

                debugLog(key+""+results.get(key));
            }
        }
    }
    /**
     * Prints the result of decodeNumericEntities applied to names[22].
     */
    public static void main(String[] args)
    {
        try
        {
            System.out.println(decodeNumericEntities(names[22]));
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Empty until a depth-1 names[24] value is seen; reset does not clear it.
     */
    @Override
    public String getText()
    {
        return text;
    }
    public void setText(String text2)
    {
        text=text2;
    }

    //first step of the string table decoding: single characters get an extra mask
    private static char[] decodeChars(String in)
    {
        char[] chars=(in).toCharArray();
        // Only single-character input is masked here; the array is changed in place.
        if (chars.length == 1)
        {
            chars[0]^=0x51;
        }
        return chars;
    }
    //second step: every character is masked with a repeating five value key
    private static String decodeString(char[] chars)
    {
        // Changes the array in place; interning makes equal decoded strings share one instance.
        for (int i=0,chars_len=chars.length;i< chars_len;i++)
        {
            switch (i % 5)
            {
            case 0:
                {
                    char a=(char)(20);
                    chars[i]^=a;
                }
                break;
            case 1:
                {
                    char a=(char)(62);
                    chars[i]^=a;
                }
                break;
            case 2:
                {
                    char a=(char)(53);
                    chars[i]^=a;
                }
                break;
            case 3:
                {
                    char a=(char)(78);
                    chars[i]^=a;
                }
                break;
            default:
            case 4:
                {
                    char a=(char)(81);
                    chars[i]^=a;
                }
            }
        }
        return new String(chars).intern();
    }
}
