"""Referral endpoints of the backend stand-in: stats, sharing, redeeming a code, payout methods, payout accounts
(UPI ids and bank accounts) and the payment history, computed from data_referral.json and earlier calls."""
import copy
import re
from datetime import date

UPI_RE = re.compile(r"^[A-Za-z0-9._-]{2,256}@[A-Za-z][A-Za-z0-9]{1,63}$")
IFSC_RE = re.compile(r"^[A-Z]{4}0[A-Z0-9]{6}$")
ACCOUNT_RE = re.compile(r"^[0-9]{9,18}$")
NAME_RE = re.compile(r"^[A-Za-z ]+$")


def signed_in(handler):
    def wrapped(app, req):
        if req.user is None:
            return 401, {"message": "not signed in"}
        return handler(app, req)
    return wrapped


def config(app):
    return app.state["referral"]


def generated_code(user):
    letters = re.sub(r"[^A-Za-z]", "", user.get("name") or "").upper()[:4] or "USER"
    digits = re.sub(r"[^A-Za-z0-9]", "", user.get("uuid") or "").upper()[-4:]
    return letters + digits


def record(app, user):
    records = config(app)["records"]
    rec = records.get(user["uuid"])
    if rec is None:
        rec = records[user["uuid"]] = {}
    rec.setdefault("code", generated_code(user))
    rec.setdefault("redeemedCode", None)
    rec.setdefault("shareCount", 0)
    rec.setdefault("preferredMethod", None)
    rec.setdefault("accounts", [])
    rec.setdefault("history", [])
    return rec


def owner_of(app, code):
    return next((u for u in app.state.get("users", []) if record(app, u)["code"] == code), None)


def next_id(app, prefix):
    config(app)["counter"] += 1
    return "%s-%d" % (prefix, config(app)["counter"])


def today():
    return date.today().isoformat()


def stats_of(app, user):
    rec = record(app, user)
    referred = [
        {"name": u.get("name") or "", "joinedOn": record(app, u).get("redeemedOn")}
        for u in app.state.get("users", []) if record(app, u)["redeemedCode"] == rec["code"]
    ]
    earned = sum(h["amount"] for h in rec["history"] if h["type"] == "credit")
    paid = sum(h["amount"] for h in rec["history"] if h["type"] == "payout" and h["status"] != "failed")
    return {
        "referralCode": rec["code"],
        "totalReferrals": len(referred),
        "totalEarned": earned,
        "balance": earned - paid,
        "shareCount": rec["shareCount"],
        "codeShared": rec["shareCount"] > 0,
        "redeemedCode": rec["redeemedCode"],
        "referrerReward": config(app)["referrerReward"],
        "refereeReward": config(app)["refereeReward"],
        "referredUsers": referred,
    }


def stats(app, req):
    return 200, stats_of(app, req.user)


def share(app, req):
    rec = record(app, req.user)
    if req.body.get("shared"):
        rec["shareCount"] += 1
        rec["sharedAs"] = req.body.get("userName")
    return 200, stats_of(app, req.user)


def redeem(app, req):
    rec = record(app, req.user)
    code = str(req.body.get("code") or "").strip().upper()
    if not code:
        return 400, {"message": "Enter a referral code"}
    if rec["redeemedCode"]:
        return 400, {"message": "You have already redeemed a referral code"}
    owner = owner_of(app, code)
    if owner is None:
        return 400, {"message": "No such referral code"}
    if owner["uuid"] == req.user["uuid"]:
        return 400, {"message": "You cannot redeem your own code"}
    rec["redeemedCode"], rec["redeemedOn"] = code, today()
    rec["history"].append({"id": next_id(app, "pay"), "title": "Joined with code %s" % code,
                           "amount": config(app)["refereeReward"], "type": "credit", "status": "credited", "date": today()})
    record(app, owner)["history"].append({"id": next_id(app, "pay"),
                                          "title": "%s joined with your code" % (req.user.get("name") or "A friend"),
                                          "amount": config(app)["referrerReward"], "type": "credit",
                                          "status": "credited", "date": today()})
    return 200, stats_of(app, req.user)


