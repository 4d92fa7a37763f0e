"""Game server stand-in: https://game.example, the root URL of GTSDK.json (Utils.getRootURL()).

Answers the `do=` actions the SDK posts to the root (parameters in the query string):
FilterIP.active (country of the caller's address), Bootstrap.show (ban, notify, login channels,
support, local push, AppsFlyer, translate, P13 policy, all built from the request's country and
package), Log.writeLogOpenApp / Log.writeLog / Log.writeLoginFailed / Tracking.submitTracking
(kept in state["game_logs"]), the web pages Cskh.show and WebView.show, the Facebook share page
/api-v2/share.php/<param>, the translation endpoints the bootstrap names and the policy pages.
Test settings (POST https://stub.example/settings): "country" (the caller's country, default
vietnam), "bootstrap" (top-level keys replacing the built ones), "banned_packages", "notify",
"translate_type" (0, 1, 2; default 2), "local_push_update_time", "notifications".
"""
import base64
import html
import json
import time
from urllib.parse import parse_qsl

import stub

HOST = "game.example"
ROOT = "https://" + HOST
STARTED = int(time.time())
# Country names as the SDK knows them (BaseVersionControl), with login code and language.
COUNTRIES = {"vietnam": ("VN", "vi"), "thailand": ("TH", "th"), "malaysia": ("ML", "ms"),
             "singapore": ("SG", "en"), "indo": ("INDO", "id"), "other": ("OT", "en")}


def country_of(req):
    """The caller's country: loopback and private addresses are the test machine's (setting
    "country"); other addresses are looked up by prefix in setting "ip_countries"."""
    ip = req.client
    if ip.startswith(("127.", "10.", "192.168.", "172.16.", "::1")):
        name = stub.setting("country", "vietnam")
    else:
        name = next((c for p, c in stub.setting("ip_countries", {}).items() if ip.startswith(p)), "other")
    return name if name in COUNTRIES else "other"


@stub.route(HOST, "/", do="FilterIP.active")
def filter_ip(req):
    name = country_of(req)
    code, lang = COUNTRIES[name]
    return {"country": name, "country_code": code, "country_login": code, "country_language": lang,
            "default_lang": lang, "flag": "%s/flags/%s.png" % (ROOT, code.lower())}


def channels(names_by_line):
    return [{"name": n, "line": line, "index": i}
            for line, names in enumerate(names_by_line, 1) for i, n in enumerate(names, 1)]


def translate_config(kind):
    if kind == 1:
        return {"type": 1, "position": 1, "tracklog": True, "object_path": "0", "result_path": "0",
                "url": ROOT + "/translate/free?client=gtx&tl=[lang]&q=[text]"}
    if kind == 2:
        return {"type": 2, "position": 1, "tracklog": True,
                "url": ROOT + "/translate/private?q=[text]&target=[lang]&sig=[sig]&ts=[timestamp]&game_id=[game_id]"}
    return {"type": 0}


def policy(country):
    links = [{"title": "Terms of service", "url": ROOT + "/policy/terms"},
             {"title": "Privacy policy", "url": ROOT + "/policy/privacy"}]
    return {"show": 1 if country == "vietnam" else 0, "links": links,
            "dialog": {"title": "Personal data policy", "agreement": "I have read and agree to the policies above",
                       "text_color": "#FF222222", "background_color": "#FFFFFFFF", "border_color": "#FF1E88E5"},
            "dialog_button_agree": {"text": "Agree", "text_color": "#FFFFFFFF",
                                    "background_color": "#FF1E88E5", "border_color": "#FF1E88E5"},
            "dialog_button_disagree": {"text": "Decline", "text_color": "#FF1E88E5",
                                       "background_color": "#FFFFFFFF", "border_color": "#FF1E88E5"}}


@stub.route(HOST, "/", do="Bootstrap.show")
def bootstrap(req):
    country = req.get("country") if req.get("country") in COUNTRIES else country_of(req)
    package = req.get("package")
    if country == "vietnam":
        login = channels([["GU"], ["FB", "GG"], ["EM", "ZM"], ["AP", "GGID"], ["CM"]])
    else:
        login = channels([["GU"], ["FB", "GG"], ["EM", "AP"], ["GGID"]])
    banned = package in stub.setting("banned_packages", [])
    notify = stub.setting("notify", "")
    boot = {
        "bann": {"banned": banned, "counter": "3",
                 "notify": "This game (%s) is not available at the moment." % package if banned else "",
                 "button": "Details", "url": "%s/?do=Ban.show&package=%s" % (ROOT, package)},
        "notify": {"show": bool(notify), "notify": notify},
        "login_channel": {"list": login, "support": {"is_show": "1", "list": channels([["PA"], ["RA"]])}},
        "local_push": {"update_time": stub.setting("local_push_update_time", STARTED), "data": [
            {"content": "Your daily reward is waiting.", "timer": 86400},
            {"content": "Come back: your friends are playing.", "timer": 259200}]},
        "appsflyer": {"appsflyer_time_session": "30"},
        "translate": translate_config(stub.setting("translate_type", 2)),
        "vn_policy_13": policy(country),
        "secure_account_status": 0,
    }
    boot.update(stub.setting("bootstrap", {}))
    return boot


