"""Firebase stand-ins for the real firebase-installations and firebase-config libraries:
https://firebaseinstallations.googleapis.com/v1/projects/<project>/installations (create: each new
installation gets a new FID, refresh token and auth token; .../<fid>/authTokens:generate with
"Authorization: FIS_v2 <refresh token>" gives that installation a new auth token, 401 for an unknown
one) and https://firebaseremoteconfig.googleapis.com/v1/projects/<number>/namespaces/<ns>:fetch,
which answers {"entries", "state": "UPDATE"} with the parameters (name -> value) of the template
stubs/server/remote-config.json as it is at each fetch. Test setting: "remote_config" (parameters
that replace or add to the template's).
"""
import json
import os

import stub

INSTALLATIONS = "firebaseinstallations.googleapis.com"
TEMPLATE = os.path.join(stub.ROOT, "stubs/server/remote-config.json")


def auth_token():
    return {"token": stub.token(), "expiresIn": "604800s"}


@stub.route(INSTALLATIONS, "/v1/projects/{project}/installations", method="POST")
def create_installation(req):
    fid, refresh = "c" + stub.token(11)[:21], stub.token()
    with stub.lock:
        stub.table("firebase_installations")[fid] = refresh
    return {"name": "projects/%s/installations/%s" % (req.match["project"], fid), "fid": fid,
            "refreshToken": refresh, "authToken": auth_token()}


@stub.route(INSTALLATIONS, "/v1/projects/{project}/installations/{fid}/authTokens:generate", method="POST")
def generate_auth_token(req):
    refresh = stub.table("firebase_installations").get(req.match["fid"])
    if not refresh or req.headers.get("authorization") != "FIS_v2 " + refresh:
        return stub.Reply(401, {"error": {"code": 401, "status": "UNAUTHENTICATED"}})
    return auth_token()


@stub.route("firebaseremoteconfig.googleapis.com", "/v1/projects/{project}/namespaces/{namespace}:fetch", method="POST")
def fetch(req):
    with open(TEMPLATE) as f:
        entries = json.load(f)
    entries.pop("//", None)
    entries.update(stub.setting("remote_config") or {})
    return {"entries": entries, "state": "UPDATE"}
