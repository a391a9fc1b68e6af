"""Today for the backend stand-in: the user's tasks (done when their activity was completed today) and IAP cards
(bought or not), from data_today.json, whose "completed" lists the activities each user completed today at start."""
from datetime import date


def today(app, req):
    if req.user is None:
        return 401, {"message": "not signed in"}
    data, uuid = app.state["today"], req.user["uuid"]
    done = {str(i) for day, i in data["completed"].get(uuid, []) if day == date.today().isoformat()}
    bought = data["purchases"].get(uuid, [])
    return 200, {"tasks": [dict(t, isCompleted=t["activityId"] in done) for t in data["tasks"]],
                 "iaps": [dict(i, purchased=i["iapId"] in bought) for i in data["iaps"]]}


def register(app):
    data = app.state["today"] = app.load("data_today.json")
    data["completed"] = {u: [[date.today().isoformat(), i] for i in ids] for u, ids in data["completed"].items()}
    app.route("GET", "today", today)
