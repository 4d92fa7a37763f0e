"""GG account server stand-in (the GG sign-in SDK, vn.com.quadeno.gg.ggsigninsdk), production and
sandbox hosts alike:
- https://gg-oauth.example: OAuth 2.0 authorization code with PKCE (S256). /oauth/v1/authorize shows
  the login page; its form (POST) signs the named account in and redirects to redirect_uri with a
  code (or error) and the state. /oauth/v1/playnow signs in the guest account of (client, device_id)
  at once. /oauth/v1/sdk/authorize exchanges a Facebook/Google/Zing credential for a code (JSON).
  /oauth/v1/token (authorization_code, refresh_token), /oauth/v1/introspect, /oauth/v1/revoke.
- https://gg-openapi.example: /api/v1/profile (Authorization: <token type> <access token>) and
  /api/v1/account/delete.
- https://gg-tracking.example: /api/v1/event/push, analytics batches (kept in state["gg_events"]).
Clients authenticate with Basic base64(appId:clientToken): the token GTSDK.json's GGID module gives
for the client id, else the first one seen for it. Tokens stay valid for an hour until revoked.
Google credentials are the Google stand-in's HS256 JWTs (GTSDK_SIGNING_KEY); a Zing account keeps the
password (MD5) it was first used with; a Facebook token is its own account key.
Test setting: "gg_country" (the country of new accounts, default "VN").
"""
import base64
import hashlib
import hmac
import json
import time
from html import escape

import stub

OAUTH = ["gg-oauth.example", "sandbox-gg-oauth.example"]
OPENAPI = ["gg-openapi.example", "sandbox-gg-openapi.example"]
TRACKING = ["gg-tracking.example", "sandbox-gg-tracking.example"]
LIFETIME = 3600
OAUTH_FIELDS = ("response_type", "client_id", "redirect_uri", "scope", "state", "code_challenge",
                "code_challenge_method", "auth_method", "allowed_auth_method", "lang", "evtm")


def routes(hosts, path, method):
    def deco(fn):
        for host in hosts:
            stub.route(host, path, method=method)(fn)
        return fn
    return deco


def registered_token(client_id):
    for module in stub.game_config().get("modules") or []:
        for block in (module, module.get("metadata") or {}) if isinstance(module, dict) else ():
            if isinstance(block, dict) and block.get("clientId") == client_id and block.get("clientToken"):
                return block["clientToken"]
    return None


def client(req):
    """The client id of a valid Basic header, else None."""
    auth = req.headers.get("authorization", "")
    try:
        client_id, _, secret = base64.b64decode(auth[6:]).decode().partition(":") if auth.startswith("Basic ") else ("", "", "")
    except ValueError:
        return None
    if not client_id or not secret:
        return None
    with stub.lock:
        known = registered_token(client_id) or stub.table("gg_clients").setdefault(client_id, secret)
    return client_id if hmac.compare_digest(known, secret) else None


def account(kind, key, **profile):
    """The GG account of a sign-in (kind, key), created on first use."""
    with stub.lock:
        accounts = stub.table("gg_accounts")
        user = accounts.get((kind, key))
        if user is None:
            user_id = stub.new_id(10)
            user = dict(user_id=user_id, display_name=profile.get("name") or "%s %s" % (kind, key[-6:]),
                        email=profile.get("email", ""), country_code=stub.setting("gg_country", "VN"),
                        avatar="https://gg-openapi.example/avatar/%s.png" % user_id, sign_in_method=kind,
                        social_id=profile.get("social_id", ""), social_access_token=profile.get("social_token", ""))
            accounts[(kind, key)] = user
        return user


def issue_code(user, client_id, redirect_uri, challenge, method, scope):
    code = stub.token()
    with stub.lock:
        stub.table("gg_codes")[code] = dict(user=user, client_id=client_id, redirect_uri=redirect_uri,
                                            challenge=challenge, method=method, scope=scope)
    return code


@routes(OAUTH, "/oauth/v1/authorize", "GET")
def login_page(req):
    if not req.get("client_id") or not req.get("redirect_uri"):
        return stub.Reply(400, "<html><body><h1>Invalid request</h1><p>client_id and redirect_uri are required</p></body></html>")
    method = req.get("auth_method") or "gg"
    hidden = "".join("<input type='hidden' name='%s' value='%s'>" % (k, escape(req.get(k), True))
                     for k in OAUTH_FIELDS if req.get(k))
    return ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>GG login</title></head><body>"
            "<h1>Sign in with %s</h1><form method='POST' action='/oauth/v1/authorize'>%s"
            "<input name='account' placeholder='account'><input name='password' type='password'>"
            "<button name='action' value='login'>Sign in</button><button name='action' value='cancel'>Cancel</button>"
            "</form></body></html>" % (escape(method), hidden))


