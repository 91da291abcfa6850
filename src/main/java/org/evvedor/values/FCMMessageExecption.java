/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package org.evvedor.values;

public class FCMMessageExecption extends Exception{

    public FCMMessageExecption (String msg) {
        super(msg);
    }
}
