/*
 * Checks EnvironmentUtils against the JVM: the MXBean must be available, total memory positive,
 * free memory between zero and total, committed virtual memory positive and the CPU load readable.
 */
package com.sollara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnvironmentUtilsTest {

    @Test
    public void figuresAreReadFromTheOperatingSystemMXBean() {
        assertTrue(EnvironmentUtils.isOperatingSystemMXBeanAvailable());
        long total = EnvironmentUtils.getTotalPhysicalMemorySize();
        long free = EnvironmentUtils.getFreePhysicalMemorySize();
        assertTrue(total > 0);
        assertTrue(free >= 0 && free <= total);
        assertTrue(EnvironmentUtils.getCommittedVirtualMemorySize() > 0);
        // The processor count must match Runtime exactly.
        assertEquals(Runtime.getRuntime().availableProcessors(), EnvironmentUtils.getAvailableProcessors());
        // -1.0 means the load could not be read.
        assertNotEquals(-1.0, EnvironmentUtils.getProcessCpuLoad(), 0.0);
    }
}
