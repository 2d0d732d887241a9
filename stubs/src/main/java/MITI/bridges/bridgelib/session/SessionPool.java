/* Stand-in for the bridge host's class of the same name. */
package MITI.bridges.bridgelib.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds each session to one thread at a time. A session whose thread has ended is free again.
 */
public class SessionPool<T extends Session>
{
    private final List<T> sessions = new ArrayList<T>();
    private final Map<T, Thread> bindings = new HashMap<T, Thread>();

    public synchronized void addSession(T session)
    {
        this.sessions.add(session);
    }

    /**
     * The session bound to the calling thread, else a free one bound to it now; null when none
     * is free.
     */
    public synchronized T getSession()
    {
        Thread current = Thread.currentThread();
        T free = null;
        for (T session : this.sessions) {
            Thread owner = this.bindings.get(session);
            if (owner == current) {
                return session;
            }
            if ((free == null) && ((owner == null) || !owner.isAlive())) {
                free = session;
            }
        }
        if (free != null) {
            this.bindings.put(free, current);
        }
        return free;
    }

    public synchronized void unbindSessions()
    {
        this.bindings.clear();
    }

    public synchronized void CloseAll()
    {
        for (T session : this.sessions) {
            session.logout();
        }
        this.bindings.clear();
    }
}
