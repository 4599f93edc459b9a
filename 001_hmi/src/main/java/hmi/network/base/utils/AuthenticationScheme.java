package hmi.network.base.utils;

/**
 * User name and password for a login.
 */
public class AuthenticationScheme {

    private final String userName;
    private final byte[] password;

    public AuthenticationScheme(String userName, byte[] password) {
        this.userName = userName;
        // The array is stored as given, so later changes by the caller show here.
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public byte[] getPassword() {
        // Returns the stored array itself, not a copy.
        return password;
    }

    /**
     * A user/password scheme carries no session key, so the caller logs in.
     */
    public String getSessionKey() {
        return null;
    }
}
