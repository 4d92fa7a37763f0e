"""User server stand-in: https://user.example (Utils.getUserURL()), plus the policy log at
https://login.example and the about page at https://about.example/gg.

Email accounts (auth/email, createUser/email, createGameSession/email), guest accounts protected
with an email (mapGuestEmail, recoverGuestEmail), forgotten passwords, updateExtInfo, secure-account
linking (secureAccount/init/<type>, invalidate, secure) and the CIAM game session
(createUser/vnggamesid, createGameSession/vnggamesid, whose oauthCode is an access token that
https://auth.example issued). Answers carry returnCode (1 success, 2 success with a message to show,
negative: refused with "message"); passwords arrive as MD5 hex and are kept so.
Sign in with Apple for the social kits: /api/login/apple, the page gtapplekit.AppleSignInActivity
opens. It plays Apple's sign-in and the user server at once: the device's Apple account (derived from
deviceID) gets a game user and session, and the page redirects to the app's redirect_uri with
code, clientID, success (0), appID, session, userID, loginType (7), ts and
sig = md5(siak + success + appID + session + userID + loginType + ts), siak being the Apple module's
key in GTSDK.json. An unknown game (no Apple module) redirects with success=1.
Tables in stub.state: accounts (by email), users (by userID), sessions, secure_sessions,
reset_codes, ext_info, policy_accepted.  Test settings: "secure_channels" (list, default
["email", "zing"] without the user's own type); "ext_info" (the extra-information form a login
answer asks a user to fill in until updateExtInfo got theirs: {"show", "byPass", "list": [{"index",
"type", "text", "required", "value"}]}; default none).
"""
import re
import time

import stub

HOST = "user.example"
API = "/api/login/"
EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
LOGIN_TYPE_APPLE = "7"


def refuse(code, message):
    return {"returnCode": code, "message": message}


BAD_SIG = refuse(-1, "Invalid signature")


def new_user(kind, name, country, **extra):
    user = dict(userID=stub.new_id(), accountName=name, type=kind, sdkCountry=country or "VN", **extra)
    stub.table("users")[user["userID"]] = user
    return user


def new_session(user):
    session = stub.token()
    stub.table("sessions")[session] = user["userID"]
    return session


def ext_info(user_id):
    return {} if user_id in stub.table("ext_info") else stub.setting("ext_info", {})


def account_data(account, session):
    user = stub.table("users")[account["userID"]]
    return {"userID": user["userID"], "sessionID": session, "token": account["token"],
            "accountName": user["accountName"], "socialID": account["email"], "email": account["email"],
            "sdkCountry": user["sdkCountry"], "map": "true", "extInfo": ext_info(user["userID"])}


@stub.route(HOST, API + "createUser/email", method="POST")
def register_email(req):
    if not stub.check_sig(req, "gameID", "deviceID", "email", "password", "retypePassword", "timestamp"):
        return BAD_SIG
    email = req.get("email").strip().lower()
    if not EMAIL.match(email):
        return refuse(-2, "Invalid email address: " + email)
    if not req.get("password") or req.get("password") != req.get("retypePassword"):
        return refuse(-3, "Passwords do not match")
    accounts = stub.table("accounts")
    with stub.lock:
        if email in accounts:
            return refuse(-4, "This email is already registered: " + email)
        user = new_user("email", email.split("@")[0], req.get("country"))
        accounts[email] = dict(email=email, password=req.get("password"), userID=user["userID"],
                               token=stub.token(), guest=False)
        return {"returnCode": 1, "message": "Account created", "data": account_data(accounts[email], new_session(user))}


@stub.route(HOST, API + "auth/email", method="POST")
def login_email(req):
    if not stub.check_sig(req, "gameID", "email", "password", "timestamp"):
        return BAD_SIG
    account = stub.table("accounts").get(req.get("email").strip().lower())
    if not account or account["password"] != req.get("password"):
        return refuse(-2, "Wrong email or password")
    with stub.lock:
        account["token"] = stub.token()
        return {"returnCode": 1, "data": account_data(account, new_session(stub.table("users")[account["userID"]]))}


@stub.route(HOST, API + "createGameSession/email", method="POST")
def session_email(req):
    if not stub.check_sig(req, "gameID", "userID", "email", "token", "timestamp"):
        return BAD_SIG
    account = stub.table("accounts").get(req.get("email").strip().lower())
    if not account or account["userID"] != req.get("userID") or account["token"] != req.get("token"):
        return refuse(-5, "Session expired, please log in again")
    with stub.lock:
        data = account_data(account, new_session(stub.table("users")[account["userID"]]))
    return {"returnCode": 1, "data": data}


