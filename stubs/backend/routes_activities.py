"""Activities, series and recently played for the backend stand-in, from data_activities.json.

Each activity's audio is a short generated tone (WAV) and its art a generated square (PNG), both served by a
small media server this module starts beside the JSON server (the JSON server only answers JSON). Its address:
LEVEL_MEDIA_HOST (default 127.0.0.1; 10.0.2.2 for an emulator) and LEVEL_MEDIA_PORT (default: a free port).
activityUrl and imageUrl in the answers point at it.
"""
import copy
import io
import math
import os
import re
import struct
import threading
import wave
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SAMPLE_RATE = 8000
TONE_SECONDS = 30
COLOURS = {1: (214, 120, 80), 2: (96, 120, 200), 3: (80, 170, 150), 4: (150, 110, 190), 5: (40, 50, 110)}

_media = {"server": None, "lock": threading.Lock(), "cache": {}}


def tone_wav(freq):
    """TONE_SECONDS of a sine at freq Hz, 8-bit mono, with short fades."""
    frames = bytearray()
    total = SAMPLE_RATE * TONE_SECONDS
    fade = SAMPLE_RATE // 2
    for i in range(total):
        envelope = min(1.0, i / fade, (total - i) / fade)
        frames.append(int(128 + 90 * envelope * math.sin(2 * math.pi * freq * i / SAMPLE_RATE)))
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(SAMPLE_RATE)
        w.writeframes(bytes(frames))
    return out.getvalue()


def square_png(rgb, size=64):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    rows = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def media_file(name):
    """(bytes, content type) of /media/<name>, or None."""
    m = re.fullmatch(r"tone_(\d{2,4})\.wav", name)
    if m:
        key = name
        if key not in _media["cache"]:
            _media["cache"][key] = tone_wav(int(m.group(1)))
        return _media["cache"][key], "audio/wav"
    m = re.fullmatch(r"art_(\d)\.png", name)
    if m and int(m.group(1)) in COLOURS:
        return square_png(COLOURS[int(m.group(1))]), "image/png"
    return None


class MediaHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        found = media_file(self.path.split("?")[0].rsplit("/", 1)[-1]) if self.path.startswith("/media/") else None
        if found is None:
            self.send_error(404)
            return
        data, ctype = found
        start, end = 0, len(data) - 1
        m = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range", ""))
        if m and (m.group(1) or m.group(2)):
            if m.group(1):
                start = int(m.group(1))
                end = min(int(m.group(2)), end) if m.group(2) else end
            else:
                start = max(0, len(data) - int(m.group(2)))
            status = 206
            self.send_response(206)
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, len(data)))
        else:
            status = 200
            self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Accept-Ranges", "bytes")
        self.send_header("Content-Length", str(end - start + 1))
        self.end_headers()
        self.wfile.write(data[start:end + 1])
        print("GET %s (media) %d" % (self.path, status), flush=True)

    def log_message(self, *args):
        pass


def media_base():
    with _media["lock"]:
        if _media["server"] is None:
            server = ThreadingHTTPServer(("0.0.0.0", int(os.environ.get("LEVEL_MEDIA_PORT", "0"))), MediaHandler)
            threading.Thread(target=server.serve_forever, daemon=True).start()
            _media["server"] = server
        port = _media["server"].server_port
    return "http://%s:%d/media/" % (os.environ.get("LEVEL_MEDIA_HOST", "127.0.0.1"), port)


def public(activity):
    """An activity as the app reads it (ActivityResponse)."""
    base = media_base()
    out = {k: v for k, v in activity.items() if k != "audio"}
    out["activityUrl"] = base + activity["audio"] + ".wav"
    out["imageUrl"] = base + "art_%d.png" % activity["categoryId"]
    out["timeInSeconds"] = TONE_SECONDS
    return out


def in_category(app, activity, category):
    """category is an id ("2"), a group name ("Mind") or the activity's own category ("meditation")."""
    if not category:
        return True
    wanted = category.strip().lower()
    group = app.state["activities"]["categories"].get(str(activity["categoryId"]), "")
    return wanted in (str(activity["categoryId"]), group.lower(), (activity.get("category") or "").lower())


def find(app, activity_id):
    return next((a for a in app.state["activities"]["activities"] if str(a["id"]) == str(activity_id)), None)


def player_key(req):
    return req.user["uuid"] if req.user else ""


def list_activities(app, req):
    items = [public(a) for a in app.state["activities"]["activities"] if in_category(app, a, req.query.get("category"))]
    return 200, items


def get_activity(app, req):
    activity = find(app, req.params["id"])
    if activity is None:
        return 404, {"message": "no activity %s" % req.params["id"]}
    return 200, public(activity)


def get_series(app, req):
    series = next((s for s in app.state["activities"]["series"] if str(s["id"]) == req.params["id"]), None)
    if series is None:
        return 404, {"message": "no series %s" % req.params["id"]}
    return 200, [public(find(app, i)) for i in series["items"] if find(app, i) is not None]


def mark_played(app, req):
    activity = find(app, req.params["id"])
    if activity is None:
        return 404, {"message": "no activity %s" % req.params["id"]}
    plays = app.state["activities"]["plays"].setdefault(player_key(req), [])
    if activity["id"] in plays:
        plays.remove(activity["id"])
    plays.insert(0, activity["id"])
    return 200, {}


def recently_played(app, req):
    ids = app.state["activities"]["plays"].get(player_key(req), [])
    items = [find(app, i) for i in ids]
    return 200, [public(a) for a in items if a is not None and in_category(app, a, req.query.get("category"))]


def register(app):
    app.state["activities"] = copy.deepcopy(app.load("data_activities.json"))
    app.route("GET", "activities", list_activities)
    app.route("GET", "activities/recent", recently_played)
    app.route("GET", "activities/{id}", get_activity)
    app.route("POST", "activities/{id}/played", mark_played)
    app.route("GET", "series/{id}", get_series)
