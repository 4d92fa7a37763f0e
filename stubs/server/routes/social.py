"""Sign in with Apple stand-in for the social kits: https://user.example/api/login/apple, the page
gtapplekit.AppleSignInActivity opens. It plays Apple's sign-in and the user server at once: the
device's Apple account (derived from deviceID) gets a game user and session (tables users and
sessions, as routes/user.py keeps them), and the page redirects to the app's redirect_uri with
code, clientID, success (0), appID, session, userID, loginType (7), ts and
sig = md5(siak + success + appID + session + userID + loginType + ts), siak being the Apple module's
key in GTSDK.json. An unknown game (no Apple module) redirects with success=1.
"""
import time

import stub

LOGIN_TYPE_APPLE = "7"


def apple_key(game_id):
    config = stub.game_config()
    if config.get("gameID") != game_id:
        return None
    return next((m.get("siak") for m in config.get("modules", []) if m.get("name") == "Apple"), None)


@stub.route("user.example", "/api/login/apple", method="GET")
def apple_sign_in(req):
    redirect, game_id, device = req.get("redirect_uri"), req.get("gameID"), req.get("deviceID")
    if not redirect or not device:
        return stub.Reply(400, {"error": "redirect_uri and deviceID are required"})
    siak = apple_key(game_id)
    if not siak:
        return stub.redirect(redirect, success="1")
    apple_sub = "001" + stub.sha256_hex("apple|" + device)[:12] + ".apple"
    users, sessions = stub.table("users"), stub.table("sessions")
    with stub.lock:
        user = next((u for u in users.values() if u.get("apple_sub") == apple_sub), None)
        if user is None:
            user = dict(userID=stub.new_id(), accountName="Apple " + apple_sub[3:9], type="apple",
                        sdkCountry="VN", apple_sub=apple_sub)
            users[user["userID"]] = user
        session = stub.token()
        sessions[session] = user["userID"]
    ts = str(int(time.time()))
    params = {"code": stub.token(), "clientID": game_id + ".signin", "success": "0", "appID": game_id,
              "session": session, "userID": user["userID"], "loginType": LOGIN_TYPE_APPLE, "ts": ts}
    params["sig"] = stub.md5_hex(siak + "0" + game_id + session + user["userID"] + LOGIN_TYPE_APPLE + ts)
    return stub.redirect(redirect, **params)
