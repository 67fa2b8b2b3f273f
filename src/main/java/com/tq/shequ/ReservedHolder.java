/*
 * Declares an empty final public class with no members of its own.
 */
package com.tq.shequ;

public final class ReservedHolder {
}