@stub.route(HOST, API + "mapGuestEmail", method="POST")
def map_guest(req):
    if not stub.check_sig(req, "gameID", "userID", "email", "password", "timestamp"):
        return BAD_SIG
    email = req.get("email").strip().lower()
    if not req.get("userID"):
        return refuse(-3, "No guest account")
    if not EMAIL.match(email):
        return refuse(-2, email)
    accounts = stub.table("accounts")
    with stub.lock:
        if email in accounts:
            return refuse(-2, email)
        if any(a["userID"] == req.get("userID") for a in accounts.values()):
            return refuse(-4, "This guest account is already protected")
        users = stub.table("users")
        users.setdefault(req.get("userID"), dict(userID=req.get("userID"), accountName="Guest " + req.get("userID"),
                                                 type="guest", sdkCountry=req.get("country_login") or "VN"))
        accounts[email] = dict(email=email, password=req.get("password"), userID=req.get("userID"),
                               token=stub.token(), guest=True)
    return {"returnCode": 1, "message": "Guest account protected with " + email}


@stub.route(HOST, API + "recoverGuestEmail", method="POST")
def recover_guest(req):
    if not stub.check_sig(req, "gameID", "email", "password", "timestamp"):
        return BAD_SIG
    account = stub.table("accounts").get(req.get("email").strip().lower())
    if not account or not account["guest"] or account["password"] != req.get("password"):
        return refuse(-2, "Wrong email or password")
    with stub.lock:
        data = account_data(account, new_session(stub.table("users")[account["userID"]]))
    return {"returnCode": 1, "data": data}


def forgot(req, guest):
    if not stub.check_sig(req, "gameID", "email", "timestamp"):
        return BAD_SIG
    email = req.get("email").strip().lower()
    account = stub.table("accounts").get(email)
    if not account or account["guest"] != guest:
        return refuse(-2, "No account uses " + email)
    with stub.lock:
        stub.table("reset_codes")[email] = stub.token(4)
    return {"returnCode": 1, "message": "A reset link was sent to " + email}


@stub.route(HOST, API + "forgetPassword/email", method="POST")
def forgot_email(req):
    return forgot(req, False)


@stub.route(HOST, API + "forgetPassword", method="POST")
def forgot_guest(req):
    return forgot(req, True)


@stub.route(HOST, API + "updateExtInfo", method="POST")
def update_ext_info(req):
    # sig = nH.a(gameID, userID, sessionID, extInfo, timestamp); extInfo arrives encrypted.
    if not stub.check_sig(req, "gameID", "userID", "sessionID", "extInfo", "timestamp"):
        return BAD_SIG
    if not req.get("userID") or not req.get("sessionID"):
        return refuse(-5, "Please log in first")
    if not req.get("extInfo"):
        return refuse(-2, "Missing information")
    with stub.lock:
        stub.table("ext_info")[req.get("userID")] = {"encrypted": req.get("extInfo")}
    return {"returnCode": 1, "message": "Information updated"}


@stub.route(HOST, API + "secureAccount/init/{type}", method="POST")
def secure_init(req):
    if not stub.check_sig(req, "gameID", "userID", "sessionID", "token", "timestamp"):
        return BAD_SIG
    if not req.get("userID") or not req.get("sessionID"):
        return refuse(-5, "Please log in first")
    kind = req.match["type"].lower()
    chosen = [c for c in stub.setting("secure_channels", ["email", "zing"]) if c != kind]
    secure_id = stub.token()
    with stub.lock:
        stub.table("secure_sessions")[secure_id] = {"userID": req.get("userID"), "channels": chosen}
    return {"returnCode": 1, "data": {"secureSessionID": secure_id, "secureChannels": chosen}}


@stub.route(HOST, API + "secureAccount/invalidate", method="POST")
def secure_invalidate(req):
    if not stub.check_sig(req, "gameID", "secureSessionID", "timestamp"):
        return BAD_SIG
    with stub.lock:
        if stub.table("secure_sessions").pop(req.get("secureSessionID"), None) is None:
            return refuse(-2, "Unknown secure session")
    return {"returnCode": 1}


