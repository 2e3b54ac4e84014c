package app.analytics.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import m.d_2;

public interface ResultCallback {

    /**
     * The result callback method.
     *
     * @param result the result payload, see {@link Payload}
     */
    @d_2
    void onResult(@NonNull Payload result);

    /**
     * Immutable holder: value is set once in the constructor and cannot change.
     */
    final class Payload {
        @Nullable public final String value;

        public Payload(@Nullable String value) {
            this.value = value;
        }
    }
}
