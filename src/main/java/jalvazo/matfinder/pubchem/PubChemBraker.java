/*
 * Keeps one lazily created RequestsBraker for PubChem requests, built with the
 * pubchem_time_between_calls property (default 200). The synchronized getInstance stops concurrent
 * first calls from creating two instances.
 */
package jalvazo.matfinder.pubchem;

import jalvazo.com.env.Environments;
import jalvazo.matfinder.RequestsBraker;

public final class PubChemBraker extends RequestsBraker {

    private static final long SLEEP_TIME = Environments.getProp().getLongProperty("pubchem_time_between_calls", 200L);

    private static PubChemBraker instance = null;

    private PubChemBraker() {
        super(SLEEP_TIME);
    }

    protected synchronized static PubChemBraker getInstance() {
        if (instance == null) {
            instance = new PubChemBraker();
        }

        return instance;
    }
}
