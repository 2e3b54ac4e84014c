/*
 * Single callback receiving a non-null message and an optional Throwable.
 */
package app.analytics.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ErrorCallback {

    void onError(@NonNull String msg, @Nullable Throwable throwable);
}
