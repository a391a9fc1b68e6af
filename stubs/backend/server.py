"""Stand-in for the app's backend server, which can't be had here.

Plain HTTP + JSON on ThreadingHTTPServer (Python 3 standard library only). It answers only the endpoints the
app calls, from the starting data in data.json (and each module's own data file) and what earlier calls changed.

    python3 stubs/backend/server.py --port 8765

Route modules: every routes_*.py beside this file defines register(app) and calls
app.route(method, path, handler); handler(app, req) returns (http_status, json_obj). A path segment written
{name} matches any one segment and lands in req.params. req has method, path, query, body, params, claims
(the JWT payload, signature not checked) and user (the user dict whose "uuid" is the JWT's "uuid", or None).
"""
import argparse
import base64
import importlib.util
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


class Request:
    def __init__(self, method, path, query, body, claims, user, params=None):
        self.method, self.path, self.query, self.body = method, path, query, body
        self.claims, self.user, self.params = claims, user, params or {}


class App:
    def __init__(self):
        self.routes = []  # (method, [segments], handler)
        self.state = {}
        self.lock = threading.RLock()

    def route(self, method, path, handler):
        self.routes.append((method.upper(), path.strip("/").split("/"), handler))

    def load(self, name):
        with open(os.path.join(HERE, name), encoding="utf-8") as f:
            return json.load(f)

    def find_user(self, uuid):
        return next((u for u in self.state.get("users", []) if uuid and u.get("uuid") == uuid), None)

    def match(self, method, path):
        parts = path.strip("/").split("/")
        for m, segs, handler in self.routes:
            if m == method and len(segs) == len(parts):
                params = {}
                for s, p in zip(segs, parts):
                    if s.startswith("{") and s.endswith("}"):
                        params[s[1:-1]] = p
                    elif s != p:
                        break
                else:
                    return handler, params
        return None, None

    def handle(self, method, raw_path, headers, raw_body):
        url = urlsplit(raw_path)
        claims = decode_jwt(headers.get("Authorization", ""))
        try:
            body = json.loads(raw_body) if raw_body.strip() else {}
        except ValueError:
            return 400, {"message": "body is not JSON"}
        handler, params = self.match(method, url.path)
        if handler is None:
            return 404, {"message": "no such endpoint: %s %s" % (method, url.path)}
        with self.lock:
            req = Request(method, url.path, dict(parse_qsl(url.query)), body if isinstance(body, dict) else {"items": body},
                          claims, self.find_user(claims.get("uuid")), params)
            try:
                return handler(self, req)
            except Exception as e:  # a broken handler answers 500, the server keeps running
                return 500, {"message": "%s: %s" % (type(e).__name__, e)}


def decode_jwt(header):
    """Payload of a `Bearer <jwt>` header (no signature check); {} when absent or unreadable."""
    token = header[7:].strip() if header.startswith("Bearer ") else ""
    try:
        payload = token.split(".")[1]
        return json.loads(base64.urlsafe_b64decode(payload + "=" * (-len(payload) % 4)))
    except (IndexError, ValueError):
        return {}


def create_app():
    app = App()
    app.state.update(app.load("data.json"))
    for name in sorted(os.listdir(HERE)):
        if name.startswith("routes_") and name.endswith(".py"):
            spec = importlib.util.spec_from_file_location(name[:-3], os.path.join(HERE, name))
            module = importlib.util.module_from_spec(spec)
            spec.loader.exec_module(module)
            module.register(app)
    return app


def make_handler(app):
    class Handler(BaseHTTPRequestHandler):
        def answer(self):
            length = int(self.headers.get("Content-Length") or 0)
            raw = self.rfile.read(length).decode("utf-8") if length else ""
            status, obj = app.handle(self.command, self.path, self.headers, raw)
            data = json.dumps(obj).encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)
            print("%s %s %d" % (self.command, self.path, status), flush=True)

        do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = answer

        def log_message(self, *args):
            pass

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--host", default="127.0.0.1")
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), make_handler(create_app()))
    print("backend stand-in on http://%s:%d/" % (args.host, server.server_port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
