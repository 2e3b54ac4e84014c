/*
 * Wraps another KeyProvider with a name; the config test expects "a" from setEncryptor and the
 * caller's name from setEncryptorWithName.
 */
package core;

import crypto.KeyProvider;

/**
 * A named KeyProvider, as AppLogConfig.setEncryptor and setEncryptorWithName build it.
 */
public class Encryptor implements KeyProvider {

    public final KeyProvider keyProvider;
    public final String name;

    public Encryptor(KeyProvider keyProvider, String name) {
        this.keyProvider = keyProvider;
        this.name = name;
    }
}
