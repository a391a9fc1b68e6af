"""Activities, series, recently played and completions (a session each), from data_activities.json.

Audio (a 30 s WAV tone) and art (a plain PNG) come from a media server this module starts on LEVEL_MEDIA_HOST
(default 127.0.0.1) and LEVEL_MEDIA_PORT (default: a free port); activityUrl and imageUrl point at it.
"""
import copy
import functools
import io
import math
import os
import re
import struct
import threading
import wave
import zlib
from datetime import date, datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SECONDS = 30
COLOURS = {1: (214, 120, 80), 2: (96, 120, 200), 3: (80, 170, 150), 4: (150, 110, 190), 5: (40, 50, 110)}
_media = {}
_lock = threading.Lock()


@functools.lru_cache
def tone_wav(freq):
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes(int(128 + 90 * math.sin(2 * math.pi * freq * i / 8000)) for i in range(8000 * SECONDS)))
    return out.getvalue()


def square_png(rgb, size=64):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = (b"\x00" + bytes(rgb) * size) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class MediaHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        name = self.path.rsplit("/", 1)[-1]
        tone, art = re.fullmatch(r"tone_(\d+)\.wav", name), re.fullmatch(r"art_(\d)\.png", name)
        if tone:
            data, kind = tone_wav(int(tone.group(1))), "audio/wav"
        elif art and int(art.group(1)) in COLOURS:
            data, kind = square_png(COLOURS[int(art.group(1))]), "image/png"
        else:
            return self.send_error(404)
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def media_base():
    with _lock:
        if "server" not in _media:
            _media["server"] = ThreadingHTTPServer(("0.0.0.0", int(os.environ.get("LEVEL_MEDIA_PORT", "0"))), MediaHandler)
            threading.Thread(target=_media["server"].serve_forever, daemon=True).start()
    return "http://%s:%d/media/" % (os.environ.get("LEVEL_MEDIA_HOST", "127.0.0.1"), _media["server"].server_port)


def public(a):
    """An activity as the app reads it (ActivityResponse)."""
    out = {k: v for k, v in a.items() if k != "audio"}
    out.update(activityUrl=media_base() + a["audio"] + ".wav", imageUrl=media_base() + "art_%d.png" % a["categoryId"],
               timeInSeconds=SECONDS)
    return out


def in_category(app, a, category):
    """category is an id ("2"), a group name ("Mind") or the activity's own category ("meditation")."""
    wanted = (category or "").strip().lower()
    group = app.state["activities"]["categories"].get(str(a["categoryId"]), "")
    return not wanted or wanted in (str(a["categoryId"]), group.lower(), (a.get("category") or "").lower())


def find(app, activity_id):
    return next((a for a in app.state["activities"]["activities"] if str(a["id"]) == str(activity_id)), None)


def plays(app, req):
    return app.state["activities"]["plays"].setdefault(req.user["uuid"] if req.user else "", [])


def list_activities(app, req):
    return 200, [public(a) for a in app.state["activities"]["activities"] if in_category(app, a, req.query.get("category"))]


def get_activity(app, req):
    a = find(app, req.params["id"])
    return (200, public(a)) if a else (404, {"message": "no activity %s" % req.params["id"]})


def get_series(app, req):
    s = next((s for s in app.state["activities"]["series"] if str(s["id"]) == req.params["id"]), None)
    if s is None:
        return 404, {"message": "no series %s" % req.params["id"]}
    return 200, [public(find(app, i)) for i in s["items"] if find(app, i)]


def streak(app, user):
    """Days in a row with a session or a frozen day, back from today (or yesterday)."""
    ago = {s[0] for s in user["sessions"]} | {(date.today() - date.fromisoformat(d)).days
                                               for d in app.state.get("frozen", {}).get(user["uuid"], [])}
    start = n = 0 if 0 in ago else 1
    while n in ago:
        n += 1
    return n - start


def mark_played(app, req):
    """A completed activity: recently played, a session today and today's completion; answers PostActivityData."""
    a = find(app, req.params["id"])
    if a is None:
        return 404, {"message": "no activity %s" % req.params["id"]}
    if req.user is None:
        return 401, {"message": "not signed in"}
    ids = plays(app, req)
    if a["id"] in ids:
        ids.remove(a["id"])
    ids.insert(0, a["id"])
    sessions = req.user["sessions"]
    sessions.append([0, math.ceil(SECONDS / 60), app.state["activities"]["categories"].get(str(a["categoryId"]), "")])
    app.state["today"]["completed"].setdefault(req.user["uuid"], []).append([date.today().isoformat(), a["id"]])
    return 200, {"id": len(sessions), "activity_type": a["categoryId"], "text": "You completed %s." % a["name"],
                 "background_url": public(a)["imageUrl"], "created_at": datetime.now().isoformat(timespec="seconds"),
                 "completed_count": sum(s[0] == 0 for s in sessions), "streak": streak(app, req.user)}


def recently_played(app, req):
    items = [find(app, i) for i in plays(app, req)]
    return 200, [public(a) for a in items if a and in_category(app, a, req.query.get("category"))]


def register(app):
    app.state["activities"] = copy.deepcopy(app.load("data_activities.json"))
    app.route("GET", "activities", list_activities)
    app.route("GET", "activities/recent", recently_played)
    app.route("GET", "activities/{id}", get_activity)
    app.route("POST", "activities/{id}/played", mark_played)
    app.route("GET", "series/{id}", get_series)
