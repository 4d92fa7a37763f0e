"""Analytics stand-ins: the latency probe server https://check-latency.example (/config/v2/get gives
the ping targets, /latency_tracking/v2/push takes the results; both want the Authorization header
to be the latency key, AI.getLatencyKey() = $GTSDK_SIGNING_KEY) and the data-ingestion sockets
wss://data-ingestion.example/{sdk,sdk-google,sdk-facebook}/<version>, whose authorization header must
be GTSDK.json's clientToken, googleFirebaseClientToken or facebookClientToken (any non-empty token
when GTSDK.json has none). A socket is greeted with {"timestamp": "<server ms>"}; each message it
sends is recorded (received.jsonl) and kept in state["events"].  Test setting: "latency_targets"
(list of {id, name, period, packet_size, packet, ping}), "latency_reload_time" (seconds).
"""
import json

import stub

LATENCY = "check-latency.example"
SOCKET_TOKENS = {"sdk": "clientToken", "sdk-google": "googleFirebaseClientToken", "sdk-facebook": "facebookClientToken"}


def latency_refusal(req):
    if req.headers.get("authorization") != stub.signing_key() or not stub.signing_key():
        return stub.Reply(401, {"status": "error", "message": "invalid authorization"})
    game = stub.game_config().get("gameID")
    if not req.get("code") or (game and req.get("code") != game):
        return stub.Reply(404, {"status": "error", "message": "unknown game code"})
    return None


@stub.route(LATENCY, "/config/v2/get", method="POST")
def latency_config(req):
    refusal = latency_refusal(req)
    if refusal:
        return refusal
    targets = stub.setting("latency_targets") or [
        {"id": 1, "name": "game.example", "period": 60, "packet_size": 56, "packet": 4, "ping": 1},
        {"id": 2, "name": "user.example", "period": 60, "packet_size": 56, "packet": 4, "ping": 1},
        {"id": 3, "name": "billing.example", "period": 300, "packet_size": 56, "packet": 4, "ping": 0}]
    return {"code": req.get("code"), "total": len(targets), "reload_time": stub.setting("latency_reload_time", 600),
            "target": targets}


@stub.route(LATENCY, "/latency_tracking/v2/push", method="POST")
def latency_push(req):
    refusal = latency_refusal(req)
    if refusal:
        return refusal
    if not req.get("ping_host") or not req.get("ping_time"):
        return stub.Reply(400, {"status": "error", "message": "missing ping_host or ping_time"})
    try:
        result = json.loads(req.get("ping_result") or "{}")
    except ValueError:
        return stub.Reply(400, {"status": "error", "message": "ping_result is not JSON"})
    with stub.lock:
        pushes = stub.state.setdefault("latency", [])
        pushes.append(dict(req.params, ping_result=result))
        return {"status": "ok", "received": len(pushes)}


@stub.websocket("data-ingestion.example", "/{mode}/{version}")
def ingestion(ws):
    name = SOCKET_TOKENS.get(ws.match["mode"])
    expected = stub.game_config().get(name) if name else None
    given = ws.headers.get("authorization", "")
    if name is None or not given or (expected and given != expected):
        return stub.Reply(401, {"error": "invalid token"})

    def greet(ws):
        ws.send(json.dumps({"timestamp": str(stub.now_ms())}))

    def keep(ws, text):
        try:
            event = json.loads(text)
        except ValueError:
            return json.dumps({"status": "error", "message": "not JSON"})
        with stub.lock:
            stub.state.setdefault("events", []).append({"socket": ws.match["mode"], "event": event})
        return None

    ws.on_open, ws.on_message = greet, keep
