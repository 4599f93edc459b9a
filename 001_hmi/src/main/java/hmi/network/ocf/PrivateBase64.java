package hmi.network.ocf;

import java.util.Base64;

/**
 * The Base64 codec of the OCF file format, for the encrypted MibData and the CompressedData. The
 * text may be broken into lines.
 */
public class PrivateBase64 {

    private PrivateBase64() {
    }

    public static byte[] decode(String data) {
        // The MIME decoder skips line breaks and any other characters outside the Base64 alphabet.
        return Base64.getMimeDecoder().decode(data);
    }

    public static byte[] decode(byte[] data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
