package app.analytics.api;

import java.util.HashMap;

import m.o0_2;
import m.q0_2;

/**
 * Called with a Mode, so headers can differ between L0 and L1.
 */
public interface HeaderProvider {

    @q0_2 HashMap<String, String> getHeader(@o0_2 Mode mode);
}
