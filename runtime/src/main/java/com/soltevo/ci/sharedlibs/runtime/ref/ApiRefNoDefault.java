package com.soltevo.ci.sharedlibs.runtime.ref;

import com.google.common.base.Preconditions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Interface reference that does not have a default implementation.
 * The concrete class must be registered before {@link #get()} is invoked.  Once registered,
 * it cannot be changed until {@link #clear()} is called.
 *
 * The impl's lifetime may be reset.
 */
public class ApiRefNoDefault<T> {
    private static final Logger logger = LogManager.getLogger();
    private final Class<T> interfaceClass;
    /**
     * Both fields are volatile so get() can read them without taking the lock.
     */
    private volatile Class<? extends T> concreteClass = null;
    private volatile T instance = null;

    /**
     * Instantiates a new instance.
     * @param interfaceClass Interface class
     */
    public ApiRefNoDefault(Class<T> interfaceClass) {
        Preconditions.checkArgument(interfaceClass != null, "Undefined interface class");
        Preconditions.checkArgument(interfaceClass.isInterface(), "Not an interface");
        this.interfaceClass = interfaceClass;
    }

    /**
     * Registers the concrete class.  It may be called multiple times with the same class; however, if it
     * is called with a different class, a {@link IllegalStateException} is thrown.
     * @param concreteClass Concrete class for interface associated with this instance
     */
    public void init(Class<? extends T> concreteClass) {
        // Registering the same class again returns without effect, and so does null while nothing
        // is registered.
        if (concreteClass == this.concreteClass) {
            return;
        }

        // Switching to a different class requires clear() first.
        Preconditions.checkState(this.concreteClass == null,
                "Concrete class already defined: %s", concreteClass);

        ApiRefUtils.validateConcreteClass(interfaceClass, concreteClass);
        this.concreteClass = concreteClass;
    }

    /**
     * Returns the interface instance.
     * @return  Instance or throws if invalid state
     * @throws  IllegalStateException If no concrete class is currently defined
     * @throws  AssertionError If the concrete class fails to construct a new instance
     */
    public T get() {
        // Double-checked locking: once an instance exists, the volatile read skips the lock. The
        // second read inside the lock keeps racing threads from creating two instances.
        T instance = this.instance;
        if (instance == null) {

            // obtain the instance
            synchronized (this) {
                instance = this.instance;
                if (instance == null) {
                    Class<? extends T> concreteClass = this.concreteClass;
                    Preconditions.checkState(concreteClass != null,
                            "Undefined concrete class of type %s", interfaceClass.getName());
                    // Construction is lazy, so constructor failures surface at the first get(),
                    // not at init().
                    instance = ApiRefUtils.createInstance(interfaceClass, concreteClass);
                    this.instance = instance;
                }
            }
        }
        return instance;
    }

    /**
     * Clears the current instance and the current concrete class, closing the instance if appropriate.
     * This may be useful for cleaning up in test contexts.
     */
    public void clear() {
        // The old instance is taken and nulled under the lock, so it is never one that get() is
        // still creating, and is closed after the lock is released, so a slow close does not block get().
        T instance;
        synchronized (this) {
            instance = this.instance;
            this.instance = null;
            this.concreteClass = null;
        }
        ApiRefUtils.close(interfaceClass, instance);
    }
}
