/*
 * Singleton marker value reporting that a requested instance does not exist; it flags itself as an
 * exception class, cannot become an Oid, and orders equal to anything.
 */
package hmi.network.base.asn1;

public class NoSuchInstance extends ASN1Class
{
    public static final NoSuchInstance INSTANCE = new NoSuchInstance();

    private NoSuchInstance()
    {
    }

    @Override
    public String toString()
    {
        return "NoSuchInstance";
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
