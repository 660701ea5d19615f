#!/usr/bin/env python3
"""Stand-in for the outside servers that the app calls and that can't be had here: the config
server, the singing service's public profile pages, its API and its media host. It listens on
127.0.0.1 ports 80 and 443 and builds every answer from the request and the files in stubs/data
and stubs/media. Usage: server.py CERT.pem KEY.pem (stubs/run.sh starts it)."""
import json
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


def load(name):
    with open(os.path.join(HERE, 'data', name)) as f:
        return json.load(f)


DATA = load('service.json')
MEDIA_HOST = DATA['mediaHost']
MEDIA = 'https://%s/' % MEDIA_HOST
ACCOUNTS = {a['accountId']: a for a in DATA['accounts']}
ARRS = {a['key']: a for a in DATA['arrangements']}
PERFS = {p['key']: p for p in DATA['performances']}
TYPES = {'png': 'image/png', 'mp3': 'audio/mpeg', 'm4a': 'audio/m4a', 'mp4': 'video/mp4'}


def media(name):
    return {'url': MEDIA + name, 'contentType': TYPES[name.rsplit('.', 1)[1]],
            'size': os.path.getsize(os.path.join(HERE, 'media', name))}


def account_icon(account_id):
    return {'accountId': account_id, 'handle': ACCOUNTS[account_id]['handle'], 'picUrl': MEDIA + 'avatar.png'}


def arr_lite(arr):
    return {'key': arr['key'], 'name': arr['name'], 'artist': arr['artist'], 'coverUrl': MEDIA + 'cover.png',
            'ownerAccountIcon': account_icon(arr['owner'])}


def arr_version(arr):
    info = dict(arr_lite(arr), createdAt=arr['createdAt'], totalPlays=arr['totalPlays'], totalVotes=arr['totalVotes'])
    norm = dict(media(arr['norm']), id=arr['key'] + '_norm')
    orig = dict(media(arr['orig']), id=arr['key'] + '_orig')
    return {'arr': info, 'normResources': [norm, dict(media('cover.png'), id=arr['key'] + '_cover')],
            'origResources': [orig]}


def children(key):
    return [p for p in DATA['performances'] if p['parent'] == key]


def performance(p, full=False):
    arr = ARRS[p['arr']]
    out = {'performanceKey': p['key'], 'title': arr['name'], 'artist': arr['artist'], 'message': p['message'],
           'coverUrl': MEDIA + 'cover.png', 'createdAt': p['createdAt'], 'ensembleType': p['ensembleType'],
           'totalListens': p['totalListens'], 'totalLoves': p['totalLoves'], 'video': p['video'],
           'shortTermRenderedUrl': MEDIA + 'render.mp3', 'childCount': len(children(p['key'])),
           'accountIcon': account_icon(p['account']),
           'recentTracks': [{'accountIcon': account_icon(a)} for a in p['tracks']]}
    if p['video']:
        out.update(videoLength=p['videoLength'], videoRenderedMp4Url=MEDIA + 'render.mp4')
    if full:
        out['arrVersion'] = arr_version(arr)
    return out


def page(name, items, body):
    """One page of a list, by the request's limit and offset; next is -1 after the last page."""
    limit, offset = int(body.get('limit', 25)), int(body.get('offset', 0))
    more = offset + limit < len(items)
    return {name: items[offset:offset + limit], 'next': offset + limit if more else -1}


def matches(term, *texts):
    return any((term or '').lower() in t.lower() for t in texts)


def search(body):
    term, kind = body.get('term'), body.get('resultType')
    perfs = [p for p in DATA['performances'] if matches(term, ARRS[p['arr']]['name'], ARRS[p['arr']]['artist'])]
    if kind == 'SONG':
        songs = [{'arrangementVersionLite': arr_lite(a)} for a in DATA['arrangements']
                 if matches(term, a['name'], a['artist'])]
        return page('songs', songs, body)
    if kind == 'ACTIVESEED':
        seeds = [performance(p) for p in perfs if p['ensembleType'] != 'SOLO' and p['parent'] is None]
        return page('seeds', seeds, body)
    if kind == 'ACCOUNT':
        return page('accts', [account_icon(a) for a, v in ACCOUNTS.items() if matches(term, v['handle'])], body)
    if kind == 'RECORDING':
        return page('recs', [performance(p) for p in perfs], body)
    return None


def api(path, body):
    """The data object of an API answer, or None for an unknown account or key."""
    account = ACCOUNTS.get(body.get('accountId'))
    if path == '/v2/user/profile':
        return account and {'accountIcon': account_icon(account['accountId'])}
    if path == '/v2/user/blurb':
        return account and {'blurb': account['blurb']}
    if path == '/v2/performance/byPerformer':
        return account and page('performanceIcons', [performance(p) for p in DATA['performances']
                                                     if p['account'] == account['accountId']], body)
    if path == '/v2/performance/favorite':
        return account and page('performanceIcons', [performance(PERFS[k]) for k in account['favorites']], body)
    if path == '/v2/performance/children':
        key = body.get('performanceKey')
        return key in PERFS and page('performanceIcons', [performance(p) for p in children(key)], body) or None
    if path == '/v2/arr/owned':
        owned = [arr_lite(a) for a in DATA['arrangements'] if a['owner'] == body.get('ownerAccountId')]
        return body.get('ownerAccountId') in ACCOUNTS and page('arrVersionLites', owned, body) or None
    if path == '/v2/search':
        return search(body)
    if path == '/v2/performance':
        p = PERFS.get(body.get('performanceKey'))
        return p and {'performance': performance(p, True)}
    if path == '/v2/arr':
        a = ARRS.get(body.get('arrKey'))
        return a and {'arrVersion': arr_version(a)}
    raise KeyError(path)


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, content_type='application/json'):
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        host = self.headers.get('Host', '').split(':')[0]
        url = urlsplit(self.path)
        if host == 'apps.config-host.example' and url.path == '/smule/smule_api_v1.5.php':
            query = parse_qs(url.query)
            signed = query.get('time') and query.get('signature')
            return self.send(200, json.dumps(load('config.json') if signed else {'error': True}))
        if host == 'www.smule.com':
            name = url.path.strip('/').lower()
            found = [a for a in DATA['accounts'] if a['handle'].lower() == name]
            if not found:
                return self.send(404, '<html><body>Not found</body></html>', 'text/html')
            user = {'account_id': found[0]['accountId'], 'pic_url': MEDIA + 'avatar.png', 'handle': found[0]['handle']}
            store = '{"user":%s,"followingConfig":{"enabled":true}}' % json.dumps(user, separators=(',', ':'))
            return self.send(200, '<html><body><script>window.DataStore = %s;</script></body></html>' % store,
                             'text/html')
        name = os.path.basename(url.path)
        file = os.path.join(HERE, 'media', name)
        if host == MEDIA_HOST and name and os.path.isfile(file):
            with open(file, 'rb') as f:
                return self.send(200, f.read(), TYPES[name.rsplit('.', 1)[1]])
        self.send(404, '{}')

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        try:
            body = json.loads(self.rfile.read(length) or b'{}')
            self.send(200, json.dumps({'data': api(urlsplit(self.path).path, body)}))
        except KeyError:
            self.send(404, '{}')
        except ValueError:
            self.send(400, '{}')

    def log_message(self, fmt, *args):
        pass


def main():
    cert, key = sys.argv[1], sys.argv[2]
    plain = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    secure = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    secure.socket = context.wrap_socket(secure.socket, server_side=True)
    threading.Thread(target=plain.serve_forever, daemon=True).start()
    secure.serve_forever()


if __name__ == '__main__':
    main()
