"""Backend stand-in endpoints for sign-in, the user, reports, leaderboards, streaks, leagues, offers and analytics."""
import random
import uuid as uuidlib
from collections import Counter
from datetime import date, datetime, timedelta

TODAY = date.today


def public(user):
    return {k: user.get(k) for k in ("uuid", "name", "email", "phone", "image_url", "level", "xpoints")}


def signed_in(handler):
    return lambda app, req: (401, {"message": "not signed in"}) if req.user is None else handler(app, req)


def active_days(app, user):
    days = {TODAY() - timedelta(days=s[0]) for s in user["sessions"]}
    return days | {date.fromisoformat(d) for d in app.state["frozen"].get(user["uuid"], [])}


def run_from(day, days, step):
    n = 0
    while day + timedelta(days=n * step) in days:
        n += 1
    return n


def current_streak(days):
    return run_from(TODAY() if TODAY() in days else TODAY() - timedelta(days=1), days, -1)


def highest_streak(days):
    return max([run_from(d, days, 1) for d in days if d - timedelta(days=1) not in days], default=0)


def ranked(users, key):
    """(rank, user) pairs, highest key first; equal values share a rank."""
    values = [key(u) for u in users]
    return sorted(((1 + sum(v > values[i] for v in values), u) for i, u in enumerate(users)),
                  key=lambda p: (p[0], p[1].get("name") or ""))


def take_otp(app, contact, otp):
    ok = bool(contact) and app.state["otps"].get(contact) == str(otp or "")
    if ok:
        del app.state["otps"][contact]
    return ok


def contact_of(req):
    return str(req.body.get("contact") or "").strip()


def send_otp(app, req):
    contact = contact_of(req)
    if not contact:
        return 400, {"message": "contact missing"}
    otp = app.state["otps"][contact] = "%06d" % random.randint(0, 999999)
    print("OTP for %s: %s" % (contact, otp), flush=True)
    return 200, {"sent": True}


def verify_otp(app, req):
    contact = contact_of(req)
    if not take_otp(app, contact, req.body.get("otp")):
        return 401, {"message": "wrong or expired OTP"}
    user = next((u for u in app.state["users"] if contact in (u.get("phone"), u.get("email"))), None)
    new = user is None
    if new:
        user = {"uuid": str(uuidlib.uuid4()), "image_url": "", "level": "1", "xpoints": "0", "sessions": [],
                "email" if "@" in contact else "phone": contact}
        app.state["users"].append(user)
    return 200, {"user": public(user), "isNewUser": new}


def update_name(app, req):
    name = str(req.body.get("name") or "").strip()
    if not name:
        return 400, {"message": "name missing"}
    req.user["name"] = name
    return 200, public(req.user)


def verify_contact(app, req):
    contact = contact_of(req)
    if not take_otp(app, contact, req.body.get("otp")):
        return 401, {"message": "wrong or expired OTP"}
    field = "email" if "@" in contact else "phone"
    if any(u is not req.user and u.get(field) == contact for u in app.state["users"]):
        return 409, {"message": "this %s belongs to another account" % field}
    req.user[field] = contact
    return 200, public(req.user)


def reporter(kind):
    """Reports carry their content as JWT claims."""
    def handler(app, req):
        claims = {k: v for k, v in req.claims.items() if k != "iat"}
        app.state["reports"].append(dict(claims, kind=kind))
        return 200, {"success": True}
    return handler


def streak_daily(app, req):
    users = app.state["users"]
    fig = {u["uuid"]: (current_streak(d), highest_streak(d)) for u in users for d in [active_days(app, u)]}
    now, best = (ranked(users, lambda u: fig[u["uuid"]][i]) for i in (0, 1))

    def rows(rs):
        return [{"name": u.get("name"), "uuid": u["uuid"], "image_url": u.get("image_url") or "", "level": u.get("level"),
                 "streak": fig[u["uuid"]][0], "highestStreak": fig[u["uuid"]][1], "rank": r} for r, u in rs]

    me = req.user["uuid"]
    rank = lambda rs: next(r for r, u in rs if u["uuid"] == me)
    return 200, [{"streakLeaderboard": rows(now), "currentStreak": fig[me][0], "currentHighestStreak": fig[me][1],
                  "currentRank": rank(now), "currentHighestStreakRank": rank(best)},
                 {"allTimeData": {"streakLeaderboard": rows(best)}}]


def xp_leaderboard(app, req):
    def rows(key, name):
        return [{"name": u.get("name"), "uuid": u["uuid"], "imageUrl": u.get("image_url") or "", "level": u.get("level"),
                 "rank": r, name: u.get(key, 0), "userHighestStreak": highest_streak(active_days(app, u))}
                for r, u in ranked(app.state["users"], lambda u: u.get(key, 0))]

    return 200, {"weeklyLeaderBoardData": rows("xp_week", "xpThisWeek"), "monthlyLeaderboard": rows("xp_month", "xpThisMonth")}


