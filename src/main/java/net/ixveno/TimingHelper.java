/*
 * Final class with no members, so it carries no state or behaviour.
 */
package net.ixveno;

public final class TimingHelper {
}
