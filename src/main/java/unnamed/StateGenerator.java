package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Generates the random state of an OAuth authorization request
 */
public final class StateGenerator {

    private final SecureRandom random = new SecureRandom();

    public final String generate() {
        return new BigInteger(130, random).toString(32);
    }
}