def methods_of(app, user):
    preferred = record(app, user)["preferredMethod"]
    return {"methods": [dict(m, preferred=m["type"] == preferred) for m in config(app)["paymentMethods"]]}


def payment_methods(app, req):
    return 200, methods_of(app, req.user)


def choose_payment_method(app, req):
    method = req.body.get("method")
    if method not in [m["type"] for m in config(app)["paymentMethods"]]:
        return 400, {"message": "Unknown payout method"}
    record(app, req.user)["preferredMethod"] = method
    return 200, methods_of(app, req.user)


def invalid(account):
    """The message for a malformed payout account, or None when it is well formed."""
    if account.get("type") == "upi":
        return None if UPI_RE.match(account.get("upiId") or "") else "Enter a valid UPI id"
    if account.get("type") == "bank":
        if not NAME_RE.match(account.get("name") or "") or not (account.get("name") or "").strip():
            return "Enter the account holder's name"
        if not ACCOUNT_RE.match(account.get("accountNumber") or ""):
            return "Enter a valid account number"
        if not IFSC_RE.match(account.get("ifscCode") or ""):
            return "Enter a valid IFSC code"
        return None
    return "Unknown account type"


def duplicate(accounts, account):
    key = "upiId" if account["type"] == "upi" else "accountNumber"
    return any(a["type"] == account["type"] and a.get(key) == account.get(key) and a["id"] != account.get("id")
               for a in accounts)


FIELDS = ("type", "upiId", "accountNumber", "ifscCode", "name", "panNumber", "isPrimary")


def bank_accounts(app, req):
    return 200, {"accounts": record(app, req.user)["accounts"]}


def add_bank_account(app, req):
    accounts = record(app, req.user)["accounts"]
    account = {k: req.body.get(k) for k in FIELDS if req.body.get(k) is not None}
    account["id"] = None
    error = invalid(account) or ("This account is already added" if duplicate(accounts, account) else None)
    if error:
        return 400, {"message": error}
    account["id"] = next_id(app, "acc")
    account["isPrimary"] = not accounts or bool(account.get("isPrimary"))
    if account["isPrimary"]:
        for a in accounts:
            a["isPrimary"] = False
    accounts.append(account)
    return 200, {"accounts": accounts}


def update_bank_account(app, req):
    accounts = record(app, req.user)["accounts"]
    current = next((a for a in accounts if a["id"] == req.body.get("id")), None)
    if current is None:
        return 404, {"message": "No such account"}
    account = dict(current, **{k: req.body[k] for k in FIELDS if req.body.get(k) is not None and k != "type"})
    error = invalid(account) or ("This account is already added" if duplicate(accounts, account) else None)
    if error:
        return 400, {"message": error}
    if account.get("isPrimary"):
        for a in accounts:
            a["isPrimary"] = False
    current.update(account)
    return 200, {"accounts": accounts}


def payment_history(app, req):
    history = sorted(record(app, req.user)["history"], key=lambda h: h["date"], reverse=True)
    return 200, {"history": history}


def register(app):
    data = app.load("data_referral.json")
    app.state["referral"] = {
        "referrerReward": data["referrerReward"],
        "refereeReward": data["refereeReward"],
        "paymentMethods": data["paymentMethods"],
        "records": copy.deepcopy(data["records"]),
        "counter": 100,
    }
    for method, path, handler in [
        ("GET", "referral/stats", stats),
        ("POST", "referral/share", share),
        ("POST", "referral/redeem", redeem),
        ("GET", "referral/payment-methods", payment_methods),
        ("POST", "referral/payment-methods", choose_payment_method),
        ("GET", "referral/bank-accounts", bank_accounts),
        ("POST", "referral/bank-accounts", add_bank_account),
        ("POST", "referral/bank-accounts/update", update_bank_account),
        ("GET", "referral/payment-history", payment_history),
    ]:
        app.route(method, path, signed_in(handler))