@routes(OAUTH, "/oauth/v1/authorize", "POST")
def login(req):
    redirect_uri, state = req.get("redirect_uri"), req.get("state")
    if not req.get("client_id") or not redirect_uri:
        return stub.Reply(400, "<html><body><h1>Invalid request</h1></body></html>")
    if req.get("action") == "cancel":
        return stub.redirect(redirect_uri, error="cancel", error_description="The user cancelled", state=state)
    if req.get("response_type") != "code" or req.get("code_challenge_method") != "S256" or not req.get("code_challenge"):
        return stub.redirect(redirect_uri, error="invalid_request", error_description="code flow with S256 PKCE only", state=state)
    if not req.get("account"):
        return stub.redirect(redirect_uri, error="invalid_request", error_description="account is required", state=state)
    method = req.get("auth_method") or "gg"
    user = account(method, req.get("account"), name=req.get("account"),
                   email=req.get("account") + "@" + method + ".example", social_id=req.get("account") if method != "gg" else "")
    code = issue_code(user, req.get("client_id"), redirect_uri, req.get("code_challenge"), "S256", req.get("scope"))
    return stub.redirect(redirect_uri, code=code, state=state)


@routes(OAUTH, "/oauth/v1/playnow", "GET")
def play_now(req):
    redirect_uri, state = req.get("redirect_uri"), req.get("state")
    if not req.get("client_id") or not redirect_uri:
        return stub.Reply(400, "<html><body><h1>Invalid request</h1></body></html>")
    if not req.get("device_id") or req.get("code_challenge_method") != "S256" or not req.get("code_challenge"):
        return stub.redirect(redirect_uri, error="invalid_request", error_description="device_id and S256 PKCE required", state=state)
    user = account("guest", req.get("client_id") + "/" + req.get("device_id"))
    code = issue_code(user, req.get("client_id"), redirect_uri, req.get("code_challenge"), "S256", req.get("scope"))
    return stub.redirect(redirect_uri, code=code, state=state)


def google_claims(jwt):
    try:
        head, body, sig = jwt.split(".")
        expected = stub.b64url(hmac.new(stub.signing_key().encode(), (head + "." + body).encode(), hashlib.sha256).digest())
        claims = json.loads(base64.urlsafe_b64decode(body + "=" * (-len(body) % 4)))
    except ValueError:
        return None
    return claims if hmac.compare_digest(sig, expected) and claims.get("exp", 0) > time.time() else None


@routes(OAUTH, "/oauth/v1/sdk/authorize", "POST")
def social_authorize(req):
    client_id = client(req)
    body = req.json if isinstance(req.json, dict) else {}
    auth, social = body.get("authorization") or {}, body.get("social_info") or {}
    if not client_id or auth.get("client_id") != client_id:
        return stub.error(401, "invalid_client", "client authentication failed")
    if auth.get("response_type") != "code" or auth.get("code_challenge_method") != "S256" or not auth.get("code_challenge"):
        return {"error": "invalid_request", "error_description": "code flow with S256 PKCE only"}
    method, token = social.get("login_method"), social.get("access_token", "")
    claims = google_claims(token) if method == "google" else None
    if method == "facebook" and token:
        user = account("facebook", token, social_id=hashlib.sha256(token.encode()).hexdigest()[:15], social_token=token)
    elif method == "google" and claims:
        user = account("google", claims["sub"], name=claims.get("name"), email=claims.get("email", ""),
                       social_id=claims["sub"], social_token=token)
    elif method == "zing" and social.get("account_name") and social.get("password"):
        with stub.lock:
            known = stub.table("gg_zing_passwords").setdefault(social["account_name"], social["password"])
        if known != social["password"]:
            return {"error": "invalid_credential", "error_description": "wrong Zing account name or password"}
        user = account("zing", social["account_name"], name=social["account_name"], social_id=social["account_name"])
    else:
        return {"error": "invalid_credential", "error_description": "the %s credential is not valid" % method}
    return {"code": issue_code(user, client_id, auth.get("redirect_uri"), auth["code_challenge"], "S256", auth.get("scope"))}


def grant(user, client_id, scope):
    access, refresh = stub.token(24), stub.token(24)
    with stub.lock:
        stub.table("gg_tokens")[access] = dict(user=user, client_id=client_id, expires=stub.now_ms() + LIFETIME * 1000,
                                               refresh=refresh, revoked=False)
        stub.table("gg_refresh")[refresh] = dict(user=user, client_id=client_id, scope=scope, revoked=False)
    return {"access_token": access, "token_type": "Bearer", "refresh_token": refresh, "expires_in": LIFETIME,
            "user_id": user["user_id"], "social_id": user["social_id"],
            "social_access_token": user["social_access_token"], "sign_in_method": user["sign_in_method"]}


