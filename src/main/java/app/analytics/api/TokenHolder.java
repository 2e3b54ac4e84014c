/*
 * Holds an auth string: the setter takes non-null, the getter may return null.
 */
package app.analytics.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface TokenHolder {

    void setAuth(@NonNull String auth);

    @Nullable String getAuth();
}
