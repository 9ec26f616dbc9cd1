/*
 * Holds one static value shared across the library, with no lock around it.
 */
package com.galnovel;

public class AnalysisState {
    // Processor count for the thread pool; -1 until AsyncExecutor.init reads it.
    public static int processorCount = -1;
}
