/*
 * Static helpers with no shared state, used by the launcher for byte and certificate display,
 * device login, Swing setup and error text. A hex dump is built line by line, one call each for
 * the offset, hex and character columns, on a shared builder. The login path runs from
 * buildMopsSessionInfo through createSocket, which picks a TLS or plain socket, to an HTTP channel
 * and the MOPS authenticator. The session values it returns are packed into one Base64 string.
 */
package hmi.appletLauncher.utils;

import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.common.os.OSHelper;
import hmi.common.utils.StringUtilities;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.http.HttpConstants;
import hmi.network.http.tunnel.HttpClientChannel;
import hmi.network.mib.table.LoginException;
import hmi.network.sql_lite.MopsClientAuthenticator;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.swing.UIManager;

public class Utils
{
    /**
     * Compares element by element after a length check, so arrays of different lengths are false
     * at once and two empty arrays are true.
     */
    public static boolean equals(byte[] d1, byte[] d2)
    {
        if(d1.length != d2.length)
            return false;
        for(int i=0; i<d2.length; i++)
            if(d1[i] != d2[i])
                return false;
        return true;
    }

    /**
     * Digests the DER encoding of the certificate with the named algorithm, such as "SHA-256". The
     * digest is rendered as colon-separated uppercase hex pairs; an unknown algorithm name throws
     * NoSuchAlgorithmException.
     */
    public static String getFingerprint(String authAlgorithm, X509Certificate cert)
        throws CertificateEncodingException, NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance(authAlgorithm);
        byte[] encoded = cert.getEncoded();
        md.update(encoded);
        return Utils.toHexString(md.digest(), ":");
    }

    public static String toHexString( byte[] data, String sepString )
    {
        char[] hexDigits =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        StringBuilder result = new StringBuilder();

        for( int l = 0; l < data.length; l++ )
        {
            byte b = data[ l ];
            // Masking with 0xf0 before the shift keeps negative bytes in range: byte -1 (0xFF)
            // gives index 15 here and in the low nibble, not a negative index.
            result.append( hexDigits[  ( b & 0xf0 ) >> 4 ] );
            result.append( hexDigits[  b &  0x0f] );
            // The separator goes only between bytes, so {0xAB, 0x01} with ":" gives "AB:01" and an
            // empty array gives "".
            if (l+1 < data.length) result.append(sepString);
        }
        return result.toString();
    }

    private static final String HEXBLOCK_SEP = "  ";

    /**
     * Dumps 16 bytes per line: a hex offset, the hex bytes with a wider gap after the eighth, a
     * tab, then the characters. For example, 20 bytes give lines at "0000" and "0010", and an
     * empty array gives an empty builder.
     */
    public static StringBuilder toFormattedByteArray(byte[] byteArray)
    {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (pos < byteArray.length)
        {
            addBlockNo(sb, pos);

            addHexBlock(sb, pos, byteArray);

            addCharacters(sb, pos, byteArray);

            sb.append("\n");
            // Keeping pos a multiple of 16 is what lets addHexBlock end each line at the next
            // boundary.
            pos += 16;
        }
        return sb;
    }
    /**
     * Writes bytes pos to pos+15, or up to the array end. Values from 0x1b to 0x7f appear as
     * themselves, and all others, including every negative byte, as a dot.
     */
    private static void addCharacters(StringBuilder sb, int pos, byte[] byteArray) throws NumberFormatException
    {
        int startPos = pos;
        while (startPos < byteArray.length)
        {
            if (startPos >= pos + 16) break;
            int value = byteArray[startPos];
            sb.append(value>=0x1b && value<=0x7f? (char) value : ".");
            startPos++;
        }
    }

    private static void addBlockNo(StringBuilder sb, int pos)
    {
        String s = Integer.toHexString(pos);
        // Left-pads the offset to at least four digits; larger offsets stay longer, e.g. 65536
        // gives "10000".
        for (int i=s.length(); i<4; i++) {s = "0"+s;}
        sb.append(s);
        sb.append(": ");
    }

    private static void addHexBlock(StringBuilder sb, int pos, byte[] byteArray)
    {
        int k = pos;
        while (k < byteArray.length)
        {
            // Stops at the next 16-byte boundary after the first byte; since pos is a multiple of
            // 16, that is after 16 bytes.
            if (k != pos && k % 16 == 0) break;
            String s = Integer.toHexString(toUnsigned(byteArray[k])).toUpperCase();
            if (s.length() == 1) sb.append("0");
            sb.append(s).append(" ");
            if (k%16 == 7)
                sb.append(HEXBLOCK_SEP);
            k++;
        }
        int remaingBytes = 0;
        // Only the final line, with 16 or fewer bytes left, gets padding. Each missing byte adds
        // three spaces to match "XX ". The group gap is added when the line stopped before the
        // eighth byte: for example, 5 bytes left give 11 fills plus the gap.
        if (byteArray.length - pos <= 16) remaingBytes = byteArray.length - pos;
        if (remaingBytes != 0)
        {
            int fillBytes = 16 - remaingBytes;
            for (int i=0; i<fillBytes; i++) sb.append("   ");
            if (fillBytes > 8) sb.append(HEXBLOCK_SEP);
            sb.append("   ");
        }
        sb.append("\t");
    }

    private static int toUnsigned(byte b)
    {
        // Maps a signed byte to 0..255, so -1 becomes 255.
        return b < 0 ? b + 256 : b;
    }

    private static Socket connectSocket(InetSocketAddress sockAddr) throws IOException
    {
        Socket s = new Socket();
        // The connect timeout is 5000 ms; an unreachable host fails with an IOException after
        // that.
        s.connect(sockAddr, 5000);
        return s;
    }

    private static Socket connectSSLSocket(InetSocketAddress sockAddr)
            throws NoSuchAlgorithmException, KeyManagementException, IOException
    {
        // the launcher's factory: its DeviceX509TrustManager takes the certificates the user accepted
        SSLSocket s = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket();
        SSLParameters sslParams = s.getSSLParameters();
        // Setting HTTPS endpoint identification makes the handshake check that the server
        // certificate matches the host name. It is set before connecting so it applies once the
        // handshake runs.
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        s.setSSLParameters(sslParams);
        s.connect(sockAddr, 5000);
        return s;
    }

    /**
     * Uses TLS when the URL protocol matches HTTPS, otherwise a plain socket. A URL without a port
     * (getPort returns -1) uses the protocol's standard port. TLS setup errors are wrapped in
     * IOException so callers handle a single type.
     */
    private static Socket createSocket(URL address) throws IOException
    {
        Socket socket = null;
        int port = address.getPort();

        if (HttpConstants.Protocol.HTTPS.isProtocol(address.getProtocol()))
        {
            if(port <= 0)
                port = HttpConstants.Protocol.HTTPS.getStandardPort();
            try
            {
                socket = connectSSLSocket(new InetSocketAddress(address.getHost(), port));
            }
            catch(KeyManagementException | NoSuchAlgorithmException ex)
            {
                throw new IOException(ex);
            }
        }
        else
        {
            if(port <= 0)
                port = HttpConstants.Protocol.HTTP.getStandardPort();
            socket =  connectSocket(new InetSocketAddress(address.getHost(), port));
        }
        return socket;
    }



    /**
     * Logs in to the device and builds the Base64-encoded session info,
     * or returns null if the connection or login fails.
     */
    public static String buildMopsSessionInfo(URL address, String user, String password)
    {
        try
        {
            // Try-with-resources closes the socket once the session string is built or when any
            // step throws.
            try (Socket socket = createSocket(address))
            {
                HttpClientChannel channel = new HttpClientChannel();
                channel.setSocket(socket);
                // getBytes() without a charset encodes the password in the platform default
                // encoding.
                AuthenticationScheme authenticationScheme = new AuthenticationScheme(user, password.getBytes());
                MopsClientAuthenticator mopsClient = new MopsClientAuthenticator(channel, authenticationScheme, AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_TITLE"));
                Map<String, String> map = mopsClient.login();

                // Each key and value is Base64-encoded separately, joined by ':' and the pairs by
                // ','. The whole string is then encoded again, e.g. "username" becomes
                // "dXNlcm5hbWU=". The Base64 alphabet contains neither separator, so the pairs
                // split unambiguously.
                String sessionPart = base64("session-key") + ":" + base64(map.get("session-key"));
                String userPart = base64("username") + ":" + base64(user);
                String authPart = base64("auth-type") + ":" + base64(map.get("authType"));
                String vacmGroupPart = base64("vacmGroupName") + ":" + base64(map.get("role"));

                return base64(sessionPart + "," + userPart + "," + authPart + "," + vacmGroupPart);
            }
        }
        catch (IOException | LoginException e)
        {
        }
        // Reached when socket setup, I/O or login throws; the exception is dropped and the caller
        // sees only null.
        return null;
    }

    private static String base64(String s)
    {
        // The Base64 output is ASCII, so reading it back as UTF-8 gives exactly the encoded
        // characters.
        byte[] bytes = Base64.getEncoder().encode(s.getBytes(StandardCharsets.UTF_8));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * sets the system look and feel on Windows and macOS systems
     */
    public static void setLookAndFeel()
    {
        boolean isWindows = OSHelper.isWindows();

        // On other systems the current look and feel stays. Any Throwable from installing it only
        // prints a message, so startup continues.
        if (isWindows || OSHelper.isMacOs())
        {
            String lnfn = UIManager.getSystemLookAndFeelClassName();
            try
            {
                UIManager.setLookAndFeel(lnfn);
            }
            catch(Throwable ex)
            {
                System.out.println("System Look'n'Feel not available");
            }
        }
    }

    public static String getSigner(X509Certificate cert)
    {
        // Captures the text after the first "O=" up to the next comma, the organization attribute
        // of the subject DN. For example, "CN=dev, O=Example Org, C=DE" gives "Example Org";
        // without a match the full DN is returned.
        Pattern pattern = Pattern.compile("O=([^,]+)");
        Matcher matcher = pattern.matcher(cert.getSubjectDN().getName());
        return matcher.find() ? matcher.group(1) : cert.getSubjectDN().getName();
    }

    public static String toCertInfo(X509Certificate cert)
    {
        StringBuilder buf = new StringBuilder();
        buf.append("Subject: ").append(cert.getSubjectDN().getName());
        buf.append('\n');

        // Dates use the default locale's medium date-time style; the result has three lines:
        // subject, validity range, issuer.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        buf.append("Valid: from ")
                .append(df.format(cert.getNotBefore()))
                .append(" until ")
                .append(df.format(cert.getNotAfter()));

        buf.append('\n');
        buf.append("Issuer: ").append(cert.getIssuerDN().getName());
        return buf.toString();
    }

    public static String toHtmlString(String... list)
    {
        return StringUtilities.toHtmlString(Arrays.asList(list));
    }

    public static String getExcMessage(Throwable ex)
    {
        // Prefers the localized message, then the plain one. A null exception or one without any
        // message gives the fixed text.
        if (ex != null)
        {
            String msg = ex.getLocalizedMessage();
            if (msg != null) return msg;
            msg = ex.getMessage();
            if (msg != null) return msg;
        }
        return "No message available.";
    }


}
