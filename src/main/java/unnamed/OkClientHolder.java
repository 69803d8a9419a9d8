package unnamed;

import java.io.IOException;

import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Holds the one http client shared by all rest adapters
 */
public final class OkClientHolder {

    private static OkClient client;

    public static synchronized OkClient getClient() {
        if (client == null) {
            client = new OkClient() {
                @Override
                public Response execute(Request request) throws IOException {
                    // calls posting no fields carry an empty form: OkHttp refuses a POST without a body
                    if (request.getBody() == null && "POST".equals(request.getMethod())) {
                        request = new Request(request.getMethod(), request.getUrl(), request.getHeaders(),
                                new TypedByteArray("application/x-www-form-urlencoded; charset=UTF-8", new byte[0]));
                    }
                    return super.execute(request);
                }
            };
        }
        return client;
    }
}
