/*
 * Parses a DISPLAY-HINT string into a DisplayHint.OctetString or DisplayHint.Number model. ReInit
 * reads the whole Reader into the static hint, trimmed, and sets pos back to 0. The parse methods
 * then move pos through hint with next and parseDecimal, so every instance shares one input and
 * each parse must follow its own ReInit. Grammar errors become ParseException carrying the hint
 * text.
 */
package hmi.network.mib.displayHint;

import java.io.IOException;
import java.io.Reader;

/**
 * Parser of RFC 2579 DISPLAY-HINTs. Like a static JavaCC parser it keeps one input, which
 * ReInit replaces; DisplayHint serializes the calls.
 */
public class DisplayHintParser {

    private static String hint;
    private static int pos;

    public DisplayHintParser(Reader stream) {
        ReInit(stream);
    }

    public static void ReInit(Reader stream) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int c; (c = stream.read()) != -1;) {
                sb.append((char) c);
            }
        } catch (IOException ex) {
            // An IOException from the Reader is rethrown unchecked, so neither the constructor nor
            // ReInit declares an exception.
            throw new IllegalStateException(ex);
        }
        hint = sb.toString().trim();
        pos = 0;
    }

    /**
     * octet-format: one or more of [*]length format [separator [terminator]], e.g. "255a" or "1x:".
     */
    public static DisplayHint.OctetString parseOctetStringFormat() throws ParseException {
        DisplayHint.OctetString result = new DisplayHint.OctetString();
        int spec = 0;
        do {
            // The optional '*' is consumed before parseDecimal, because parseDecimal requires a
            // digit at pos.
            boolean repeat = pos < hint.length() && hint.charAt(pos) == '*';
            if (repeat) {
                pos++;
            }
            result.setNumber(spec, parseDecimal());
            result.setFormat(spec, octetFormat(next()));
            // For "1x:" the loop reads length 1 and format 'x'. ':' then counts as a separator
            // because it is neither '*' nor a digit, so spec 0 gets sepChar ":" and pos reaches
            // the end.
            if (isSeparator()) {
                result.setSepChar(spec, String.valueOf(next()));
                if (repeat && isSeparator()) {
                    // the repeat terminator has no place in the model; it is read and dropped
                    pos++;
                }
            }
            spec++;
        } while (pos < hint.length());
        return result;
    }

    /**
     * number-format: a format letter, for 'd' optionally followed by "-" and the decimal places.
     */
    public static DisplayHint.Number parseNumberFormat() throws ParseException {
        DisplayHint.Number result = new DisplayHint.Number();
        char c = next();
        try {
            result.setFormat(DisplayHint.Number.Format.fromValue(c));
        } catch (IllegalArgumentException ex) {
            throw new ParseException("Invalid number format '" + c + "' in: " + hint);
        }
        // For "d-2" this reads '-' and then 2 decimal places; a bare "d" stops here without
        // decimal places.
        if (c == 'd' && pos < hint.length()) {
            if (next() != '-') {
                throw new ParseException("'-' expected in: " + hint);
            }
            result.setDecimalPlaces(parseDecimal());
        }
        if (pos < hint.length()) {
            throw new ParseException("Unexpected text in: " + hint);
        }
        return result;
    }

    private static DisplayHint.OctetString.Format octetFormat(char c) throws ParseException {
        for (DisplayHint.OctetString.Format format : DisplayHint.OctetString.Format.values()) {
            // Compares c with the first character of each Format's toString; the first match in
            // declaration order wins.
            if (format.toString().charAt(0) == c) {
                return format;
            }
        }
        throw new ParseException("Invalid octet format '" + c + "' in: " + hint);
    }

    private static boolean isSeparator() {
        return pos < hint.length() && hint.charAt(pos) != '*' && !Character.isDigit(hint.charAt(pos));
    }

    private static int parseDecimal() throws ParseException {
        int start = pos;
        while (pos < hint.length() && Character.isDigit(hint.charAt(pos))) {
            pos++;
        }
        if (start == pos) {
            throw new ParseException("Number expected at " + start + " in: " + hint);
        }
        // A digit run beyond int range makes Integer.parseInt throw NumberFormatException, not
        // ParseException.
        return Integer.parseInt(hint.substring(start, pos));
    }

    private static char next() throws ParseException {
        if (pos >= hint.length()) {
            throw new ParseException("Unexpected end of: " + hint);
        }
        return hint.charAt(pos++);
    }
}
