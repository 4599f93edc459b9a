/*
 * Rewrites names by swapping a leading prefix, using a from→to prefix map and its inverse for the
 * other direction. Both maps iterate in descending string order, so where one prefix extends
 * another, such as abc and ab, the longer one is tried first. Only the first matching prefix is
 * replaced. A null name or a name with no matching prefix comes back unchanged.
 */
package hmi.network.mib;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class NameMapper
{
    private final SortedMap<String, String> fromToPrefixMapping = new TreeMap<>((o1, o2) -> o2.compareTo(o1));
    private final SortedMap<String, String> toFromPrefixMapping = new TreeMap<>((o1, o2) -> o2.compareTo(o1));

    public NameMapper(Map<String, String> prefixMapping)
    {
        fromToPrefixMapping.putAll(prefixMapping);
        // Builds the inverse map. If two from-prefixes share one to-prefix, the one iterated last,
        // the smaller from-prefix, wins.
        fromToPrefixMapping.entrySet().forEach(entry -> toFromPrefixMapping.put(entry.getValue(), entry.getKey()));
    }

    /**
     * Without a mapping, every name passes through unchanged.
     */
    public NameMapper()
    {
    }

    public String getTo(String from)
    {
        String to = from;
        if (from != null)
        {
            for (Map.Entry<String, String> entry : fromToPrefixMapping.entrySet())
            {
                if (from.startsWith(entry.getKey()))
                {
                    to = from.replaceFirst(entry.getKey(), entry.getValue());
                    break;
                }
            }
        }
        return to;
    }

    public String getFrom(String to)
    {
        String from = to;
        if (to != null)
        {
            for (Map.Entry<String, String> entry : toFromPrefixMapping.entrySet())
            {
                if (to.startsWith(entry.getKey()))
                {
                    from = to.replaceFirst(entry.getKey(), entry.getValue());
                    break;
                }
            }
        }
        return from;
    }

    /**
     * Swaps the directions of another mapper by delegating to it; its own maps stay empty.
     */
    public static class ReverseNameMapper extends NameMapper
    {
        private final NameMapper source;

        public ReverseNameMapper(final NameMapper source)
        {
            this.source = source;
        }

        @Override
        public String getFrom(final String to)
        {
            return source.getTo(to);
        }

        @Override
        public String getTo(final String from)
        {
            return source.getFrom(from);
        }

    }
}
