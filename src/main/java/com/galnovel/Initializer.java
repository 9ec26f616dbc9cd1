/*
 * An instance-method entry point that only sets up AsyncExecutor.
 */
package com.galnovel;

public class Initializer {
    public void init() {
        AsyncExecutor.init();
    }
}
