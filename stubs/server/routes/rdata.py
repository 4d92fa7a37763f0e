"""RData analytics stand-in: https://rdata.example (RDataConfig's INIT_URL and UPLOAD_URL).

POST /analysis/init with the app's channel fields (appId, channelId) registers the app and answers
its event switches: {"code": 0, "data": [{"eventName", "status", "interval"}]} (status 0 off,
1 stored on the device, 2 uploaded; the "heart" switch's interval paces the heartbeat, seconds).
POST /analysis/upload takes one event (a JSON object with eventName, eventTime, appId and the
event's values): code 400 without eventName, 403 for an app that never called init, else code 0;
accepted events are kept in state["rdata_events"]. Test setting: "rdata_switches" (the list init
answers; default: the heartbeat uploaded every 60 s).
"""
import stub

HOST = "rdata.example"


@stub.route(HOST, "/analysis/init", method="POST")
def analysis_init(req):
    app = req.get("appId")
    if not app:
        return {"code": 400, "msg": "missing appId"}
    with stub.lock:
        stub.table("rdata_apps")[app] = req.get("channelId")
    switches = stub.setting("rdata_switches") or [{"eventName": "heart", "status": 2, "interval": 60}]
    return {"code": 0, "msg": "ok", "data": switches}


@stub.route(HOST, "/analysis/upload", method="POST")
def analysis_upload(req):
    event = req.json if isinstance(req.json, dict) else {}
    if not event.get("eventName"):
        return {"code": 400, "msg": "missing eventName"}
    with stub.lock:
        if event.get("appId") not in stub.table("rdata_apps"):
            return {"code": 403, "msg": "unknown app"}
        events = stub.state.setdefault("rdata_events", [])
        events.append(event)
        return {"code": 0, "msg": "ok", "data": {"received": len(events)}}
