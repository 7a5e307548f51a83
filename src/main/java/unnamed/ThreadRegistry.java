package unnamed;

import java.util.HashMap;

/**
 *Class for keeping track of threads and manipulating them
 */
public final class ThreadRegistry {

    /** Keeps track of threads mapped by their names */
    public HashMap<String, Thread> threads = new HashMap<String, Thread>();

    /**
     * Register.
     *
     * @param name the name
     * @param thread the thread
     */
    public final void register(String name, Thread thread) {
        // One slot per name. Registering replaces the earlier thread, so interrupt reaches only
        // the latest thread with that name.
        threads.put(name, thread);
    }

    /**
     * Interrupt all.
     */
    public final void interruptAll() {
        for (Thread thread : threads.values()) {
            interruptThread(thread);
        }
    }

    /**
     * Interrupt.
     *
     * @param name the name
     */
    public final void interrupt(String name) {
        Thread t = threads.get(name);
        interruptThread(t);
    }

    /**
     * Interrupts the thread if it is still alive.
     *
     * @param t the thread
     */
    public static void interruptThread(Thread t) {
        // Null and finished threads are skipped, so unknown names and ended threads cause no
        // error.
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
    }
}
