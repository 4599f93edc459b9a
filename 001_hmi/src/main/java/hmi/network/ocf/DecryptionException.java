package hmi.network.ocf;

/**
 * Thrown when an encrypted OCF file cannot be decrypted. Unchecked, since the parser reads values
 * in methods that declare no exceptions.
 */
public class DecryptionException extends RuntimeException {

    public enum Type {
        GENERIC, WRONG_PASSWORD
    }

    private final Type type;

    public DecryptionException(Type type, Throwable cause) {
        // The message names only the type; the cause keeps the detail of the failure.
        super(type == Type.WRONG_PASSWORD ? "wrong password" : "decryption failed", cause);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
