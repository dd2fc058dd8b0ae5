/*
 * Declares an empty final class with no fields or methods.
 */
package com.mivorio.dev220232.app214731;

public final class Placeholder {
}
