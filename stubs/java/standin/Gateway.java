// Stand-in for the IAK gateway (CommonData.WebServiceURL), served under /gateway: the profile of the signed-in user,
// EHIC generation, invoice upload and the anonymous resource, built from the stand-in data for bearer tokens that the
// token server stand-in issued. Stored invoices stay in memory and, with -Dstandin.invoices=DIR, are also written there.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.obj;

public final class Gateway {
	static final int OK = 0, INVALID_APPLICATION_VERSION = 1, LOGIN_FAILED = 100, INVOICE_PARSE_FAILED = 200,
			IMAGE_CORRUPTED = 201, OTHER_ERROR = 999;

	/** An uploaded invoice photo. */
	public static final class Invoice {
		public String user, name, member, total, accident, collective, photoFromAlbum, receivedAt;
		public byte[] jpeg;
	}

	private final Data data;
	private final TokenServer tokens;
	private final List<Invoice> invoices = new ArrayList<>();

	Gateway(Data data, TokenServer tokens) {
		this.data = data;
		this.tokens = tokens;
	}

	void handle(StandInServer.Call c) throws Exception {
		String path = c.path.substring("/gateway".length());
		if (c.method.equals("GET") && path.equals("/client/resource/anonymous")) {
			TokenServer.Grant grant = tokens.grant(c.bearer());
			if (grant == null) {
				// This 401, like the one for GenerateEHIC and UploadInvoice below, has only a JSON
				// error body. RFC 6750 requires a WWW-Authenticate header when a bearer token is
				// missing or not accepted, and no such header is set.
				c.json(401, obj("error", "invalid_token"));
			} else {
				c.json(200, obj("application_identifier", data.app.identifier, "client_id", grant.clientId, "scope", grant.scope,
						"minimumProtocolVersion", data.minimumProtocolVersion, "serverTime", Instant.now().toString()));
			}
		} else if (c.method.equals("POST") && path.equals("/GetProfile")) {
			profile(c);
		} else if (c.method.equals("POST") && (path.equals("/GenerateEHIC") || path.equals("/UploadInvoice"))) {
			Data.User user = user(c);
			JsonObject body = c.json();
			if (user == null) {
				c.json(401, obj("error", "invalid_token"));
			} else if (path.equals("/GenerateEHIC")) {
				generateEhic(c, user, body == null ? null : text(body, "InsuredNumber"));
			} else {
				c.json(200, obj("UploadInvoiceResult", obj("ResponseCode", body == null ? INVOICE_PARSE_FAILED : upload(user, body))));
			}
		} else {
			c.json(404, obj("error", "not_found"));
		}
	}

	/** The user of a live user access token, or null. */
	private Data.User user(StandInServer.Call c) {
		TokenServer.Grant grant = tokens.grant(c.bearer());
		return grant == null || grant.user == null ? null : data.user(grant.user);
	}

	private void profile(StandInServer.Call c) throws Exception {
		Data.User user = user(c);
		JsonObject body = c.json();
		String version = body == null ? null : text(body, "ProtocolVersion");
		Map<String, Object> result;
		if (user == null) {
			result = obj("ResponseCode", LOGIN_FAILED, "ResponseMessage", "U bent niet (meer) ingelogd. Log opnieuw in.");
		} else if (olderThan(version, data.minimumProtocolVersion)) {
			result = obj("ResponseCode", INVALID_APPLICATION_VERSION,
					"ResponseMessage", "Deze versie van de app wordt niet meer ondersteund. Installeer de nieuwste versie.");
		} else if (user.policies.isEmpty()) {
			result = obj("ResponseCode", OTHER_ERROR, "ResponseMessage", "Er is geen polis op uw naam gevonden.");
		} else {
			List<Object> cards = new ArrayList<>(), policies = new ArrayList<>(), relatives = new ArrayList<>();
			for (Data.Card card : user.insuranceCards) {
				cards.add(card(card));
			}
			for (Data.Policy p : user.policies) {
				policies.add(obj("Insured", p.insured, "BornDate", p.bornDate, "InsuredNr", p.insuredNr, "BSN", p.bsn, "UZOVI", p.uzovi, "Insurer", p.insurer));
			}
			for (Data.Relative r : user.relatives) {
				relatives.add(obj("InsuredNumber", r.insuredNumber, "Name", r.name, "Date", r.date));
			}
			result = obj("ResponseCode", OK, "ResponseMessage", "", "InsuranceCard", cards, "Policy", policies, "Relatives", relatives,
					"CanEHICBeGenerated", String.valueOf(user.canEHICBeGenerated));
		}
		c.json(200, obj("LoginResult", result));
	}

