"""The route API of the stand-in server (stubs/server/server.py); see stubs/server/README.md.

Route modules in stubs/server/routes/ do `import stub` and register handlers:

    @stub.route("game.example", "/", do="Bootstrap.show")
    def bootstrap(req): return {...}          # dict/list -> JSON, str -> HTML/text, Reply -> as given

    @stub.websocket("data-ingestion.example", "/sdk/{version}")
    def sdk_socket(ws): ...                   # ws.send(text), ws.recv() -> text or None when closed

State lives in memory for the life of the process (stub.state, stub.settings).
"""
import base64
import hashlib
import hmac
import json
import os
import re
import secrets
import threading
import time
from urllib.parse import urlencode

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
ROUTES = []      # (host, path regex, do, method, handler)
WS_ROUTES = []   # (host, path regex, handler)
state = {}       # per-area data: state.setdefault("accounts", {}) ...
settings = {}    # set by tests through https://stub.example/settings (see README)
lock = threading.RLock()


class Request:
    """One HTTP request: host (no port), path (no query, leading '//' collapsed), method, query, form,
    json (parsed body or None), body (bytes), headers (lower-case names), client (peer address),
    params (query, then form, then a JSON object body, merged), match (path placeholders)."""

    def __init__(self, host, path, method, query, form, json_body, body, headers, client):
        self.host, self.path, self.method = host, path, method
        self.query, self.form, self.json, self.body = query, form, json_body, body
        self.headers, self.client, self.match = headers, client, {}
        self.params = dict(query)
        self.params.update(form)
        if isinstance(json_body, dict):
            self.params.update({k: v if isinstance(v, str) else json.dumps(v) for k, v in json_body.items()})

    def get(self, name, default=""):
        return self.params.get(name, default)


class Reply:
    """An explicit answer: status, body (dict/list/str/bytes) and extra headers."""

    def __init__(self, status=200, body=b"", headers=None, content_type=None):
        self.status, self.body, self.headers, self.content_type = status, body, dict(headers or {}), content_type


def _pattern(path):
    # "{name}" matches one segment, "{name*}" the rest of the path.
    out, pos = "", 0
    for m in re.finditer(r"\{(\w+)(\*?)\}", path):
        out += re.escape(path[pos:m.start()]) + ("(?P<%s>.*)" if m.group(2) else "(?P<%s>[^/]+)") % m.group(1)
        pos = m.end()
    return re.compile("^" + out + re.escape(path[pos:]) + "$")


def route(host, path="/", do=None, method=None):
    """Registers handler(req) for host ("name.example" or "*.name.example"), path (with {x} and
    {x*} placeholders), optionally one value of the `do` parameter and one HTTP method."""
    def deco(fn):
        ROUTES.append((host.lower(), _pattern(path), do, method, fn))
        return fn
    return deco


def websocket(host, path):
    """Registers handler(ws) for a wss:// host and path; it runs on the connection's thread."""
    def deco(fn):
        WS_ROUTES.append((host.lower(), _pattern(path), fn))
        return fn
    return deco


def host_matches(pattern, host):
    return pattern == host or (pattern.startswith("*.") and host.endswith(pattern[1:]))


def find_route(req):
    candidates = []
    for host, rx, do, method, fn in ROUTES:
        m = rx.match(req.path)
        if not host_matches(host, req.host) or not m or (method and method != req.method):
            continue
        if do is not None and do != req.get("do"):
            continue
        candidates.append((do is None, m, fn))     # routes naming the `do` value win
    if not candidates:
        return None, {}
    candidates.sort(key=lambda c: c[0])
    return candidates[0][2], candidates[0][1].groupdict()


def find_websocket(host, path):
    for h, rx, fn in WS_ROUTES:
        m = rx.match(path)
        if host_matches(h, host) and m:
            return fn, m.groupdict()
    return None, {}


# --- signatures (the same scheme as the native stand-in in stubs/native) ---

def signing_key():
    return os.environ.get("GTSDK_SIGNING_KEY", "")


def hmac_hex(key, data):
    return hmac.new(key.encode(), data.encode(), hashlib.sha256).hexdigest()


def sign(*values):
    """AI.jdwp/ggcl/getAIHelpSig/getPolicySig (and nH.a): HMAC-SHA256 over values joined by '|'."""
    return hmac_hex(signing_key(), "|".join("" if v is None else str(v) for v in values))


def sha256_hex(s):
    return hashlib.sha256(s.encode()).hexdigest()


def md5_hex(s):
    return hashlib.md5(s.encode()).hexdigest()


def sig_ok(given, expected):
    return bool(given) and hmac.compare_digest(str(given).lower(), expected)


def check_sig(req, *names):
    """True when req's `sig` equals sign() over the named parameters, in that order."""
    return sig_ok(req.get("sig"), sign(*[req.get(n) for n in names]))


# --- helpers for route modules ---

def game_config():
    """The game's registration as the stand-in knows it: src/main/assets/GTSDK.json, or {}."""
    try:
        with open(os.environ.get("GTSDK_CONFIG", os.path.join(ROOT, "src/main/assets/GTSDK.json"))) as f:
            return json.load(f)
    except (OSError, ValueError):
        return {}


def table(name):
    """A named dict in state, created on first use."""
    with lock:
        return state.setdefault(name, {})


def new_id(digits=9):
    """A fresh numeric id (as a string) that this process has not given out before."""
    with lock:
        used = state.setdefault("_ids", set())
        while True:
            value = str(secrets.randbelow(9 * 10 ** (digits - 1)) + 10 ** (digits - 1))
            if value not in used:
                used.add(value)
                return value


def token(nbytes=16):
    return secrets.token_hex(nbytes)


def now_ms():
    return int(time.time() * 1000)


def setting(name, default=None):
    with lock:
        return settings.get(name, default)


def b64url(data):
    """Unpadded base64url of bytes (JWT parts, PKCE S256 challenges)."""
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode()


def error(status, code, description):
    """An OAuth error answer: that HTTP status with {"error", "error_description"}."""
    return Reply(status, {"error": code, "error_description": description})


def redirect(uri, **params):
    """A 302 to uri with params, in the given order, added to its query ("&" when it has one already)."""
    sep = "&" if "?" in uri else "?"
    return Reply(302, "", {"Location": uri + sep + urlencode(params)})
