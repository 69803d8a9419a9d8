/*
 * Holds one process-wide set of SDK components built from a single client configuration, and
 * builds Retrofit RestAdapters against its base URL. initialize must run before any static getter,
 * because each getter reads the static instance. The private constructor wires the components so
 * they share one JwtSignatureVerifier, ClientManager and UserAuthManager. The adapter factories do
 * not use that instance; they turn on full logging only when a TamperDetector probe returns true,
 * and the auth variant adds three headers carrying the platform, app identifier and version.
 */
package unnamed;

import android.content.Context;

import com.mirovel.mobile.sdk.android.library.model.MirovelClientConfigModel;
import com.mirovel.mobile.sdk.android.library.model.UserAuthManager;
import com.mirovel.mobile.sdk.android.library.model.AuthenticationRequestHandler;
import com.mirovel.mobile.sdk.android.library.model.JwtSignatureVerifier;
import com.mirovel.mobile.sdk.android.library.model.ClientConfigFetcher;
import com.mirovel.mobile.sdk.android.library.model.ClientManager;
import com.mirovel.mobile.sdk.android.library.model.EnrollmentController;
import com.mirovel.mobile.sdk.android.library.model.AuthorizationFlow;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.Converter;

public final class MirovelComponents {

	/**
	 * Null until initialize runs, so a getter called earlier throws NullPointerException.
	 */
	private static MirovelComponents instance;

	private ClientManager clientManager;
	private UserAuthManager userAuthManager;
	private EnrollmentController enrollmentController;
	private AuthenticationRequestHandler authenticationRequestHandler;
	private AuthorizationFlow authorizationFlow;
	private ClientConfigFetcher clientConfigFetcher;
	private JwtSignatureVerifier jwtSignatureVerifier;

	/**
	 * This public constructor leaves every field null and does not set instance, so an object made
	 * with it is not reachable through the static getters.
	 */
	public MirovelComponents() {
	}

	private MirovelComponents(MirovelClientConfigModel cfg, Context context) {
		// Order matters here: the verifier comes first because both managers take it, the fetcher
		// needs the client manager, the flow needs both managers and the fetcher, the controller
		// needs the flow, and the handler needs the controller.
		this.jwtSignatureVerifier = new JwtSignatureVerifier(cfg, context);
		this.clientManager = new ClientManager(this.jwtSignatureVerifier, cfg, context);
		this.userAuthManager = new UserAuthManager(cfg, this.jwtSignatureVerifier, context);
		this.clientConfigFetcher = new ClientConfigFetcher(cfg, this.clientManager);
		this.authorizationFlow = new AuthorizationFlow(this.userAuthManager, this.clientManager, cfg, this.clientConfigFetcher);
		this.enrollmentController = new EnrollmentController(cfg, this.clientManager, this.userAuthManager, this.authorizationFlow, context);
		this.authenticationRequestHandler = new AuthenticationRequestHandler(cfg, this.userAuthManager, this.clientManager, this.enrollmentController);
	}

	public static void initialize(MirovelClientConfigModel cfg, Context context) {
		// Only the first call builds the components; later calls are ignored even if they pass a
		// different cfg or context.
		if (instance == null) {
			instance = new MirovelComponents(cfg, context);
		}
	}

	public static EnrollmentController getEnrollmentController() {
		return instance.enrollmentController;
	}

	public static AuthenticationRequestHandler getAuthenticationRequestHandler() {
		return instance.authenticationRequestHandler;
	}

	public static UserAuthManager getUserAuthManager() {
		return instance.userAuthManager;
	}

	public static ClientManager getClientManager() {
		return instance.clientManager;
	}

	public static ClientConfigFetcher getClientConfigFetcher() {
		return instance.clientConfigFetcher;
	}

	public static AuthorizationFlow getAuthorizationFlow() {
		return instance.authorizationFlow;
	}

	public static JwtSignatureVerifier getJwtSignatureVerifier() {
		return instance.jwtSignatureVerifier;
	}

