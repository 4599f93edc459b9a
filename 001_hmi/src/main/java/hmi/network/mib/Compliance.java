/*
 * Holds a single ComplianceGroup, which stays null until setComplianceGroup is called.
 */
package hmi.network.mib;

public class Compliance {

    private ComplianceGroup complianceGroup;

    public void setComplianceGroup(ComplianceGroup complianceGroup) {
        this.complianceGroup = complianceGroup;
    }

    /**
     * @return the complianceGroup
     */
    public ComplianceGroup getComplianceGroup() {
        return complianceGroup;
    }

}
