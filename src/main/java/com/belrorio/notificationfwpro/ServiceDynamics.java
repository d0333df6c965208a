/*
 * A single release hook for services to free what they hold.
 */
package com.belrorio.notificationfwpro;

public interface ServiceDynamics {
    public void release();
}
