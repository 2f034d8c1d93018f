/*
 * Stand-in for com.onaro's CollectionPrinter: prints items as "[a, b, c]".
 */
package com.onaro.commons.util;

import java.util.Arrays;

public class CollectionPrinter {

    public static final CollectionPrinter STRING = new CollectionPrinter();

    public String toString(Object[] items) {
        return Arrays.toString(items);
    }
}
