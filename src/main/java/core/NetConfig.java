/*
 * Plain holder for request host, path prefix and timeout.
 */
package core;

/**
 * Where requests go: apiHost + prefix + path.
 */
public class NetConfig {

    public String apiHost;
    /**
     * Starts empty so the host and path join with no prefix.
     */
    public String prefix = "";
    public long timeoutMillis;
}
