"""Coach endpoint of the backend stand-in: one coach's details by id, from data_coach.json."""


def register(app):
    coaches = app.load("data_coach.json")["coaches"]
    app.route("GET", "coaches/{coachId}", lambda app, req: next(
        ((200, c) for c in coaches if c["id"] == req.params["coachId"]), (404, {"message": "No such coach"})))
