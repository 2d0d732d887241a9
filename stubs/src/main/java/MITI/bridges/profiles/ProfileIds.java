/* Stand-in for the bridge host's profile ids. */
package MITI.bridges.profiles;

public interface ProfileIds
{
    String ORACLE_BUSINESS_INTELLIGENCE__WEB_CATALOG = "OracleBusinessIntelligence.WebCatalog";
    String ORACLE_BUSINESS_INTELLIGENCE__CONNECTION = "OracleBusinessIntelligence.Connection";
    String ORACLE_BUSINESS_INTELLIGENCE__XSA_CONNECTION = "OracleBusinessIntelligence.XsaConnection";
}
