/*
 * Runs an app's usual sequence once. It configures a host from the apiHost system property with
 * print-out error and result callbacks, then starts a session, tracks a page and two events, and
 * flushes. Finally it asks for the collector's "total" id, which the instance test expects as a
 * digit string counting the held events.
 */
package example;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.analytics.api.AppLogConfig;
import app.analytics.api.EventV3Listener;
import app.analytics.api.Mode;
import core.AnalyticsInstance;

/**
 * What an app does with the library, run under Robolectric against the collector stand-in:
 * python3 stubs/collector.py 8765, then mvn -q test -Dtest=Example -DapiHost=http://127.0.0.1:8765
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Errors are printed instead of thrown, so a failed upload shows up in the output.
        AppLogConfig config = new AppLogConfig("example", "demo-app").setApiHost(System.getProperty("apiHost"))
                .setAppVersionName("1.0").setErrorCallback((message, error) -> System.out.println(message + ": " + error));
        AnalyticsInstance analytics = new AnalyticsInstance();
        analytics.initWithConfig(app, config);
        analytics.addV3Listener(new EventV3Listener() {
            public void onEventV3(String event, JSONObject params) {
                System.out.println("heard " + event + " " + params);
            }

            public void onEvent(String event, String category, String action, long value, long extraValue, String extraTag) {
            }
        });
        analytics.registerCallback(result -> System.out.println("collector answered " + result.value));

        // The app start comes first so the page and events fall in a session, as the sessions test
        // shows for key "1".
        analytics.onAppStart(app);
        analytics.trackActivity(Robolectric.buildActivity(Activity.class).setup().get());
        analytics.trackEvent("add_to_cart", new JSONObject().put("item", "hat").put("price", 12));
        analytics.trackEvent("checkout", new JSONObject().put("items", 1));
        // flush sends before returning, so the count asked for next already includes these events.
        analytics.flush();
        System.out.println("events the collector holds: " + analytics.resolveId(app, "total", true, Mode.L0));
    }
}
