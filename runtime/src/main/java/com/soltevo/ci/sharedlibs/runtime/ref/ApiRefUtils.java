/*
 * Reflection helpers shared by the interface-reference holders: validateConcreteClass checks a
 * class when it is registered, createInstance later builds it through its parameterless
 * constructor, and close disposes of a discarded instance. Validation and creation both look up
 * the constructor through getNoArgConstructor, so a class that passes registration is found by the
 * same rule when it is instantiated. Creation failures are rethrown as AssertionError and close
 * failures are only logged, so callers never handle checked reflection exceptions.
 */
package com.soltevo.ci.sharedlibs.runtime.ref;

import com.google.common.base.Preconditions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ApiRefUtils {
    private static final Logger logger = LogManager.getLogger();

    private ApiRefUtils() {}

    static Constructor<?> getNoArgConstructor(Class<?> cls) throws NoSuchMethodException {
        // getDeclaredConstructors includes private constructors, so a private no-arg constructor
        // qualifies here; createInstance then calls setAccessible to reach it.
        return Arrays.stream(cls.getDeclaredConstructors())
                .filter(ctr -> ctr.getParameterCount() == 0)
                .findAny()
                .orElseThrow(() -> new NoSuchMethodException(
                        "Class " + cls.getName() + " is missing a no-argument constructor"
                ));
    }

    static <T> void validateConcreteClass(Class<T> interfaceClass, Class<? extends T> concreteClass) {
        Preconditions.checkArgument(concreteClass != null, "Undefined concrete class");
        Preconditions.checkArgument(interfaceClass.isAssignableFrom(concreteClass),
                "Class %s does not implement %s", concreteClass.getName(), interfaceClass.getName());

        // check for no-arg constructor
        try {
            getNoArgConstructor(concreteClass);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Concrete class " + concreteClass.getName() +
                    " is missing a no-argument constructor", e);
        }
    }

    static <T> T createInstance(Class<T> interfaceClass, Class<? extends T> concreteClass) {
        try {
            Constructor<?> constructor = getNoArgConstructor(concreteClass);
            constructor.setAccessible(true);
            T instance = interfaceClass.cast(constructor.newInstance());
            logger.info("Created instance of {} implemented by {}",
                    interfaceClass.getName(),
                    concreteClass.getName()
            );
            return instance;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException |
                NoSuchMethodException e) {
            throw new AssertionError("Failed to instantiate " + concreteClass.getName(), e);
        }
    }

    static <T>void close(Class<T> interfaceClass, T instance) {
        if (instance instanceof AutoCloseable) {
            try {
                ((AutoCloseable)instance).close();
            } catch (Throwable t) {
                // Any Throwable from close, including an Error, is caught and logged, so clearing
                // a reference always completes.
                logger.warn("Failed to close " + instance.getClass().getName() + ": " + t.getMessage(), t);
            }
        }
        // A null instance, meaning nothing was ever created, is skipped silently, while a
        // non-closeable instance is still logged as discarded.
        if (instance != null) {
            logger.info("Discarded instance of {} implemented by {}",
                    interfaceClass.getName(),
                    instance.getClass().getName()
            );
        }
    }
}
