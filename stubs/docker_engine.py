#!/usr/bin/env python3
"""Plain Docker engine stand-in: serves postgres:* images as clusters of this machine's PostgreSQL.
docker_engine.py COMMAND... runs COMMAND with Testcontainers pointed at it, then stops every cluster."""
import glob, json, os, re, shutil, signal, socket, struct, subprocess, sys, tempfile, threading, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

BIN = max(glob.glob('/usr/lib/postgresql/*/bin'), key=lambda d: int(d.split('/')[-2]))
AS_PG = {'user': 'postgres'} if os.geteuid() == 0 else {}  # initdb refuses root
containers, execs = {}, {}
FIXED = {'GET /_ping': b'OK', 'GET /version': {'Version': '24.0.0'}, 'GET /info': {'MemTotal': 1 << 34, 'OSType': 'linux'},
         'GET /images/json': []}


def pg(*args, **kw):
    subprocess.run([f'{BIN}/{args[0]}', *args[1:]], cwd='/tmp', capture_output=True, **AS_PG, **kw)


def start(c):
    env = dict(e.split('=', 1) for e in c['Env'])
    c['dir'] = d = tempfile.mkdtemp()
    with open(f'{d}/pw', 'w') as f:
        f.write(env['POSTGRES_PASSWORD'])
    if AS_PG:
        shutil.chown(d, 'postgres')
    pg('initdb', '-D', f'{d}/data', '-U', env['POSTGRES_USER'], '--pwfile', f'{d}/pw', '-A', 'scram-sha-256')
    pg('postgres', '--single', '-D', f'{d}/data', 'postgres', input=f'CREATE DATABASE "{env["POSTGRES_DB"]}"'.encode())
    with socket.socket() as s:
        s.bind(('127.0.0.1', 0))
        c['port'] = port = str(s.getsockname()[1])
    c['proc'] = subprocess.Popen([f'{BIN}/postgres', '-D', f'{d}/data', '-p', port, '-k', d, '-h', '127.0.0.1',
                                  *c['Cmd'][1:]], cwd='/tmp', stderr=subprocess.DEVNULL, **AS_PG)


def stop(c):
    if c.get('proc'):
        c['proc'].send_signal(signal.SIGINT)  # postgres' fast shutdown; SIGKILL would leak its shared memory
        c.pop('proc').wait()
        shutil.rmtree(c['dir'])


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def reply(self, status, body=b''):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        body = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
        route = self.command + ' ' + unquote(re.sub(r'^/v[\d.]+|\?.*', '', self.path))
        m = re.fullmatch(r'\w+ /(containers|exec)/(\w+)/?(\w*)', route)
        obj = m and (containers if m[1] == 'containers' else execs).get(m[2])
        op = obj and f'{self.command} {m[1]} {m[3]}'
        if route in FIXED:
            self.reply(200, FIXED[route])
        elif route.startswith('GET /images/postgres:'):
            self.reply(200, {})
        elif route == 'POST /containers/create' or op == 'POST containers exec':
            body.update(Id=uuid.uuid4().hex, container=obj)
            (execs if obj else containers)[body['Id']] = body
            self.reply(201, {'Id': body['Id']})
        elif op == 'POST containers start':
            start(obj)
            self.reply(204)
        elif op == 'GET containers json':
            running = 'proc' in obj and obj['proc'].poll() is None
            self.reply(200, {'Id': obj['Id'], 'State': {'Running': running, 'ExitCode': 0, 'FinishedAt': ''},
                             'NetworkSettings': {'Ports': {'5432/tcp': [{'HostIp': '127.0.0.1', 'HostPort': obj.get('port')}]}}})
        elif op == 'POST exec start':
            port = obj['container']['port']
            p = subprocess.run([a.replace('5432', port).replace('1538', '%04X' % int(port)) for a in obj['Cmd']],
                               stdout=subprocess.PIPE, stderr=subprocess.STDOUT)
            obj['ExitCode'] = p.returncode
            self.reply(200, struct.pack('>BxxxI', 1, len(p.stdout)) + p.stdout)
        elif op == 'GET exec json':
            self.reply(200, {'ExitCode': obj['ExitCode']})
        elif op in ('POST containers kill', 'DELETE containers '):
            stop(obj)
            self.reply(204)
        else:
            self.reply(404, {'message': f'{route}: only postgres:* images are served here'})

    do_POST = do_DELETE = do_GET

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', 0), Handler)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(143))
    try:
        sys.exit(subprocess.call(sys.argv[1:], env=dict(os.environ, TESTCONTAINERS_RYUK_DISABLED='true',
                                                        DOCKER_HOST=f'tcp://127.0.0.1:{server.server_port}')))
    finally:
        for c in list(containers.values()):
            stop(c)
