/*
 * Static holder for the JwtGenerator implementation that the JwtCache loader asks for each time it
 * builds a token; init registers a concrete class and clear drops it.
 */
package com.soltevo.ci.sharedlibs.jwt;

import com.soltevo.ci.sharedlibs.runtime.ref.ApiRefNoDefault;

public class JwtGeneratorSupplier {

    private static final ApiRefNoDefault<JwtGenerator> GENERATOR_REF =
        new ApiRefNoDefault<>(JwtGenerator.class);

    private JwtGeneratorSupplier() {
        // prevent instantiation
    }

    public static void init(Class<? extends JwtGenerator> concreteClass) {
        GENERATOR_REF.init(concreteClass);
    }

    public static JwtGenerator get() {
        return GENERATOR_REF.get();
    }

    public static void clear() {
        GENERATOR_REF.clear();
    }
}
