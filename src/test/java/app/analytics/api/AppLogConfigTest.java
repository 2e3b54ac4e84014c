/*
 * Checks AppLogConfig's setters under Robolectric. Empty or null values keep the earlier value,
 * encrypt codes map to types, and encryptors come back wrapped with a name.
 */
package app.analytics.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.Encryptor;
import core.PrivacyConfig;
import crypto.KeyProvider;

@RunWith(RobolectricTestRunner.class)
public class AppLogConfigTest {

    @Test
    public void configure() {
        AppLogConfig config = new AppLogConfig("shop one/2", "app");
        // Expected name is the app id form-encoded, with a space as + and a slash as %2F, followed
        // by a fixed suffix.
        assertEquals("shop+one%2F2@bd_tea_agent.db", config.getDbName());
        // The empty name is ignored, so the previous "events.db" stays.
        config.setDbName("events.db").setDbName("");
        assertEquals("events.db", config.getDbName());
        // Null is ignored in the same way and the earlier host stays.
        config.setApiHost("http://127.0.0.1:1").setApiHost(null);
        assertEquals("http://127.0.0.1:1", config.getApiHost());

        assertEquals(EncryptType.DEFAULT, config.setEncryptType(1).getEncryptType());
        // Code 1 maps to DEFAULT; an unknown code such as 7 gives null.
        assertNull(config.setEncryptType(7).getEncryptType());

        KeyProvider keys = new KeyProvider() { };
        // setEncryptor wraps the given provider, and the test expects the name "a".
        Encryptor encryptor = (Encryptor) config.setEncryptor(keys).getEncryptor();
        assertSame(keys, encryptor.keyProvider);
        assertEquals("a", encryptor.name);
        assertEquals("b", ((Encryptor) config.setEncryptorWithName(keys, "b").getEncryptor()).name);

        PrivacyConfig privacy = new PrivacyConfig();
        assertSame(privacy, config.setPrivacy(privacy).getPrivacyConfig());
    }
}
