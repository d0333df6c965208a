package com.belrorio.notificationfwpro;

public interface ActivityDynamics {
    public void releaseResources();
}
