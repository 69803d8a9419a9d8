// Stand-in for the Mirovel token server (sign-in service), as the SDK calls it: client
// registration checked with OCRA, client validation, PIN policy, the sign-in page, the OAuth grants with an RS256 ID
// token and its JWKS, revocation, mobile-authentication enrolment (PGP) and push transactions with their answers.
package standin;

import com.mirovel.ocra.Ocra;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.obj;

public final class TokenServer {
	static final String OCRA_SUITE = "OCRA-1:HOTP-SHA256-8:QA64-T5m";
	private static final long FIVE_MINUTES = 300000;
	private static final Pattern CONFIG = Pattern.compile("/oauth/client/([^/]+)/config");
	private static final Pattern JWKS = Pattern.compile("/oauth/jwk/([^/]+)\\.jwks");
	private static final Pattern DATA = Pattern.compile("/oauth/authenticate/transaction/([^/]+)/data");
	private static final Pattern ANSWER = Pattern.compile("/oauth/authenticate/transaction/([^/]+)/answer");
	private static final SecureRandom RANDOM = new SecureRandom();

	static final class Client {
		String id, secret, deviceName, deviceId;
	}

	/** What an access or refresh token stands for; user is null for client-credentials tokens. */
	public static final class Grant {
		public String clientId, user, scope;
		long expires;
		String refreshToken;
	}

	static final class Code {
		String clientId, user, scope, redirectUri;
		long expires;
	}

	static final class Enrollment {
		String id, clientId, user, pushToken;
		byte[] appKey;
		boolean acknowledged;
	}

	static final class Transaction {
		String id, user, clientId, message, type, token;
		int maxAttempts, attempts;
		long expires;
		boolean closed;
	}

	private final Data data;
	private final Map<String, String[]> challenges = new HashMap<>();
	private final Map<String, Client> clients = new HashMap<>();
	private final Map<String, Code> codes = new HashMap<>();
	private final Map<String, Grant> accessTokens = new HashMap<>();
	private final Map<String, Grant> refreshTokens = new HashMap<>();
	private final Map<String, Enrollment> enrollments = new HashMap<>();
	private final Map<String, Transaction> transactions = new HashMap<>();
	private final List<Map<String, Object>> answers = new ArrayList<>();
	private final List<JWK> publishedKeys = new ArrayList<>();
	private RSAKey signingKey;
	private Pgp pgp;

	TokenServer(Data data) throws Exception {
		this.data = data;
		rotateSigningKey();
	}

