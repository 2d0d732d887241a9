/* Stand-in for the bridge host's class of the same name. */
package MITI.bridges.concurrent;

import java.util.concurrent.Callable;

/**
 * A unit of work for MIRThreadPoolManager; call() sets whether it succeeded.
 */
public abstract class Task implements Callable<Boolean>
{
    protected boolean successful = false;

    @Override
    public abstract Boolean call();

    public boolean isSuccessful()
    {
        return this.successful;
    }
}
