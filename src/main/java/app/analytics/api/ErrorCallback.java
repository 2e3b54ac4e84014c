package app.analytics.api;

import m.o0_2;
import m.q0_2;

/**
 * Receives a message plus a Throwable; the AppLogConfig errorCallback field holds one.
 */
public interface ErrorCallback {

    void onError(@o0_2 String msg, @q0_2 Throwable throwable);
}
