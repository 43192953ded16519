#!/usr/bin/env python3
"""Stand-in for a television's ADB side (stubs/tv): a small adbd on 127.0.0.1.

It takes any AUTH signature as the user's "Allow" tap, runs `shell:` commands in /bin/sh with
stubs/tv/bin (pm, cmd, getprop) first on PATH, and takes `sync:` pushes. At start it builds the
TV's apps (stubs/tv/apps.txt) as real APKs with Debian's aapt and installs them with bin/pm.

    python3 stubs/tv/tvd.py [--port 5555] [--state DIR] [--no-sync]
    python3 stubs/tv/tvd.py --apk PKG OUT      builds one such APK and exits
"""
import argparse
import os
import socket
import struct
import subprocess
import sys
import tempfile
import threading
import time
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
BIN = os.path.join(HERE, "bin")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
CNXN, AUTH, OPEN, OKAY, CLSE, WRTE = (struct.unpack("<I", c)[0]
                                      for c in (b"CNXN", b"AUTH", b"OPEN", b"OKAY", b"CLSE", b"WRTE"))
MAX_PAYLOAD = 256 * 1024
# A TV answers an OPEN over the network some milliseconds later; adblib only starts waiting
# for the answer after it has sent the OPEN, so an instant answer could pass unseen.
ANSWER_DELAY = 0.01


def png(size, rgb):
    """A plain launcher icon: one solid disc of one colour on a clear ground, size x size RGBA."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    r = size / 2
    disc, clear = bytes(rgb) + b"\xff", b"\0\0\0\0"
    rows = b"".join(b"\0" + b"".join(disc if (x + .5 - r) ** 2 + (y + .5 - r) ** 2 <= r * r else clear
                                      for x in range(size)) for y in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 1)) + chunk(b"IEND", b""))


def build_apk(pkg, out):
    """A real APK: binary manifest, resources.arsc and a launcher icon in the package's own colour."""
    with tempfile.TemporaryDirectory() as work:
        os.makedirs(os.path.join(work, "res", "mipmap-xhdpi"))
        crc = zlib.crc32(pkg.encode())
        with open(os.path.join(work, "res", "mipmap-xhdpi", "ic_launcher.png"), "wb") as f:
            f.write(png(96, (64 + (crc >> 16) % 160, 64 + (crc >> 8) % 160, 64 + crc % 160)))
        with open(os.path.join(work, "AndroidManifest.xml"), "w") as f:
            f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s"'
                    ' android:versionCode="1" android:versionName="1.0">\n'
                    '  <application android:label="%s" android:icon="@mipmap/ic_launcher"/>\n'
                    '</manifest>\n' % (pkg, pkg.rsplit(".", 1)[-1]))
        subprocess.run(["aapt", "package", "-f", "-M", os.path.join(work, "AndroidManifest.xml"),
                        "-S", os.path.join(work, "res"), "-I", FRAMEWORK, "-F", out],
                       check=True, stdout=subprocess.DEVNULL)


def shell_env(state):
    return dict(os.environ, PATH=BIN + os.pathsep + os.environ.get("PATH", "/usr/bin:/bin"),
                TV_STATE=state)


def set_up(state):
    """Builds and installs the TV's apps once per state folder."""
    os.makedirs("/data/local/tmp", exist_ok=True)
    built = os.path.join(state, "built")
    if os.path.exists(built):
        return
    os.makedirs(state, exist_ok=True)
    with open(os.path.join(HERE, "apps.txt")) as f:
        apps = [line.strip() for line in f if line.strip() and not line.startswith("#")]
    with tempfile.TemporaryDirectory() as work:
        for pkg in apps:
            apk = os.path.join(work, pkg + ".apk")
            build_apk(pkg, apk)
            subprocess.run(["pm", "install", apk], env=shell_env(state), check=True,
                           stdout=subprocess.DEVNULL)
    open(built, "w").close()


