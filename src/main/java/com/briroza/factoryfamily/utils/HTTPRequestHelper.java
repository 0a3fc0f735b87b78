/*
 * Declares only a TAG string holding the class's simple name.
 */
package com.briroza.factoryfamily.utils;

public class HTTPRequestHelper {
    private static String TAG = HTTPRequestHelper.class.getSimpleName();
}