	/** Key rotation: a new key signs the ID tokens from now on; the key set keeps the earlier keys before it. */
	public void rotateSigningKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		signingKey = new RSAKey.Builder((RSAPublicKey) pair.getPublic()).privateKey((RSAPrivateKey) pair.getPrivate())
				.keyUse(KeyUse.SIGNATURE).algorithm(JWSAlgorithm.RS256).keyID("standin-" + hex(4)).build();
		publishedKeys.add(signingKey.toPublicJWK());
	}

	void handle(StandInServer.Call c) throws Exception {
		String p = c.path;
		boolean get = c.method.equals("GET"), post = c.method.equals("POST");
		Matcher m;
		if (get && p.equals("/oauth/client/challenge")) {
			challenge(c);
		} else if (post && p.equals("/oauth/client/response")) {
			register(c);
		} else if (post && p.equals("/oauth/validation/client")) {
			Client client = client(c);
			c.json(client == null ? 401 : 200, client == null ? obj("error", "invalid_client") : obj("client_id", client.id));
		} else if (get && (m = CONFIG.matcher(p)).matches()) {
			Client client = client(c);
			boolean ok = client != null && client.id.equals(m.group(1));
			c.json(ok ? 200 : 401, ok ? obj("pin_policy", data.pinPolicy) : obj("error", "invalid_client"));
		} else if ((get || post) && p.equals("/oauth/authorize")) {
			authorize(c, post);
		} else if (post && p.equals("/oauth/token")) {
			token(c);
		} else if (post && p.equals("/oauth/revoke")) {
			revoke(c);
		} else if (post && p.equals("/oauth/revoke/client")) {
			revokeClient(c);
		} else if (get && (m = JWKS.matcher(p)).matches()) {
			boolean known = clients.containsKey(m.group(1));
			c.jsonText(known ? 200 : 404, known ? new JWKSet(publishedKeys).toString() : "{\"error\":\"not_found\"}");
		} else if (post && p.startsWith("/oauth/enrollment/")) {
			enroll(c, p.substring("/oauth/enrollment/".length()));
		} else if (get && (m = DATA.matcher(p)).matches()) {
			transactionData(c, m.group(1));
		} else if (post && (m = ANSWER.matcher(p)).matches()) {
			answer(c, m.group(1));
		} else if (post && p.equals("/standin/push")) {
			pushCall(c);
		} else if (get && p.equals("/standin/answers")) {
			c.json(200, answers());
		} else {
			c.json(404, obj("error", "not_found"));
		}
	}

	/** The live grant of an access token, or null. */
	public Grant grant(String accessToken) {
		Grant grant = accessToken == null ? null : accessTokens.get(accessToken);
		if (grant != null && grant.expires < System.currentTimeMillis()) {
			accessTokens.remove(accessToken);
			return null;
		}
		return grant;
	}

	// ---- client registration

	private void challenge(StandInServer.Call c) throws Exception {
		String app = c.header("X-Onegini-App-Identifier");
		if (app != null && !app.equals(data.app.identifier)) {
			c.json(400, obj("error", "invalid_request", "error_description", "onbekende app " + app));
			return;
		}
		String identifier = hex(16), challenge = hex(32);
		challenges.put(identifier, new String[]{challenge, String.valueOf(System.currentTimeMillis())});
		c.json(200, obj("identifier", identifier, "challenge", challenge));
	}

	private void register(StandInServer.Call c) throws Exception {
		String[] challenge = challenges.remove(String.valueOf(c.param("identifier")));
		String response = c.param("response");
		long now = System.currentTimeMillis();
		if (challenge == null || response == null || Long.parseLong(challenge[1]) + FIVE_MINUTES < now) {
			c.json(400, obj("error", "invalid_request", "error_description", "onbekende of verlopen challenge"));
			return;
		}
		boolean ok = false;
		for (long step = now / FIVE_MINUTES - 1; step <= now / FIVE_MINUTES + 1; step++) {
			ok |= response.equals(ocra(challenge[0], step));
		}
		if (!ok) {
			c.json(400, obj("error", "invalid_request", "error_description", "OCRA-antwoord onjuist"));
			return;
		}
		Client client = new Client();
		client.id = hex(16);
		client.secret = hex(32);
		client.deviceName = c.param("device_name");
		client.deviceId = c.param("device_id");
		clients.put(client.id, client);
		String base = c.base();
		c.json(200, obj("client_id", client.id, "client_secret", client.secret, "client_secret_expires_at", 0,
				"issuer", base, "authorization_endpoint", base + "/oauth/authorize", "token_endpoint", base + "/oauth/token",
				"jwks_uri", base + "/oauth/jwk/" + client.id + ".jwks", "id_token_signed_response_alg", "RS256",
				"response_types_supported", List.of("code")));
	}

	/** The OCRA response the app computes for a challenge (unnamed.OtpGenerator): key = hex of the app secret's UTF-8 bytes. */
	String ocra(String challenge, long timeStep) {
		String key = hex(data.app.secret.getBytes(StandardCharsets.UTF_8));
		return Ocra.generateOCRA(OCRA_SUITE, key, "", challenge, "", "", String.format("%016X", timeStep));
	}

	/**
	 * Client credentials are read only from a Basic Authorization header. A client_id and
	 * client_secret sent in the form body, which RFC 6749 lets a server accept, end in
	 * invalid_client here.
	 */
	private Client client(StandInServer.Call c) {
		String[] basic = c.basic();
		Client client = basic == null ? null : clients.get(basic[0]);
		return client != null && client.secret.equals(basic[1]) ? client : null;
	}

	// ---- sign-in page

	private void authorize(StandInServer.Call c, boolean post) throws Exception {
		String clientId = c.param("client_id"), redirect = c.param("redirect_uri"), state = c.param("state");
		String scope = c.param("scope"), responseType = c.param("response_type");
		if (!clients.containsKey(clientId) || !data.app.redirectUri.equals(redirect)) {
			c.html(400, page("<p class=\"fout\">Deze aanvraag is ongeldig: onbekende app of onjuist terugkeeradres.</p>"));
		} else if (!"code".equals(responseType)) {
			c.redirect(redirect + "?error=unsupported_response_type" + stateParam(state));
		} else if (state == null || state.isEmpty() || scope == null || scope.isEmpty()) {
			c.redirect(redirect + "?error=invalid_request" + stateParam(state));
		} else if (!scopesAllowed(scope, true)) {
			c.redirect(redirect + "?error=invalid_scope" + stateParam(state));
		} else {
			Data.User user = post ? data.user(c.param("username")) : null;
			if (user != null && user.password.equals(c.param("password"))) {
				Code code = new Code();
				code.clientId = clientId;
				code.user = user.userName;
				code.scope = scope;
				code.redirectUri = redirect;
				code.expires = System.currentTimeMillis() + FIVE_MINUTES;
				String value = hex(20);
				codes.put(value, code);
				c.redirect(redirect + "?code=" + value + stateParam(state));
			} else {
				c.html(200, signInPage(c, post ? "Gebruikersnaam of wachtwoord is onjuist." : null));
			}
		}
	}

	private String signInPage(StandInServer.Call c, String error) {
		StringBuilder form = new StringBuilder("<form method=\"post\" action=\"/oauth/authorize\">\n");
		for (String name : new String[]{"response_type", "client_id", "redirect_uri", "scope", "state"}) {
			form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(c.param(name))).append("\">\n");
		}
		form.append("<label>Gebruikersnaam <input type=\"text\" name=\"username\" value=\"")
				.append(escape(error == null ? "" : c.param("username"))).append("\"></label>\n")
				.append("<label>Wachtwoord <input type=\"password\" name=\"password\"></label>\n")
				.append("<button type=\"submit\">Inloggen</button>\n</form>");
		return page((error == null ? "" : "<p class=\"fout\">" + escape(error) + "</p>\n") + form);
	}

	private static String page(String body) {
		return "<!DOCTYPE html>\n<html lang=\"nl\"><head><meta charset=\"UTF-8\"><title>Inloggen - IAK</title>\n"
				+ "<style>body{font-family:sans-serif;max-width:24em;margin:2em auto}label{display:block;margin:.6em 0}"
				+ "input[type=text],input[type=password]{display:block;width:100%}.fout{color:#b00}</style></head>\n"
				+ "<body><h1>Inloggen bij IAK</h1>\n" + body + "\n</body></html>\n";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String stateParam(String state) {
		return state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
	}

	private boolean scopesAllowed(String scope, boolean user) {
		for (String one : scope.trim().split("\\s+")) {
			if (!data.app.scopes.contains(one) || !user && one.equals("openid")) {
				return false;
			}
		}
		return true;
	}

	// ---- tokens

	private void token(StandInServer.Call c) throws Exception {
		Client client = client(c);
		if (client == null) {
			// This 401 carries only a JSON error body. RFC 6749 requires a WWW-Authenticate header
			// here when the client sent a Basic Authorization header, and no such header is set.
			c.json(401, obj("error", "invalid_client"));
			return;
		}
		String grantType = String.valueOf(c.param("grant_type"));
		if (grantType.equals("authorization_code")) {
			String value = c.param("code"), redirect = c.param("redirect_uri");
			// The code is removed on first use, valid or not, so a replayed code gets
			// invalid_grant. Tokens already issued from that code stay live, whereas RFC 6749 says
			// they should be revoked.
			Code code = value == null ? null : codes.remove(value);
			if (value == null || redirect == null) {
				error(c, "invalid_request");
			} else if (code == null || !code.clientId.equals(client.id) || !code.redirectUri.equals(redirect) || code.expires < System.currentTimeMillis()) {
				error(c, "invalid_grant");
			} else {
				issue(c, client, code.user, code.scope);
			}
		} else if (grantType.equals("refresh_token")) {
			String value = c.param("refresh_token");
			Grant grant = value == null ? null : refreshTokens.get(value);
			if (value == null) {
				error(c, "invalid_request");
			} else if (grant == null || !grant.clientId.equals(client.id)) {
				error(c, "invalid_grant");
			} else {
				issue(c, client, grant.user, grant.scope);
			}
		} else if (grantType.equals("client_credentials")) {
			String scope = c.param("scope") == null || c.param("scope").isBlank() ? "read" : c.param("scope");
			if (scopesAllowed(scope, false)) {
				issue(c, client, null, scope);
			} else {
				error(c, "invalid_scope");
			}
		} else {
			error(c, c.param("grant_type") == null ? "invalid_request" : "unsupported_grant_type");
		}
	}

	private static void error(StandInServer.Call c, String error) throws Exception {
		c.json(400, obj("error", error));
	}

	/** Answers a new access token; user grants also get a new refresh token, which replaces the user's previous one. */
	private void issue(StandInServer.Call c, Client client, String user, String scope) throws Exception {
		Grant grant = new Grant();
		grant.clientId = client.id;
		grant.user = user;
		grant.scope = scope;
		grant.expires = System.currentTimeMillis() + data.accessTokenSeconds * 1000L;
		String accessToken = hex(32);
		accessTokens.put(accessToken, grant);
		Map<String, Object> answer = obj("access_token", accessToken, "token_type", "bearer", "expires_in", data.accessTokenSeconds, "scope", scope);
		if (user != null) {
			String old = liveRefreshToken(client.id, user);
			if (old != null) {
				refreshTokens.remove(old);
			}
			grant.refreshToken = hex(32);
			refreshTokens.put(grant.refreshToken, grant);
			answer.put("refresh_token", grant.refreshToken);
			if (Arrays.asList(scope.split("\\s+")).contains("openid")) {
				answer.put("id_token", idToken(c.base(), client.id, user));
			}
		}
		// Token answers go out without the Cache-Control: no-store header that RFC 6749 requires
		// on token responses. Call.send sets only Content-Type.
		c.json(200, answer);
	}

	/**
	 * Authorize never reads a nonce parameter, and Code has no field for one, so the ID token
	 * never carries a nonce claim. OpenID Connect requires that claim whenever the authentication
	 * request sent a nonce.
	 */
	private String idToken(String issuer, String clientId, String user) throws Exception {
		JWTClaimsSet claims = new JWTClaimsSet();
		long now = System.currentTimeMillis();
		claims.setIssuer(issuer);
		claims.setSubject(user);
		claims.setAudience(clientId);
		claims.setIssueTime(new Date(now));
		claims.setExpirationTime(new Date(now + data.accessTokenSeconds * 1000L));
		claims.setClaim("auth_time", now / 1000);
		SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(signingKey.getKeyID()).build(), claims);
		jwt.sign(new RSASSASigner(signingKey.toRSAPrivateKey()));
		return jwt.serialize();
	}

	/** The refresh token the user holds now on that client, or null. */
	public String liveRefreshToken(String clientId, String user) {
		for (Map.Entry<String, Grant> entry : refreshTokens.entrySet()) {
			if (entry.getValue().clientId.equals(clientId) && entry.getValue().user.equals(user)) {
				return entry.getKey();
			}
		}
		return null;
	}

	private void revoke(StandInServer.Call c) throws Exception {
		Client client = client(c);
		String token = c.param("token");
		if (client == null) {
			c.json(401, obj("error", "invalid_client"));
			return;
		}
		if (token == null) {
			error(c, "invalid_request");
			return;
		}
		Grant grant = accessTokens.get(token);
		if (grant != null && grant.clientId.equals(client.id)) {
			accessTokens.remove(token);
			if ("refresh_token".equals(c.param("token_type_hint")) && grant.refreshToken != null) {
				refreshTokens.remove(grant.refreshToken);
			}
		}
		// Revoking a refresh token here leaves the access tokens of its grant live, while RFC 7009
		// says the server should also invalidate them. Both are dropped only through the
		// access-token branch above, when token_type_hint is refresh_token.
		grant = refreshTokens.get(token);
		if (grant != null && grant.clientId.equals(client.id)) {
			refreshTokens.remove(token);
		}
		c.json(200, obj());
	}

	private void revokeClient(StandInServer.Call c) throws Exception {
		Client client = client(c);
		if (client == null) {
			c.json(401, obj("error", "invalid_client"));
			return;
		}
		clients.remove(client.id);
		accessTokens.values().removeIf(grant -> grant.clientId.equals(client.id));
		refreshTokens.values().removeIf(grant -> grant.clientId.equals(client.id));
		enrollments.values().removeIf(enrollment -> enrollment.clientId.equals(client.id));
		c.json(200, obj());
	}

	// ---- mobile authentication enrolment

	private void enroll(StandInServer.Call c, String step) throws Exception {
		Client client = client(c);
		if (client == null) {
			c.json(401, obj("error_code", "2003"));
			return;
		}
		if (step.equals("init")) {
			Grant grant = grant(c.param("access_token"));
			if (!"ANDROID".equals(c.param("platform"))) {
				c.json(400, obj("error_code", "2001"));
			} else if (grant == null || grant.user == null || !grant.clientId.equals(client.id)) {
				c.json(400, obj("error_code", "2002"));
			} else {
				Enrollment enrolled = enrollment(grant.user);
				if (enrolled != null) {
					c.json(400, obj("error_code", enrolled.clientId.equals(client.id) ? "2005" : "2004"));
					return;
				}
				Enrollment enrollment = new Enrollment();
				enrollment.id = hex(16);
				enrollment.clientId = client.id;
				enrollment.user = grant.user;
				enrollment.pushToken = c.param("push_token");
				enrollments.put(enrollment.id, enrollment);
				c.json(200, obj("identifier", enrollment.id));
			}
			return;
		}
		Enrollment enrollment = enrollments.get(String.valueOf(c.param("identifier")));
		if (enrollment == null || !enrollment.clientId.equals(client.id)) {
			c.json(400, obj("error_code", "2001"));
		} else if (step.equals("publickey")) {
			try {
				byte[] ring = StandInServer.base64(c.param("app_public_key"));
				Pgp.encryptionKey(ring);
				enrollment.appKey = ring;
			} catch (Exception e) {
				c.json(400, obj("error_code", "2001", "error_description", "geen bruikbare publieke sleutel: " + e.getMessage()));
				return;
			}
			c.json(200, obj("public_key", Base64.getUrlEncoder().encodeToString(pgp().publicRing())));
		} else if (step.equals("acknowledge") && enrollment.appKey != null) {
			enrollments.values().removeIf(other -> other.user.equals(enrollment.user) && other != enrollment);
			enrollment.acknowledged = true;
			c.json(200, obj());
		} else {
			c.json(400, obj("error_code", step.equals("acknowledge") ? "2001" : "2000"));
		}
	}

	/** The user's completed enrolment, or null. */
	private Enrollment enrollment(String user) {
		for (Enrollment enrollment : enrollments.values()) {
			if (enrollment.acknowledged && enrollment.user.equals(user)) {
				return enrollment;
			}
		}
		return null;
	}

	private Pgp pgp() throws Exception {
		if (pgp == null) {
			pgp = new Pgp("IAK stand-in token server");
		}
		return pgp;
	}

	// ---- push transactions

	/** Creates a transaction for an enrolled user and answers the push extras; IllegalStateException when not enrolled. */
	Map<String, String> push(String user, String message, String type, int maxAllowedAttempts) {
		Enrollment enrollment = enrollment(user);
		if (enrollment == null) {
			throw new IllegalStateException("gebruiker " + user + " heeft geen mobiele authenticatie");
		}
		Transaction transaction = new Transaction();
		transaction.id = hex(16);
		transaction.user = user;
		transaction.clientId = enrollment.clientId;
		transaction.message = message;
		transaction.type = type;
		transaction.maxAttempts = maxAllowedAttempts;
		transaction.token = hex(32);
		transaction.expires = System.currentTimeMillis() + FIVE_MINUTES;
		transactions.put(transaction.id, transaction);
		return Map.of("content", StandInServer.GSON.toJson(obj("og_transaction_id", transaction.id, "og_message", message)));
	}

	private void pushCall(StandInServer.Call c) throws Exception {
		Grant grant = grant(c.param("access_token"));
		String user = c.param("user") != null ? c.param("user") : grant != null ? grant.user : null;
		String message = c.param("message"), type = c.param("type"), attempts = c.param("max_allowed_attempts");
		if (user == null || message == null) {
			c.json(400, obj("error", "invalid_request", "error_description", "user (of access_token) en message zijn nodig"));
		} else if (enrollment(user) == null) {
			c.json(409, obj("error", "not_enrolled", "error_description", "gebruiker " + user + " heeft geen mobiele authenticatie"));
		} else {
			c.json(200, push(user, message, type == null ? "authenticate" : type, attempts == null ? 0 : Integer.parseInt(attempts)));
		}
	}

	private Transaction openTransaction(String id) {
		Transaction transaction = transactions.get(id);
		return transaction == null || transaction.closed || transaction.expires < System.currentTimeMillis() ? null : transaction;
	}

	private void transactionData(StandInServer.Call c, String id) throws Exception {
		Transaction transaction = openTransaction(id);
		Enrollment enrollment = transaction == null ? null : enrollment(transaction.user);
		if (enrollment == null || !enrollment.clientId.equals(c.param("client_id"))) {
			c.json(404, obj("error_code", "2001"));
			return;
		}
		String json = StandInServer.GSON.toJson(obj("transaction_id", transaction.id, "message", transaction.message, "token", transaction.token,
				"type", obj("name", transaction.type, "max_allowed_attempts", transaction.maxAttempts)));
		byte[] encrypted = Pgp.encrypt(json.getBytes(StandardCharsets.UTF_8), enrollment.appKey);
		c.json(200, obj("data", Base64.getEncoder().encodeToString(encrypted)));
	}

	private void answer(StandInServer.Call c, String id) throws Exception {
		Transaction transaction = openTransaction(id);
		if (transaction == null) {
			c.json(404, obj("error_code", "2001"));
			return;
		}
		boolean authenticated = "true".equals(c.param("authenticated"));
		boolean tokenValid = transaction.token.equals(decryptHex(c.param("token")));
		Boolean refreshTokenValid = null;
		String result;
		if (!tokenValid) {
			result = "rejected";
		} else if (!authenticated) {
			result = "denied";
		} else if (transaction.maxAttempts > 0) {
			String refreshToken = decryptHex(c.param("refreshToken"));
			refreshTokenValid = refreshToken != null && refreshToken.equals(liveRefreshToken(transaction.clientId, transaction.user));
			if (refreshTokenValid) {
				result = "accepted";
			} else {
				transaction.attempts++;
				result = transaction.attempts >= transaction.maxAttempts ? "failed" : "wrong_pin";
			}
		} else {
			result = "accepted";
		}
		transaction.closed = !result.equals("rejected") && !result.equals("wrong_pin");
		answers.add(obj("transaction_id", transaction.id, "user", transaction.user, "type", transaction.type, "message", transaction.message,
				"authenticated", authenticated, "token_valid", tokenValid, "refresh_token_valid", refreshTokenValid,
				"attempts", transaction.attempts, "result", result, "time", Instant.now().toString()));
		if (result.equals("accepted") || result.equals("denied")) {
			c.json(200, obj());
		} else {
			c.json(tokenValid ? 401 : 400, obj("error_code", tokenValid ? "2002" : "2001"));
		}
	}

	/** Upper-case hex of a value the app encrypted to the server key (base64 URL-safe), or null when it does not decrypt. */
	private String decryptHex(String base64) {
		try {
			return base64 == null || pgp == null ? null : hex(pgp.decrypt(StandInServer.base64(base64)));
		} catch (Exception e) {
			return null;
		}
	}

	List<Map<String, Object>> answers() {
		return new ArrayList<>(answers);
	}

	// ---- helpers

	static String hex(int randomBytes) {
		byte[] bytes = new byte[randomBytes];
		RANDOM.nextBytes(bytes);
		return hex(bytes);
	}

	static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}
}
