/*
 * Adds HTTP Basic authentication to outgoing MibMessage requests: before each request it sets the
 * authorization header to "Basic " followed by the Base64 form of "user:password". The constructor
 * rejects a null, empty or all-whitespace user name.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.http.HttpMessage;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.MibMessage;

import java.util.Base64;

public class BasicClientAuthenticator extends ClientChannel.SessionHandler {

    protected final AuthenticationScheme authenticationScheme;

    private final static String BASIC_SCHEME = "Basic";

    public BasicClientAuthenticator(AuthenticationScheme authenticationScheme) {
        if (authenticationScheme.getUserName() == null || authenticationScheme.getUserName().trim().length() == 0) {
            throw new IllegalArgumentException("username cannot be null or emtpy");
        }
        this.authenticationScheme = authenticationScheme;
    }

    @GwtIncompatible
    @Override
    public void preRequest(MibMessage mibMsg) {
        // Credentials are turned into bytes with the platform default charset; the
        // GWT-incompatible Base64 step stays here, while the protected overload takes credentials
        // already encoded.
        preRequest(mibMsg, Base64.getEncoder().encodeToString((authenticationScheme.getUserName() + ":" + new String(authenticationScheme.getPassword())).getBytes()));
    }

    /**
     * The message must be an HttpMessage, or the cast throws ClassCastException.
     */
    protected final void preRequest(MibMessage mibMsg, String encodedCredentials) {
        ((HttpMessage) mibMsg).setRequestProperty("authorization", BASIC_SCHEME + " " + encodedCredentials);
    }

}
