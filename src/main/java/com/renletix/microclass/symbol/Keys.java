/*
 * Declares a public class Keys that has no fields, constructors or methods.
 */
package com.renletix.microclass.symbol;

public class Keys {
}
