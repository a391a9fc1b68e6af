"""Stand-in for the app's backend server, which can't be had here: `python3 stubs/backend/server.py --port 8765`.

JSON over HTTP (standard library only). It answers only the endpoints the app calls, from data.json (and each
module's own data file) and what earlier calls changed, and logs each request. Every routes_*.py beside it defines
register(app) and calls app.route(method, path, handler); handler(app, req) returns (http_status, json_obj). A path
segment {name} matches any segment into req.params. req has path, query, body, params, claims (the JWT payload,
signature not checked) and user (the user dict whose "uuid" is the JWT's, or None).
"""
import argparse
import base64
import importlib.util
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from types import SimpleNamespace
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


class App:
    def __init__(self):
        self.routes, self.state, self.lock = [], {}, threading.RLock()

    def route(self, method, path, handler):
        self.routes.append((method, path.split("/"), handler))

    def load(self, name):
        with open(os.path.join(HERE, name), encoding="utf-8") as f:
            return json.load(f)

    def find_user(self, uuid):
        return next((u for u in self.state["users"] if uuid and u.get("uuid") == uuid), None)

    def handle(self, method, raw_path, auth, raw_body):
        url = urlsplit(raw_path)
        parts = url.path.strip("/").split("/")
        for m, segs, handler in self.routes:
            if m == method and len(segs) == len(parts):
                params = {s[1:-1]: p for s, p in zip(segs, parts) if s.startswith("{")}
                if all(s.startswith("{") or s == p for s, p in zip(segs, parts)):
                    break
        else:
            return 404, {"message": "no such endpoint: %s %s" % (method, url.path)}
        try:
            body = json.loads(raw_body or "{}")
        except ValueError:
            return 400, {"message": "body is not JSON"}
        claims = decode_jwt(auth)
        with self.lock:
            req = SimpleNamespace(path=url.path, query=dict(parse_qsl(url.query)), params=params, claims=claims,
                                  body=body if isinstance(body, dict) else {"items": body},
                                  user=self.find_user(claims.get("uuid")))
            try:
                return handler(self, req)
            except Exception as e:  # a broken handler answers 500, the server keeps running
                return 500, {"message": "%s: %s" % (type(e).__name__, e)}


def decode_jwt(header):
    """Payload of a `Bearer <jwt>` header (no signature check); {} when absent or unreadable."""
    try:
        payload = header[7:].split(".")[1]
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
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
            status, obj = app.handle(self.command, self.path, self.headers.get("Authorization", ""), raw)
            data = json.dumps(obj).encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)
            print("%s %s %d" % (self.command, self.path, status), flush=True)

        do_GET = do_POST = answer

        def log_message(self, *args):
            pass

    return Handler


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    port = parser.parse_args().port
    print("backend stand-in on http://127.0.0.1:%d/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), make_handler(create_app())).serve_forever()
