package app.analytics.api;

import m.o0_2;
import m.q0_2;

/**
 * Holds one auth string; AppLogConfig keeps an instance as tokenProvider.
 */
public interface TokenHolder {

    void setAuth(@o0_2 String auth);

    @q0_2 String getAuth();
}
