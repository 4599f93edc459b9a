package hmi.appletLauncher.exceptions;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * A server certificate that the user did not accept, with the reasons it was not trusted.
 */
public class CertificateReasonException extends CertificateException
{
    private boolean hostCheckFail;
    private boolean selfsigned;
    private boolean unknownCA;
    private X509Certificate[] certificateChain;

    public void setHostCheckFail(boolean hostCheckFail)
    {
        this.hostCheckFail = hostCheckFail;
    }

    public void setSelfsigend(boolean selfsigned)
    {
        this.selfsigned = selfsigned;
    }

    public void setUnknownCA(boolean unknownCA)
    {
        this.unknownCA = unknownCA;
    }

    public void setCertificateChain(X509Certificate[] certificateChain)
    {
        this.certificateChain = certificateChain;
    }

    /**
     * Names the reasons, e.g. "Certificate not accepted: self-signed, host name mismatch", and the
     * certificate's subject.
     */
    @Override
    public String getMessage()
    {
        StringBuilder sb = new StringBuilder("Certificate not accepted:");
        // Reasons are listed in this fixed order, whatever order the setters ran in, and each
        // keeps its trailing comma.
        if (selfsigned) sb.append(" self-signed,");
        if (unknownCA) sb.append(" unknown CA,");
        if (hostCheckFail) sb.append(" host name mismatch,");
        // Only the first certificate of the chain is named, in RFC 2253 form. A null or empty
        // chain adds nothing.
        if (certificateChain != null && certificateChain.length > 0)
            sb.append(" ").append(certificateChain[0].getSubjectX500Principal().getName());
        return sb.toString();
    }
}
