/* Stand-in for the bridge host's interface of the same name. */
package MITI.bridges.bridgelib.session;

public interface Session
{
    void logout();
}
