# A stand-in for a GitLab server: only the call that creates an issue.
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, unquote

issues = {}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = re.fullmatch('/api/v4/projects/([^/]+)/issues', self.path)
        form = parse_qs(self.rfile.read(int(self.headers['Content-Length'])).decode())
        if not route:
            self.send_response(404)
        elif self.headers['PRIVATE-TOKEN'] != sys.argv[2]:
            self.send_response(401)
        elif 'title' not in form:
            self.send_response(400)
        else:
            project = unquote(route[1])
            issues.setdefault(project, []).append(form)
            print(project, len(issues[project]), form, flush=True)
            self.send_response(201)
        self.end_headers()


HTTPServer(('localhost', int(sys.argv[1])), Handler).serve_forever()
