#!/usr/bin/env python3
"""Stand-in for the app's servers, which can't be reached here.

One process answers every host name the app calls, by path, on https on port 443 of 127.0.0.1,
from the data file beside it (data.json): it registers phones, serves the news of a language
newer than a given id, the leagues, a league's matches of one matchday, the standings computed
from a league's finished matches, and the version info. Plain http on port 80 is refused, since
the phone's id and token must not travel in clear. A data file's "answers" maps a path to the
text it answers instead, as a server that fails in its own way would.

    python3 stubs/server.py target/stub-server [data.json]

The first argument is the folder holding cert.pem and key.pem, which the build makes.
"""
import base64
import hashlib
import hmac
import json
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

UNKNOWN = "UNKNOWN_ERROR"


class StandIn:
    def __init__(self, data):
        self.data = data
        self.secret = data["secret"].encode()
        self.leagues = {league["id"]: league for league in data["leagues"]}

    # A token names its phone and is signed, so it stays valid across restarts of the server.
    def token_for(self, ime):
        name = base64.urlsafe_b64encode(ime.encode()).decode().rstrip("=")
        return name + "." + hmac.new(self.secret, ime.encode(), hashlib.sha256).hexdigest()[:32]

    def known_token(self, token):
        name, _, _ = (token or "").rpartition(".")
        try:
            ime = base64.urlsafe_b64decode(name + "=" * (-len(name) % 4)).decode()
        except (ValueError, UnicodeDecodeError):
            return False
        return bool(ime) and hmac.compare_digest(self.token_for(ime), token)

    def createuser(self, form):
        ime = form.get("ime", "")
        if not ime:
            return {"error": "true", "message": "The phone's ime is missing."}
        return {"error": "false", "message": self.token_for(ime)}

    def load_oduu(self, form):
        try:
            last = int(form.get("lastOduuFk", "0"))
        except ValueError:
            last = 0
        lang = form.get("lang", "om")
        news = [n for n in self.data["news"] if n["news_lang"] == lang and int(n["news_id"]) > last]
        return news or UNKNOWN

    def get_leagues(self, form):
        return [{"id": league["id"], "api_id": league["api_id"], "name": league["name"],
                 "country": league["country"], "current_matchday": league["current_matchday"],
                 "no_teams": str(len(league["clubs"])),
                 "no_match": str(len(self.matches_of(league["id"])))}
                for league in self.data["leagues"]]

    def matches_of(self, league_id):
        return [m for m in self.data["matches"] if m["league"] == league_id]

    def league_matches(self, form):
        league = self.leagues.get(form.get("lg_code"))
        if league is None:
            return UNKNOWN
        names = dict(league["clubs"])
        day = form.get("match_day", league["current_matchday"])
        rows = []
        for m in self.matches_of(league["id"]):
            if str(m["matchday"]) != day:
                continue
            rows.append({"id": m["id"], "match_api": m["match_api"], "match_matchday": str(m["matchday"]),
                         "homeTeamAPI": m["home"], "awayTeamAPI": m["away"],
                         "homeTeamName": names[m["home"]], "awayTeamName": names[m["away"]],
                         "homeTeamGoal": m.get("homeGoal"), "homeTeamHalfGoal": m.get("homeHalfGoal"),
                         "awayTeamGoal": m.get("awayGoal"), "awayTeamHalfGoal": m.get("awayHalfGoal"),
                         "matchTime": m["time"], "status": m["status"]})
        return rows or UNKNOWN

    def league_table(self, form):
        league = self.leagues.get(form.get("lg_code"))
        if league is None:
            return UNKNOWN
        table = {code: {"name": name, "played": 0, "win": 0, "draw": 0, "lose": 0, "goal": 0, "against": 0}
                 for code, name in league["clubs"]}
        last_day = 0
        for m in self.matches_of(league["id"]):
            if m["status"] != "FINISHED":
                continue
            last_day = max(last_day, m["matchday"])
            for own, other, scored, let in ((m["home"], m["away"], m["homeGoal"], m["awayGoal"]),
                                            (m["away"], m["home"], m["awayGoal"], m["homeGoal"])):
                row = table[own]
                row["played"] += 1
                row["goal"] += scored
                row["against"] += let
                row["win" if scored > let else "draw" if scored == let else "lose"] += 1
        for row in table.values():
            row["point"] = 3 * row["win"] + row["draw"]
        order = sorted(table.items(), key=lambda item: (-item[1]["point"], item[1]["against"] - item[1]["goal"],
                                                       -item[1]["goal"], item[1]["name"]))
        return [{"id": league["id"] + code, "clubCode": code, "clubName": row["name"], "leagueCode": league["id"],
                 "position": str(position), "matchday": str(last_day), "playedGame": str(row["played"]),
                 "point": str(row["point"]), "goal": str(row["goal"]), "goalAgainst": str(row["against"]),
                 "win": str(row["win"]), "draw": str(row["draw"]), "lose": str(row["lose"])}
                for position, (code, row) in enumerate(order, start=1)]

    def version_info(self, form):
        return self.data["version"]


ROUTES = {"/v1/loadOduu": StandIn.load_oduu, "/v1/getLeagues": StandIn.get_leagues,
          "/v1/leagueMatches": StandIn.league_matches, "/v1/leagueTable": StandIn.league_table,
          "/v1/versionInfo": StandIn.version_info}


class Handler(BaseHTTPRequestHandler):
    stand_in = None

    def do_POST(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(url.query).items()}
        form.update({k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()})
        answers = self.stand_in.data.get("answers", {})
        if not isinstance(self.connection, ssl.SSLSocket):
            self.answer(403, "HTTPS_REQUIRED")
        elif url.path in answers:
            self.answer(200, answers[url.path])
        elif url.path == "/v1/createuser":
            self.answer(200, self.stand_in.createuser(form))
        elif url.path not in ROUTES:
            self.answer(404, "NOT_FOUND")
        elif not self.stand_in.known_token(self.headers.get("X-Authorization") or self.headers.get("Authorization")):
            self.answer(401, "UNAUTHORIZED")
        else:
            self.answer(200, ROUTES[url.path](self.stand_in, form))

    do_GET = do_POST

    def answer(self, code, body):
        text = body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)
        raw = text.encode()
        self.send_response(code)
        self.send_header("Content-Type", "text/plain; charset=utf-8" if isinstance(body, str) else "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def log_message(self, fmt, *args):
        sys.stderr.write("stand-in %s %s\n" % (self.headers.get("Host"), fmt % args))


def main():
    cert_dir = sys.argv[1]
    data_file = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
    with open(data_file, encoding="utf-8") as f:
        Handler.stand_in = StandIn(json.load(f))
    plain = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    secure = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(cert_dir, "cert.pem"), os.path.join(cert_dir, "key.pem"))
    secure.socket = context.wrap_socket(secure.socket, server_side=True)
    threading.Thread(target=plain.serve_forever, daemon=True).start()
    print("stand-in server listening on 127.0.0.1:80 and :443", flush=True)
    secure.serve_forever()


if __name__ == "__main__":
    main()
