/*
 * Keeps one lazily created RequestsBraker for Materials API requests, built with the
 * materialsapi_time_between_calls property (default 200). getInstance is synchronized, so
 * concurrent first calls still create only one instance.
 */
package jalvazo.matfinder.matapi;

import jalvazo.com.env.Environments;
import jalvazo.matfinder.RequestsBraker;

public final class MaterialsAPIBraker extends RequestsBraker {

    private static final long SLEEP_TIME = Environments.getProp().getLongProperty("materialsapi_time_between_calls", 200L);

    private static MaterialsAPIBraker instance = null;

    private MaterialsAPIBraker() {
        super(SLEEP_TIME);
    }

    protected synchronized static MaterialsAPIBraker getInstance() {
        if (instance == null) {
            instance = new MaterialsAPIBraker();
        }

        return instance;
    }
}