@stub.route(HOST, API + "secureAccount/secure", method="POST")
def secure(req):
    if not stub.check_sig(req, "gameID", "secureSessionID", "u", "p", "type", "timestamp"):
        return BAD_SIG
    session = stub.table("secure_sessions").get(req.get("secureSessionID"))
    kind, name = req.get("type"), req.get("u").strip().lower()
    if not session or session["userID"] != req.get("userID"):
        return refuse(-5, "The linking session has expired")
    if kind not in session["channels"]:
        return refuse(-3, "This account cannot be linked to " + kind)
    if not req.get("p") or (kind == "email" and not EMAIL.match(name)) or not name:
        return refuse(-2, "Invalid account: " + name)
    linked = stub.table("linked_accounts")
    with stub.lock:
        if (kind, name) in linked or (kind == "email" and name in stub.table("accounts")):
            return refuse(-4, "%s is already linked to another account" % name)
        linked[(kind, name)] = {"userID": session["userID"], "password": req.get("p")}
        if kind == "email":
            stub.table("accounts")[name] = dict(email=name, password=req.get("p"), userID=session["userID"],
                                                token=stub.token(), guest=False)
    return {"returnCode": 1, "data": {"name": name, "secureSessionID": req.get("secureSessionID")}}


def ciam_token(access_token):
    entry = stub.table("ciam_tokens").get(access_token)
    return entry if entry and entry["expires"] > stub.now_ms() else None


@stub.route(HOST, API + "createUser/vnggamesid", method="GET")
def ciam_user(req):
    # sig = nH.a(gameID, accessToken, timestamp)
    if not stub.check_sig(req, "gameID", "oauthCode", "timestamp"):
        return BAD_SIG
    token = ciam_token(req.get("oauthCode"))
    if not token:
        return refuse(-3, "Invalid or expired VNG ID token")
    users = stub.table("users")
    with stub.lock:
        user = next((u for u in users.values() if u.get("ciam_sub") == token["sub"]), None) or \
            new_user("ciam", token["name"], req.get("country"), ciam_sub=token["sub"])
        session = new_session(user)
    return {"returnCode": 1, "data": {"userID": user["userID"], "sessionID": session, "map": "true",
                                      "accountName": user["accountName"], "socialID": token["sub"],
                                      "sdkCountry": user["sdkCountry"], "extInfo": ext_info(user["userID"])}}


@stub.route(HOST, API + "createGameSession/vnggamesid", method="GET")
def ciam_session(req):
    # sig = nH.a(gameID, userID, token, timestamp)
    if not stub.check_sig(req, "gameID", "userID", "oauthCode", "timestamp"):
        return BAD_SIG
    token = ciam_token(req.get("oauthCode"))
    user = stub.table("users").get(req.get("userID"))
    if not token or not user or user.get("ciam_sub") != token["sub"]:
        return refuse(-3, "Invalid or expired VNG ID token")
    with stub.lock:
        session = new_session(user)
    return {"returnCode": 1, "data": {"userID": user["userID"], "sessionID": session, "map": "true"}}


def apple_key(game_id):
    config = stub.game_config()
    if config.get("gameID") != game_id:
        return None
    return next((m.get("siak") for m in config.get("modules", []) if m.get("name") == "Apple"), None)


@stub.route(HOST, API + "apple", method="GET")
def apple_sign_in(req):
    redirect, game_id, device = req.get("redirect_uri"), req.get("gameID"), req.get("deviceID")
    if not redirect or not device:
        return stub.Reply(400, {"error": "redirect_uri and deviceID are required"})
    siak = apple_key(game_id)
    if not siak:
        return stub.redirect(redirect, success="1")
    apple_sub = "001" + stub.sha256_hex("apple|" + device)[:12] + ".apple"
    users = stub.table("users")
    with stub.lock:
        user = next((u for u in users.values() if u.get("apple_sub") == apple_sub), None) or \
            new_user("apple", "Apple " + apple_sub[3:9], None, apple_sub=apple_sub)
        session = new_session(user)
    ts = str(int(time.time()))
    sig = stub.md5_hex(siak + "0" + game_id + session + user["userID"] + LOGIN_TYPE_APPLE + ts)
    return stub.redirect(redirect, code=stub.token(), clientID=game_id + ".signin", success="0", appID=game_id,
                         session=session, userID=user["userID"], loginType=LOGIN_TYPE_APPLE, ts=ts, sig=sig)


@stub.route("login.example", "/api/log/activity/accept-policy", method="POST")
def accept_policy(req):
    # sig = AI.getPolicySig(userID, gameID, platform, timestamp)
    if not stub.check_sig(req, "userID", "gameID", "platform", "timestamp"):
        return BAD_SIG
    with stub.lock:
        stub.table("policy_accepted")[(req.get("gameID"), req.get("userID"))] = dict(req.params)
    return {"returnCode": 1, "message": "Policy acceptance recorded"}


@stub.route("about.example", "/gg")
def about(req):
    game = stub.game_config().get("gameID", "")
    return ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>About</title></head><body>"
            "<h1>About GG</h1><p>Game account services for %s.</p><p><a href='https://game.example/policy/terms'>"
            "Terms of service</a> · <a href='https://game.example/policy/privacy'>Privacy policy</a></p>"
            "</body></html>" % game)
