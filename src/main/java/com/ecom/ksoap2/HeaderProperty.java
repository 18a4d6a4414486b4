/*
 * Declares an empty public class with no fields or methods.
 */
package com.ecom.ksoap2;

public class HeaderProperty {
}
