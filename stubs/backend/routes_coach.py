"""Coach endpoint of the backend stand-in: one coach's details by id, from data_coach.json."""
import copy


def coach(app, req):
    found = next((c for c in app.state["coaches"] if c["id"] == req.params["coachId"]), None)
    if found is None:
        return 404, {"message": "No such coach"}
    return 200, found


def register(app):
    app.state["coaches"] = copy.deepcopy(app.load("data_coach.json")["coaches"])
    app.route("GET", "coaches/{coachId}", coach)
