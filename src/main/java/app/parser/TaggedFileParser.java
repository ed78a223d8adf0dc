package app.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class TaggedFileParser extends BaseParser
{
    static boolean isWindows = System.getProperties().getProperty(charsToString(stringToChars("")), "").toLowerCase().indexOf(charsToString(stringToChars(""))) != -1;
    static boolean isUnix = ! isWindows;
    protected static boolean verbose = false;

    File file;
    static final String NEWLINE = "\n";
    File localFile;
    String filePath;
    protected boolean ignoreErrors = false;
    int recordCount = 0;
    int groupCount = 0;
    int lineCount = 0;
    private String description = "";

    boolean inRecord=false, inSection=false;
    HashMap<String, Object> primaryValues = new HashMap<String, Object>(), secondaryValues = new HashMap<String, Object>();
    ArrayList<Integer> listValues = new ArrayList<Integer>();

    public static int totalLines = 0;
    public static Throwable lastError = null;
    public static HashMap<String, String> collected = null;
    public static final SimpleDateFormat dateFormat;

    private static String[] strings = {
            // 0
            charsToString(stringToChars("")),
            // 1
            charsToString(stringToChars("")),
            // 2
            charsToString(stringToChars("")),
            // 3
            charsToString(stringToChars("")),
            // 4
            charsToString(stringToChars("")),
            // 5
            charsToString(stringToChars("")),
            // 6
            charsToString(stringToChars("")),
            // 7
            charsToString(stringToChars("")),
            // 8
            charsToString(stringToChars("")),
            // 9
            charsToString(stringToChars("")),
            // 10
            charsToString(stringToChars("")),
            // 11
            charsToString(stringToChars("")),
            // 12
            charsToString(stringToChars("")),
            // 13
            charsToString(stringToChars("")),
            // 14
            charsToString(stringToChars("")),
            // 15
            charsToString(stringToChars("")),
            // 16
            charsToString(stringToChars("")),
            // 17
            charsToString(stringToChars("")),
            // 18
            charsToString(stringToChars("")),
            // 19
            charsToString(stringToChars("")),
            // 20
            charsToString(stringToChars("")),
            // 21
            charsToString(stringToChars("")),
            // 22
            charsToString(stringToChars("")),
            // 23
            charsToString(stringToChars("")),
            // 24
            charsToString(stringToChars("")),
            // 25
            charsToString(stringToChars("")),
            // 26
            charsToString(stringToChars("")),
            // 27
            charsToString(stringToChars("")),
            // 28
            charsToString(stringToChars("")),
            // 29
            charsToString(stringToChars("")),
            // 30
            charsToString(stringToChars("")),
            // 31
            charsToString(stringToChars(""))
    };

    static
    {
        dateFormat = new SimpleDateFormat(strings[31]);
        TimeZone  tz = TimeZone.getTimeZone(charsToString(stringToChars("")));
        dateFormat.setTimeZone(tz);

    }

    public int getRecordCount() {
        return recordCount;
    }

    public int getGroupCount()
    {
        return groupCount;
    }

    public TaggedFileParser(File f, ParseListener listener)
    {
        super(listener != null ? listener : new DefaultListener());
        if( f == null)
            f = DefaultFolders.getDefault(true);
        file = f;
    }

    public String getLoadedPath() throws Exception
    {
        if( filePath != null)
            return filePath;
        parseFile(true);
        return filePath;
    }

    public static String getDefaultKey()
    {
        return "";
    }

    public static String urlDecode(String s)
    {
        boolean useUnicode = Config.useUnicode;
        if( s == null)
            return null;
        byte buf[] = new byte[s.length()*4];
        int index = 0;
        for( int i=0; i<s.length(); i++)
        {
            char e = s.charAt(i);
            if( e == '%' && i<s.length()-2)      //%HH
            {
                String h = s.substring(i+1, i+3);
                try
                {
                    e = (char) Integer.parseInt(h, 16);
                    i += 2;
                }
                catch(NumberFormatException nf)
                {
                    // not a hex escape, the '%' is kept as is
                }
            }
            else if( e == '&' && i<s.length()-4 && s.charAt(i+1) == '#' && s.charAt(i+4) == ';')    //&#NN;
            {
                try
                {
                    e = (char) Integer.parseInt(s.substring(i+2,i+4), 10);
                }
                catch(NumberFormatException nf)
                {
                    e = '?';
                }
                i+=4;
            }
            if( e == 0)
                continue;
            if( e > 255)
            {
                String c = s.substring(i, s.offsetByCodePoints(i, 1));
                byte[] bytes;
                try
                {
                    bytes = c.getBytes(strings[20]);
                }
                catch(Exception k)
                {
                    bytes = c.getBytes();
                }
                System.arraycopy(bytes, 0, buf, index, bytes.length);
                index += bytes.length;
                i += c.length() - 1;
                if( useUnicode)
                    buf[index++] = (byte) e;
            }
            else
                buf[index++] = (byte) e;
        }
        try
        {
            return new String(buf,0, index, strings[20]);
        }
        catch(Exception k)
        {
            k.printStackTrace();
            return new String(buf,0, index);
        }
    }

    protected void putValue(HashMap<String, String> map, String name, String value)
    {
        map.put(name, value);
    }

    public static String decodeEntities(String s)
    {
        if( s == null)
            return null;
        if( s.indexOf('&') == -1)
            return s;
        StringBuffer sb = new StringBuffer();
        for( int i=0; i<s.length(); i++)
        {
            char e = s.charAt(i);
            if( e == '&' && i<s.length()-4 && s.charAt(i+1) == '#' && s.charAt(i+4) == ';')    //&#
            {
                try
                {
                    e = (char) Integer.parseInt(s.substring(i+2,i+4), 10);
                }
                catch(NumberFormatException nf)
                {
                    e = '?';
                }
                i+=4;
            }
            if( e == 0)
                continue;
            sb.append(e);
        }
        return sb.toString();
    }

    protected void onBegin() throws InterruptedException
    {
    }

    public void reset()
    {
        recordCount = 0;
        groupCount = 0;
        lineCount = 0;
        localFile = null;
        filePath = null;
    }
    
    public void reloadFile() throws Exception
    {
        parseFile(false);
    }

    /**
     * override this to look at each tag that is encountered
     */
    public boolean handleTag(String token, String name, String attributes, int level) throws InterruptedException
    {
        boolean useUnicode = Config.useUnicode;
        if( collected != null)
        {
            if( inRecord && ! collected.containsKey(token) && ! Character.isDigit(token.charAt(0)))
                collected.put(token, attributes);
        }
        switch( level)
        {
        case 1:
            if( token.equals(strings[27]))
            {
                inRecord = true;
                inSection = false;
            }
            else if( token.equals(strings[12]))
            {
                inRecord = false;
                inSection = true;
            }
            if( ! inRecord && ! inSection)
            {
                listener.log(token, attributes);

                if( token.equals(strings[30]))
                {
                    setDescription(urlDecode(attributes));
                }
                if( token.equals(strings[29]) && attributes != null)
                {
                    attributes = urlDecode(attributes);
                    try
                    {
                        URL url = new URL(attributes);
                        String path = url.getFile();
                        if( path == null || path.length() <= 0)
                            return false;
                        File f = new File(path);
                        if( f.exists())
                        {
                            localFile = f;
                            path = f.getCanonicalPath();
                            filePath = path;
                            if( useUnicode)
                            {
                                localFile = f;
                                path = f.getAbsolutePath();
                                filePath = path;
                            }
                        }
                        else
                        {
                            localFile = f;
                            path = f.getAbsolutePath();
                            filePath = path;
                        }
                        return ignoreErrors;
                    }
                    catch(Throwable io)
                    {
                        io.printStackTrace();
                    }
                }
            }
            break;
        case 2:
            if( this.inSection)
            {
                secondaryValues.put(token, attributes);
            }
            break;
        case 3:
            if( inRecord)
            {
                if( attributes == null)
                    return false;
                primaryValues.put(token, attributes);       //temp storage
                break;
            }
            if( this.inSection && token.equals(strings[28]))
            {
                listValues.add(new Integer(Integer.parseInt(attributes)));
            }
            break;

        }

        return false;
    }

    public boolean enterLevel(int level) throws InterruptedException
    {
        return false;
    }
    
    
    public boolean leaveLevel(int level) throws InterruptedException
    {
        if( this.inRecord && primaryValues.size() > 0)
        {
            listener.log(primaryValues);
            ++recordCount;
            primaryValues.clear();
        }
        if( this.inSection && level == 1)
        {
            ++groupCount;
            listener.log(secondaryValues, listValues);
            secondaryValues.clear();
            listValues.clear();
        }
        return false;
    }

    public String readUntilTag(BufferedReader reader)
        throws IOException
    {
        reader.reset();     //back to the mark set before the current line
        StringBuffer sb = new StringBuffer(1024);
        boolean afterGt = false;     //true if last char was '>'
        while( true)
        {
            int c = reader.read();
            if( c == 0 || c == -1)
                break;       //done
            if( (c == '\n' || c == '\r') && afterGt)
                break;     //line break right after a closing '>'
            afterGt = (c == '>');
            sb.append((char) c);
        }
        return sb.toString();
    }

    @Override
    public void parseFile(boolean ignoreErrors) throws Exception
    {
        this.ignoreErrors = ignoreErrors;
        BufferedReader reader = null;
        File f = file;
        long lstart = System.currentTimeMillis();
        this.reset();
        int level = 0;
        
        inRecord = false;
        inSection = false;
        int errors = 0;
        
        boolean stop = false;      //set when handleTag asks to stop reading
        if( ! file.exists())
            throw new IOException(strings[19] + file.getCanonicalPath()+"");
        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), strings[20]));
            while( ! stop)             //for each line
            {
                reader.mark(512);    // read ahead limit
                String line = reader.readLine();
                if( line == null)
                    break;
                if( line.length() == 0)       //skip blank lines
                    continue;
                if( ! line.endsWith(""))
                {
                    line = this.readUntilTag(reader);
                }
                lineCount++;
                int i = line.indexOf(strings[14]);
                if( i != -1)
                {
                    // tag lines go to handleTag and do not change the nesting level
                    try
                    {
                        String name = null;
                        int j = line.indexOf(strings[11]);
                        String attributes = null;
                        String token = line.substring(i+5, j);
                        if( j < line.length())
                        {
                            String rem = line.substring(j+6);
                            int k = rem.indexOf('<');
                            if( k == -1)
                            {
                                if( token.equals(strings[10]) || token.equals(strings[9]))
                                {
                                    attributes = readMultiline(reader, line);
                                }
                                else if( ! token.equals(strings[27]) && ! token.equals(strings[12]))
                                {
                                    rem = reader.readLine();
                                    k = 0;
                                }
                            }
                            if( k == 0)
                            {
                                int attindex = rem.indexOf('>');
                                if( attindex != rem.lastIndexOf('>'))
                                {
                                    name = rem.substring(1, attindex);
                                    attributes = null;
                                    int lastlt = rem.lastIndexOf('<');
                                    if( lastlt > 0)
                                    {
                                        attributes = rem.substring(name.length()+2, lastlt);
                                        if( strings[6].equals(name))     //only this element gets entity decoding
                                        {
                                            attributes = decodeEntities(attributes);
                                        }
                                    }
                                    else
                                        this.debugLog(strings[15] + line);
                                }
                                else
                                {
                                    name = null;
                                    int terminator = rem.indexOf(strings[13]);
                                    if( terminator > 1)
                                    {
                                        attributes = rem.substring(1, terminator);
                                    }
                                }
                            }
                        }
                        else
                        {
                            this.debugLog(strings[22] + token);
                        }
                        stop = this.handleTag(token, name, attributes, level);
                    }
                    catch(Throwable e)
                    {
                        if( e instanceof InterruptedException)
                            throw (InterruptedException) e;
                        ++errors;
                    }
                    continue;
                }
                if( line.indexOf(strings[16]) != -1)
                {
                    level++;
                    enterLevel(level);
                }
                if( line.indexOf(strings[23]) != -1)
                {
                    level--;
                    leaveLevel(level);
                }
            }
            reader.close();
            reader = null;
            this.totalLines = this.lineCount;
            if( level != 0)
            if( ! ignoreErrors)
            {
                this.reset();
                throw new IOException(strings[8]+level+strings[24]);
            }
            this.debugLog(strings[26] + recordCount
                    +strings[7] + groupCount
                    +strings[18] + filePath
                    +strings[25] + (System.currentTimeMillis()-lstart)
                    +strings[21] + lineCount
                    +strings[17] + errors);
        }
        catch(Exception ex)
        {
            lastError = ex;
            throw ex;
        }
        finally
        {
            if( reader != null)
                reader.close();
        }
    }
    private String readMultiline(BufferedReader reader, String line)
        throws IOException
    {
        int k;
        String attributes = "";
        line = reader.readLine();
        k = line.indexOf(strings[5]);
        if( k != -1)
        {
            attributes += line.substring(k+6);
            //read until the end marker
            while( true)
            {
                line = reader.readLine();
                if( line == null)
                    break;
                k = line.indexOf(strings[4]);
                if( k != -1)
                {
                    attributes += line.substring(0, k);
                    break;
                }
                attributes += line.trim();
            }
        }
        return attributes;
    }
    protected static void debugLog(Object d)
    {
        if( verbose)
            System.out.println(d);
    }
    @Override
    public String getFilePath()
    {
        return filePath;
    }
    public void onFinish()
    {

    }
    public static void main(String[] args)
    {
        try
        {
            verbose = true;
            File f = new File(strings[2]);
            File i = new File(strings[1]);
            f = i;
            System.out.println(f.getCanonicalPath()+strings[3]+f.exists());
            TaggedFileParser p = new TaggedFileParser(i, new DefaultListener());
            collected = new HashMap<String, String>();
            p.parseFile(false);
            debugLog(strings[0]);
            p.onFinish();
        }
        catch(Throwable oops)
        {
            oops.printStackTrace();
        }
    }
    public void setDescription(String m)
    {
        this.description = m;
    }
    @Override
    public String getDescription()
    {
        return this.description;
    }

    private static char[] stringToChars(String t2)
    {
        char[] chars = t2.toCharArray();
        if( chars.length == 0) return chars;
        int length;
        do
        {
            length = chars.length;
            if( length >= 2)
                return chars;
        }
        while( length == 0);
        chars[0] ^= '0';
        return chars;
    }

    private static String charsToString(char[] chars)
    {
        if( chars.length == 0) return "";
        int i = 0;
        do
        {
            int theXor;
            switch (i % 5) {
                case 0:
                    theXor = 'O';
                    break;
                case 1:
                    theXor = '\u000F';
                    break;
                case 2:
                    theXor = '^';
                    break;
                case 3:
                    theXor = '\u0017';
                    break;
                default:
                    theXor = '0';
                    break;
            }
            chars[i] = (char) (chars[i] ^ theXor);
            i++;
        }
        while( i < chars.length);
        String t3 = new String(chars);
        return t3.intern();
    }
}
