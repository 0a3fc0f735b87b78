/*
 * Holds only a constant TAG set to the class's simple name.
 */
package com.briroza.factoryfamily.utils;

public class HTTPResponseParser {

    private static final String TAG = HTTPResponseParser.class.getSimpleName();

}
