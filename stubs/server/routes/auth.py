"""CIAM (VNG ID) stand-in: the OpenID Connect provider at https://auth.example that CiamModule
reaches through AppAuth: discovery (/oauth2/token/.well-known/openid-configuration), authorization
(/oauth2/authorize: the signed-in user of the browser session is approved at once and sent back to
redirect_uri with a code), the token endpoint (authorization_code with PKCE, refresh_token), userinfo,
end session and JWKS. Access tokens go to state["ciam_tokens"], where the user server's
createUser/vnggamesid finds them. The client id and redirect URI are checked against GTSDK.json's
"ciam" block when it has one.  Test settings: "ciam_user" (the browser's signed-in user, default
"player"; a login_hint takes precedence), "ciam_deny" (true: the user declines, error=access_denied),
"ciam_expires_in" (the token answer's expires_in, default 3600; null: the answer has none).
"""
import hashlib
import json
import time

import stub

HOST = "auth.example"
BASE = "https://" + HOST
ISSUER = BASE + "/oauth2/token"


@stub.route(HOST, "/oauth2/token/.well-known/openid-configuration", method="GET")
def discovery(req):
    return {"issuer": ISSUER, "authorization_endpoint": BASE + "/oauth2/authorize",
            "token_endpoint": BASE + "/oauth2/token", "userinfo_endpoint": BASE + "/oauth2/userinfo",
            "end_session_endpoint": BASE + "/oauth2/logout", "jwks_uri": BASE + "/oauth2/jwks",
            "response_types_supported": ["code"], "subject_types_supported": ["public"],
            "id_token_signing_alg_values_supported": ["HS256"], "scopes_supported": ["openid", "email", "profile"],
            "grant_types_supported": ["authorization_code", "refresh_token"],
            "token_endpoint_auth_methods_supported": ["none", "client_secret_post"],
            "code_challenge_methods_supported": ["S256", "plain"]}


def client_problem(client_id, redirect_uri):
    ciam = stub.game_config().get("ciam") or {}
    if not client_id or (ciam.get("clientId") and client_id != ciam["clientId"]):
        return "unknown client_id"
    if not redirect_uri or (ciam.get("redirectUrl") and redirect_uri != ciam["redirectUrl"]):
        return "redirect_uri not registered for this client"
    return None


@stub.route(HOST, "/oauth2/authorize", method="GET")
def authorize(req):
    problem = client_problem(req.get("client_id"), req.get("redirect_uri"))
    if problem:
        return stub.Reply(400, "<html><body><h1>Invalid request</h1><p>%s</p></body></html>" % problem)
    if req.get("response_type") != "code":
        return stub.redirect(req.get("redirect_uri"), error="unsupported_response_type", state=req.get("state"))
    if stub.setting("ciam_deny"):
        return stub.redirect(req.get("redirect_uri"), error="access_denied", state=req.get("state"))
    user = req.get("login_hint") or stub.setting("ciam_user", "player")
    code = stub.token()
    with stub.lock:
        stub.table("ciam_codes")[code] = {k: req.get(k) for k in (
            "client_id", "redirect_uri", "code_challenge", "code_challenge_method", "nonce", "scope")}
        stub.table("ciam_codes")[code]["user"] = user
    return stub.redirect(req.get("redirect_uri"), code=code, state=req.get("state"))


def issue(grant, client_id):
    now = int(time.time())
    user = grant["user"]
    access = stub.token()
    claims = {"iss": ISSUER, "sub": "ciam-" + stub.md5_hex(user)[:12], "aud": client_id, "iat": now,
              "exp": now + 3600, "email": user if "@" in user else user + "@id.example", "name": user}
    if grant.get("nonce"):
        claims["nonce"] = grant["nonce"]
    head = stub.b64url(json.dumps({"alg": "HS256", "typ": "JWT"}).encode()) + "." + stub.b64url(json.dumps(claims).encode())
    id_token = head + "." + stub.b64url(bytes.fromhex(stub.hmac_hex(stub.signing_key(), head)))
    refresh = stub.token()
    with stub.lock:
        stub.table("ciam_tokens")[access] = {"sub": claims["sub"], "name": user, "email": claims["email"],
                                             "expires": (now + 3600) * 1000}
        stub.table("ciam_refresh")[refresh] = dict(grant)
    answer = {"access_token": access, "token_type": "Bearer", "refresh_token": refresh,
              "id_token": id_token, "scope": grant.get("scope") or "openid"}
    expires_in = stub.setting("ciam_expires_in", 3600)
    if expires_in is not None:
        answer["expires_in"] = expires_in
    return answer


@stub.route(HOST, "/oauth2/token", method="POST")
def token(req):
    if req.get("grant_type") == "refresh_token":
        with stub.lock:
            grant = stub.table("ciam_refresh").pop(req.get("refresh_token"), None)
        return issue(grant, req.get("client_id")) if grant else stub.error(400, "invalid_grant", "unknown refresh token")
    if req.get("grant_type") != "authorization_code":
        return stub.error(400, "unsupported_grant_type", req.get("grant_type"))
    with stub.lock:
        grant = stub.table("ciam_codes").pop(req.get("code"), None)
    if not grant or grant["client_id"] != req.get("client_id") or grant["redirect_uri"] != req.get("redirect_uri"):
        return stub.error(400, "invalid_grant", "unknown or used code, or another client/redirect_uri")
    challenge, verifier = grant.get("code_challenge"), req.get("code_verifier")
    if challenge:
        expected = stub.b64url(hashlib.sha256(verifier.encode()).digest()) if grant.get("code_challenge_method") == "S256" else verifier
        if expected != challenge:
            return stub.error(400, "invalid_grant", "code_verifier does not match")
    return issue(grant, req.get("client_id"))


@stub.route(HOST, "/oauth2/userinfo")
def userinfo(req):
    entry = stub.table("ciam_tokens").get(req.headers.get("authorization", "").replace("Bearer ", ""))
    if not entry or entry["expires"] < stub.now_ms():
        return stub.error(401, "invalid_token", "unknown or expired access token")
    return {"sub": entry["sub"], "name": entry["name"], "email": entry["email"]}


@stub.route(HOST, "/oauth2/logout", method="GET")
def logout(req):
    target = req.get("post_logout_redirect_uri")
    if not target:
        return "<html><body><p>Signed out.</p></body></html>"
    return stub.redirect(target, state=req.get("state"))


@stub.route(HOST, "/oauth2/jwks", method="GET")
def jwks(req):
    return {"keys": []}
