/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.zentenor.light;

public class ControlCmd {
}
