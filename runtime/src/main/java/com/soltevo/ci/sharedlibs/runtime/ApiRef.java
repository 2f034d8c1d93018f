/*
 * Holds one lazily built instance of an interface, which callers share through get(). init
 * validates and records the implementing class, get creates the instance on first use with
 * double-checked locking over the volatile fields, and clear closes the instance and resets both
 * fields. Calls must go init, then get; get with no class set, including after clear, throws
 * IllegalStateException.
 */
package com.soltevo.ci.sharedlibs.runtime;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lazily created singleton instance of an interface, backed by a concrete class with a public no-argument
 * constructor.
 */
public class ApiRef<T> {
  private static final Logger logger = LogManager.getLogger();

  private final Class<T> interfaceClass;
  private volatile Class<? extends T> concreteClass = null;

  private volatile T instance = null;

  public ApiRef(Class<T> interfaceClass) {
    checkArgument(interfaceClass != null, "Undefined interface class");
    checkArgument(interfaceClass.isInterface(), "Not an interface");

    this.interfaceClass = interfaceClass;
  }

  public void init(Class<? extends T> concreteClass) {
    // Calling init again with the class already set returns early, as does passing null while none
    // is set; a different class after one is set fails the checkState below.
    if (concreteClass == this.concreteClass) {
      return;
    }

    checkState(this.concreteClass == null, "Concrete class already defined: %s", concreteClass);
    checkArgument(concreteClass != null, "Undefined concrete class");
    checkArgument(interfaceClass.isAssignableFrom(concreteClass), "Class %s does not implement %s", concreteClass.getName(), interfaceClass.getName());

    try {
      // Looking up the constructor here makes a class without a public no-argument constructor
      // fail at init rather than at the first get.
      concreteClass.getConstructor();
    } catch (NoSuchMethodException e) {
      throw new IllegalArgumentException("Concrete class " + concreteClass.getName() + " is missing a public no-argument constructor", e);
    }

    this.concreteClass = concreteClass;
  }

  public T get() {
    // Reads the volatile field once into a local, so once the instance exists the fast path
    // returns without locking.
    T instance = this.instance;
    if (instance == null) {
      synchronized (this) {
        // Re-read under the lock because another thread may have created the instance while this
        // one waited.
        instance = this.instance;
        if (instance == null) {
          checkState(concreteClass != null, "Undefined concrete class of type %s", interfaceClass.getName());
          try {
            Constructor<?> constructor = concreteClass.getConstructor();
            instance = interfaceClass.cast(constructor.newInstance());
            this.instance = instance;
            logger.info("Initialized {} with an instance of {}", interfaceClass.getName(), concreteClass.getName());
          } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Also covers exceptions thrown by the constructor itself, which arrive wrapped in
            // InvocationTargetException.
            throw new AssertionError("Failed to instantiate " + concreteClass.getName(), e);
          }
        }
      }
    }
    return instance;
  }

  /**
   * Close failures are logged, not thrown. The finally block always resets both fields, so init
   * may take a new class. Holds the lock, so it never clears an instance that get() is creating.
   */
  public synchronized void clear() {
    try {
      T instance = this.instance;
      // A null instance fails instanceof, so clear before any get skips closing.
      if (instance instanceof AutoCloseable) {
        try {
          ((AutoCloseable) instance).close();
        } catch (Throwable t) {
          logger.warn("Failed to close " + instance.getClass().getName() + ": " + t.getMessage(), t);
        }
      }
    } finally {
      this.concreteClass = null;
      this.instance = null;
    }
  }

}
