/*
 * Supplies two nullable identifier strings through getOaid and getUdid.
 */
package app.analytics.api;

import androidx.annotation.Nullable;

public interface DeviceIds {

    @Nullable String getOaid();

    @Nullable String getUdid();
}