@routes(OAUTH, "/oauth/v1/token", "POST")
def token(req):
    client_id = client(req)
    if not client_id or req.get("client_id") != client_id:
        return stub.error(401, "invalid_client", "client authentication failed")
    if req.get("grant_type") == "authorization_code":
        with stub.lock:
            code = stub.table("gg_codes").pop(req.get("code"), None)
        if not code or code["client_id"] != client_id or code["redirect_uri"] != req.get("redirect_uri"):
            return stub.error(400, "invalid_grant", "unknown, used or foreign authorization code")
        verifier = stub.b64url(hashlib.sha256(req.get("code_verifier").encode()).digest())
        if not hmac.compare_digest(verifier, code["challenge"]):
            return stub.error(400, "invalid_grant", "code_verifier does not match the code_challenge")
        return grant(code["user"], client_id, code["scope"])
    if req.get("grant_type") == "refresh_token":
        with stub.lock:
            old = stub.table("gg_refresh").get(req.get("refresh_token"))
            valid = old and not old["revoked"] and old["client_id"] == client_id and not old["user"].get("deleted")
            if valid:
                old["revoked"] = True   # refresh tokens rotate
        if not valid:
            return stub.error(400, "invalid_grant", "unknown or revoked refresh token")
        return grant(old["user"], client_id, old["scope"])
    return stub.error(400, "unsupported_grant_type", "authorization_code or refresh_token")


def token_state(access):
    """(active, expires_at, inactive_reason) of an access token."""
    info = stub.table("gg_tokens").get(access)
    if not info:
        return False, 0, "unknown_token"
    if info["revoked"] or info["user"].get("deleted"):
        return False, 0, "revoked"
    if info["expires"] <= stub.now_ms():
        return False, 0, "expired"
    return True, info["expires"], ""


@routes(OAUTH, "/oauth/v1/introspect", "POST")
def introspect(req):
    if not client(req):
        return stub.error(401, "invalid_client", "client authentication failed")
    active, expires, reason = token_state(req.get("token"))
    return {"active": active, "expires_at": expires, "inactive_reason": reason}


@routes(OAUTH, "/oauth/v1/revoke", "POST")
def revoke(req):
    client_id = client(req)
    if not client_id or req.get("client_id") != client_id:
        return stub.error(401, "invalid_client", "client authentication failed")
    with stub.lock:
        info = stub.table("gg_tokens").get(req.get("token"))
        if not info or info["client_id"] != client_id:
            return {"status": False, "error": "invalid_token", "error_description": "unknown access token"}
        everything = req.get("revoke_all") == "true"
        for access, other in stub.table("gg_tokens").items():
            if other is info or (everything and other["user"] is info["user"]):
                other["revoked"] = True
                stub.table("gg_refresh")[other["refresh"]]["revoked"] = True
    return {"status": True}


@routes(OPENAPI, "/api/v1/profile", "GET")
def profile(req):
    kind, _, access = req.headers.get("authorization", "").partition(" ")
    if kind.lower() != "bearer" or not token_state(access)[0]:
        return stub.error(401, "invalid_token", "the access token is not active")
    user = stub.table("gg_tokens")[access]["user"]
    return {k: user[k] for k in ("user_id", "display_name", "email", "country_code", "avatar")}


@routes(OPENAPI, "/api/v1/account/delete", "POST")
def delete_account(req):
    if not client(req):
        return stub.error(401, "invalid_client", "client authentication failed")
    if not token_state(req.get("access_token"))[0]:
        return {"status": False, "error": "invalid_token", "error_description": "the access token is not active"}
    with stub.lock:
        user = stub.table("gg_tokens")[req.get("access_token")]["user"]
        user["deleted"] = True
        accounts = stub.table("gg_accounts")
        for key in [k for k, v in accounts.items() if v is user]:
            del accounts[key]
    return {"status": True}


@routes(TRACKING, "/api/v1/event/push", "POST")
def push_events(req):
    if not client(req):
        return stub.Reply(401, {"status": False, "error": "invalid_client"})
    events = (req.json or {}).get("events") if isinstance(req.json, dict) else None
    if not isinstance(events, list) or not events:
        return stub.Reply(400, {"status": False, "error": "invalid_request"})
    try:
        parsed = [json.loads(e) for e in events]
    except (TypeError, ValueError):
        return stub.Reply(400, {"status": False, "error": "invalid_request"})
    with stub.lock:
        stub.state.setdefault("gg_events", []).extend(parsed)
    return {"status": True, "data": {"received": len(parsed)}}
