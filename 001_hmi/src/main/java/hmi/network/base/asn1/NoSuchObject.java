/*
 * Singleton marker value reporting that a requested object does not exist; it flags itself as an
 * exception class, cannot become an Oid, and orders equal to anything.
 */
package hmi.network.base.asn1;

public class NoSuchObject extends ASN1Class
{
    public static final NoSuchObject INSTANCE = new NoSuchObject();

    private NoSuchObject()
    {
    }

    @Override
    public String toString()
    {
        return "NoSuchObject";
    }

    @Override
    public boolean isExceptionClass()
    {
        return true;
    }

    @Override
    public Oid toOid(boolean withLengthField) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
