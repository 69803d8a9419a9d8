package unnamed;

/**
 * Encoded PGP key rings of the app: the secret ring and the public ring
 */
public final class KeyBundle {

    private final byte[] secretRing;
    private final byte[] publicRing;

    /**
     * The arrays are stored and returned as they are, with no copy. A change made by any holder is
     * seen by all of them.
     */
    public KeyBundle(byte[] secretRing, byte[] publicRing) {
        this.secretRing = secretRing;
        this.publicRing = publicRing;
    }

    public final byte[] getSecretRing() {
        return secretRing;
    }

    public final byte[] getPublicRing() {
        return publicRing;
    }
}
