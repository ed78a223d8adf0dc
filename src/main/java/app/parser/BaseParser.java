package app.parser;

/**
 * Common base of the library-file parsers: keeps the listener and has the
 * parse entry points and results, which each parser overrides as it needs.
 */
public abstract class BaseParser
{
    protected ParseListener listener;

    protected BaseParser(ParseListener listener)
    {
        this.listener = listener;
    }

    public void parse(boolean reload) throws Exception
    {
    }

    public void parseFile(boolean ignoreErrors) throws Exception
    {
    }

    public String getPath()
    {
        return null;
    }

    public String getFilePath()
    {
        return null;
    }

    public String getText()
    {
        return null;
    }

    public String getDescription()
    {
        return null;
    }
}
