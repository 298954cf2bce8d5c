#!/usr/bin/env python3
# Stand-in for the video-search API and the app-wall list server, for this project, written from the
# app's callers (com.android.apps.model.Hits/Video/Videos/Size and appwall model App).
# Usage: python3 server.py [PORT]   (default 8089; listens on 127.0.0.1 only)
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
QUALITIES = {"large": (1920, 1080), "medium": (1280, 720), "small": (960, 540), "tiny": (640, 360)}
MEDIA = b"\x00\x00\x00\x18ftypmp42\x00\x00\x00\x00mp42isom"  # a placeholder, not playable media
# A 1x1 grey PNG served for every app icon, so the app wall loads nothing from outside.
ICON = bytes.fromhex(
    "89504e470d0a1a0a0000000d4948445200000001000000010800000000"
    "3a7e9b550000000a49444154789c636800000082008177cd72b60000000049454e44ae426082")


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


def words(text):
    return [w for w in re.split(r"[\s+,]+", text.lower()) if w]


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, value):
        self.send(200, json.dumps(value).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path in ("/api/videos", "/api/videos/"):
            self.send_json(self.search(parse_qs(url.query).get("q", [""])[0]))
        elif url.path == "/apps.json":  # icon names in apps.json become urls of this server
            self.send_json([dict(app, icon="http://%s/icons/%s" % (self.host(), app["icon"]))
                            for app in load("apps.json")])
        elif re.fullmatch(r"/icons/[\w.-]+\.png", url.path):
            self.send(200, ICON, "image/png")
        elif re.fullmatch(r"/media/\d+_(large|medium|small|tiny)\.mp4", url.path):
            self.send(200, MEDIA, "video/mp4")
        else:
            self.send(404, b"not found\n", "text/plain")

    def host(self):
        return self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]

    def search(self, query):
        wanted = words(query)
        host = self.host()
        hits = []
        for video in load("catalogue.json"):
            if not all(w in words(video["tags"]) for w in wanted):
                continue
            videos = {}
            for quality, (width, height) in QUALITIES.items():
                videos[quality] = {"url": "http://%s/media/%d_%s.mp4" % (host, video["id"], quality),
                                   "width": width, "height": height, "size": len(MEDIA)}
            hits.append({"id": video["id"], "pageURL": "http://%s/videos/%d" % (host, video["id"]),
                         "tags": video["tags"], "duration": video["duration"], "videos": videos})
        return {"total": len(hits), "totalHits": len(hits), "hits": hits}

    def log_message(self, format, *args):
        pass  # quiet


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        server.server_close()
