/*
 * Declares a public class with no fields or methods.
 */
package com.synoria.utils;

public class ViatorUtils {
}
