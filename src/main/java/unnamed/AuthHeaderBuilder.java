/*
 * Fluent builder for an HTTP Basic authorization value: set username and password in either order,
 * then buildBasicAuth encodes them.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Builds the value of a basic authorization header
 */
public final class AuthHeaderBuilder {

    private String username;
    private String password;

    public final AuthHeaderBuilder setUsername(String username) {
        this.username = username;
        return this;
    }

    public final AuthHeaderBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public final String buildBasicAuth() {
        // Example: username a and password b give the bytes of "a:b", encoded as "Basic YTpi"; an
        // unset field becomes the text null.
        byte[] credentials = (username + ":" + password).getBytes(Charset.forName("UTF-8"));
        return "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
    }
}
