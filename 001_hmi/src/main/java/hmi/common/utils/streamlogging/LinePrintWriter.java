package hmi.common.utils.streamlogging;

/**
 * Receives each line from CollectingStreamLogger without its trailing newline.
 */
public interface LinePrintWriter
{
    /**
     * Print a line
     * @param line the line
     */
    public void println(String line);
}
