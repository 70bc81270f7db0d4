/*
 * Declares an empty final class with no fields or methods.
 */
package org.torvaro.styx;

public final class GameConfig {
}
