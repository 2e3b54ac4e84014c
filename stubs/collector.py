"""Stand-in for the analytics collector, which can't be had here: python3 stubs/collector.py PORT.

Listens on 127.0.0.1 (PORT 0: any free port) and prints "listening on PORT" first. POST bodies are
JSON. /event keeps the body's "events" (or the body itself) and prints them one a line, /config
answers the body's pairs plus "total" and the request's "headers", /bind answers a name-based UUID
of the body; anything else is 404.
"""
import json
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

kept = []


class Collector(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        if self.path.endswith("/event"):
            events = body.get("events", [body])
            kept.extend(events)
            for event in events:
                print(json.dumps(event), flush=True)
            answer = {"received": len(events), "total": len(kept)}
        elif self.path.endswith("/config"):
            answer = dict(body, total=len(kept), headers=dict(self.headers))
        elif self.path.endswith("/bind"):
            answer = {"id": str(uuid.uuid5(uuid.NAMESPACE_OID, json.dumps(body, sort_keys=True)))}
        else:
            self.send_error(404)
            return
        data = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Collector)
print(f"listening on {server.server_address[1]}", flush=True)
server.serve_forever()
