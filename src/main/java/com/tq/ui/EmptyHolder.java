/*
 * A final class with no members, so it carries no state or behavior of its own.
 */
package com.tq.ui;

public final class EmptyHolder {
}
