package standin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONObject;

/**
 * Stand-in for the OAuth 2 sign-in hosts (test code): accounts.google.com, login.live.com,
 * login.windows.net and www.box.com. The authorization page approves at once and redirects to
 * the redirect_uri with a code; the token endpoint trades a code, or a refresh token, for tokens
 * that the drive stand-ins accept.
 */
final class SignInStandIn implements CloudStandIn.Service {
    final Set<String> codes = new HashSet<>();

    @Override
    public void handle(CloudStandIn.Req r) throws Exception {
        String host = r.header("Host").replaceFirst(":\\d+$", "");
        if (r.method.equals("GET") && (r.path.endsWith("/auth") || r.path.endsWith("authorize") || r.path.endsWith("authorize.srf"))) {
            String redirect = r.query.get("redirect_uri");
            if (redirect == null || redirect.isEmpty() || !"code".equals(r.query.get("response_type"))
                    || r.query.getOrDefault("client_id", "").isEmpty()) {
                r.error(400, "invalid_request");
                return;
            }
            String code = "code-" + UUID.randomUUID();
            synchronized (codes) {
                codes.add(code);
            }
            r.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            return;
        }
        if (!r.method.equals("POST") || !r.path.contains("token")) {
            r.error(404, "not_found");
            return;
        }
        Map<String, String> f = CloudStandIn.form(r.text());
        if (f.getOrDefault("client_id", "").isEmpty()) {
            r.error(400, "invalid_client");
            return;
        }
        String grant = f.getOrDefault("grant_type", "");
        JSONObject reply = new JSONObject().put("token_type", "Bearer").put("expires_in", 3600);
        if (grant.equals("authorization_code")) {
            boolean known;
            synchronized (codes) {
                known = codes.remove(f.getOrDefault("code", ""));
            }
            if (!known) {
                r.error(400, "invalid_grant");
                return;
            }
            String[] pair = CloudStandIn.grant();
            r.json(200, reply.put("access_token", pair[0]).put("refresh_token", pair[1]));
        } else if (grant.equals("refresh_token")) {
            String rt = f.getOrDefault("refresh_token", "");
            String at = CloudStandIn.refresh(rt);
            if (at == null) {
                r.error(400, "invalid_grant");
                return;
            }
            reply.put("access_token", at);
            // Google keeps the refresh token it gave; the others hand it back with the new token.
            if (!host.equals("accounts.google.com")) reply.put("refresh_token", rt);
            r.json(200, reply);
        } else {
            r.error(400, "unsupported_grant_type");
        }
    }
}
