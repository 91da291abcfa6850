/*
 * Three constant values with no fields or behavior; declaration order sets their ordinals.
 */
package org.evvedor.values;

public enum DataListenerType {
    TO,
    REGISTRATION_IDS,
    CONDITION
}
