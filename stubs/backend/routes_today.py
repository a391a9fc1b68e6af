"""Today for the backend stand-in: the user's tasks (done or not) and IAP cards (bought or not), from data_today.json."""


def today(app, req):
    if req.user is None:
        return 401, {"message": "not signed in"}
    data, uuid = app.state["today"], req.user["uuid"]
    done, bought = data["completed"].get(uuid, []), data["purchases"].get(uuid, [])
    return 200, {"tasks": [dict(t, isCompleted=t["id"] in done) for t in data["tasks"]],
                 "iaps": [dict(i, purchased=i["iapId"] in bought) for i in data["iaps"]]}


def register(app):
    app.state["today"] = app.load("data_today.json")
    app.route("GET", "today", today)