def freeze_streak(app, req):
    try:
        days = [datetime.strptime(str(d), "%d/%m/%Y").date() for d in req.body.get("dates") or []]
    except ValueError:
        return 400, {"message": "dates must be dd/MM/yyyy"}
    if not days or max(days) > TODAY():
        return 400, {"message": "give past days to freeze"}
    frozen = app.state["frozen"].setdefault(req.user["uuid"], [])
    frozen.extend(d.isoformat() for d in days if d.isoformat() not in frozen)
    return 200, {"success": True, "frozenDates": sorted(frozen), "currentStreak": current_streak(active_days(app, req.user))}


def league(app, req):
    me = req.user["uuid"]
    lg = next((l for l in app.state["leagues"] if me in l["members"]), None)
    if lg is None:
        return 200, {"id": 0, "leagueTier": 0, "currentRank": 0, "data": []}
    rows = []
    for r, u in ranked([app.find_user(m) for m in lg["members"]], lambda u: u.get("xp_week", 0)):
        givers = app.state["applause"].get(u["uuid"], [])
        rows.append({"userId": u["uuid"], "name": u.get("name"), "imageUrl": u.get("image_url") or "", "level": u.get("level"),
                     "xp": u.get("xp_week", 0), "rank": r, "lastTier": u.get("last_tier"),
                     "applause": len(givers), "isApplauded": me in givers})
    return 200, {"id": lg["id"], "leagueTier": lg["tier"], "leagueName": lg["name"], "promotionCount": lg["promotionCount"],
                 "demotionCount": lg["demotionCount"],
                 "currentRank": next(x["rank"] for x in rows if x["userId"] == me), "data": rows}


def appreciate(app, req):
    me, to = req.user["uuid"], req.claims.get("given_to")
    if to == me or app.find_user(to) is None:
        return 400, {"message": "no one to applaud"}
    givers = app.state["applause"].setdefault(to, [])
    givers.remove(me) if me in givers else givers.append(me)
    return 200, {"isApplauded": me in givers, "applause": len(givers)}


def analytics(app, req):
    sessions = req.user["sessions"]
    minutes = Counter()
    for ago, mins, category in sessions:
        minutes[category] += mins
    return 200, {"totalMinutes": sum(minutes.values()), "totalSessions": len(sessions),
                 "activeDays": len({s[0] for s in sessions}),
                 "minutesThisWeek": sum(s[1] for s in sessions if s[0] < 7),
                 "favouriteCategory": minutes.most_common(1)[0][0] if minutes else None}


def daily_quote(app, req):
    """Today's quote of a main section: one of its quotes, turning with the day of the year."""
    quotes = app.state["quotes"].get(req.params["section"])
    if not quotes:
        return 404, {"message": "no quotes for %s" % req.params["section"]}
    return 200, {"quote": quotes[date.today().timetuple().tm_yday % len(quotes)]}


def register(app):
    for k in ("otps", "frozen", "applause"):
        app.state.setdefault(k, {})
    app.state["reports"] = []
    for method, path, handler in [
        ("POST", "auth/otp/send", send_otp),
        ("POST", "auth/otp/verify", verify_otp),
        ("POST", "auth/google", lambda app, req: (401, {"message": "Google sign-in is not available here"})),
        ("GET", "user", signed_in(lambda app, req: (200, public(req.user)))),
        ("POST", "user/name", signed_in(update_name)),
        ("POST", "user/verify-contact", signed_in(verify_contact)),
        ("GET", "user/plan", signed_in(lambda app, req: (200, {"isPremium": False, "planName": None}))),
        ("POST", "user/utm", reporter("utm")),
        ("POST", "notification/delivered", reporter("delivered")),
        ("POST", "notification/clicked", reporter("clicked")),
        ("GET", "streak/leaderboard/daily", signed_in(streak_daily)),
        ("POST", "streak/freeze", signed_in(freeze_streak)),
        ("GET", "xp/leaderboard", signed_in(xp_leaderboard)),
        ("GET", "league", signed_in(league)),
        ("POST", "league/appreciate", signed_in(appreciate)),
        ("GET", "offers", signed_in(lambda app, req: (200, {"data": {"result": app.state["offers"]}}))),
        ("GET", "user/analytics", signed_in(analytics)),
        ("GET", "country", lambda app, req: (200, {"country": app.state["country"]})),
        ("GET", "quote/{section}", daily_quote),
    ]:
        app.route(method, path, handler)
