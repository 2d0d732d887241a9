/* Stand-in for the bridge host's metadata class of the same name. */
package MITI.sdk;

public class MIROlapSchema extends MIRDataPackage
{
}
