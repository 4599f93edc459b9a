/*
 * Pumps an input stream to a line sink on a thread made by start. run reads characters up to each
 * '\n', drops a trailing '\r', adds the optional prefix and hands the line to print. The base
 * print writes and flushes to the PrintStream, or logs a warning when none was given; subclasses
 * can override it. When the stream ends or a read fails, close closes the PrintStream.
 */
package hmi.common.utils.streamlogging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.logging.Logger;

/**
 * A simple StreamLogger, routing a {@link InputStream} to a print-PrintStream.
 * Note that this can also be used as a kind of StringBuffer, using print.
 * This StreamLogger does not prevent loss ...
 *
 */
public class StreamLogger implements Runnable
{

    private static final Logger LOGGER = Logger.getLogger(StreamLogger.class.getPackage().getName());

    private InputStream is;
    private PrintStream printWriter;
    private String linePrefix;
    private Charset charset;

    public StreamLogger(InputStream is, PrintStream printWriter)
    {
        this(is, printWriter, Charset.defaultCharset());
    }

    public StreamLogger(InputStream is, PrintStream printWriter, Charset charset)
    {
        this.is = is;
        this.printWriter = printWriter;
        this.charset = charset;
    }

    /**
     * Print a line to the connection PrintStream.
     * @param line the line
     */
    protected void print(String line)
    {
        if (printWriter != null)
        {
            printWriter.println(line);
            printWriter.flush();
        }
        else
        {
            LOGGER.warning("** no printWriter ** " + line);
        }
    }

    protected void close()
    {
        if (printWriter != null)
            printWriter.close();
    }

    public void setLinePrefix(String linePrefix)
    {
        this.linePrefix = linePrefix;
    }

    public void start()
    {
        new Thread(this).start();
    }

    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(is, charset);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            int ch;
            // ch is tested only after the line is printed, so text after the last '\n' is still
            // printed: input "a\nb" prints "a" then "b", and input "a\n" prints "a" then an empty
            // line.
            do
            {
                int lastCh = -1;
                try
                {
                    final StringBuffer sb = new StringBuffer();
                    while ((ch = br.read()) != '\n' && ch >= 0)
                    {
                        sb.append((char) ch);
                        lastCh = ch;
                    }

                    // Only the last character read is checked, so "x\r\n" becomes "x" while a '\r'
                    // elsewhere in the line stays.
                    if (lastCh == 13)
                        sb.deleteCharAt(sb.length() - 1);

                    line = sb.toString();

                }
                catch (IOException re)
                {
                    // The note goes through print before the exception is rethrown to the outer
                    // catch, which logs it; close still runs afterwards.
                    print("\nService terminated " + (new Date()));
                    throw re;
                }

                String lineout = line;
                if (linePrefix != null)
                    lineout = linePrefix + ": " + line;

                //note that this produces an extra line/carriage return ...
                print(lineout);

                //TODO introduce an exit condition here
            }
            while (ch >= 0);
        }
        catch (IOException ioe)
        {
            LOGGER.severe("IOException: " + ioe);
        }

        try
        {
            close();
        }
        catch (Exception ignore)
        {
        }
    }

}
