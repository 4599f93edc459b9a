package hmi.network.mib;

/**
 * A value lies outside the allowed ranges or sizes; ranges may be null.
 */
public class ValueOutOfRangeException extends Exception {

    public ValueOutOfRangeException(Ranges ranges) {
        // Null ranges give a message without bounds.
        super(ranges == null ? "Value out of range" : "Value out of range: " + ranges);
    }
}