	/** Makes (once) and keeps the EHIC of one of the user's insured persons, when the user may have one. */
	private void generateEhic(StandInServer.Call c, Data.User user, String insuredNumber) throws Exception {
		Data.Policy policy = null;
		for (Data.Policy p : user.policies) {
			if (p.insuredNr.equals(insuredNumber)) {
				policy = p;
			}
		}
		List<Object> cards = new ArrayList<>();
		if (user.canEHICBeGenerated && policy != null) {
			Data.Card card = null;
			for (Data.Card existing : user.insuranceCards) {
				if (existing.id.equals(policy.bsn)) {
					card = existing;
				}
			}
			if (card == null) {
				card = new Data.Card();
				card.name = policy.surname;
				card.givenName = policy.givenName;
				card.birthDate = policy.bornDate;
				card.id = policy.bsn;
				card.institution = policy.uzovi + " - " + policy.insurer;
				card.expire = LocalDate.now().plusYears(5).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
				card.cardNr = "80528" + policy.uzovi + String.format("%11s", policy.insuredNr).replace(' ', '0');
				user.insuranceCards.add(card);
			}
			cards.add(card(card));
		}
		c.json(200, obj("GenerateEHICResult", obj("ResponseCode", cards.isEmpty() ? OTHER_ERROR : OK, "InsuranceCards", cards)));
	}

	/** Stores the invoice when its image is a JPEG; answers the response code. */
	private int upload(Data.User user, JsonObject body) throws Exception {
		byte[] jpeg;
		try {
			jpeg = Base64.getMimeDecoder().decode(String.valueOf(text(body, "Image")));
		} catch (IllegalArgumentException e) {
			return IMAGE_CORRUPTED;
		}
		int n = jpeg.length;
		if (n < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8 || (jpeg[n - 2] & 0xFF) != 0xFF || (jpeg[n - 1] & 0xFF) != 0xD9) {
			return IMAGE_CORRUPTED;
		}
		Invoice invoice = new Invoice();
		invoice.user = user.userName;
		invoice.name = text(body, "Name");
		invoice.member = text(body, "Member");
		invoice.total = text(body, "Total");
		invoice.accident = text(body, "Accident");
		invoice.collective = text(body, "Collective");
		invoice.photoFromAlbum = text(body, "PhotoFromAlbum");
		invoice.receivedAt = Instant.now().toString();
		invoice.jpeg = jpeg;
		invoices.add(invoice);
		String folder = System.getProperty("standin.invoices");
		if (folder != null) {
			Path dir = Files.createDirectories(Paths.get(folder));
			String file = invoices.size() + "-" + user.userName + "-" + String.valueOf(invoice.name).replaceAll("[^A-Za-z0-9._-]", "_");
			Files.write(dir.resolve(file.endsWith(".jpg") ? file : file + ".jpg"), jpeg);
		}
		return OK;
	}

	List<Invoice> invoices() {
		return new ArrayList<>(invoices);
	}

	private static Map<String, Object> card(Data.Card card) {
		return obj("Name", card.name, "GivenName", card.givenName, "BirthDate", card.birthDate, "Id", card.id,
				"Institution", card.institution, "Expire", card.expire, "CardNr", card.cardNr);
	}

	private static String text(JsonObject body, String name) {
		JsonElement value = body.get(name);
		return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	/** Whether a dotted version such as "1.0" is older than the minimum; a missing version is. */
	static boolean olderThan(String version, String minimum) {
		if (version == null) {
			return true;
		}
		String[] have = version.trim().split("\\."), need = minimum.split("\\.");
		for (int i = 0; i < Math.max(have.length, need.length); i++) {
			int a = i < have.length ? number(have[i]) : 0, b = i < need.length ? number(need[i]) : 0;
			if (a != b) {
				return a < b;
			}
		}
		return false;
	}

	private static int number(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
