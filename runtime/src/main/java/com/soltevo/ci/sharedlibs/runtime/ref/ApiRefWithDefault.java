package com.soltevo.ci.sharedlibs.runtime.ref;

import com.google.common.base.Preconditions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Interface reference that has a default implementation but can be overridden.
 * The impl's lifetime may be reset.
 */
public class ApiRefWithDefault<T> {
    private static final Logger logger = LogManager.getLogger();
    private final Class<T> interfaceClass;
    private final Class<? extends T> concreteClassDefault;
    private volatile Class<? extends T> concreteClassOverride = null;
    private volatile T instance = null;

    /**
     * Instantiates a new instance.
     * @param interfaceClass Interface class
     * @param concreteClassDefault Default impl
     */
    public ApiRefWithDefault(Class<T> interfaceClass, Class<? extends T> concreteClassDefault) {
        Preconditions.checkArgument(interfaceClass != null, "Undefined interface class");
        Preconditions.checkArgument(interfaceClass.isInterface(), "Not an interface");
        // The default is validated at construction, so a bad default fails when the holder is
        // built rather than at the first get().
        ApiRefUtils.validateConcreteClass(interfaceClass, concreteClassDefault);
        this.interfaceClass = interfaceClass;
        this.concreteClassDefault = concreteClassDefault;
    }

    /**
     * Returns the interface instance.
     * @return  Instance
     * @throws  AssertionError If the concrete class fails to construct a new instance
     */
    public T get() {
        T instance = this.instance;
        if (instance == null) {
            // obtain the instance
            synchronized (this) {
                instance = this.instance;
                if (instance == null) {
                    // The override is read under the lock. It is used when set, otherwise the
                    // default is used.
                    instance = ApiRefUtils.createInstance(interfaceClass, concreteClassOverride != null
                            ? concreteClassOverride : concreteClassDefault);
                    this.instance = instance;
                }
            }
        }
        return instance;
    }

    /**
     * Override the default impl with the specified concrete class and resets the underlying instance
     * so that a new instance of the concrete class will be used on the next request when {@link #get()}
     * is called.
     *
     * @param concreteClassOverride Override impl
     */
    public void override(Class<? extends T> concreteClassOverride) {
        // Validation happens before clearing, so an invalid class leaves the current instance and
        // override intact.
        ApiRefUtils.validateConcreteClass(interfaceClass, concreteClassOverride);
        // The override is set before clearing, so a get() that runs after the clear builds it.
        this.concreteClassOverride = concreteClassOverride;
        clear();
    }

    /**
     * Reset the underlying instance, which effectively clears out the current instance by closing if
     * appropriate.  Additionally, any override is cleared.
     *
     * As such, if a new instance should be created via the default impl rather than the overridden impl,
     * then reset should be called prior to the {@link #get()} call to create a new instance.
     */
    public void reset() {
        // The override is removed before clearing, so the next get() builds the default class.
        this.concreteClassOverride = null;
        clear();
    }

    private void clear() {
        // The old instance is taken and nulled under the lock, so it is never one that get() is
        // still creating, and is closed outside the lock. A later get() creates a fresh instance.
        T instance;
        synchronized (this) {
            instance = this.instance;
            this.instance = null;
        }

        ApiRefUtils.close(interfaceClass, instance);
    }
}