	public static RestAdapter createRestAdapter(final MirovelClientConfigModel cfg, OkClient client) {
		// probeSecond is called first, and probeFirst only when probeSecond returns false; a true
		// from either gives LogLevel.FULL, which logs headers and bodies, and otherwise logging is
		// NONE.
		RestAdapter.LogLevel level = TamperDetector.getInstance().probeSecond() || TamperDetector.getInstance().probeFirst() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
		return new RestAdapter.Builder()
			.setClient(client)
			.setEndpoint(cfg.getBaseUrl())
			.setLogLevel(level)
			.build();
	}

	/**
	 * Same as createRestAdapter except that the caller's converter replaces Retrofit's default one
	 * for request and response bodies.
	 */
	public static RestAdapter createConvertingRestAdapter(final MirovelClientConfigModel cfg, OkClient client, Converter converter) {
		RestAdapter.LogLevel level = TamperDetector.getInstance().probeSecond() || TamperDetector.getInstance().probeFirst() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
		return new RestAdapter.Builder()
				.setClient(client)
				.setEndpoint(cfg.getBaseUrl())
				.setConverter(converter)
				.setLogLevel(level)
				.build();
	}

	public static RestAdapter createAuthRestAdapter(final MirovelClientConfigModel cfg, OkClient client) {
		RestAdapter.LogLevel level = TamperDetector.getInstance().probeSecond() || TamperDetector.getInstance().probeFirst() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
		return new RestAdapter.Builder()
			.setClient(client)
			.setEndpoint(cfg.getBaseUrl())
			.setLogLevel(level)
			.setRequestInterceptor(new RequestInterceptor() {
				@Override
				public void intercept(RequestFacade requestFacade) {
					// Each header name is rebuilt by decodeString from encodedHeaders and
					// interned; the three calls differ only in their offset, start-byte and length
					// arguments.
					requestFacade.addHeader(decodeString((byte) 42, (byte) encodedHeaders[21], (byte) encodedHeaders[42]).intern(), cfg.getAppPlatform());
					requestFacade.addHeader(decodeString((byte) -encodedHeaders[40], (byte) encodedHeaders[21], (byte) (encodedHeaders[21] + 3)).intern(), cfg.getAppIdentifier());
					requestFacade.addHeader(decodeString((byte) encodedHeaders[7], (byte) encodedHeaders[21], (byte) encodedHeaders[21]).intern(), cfg.getAppVersion());
				}

				// Decodes an obfuscated header name: each byte is derived from the previous one and the next table entry
				private String decodeString(int offset, byte start, int lengthDelta) {
					byte[] table = encodedHeaders;
					// The output is lengthDelta + 21 bytes long, and index starts at offset + 4.
					int length = lengthDelta + 21;
					int index = offset + 4;
					// The first output byte is start * 3 + 88, truncated to a byte when stored.
					int value = start * 3 + 88;
					byte[] chars = new byte[length];
					int last = length - 1;
					int i;
					if (table == null) {
						i = 0;
						value = last - value - 10;
					} else {
						i = 0;
					}
					// index is incremented before each store, so output byte k + 1 equals byte k
					// minus table[offset + 5 + k] minus 10. For example, with made-up values, a
					// current 100 and an entry of -5 give 100 + 5 - 10 = 95.
					while (true) {
						index++;
						chars[i] = (byte) value;
						if (i == last) {
							// The String constructor with hibyte 0 maps each byte b to the char b
							// & 0xFF, so negative bytes become chars from 128 to 255.
							return new String(chars, 0);
						}
						i++;
						value = value - table[index] - 10;
					}
				}

				private final byte[] encodedHeaders = {
						122, 83, 127, 88, 33, -44, -41, -1, -12, -12, -15, -5, 50, -30, -57, -10,
						57, -51, -25, -23, -11, 0, -16, -9, 33, -44, -41, -1, -12, -12, -15, -5,
						50, -30, -57, -10, 57, -38, -37, -11, -19, -16, 1, -7, -13, -6, -23, 33,
						-44, -41, -1, -12, -12, -15, -5, 50, -30, -57, -10, 57, -45, -38, 1, -29,
						4, -19, -13, -5 };

				private int headerMask = 77;
			}).build();
	}
}
