/*
 * An interface that declares no methods to implement.
 */
package com.pellara.ss.api2;

public interface PayCallback {
}