class Stream:
    def __init__(self, conn, local, remote, shell):
        self.conn, self.local, self.remote, self.shell = conn, local, remote, shell
        self.ready = threading.Event()
        self.closed = False
        self.proc = None
        self.buf = bytearray()
        self.path, self.mode, self.data = None, 0, bytearray()

    def send(self, data, wait=True):
        """Sends data in WRTE packets no larger than the client's max; False once closed."""
        for i in range(0, len(data), self.conn.client_max):
            if self.closed:
                return False
            self.ready.clear()
            self.conn.send(WRTE, self.local, self.remote, data[i:i + self.conn.client_max])
            if wait and not self.ready.wait(60):
                return False
        return not self.closed

    def close(self, tell=True):
        if not self.closed:
            self.closed = True
            self.conn.streams.pop(self.local, None)
            if tell:
                self.conn.send(CLSE, self.local, self.remote)
        if self.proc is not None and self.proc.poll() is None:
            self.proc.kill()
        self.ready.set()

    def run_shell(self, command):
        with tempfile.TemporaryFile() as script:
            script.write(command.encode() + b"\n")
            script.seek(0)
            self.proc = subprocess.Popen(["/bin/sh"], stdin=script, stdout=subprocess.PIPE,
                                         stderr=subprocess.STDOUT, cwd="/",
                                         env=shell_env(self.conn.state))
            while True:
                out = self.proc.stdout.read1(self.conn.client_max)
                if not out or not self.send(out):
                    break
            self.proc.stdout.close()
            self.proc.wait()
        self.close()

    def sync(self, data):
        """sync: SEND path,mode / DATA ... / DONE mtime; answers OKAY, or FAIL with a message."""
        self.buf += data
        while len(self.buf) >= 8:
            kind, size = bytes(self.buf[:4]), struct.unpack("<I", self.buf[4:8])[0]
            if kind == b"DONE":
                del self.buf[:8]
                self.finish()
                continue
            if len(self.buf) < 8 + size:
                return
            body = bytes(self.buf[8:8 + size])
            del self.buf[:8 + size]
            if kind == b"SEND":
                path, _, mode = body.decode().rpartition(",")
                self.path, self.mode, self.data = path, int(mode or "0"), bytearray()
            elif kind == b"DATA":
                self.data += body
            else:
                self.fail("unknown sync command " + kind.decode("latin-1"))

    def finish(self):
        try:
            with open(self.path, "wb") as f:
                f.write(self.data)
            os.chmod(self.path, self.mode & 0o777)
        except (OSError, TypeError) as e:
            self.fail("couldn't create file: " + str(e))
            return
        self.send(b"OKAY\0\0\0\0", wait=False)

    def fail(self, message):
        text = message.encode()
        self.send(b"FAIL" + struct.pack("<I", len(text)) + text, wait=False)


class Connection:
    def __init__(self, sock, state, no_sync):
        self.sock, self.state, self.no_sync = sock, state, no_sync
        self.lock = threading.Lock()
        self.streams = {}
        self.next_id = 1
        self.client_max = 4096
        self.online = False

    def send(self, cmd, arg0, arg1, data=b""):
        head = struct.pack("<6I", cmd, arg0, arg1, len(data), sum(data) & 0xFFFFFFFF, cmd ^ 0xFFFFFFFF)
        try:
            with self.lock:
                self.sock.sendall(head + data)
        except OSError:
            pass

    def read(self, n):
        data = bytearray()
        while len(data) < n:
            part = self.sock.recv(n - len(data))
            if not part:
                raise EOFError
            data += part
        return bytes(data)

    def serve(self):
        try:
            while True:
                cmd, arg0, arg1, size = struct.unpack("<6I", self.read(24))[:4]
                data = self.read(size)
                if cmd == CNXN:
                    self.client_max = max(256, min(arg1, MAX_PAYLOAD))
                    self.send(AUTH, 1, 0, os.urandom(20))
                elif cmd == AUTH:
                    # any signature or public key counts as the user's "Allow" on the TV
                    self.online = True
                    self.send(CNXN, 0x01000000, MAX_PAYLOAD, b"device::\0")
                elif not self.online:
                    continue
                elif cmd == OPEN:
                    self.open(arg0, data.rstrip(b"\0").decode("utf-8", "replace"))
                elif cmd == OKAY and arg1 in self.streams:
                    self.streams[arg1].ready.set()
                elif cmd == WRTE and arg1 in self.streams:
                    stream = self.streams[arg1]
                    self.send(OKAY, stream.local, stream.remote)
                    if not stream.shell:
                        stream.sync(data)
                elif cmd == CLSE and arg1 in self.streams:
                    self.streams[arg1].close()
        except (EOFError, OSError):
            pass
        finally:
            for stream in list(self.streams.values()):
                stream.close(tell=False)
            self.sock.close()

    def open(self, remote, service):
        time.sleep(ANSWER_DELAY)
        if service.startswith("shell:") or (service == "sync:" and not self.no_sync):
            stream = Stream(self, self.next_id, remote, service.startswith("shell:"))
            self.next_id += 1
            self.streams[stream.local] = stream
            self.send(OKAY, stream.local, remote)
            if stream.shell:
                threading.Thread(target=stream.run_shell, args=(service[6:],), daemon=True).start()
        else:
            self.send(CLSE, 0, remote)


def main():
    ap = argparse.ArgumentParser(description="ADB stand-in for a TV")
    ap.add_argument("--port", type=int, default=5555)
    ap.add_argument("--state", default=os.path.join(HERE, "state"))
    ap.add_argument("--no-sync", action="store_true", help="refuse sync:, so that pushes go by base64")
    ap.add_argument("--apk", nargs=2, metavar=("PKG", "OUT"))
    args = ap.parse_args()
    if args.apk:
        build_apk(*args.apk)
        return
    state = os.path.abspath(args.state)
    set_up(state)
    server = socket.socket()
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", args.port))
    server.listen()
    print("TV stand-in on 127.0.0.1:%d, state %s%s" % (args.port, state, ", sync refused" if args.no_sync else ""),
          flush=True)
    while True:
        sock, _ = server.accept()
        threading.Thread(target=Connection(sock, state, args.no_sync).serve, daemon=True).start()


if __name__ == "__main__":
    main()
