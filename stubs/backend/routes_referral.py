"""Referral endpoints of the backend stand-in: stats, sharing, redeeming a code, payout methods and accounts and the
payment history, from data_referral.json and earlier calls."""
import copy
from datetime import date


def record(app, user):
    rec = app.state["referral"]["records"].setdefault(user["uuid"], {})
    rec.setdefault("code", user["uuid"].replace("-", "").upper()[-6:])
    for key, value in [("redeemedCode", None), ("shareCount", 0), ("preferredMethod", None), ("accounts", []),
                       ("history", [])]:
        rec.setdefault(key, value)
    return rec


def credit(app, user, title, amount):
    record(app, user)["history"].append({"title": title, "amount": amount, "type": "credit", "date": date.today().isoformat()})


def stats(app, req):
    rec = record(app, req.user)
    users = app.state.get("users", [])
    referred = [{"name": u.get("name"), "joinedOn": record(app, u).get("redeemedOn")}
                for u in users if record(app, u)["redeemedCode"] == rec["code"]]
    earned = sum(h["amount"] for h in rec["history"] if h["type"] == "credit")
    return 200, {"referralCode": rec["code"], "totalReferrals": len(referred), "totalEarned": earned,
                 "balance": earned - sum(h["amount"] for h in rec["history"] if h["type"] == "payout"),
                 "shareCount": rec["shareCount"], "redeemedCode": rec["redeemedCode"], "referredUsers": referred}


def share(app, req):
    if req.body.get("shared"):
        record(app, req.user)["shareCount"] += 1
    return stats(app, req)


def redeem(app, req):
    rec, code = record(app, req.user), str(req.body.get("code") or "").strip().upper()
    owner = next((u for u in app.state.get("users", []) if record(app, u)["code"] == code), None)
    if rec["redeemedCode"]:
        return 400, {"message": "You have already redeemed a referral code"}
    if owner is None or owner is req.user:
        return 400, {"message": "No such referral code"}
    rec["redeemedCode"], rec["redeemedOn"] = code, date.today().isoformat()
    config = app.state["referral"]
    credit(app, req.user, "Joined with code " + code, config["refereeReward"])
    credit(app, owner, "%s joined with your code" % req.user.get("name"), config["referrerReward"])
    return stats(app, req)


def methods(app, req):
    if req.body.get("method"):
        record(app, req.user)["preferredMethod"] = req.body["method"]
    preferred = record(app, req.user)["preferredMethod"]
    return 200, {"methods": [dict(m, preferred=m["type"] == preferred) for m in app.state["referral"]["paymentMethods"]]}


def accounts(app, req):
    return 200, {"accounts": record(app, req.user)["accounts"]}


def save_account(app, req):
    accounts_ = record(app, req.user)["accounts"]
    account = next((a for a in accounts_ if a["id"] == req.body.get("id")), None)
    if account is None:
        account = {"id": "acc-%d" % (len(accounts_) + 1), "isPrimary": not accounts_}
        accounts_.append(account)
    account.update({k: v for k, v in req.body.items() if v is not None and k != "id"})
    if account.get("isPrimary"):
        for a in accounts_:
            a["isPrimary"] = a is account
    return 200, {"accounts": accounts_}


def history(app, req):
    return 200, {"history": sorted(record(app, req.user)["history"], key=lambda h: h["date"], reverse=True)}


def register(app):
    app.state["referral"] = copy.deepcopy(app.load("data_referral.json"))
    for method, path, handler in [("GET", "stats", stats), ("POST", "share", share), ("POST", "redeem", redeem),
                                  ("GET", "payment-methods", methods), ("POST", "payment-methods", methods),
                                  ("GET", "bank-accounts", accounts), ("POST", "bank-accounts", save_account),
                                  ("POST", "bank-accounts/update", save_account),
                                  ("GET", "payment-history", history)]:
        app.route(method, "referral/" + path, lambda app, req, h=handler:
                  (401, {"message": "not signed in"}) if req.user is None else h(app, req))
