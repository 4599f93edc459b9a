/*
 * Collects every line the StreamLogger thread reads into a buffer, each followed by '\n', and
 * echoes it to an optional LinePrintWriter; toString returns everything gathered so far.
 */
package hmi.common.utils.streamlogging;

import java.io.InputStream;

public class CollectingStreamLogger extends StreamLogger
{
    private StringBuffer sb = new StringBuffer();
    private LinePrintWriter lineWriter;

    public CollectingStreamLogger(InputStream is)
    {
        super(is, null);
    }

    @Override
    protected void print(String line)
    {
        sb.append(line).append('\n');
        if (lineWriter != null)
        {
            lineWriter.println(line);
        }
    }

    @Override
    public String toString()
    {
        return sb.toString();
    }

    public void setLinePrintWriter(LinePrintWriter writer)
    {
        this.lineWriter = writer;
    }
}
