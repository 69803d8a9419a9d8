/*
 * Fluent builder that joins baseUrl, host, clientId, redirectUri, an optional scope and state into
 * one string and parses it into a Uri. Fixed pieces from decodeString sit between these values.
 * The setters only store a value and return this for chaining, and buildUri appends the stored
 * values verbatim, with no encoding. A null baseUrl makes the StringBuilder constructor throw; any
 * other null field is appended as the text "null".
 */
package unnamed;

import android.net.Uri;

/**
 * Builds a URI from various pieces
 */
public final class UriBuilder {


    private String baseUrl;

    private String host;

    private String clientId;

    private String redirectUri;

    private String scope;

    private String state;

    /**
     * There is no other setter for host, so without this call buildUri appends "null" in its
     * place.
     */
    public final UriBuilder useDefaultHost() {
        host = decodeString((byte) 61, (byte) scrambledBytes[22], (byte) scrambledBytes[18]);
        return this;
    }

    public final UriBuilder setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public final UriBuilder setClientId(final String clientId) {
        this.clientId = clientId;
        return this;
    }

    public final UriBuilder setRedirectUri(final String redirectUri) {
        this.redirectUri = redirectUri;
        return this;
    }

    public final UriBuilder setScope(final String scope) {
        this.scope = scope;
        return this;
    }

    public final UriBuilder setState(final String state) {
        this.state = state;
        return this;
    }

    /**
     * The append order is fixed. Each value after host is preceded by the piece from
     * (scrambledBytes[49], -scrambledBytes[57], scrambledBytes[42]), then its own name piece, then
     * the piece from (scrambledBytes[15] - 1, 56, scrambledBytes[42]).
     */
    public final Uri buildUri() {
        final StringBuilder sb = new StringBuilder(baseUrl);
        sb.append(decodeString((byte) scrambledBytes[0], (byte) (seed + 3), (byte) scrambledBytes[49]));
        sb.append(decodeString((byte) (seed - 5), (short) 56, (byte) scrambledBytes[42]));
        sb.append(decodeString((byte) 76, (byte) (scrambledBytes[20] - 1), (byte) -scrambledBytes[57]));
        sb.append(decodeString((byte) (scrambledBytes[15] - 1), (short) 56, (byte) scrambledBytes[42]));
        sb.append(host);
        sb.append(decodeString((byte) scrambledBytes[49], (byte) -scrambledBytes[57], (byte) scrambledBytes[42]));
        sb.append(decodeString((byte) 61, (short) 48, (byte) scrambledBytes[55]));
        sb.append(decodeString((byte) (scrambledBytes[15] - 1), (short) 56, (byte) scrambledBytes[42]));
        sb.append(clientId);
        sb.append(decodeString((byte) scrambledBytes[49], (byte) -scrambledBytes[57], (byte) scrambledBytes[42]));
        sb.append(decodeString((byte) 76, (byte) -scrambledBytes[57], (byte) scrambledBytes[9]));
        sb.append(decodeString((byte) (scrambledBytes[15] - 1), (short) 56, (byte) scrambledBytes[42]));
        sb.append(redirectUri);

        // The whole scope section, including its separator and name, is left out when scope is
        // null or empty.
        if (scope != null && !scope.isEmpty()) {
            sb.append(decodeString((byte) scrambledBytes[49], (byte) -scrambledBytes[57], (byte) scrambledBytes[42]));
            sb.append(decodeString((byte) 77, (byte) (scrambledBytes[49] - 1), (byte) -scrambledBytes[27]));
            sb.append(decodeString((byte) (scrambledBytes[15] - 1), (short) 56, (byte) scrambledBytes[42]));
            sb.append(scope);
        }

        sb.append(decodeString((byte) scrambledBytes[49], (byte) -scrambledBytes[57], (byte) scrambledBytes[42]));
        sb.append(decodeString((byte) 77, (byte) scrambledBytes[7], (byte) -scrambledBytes[27]));
        sb.append(decodeString((byte) (scrambledBytes[15] - 1), (short) 56, (byte) scrambledBytes[42]));
        // State is always appended last, even when it is null.
        sb.append(state);

        // Uri.parse is lenient and does not validate the assembled text.
        return Uri.parse(sb.toString());
    }

    private static int seed = 30;
    private static final byte[] scrambledBytes = {9, -44, 42, -61, 19, -9, 2, 14, 16, 4, -2, -6, 16, 5, -14, 24, -19, 6, 12, 2, 22,
            -16, 18, -9, 14, 2, 16, -11, 6, 4, 4, -2, 17, 9, -18, -2, 12, 14, -61, 17, -17, 4, 15, 60, -47, -17, 4, 15,
            -4, 0, 12, -14, 24, -6, 6, 7, -6, -3, 24, -7, 8};

    // Decodes an obfuscated string from scrambledBytes
    private static String decodeString(byte valueBase, short indexBase, byte lengthBase) {
        // Builds a string of 16 - lengthBase characters. The first character is valueBase + 38.
        // Each following one is the previous value minus the table byte plus 3, reading from index
        // indexBase + 5 upward. The result is interned, so repeated pieces share one String
        // instance.
        byte[] table = scrambledBytes;
        int length = 16 - lengthBase;
        byte[] out = new byte[length];
        int value = valueBase + 38;
        int index = indexBase + 4;
        int pos = 0;
        while (true) {
            index++;
            int next = pos + 1;
            out[pos] = (byte) value;
            if (next == length) {
                return new String(out, 0).intern();
            }
            value = value - table[index] + 3;
            pos = next;
        }
    }
}
