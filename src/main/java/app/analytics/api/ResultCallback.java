package app.analytics.api;

import m.d_2;
import m.o0_2;
import m.q0_2;

public interface ResultCallback {

    /**
     * The result callback method.
     *
     * @param result the result payload, see {@link Payload}
     */
    @d_2
    void onResult(@o0_2 Payload result);

    /**
     * Immutable holder: value is set once in the constructor and cannot change.
     */
    final class Payload {
        @q0_2 public final String value;

        public Payload(@q0_2 String value) {
            this.value = value;
        }
    }
}
