/* Stand-in for the BI server's web service proxy of the same name. */
package oracle.bi11.soa.proxy;

public enum ItemInfoType
{
    Folder, Object, Link, Missing, NoAccess
}
