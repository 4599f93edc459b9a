package hmi.network.table.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.http.HttpMessage;
import hmi.network.http.tunnel.Authenticator;
import hmi.network.http.tunnel.ConnectionInfo;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper to support SNMP over HTTP (simulate login page).
 * This is a very basic helper which is mainly useful during developer tests.
 * Usefull for developer testing to allow snmp over http with no real authentication...
 */
@GwtIncompatible
public class SnmpOverHttpServerAuthenticator implements Authenticator
{
    /**
     * Logger shared by the HTTP tunnel server side, so login handling shows up together with
     * channel logging.
     */
    private static final Logger LOGGER = Logger.getLogger( "network.http-tunnel.server" );
    private static final String LOGIN_URI = "/base/hmlogin_snmp.html";

    /**
     * Echoed into every login response body; both stay empty unless the setters are called before
     * a login arrives.
     */
    private String deviceType = "";
    private String deviceVersion = "";

    /**
     * Package-private; SnmpServer creates a fresh instance for each accepted HTTP connection.
     */
    SnmpOverHttpServerAuthenticator()
    {
    }

    @Override
    public void stop()
    {
        //nothing to do
    }

    /**
     * processes the given {@link HttpMessage}.
     * <br>
     * shall return {@link ProcessResponse#buildProcessed HttpMessage} when the handled messages was a login message.
     * If {@link ProcessResponse#isProcessed() is Processed} and {@link ProcessResponse#getResponse() Response != null} then
     * response shall be send to the client.
     * <br>
     * shall return {@link ProcessResponse#buildUnprocessed() unprocessed HttpMessage} in all other cases. 
     * @param receivedMsg {@link HttpMessage}
     * @return .
     * @throws IOException .
     */
    @Override
    public ProcessResponse process( HttpMessage receivedMsg ) throws IOException
    {
        // Only the login page is answered here; every other URI, including the SNMP tunnel URI, is
        // returned unprocessed so the channel handles it.
        switch( receivedMsg.getRequestURI() )
        {
            case LOGIN_URI:
                String[] authParameter = getAuthParameter( receivedMsg.getContent() );
                return ProcessResponse.buildProcessed( performProprietaryLogin( authParameter[0], authParameter[1] ) );
            default:
                return ProcessResponse.buildUnprocessed();
        }
    }
    
    public void setDeviceType( String deviceType )
    {
        this.deviceType = deviceType;
    }

    public void setDeviceVersion( String deviceVersion )
    {
        this.deviceVersion = deviceVersion;
    }
    
    private boolean isAccessAllowed( String user, String password )
    {
        return true;
    }
    

    /**
     * Both outcomes are sent with HTTP 200; whether access was granted is carried only in the
     * ConnectionInfo body.
     */
    private HttpMessage performProprietaryLogin( String user, String password ) throws IOException
    {
        boolean accessAllowed = isAccessAllowed( user, password );
        if( accessAllowed )
        {
            LOGGER.log( Level.FINEST, "Send proprietary login ok Message" );
            return buildOkMessage( ConnectionInfo.createAccessAllowed( 
                                   new XmlJavaDocHelper(), 
                                   deviceType, 
                                   deviceVersion, 
                                   user, 
                                   1, 
                                   SNMP_FRAMEWORK_MIB.SnmpSecurityLevel.AUTH_PRIV, 
                                   false )
                                               .build()
                                               .getBytes() );
        }
        else
        {
            LOGGER.log( Level.FINEST, "Send proprietary access denied message" );
            return buildOkMessage( ConnectionInfo.createAccessNotAllowed(new XmlJavaDocHelper(), deviceType, deviceVersion )
                                                 .build()
                                                 .getBytes() );
        }
    }

    private HttpMessage buildOkMessage( byte[] content )
    {
        HttpMessage msg = HttpMessage.buildResponseMessage( HttpMessage.StatusCode.ST_SUCCESS_OK );
        msg.setRequestProperty( "Server", "Demo WebServer for WebIf-Test" );
        msg.setContent( content );
        return msg;
    }

    /**
     * FORMAT: "username=" + userName + "&" + "password=" + password + "&" + "role=" + role.
     * The role part is optional.
     */
    private String[] getAuthParameter( byte[] content )
    {
        // new String uses the platform default charset to turn the body into text.
        String authorizationInfo = new String( content );
        int sepIndex = authorizationInfo.indexOf( "&" );
        // Splitting happens before URL-decoding, so a %26 inside a value is not taken as a
        // separator. Example: "username=ab&password=x%26y" gives sepIndex 11, user "ab" from
        // indexes 9 to 11, and the password read from index 21 decodes to "x&y".
        String username = urlDecode( authorizationInfo.substring( "username=".length(), sepIndex ) );           
        String password = urlDecode( authorizationInfo.substring( sepIndex + 1 + "password=".length() ) );
        String role = null;
        sepIndex = authorizationInfo.indexOf( "&", sepIndex + 1 );
        if( sepIndex != -1 )
        {
            role = urlDecode( authorizationInfo.substring( sepIndex + 1 ).substring( "role=".length() ) );
        }
        // Only user and role are logged, never the password; the role is parsed for this log line
        // alone and is not returned.
        LOGGER.log( Level.FINER, "getAuthParameter: Credentials(user/role): {0}/{1}",
            new Object[]{username, role} );
        // Index 0 is the user and index 1 the password, matching how process() reads them.
        return new String[]{username, password};
    }

    private static String urlDecode( String source )
    {
        try
        {
            // Every JVM supports UTF-8, so the catch below is not reached in practice; it only
            // satisfies the checked exception.
            return URLDecoder.decode( source, "UTF-8" );
        }
        catch( UnsupportedEncodingException ex )
        {
            throw new RuntimeException( ex );
        }
    }

    @Override
    public List<String> getRequestURIs()
    {
        // Both URIs are routed to this authenticator, although process() answers only the login
        // one.
        return Arrays.asList( LOGIN_URI, SnmpOverHttpConstants.URI );
    }    
}
