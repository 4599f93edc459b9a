package hmi.network.mib;

/**
 * A GROUP clause of a MODULE-COMPLIANCE module, kept by a Compliance.
 */
public class ComplianceGroup {
}
