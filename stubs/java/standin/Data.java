// Stand-in data for the token server and IAK gateway stand-ins: the app registration, the PIN policy, the gateway
// settings and the insured users, read from stubs/data/users.json (or the file named by -Dstandin.data).
package standin;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Data {
	public App app;
	public String minimumProtocolVersion;
	public int accessTokenSeconds;
	public PinPolicy pinPolicy;
	public List<User> users;

	public static final class App {
		public String identifier, secret, redirectUri;
		public List<String> scopes;
	}

	public static final class PinPolicy {
		@SerializedName("max_similar_digits") public Integer maxSimilarDigits;
		@SerializedName("sequences_allowed") public boolean sequencesAllowed;
		@SerializedName("black_list") public List<String> blackList;
	}

	public static final class User {
		public String userName, password;
		public boolean canEHICBeGenerated;
		public List<Policy> policies = new ArrayList<>();
		public List<Relative> relatives = new ArrayList<>();
		public List<Card> insuranceCards = new ArrayList<>();
	}

	public static final class Policy {
		public String insured, givenName, surname, bornDate, insuredNr, bsn, uzovi, insurer;
	}

	public static final class Relative {
		public String insuredNumber, name, date;
	}

	public static final class Card {
		public String name, givenName, birthDate, id, institution, expire, cardNr;
	}

	public static Path defaultFile() {
		return Paths.get(System.getProperty("standin.data", "stubs/data/users.json"));
	}

	public static Data load(Path file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, Data.class);
		}
	}

	public User user(String userName) {
		for (User user : users) {
			if (user.userName.equals(userName)) {
				return user;
			}
		}
		return null;
	}
}
