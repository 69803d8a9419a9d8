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

	private static MirovelComponents instance;

	private ClientManager sessionService;
	private UserAuthManager authService;
	private EnrollmentController clientService;
	private AuthenticationRequestHandler core;
	private AuthorizationFlow resourceService;
	private ClientConfigFetcher pinService;
	private JwtSignatureVerifier storage;

	public MirovelComponents() {
	}

	private MirovelComponents(MirovelClientConfigModel cfg, Context context) {
		this.storage = new JwtSignatureVerifier(cfg, context);
		this.sessionService = new ClientManager(this.storage, cfg, context);
		this.authService = new UserAuthManager(cfg, this.storage, context);
		this.pinService = new ClientConfigFetcher(cfg, this.sessionService);
		this.resourceService = new AuthorizationFlow(this.authService, this.sessionService, cfg, this.pinService);
		this.clientService = new EnrollmentController(cfg, this.sessionService, this.authService, this.resourceService, context);
		this.core = new AuthenticationRequestHandler(cfg, this.authService, this.sessionService, this.clientService);
	}

	public static void initialize(MirovelClientConfigModel cfg, Context context) {
		if (instance == null) {
			instance = new MirovelComponents(cfg, context);
		}
	}

	public static EnrollmentController getClientService() {
		return instance.clientService;
	}

	public static AuthenticationRequestHandler getCore() {
		return instance.core;
	}

	public static UserAuthManager getAuthService() {
		return instance.authService;
	}

	public static ClientManager getSessionService() {
		return instance.sessionService;
	}

	public static ClientConfigFetcher getPinService() {
		return instance.pinService;
	}

	public static AuthorizationFlow getResourceService() {
		return instance.resourceService;
	}

	public static JwtSignatureVerifier getStorage() {
		return instance.storage;
	}

	public static RestAdapter createRestAdapter(final MirovelClientConfigModel cfg, OkClient client) {
		RestAdapter.LogLevel level = TamperDetector.getInstance().probeSecond() || TamperDetector.getInstance().probeFirst() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
		return new RestAdapter.Builder()
			.setClient(client)
			.setEndpoint(cfg.getBaseUrl())
			.setLogLevel(level)
			.build();
	}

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
					requestFacade.addHeader(decodeString((byte) 42, (byte) encodedHeaders[21], (byte) encodedHeaders[42]).intern(), cfg.getAppPlatform());
					requestFacade.addHeader(decodeString((byte) -encodedHeaders[40], (byte) encodedHeaders[21], (byte) (encodedHeaders[21] + 3)).intern(), cfg.getAppIdentifier());
					requestFacade.addHeader(decodeString((byte) encodedHeaders[7], (byte) encodedHeaders[21], (byte) encodedHeaders[21]).intern(), cfg.getAppVersion());
				}

				// Decodes an obfuscated header name: each byte is derived from the previous one and the next table entry
				private String decodeString(int offset, byte start, int lengthDelta) {
					byte[] table = encodedHeaders;
					int length = lengthDelta + 21;
					int index = offset + 4;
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
					while (true) {
						index++;
						chars[i] = (byte) value;
						if (i == last) {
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
