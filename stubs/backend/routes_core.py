"""Endpoints of the backend stand-in for sign-in, the user, reports, leaderboards, streaks, leagues, offers and
analytics, computed from data.json and what earlier calls changed."""
import random
import uuid as uuidlib
from collections import Counter
from datetime import date, datetime, timedelta

PUBLIC = ("uuid", "name", "email", "phone", "image_url", "level", "xpoints")


def public(user):
    return {k: user.get(k) for k in PUBLIC}


def signed_in(handler):
    def wrapped(app, req):
        if req.user is None:
            return 401, {"message": "not signed in"}
        return handler(app, req)
    return wrapped


def active_days(app, user):
    today = date.today()
    days = {today - timedelta(days=s["days_ago"]) for s in user.get("sessions", [])}
    return days | {date.fromisoformat(d) for d in app.state["frozen"].get(user["uuid"], [])}


def current_streak(days):
    day = date.today() if date.today() in days else date.today() - timedelta(days=1)
    n = 0
    while day in days:
        n, day = n + 1, day - timedelta(days=1)
    return n


def highest_streak(days):
    best = 0
    for d in days:
        if d - timedelta(days=1) not in days:
            n = 0
            while d + timedelta(days=n) in days:
                n += 1
            best = max(best, n)
    return best


def ranked(users, key):
    """(rank, user) pairs, highest key first; equal values share a rank."""
    values = [key(u) for u in users]
    out = [(1 + sum(v > values[i] for v in values), u) for i, u in enumerate(users)]
    return sorted(out, key=lambda p: (p[0], p[1].get("name") or ""))


# --- sign-in and user ---

def send_otp(app, req):
    contact = str(req.body.get("contact") or "").strip()
    if not contact:
        return 400, {"message": "contact missing"}
    otp = "%04d" % random.randint(0, 9999)
    app.state["otps"][contact] = otp
    print("OTP for %s: %s" % (contact, otp), flush=True)
    return 200, {"sent": True}


def take_otp(app, contact, otp):
    if contact and app.state["otps"].get(contact) == str(otp or ""):
        del app.state["otps"][contact]
        return True
    return False


def field_of(contact):
    return "email" if "@" in contact else "phone"


def verify_otp(app, req):
    contact = str(req.body.get("contact") or "").strip()
    if not take_otp(app, contact, req.body.get("otp")):
        return 401, {"message": "wrong or expired OTP"}
    user = next((u for u in app.state["users"] if contact in (u.get("phone"), u.get("email"))), None)
    new = user is None
    if new:
        user = {"uuid": str(uuidlib.uuid4()), "name": None, "email": None, "phone": None, "image_url": "", "level": "1",
                "xpoints": "0", "premium": False, "xp_week": 0, "xp_month": 0, "sessions": []}
        user[field_of(contact)] = contact
        app.state["users"].append(user)
    return 200, {"user": public(user), "isNewUser": new}


def google_login(app, req):
    return 401, {"message": "Google sign-in is not available here"}


def get_user(app, req):
    return 200, public(req.user)


def update_name(app, req):
    name = str(req.body.get("name") or "").strip()
    if not name:
        return 400, {"message": "name missing"}
    req.user["name"] = name
    return 200, public(req.user)


def verify_contact(app, req):
    contact = str(req.body.get("contact") or "").strip()
    if not take_otp(app, contact, req.body.get("otp")):
        return 401, {"message": "wrong or expired OTP"}
    field = field_of(contact)
    if any(u is not req.user and u.get(field) == contact for u in app.state["users"]):
        return 409, {"message": "this %s belongs to another account" % field}
    req.user[field] = contact
    return 200, public(req.user)


def get_plan(app, req):
    return 200, {"isPremium": False, "planName": None}


# --- reports (their content travels as JWT claims) ---

def reporter(kind):
    def handler(app, req):
        claims = {k: v for k, v in req.claims.items() if k not in ("iat", "exp", "sub")}
        app.state["reports"].append(dict(claims, kind=kind))
        if kind == "utm" and req.user is not None:
            req.user["utm_data"] = claims.get("utm_data")
        return 200, {"success": True}
    return handler


# --- streaks and leaderboards ---

def streak_row(user, rank, streak, highest):
    return {"name": user.get("name"), "uuid": user["uuid"], "image_url": user.get("image_url") or "",
            "level": user.get("level"), "streak": streak, "highestStreak": highest, "rank": rank}


def streak_daily(app, req):
    users = app.state["users"]
    figures = {u["uuid"]: (current_streak(d), highest_streak(d)) for u in users for d in [active_days(app, u)]}
    now = ranked(users, lambda u: figures[u["uuid"]][0])
    best = ranked(users, lambda u: figures[u["uuid"]][1])
    me = req.user["uuid"]
    return 200, [
        {"streakLeaderboard": [streak_row(u, r, *figures[u["uuid"]]) for r, u in now],
         "currentStreak": figures[me][0], "currentHighestStreak": figures[me][1],
         "currentRank": next(r for r, u in now if u["uuid"] == me),
         "currentHighestStreakRank": next(r for r, u in best if u["uuid"] == me)},
        {"allTimeData": {"streakLeaderboard": [streak_row(u, r, *figures[u["uuid"]]) for r, u in best]}},
    ]


