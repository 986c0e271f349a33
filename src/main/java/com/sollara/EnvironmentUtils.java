/*
 * Reads operating-system and process metrics from the platform OperatingSystemMXBean, calling most
 * getters by name through reflection so that ones outside the java.lang.management interface can
 * still be reached. The public getters go through getOperatingSystemParam, which returns null when
 * the method is missing or the call fails. The typed wrappers then turn null, or a result of
 * another boxed type, into a fallback: 0 for memory sizes and -1.0 for CPU load. Processor count
 * is read directly from the standard interface.
 */
package com.sollara;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EnvironmentUtils {
    public static long getTotalPhysicalMemorySize() {
        return getOperatingSystemParamLong("getTotalPhysicalMemorySize", 0);
    }

    public static long getFreePhysicalMemorySize() {
        return getOperatingSystemParamLong("getFreePhysicalMemorySize", 0);
    }

    public static long getCommittedVirtualMemorySize() {
        return getOperatingSystemParamLong("getCommittedVirtualMemorySize", 0);
    }

    public static int getAvailableProcessors() {
        return getOperatingSystemMXBean().getAvailableProcessors();
    }

    public static double getProcessCpuLoad() {
        // Returns -1.0 when the reading cannot be obtained, so that case differs from a real 0.0
        // load.
        return getOperatingSystemParamDouble("getProcessCpuLoad", -1.0);
    }

    public static boolean isOperatingSystemMXBeanAvailable() {
        if (getOperatingSystemMXBean() != null) {
            return true;
        } else {
            return false;
        }
    }

    private static OperatingSystemMXBean getOperatingSystemMXBean() {
        return ManagementFactory.getOperatingSystemMXBean();
    }

    private static Object getOperatingSystemParam(String methodName) {
        Object result = null;

        OperatingSystemMXBean os = getOperatingSystemMXBean();

        try {
            Class<?> osClass = os.getClass();
            // internal implementation classes are not accessible, use their public interface instead
            if (osClass.getName().contains("internal")) {
                // Only the first implemented interface is tried; getMethod on it also finds
                // inherited methods, and a getter declared nowhere there throws
                // NoSuchMethodException, leaving the result null.
                osClass = osClass.getInterfaces()[0];
            }
            Method method = osClass.getMethod(methodName);
            method.setAccessible(true);
            // A getter returning a primitive long comes back boxed as Long, which the instanceof
            // check in getOperatingSystemParamLong relies on.
            result = method.invoke(os);
        }  catch(NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
        return result;
    }

    private static long getOperatingSystemParamLong(String methodName, long defaultValue) {
        Object result = getOperatingSystemParam(methodName);
        // Only a boxed Long matches; null or an Integer falls through to defaultValue.
        if (result instanceof Long) {
            return (long) result;
        } else {
            return defaultValue;
        }
    }

    private static double getOperatingSystemParamDouble(String methodName, double defaultValue) {
        Object result = getOperatingSystemParam(methodName);
        if (result instanceof Double) {
            return (double) result;
        } else {
            return defaultValue;
        }
    }

}
