package hmi.network.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * MediaRange represents a media range.
 *
 * A media range is either a single media type or a comma separated
 * list of media types
 *
 * A media type is a MIME type paired with an optional quality parameter,
 * separated by a semicoma.
 *
 */
public class MediaRange {
    /**
     * The list keeps parse order until getPreferredMediaTypes sorts it in place.
     */
    private final List<MediaType> mediaTypeList = new ArrayList<MediaType>();

    /**
     * Parses a media range
     * @param mediaRange the actual media range in string format
     * @return new MediaRange object representing the media range
     */
    public static MediaRange parse(String mediaRange) {
        MediaRange mr = new MediaRange();
        // StringTokenizer skips empty tokens, so ",," adds nothing and an empty string gives an
        // empty range.
        StringTokenizer st = new StringTokenizer(mediaRange, ","); //$NON-NLS-1$
        while (st.hasMoreTokens()) {
            mr.mediaTypeList.add(MediaType.parse(st.nextToken()));
        }
        return mr;
    }

    /**
     * Returns the media types sorted by descending quality
     * @return list of media types, each of which with a specific quality
     */
    public List<MediaType> getPreferredMediaTypes() {
        // Sorts the internal list and returns it directly, so changes a caller makes to it affect
        // this range. The sort is stable, so equal qualities keep their parse order.
        Collections.sort(mediaTypeList, new Comparator<MediaType>() {

            @Override
            public int compare(MediaType o1, MediaType o2) {
                return Double.compare(getQuality(o2), getQuality(o1));
            }

        });
        return mediaTypeList;
    }

    private double getQuality(MediaType mt) {
        String paraValue = mt.getParameterValue("q"); //$NON-NLS-1$
        // A null q counts as 1.0. A non-numeric q throws NumberFormatException during sorting.
        return paraValue == null ? 1.0 : Double.parseDouble(paraValue);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (MediaType p : mediaTypeList) {
            sb.append("\n").append(p.toString()); //$NON-NLS-1$
        }
        return sb.toString();
    }
}