def keep_log(req, required):
    missing = [n for n in required if not req.get(n)]
    if missing:
        return {"returnCode": -1, "message": "missing " + ", ".join(missing)}
    with stub.lock:
        stub.state.setdefault("game_logs", []).append(dict(req.params))
    return {"returnCode": 1, "message": "ok"}


@stub.route(HOST, "/", do="Log.writeLogOpenApp")
def log_open_app(req):
    return keep_log(req, ("package_name", "device_id"))


@stub.route(HOST, "/", do="Log.writeLog")
def log_login(req):
    return keep_log(req, ("package_name", "userID", "type"))


@stub.route(HOST, "/", do="Log.writeLoginFailed")
def log_login_failed(req):
    return keep_log(req, ("package_name", "userID", "sdk_errorCode"))


@stub.route(HOST, "/", do="Tracking.submitTracking")
def tracking(req):
    return keep_log(req, ("package", "userID"))


def page(title, rows, status=200):
    items = "".join("<tr><th>%s</th><td>%s</td></tr>" % (html.escape(k), html.escape(str(v))) for k, v in rows)
    body = ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title></head>"
            "<body><h1>%s</h1><table>%s</table></body></html>" % (html.escape(title), html.escape(title), items))
    return stub.Reply(status, body, content_type="text/html; charset=utf-8")


@stub.route(HOST, "/", do="Cskh.show")
def customer_support(req):
    # sig = nH.a(userId, accType, ts)
    if not stub.check_sig(req, "userId", "accType", "ts"):
        return page("Invalid request", [("error", "bad signature")], 403)
    return page("Customer support", [(k, req.get(k)) for k in
                ("gameID", "userId", "accType", "rolename", "level", "guild", "serverid", "content", "lang")])


@stub.route(HOST, "/", do="WebView.show")
def notifications(req):
    # The SDK's sig for this page covers values the URL does not carry, so only its presence is checked.
    if not req.get("sig") or not req.get("userId"):
        return page("Invalid request", [("error", "missing user or signature")], 403)
    role = req.get("rolename").strip()
    items = stub.setting("notifications", ["Welcome, %s! Server %s has new events." % (role, req.get("serverid"))])
    return page("Notifications", [("user", req.get("userId")), ("role", role)] + [("", n) for n in items])


@stub.route(HOST, "/policy/{name}")
def policy_page(req):
    return page("Policy: " + req.match["name"], [("game", stub.game_config().get("gameID", ""))])


def decode_share_param(param):
    """The share parameter as Utils.generateShareParam may write it: base64 (standard or URL-safe)
    of a JSON object or of a query string, or a plain query string."""
    text = param
    try:
        raw = param.replace("-", "+").replace("_", "/")
        text = base64.b64decode(raw + "=" * (-len(raw) % 4), validate=True).decode()
    except ValueError:
        pass
    try:
        data = json.loads(text)
        if isinstance(data, dict):
            return {k: str(v) for k, v in data.items()}
    except ValueError:
        pass
    return dict(parse_qsl(text.lstrip("?"), keep_blank_values=True))


@stub.route(HOST, "/api-v2/share.php/{param*}")
def share_page(req):
    d = decode_share_param(req.match["param"] or req.body.decode("utf-8", "replace"))
    d.update({k: v for k, v in req.query.items() if k not in d})
    # sig = nH.a(url, title, desc, img, uid, session)
    if not stub.sig_ok(d.get("sig"), stub.sign(*[d.get(k, "") for k in ("url", "title", "desc", "img", "uid", "session")])):
        return page("Invalid share link", [("error", "bad signature")], 403)
    meta = "".join("<meta property='og:%s' content='%s'>" % (k, html.escape(d.get(v, ""), quote=True)) for k, v in
                   (("url", "url"), ("title", "title"), ("description", "desc"), ("image", "img")))
    body = ("<!DOCTYPE html><html><head><meta charset='utf-8'>%s<meta property='fb:app_id' content='%s'>"
            "<meta http-equiv='refresh' content='0; url=%s'><title>%s</title></head><body>%s</body></html>"
            % (meta, html.escape(d.get("app_id", ""), quote=True), html.escape(d.get("url", ""), quote=True),
               html.escape(d.get("title", "")), html.escape(d.get("desc", ""))))
    return stub.Reply(200, body, content_type="text/html; charset=utf-8")


def translated(text, lang):
    """The stand-in's translation: the text marked with its target language."""
    return "[%s] %s" % (lang, text)


@stub.route(HOST, "/translate/free")
def translate_free(req):
    # Shaped like the public web translator's answer the bootstrap's object/result paths read.
    return [[[translated(req.get("q"), req.get("tl")), req.get("q"), None, None, 1]], None, "auto"]


@stub.route(HOST, "/translate/private")
def translate_private(req):
    # sig = AI.jdggcl(type "2", host of the URL, timestamp)
    if not stub.sig_ok(req.get("sig"), stub.sign("2", HOST, req.get("ts"))):
        return {"error": {"code": 403, "message": "bad signature"}}
    return {"data": {"translations": [{"translatedText": translated(req.get("q"), req.get("target")),
                                       "detectedSourceLanguage": "auto"}]}}
