/*
 * Holds the list of allowed values or sizes for a syntax, each entry being an exact value or an
 * inclusive lower..upper range. A value passes check if it matches any entry. Numbers are compared
 * by their value and OctetStrings by their length. The remaining methods report on the list:
 * whether it has any span, whether it is a single fixed size, its largest bound, and its text in
 * the form 1..4|8.
 */
package hmi.network.mib;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.ASN1Number;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Ranges {

    private List<Range> rangeList;

    public Ranges() {
        rangeList = new ArrayList<Range>();
    }

    public Ranges(Range range) {
        this();
        this.add(range);
    }

    public Ranges(int size) {
        this(new Range(size));
    }

    public List<Range> getUnmodifiableRangeList() {
        return Collections.unmodifiableList(rangeList);
    }

    public void check(ASN1Class value) throws ValueOutOfRangeException {
        // Entries are tried in order and the first match returns. An empty list therefore always
        // throws. With 1..4|8, a 5-byte string fails both entries, while an 8-byte string matches
        // the exact entry.
        for (Range range : rangeList) {
            if (range.isAbsolut()) {
                if (range.hasValue(value)) {
                    return;
                }
            } else {
                if (range.isBetween(value)) {
                    return;
                }
            }
        }
        throw new ValueOutOfRangeException(this);
    }

    ASN1Class adaptSize(ASN1Class value) {
        // For an Integer32 with at least one entry, returns the first entry's lower value. Other
        // values, or an empty list, come back unchanged.
        for (Range range : rangeList) {
            if (value instanceof Integer32) {
                return Integer32.valueOf(range.getValue());
            }
        }
        return value;
    }

    public boolean hasRanges() {
        for (Range r : rangeList) {
            // True as soon as one entry has an upper bound; a list of only exact values gives
            // false.
            if (!r.isAbsolut()) {
                return true;
            }
        }
        return false;
    }

    public final void add(Range range) {
        this.rangeList.add(range);
    }

    public Long getMax() {
        // Stays null for an empty list. Otherwise it is the largest lower or upper bound: for
        // 1..4|8 it starts at 1, rises to 4, then to 8.
        Long maxLength = null;
        for (Range range : rangeList) {
            Long upper = range.getUpperValue();
            if (maxLength == null) {
                maxLength = range.value;
            }
            if (upper == null) {
                if (maxLength.compareTo(range.value) < 0) {
                    maxLength = range.value;
                }
            } else {
                if (maxLength.compareTo(upper) < 0) {
                    maxLength = upper;
                }
            }
        }
        return maxLength;
    }

    public Ranges(Range[] ranges) {
        this();
        for (Range range : ranges) {
            this.add(range);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (rangeList != null) {
            for (Iterator<Range> it = rangeList.iterator(); it.hasNext();) {
                sb.append(it.next().toString());
                if (it.hasNext()) {
                    sb.append("|");
                }
            }
        }

        return sb.toString();
    }

    public boolean hasFixedSize() {
        // Fixed size means exactly one entry and that entry has no upper bound, as in SIZE(4).
        return (rangeList.size() == 1) ? rangeList.get(0).isAbsolut() : false;
    }

    public static class Range {

        /**
         * Lower bound of a span, or the only allowed value when upperValue is null.
         */
        private long value;
        private Long upperValue;

        public Range(long value) {
            this.value = value;
        }

        boolean isAbsolut() {
            return (upperValue == null);
        }

        public long getValue() {
            return value;
        }

        public Long getUpperValue() {
            return upperValue;
        }

        public Range(long lowerValue, long upperValue) {
            this(lowerValue);
            this.setUpperValue(upperValue);
        }

        /**
         * Accepts a null upper bound, which makes the range an exact value.
         */
        public Range(long lowerValue, Long upperValue) {
            this(lowerValue);
            this.upperValue = upperValue;
        }

        public final void setUpperValue(long upperValue) {
            this.upperValue = upperValue;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(Long.toString(value));
            if (upperValue != null) {
                sb.append("..").append(upperValue);
            }

            return sb.toString();
        }

        boolean hasValue(ASN1Class testValue) {
            // Exact match: a number must equal value, and an OctetString's length must equal it.
            // Any other ASN.1 type never matches.
            if (testValue instanceof ASN1Number) {
                long intValue = ((ASN1Number) testValue).longValue();
                return value == intValue;
            } else if (testValue instanceof OctetString) {
                OctetString octetString = (OctetString) testValue;
                return value == octetString.getLength();
            } else {
                return false;
            }
        }

        boolean isBetween(ASN1Class testValue) throws ValueOutOfRangeException {
            // Bounds are inclusive, so 1..4 accepts 1 and 4. Types other than numbers and
            // OctetStrings, and ranges without an upper bound, return true.
            if (testValue instanceof ASN1Number) {
                long intValue = ((ASN1Number) testValue).longValue();
                if (upperValue != null) {
                    if (value > intValue || intValue > upperValue) {
                        return false;
                    }
                }
            } else if (testValue instanceof OctetString) {
                OctetString octetString = (OctetString) testValue;
                if (upperValue != null) {
                    if (value > octetString.getLength() || octetString.getLength() > upperValue.intValue()) {
                        return false;
                    }
                }
            }

            return true;
        }
    }
}
