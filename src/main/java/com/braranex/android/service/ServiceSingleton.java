/*
 * Lazily creates and caches one instance of a service class per holder, using the class's
 * no-argument constructor on the first get(). Each holder registers with ServiceManager when
 * constructed. When a broadcast ClearEvent appears in the holder's clearEvents array, the cached
 * instance is cleared and the next get() builds a fresh one. set() injects an instance instead of
 * building one.
 */
package com.braranex.android.service;

/**
 * Manages the lifecycle of individual services.
 */
public class ServiceSingleton<T> {

    private T instance;
    private Class<T> type;
    private ClearEvent[] clearEvents;
    public ServiceSingleton(Class<T> type, ClearEvent[] clearEvents)
    {
        this.type = type;
        ServiceManager.register(this);
        this.clearEvents = clearEvents;
    }
    /**
     * Without a class, get() on an empty holder throws, so an instance must be supplied through
     * set().
     */
    public ServiceSingleton(ClearEvent[] clearEvents)
    {
        this(null,clearEvents);

    }

    /**
     * Creates on first use, and again after any clear.
     */
    public T get()
    {
        if (instance == null)
        {
            instance = create();
        }
        return instance;
    }

    public T getInstance() { return get(); }

    public void setInstance(T instance) { set(instance); }

    protected T peek() {
        return instance;
    }
    public T create()
    {
        if (type == null)
        {
            throw new IllegalStateException("Service class not available");
        }
        T object;
        try
        {
            // Needs a no-argument constructor the caller can access. Any Throwable is wrapped in
            // an IllegalStateException that keeps the cause.
            object = type.newInstance();
        }
        catch (Throwable e)
        {
            IllegalStateException t = new IllegalStateException("Unable to create instance of " + type.getName());
            t.initCause(e);
            throw t;
        }
        return object;
    }

    /**
     * Called when a ClearEvent occurs; clears the instance if the event is one of this service's clear events.
     */
    public void onClearEvent(ClearEvent clearEvent)
    {
        // Checks every entry, so listing an event twice just clears twice.
        for (int i = 0; i < clearEvents.length; i++)
        {
            if (clearEvents[i] == clearEvent)
            {
                clear();
            }
        }
    }

    public void clear()
    {
        instance = null;
    }

    public boolean isCleared()
    {
        return instance == null;
    }

    /**
     * Returns true if there is an instance
     */
    public boolean isSet()
    {
        return !isCleared();
    }

    public void set(T instance)
    {
        clear();
        this.instance = instance;
    }

    /**
     * Events on which service instances may be cleared.
     */
    public static enum ClearEvent
    {
        CLEARALL, LOGOUT, PRELOGIN;

    }

    /**
     * Preset subscriptions, each including CLEARALL, so ServiceManager.clearAll clears every
     * holder built with them.
     */
    public static final ClearEvent[] clearAllEvents = { ClearEvent.CLEARALL };
    public static final ClearEvent[] logoutEvents = { ClearEvent.CLEARALL, ClearEvent.LOGOUT };
    public static final ClearEvent[] preloginEvents = { ClearEvent.CLEARALL, ClearEvent.PRELOGIN };
    public static final ClearEvent[] logoutPreloginEvents = { ClearEvent.CLEARALL, ClearEvent.PRELOGIN, ClearEvent.LOGOUT };


}
