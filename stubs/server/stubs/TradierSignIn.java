package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain stand-in for Tradier's sign-in (a brokerage sign-in is not rebuilt). The app's backend
 * hands out an authorization code for the device's state, as if the user had signed in on
 * Tradier's authorize page; Tradier's token endpoint trades a code that was handed out, once, for
 * an access token, and denies any other. The client's Basic credentials are only checked to be there.
 */
class TradierSignIn {

	/** The codes handed out and not yet used, each with the state it was made for. */
	static final Map<String, String> codes = new ConcurrentHashMap<>();

	static void register(DataServer server) {
		server.route("www.quote-backend.example/get_tradier_auth_code.php", r -> {
			if (r.param("state").isEmpty()) return DataServer.text("FAIL|no state\n");
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.put(code, r.param("state"));
			// the app strips the reply's last character
			return DataServer.text("SUCCESS|" + code + "\n");
		});
		server.route("api.tradier.com/v1/oauth/accesstoken", r -> {
			String auth = r.headers.getOrDefault("authorization", "");
			String code = "";
			boolean grant = false;
			for (String kv : r.body.split("&")) {
				String[] p = kv.split("=", 2);
				if (p.length < 2) continue;
				String value = URLDecoder.decode(p[1], StandardCharsets.UTF_8);
				if (p[0].equals("grant_type")) grant = value.equals("authorization_code");
				if (p[0].equals("code")) code = value;
			}
			if (!r.method.equals("POST") || !auth.startsWith("Basic ") || auth.substring(6).trim().isEmpty() || !grant || codes.remove(code) == null)
				return DataServer.text("{\"status\":\"denied\",\"error\":\"invalid_grant\"}");
			String token = UUID.randomUUID().toString().replace("-", "");
			return DataServer.text("{\"status\":\"approved\",\"access_token\":\"" + token + "\",\"expires_in\":86399,\"scope\":\"read,market,trade\"}");
		});
	}
}
