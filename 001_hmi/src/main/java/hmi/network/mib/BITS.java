/*
 * Contract for bit positions that have a text form, plus a helper that finds an entry by its text.
 */
package hmi.network.mib;

public interface BITS {

    Integer getPosition();

    String getTextualRepresentation();

    static class BITSUtils {

        public static <T extends BITS> T byTextualRepresentation(final String textualRepresentation,
                BITS[] enumerations) {

            for (BITS b : enumerations) {

                // No match throws IllegalArgumentException, and the cast to T is unchecked.
                if (b.getTextualRepresentation().equals(textualRepresentation)) {
                    return (T) b;
                }

            }
            throw new IllegalArgumentException();
        }

    }
}
