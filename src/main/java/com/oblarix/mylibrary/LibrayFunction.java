/*
 * Declares one static method, HelloWorld, with an empty body.
 */
package com.oblarix.mylibrary;

public class LibrayFunction {

    public static void HelloWorld() {
    }
}
