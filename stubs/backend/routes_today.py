"""Today endpoint of the backend stand-in: the signed-in user's tasks for today, how many are done, and the IAP
cards (each marked purchased when the user bought it), from data_today.json."""
import copy


def today(app, req):
    if req.user is None:
        return 401, {"message": "not signed in"}
    data = app.state["today"]
    uuid = req.user["uuid"]
    done = set(data["completed"].get(uuid, []))
    bought = set(data["purchases"].get(uuid, []))
    tasks = [dict(t, isCompleted=t["id"] in done) for t in data["tasks"]]
    iaps = [dict(i, purchased=i["iapId"] in bought) for i in data["iaps"]]
    return 200, {"tasks": tasks, "completedCount": sum(1 for t in tasks if t["isCompleted"]), "iaps": iaps}


def register(app):
    app.state["today"] = copy.deepcopy(app.load("data_today.json"))
    app.route("GET", "today", today)
