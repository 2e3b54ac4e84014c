/*
 * Returns a nullable header map for a given Mode value.
 */
package app.analytics.api;

import java.util.HashMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface HeaderProvider {

    @Nullable HashMap<String, String> getHeader(@NonNull Mode mode);
}
