#!/usr/bin/env python3
"""Stand-in for every server the code names (https://<name>.example and wss://<name>.example):
one TLS HTTP/1.1 server with WebSocket support, routing on (Host, path, `do` parameter) to the
handlers that stubs/server/routes/*.py register through stub.py. Every request and WebSocket
message is appended as one JSON line to <dir>/received.jsonl. Started by start-server.sh.

    server.py --dir target/stubs [--addr 127.0.0.1 ...] [--port 443]

Binds the first free address of --addr and writes it to <dir>/address.
"""
import argparse
import base64
import glob
import hashlib
import importlib.util
import json
import os
import socket
import ssl
import struct
import sys
import threading
import time
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import stub  # noqa: E402

RECORD_HEADERS = ("authorization", "content-type", "user-agent", "upgrade", "connection")
WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
log_lock = threading.Lock()
received_path = None


def record(entry):
    entry = dict(time=round(time.time(), 3), **entry)
    with log_lock, open(received_path, "a") as f:
        f.write(json.dumps(entry, ensure_ascii=False, default=str) + "\n")


def encode_body(body, content_type):
    if isinstance(body, (dict, list)):
        return json.dumps(body, ensure_ascii=False).encode(), content_type or "application/json; charset=utf-8"
    if isinstance(body, str):
        kind = "text/html" if body.lstrip().startswith("<") else "text/plain"
        return body.encode(), content_type or kind + "; charset=utf-8"
    return body or b"", content_type or "application/octet-stream"


def control(req):
    """https://stub.example/...: settings for tests (see README)."""
    with stub.lock:
        if req.path == "/settings" and req.method == "POST":
            stub.settings.update(req.json or {})
        elif req.path == "/reset" and req.method == "POST":
            stub.settings.clear()
            stub.state.clear()
        elif req.path != "/settings":
            return stub.Reply(404, {"error": "unknown control path"})
        return dict(stub.settings)


def injected_failure(req):
    """settings["fail"] = {"<host><path>": n}: the next n requests there get HTTP 503."""
    with stub.lock:
        fails = stub.settings.get("fail") or {}
        key = req.host + req.path
        if fails.get(key, 0) > 0:
            fails[key] -= 1
            return stub.Reply(503, {"error": "failure injected by the test"})
    return None


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], (ConnectionError, socket.timeout, ssl.SSLError)):
            super().handle_error(request, client_address)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 120

    def setup(self):
        self.request.settimeout(30)
        self.request.do_handshake()
        super().setup()

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def handle_one_request(self):
        try:
            super().handle_one_request()
        except (ConnectionError, socket.timeout, ssl.SSLError):
            self.close_connection = True

    def do_GET(self):
        if self.headers.get("Upgrade", "").lower() == "websocket":
            return self.websocket()
        self.dispatch()

    do_POST = do_PUT = do_DELETE = do_PATCH = do_HEAD = do_OPTIONS = do_GET

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def target(self):
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        parts = urlsplit(self.path)
        path = "/" + unquote(parts.path).lstrip("/")   # root URL + "/?do=..." may give "//"
        return host, path, parts.query

    def dispatch(self):
        host, path, qs = self.target()
        body = self.read_body()
        ctype = self.headers.get("Content-Type", "")
        form, json_body = {}, None
        if "application/x-www-form-urlencoded" in ctype:
            form = dict(parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True))
        elif body:
            try:
                json_body = json.loads(body)
            except ValueError:
                pass
        headers = {k.lower(): v for k, v in self.headers.items()}
        req = stub.Request(host, path, self.command, dict(parse_qsl(qs, keep_blank_values=True)),
                           form, json_body, body, headers, self.client_address[0])
        try:
            if host == "stub.example":
                reply = control(req)
            else:
                reply = injected_failure(req)
                if reply is None:
                    handler, req.match = stub.find_route(req)
                    reply = handler(req) if handler else stub.Reply(
                        404, {"returnCode": -404, "message": "no stand-in route for %s%s" % (host, path)})
        except Exception:
            traceback.print_exc()
            reply = stub.Reply(500, {"returnCode": -500, "message": "stand-in error"})
        if not isinstance(reply, stub.Reply):
            reply = stub.Reply(200, reply)
        data, content_type = encode_body(reply.body, reply.content_type)
        record(dict(host=host, path=path, method=self.command, query=req.query, form=form,
                    json=json_body, body=None if form or json_body is not None else body.decode("utf-8", "replace"),
                    headers={k: v for k, v in headers.items() if k in RECORD_HEADERS}, status=reply.status))
        self.send_response(reply.status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        for k, v in reply.headers.items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    # --- WebSocket (RFC 6455): text frames, ping/pong, close ---

    def websocket(self):
        host, path, qs = self.target()
        headers = {k.lower(): v for k, v in self.headers.items()}
        handler, match = stub.find_websocket(host, path)
        ws = WebSocket(self, host, path, headers, match, dict(parse_qsl(qs, keep_blank_values=True)))
        entry = dict(host=host, path=path, method="GET", query=ws.query,
                     headers={k: v for k, v in headers.items() if k in RECORD_HEADERS})
        if handler is None or "sec-websocket-key" not in headers:
            record(dict(entry, ws="refused", status=404))
            self.send_error(404)
            self.close_connection = True
            return
        refusal = handler(ws)
        if isinstance(refusal, stub.Reply):
            record(dict(entry, ws="refused", status=refusal.status))
            data, content_type = encode_body(refusal.body, refusal.content_type)
            self.send_response(refusal.status)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)
            self.close_connection = True
            return
        accept = base64.b64encode(hashlib.sha1((headers["sec-websocket-key"] + WS_GUID).encode()).digest()).decode()
        self.send_response(101, "Switching Protocols")
        self.send_header("Upgrade", "websocket")
        self.send_header("Connection", "Upgrade")
        self.send_header("Sec-WebSocket-Accept", accept)
        self.end_headers()
        self.wfile.flush()
        record(dict(entry, ws="open", status=101))
        self.request.settimeout(None)
        self.close_connection = True
        try:
            if ws.on_open:
                ws.on_open(ws)
            while ws.recv() is not None:
                pass
        except (ConnectionError, OSError, ssl.SSLError):
            pass
        record(dict(host=host, path=path, ws="close"))


