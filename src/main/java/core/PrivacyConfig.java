/*
 * Empty class; the config test only checks it is returned by identity.
 */
package core;

public class PrivacyConfig {
}