def xp_leaderboard(app, req):
    users = app.state["users"]

    def row(u, r):
        return {"name": u.get("name"), "uuid": u["uuid"], "imageUrl": u.get("image_url") or "", "level": u.get("level"), "rank": r}

    return 200, {
        "weeklyLeaderBoardData": [dict(row(u, r), xpThisWeek=u.get("xp_week", 0))
                                  for r, u in ranked(users, lambda u: u.get("xp_week", 0))],
        "monthlyLeaderboard": [dict(row(u, r), xpThisMonth=u.get("xp_month", 0), userHighestStreak=highest_streak(active_days(app, u)))
                               for r, u in ranked(users, lambda u: u.get("xp_month", 0))],
    }


def freeze_streak(app, req):
    dates = req.body.get("dates")
    if not isinstance(dates, list) or not dates:
        return 400, {"message": "dates missing"}
    try:
        days = [datetime.strptime(str(d), "%d/%m/%Y").date() for d in dates]
    except ValueError:
        return 400, {"message": "dates must be dd/MM/yyyy"}
    if any(d > date.today() for d in days):
        return 400, {"message": "a future day can't be frozen"}
    frozen = app.state["frozen"].setdefault(req.user["uuid"], [])
    frozen.extend(d.isoformat() for d in days if d.isoformat() not in frozen)
    return 200, {"success": True, "frozenDates": sorted(frozen), "currentStreak": current_streak(active_days(app, req.user))}


# --- league ---

def league_of(app, uuid):
    return next((l for l in app.state["leagues"] if uuid in l["members"]), None)


def league(app, req):
    me = req.user["uuid"]
    lg = league_of(app, me)
    if lg is None:
        return 200, {"id": 0, "leagueTier": 0, "currentRank": 0, "promotionCount": 0, "demotionCount": 0, "data": []}
    members = [app.find_user(m) for m in lg["members"] if app.find_user(m)]
    rows = []
    for r, u in ranked(members, lambda u: u.get("xp_week", 0)):
        givers = app.state["applause"].get(u["uuid"], [])
        rows.append({"userId": u["uuid"], "name": u.get("name"), "imageUrl": u.get("image_url") or "", "level": u.get("level"),
                     "xp": u.get("xp_week", 0), "rank": r, "lastTier": u.get("last_tier"),
                     "applause": len(givers), "isApplauded": me in givers})
    return 200, {"id": lg["id"], "leagueTier": lg["tier"], "leagueName": lg["name"],
                 "currentRank": next(x["rank"] for x in rows if x["userId"] == me),
                 "promotionCount": lg["promotionCount"], "demotionCount": lg["demotionCount"], "data": rows}


def appreciate(app, req):
    me, to = req.user["uuid"], req.claims.get("given_to")
    if not to or app.find_user(to) is None:
        return 404, {"message": "no such user to applaud"}
    if to == me:
        return 400, {"message": "you can't applaud yourself"}
    givers = app.state["applause"].setdefault(to, [])
    if me in givers:
        givers.remove(me)
    else:
        givers.append(me)
    return 200, {"isApplauded": me in givers, "applause": len(givers)}


# --- offers and analytics ---

def offers(app, req):
    return 200, {"data": {"result": app.state["offers"]}}


def analytics(app, req):
    sessions = req.user.get("sessions", [])
    days = active_days(app, req.user)
    minutes = Counter()
    for s in sessions:
        minutes[s.get("category") or "Other"] += s.get("minutes", 0)
    return 200, {"totalMinutes": sum(minutes.values()), "totalSessions": len(sessions),
                 "activeDays": len({s["days_ago"] for s in sessions}),
                 "currentStreak": current_streak(days), "highestStreak": highest_streak(days),
                 "minutesThisWeek": sum(s.get("minutes", 0) for s in sessions if s["days_ago"] < 7),
                 "favouriteCategory": minutes.most_common(1)[0][0] if minutes else None}


def country(app, req):
    """The country lookup the onboarding makes (a setting points it here): this machine's country from data.json."""
    return 200, {"country": app.state.get("country", "Unknown")}


def register(app):
    app.state.setdefault("otps", {})
    app.state.setdefault("reports", [])
    app.state.setdefault("frozen", {})
    app.state["applause"] = {k: list(v) for k, v in app.state.get("applause", {}).items()}
    for method, path, handler in [
        ("POST", "auth/otp/send", send_otp),
        ("POST", "auth/otp/verify", verify_otp),
        ("POST", "auth/google", google_login),
        ("GET", "user", signed_in(get_user)),
        ("POST", "user/name", signed_in(update_name)),
        ("POST", "user/verify-contact", signed_in(verify_contact)),
        ("GET", "user/plan", signed_in(get_plan)),
        ("POST", "user/utm", reporter("utm")),
        ("POST", "notification/delivered", reporter("delivered")),
        ("POST", "notification/clicked", reporter("clicked")),
        ("GET", "streak/leaderboard/daily", signed_in(streak_daily)),
        ("POST", "streak/freeze", signed_in(freeze_streak)),
        ("GET", "xp/leaderboard", signed_in(xp_leaderboard)),
        ("GET", "league", signed_in(league)),
        ("POST", "league/appreciate", signed_in(appreciate)),
        ("GET", "offers", signed_in(offers)),
        ("GET", "user/analytics", signed_in(analytics)),
        ("GET", "country", country),
    ]:
        app.route(method, path, handler)