class WebSocket:
    """What a websocket handler gets: host, path, headers, match, query, send(text), and the
    on_open/on_message hooks it may set. The handler runs before the handshake: returning a
    stub.Reply refuses the upgrade with that answer."""

    def __init__(self, http, host, path, headers, match, query):
        self.http, self.host, self.path, self.headers, self.match, self.query = http, host, path, headers, match, query
        self.closed = False
        self.on_open = None      # set by the handler: fn(ws), run after the handshake
        self.on_message = None   # set by the handler: fn(ws, text) -> optional reply text

    def send(self, text, opcode=1):
        data = text.encode() if isinstance(text, str) else text
        n = len(data)
        head = bytes([0x80 | opcode]) + (bytes([n]) if n < 126 else
                                          bytes([126]) + struct.pack(">H", n) if n < 65536 else
                                          bytes([127]) + struct.pack(">Q", n))
        self.http.wfile.write(head + data)

    def _frame(self):
        r = self.http.rfile
        b = r.read(2)
        if len(b) < 2:
            return None, None, True
        fin, opcode, n = b[0] & 0x80, b[0] & 0x0F, b[1] & 0x7F
        if n == 126:
            n = struct.unpack(">H", r.read(2))[0]
        elif n == 127:
            n = struct.unpack(">Q", r.read(8))[0]
        mask = r.read(4) if b[1] & 0x80 else b"\0\0\0\0"
        data = bytes(c ^ mask[i % 4] for i, c in enumerate(r.read(n)))
        return opcode, data, fin

    def recv(self):
        """The next text message (recorded and passed to on_message), or None once closed."""
        buf = b""
        while not self.closed:
            opcode, data, fin = self._frame()
            if opcode is None or opcode == 8:
                if opcode == 8:
                    self.send(data[:2], opcode=8)
                self.closed = True
                return None
            if opcode == 9:
                self.send(data, opcode=10)
                continue
            if opcode in (0, 1, 2):
                buf += data
                if not fin:
                    continue
                text = buf.decode("utf-8", "replace")
                try:
                    parsed = json.loads(text)
                except ValueError:
                    parsed = None
                record(dict(host=self.host, path=self.path, ws="message", text=text, json=parsed))
                if self.on_message:
                    answer = self.on_message(self, text)
                    if answer is not None:
                        self.send(answer)
                return text
        return None


def load_routes():
    for path in sorted(glob.glob(os.path.join(os.path.dirname(os.path.abspath(__file__)), "routes", "*.py"))):
        name = "routes_" + os.path.splitext(os.path.basename(path))[0]
        spec = importlib.util.spec_from_file_location(name, path)
        module = importlib.util.module_from_spec(spec)
        spec.loader.exec_module(module)


def main():
    global received_path
    ap = argparse.ArgumentParser()
    ap.add_argument("--dir", required=True)
    ap.add_argument("--addr", action="append", default=[])
    ap.add_argument("--port", type=int, default=443)
    args = ap.parse_args()
    received_path = os.path.join(args.dir, "received.jsonl")
    load_routes()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(args.dir, "cert.pem"), os.path.join(args.dir, "key.pem"))
    server = None
    for addr in args.addr or ["127.0.0.1"]:
        try:
            server = Server((addr, args.port), Handler)
            break
        except OSError as e:
            sys.stderr.write("cannot bind %s:%d: %s\n" % (addr, args.port, e))
    if server is None:
        sys.exit(1)
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    with open(os.path.join(args.dir, "address"), "w") as f:
        f.write(server.server_address[0] + "\n")
    sys.stderr.write("stand-in server on %s:%d, %d routes, %d websocket routes\n"
                     % (server.server_address[0], args.port, len(stub.ROUTES), len(stub.WS_ROUTES)))
    server.serve_forever()


if __name__ == "__main__":
    main()
