/*
 * Two constants with no fields; by ordinal, NOMAL comes before HIGH.
 */
package org.evvedor.values;

public enum PriorityType {
    NOMAL,
    HIGH;
}
