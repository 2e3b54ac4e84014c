package app.analytics.api;

import m.q0_2;

/**
 * Source of two device ids; AppLogConfig stores it as identityProvider.
 */
public interface DeviceIds {

    @q0_2 String getOaid();

    @q0_2 String getUdid();
}
