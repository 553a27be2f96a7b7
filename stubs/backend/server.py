#!/usr/bin/env python3
"""Stands in for the classifieds API servers on this machine: the XML classifieds API, the JSON
platform API (with person-to-person payments, drafts, consent and the notification centre), the
OAuth token service, the partner listings search and the chat picture upload. Payment processors
are plain stand-ins: every payment stays unpaid or declined unless a test sets it paid through the
test-only control endpoint. State lives in memory, seeded from seed.json.

Start: python3 stubs/backend/server.py --port 8080   (listens on 127.0.0.1 only)
"""
import argparse
import base64
import email.parser
import email.policy
import hashlib
import hmac
import json
import os
import re
import secrets
import threading
import time
import urllib.parse
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
CAPI = '/api/'
PAPI = '/papi/v1/'
# The website that e-mailed links point at, the app's deep link host; the paths are the app's *_path values.
SITE = 'https://www.classifieds.example'

# The namespace URIs of the app's Namespaces constants; the prefixes are those the app's models name.
NS_BASE = 'http://www.listings-group.example/schema/%s/v1'
NS = {
    'ad': NS_BASE % 'ad',
    'cat': NS_BASE % 'category',
    'loc': NS_BASE % 'location',
    'attr': NS_BASE % 'attribute',
    'types': NS_BASE % 'types',
    'pic': NS_BASE % 'picture',
    'vid': NS_BASE % 'video',
    'user': NS_BASE % 'user',
    'sug': NS_BASE % 'suggestions',
    'feat': NS_BASE % 'feature',
    'order': NS_BASE % 'order',
    'payment': NS_BASE % 'payment',
    'reply': NS_BASE % 'reply',
    'flag': NS_BASE % 'flag',
    'stat': NS_BASE % 'stat',
    'count': NS_BASE % 'counter',
    'ech': NS_BASE % 'echelon',
}
PICTURE_SIZES = ['thumbnail', 'teaser', 'normal', 'large', 'extraLarge', 'orig']
SORT_LABELS = {'DATE_DESCENDING': 'Más recientes', 'DATE_ASCENDING': 'Más antiguos', 'PRICE_ASCENDING': 'Precio: menor a mayor',
               'PRICE_DESCENDING': 'Precio: mayor a menor', 'RELEVANCE': 'Relevancia', 'DISTANCE_ASCENDING': 'Más cercanos'}
SORTS = set(SORT_LABELS)


class HttpError(Exception):
    def __init__(self, status, message=''):
        super().__init__(message)
        self.status = status
        self.message = message


# ---------------------------------------------------------------- XML and time helpers

def x(tag, attrs=None, *kids, text=None):
    a = ''.join(' %s="%s"' % (k, escape(str(v), {'"': '&quot;'})) for k, v in (attrs or {}).items() if v is not None)
    body = ''.join(k for k in kids if k) + (escape(str(text)) if text is not None else '')
    return '<%s%s>%s</%s>' % (tag, a, body, tag) if body else '<%s%s/>' % (tag, a)


def t(tag, value):
    return x(tag, None, text=value) if value is not None and value != '' else ''


def doc(tag, attrs=None, *kids):
    decl = {'xmlns:%s' % p: u for p, u in NS.items()}
    decl.update(attrs or {})
    return '<?xml version="1.0" encoding="UTF-8"?>' + x(tag, decl, *kids)


def root_doc(fragment):
    """Makes an element built with x() the document root, declaring every prefix on it."""
    tag_end = re.match(r'<[\w:-]+', fragment).end()
    decl = ''.join(' xmlns:%s="%s"' % kv for kv in NS.items())
    return '<?xml version="1.0" encoding="UTF-8"?>' + fragment[:tag_end] + decl + fragment[tag_end:]


def local(tag):
    return tag.rsplit('}', 1)[-1].split(':')[-1]


def parse_xml(body):
    if not body or not body.strip():
        return None
    try:
        return ET.fromstring(body)
    except ET.ParseError:
        pass
    # a writer may use prefixes it never declares: read such a body by local names
    text = body.decode('utf-8', 'replace') if isinstance(body, bytes) else body
    text = re.sub(r'\sxmlns(:[\w-]+)?="[^"]*"', '', text)
    text = re.sub(r'(</?|\s)[\w-]+:([\w-]+)', r'\1\2', text)
    try:
        return ET.fromstring(text)
    except ET.ParseError:
        raise HttpError(400, 'malformed XML')


def find(node, name):
    """First descendant (or node itself) whose local name is name."""
    if node is None:
        return None
    for n in node.iter():
        if local(n.tag) == name:
            return n
    return None


def text_of(node, *names):
    for name in names:
        n = find(node, name)
        if n is not None:
            if n.text and n.text.strip():
                return n.text.strip()
            v = find(n, 'value')
            if v is not None and v is not n and v.text and v.text.strip():
                return v.text.strip()
    return None


def attr_of(node, name):
    if node is None:
        return None
    for k, v in node.attrib.items():
        if local(k) == name:
            return v
    return None


def now_iso():
    return time.strftime('%Y-%m-%dT%H:%M:%S.000Z', time.gmtime())


def iso_plus_days(iso, days):
    base = time.mktime(time.strptime(iso[:19], '%Y-%m-%dT%H:%M:%S')) - time.timezone
    return time.strftime('%Y-%m-%dT%H:%M:%S.000Z', time.gmtime(base + days * 86400))


def norm_iso(value):
    value = value or now_iso()
    return value if '.' in value else value.replace('Z', '.000Z')


def num(value, default=None):
    try:
        return float(value)
    except (TypeError, ValueError):
        return default


def fmt_amount(value):
    return None if value is None else ('%d' % value if float(value).is_integer() else '%.2f' % value)


# ---------------------------------------------------------------- state

class State:
    def __init__(self, seed, base_url):
        self.lock = threading.RLock()
        self.base_url = base_url
        self.seq = 2000
        self.locale = seed['locale']
        self.currency = seed['currency']
        self.tax = seed['tax']
        self.categories = seed['categories']
        self.locations = seed['locations']
        self.cat_index, self.cat_parent = {}, {}
        self._index(self.categories, None, self.cat_index, self.cat_parent)
        self.loc_index, self.loc_parent = {}, {}
        self._index(self.locations, None, self.loc_index, self.loc_parent)
        self.users = {}
        for u in seed['users']:
            self.users[u['id']] = dict(u, watchlist=[], tokens=[], profile={})
        self.ads = {}
        for a in seed['ads']:
            ad = dict(a)
            ad['pictures'] = [self.picture_url(p) for p in a.get('pictures', [])]
            ad['status'] = a.get('status', 'ACTIVE')
            ad['created'] = norm_iso(a.get('created'))
            ad['modified'] = ad['created']
            ad['end'] = iso_plus_days(ad['created'], 60)
            ad['counters'] = {}
            ad.setdefault('attributes', {})
            ad.setdefault('features', [])
            owner = self.users.get(ad['userId'], {})
            ad.setdefault('phone', owner.get('phone'))
            ad.setdefault('email', owner.get('email'))
            ad.setdefault('posterName', owner.get('displayName'))
            self.ads[ad['id']] = ad
        self.conversations = {}
        for c in seed['conversations']:
            conv = {'id': c['id'], 'adId': c['adId'], 'replierId': c['replierId'], 'messages': [],
                    'unread': {}, 'flaggedBy': [], 'deletedBy': []}
            for m in c['messages']:
                self._add_message(conv, m['senderId'], m['text'], norm_iso(m['time']))
            self.conversations[conv['id']] = conv
        self.notifications = []
        for n in seed['notifications']:
            self.notifications.append(dict(n, id=self.next_id(), read=False, hidden=False, time=norm_iso(n['time'])))
        self.features = seed['features']
        self.flag_reasons = seed['flagReasons']
        self.delete_reasons = seed['deleteReasons']
        self.canned_replies = seed['cannedReplies']
        self.gdpr = seed['gdprConsent']
        self.vehicle_trims = seed['vehicleTrims']
        self.partner_items = seed['partnerItems']
        self.alerts = {}            # id -> {id, userId, params, created}
        self.drafts = {}            # userId -> ad dict
        self.flags = []             # {adId, reason, ...}
        self.push = {}              # device token -> {uuid, deviceid, push-service, items {id: (feature, kind, user id)}}
        self.uploads = {}           # name -> (content type, bytes)
        self.attachments = {}       # id -> (filename, content type, bytes)
        self.orders = {}            # id -> {id, adId, features, status}
        self.payments_paid = set()  # order ids a test marked paid
        self.p2p_requests = {}
        self.p2p_invites = {}       # (adId, replierId) -> invite
        self.p2p_paid = set()       # p2p request ids a test marked paid
        self.oauth = {}             # access or refresh token -> userId
        self.bearer = {}
        self.tns = {}               # echelon rate limit counters per client

    def _index(self, node, parent, index, parents):
        index[node['id']] = node
        parents[node['id']] = parent
        for child in node.get('children', []):
            self._index(child, node['id'], index, parents)

    def next_id(self):
        with self.lock:
            self.seq += 1
            return str(self.seq)

    def picture_url(self, name):
        return '%s/images/%s.png' % (self.base_url, name)

    def _add_message(self, conv, sender, text, when=None):
        ad = self.ads.get(conv['adId'], {})
        direction = 'TO_BUYER' if sender == ad.get('userId') else 'TO_OWNER'
        conv['messages'].append({'id': self.next_id(), 'senderId': sender, 'text': text,
                                 'time': when or now_iso(), 'direction': direction})
        other = conv['replierId'] if sender == ad.get('userId') else ad.get('userId')
        conv['unread'][other] = conv['unread'].get(other, 0) + 1
        conv['unread'][sender] = 0   # whoever writes has read the conversation
        conv['deletedBy'] = [u for u in conv['deletedBy'] if u != other]

    def descendants(self, index, node_id):
        node = index.get(node_id)
        if node is None:
            return {node_id}
        out = set()
        stack = [node]
        while stack:
            n = stack.pop()
            out.add(n['id'])
            stack.extend(n.get('children', []))
        return out

    def path_of(self, parents, node_id):
        out = []
        while node_id is not None:
            out.append(node_id)
            node_id = parents.get(node_id)
        return list(reversed(out))

    def etag(self, tree):
        return '"%s"' % hashlib.sha1(json.dumps(tree, sort_keys=True).encode()).hexdigest()[:16]

    def user_by_login(self, login):
        for u in self.users.values():
            if login in (u['email'], u['id']):
                return u
        return None

    def issue_token(self, user):
        token = secrets.token_hex(12)
        user['tokens'].append(token)
        return token

    def category_attributes(self, cat_id):
        attrs = []
        for cid in self.path_of(self.cat_parent, cat_id):
            attrs.extend(self.cat_index.get(cid, {}).get('attributes', []))
        return attrs

    # ------------------------------------------------ search

    def search(self, q, user_filter=None):
        with self.lock:
            ads = list(self.ads.values())
        status = q.get('ad-status')
        if status:
            ads = [a for a in ads if a['status'] == status]
        elif not user_filter:
            ads = [a for a in ads if a['status'] == 'ACTIVE']
        if user_filter:
            ads = [a for a in ads if a['userId'] == user_filter]
        if q.get('userIds'):
            ids = set(q['userIds'].split(','))
            ads = [a for a in ads if a['userId'] in ids]
        keyword = (q.get('q') or q.get('keywords') or q.get('keyword') or '').strip().lower()
        if keyword:
            words = keyword.split()
            ads = [a for a in ads if all(w in (a['title'] + ' ' + a['description']).lower() for w in words)]
        cat = q.get('categoryId')
        if cat and cat != '0':
            cats = self.descendants(self.cat_index, cat)
            ads = [a for a in ads if a['categoryId'] in cats]
        locs = [l for l in (q.get('locationId') or '').split(',') if l and l != '0']
        if locs:
            allowed = set()
            for l in locs:
                allowed |= self.descendants(self.loc_index, l)
            ads = [a for a in ads if a['locationId'] in allowed]
        area = q.get('geohash')   # a map marker's area: the ads whose location lies in it
        if area:
            ads = [a for a in ads if self.loc_index.get(a['locationId'], {}).get('lat') is not None and geohash_encode(
                self.loc_index[a['locationId']]['lat'], self.loc_index[a['locationId']]['lng'], len(area)) == area]
        lo, hi = num(q.get('minPrice')), num(q.get('maxPrice'))
        if lo is not None and lo >= 0:
            ads = [a for a in ads if num(a.get('price'), 0) >= lo]
        if hi is not None and hi >= 0:
            ads = [a for a in ads if num(a.get('price'), 0) <= hi]
        if q.get('priceType'):
            ads = [a for a in ads if a.get('priceType') == q['priceType']]
        if q.get('adType') and q['adType'] != 'ALL':
            ads = [a for a in ads if a.get('adType') == q['adType']]
        if q.get('pictureRequired') == 'true':
            ads = [a for a in ads if a['pictures']]
        attribute_names = {spec['name'] for c in self.cat_index.values() for spec in c.get('attributes', [])}
        for key, value in q.items():
            m = re.match(r'^attr[\[.]([^\]]+)\]?$', key)
            name = m.group(1) if m else key if key in attribute_names else None  # the app sends the attribute's own name
            if name and value:
                wanted = set(value.split(','))
                ads = [a for a in ads if str(a['attributes'].get(name)) in wanted]
        sort = q.get('sortType') or 'DATE_DESCENDING'
        if sort not in SORTS:
            raise HttpError(400, 'unknown sortType ' + sort)
        if sort == 'PRICE_ASCENDING':
            ads.sort(key=lambda a: num(a.get('price'), 0))
        elif sort == 'PRICE_DESCENDING':
            ads.sort(key=lambda a: -num(a.get('price'), 0))
        elif sort == 'DATE_ASCENDING':
            ads.sort(key=lambda a: a['created'])
        else:
            ads.sort(key=lambda a: a['created'], reverse=True)
        if q.get('includeTopAds') == 'true':
            ads.sort(key=lambda a: 'TOP_AD' not in a['features'])
        return ads

    def histogram(self, ads, cat_id):
        """Counts for every category below cat_id (or below the root), each including its own subtree."""
        counts = []
        for cid in sorted(self.descendants(self.cat_index, cat_id or '0') - {cat_id or '0'}, key=int):
            ids = self.descendants(self.cat_index, cid)
            counts.append((self.cat_index[cid], sum(1 for a in ads if a['categoryId'] in ids)))
        return counts


# ---------------------------------------------------------------- CAPI XML rendering

def capi_price(ad):
    if ad.get('priceType') is None and ad.get('price') is None:
        return ''
    amount = None if ad.get('priceType') in ('FREE', 'SWAP_TRADE') else fmt_amount(num(ad.get('price')))
    return x('ad:price', None,
             x('types:price-type', None, t('types:value', ad.get('priceType'))),
             t('types:amount', amount),
             x('types:currency-iso-code', None, t('types:value', ad.get('currency') or STATE.currency)) if amount else '')


def capi_pictures(urls, tag='pic:pictures'):
    if not urls:
        return ''
    return x(tag, None, *[x('pic:picture', None, *[x('pic:link', {'rel': size, 'href': url}) for size in PICTURE_SIZES])
                          for url in urls])


def capi_category(cat, children=True):
    kids = [capi_category(c) for c in cat.get('children', [])] if children else []
    return x('cat:category', {'id': cat['id']}, t('cat:id-name', cat.get('idName')), t('cat:localized-name', cat['name']),
             t('cat:max-location-level', cat.get('maxLocationLevel')), *kids)


def capi_location(loc, children=True, depth=None):
    kids = []
    if children and (depth is None or depth > 0):
        kids = [capi_location(c, True, None if depth is None else depth - 1) for c in loc.get('children', [])]
    return x('loc:location', {'id': loc['id']}, t('loc:id-name', loc.get('idName')), t('loc:localized-name', loc['name']),
             t('loc:latitude', loc.get('lat')), t('loc:longitude', loc.get('lng')),
             t('loc:parent-id', STATE.loc_parent.get(loc['id'])),
             t('loc:children-count', len(loc.get('children', []))), *kids)


def capi_attribute(spec, value=None, with_supported=False):
    values = ''
    if value is not None:
        label = dict(map(tuple, spec.get('values', []))).get(value, value)
        values = x('attr:value', {'localized-label': label}, text=value)
    supported = ''
    if with_supported:
        supported = ''.join(x('attr:supported-value', {'localized-label': lbl}, text=val) for val, lbl in spec.get('values', []))
    return x('attr:attribute', {'name': spec['name'], 'type': spec['type'], 'localized-label': spec['label'],
                                'search-param': 'attr[%s]' % spec['name'], 'read': 'true', 'write': 'optional'}, values, supported)


def capi_ad(ad, owner_view=False):
    loc = STATE.loc_index.get(ad['locationId'], {})
    cat = STATE.cat_index.get(ad['categoryId'], {'id': ad['categoryId'], 'name': ''})
    specs = {s['name']: s for s in STATE.category_attributes(ad['categoryId'])}
    attrs = [capi_attribute(specs.get(n, {'name': n, 'type': 'STRING', 'label': n}), str(v)) for n, v in ad['attributes'].items()]
    features = [x('feat:feature-active', {'name': f}, t('feat:start-date-time', ad['created']), t('feat:end-date-time', ad['end']))
                for f in ad['features']]
    counters = ad['counters']
    owner = [t('ad:end-date-time', ad['end']), t('ad:phone-click-count', counters.get('phone', 0)),
             t('ad:map-view-count', counters.get('map', 0)), t('ad:poster-contact-name', ad.get('posterName')),
             t('ad:poster-contact-email', ad.get('posterEmail'))] if owner_view else []
    return x('ad:ad', {'id': ad['id'], 'locale': STATE.locale, 'version': '1.0'},
             t('ad:title', ad['title']), t('ad:description', ad['description']),
             capi_category(dict(cat, children=[]), False),
             x('loc:locations', None, capi_location(loc, False)) if loc else '',
             x('ad:ad-type', None, t('ad:value', ad.get('adType'))),
             x('ad:ad-status', None, t('ad:value', ad['status'])),
             x('ad:ad-address', None, t('types:city', loc.get('name')),
               t('types:state', STATE.loc_index.get(STATE.loc_parent.get(ad['locationId']) or '', {}).get('name')),
               t('types:latitude', loc.get('lat')), t('types:longitude', loc.get('lng')),
               t('types:full-address', ad.get('address')), t('types:visible-on-map', ad.get('visibleOnMap'))),
             t('ad:visible-on-map', ad.get('visibleOnMap')), t('ad:neighborhood', ad.get('neighborhood')),
             capi_price(ad), t('ad:highest-price', fmt_amount(num(ad.get('highestPrice')))),
             x('ad:price-frequency', None, t('types:value', ad.get('priceFrequency'))) if ad.get('priceFrequency') else '',
             t('ad:phone', ad.get('phone')), t('ad:email', ad.get('email')), t('ad:user-id', ad['userId']),
             x('ad:contact-methods', None, *[x('ad:contact-method', {'name': n, 'enabled': str(on).lower()}) for n, on in contact_methods(ad)]),
             t('ad:poster-name', ad.get('posterName')) if not owner_view else '',
             capi_pictures(ad['pictures']),
             x('attr:attributes', None, *attrs) if attrs else '',
             x('feat:features-active', None, *features) if features else '',
             t('ad:creation-date-time', ad['created']), t('ad:start-date-time', ad['created']),
             t('ad:modification-date-time', ad['modified']), t('ad:view-ad-count', counters.get('view', 0)),
             t('ad:rank', ad['id']),
             x('ad:link', {'rel': 'self-public-website', 'href': '%s/ads/%s' % (STATE.base_url, ad['id'])}),
             x('ad:link', {'rel': 'similar-items', 'href': '%s%sads/%s/similar-items' % (STATE.base_url, CAPI, ad['id'])}),
             x('ad:extended-info', None, *[x('ad:link', {'rel': info['rel'], 'href': '%s%sads/%s/extended-info/%s' % (
                 STATE.base_url, CAPI, ad['id'], info['name'])}) for info in ad['extendedInfo']]) if ad.get('extendedInfo') else '',
             *owner)


def contact_methods(ad):
    """The ways to contact the poster that the ad's data allows: a phone number gives calls and texts; chat unless the ad turns it off."""
    return [('phone', bool(ad.get('phone'))), ('sms', bool(ad.get('phone'))), ('email', True), ('chat', ad.get('chat', True))]


def capi_ad_list(ads, page, size, total=None, histogram=None, q=None):
    q = q or {}
    paging = x('types:paging', None, t('types:numFound', len(ads) if total is None else total),
               x('types:link', {'rel': 'self-public-website', 'href': STATE.base_url + '/search?' + urllib.parse.urlencode(q)}))
    hist = ''
    if histogram is not None:
        hist = x('ad:ads-search-histograms', None,
                 *[x('ad:category', {'id': c['id'], 'localized-name': c['name']}, text=str(n)) for c, n in histogram])
    opts = x('ad:ads-search-options', None, t('ad:q', q.get('q')), t('ad:categoryId', q.get('categoryId')),
             t('ad:locationId', q.get('locationId')), t('ad:pictureRequired', q.get('pictureRequired')))
    slots = ''
    if q.get('q'):   # a keyword search also offers the partner listings for that keyword
        slots = x('ad:ad-slots', None, x('ad:adSlot', None, x('ad:adSlotType', None, t('ad:value', 'SRP_TREEBAY')),
                  x('ad:SrpTreebay', {'searchUrl': '%s/partner/search?%s' % (STATE.base_url, urllib.parse.urlencode({'keyword': q['q']})),
                                      'itemUrl': STATE.base_url + '/partner/items/{itemId}'})))
    return doc('ad:ads', {'locale': STATE.locale}, opts, paging, hist, slots,
               *[capi_ad(a) for a in ads[page * size:(page + 1) * size]])


def capi_conversation(conv, viewer, tail=None):
    ad = STATE.ads.get(conv['adId'], {})
    owner = STATE.users.get(ad.get('userId'), {})
    replier = STATE.users.get(conv['replierId'], {})
    msgs = conv['messages'] if tail is None or tail <= 0 else conv['messages'][-tail:]
    return x('user:user-conversation', {'uid': conv['id'], 'version': '1.0', 'locale': STATE.locale},
             t('user:ad-id', conv['adId']), t('user:ad-owner-id', ad.get('userId')),
             t('user:ad-owner-name', owner.get('displayName')), t('user:ad-owner-email', owner.get('email')),
             t('user:ad-replier-id', replier.get('id')), t('user:ad-replier-name', replier.get('displayName')),
             t('user:ad-replier-email', replier.get('email')), t('user:ad-subject', ad.get('title')),
             t('user:ad-first-img-url', (ad.get('pictures') or [None])[0]),
             t('user:num-unread-msg', conv['unread'].get(viewer, 0)),
             t('user:flagged-buyer', str(conv['replierId'] in conv['flaggedBy']).lower()),
             t('user:flagged-seller', str(ad.get('userId') in conv['flaggedBy']).lower()),
             *[x('user:user-message', {'id': m['id']}, t('user:sender-id', m['senderId']), t('user:is-robot', 'false'),
                 t('user:post-time-stamp', m['time'].replace('Z', '+0000')), t('user:msg-content', m['text']), t('user:direction', m['direction']))
               for m in msgs])


def capi_saved_search(alert):
    p = alert['params']
    return x('user:search-alert', {'id': alert['id']},
             t('user:search-alert-name', alert.get('name') or p.get('q') or STATE.cat_index.get(p.get('categoryId', ''), {}).get('name')),
             t('user:creation-date-time', alert['created']), t('user:enabled', 'true'),
             x('user:search-params', None, *[x('user:param', {'name': k}, text=v) for k, v in sorted(p.items())]),
             x('user:search-link', {'href': '%s%sads?%s' % (STATE.base_url, CAPI, urllib.parse.urlencode(p))}))


# ---------------------------------------------------------------- PAPI JSON rendering

def papi_category(cat):
    return {'id': cat['id'], 'localizedName': cat['name'], 'externalId': cat.get('idName'),
            'maxLocationLevel': cat.get('maxLocationLevel'), 'children': [papi_category(c) for c in cat.get('children', [])]}


def papi_location(loc):
    return {'id': loc['id'], 'localizedName': loc['name'], 'externalId': loc.get('idName'), 'latitude': loc.get('lat'),
            'longitude': loc.get('lng'), 'children': [papi_location(c) for c in loc.get('children', [])]}


def papi_price(ad):
    amount = None if ad.get('priceType') in ('FREE', 'SWAP_TRADE') else num(ad.get('price'))
    return {'amount': amount, 'currency': ad.get('currency') or STATE.currency, 'priceType': ad.get('priceType'),
            'highestPrice': num(ad.get('highestPrice'))}


def papi_ad(ad):
    loc = STATE.loc_index.get(ad['locationId'], {})
    c = ad['counters']
    return {
        'id': ad['id'], 'userId': ad['userId'], 'title': ad['title'], 'description': ad['description'],
        'categoryId': int(ad['categoryId']), 'adType': ad.get('adType'), 'status': ad['status'],
        'price': papi_price(ad),
        'location': {'locationId': int(ad['locationId']), 'latitude': loc.get('lat'), 'longitude': loc.get('lng'),
                     'address': ad.get('address') or loc.get('name')},
        'contactInfo': {'email': ad.get('email'), 'phone': ad.get('phone'), 'posterName': ad.get('posterName')},
        'contactMethods': [{'name': n, 'enabled': on} for n, on in contact_methods(ad)],
        'categoryAttributes': [{'name': k, 'type': 'STRING', 'value': str(v)} for k, v in ad['attributes'].items()],
        'pictures': [[{'size': s, 'url': url} for s in PICTURE_SIZES] for url in ad['pictures']],
        'links': [{'rel': 'self-public-website', 'url': '%s/ads/%s' % (STATE.base_url, ad['id'])}],
        'videos': [],
        'statistics': {'viewCount': c.get('view', 0), 'phoneCount': c.get('phone', 0), 'mapCount': c.get('map', 0),
                       'rank': int(ad['id']) if ad['id'].isdigit() else 0},
        'featuresActive': [{'name': f} for f in ad['features']],
        'postDate': ad['created'], 'lastModificationDate': ad['modified'], 'expirationDate': ad['end'],
    }


def papi_ad_list(ads, page, size):
    return {'ads': [papi_ad(a) for a in ads[page * size:(page + 1) * size]],
            'pagingInfo': {'numFound': len(ads), 'pageNum': page, 'pageSize': size}}


PAPI_PROFILE_KEYS = ('pictureUrl', 'website', 'gender', 'ageRangeMin', 'ageRangeMax', 'billingAddress', 'marketingOptIn',
                     'upsellOptIn')


def papi_profile(u):
    active = sum(1 for a in STATE.ads.values() if a['userId'] == u['id'] and a['status'] == 'ACTIVE')
    return dict({'userId': u['id'], 'email': u['email'], 'displayName': u['displayName'], 'phone': u.get('phone'),
                 'registrationDate': u.get('created', '2026-01-01T00:00:00.000Z'), 'emailVerified': u['activated'],
                 'activeAdCount': active, 'hashedUserId': hashlib.sha256(u['id'].encode()).hexdigest(),
                 'responseRate': response_stats(u)[0], 'averageResponseTimeMs': response_stats(u)[1]},
                **{k: u['profile'].get(k) for k in PAPI_PROFILE_KEYS})


def papi_saved_search(alert):
    return {'id': alert['id'], 'creationDate': alert['created'], 'searchParams': alert['params'], 'enabled': True,
            'name': alert.get('name') or alert['params'].get('q') or STATE.cat_index.get(alert['params'].get('categoryId', ''), {}).get('name')}


def json_ad_from_papi(body, ad):
    """Applies a platform-API ad body (JSON) onto ad."""
    for key in ('title', 'description', 'adType', 'status'):
        if body.get(key) is not None:
            ad[key] = body[key]
    if body.get('categoryId') is not None:
        ad['categoryId'] = str(body['categoryId'])
    loc = body.get('location') or {}
    if loc.get('locationId') is not None:
        ad['locationId'] = str(loc['locationId'])
    if loc.get('address'):
        ad['address'] = loc['address']
    price = body.get('price') or {}
    if price:
        ad['price'] = num(price.get('amount'))
        ad['priceType'] = price.get('priceType') or price.get('type') or ('SPECIFIED_AMOUNT' if price.get('amount') else None)
        ad['currency'] = price.get('currency')
    contact = body.get('contactInfo') or {}
    for key, target in (('email', 'email'), ('phone', 'phone'), ('posterName', 'posterName')):
        if contact.get(key):
            ad[target] = contact[key]
    if body.get('categoryAttributes') is not None:
        ad['attributes'] = {a.get('name'): a.get('value') for a in body['categoryAttributes'] if a.get('name')}
    if body.get('pictures') is not None:
        urls = []
        for group in body['pictures']:
            group = group if isinstance(group, list) else [group]
            sizes = {p.get('size') or p.get('rel'): p.get('url') or p.get('href') for p in group if isinstance(p, dict)}
            url = sizes.get('orig') or sizes.get('extraLarge') or sizes.get('large') or next(iter(sizes.values()), None)
            if url:
                urls.append(url)
        ad['pictures'] = urls
    return ad


def xml_ad_into(root, ad):
    """Applies a classifieds-API ad body (XML, from either XML model) onto ad."""
    for key, names in (('title', ['title']), ('description', ['description']), ('phone', ['phone']),
                       ('email', ['email']), ('posterName', ['poster-contact-name', 'poster-name']),
                       ('address', ['full-address']), ('visibleOnMap', ['visible-on-map']), ('neighborhood', ['neighborhood']),
                       ('posterEmail', ['poster-contact-email'])):
        v = text_of(root, *names)
        if v is not None:
            ad[key] = v
    cat = find(root, 'category')
    if cat is not None and attr_of(cat, 'id'):
        ad['categoryId'] = attr_of(cat, 'id')
    loc = find(root, 'location')
    if loc is not None and attr_of(loc, 'id'):
        ad['locationId'] = attr_of(loc, 'id')
    ad_type = find(root, 'ad-type') or find(root, 'type')
    if ad_type is not None:
        ad['adType'] = text_of(ad_type, 'value') or ad_type.text or ad.get('adType')
    price = find(root, 'price')
    if price is not None:
        ad['priceType'] = text_of(price, 'price-type') or ad.get('priceType')
        amount = num(text_of(price, 'amount'))
        if amount is None and ad['priceType'] == 'SPECIFIED_AMOUNT':   # no amount given: the stored one stays; none stored, no price
            amount = ad.get('price')
            if amount is None:
                ad['priceType'] = None
        ad['price'] = amount
        ad['currency'] = text_of(price, 'currency-iso-code') or ad.get('currency')
    freq = find(root, 'price-frequency')
    if freq is not None:
        ad['priceFrequency'] = text_of(freq, 'value')
    attrs = find(root, 'attributes')
    if attrs is not None:
        ad['attributes'] = {}
        for a in attrs:
            if local(a.tag) == 'attribute' and attr_of(a, 'name'):
                v = find(a, 'value')
                if v is not None and v.text:
                    ad['attributes'][attr_of(a, 'name')] = v.text.strip()
    pics = find(root, 'pictures')
    if pics is not None:
        urls = []
        for p in pics:
            links = {attr_of(l, 'rel'): attr_of(l, 'href') for l in p.iter() if local(l.tag) == 'link'}
            url = links.get('orig') or links.get('extraLarge') or links.get('large') or next(iter(links.values()), None)
            if url:
                urls.append(url)
        ad['pictures'] = urls
    return ad


def new_ad(state, user):
    return {'id': state.next_id(), 'userId': user['id'], 'title': '', 'description': '', 'categoryId': '0',
            'locationId': '0', 'status': 'ACTIVE', 'created': now_iso(), 'modified': now_iso(),
            'end': iso_plus_days(now_iso(), 60), 'counters': {}, 'attributes': {}, 'features': [], 'pictures': [],
            'adType': 'OFFERED', 'phone': user.get('phone'), 'email': user['email'], 'posterName': user['displayName']}


def check_ad(state, ad):
    if not ad.get('title'):
        raise HttpError(400, 'title is required')
    if ad.get('categoryId') not in state.cat_index or state.cat_index[ad['categoryId']].get('children'):
        raise HttpError(400, 'a leaf category is required')
    if ad.get('locationId') not in state.loc_index:
        raise HttpError(400, 'unknown location')


# ---------------------------------------------------------------- request plumbing

class Request:
    def __init__(self, handler, method):
        self.method = method
        parts = urllib.parse.urlsplit(handler.path)
        self.path = urllib.parse.unquote(parts.path)
        self.raw_path = parts.path
        self.qs = urllib.parse.parse_qs(parts.query, keep_blank_values=True)
        self.q = {k: v[-1] for k, v in self.qs.items()}
        self.headers = handler.headers
        length = int(handler.headers.get('Content-Length') or 0)
        self.body = handler.rfile.read(length) if length else b''

    def json(self):
        if not self.body.strip():
            return {}
        try:
            return json.loads(self.body.decode('utf-8'))
        except ValueError:
            raise HttpError(400, 'malformed JSON')

    def xml(self):
        return parse_xml(self.body)

    def form(self):
        return {k: v[-1] for k, v in urllib.parse.parse_qs(self.body.decode('utf-8'), keep_blank_values=True).items()}

    def multipart(self):
        """Returns [(field name, file name, content type, bytes)] of a multipart/form-data body."""
        ctype = self.headers.get('Content-Type', '')
        if 'multipart/' not in ctype:
            raise HttpError(400, 'multipart body expected')
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + self.body)
        out = []
        for part in msg.iter_parts():
            out.append((part.get_param('name', header='content-disposition'), part.get_filename(),
                        part.get_content_type(), part.get_payload(decode=True) or b''))
        return out


def xml_resp(body, status=200, headers=None):
    return status, 'application/xml; charset=utf-8', body.encode('utf-8'), headers or {}


def json_resp(obj, status=200, headers=None):
    return status, 'application/json; charset=utf-8', json.dumps(obj, ensure_ascii=False).encode('utf-8'), headers or {}


def empty(status=200):
    return status, None, b'', {}


def current_user(req, required=True):
    """The user named by X-ECG-Authorization-User (id/email + token) or by an OAuth bearer token."""
    header = req.headers.get('X-ECG-Authorization-User') or ''
    fields = dict(re.findall(r'(\w+)="([^"]*)"', header))
    user = None
    if fields.get('token'):
        candidate = STATE.user_by_login(fields.get('id') or fields.get('email') or '')
        if candidate and fields['token'] in candidate['tokens']:
            user = candidate
    auth = req.headers.get('Authorization') or ''
    if user is None and auth.lower().startswith('bearer '):
        user = STATE.users.get(STATE.bearer.get(auth[7:].strip()))
    if user is None and required:
        raise HttpError(401, 'user authorization required')
    return user


def path_user(req, name):
    """The logged-in user, who must be the one named in the path (by id or e-mail)."""
    user = current_user(req)
    if name not in (user['id'], user['email']):
        raise HttpError(403, 'not your account')
    return user


def owned_ad(user, ad_id):
    ad = STATE.ads.get(ad_id)
    if ad is None or ad['status'] == 'DELETED':
        raise HttpError(404, 'no such ad')
    if ad['userId'] != user['id']:
        raise HttpError(403, 'not your ad')
    return ad


def get_ad(ad_id, any_status=False):
    ad = STATE.ads.get(ad_id)
    if ad is None or (not any_status and ad['status'] == 'DELETED'):
        raise HttpError(404, 'no such ad')
    return ad


def page_args(req, page_key='page', default_size=20):
    try:
        page = int(req.q.get(page_key) or req.q.get('page') or req.q.get('pageNum') or 0)
        size = int(req.q.get('size') or req.q.get('pageSize') or default_size)
    except ValueError:
        raise HttpError(400, 'bad paging')
    return max(page, 0), max(size, 0)


def with_etag(req, tree, render):
    tag = STATE.etag(tree)
    if req.headers.get('If-None-Match') == tag:
        return 304, None, b'', {'ETag': tag}
    status, ctype, body, headers = render()
    headers['ETag'] = tag
    return status, ctype, body, headers


OUTBOX = []   # e-mails the stand-in would have sent (activation, password reset, replies)


def send_mail(to, kind, **fields):
    OUTBOX.append(dict(fields, to=to, kind=kind, time=now_iso()))


# ---------------------------------------------------------------- accounts (both APIs)

def login(username, password, rel=None):
    if rel == 'token':   # the log-in that follows an activation: the activation's token and signature
        user = next((u for u in STATE.users.values() if u.get('signatures', {}).get(username or '') == password), None)
        if user is None or not password:
            raise HttpError(401, 'unknown token or signature')
        del user['signatures'][username]
        return user, STATE.issue_token(user)
    if rel in ('facebook', 'google'):   # a sign-in service's grant: its token vouches for the e-mail, which must be known
        user = STATE.user_by_login(username or '')
        if user is None or not password:
            raise HttpError(404, 'no account for this e-mail')
        return user, STATE.issue_token(user)
    user = STATE.user_by_login(username or '')
    if user is None or user['password'] != password:
        raise HttpError(401, 'wrong e-mail or password')
    if not user['activated']:
        raise HttpError(403, 'account not activated')
    return user, STATE.issue_token(user)


def register(email_addr, password, name):
    if not email_addr or '@' not in email_addr or not password:
        raise HttpError(400, 'e-mail and password are required')
    if STATE.user_by_login(email_addr):
        raise HttpError(409, 'e-mail already registered')
    user = {'id': STATE.next_id(), 'email': email_addr, 'password': password, 'displayName': name or email_addr.split('@')[0],
            'activated': False, 'watchlist': [], 'tokens': [], 'profile': {}, 'created': now_iso(),
            'activationToken': secrets.token_hex(8)}
    STATE.users[user['id']] = user
    send_mail(email_addr, 'activation', token=user['activationToken'], userId=user['id'],
              link='%s/activate?%s' % (SITE, urllib.parse.urlencode({'token': user['activationToken']})))
    return user


def activate(token, password=None):
    for user in STATE.users.values():
        if token and user.get('activationToken') == token:
            user['activated'] = True
            user.pop('activationToken')
            if password:
                user['password'] = password
            token = STATE.issue_token(user)
            user.setdefault('signatures', {})[token] = secrets.token_hex(12)
            return user, token
    raise HttpError(404, 'unknown activation token')


def capi_auth_doc(user, token):
    return doc('user:user-auth', None, t('user:user-id', user['id']), t('user:user-email', user['email']),
               t('user:user-display-name', user['displayName']), t('user:user-token', token),
               t('user:signature', user.get('signatures', {}).get(token)))


def h_capi_login(req, m):
    f = req.form()
    user, token = login(f.get('username'), f.get('password'), f.get('rel'))
    return xml_resp(capi_auth_doc(user, token))


def h_capi_register(req, m):
    root = req.xml()
    user = register(text_of(root, 'email', 'user-email'), text_of(root, 'password'),
                    text_of(root, 'display-name', 'user-display-name', 'username'))
    return xml_resp(doc('user:user-registration', None, t('user:user-id', user['id']), t('user:user-email', user['email']),
                        t('user:user-status', 'PENDING_ACTIVATION')), 201)


def h_capi_activate(req, m):
    root = req.xml()
    user, token = activate(text_of(root, 'token', 'activation-token'), text_of(root, 'password'))
    return xml_resp(capi_auth_doc(user, token))


def h_capi_profile_get(req, m):
    user = STATE.user_by_login(m[0])
    if user is None:
        raise HttpError(404, 'no such user')
    me = current_user(req, False)
    p = user['profile']
    private = me is not None and me['id'] == user['id']
    return xml_resp(doc('user:user-profile', {'id': user['id']}, t('user:user-id', user['id']),
                        t('user:display-name', user['displayName']), t('user:email', user['email'] if private else None),
                        t('user:phone', user.get('phone') if private else None), t('user:first-name', p.get('firstName')),
                        t('user:last-name', p.get('lastName')), t('user:registration-date', user.get('created', '2026-01-01T00:00:00.000Z')),
                        t('user:active-ads', sum(1 for a in STATE.ads.values() if a['userId'] == user['id'] and a['status'] == 'ACTIVE')),
                        t('user:user-hashed-id', hashlib.sha256(user['id'].encode()).hexdigest()),
                        t('user:user-email-verified', str(bool(user.get('activated'))).lower()),
                        t('user:user-picture-url', p.get('pictureUrl')),
                        t('user:user-marketing-opt-in', str(p['marketingOptIn']).lower() if 'marketingOptIn' in p else None),
                        t('user:user-upsell-opt-in', str(p['upsellOptIn']).lower() if 'upsellOptIn' in p else None),
                        t('user:user-response-rate', response_stats(user)[0]),
                        t('user:user-response-time', response_stats(user)[1])))


def response_stats(user):
    """Response rate (per cent of conversations on the user's ads that the user answered) and mean time to answer in ms."""
    def ms(iso):
        return (time.mktime(time.strptime(iso[:19], '%Y-%m-%dT%H:%M:%S')) - time.timezone) * 1000
    convs = [c for c in STATE.conversations.values() if STATE.ads.get(c['adId'], {}).get('userId') == user['id'] and c['messages']]
    waits = []
    for c in convs:
        answer = next((mm for mm in c['messages'] if mm['senderId'] == user['id']), None)
        if answer is not None:
            waits.append(max(ms(answer['time']) - ms(c['messages'][0]['time']), 0))
    if not convs:
        return None, None
    return len(waits) * 100 // len(convs), int(sum(waits) / len(waits)) if waits else None


def apply_xml_profile(user, root):
    for key, names in (('displayName', ['display-name', 'user-display-name', 'nickname']), ('phone', ['phone', 'phone-number'])):
        v = text_of(root, *names)
        if v:
            user[key] = v
    for key, name in (('firstName', 'first-name'), ('lastName', 'last-name'), ('pictureUrl', 'user-picture-url')):
        v = text_of(root, name)
        if v:
            user['profile'][key] = v


def h_capi_profile_put(req, m):
    user = path_user(req, m[0])
    apply_xml_profile(user, req.xml())
    return h_capi_profile_get(req, [user['id']])


def h_capi_profile_patch(req, m):
    user = path_user(req, m[0])
    apply_xml_profile(user, req.xml())
    return empty()


def h_capi_reset_greeting(req, m):
    user = STATE.user_by_login(m[0])
    if user is None or not req.q.get('token') or user.get('resetToken') != req.q.get('token') \
            or user.get('resetSignature') != req.q.get('signature'):
        raise HttpError(404, 'unknown reset token')
    return xml_resp(doc('user:reset-password', None, t('user:id', user['id']), t('user:email', user['email']),
                        t('user:user-nickname', user['displayName'])))


def h_capi_reset(req, m):
    user = STATE.user_by_login(m[0])
    root = req.xml()
    token = text_of(root, 'token')
    if user is None or not token or user.get('resetToken') != token \
            or user.get('resetSignature') != text_of(root, 'signature'):
        raise HttpError(400, 'unknown reset token')
    password = text_of(root, 'password')
    if not password:
        raise HttpError(400, 'password is required')
    user['password'] = password
    user.pop('resetToken')
    user.pop('resetSignature')
    user['tokens'] = []
    return empty()


def h_forgot(req, m):
    user = STATE.user_by_login(m[0].lower())   # as the log-in, which sends the e-mail in lower case
    if user is not None:   # answers the same either way, so e-mails can't be probed
        user['resetToken'], user['resetSignature'] = secrets.token_hex(8), secrets.token_hex(8)
        link = '%s/reset-password?%s' % (SITE, urllib.parse.urlencode(
            {'id': user['id'], 'token': user['resetToken'], 'signature': user['resetSignature']}))
        send_mail(user['email'], 'password-reset', token=user['resetToken'], signature=user['resetSignature'],
                  userId=user['id'], link=link)
    return empty()


def h_capi_create_profile(req, m):
    user = path_user(req, m[0])
    apply_xml_profile(user, req.xml())
    return empty(201)


# ---------------------------------------------------------------- categories, locations, metadata

def h_capi_categories(req, m):
    return with_etag(req, STATE.categories, lambda: xml_resp(
        doc('cat:categories', {'locale': STATE.locale}, capi_category(STATE.categories))))


def h_capi_locations(req, m):
    if 'latitude' in req.q and 'longitude' in req.q:
        lat, lng = num(req.q['latitude']), num(req.q['longitude'])
        if lat is None or lng is None:
            raise HttpError(400, 'bad coordinates')
        depth = int(req.q.get('depth') or 0)
        leaves = [l for l in STATE.loc_index.values() if not l.get('children') and l.get('lat') is not None]
        nearest = min(leaves, key=lambda l: (l['lat'] - lat) ** 2 + (l['lng'] - lng) ** 2)
        chain = [STATE.loc_index[i] for i in STATE.path_of(STATE.loc_parent, nearest['id'])][:depth + 1 if depth else None]
        nested = None   # root, then each level down to the nearest one, each holding only the next
        for loc in reversed(chain):
            nested = dict(loc, children=[nested] if nested else [])
        return xml_resp(doc('loc:locations', {'locale': STATE.locale}, capi_location(nested)))
    return with_etag(req, STATE.locations, lambda: xml_resp(
        doc('loc:locations', {'locale': STATE.locale}, capi_location(STATE.locations))))


def h_papi_categories(req, m):
    return with_etag(req, STATE.categories, lambda: json_resp(papi_category(STATE.categories)))


def h_papi_locations(req, m):
    return with_etag(req, STATE.locations, lambda: json_resp(papi_location(STATE.locations)))


def leaf_category(cat_id):
    cat = STATE.cat_index.get(cat_id)
    if cat is None:
        raise HttpError(404, 'no such category')
    return cat


AD_TYPES = [('OFFERED', 'Ofrezco'), ('WANTED', 'Busco')]
PRICE_TYPES = [('SPECIFIED_AMOUNT', 'Precio'), ('PLEASE_CONTACT', 'Consultar'), ('FREE', 'Gratis'), ('SWAP_TRADE', 'Intercambio')]


def h_post_metadata(req, m):
    """What a new ad in the category takes: write is required, optional or unsupported, as the server's checks treat each field."""
    cat = leaf_category(m[0])
    specs = STATE.category_attributes(cat['id'])
    frequencies = cat.get('priceFrequencies')
    return xml_resp(doc('ad:ad', {'locale': STATE.locale},
                        supported('ad:ad-type', AD_TYPES, 'required'),
                        x('ad:price', None, supported('types:price-type', PRICE_TYPES, 'required'),
                          x('types:amount', {'write': 'optional', 'digits-integer': 9, 'digits-fraction': 2})),
                        supported('ad:price-frequency', frequencies, 'optional') if frequencies else '',
                        x('ad:address', {'write': 'optional'}, x('types:full-address', {'write': 'optional'}),
                          x('types:street', {'write': 'unsupported'}), x('types:zip-code', {'write': 'unsupported'})),
                        x('ad:title', {'write': 'required', 'min-size': 1}), x('ad:description', {'write': 'optional'}),
                        x('ad:email', {'write': 'optional'}), x('ad:phone', {'write': 'optional'}),
                        x('ad:poster-contact-name', {'write': 'optional'}),
                        x('attr:attributes', None, *[capi_attribute(s, None, True) for s in specs])))


def supported(tag, values, write=None):
    return x(tag, {'write': write}, *[x('types:supported-value', {'localized-label': lbl}, text=val) for val, lbl in values])


def h_search_metadata(req, m):
    cat = leaf_category(m[0])
    prices = [num(a.get('price'), 0) for a in STATE.search({'categoryId': cat['id']})]
    return xml_resp(doc('ad:ads-search-options', {'locale': STATE.locale},
                        supported('ad:sortType', sorted(SORT_LABELS.items())),
                        supported('ad:adType', AD_TYPES),
                        supported('ad:priceType', PRICE_TYPES),
                        x('ad:minPrice', None, t('types:value', fmt_amount(min(prices)) if prices else '0')),
                        x('ad:maxPrice', None, t('types:value', fmt_amount(max(prices)) if prices else '0')),
                        supported('ad:distance', [(d, d) for d in ('5', '10', '25', '50', '100')]),
                        x('attr:attributes', None, *[capi_attribute(s, None, True) for s in STATE.category_attributes(cat['id'])])))


def matches_words(name, query):
    words = (query or '').lower().split()
    return bool(words) and any(w in name.lower() for w in words)


def category_guesses(query):
    """Leaf categories whose name or whose ads' titles match the query, best first."""
    scores = {}
    for cat in STATE.cat_index.values():
        if not cat.get('children') and cat['id'] != '0' and matches_words(cat['name'], query):
            scores[cat['id']] = scores.get(cat['id'], 0) + 10
    for word in (query or '').split():
        for ad in STATE.search({'q': word}):
            scores[ad['categoryId']] = scores.get(ad['categoryId'], 0) + 1
    return [STATE.cat_index[c] for c, _ in sorted(scores.items(), key=lambda kv: -kv[1])]


def h_capi_category_suggestions(req, m):
    query = m[0] if m else req.q.get('q', '')
    return xml_resp(doc('cat:categories', {'locale': STATE.locale}, *[capi_category(c, False) for c in category_guesses(query)]))


def h_papi_category_suggestions(req, m):
    return json_resp({'suggestedCategories': [c['id'] for c in category_guesses(req.q.get('title', ''))]})


def h_location_suggestions(req, m):
    query = (req.q.get('q') or '').lower()
    hits = [l for l in STATE.loc_index.values() if query and l['id'] != '0' and query in l['name'].lower()]
    return xml_resp(doc('sug:suggestions', None, *[
        x('sug:location-suggestion', None, t('sug:suggestion-type', 'LOCATION'), t('sug:keyword', l['name']),
          x('sug:location', {'id': l['id']}, t('loc:id-name', l.get('idName')), t('loc:localized-name', l['name']),
            t('loc:latitude', l.get('lat')), t('loc:longitude', l.get('lng'))))
        for l in hits]))


def ad_suggestions(req):
    query = (req.q.get('q') or '').strip().lower()
    size = int(req.q.get('size') or 10)
    titles, cats = [], []
    if query:
        ads = STATE.search({'q': query, 'categoryId': req.q.get('categoryId') or '0'})
        for ad in ads:
            for w in re.findall(r'\w+', ad['title'].lower()):
                if w.startswith(query.split()[-1]) and w not in titles:
                    titles.append(' '.join(query.split()[:-1] + [w]))
        if req.q.get('provideCategories') == 'true':
            cats = [(c, sum(1 for a in ads if a['categoryId'] == c['id'])) for c in category_guesses(query)]
    return titles[:size], cats


def h_capi_search_suggestions(req, m):
    titles, cats = ad_suggestions(req)
    return xml_resp(doc('sug:suggestions', None, *[
        x('sug:ad-suggestion', None, t('sug:keyword', k), t('sug:suggestion-type', 'KEYWORD')) for k in titles], *[
        x('sug:ad-suggestion', None, t('sug:keyword', req.q.get('q')), t('sug:suggestion-type', 'CATEGORY'),
          x('sug:category', {'id': c['id']}, t('cat:localized-name', c['name'])), t('sug:count', n)) for c, n in cats]))


def h_papi_search_suggestions(req, m):
    titles, cats = ad_suggestions(req)
    return json_resp({'suggestions': [{'keyword': k} for k in titles],
                      'categorySuggestions': [{'categoryId': c['id'], 'categoryName': c['name'], 'count': n} for c, n in cats]})


# ---------------------------------------------------------------- search and ad details

def search_params(req):
    return {k: v for k, v in req.q.items() if k not in ('_in', 'page', 'pageNum', 'size', 'pageSize', 'histogramsExpand')}


def h_capi_search(req, m):
    page, size = page_args(req)
    q = search_params(req)
    ads = STATE.search(q)
    hist = STATE.histogram(ads, q.get('categoryId')) if req.q.get('histogramsExpand') == 'category' else None
    return xml_resp(capi_ad_list(ads, page, size, histogram=hist, q=q))


def h_papi_search(req, m):
    page, size = page_args(req, 'pageNum')
    q = search_params(req)
    ads = STATE.search(q)
    if req.q.get('histogramsExpand') == 'category':
        result = papi_ad_list(ads, page, size)
        result['histograms'] = {'category': {c['id']: n for c, n in STATE.histogram(ads, q.get('categoryId'))}}
        return json_resp(result)
    return json_resp(papi_ad_list(ads, page, size))


def h_home_feed(req, m):
    page, size = page_args(req, 'pageNum')
    q = search_params(req)
    ads = STATE.search(q)
    me = current_user(req, False)
    if me is not None:   # the signed-in user's own favourite categories first, then the rest by date
        liked = {STATE.ads[i]['categoryId'] for i in me['watchlist'] if i in STATE.ads}
        ads.sort(key=lambda a: a['categoryId'] not in liked)
    feed = []
    for ad in ads[page * size:(page + 1) * size]:
        price = papi_price(ad)
        feed.append({'id': ad['id'], 'userId': ad['userId'], 'title': ad['title'],
                     'price': {'currency': price['currency'], 'type': price['priceType'], 'amount': price['amount'],
                               'highestPrice': price['highestPrice']},
                     'pictureUrl': ad['pictures'][0] if ad['pictures'] else None, 'features': ad['features']})
    return json_resp({'ads': feed})


def h_capi_ad(req, m):
    return xml_resp(root_doc(capi_ad(get_ad(m[0]))))


def h_similar(req, m):
    ad = get_ad(m[0])
    same = [a for a in STATE.search({'categoryId': ad['categoryId']}) if a['id'] != ad['id']]
    parent = STATE.cat_parent.get(ad['categoryId'])
    if parent:
        same += [a for a in STATE.search({'categoryId': parent}) if a['id'] != ad['id'] and a not in same]
    return xml_resp(capi_ad_list(same, 0, 20))


def h_user_ad(req, m):
    user = path_user(req, m[0])
    ad = owned_ad(user, m[1])
    return xml_resp(root_doc(capi_ad(ad, True)))


def h_user_ads(req, m):
    user = path_user(req, m[0])
    page, size = page_args(req)
    ads = sorted([a for a in STATE.ads.values() if a['userId'] == user['id'] and a['status'] != 'DELETED'],
                 key=lambda a: a['modified'], reverse=True)
    return xml_resp(capi_ad_list(ads, page, size))


def h_reveal_phone(req, m):
    ad = get_ad(m[0])
    if not ad.get('phone'):
        raise HttpError(404, 'no phone on this ad')
    ad['counters']['phone'] = ad['counters'].get('phone', 0) + 1
    local_number = re.sub(r'\D', '', ad['phone'])
    return xml_resp(doc('ad:reveal-phone', None, x('ad:phone', None, t('ad:international', '+52' + local_number),
                                                    t('ad:local', local_number))))


def count(ad_id, counter):
    ad = get_ad(ad_id)
    key = {'VIEW': 'view', 'VIP': 'view', 'VISITS': 'view', 'AD_PAGE_VIEW': 'view', 'PHONE': 'phone', 'CALL': 'phone',
           'MAP': 'map', 'MAP_VIEW': 'map'}.get((counter or '').upper(), (counter or 'other').lower())
    ad['counters'][key] = ad['counters'].get(key, 0) + 1


def h_counter_path(req, m):
    count(m[1], m[0])
    return empty()


def h_counter_query(req, m):
    if not req.q.get('counterType'):
        raise HttpError(400, 'counterType is required')
    count(m[0], req.q['counterType'])
    return empty()


def h_papi_inc_counts(req, m):
    body = req.json()
    counters = body.get('counters') or body.get('counterTypes') or [body.get('counterType') or 'VIEW']
    for c in counters if isinstance(counters, list) else [counters]:
        count(m[0], c)
    return empty()


def h_stats(req, m):
    user = path_user(req, m[0])
    ids = [i for i in re.split(r'[\[\],\s]+', req.q.get('adIds') or '') if i]
    stats = []
    for i in ids:
        ad = owned_ad(user, i)
        values = {'VIEW': ad['counters'].get('view', 0),
                  'REPLIES': sum(1 for c in STATE.conversations.values() if c['adId'] == i
                                 for msg in c['messages'] if msg['senderId'] != ad['userId']),
                  'FAVORITES': sum(1 for u in STATE.users.values() if i in u['watchlist'])}
        # one stat per ad and type, as the app's ad stats mapper reads them
        stats += [x('stat:ad-stat', {'ad-id': i, 'type': k}, text=v) for k, v in values.items()]
    return xml_resp(doc('stat:ad-stats', None, *stats))


def geohash_encode(lat, lng, precision):
    chars = '0123456789bcdefghjkmnpqrstuvwxyz'
    lat_r, lng_r, bits, even, out, ch = [-90.0, 90.0], [-180.0, 180.0], 0, True, '', 0
    while len(out) < precision:
        rng, val = (lng_r, lng) if even else (lat_r, lat)
        mid = (rng[0] + rng[1]) / 2
        ch <<= 1
        if val >= mid:
            ch |= 1
            rng[0] = mid
        else:
            rng[1] = mid
        even, bits = not even, bits + 1
        if bits == 5:
            out, bits, ch = out + chars[ch], 0, 0
    return out


def geohash_decode(code):
    chars = '0123456789bcdefghjkmnpqrstuvwxyz'
    lat_r, lng_r, even = [-90.0, 90.0], [-180.0, 180.0], True
    for c in code:
        i = chars.find(c)
        if i < 0:
            raise HttpError(400, 'bad geohash')
        for b in range(4, -1, -1):
            rng = lng_r if even else lat_r
            mid = (rng[0] + rng[1]) / 2
            rng[0 if (i >> b) & 1 else 1] = mid
            even = not even
    return (lat_r[0] + lat_r[1]) / 2, (lng_r[0] + lng_r[1]) / 2


def h_map_histogram(req, m):
    try:
        precision = int(req.q.get('markerGeohashPrecision') or 5)
    except ValueError:
        raise HttpError(400, 'bad precision')
    a, b = geohash_decode(req.q.get('topRight') or ''), geohash_decode(req.q.get('bottomLeft') or '')
    south, north, west, east = min(a[0], b[0]), max(a[0], b[0]), min(a[1], b[1]), max(a[1], b[1])
    ads = STATE.search({'categoryId': req.q.get('categoryId') or '0', 'q': req.q.get('keywords') or ''})
    markers = {}
    for ad in ads:
        loc = STATE.loc_index.get(ad['locationId'], {})
        if loc.get('lat') is None or not (south <= loc['lat'] <= north and west <= loc['lng'] <= east):
            continue
        area = geohash_encode(loc['lat'], loc['lng'], precision)
        mk = markers.setdefault(area, {'adIds': [], 'areaGeohash': area,
                                       'markerGeohash': geohash_encode(loc['lat'], loc['lng'], 12), 'count': 0, 'amounts': []})
        mk['adIds'].append(ad['id'])
        mk['count'] += 1
        if ad.get('priceType') == 'SPECIFIED_AMOUNT' and ad.get('price') is not None:
            mk['amounts'].append(num(ad['price']))
    out = []
    for mk in markers.values():
        amounts = mk.pop('amounts')
        if amounts:
            mk['prices'] = {k: {'currency': STATE.currency, 'amount': v} for k, v in
                            (('min', min(amounts)), ('max', max(amounts)), ('average', sum(amounts) / len(amounts)))}
        out.append(mk)
    return json_resp({'markers': out})


# ---------------------------------------------------------------- posting and managing ads

def h_capi_post_ad(req, m):
    user = path_user(req, m[0]) if m else current_user(req)
    ad = xml_ad_into(req.xml(), new_ad(STATE, user))
    check_ad(STATE, ad)
    with STATE.lock:
        STATE.ads[ad['id']] = ad
    return xml_resp(root_doc(capi_ad(ad, True)), 201)


def h_capi_update_ad(req, m):
    user = path_user(req, m[0])
    ad = owned_ad(user, m[1])
    updated = xml_ad_into(req.xml(), dict(ad, attributes=dict(ad['attributes'])))
    check_ad(STATE, updated)
    updated['modified'] = now_iso()
    with STATE.lock:
        STATE.ads[ad['id']] = updated
    return xml_resp(root_doc(capi_ad(updated, True)))


def h_ad_status(req, m):
    user = path_user(req, m[0])
    status, ad = m[1].upper(), owned_ad(user, m[2])
    allowed = {'PAUSED': ('ACTIVE',), 'ACTIVE': ('PAUSED', 'EXPIRED'), 'EXPIRED': ('ACTIVE',)}
    if status not in allowed:
        raise HttpError(400, 'unknown status ' + status)
    if ad['status'] not in allowed[status]:
        raise HttpError(409, 'cannot go from %s to %s' % (ad['status'], status))
    ad['status'], ad['modified'] = status, now_iso()
    return empty()


def h_delete_ad(req, m):
    user = path_user(req, m[0])
    ad = owned_ad(user, m[1])
    root = req.xml()
    reason = text_of(root, 'reason')
    if root is not None and reason and reason not in dict(map(tuple, STATE.delete_reasons)):
        raise HttpError(400, 'unknown delete reason')
    ad['status'], ad['modified'], ad['deleteReason'] = 'DELETED', now_iso(), reason
    if root is not None and text_of(root, 'notifyBuyers') == 'true':
        for conv in STATE.conversations.values():
            if conv['adId'] == ad['id']:
                STATE._add_message(conv, ad['userId'], 'Este anuncio ya no está disponible.')
    return empty()


def h_repost(req, m):
    user = path_user(req, m[0])
    ad = owned_ad(user, m[1])
    ad['created'] = ad['modified'] = now_iso()
    ad['end'] = iso_plus_days(ad['created'], 60)
    ad['status'] = 'ACTIVE'
    return empty()


def h_delete_reasons(req, m):
    return xml_resp(doc('ad:delete-reasons', None, *[x('ad:reason', None, t('ad:id-name', k), t('ad:localized-name', v))
                                                     for k, v in STATE.delete_reasons]))


def h_posting_restriction(req, m):
    user = path_user(req, m[0])
    cat = leaf_category(req.q.get('categoryId') or '')
    limit = 5
    used = sum(1 for a in STATE.ads.values()
               if a['userId'] == user['id'] and a['status'] == 'ACTIVE' and a['categoryId'] == cat['id'])
    can_post = used < limit
    return xml_resp(doc('user:user-posting-restriction', None, t('user:can-post', str(can_post).lower()),
                        t('user:can-repost', str(can_post).lower()), t('user:posting-limit', limit),
                        t('user:restriction-code', None if can_post else 'POSTING_LIMIT_REACHED'),
                        t('user:message', None if can_post else 'Has publicado %d de %d anuncios en %s.' % (used, limit, cat['name'])),
                        t('user:messageDetails', 'Te quedan %d de %d anuncios en %s.' % (limit - used, limit, cat['name'])
                          if can_post else None)))


def h_extended_info(req, m):
    ad = get_ad(m[0])
    name = m[1]
    props = {'automatic_repost_ad': [('enabled', str('AUTO_REPOST' in ad['features']).lower())]}.get(name)
    if props is None:
        props = [(k, str(v)) for k, v in ad['attributes'].items()]
    labels = {spec['name']: spec['label'] for spec in STATE.category_attributes(ad['categoryId'])}
    return xml_resp(doc('ad:extended-info', {'locale': STATE.locale, 'version': '1.0', 'parent-id': ad['id']}, x('ad:property-group', {'name': name}, *[
        x('ad:property', {'name': k, 'localized-label': labels.get(k, k)}, x('ad:value', None, text=v)) for k, v in props])))


def h_papi_post_ad(req, m):
    user = current_user(req)
    body = req.json()
    ad = json_ad_from_papi(body, new_ad(STATE, user))
    check_ad(STATE, ad)
    with STATE.lock:
        STATE.ads[ad['id']] = ad
        STATE.drafts.pop(user['id'], None)
    return json_resp(papi_ad(ad), 201)


def h_papi_update_ad(req, m):
    user = current_user(req)
    body = req.json()
    ad = owned_ad(user, str(body.get('id') or ''))
    updated = json_ad_from_papi(body, dict(ad))
    check_ad(STATE, updated)
    updated['modified'] = now_iso()
    STATE.ads[ad['id']] = updated
    return json_resp(papi_ad(updated))


def h_draft(req, m):
    user = current_user(req)
    if req.method == 'PUT':
        draft = json_ad_from_papi(req.json(), new_ad(STATE, user))
        draft['id'] = 'draft'
        STATE.drafts[user['id']] = draft
        return empty()
    if req.method == 'DELETE':
        STATE.drafts.pop(user['id'], None)
        return empty()
    draft = STATE.drafts.get(user['id'])
    if draft is None:
        raise HttpError(404, 'no draft')
    out = papi_ad(dict(draft, categoryId=draft['categoryId'] if draft['categoryId'].isdigit() else '0',
                       locationId=draft['locationId'] if draft['locationId'].isdigit() else '0'))
    out['id'] = None
    return json_resp(out)


def h_picture_upload(req, m):
    parts = [p for p in req.multipart() if p[3]]
    if not parts:
        raise HttpError(400, 'no picture in the body')
    _, filename, ctype, data = parts[-1]
    name = 'u%s' % STATE.next_id()
    STATE.uploads[name] = (ctype if ctype.startswith('image/') else 'image/jpeg', data)
    url = '%s/images/%s' % (STATE.base_url, name)
    return xml_resp(doc('pic:picture', None, *[x('pic:link', {'rel': s, 'href': url}) for s in PICTURE_SIZES]), 201)


def h_image(req, m):
    name = m[0]
    if name in STATE.uploads:
        ctype, data = STATE.uploads[name]
        return 200, ctype, data, {}
    path = os.path.join(HERE, 'pictures', os.path.basename(name))
    if not name.endswith('.png') or not os.path.isfile(path):
        raise HttpError(404, 'no such picture')
    with open(path, 'rb') as f:
        return 200, 'image/png', f.read(), {}


# ---------------------------------------------------------------- favourites and saved searches

def h_watchlist_get(req, m):
    user = path_user(req, m[0])
    page, size = page_args(req)
    ads = [STATE.ads[i] for i in reversed(user['watchlist']) if i in STATE.ads and STATE.ads[i]['status'] != 'DELETED']
    if req.raw_path.startswith(PAPI):
        return json_resp(papi_ad_list(ads, page, size))
    return xml_resp(capi_ad_list(ads, page, size))


def h_watchlist_put(req, m):
    user = path_user(req, m[0])
    get_ad(m[1])
    if m[1] not in user['watchlist']:
        user['watchlist'].append(m[1])
    return empty()


def h_watchlist_delete(req, m):
    user = path_user(req, m[0])
    if m[1] not in user['watchlist']:
        raise HttpError(404, 'not in the watchlist')
    user['watchlist'].remove(m[1])
    return empty()


def alerts_of(user):
    return sorted([a for a in STATE.alerts.values() if a['userId'] == user['id']], key=lambda a: a['created'], reverse=True)


def h_alerts_get(req, m):
    user = path_user(req, m[0]) if m else current_user(req)
    page, size = page_args(req)
    alerts = alerts_of(user)[page * size:(page + 1) * size]
    if req.raw_path.startswith(PAPI):
        return json_resp({'savedSearches': [papi_saved_search(a) for a in alerts], 'pagingInfo': {'numFound': len(alerts_of(user))}})
    return xml_resp(doc('user:search-alerts', None, t('types:numFound', len(alerts_of(user))), *[capi_saved_search(a) for a in alerts]))


def h_alert_post(req, m):
    user = current_user(req)
    if req.raw_path.startswith(PAPI):
        body = req.json()
        params = {k: str(v) for k, v in (body.get('searchParams') or body.get('params') or {}).items() if v is not None}
    else:
        root = req.xml()
        params = {attr_of(p, 'name'): (p.text or '').strip() for p in (root.iter() if root is not None else [])
                  if local(p.tag) == 'param' and attr_of(p, 'name')}
        link = find(root, 'search-link')
        if not params and link is not None and attr_of(link, 'href'):
            params = {k: v[-1] for k, v in urllib.parse.parse_qs(urllib.parse.urlsplit(attr_of(link, 'href')).query).items()}
    params = {k: v for k, v in params.items() if k not in ('page', 'size', 'pageNum', '_in')}
    if not params:
        raise HttpError(400, 'a saved search needs search parameters')
    STATE.search(params)   # rejects parameters the search would reject
    for a in alerts_of(user):
        if a['params'] == params:
            raise HttpError(409, 'this search is already saved')
    name = req.json().get('name') if req.raw_path.startswith(PAPI) else text_of(root, 'search-alert-name')
    alert = {'id': STATE.next_id(), 'userId': user['id'], 'params': params, 'created': now_iso(), 'name': name}
    STATE.alerts[alert['id']] = alert
    if req.raw_path.startswith(PAPI):
        return json_resp(papi_saved_search(alert), 201)
    return xml_resp(root_doc(capi_saved_search(alert)), 201)


def h_alert_delete(req, m):
    user = current_user(req)
    alert = STATE.alerts.get(m[0])
    if alert is None or alert['userId'] != user['id']:
        raise HttpError(404, 'no such saved search')
    del STATE.alerts[m[0]]
    return empty()


# ---------------------------------------------------------------- messages, replies, flags

def fields(root):
    """Flattens an XML body into {name: value}: attributes, leaf elements by name, and named fields."""
    out = {}
    if root is None:
        return out
    for node in root.iter():
        for k, v in node.attrib.items():
            out.setdefault(local(k), v)
        text = (node.text or '').strip()
        if text and len(node) == 0:
            out.setdefault(local(node.tag), text)
        name = attr_of(node, 'name') or attr_of(node, 'id-name')
        value = attr_of(node, 'value') or attr_of(node, 'string-value') or text_of(node, 'value', 'string-value') or text
        if name and value and name != value:
            out[name] = value
    return out


def pick(f, *names):
    for n in names:
        if f.get(n):
            return f[n]
    return None


def conversation_for(user, conv_id):
    conv = STATE.conversations.get(conv_id)
    if conv is None or user['id'] in conv['deletedBy']:
        raise HttpError(404, 'no such conversation')
    ad = STATE.ads.get(conv['adId'], {})
    if user['id'] not in (conv['replierId'], ad.get('userId')):
        raise HttpError(403, 'not your conversation')
    return conv


def h_conversations(req, m):
    user = path_user(req, m[0])
    page, size = page_args(req, default_size=100)
    convs = [c for c in STATE.conversations.values() if user['id'] not in c['deletedBy']
             and user['id'] in (c['replierId'], STATE.ads.get(c['adId'], {}).get('userId'))]
    convs.sort(key=lambda c: c['messages'][-1]['time'] if c['messages'] else '', reverse=True)
    return xml_resp(doc('user:user-conversations', {'version': '1.0', 'locale': STATE.locale},
                        t('user:num-unread-msg', sum(c['unread'].get(user['id'], 0) for c in convs)),
                        *[capi_conversation(c, user['id'], 1) for c in convs[page * size:(page + 1) * size]]))


def h_conversation(req, m):
    user = path_user(req, m[0])
    conv = conversation_for(user, m[1])
    try:
        tail = int(req.q.get('tail') or 0)
    except ValueError:
        raise HttpError(400, 'bad tail')
    body = root_doc(capi_conversation(conv, user['id'], tail))
    conv['unread'][user['id']] = 0   # reading the conversation marks it read
    return xml_resp(body)


def h_conversation_delete(req, m):
    user = path_user(req, m[0])
    conv = conversation_for(user, m[1])
    conv['deletedBy'].append(user['id'])
    return empty()


def h_conversation_flag(req, m):
    user = path_user(req, m[0])
    conv = conversation_for(user, m[1])
    if user['id'] not in conv['flaggedBy']:
        conv['flaggedBy'].append(user['id'])
    STATE.flags.append({'conversationId': conv['id'], 'by': user['id'], 'time': now_iso()})
    return empty()


def h_reply_conversation(req, m):
    user = current_user(req)
    f = fields(req.xml())
    text = pick(f, 'message', 'reply-message', 'msg-content')
    if not text:
        raise HttpError(400, 'message is required')
    conv_id = pick(f, 'conversation-id', 'conversationId')
    if conv_id:
        conv = conversation_for(user, conv_id)
    else:
        ad = get_ad(pick(f, 'ad-id', 'adId') or '')
        if ad['userId'] == user['id']:
            raise HttpError(400, 'cannot reply to your own ad')
        conv = next((c for c in STATE.conversations.values() if c['adId'] == ad['id'] and c['replierId'] == user['id']), None)
        if conv is None:
            conv = {'id': 'c' + STATE.next_id(), 'adId': ad['id'], 'replierId': user['id'], 'messages': [], 'unread': {},
                    'flaggedBy': [], 'deletedBy': []}
            STATE.conversations[conv['id']] = conv
            # a reply that opens a conversation on an ad reaches the poster by e-mail too
            send_mail(STATE.users.get(ad['userId'], {}).get('email') or ad.get('email'), 'reply-to-ad', adId=ad['id'],
                      conversationId=conv['id'], fromEmail=pick(f, 'reply-email', 'email') or user['email'],
                      name=pick(f, 'reply-username', 'name') or user.get('displayName'), message=text)
    STATE._add_message(conv, user['id'], text)
    return empty()


def h_reply_email(req, m):
    f = fields(req.xml())
    ad = get_ad(pick(f, 'ad-id', 'adId', 'id') or req.q.get('adId') or '')
    sender = current_user(req, False)
    from_email = pick(f, 'email', 'reply-email', 'buyer-email', 'from') or (sender or {}).get('email')
    text = pick(f, 'message', 'reply-message', 'comments')
    if not from_email or '@' not in from_email or not text:
        raise HttpError(400, 'e-mail and message are required')
    attachment = pick(f, 'attachment-id', 'attachmentId', 'attachment')
    if attachment and attachment not in STATE.attachments:
        raise HttpError(400, 'unknown attachment')
    name = pick(f, 'name', 'reply-name', 'buyer-name') or (sender or {}).get('displayName')
    owner = STATE.users.get(ad['userId'], {})
    reply_id = STATE.next_id()
    send_mail(owner.get('email') or ad.get('email'), 'reply-to-ad', adId=ad['id'], replyId=reply_id, fromEmail=from_email,
              name=name, phone=pick(f, 'phone', 'reply-phone'), message=text, attachment=attachment)
    if req.q.get('copyMe') == 'true':
        send_mail(from_email, 'reply-to-ad-copy', adId=ad['id'], replyId=reply_id, message=text)
    conv_id = None
    if sender is not None and sender['id'] != ad['userId']:
        conv = next((c for c in STATE.conversations.values() if c['adId'] == ad['id'] and c['replierId'] == sender['id']), None)
        if conv is None:
            conv = {'id': 'c' + STATE.next_id(), 'adId': ad['id'], 'replierId': sender['id'], 'messages': [], 'unread': {},
                    'flaggedBy': [], 'deletedBy': []}
            STATE.conversations[conv['id']] = conv
        STATE._add_message(conv, sender['id'], text)
        conv_id = conv['id']
    return xml_resp(doc('reply:reply-to-ad-response', {'id': reply_id}, t('reply:ad-id', ad['id']),
                        t('reply:conversation-id', conv_id), t('reply:status', 'SENT'),
                        t('reply:hashed-user-email-hex', hashlib.sha256(from_email.strip().lower().encode()).hexdigest())))


def h_reply_file(req, m):
    ad = get_ad(req.q.get('adId') or '')
    parts = [p for p in req.multipart() if p[3]]
    if not parts:
        raise HttpError(400, 'no file in the body')
    _, filename, ctype, data = parts[0]
    if len(data) > 5 * 1024 * 1024:
        raise HttpError(413, 'attachment too large')
    att_id = 'a' + STATE.next_id()
    STATE.attachments[att_id] = (filename, ctype, data, ad['id'])
    return xml_resp(doc('reply:reply-file', {'id': att_id}, t('reply:attachment-id', att_id), t('reply:file-name', filename),
                        t('reply:size', len(data))), 201)


def h_reply_template(req, m):
    me = current_user(req, False) or {}
    specs = [('ad-id', 'Anuncio', True, 'LONG', None), ('reply-name', 'Nombre', True, 'STRING', me.get('displayName')),
             ('reply-email', 'Correo', True, 'STRING', me.get('email')),
             ('reply-message', 'Mensaje', True, 'STRING', None), ('reply-phone', 'Teléfono', False, 'STRING', me.get('phone')),
             ('attachment-id', 'Adjunto', False, 'STRING', None)]
    return xml_resp(doc('reply:reply-to-ad', None, *[
        x('reply:' + n, {'localized-label': lbl, 'required': str(req_).lower(), 'type': kind, 'read': 'true', 'write': 'true'},
          t('reply:string-value', v)) for n, lbl, req_, kind, v in specs]))


def h_quick_reply(req, m):
    ad = get_ad(m[0])
    return xml_resp(doc('reply:reply-to-ad-conversation', {'ad-id': ad['id']}, t('reply:ad-id', ad['id']),
                        *[x('reply:canned-reply', {'id': str(i), 'order': str(i)}, text=r) for i, r in enumerate(STATE.canned_replies)]))


def h_flag_reasons(req, m):
    signed_in = current_user(req, False) is not None   # a signed-out reporter leaves an e-mail address
    return xml_resp(doc('flag:flag-ad-reasons', None, *[
        x('flag:flag-ad-reason', None, t('flag:code', k), t('flag:description', v),
          t('flag:email-required', str(not signed_in).lower()),
          t('flag:comment-mode', 'REQUIRED' if k == 'OTHER' else 'ALLOWED')) for k, v in STATE.flag_reasons]))


def h_flag_ad(req, m):
    ad = get_ad(m[0])
    f = fields(req.xml())
    reason = pick(f, 'reason', 'flag-reason', 'reason-id')
    if reason not in dict(map(tuple, STATE.flag_reasons)):
        raise HttpError(400, 'unknown flag reason')
    me = current_user(req, False)
    STATE.flags.append({'adId': ad['id'], 'reason': reason, 'comment': pick(f, 'comment', 'comments'),
                        'email': pick(f, 'email') or (me or {}).get('email'), 'time': now_iso()})
    return empty()


def h_tns(req, m):
    """Rate limiting check: allows ten contact attempts per client a minute, answering the ad's phone."""
    f = fields(req.xml())
    who = pick(f, 'machine-id', 'machineId', 'email', 'user-id') or req.headers.get('X-ECG-UDID') or 'anonymous'
    minute = int(time.time() // 60)
    key = (who, minute)
    STATE.tns[key] = STATE.tns.get(key, 0) + 1
    allowed = STATE.tns[key] <= 10
    ad = get_ad(pick(f, 'ad-id', 'adId') or '')
    if allowed and not ad.get('phone'):
        return xml_resp(doc('ech:tns-response', None, t('ech:action', 'BLOCK'), t('ech:message', 'this ad has no phone')))
    return xml_resp(doc('ech:tns-response', None, t('ech:action', 'ALLOW' if allowed else 'BLOCK'),
                        t('ech:message', '%d of 10 contacts this minute' % STATE.tns[key]),
                        t('ech:value', ad['phone'] if allowed else None)))


# ---------------------------------------------------------------- push subscriptions

def push_items(root):
    """(feature type, notification type, user id) of each notification entry of a subscription body."""
    items = []
    for n in (root.iter() if root is not None else []):
        if local(n.tag) == 'notification':
            items.append((text_of(n, 'notificationFeatureType'), text_of(n, 'notificationType') or 'PUSH', text_of(n, 'user-id')))
    return items


def push_doc(sub):
    return ('<?xml version="1.0" encoding="UTF-8"?>' + x(
        'notifications', {'xmlns': NS_BASE % 'notifications'}, t('uuid', sub['uuid']),
        t('deviceid', sub['deviceid']), t('push-service', sub['push-service']),
        *[x('notification', {'id': i}, t('user-id', user), x('notificationType', None, t('value', kind)),
            x('notificationFeatureType', None, t('value', feature)))
          for i, (feature, kind, user) in sorted(sub['items'].items())]))


def h_push_subscribe(req, m):
    root = req.xml()
    f = fields(root)
    device = pick(f, 'deviceid')
    if not device:
        raise HttpError(400, 'deviceid is required')
    sub = STATE.push.setdefault(device, {'uuid': None, 'deviceid': device, 'push-service': None, 'items': {}})
    sub['uuid'], sub['push-service'] = pick(f, 'uuid'), pick(f, 'push-service')
    for item in push_items(root):
        if item not in sub['items'].values():
            sub['items'][STATE.next_id()] = item
    return xml_resp(push_doc(sub))


def h_push_unsubscribe(req, m):
    current_user(req)
    root = req.xml()
    sub = STATE.push.get(pick(fields(root), 'deviceid') or '')
    if sub is None:
        raise HttpError(404, 'no such subscription')
    features = {feature for feature, _, _ in push_items(root)}   # an empty list deletes nothing
    removed = {i: it for i, it in sub['items'].items() if it[0] in features}
    sub['items'] = {i: it for i, it in sub['items'].items() if i not in removed}
    if not sub['items']:
        del STATE.push[sub['deviceid']]
    return xml_resp(push_doc(dict(sub, items=removed)))   # the answer names the entries removed


# ---------------------------------------------------------------- purchasable features and payments

def feature_group(feature, ad):
    active = ad is not None and feature['name'] in ad['features']
    options = [x('feat:option', {'id': '%s-%d' % (feature['name'], days)}, t('feat:description', '%d días' % days),
                 x('feat:duration', {'value': days}, t('feat:period', 'DAYS')),
                 x('feat:feature-price', None, t('feat:amount', fmt_amount(price)),
                   x('feat:currency-iso-code', None, t('types:value', STATE.currency))))
               for days, price in feature['options']]
    return x('feat:feature-group', {'group': feature['name'], 'name': feature['name'], 'localized-label': feature['label'],
                                    'target-id': ad['id'] if ad else None, 'needs-purchase-order': 'false'},
             t('feat:description', feature['description']),
             x('feat:is-available', {'default': 'true'}, text=str(not active).lower()),
             x('feat:is-fee', {'default': 'false'}, text='false'),
             x('feat:options', None, *options),
             x('feat:feature', {'name': feature['name']}, t('feat:description', feature['description'])))


def h_features(req, m):
    ad_id = req.q.get('adId') or req.q.get('targetId')
    ad = get_ad(ad_id) if ad_id else None
    cat = (ad or {}).get('categoryId') or req.q.get('categoryId')
    if cat and cat not in STATE.cat_index:
        raise HttpError(404, 'no such category')
    return xml_resp(doc('feat:feature-groups', None, *[feature_group(f, ad) for f in STATE.features]))


def h_payment_methods(req, m):
    if req.q.get('categoryId') and req.q['categoryId'] not in STATE.cat_index:
        raise HttpError(404, 'no such category')
    if req.q.get('locationId') and req.q['locationId'] not in STATE.loc_index:
        raise HttpError(404, 'no such location')
    methods = [(1, 'PAYPAL', 'PayPal'), (2, 'CREDIT_CARD', 'Tarjeta de crédito')]
    return xml_resp(doc('payment:payment-methods', None, *[x('payment:payment-method', {'id': i, 'type': ty, 'name': n})
                                                           for i, ty, n in methods]))


def order_doc(order):
    """A paid order: reconcile answers only those."""
    return doc('order:order', {'id': order['id']}, x('order:invoice', {'id': 'i' + order['id'], 'status': 'PAID'}),
               x('order:payment', {'id': order['id'], 'status': 'APPROVED'},
                 t('payment:provider', order.get('provider')), t('payment:payment-transaction-code', order['id'])))


def h_order_review(req, m):
    """Prices each booked feature option from the feature list and adds the tax on their sum; places no order."""
    current_user(req)
    root = req.xml()
    items, total = [], 0.0
    for item in (n for n in (root.iter() if root is not None else []) if local(n.tag) == 'order-item'):
        booked = find(item, 'feature-booked')
        feature = next((f for f in STATE.features if f['name'] == attr_of(booked, 'name')), None)
        if feature is None:
            raise HttpError(400, 'unknown feature')
        if attr_of(item, 'target-id'):
            get_ad(attr_of(item, 'target-id'))
        option = find(booked, 'option')
        duration = attr_of(find(option, 'duration'), 'value')
        days, price = next(((d, p) for d, p in feature['options'] if attr_of(option, 'id') == '%s-%d' % (feature['name'], d)
                            or duration == str(d)), feature['options'][0])
        total += price
        items.append(x('order:order-item', {'type': attr_of(item, 'type') or 'feature', 'target': attr_of(item, 'target') or 'ad',
                                            'target-id': attr_of(item, 'target-id')},
                       x('order:feature-booked', {'group': feature['name'], 'name': feature['name']},
                         x('feat:option', {'id': '%s-%d' % (feature['name'], days)}, t('feat:description', '%d días' % days),
                           x('feat:duration', {'value': days}, t('feat:period', 'DAYS')),
                           x('feat:feature-price', None, t('feat:amount', fmt_amount(price)),
                             x('feat:currency-iso-code', None, t('types:value', STATE.currency)))))))
    if not items:
        raise HttpError(400, 'no order items')
    tax = x('order:tax', {'tax-type': STATE.tax['type'], 'localized-name': STATE.tax['name']},
            t('order:amount', '%.2f' % (total * STATE.tax['rate'])), t('order:currency-iso-code', STATE.currency))
    return xml_resp(doc('order:order-review', None, x('order:order-items', None, *items), x('order:taxes', None, tax)))


def h_reconcile(req, m):
    root = req.xml()
    order_id = attr_of(root, 'order-id') if root is not None else None
    if not order_id:
        raise HttpError(400, 'order-id is required')
    method = find(root, 'payment-method')
    order = STATE.orders.setdefault(order_id, {'id': order_id})
    order['provider'] = attr_of(method, 'type') or attr_of(method, 'name') or 'PAYPAL'
    if order_id not in STATE.payments_paid:   # the app reads any answer as a completed order: an unpaid one is declined
        raise HttpError(402, 'payment declined')
    return xml_resp(order_doc(order))


def h_apply_features(req, m):
    user = current_user(req)
    ad = owned_ad(user, m[0])
    root = req.xml()
    auth = find(root, 'payment-authorization')
    payment_id = attr_of(auth, 'payment-id') if auth is not None else None
    booked = [attr_of(n, 'name') for n in (root.iter() if root is not None else []) if local(n.tag) == 'feature-booked']
    known = {f['name'] for f in STATE.features}
    if not booked or any(b not in known for b in booked):
        raise HttpError(400, 'unknown feature')
    if payment_id not in STATE.payments_paid:
        raise HttpError(402, 'payment not completed')
    for name in booked:
        if name not in ad['features']:
            ad['features'].append(name)
    return empty()


# ---------------------------------------------------------------- platform API accounts and misc

def papi_auth(user, token):
    return {'userId': user['id'], 'email': user['email'], 'displayName': user['displayName'], 'token': token}


def h_papi_login(req, m):
    f = req.form()
    user, token = login(f.get('username'), f.get('password'), f.get('rel'))
    return json_resp(papi_auth(user, token))


def h_papi_register(req, m):
    body = req.json()
    user = register(body.get('email') or body.get('emailAddress'), body.get('password'),
                    body.get('displayName') or body.get('name'))
    return json_resp({'userId': user['id'], 'email': user['email'], 'status': 'PENDING_ACTIVATION'}, 201)


def h_papi_activate(req, m):
    body = req.json()
    user, token = activate(body.get('token') or body.get('activationToken'), body.get('password'))
    return json_resp(dict(papi_auth(user, token), activated=True, signature=user['signatures'][token]))


def h_papi_profile(req, m):
    user = STATE.user_by_login(m[0])
    if user is None:
        raise HttpError(404, 'no such user')
    out = papi_profile(user)
    me = current_user(req, False)
    if me is None or me['id'] != user['id']:
        out.pop('email')
        out.pop('phone')
    return json_resp(out)


def h_my_profile(req, m):
    user = current_user(req)
    if req.method == 'PUT':
        body = req.json()
        for key in ('displayName', 'phone'):
            if body.get(key):
                user[key] = body[key]
        for key in PAPI_PROFILE_KEYS:
            if body.get(key) is not None:
                user['profile'][key] = body[key]
    return json_resp(papi_profile(user))


def h_ratings(req, m):
    user = STATE.user_by_login(m[0])
    if user is None:
        raise HttpError(404, 'no such user')
    ratings = user.get('ratings', [])
    counts = {'total': len(ratings)}
    counts.update({'ratingsOf%d' % i: ratings.count(i) for i in range(1, 6)})
    return json_resp({'averageRating': round(sum(ratings) / len(ratings), 2) if ratings else 0, 'ratingCounts': counts})


OAUTH_KEY = secrets.token_bytes(32)   # signs this run's tokens; the app only reads their claims


def jwt(claims):
    """A token in the three-part form the app splits to read its claims: header.payload.signature, base64url."""
    def b64(raw):
        return base64.urlsafe_b64encode(raw).decode()
    head = b64(json.dumps({'alg': 'HS256', 'typ': 'JWT'}).encode()) + '.' + b64(json.dumps(claims).encode())
    return head + '.' + b64(hmac.new(OAUTH_KEY, head.encode(), hashlib.sha256).digest())


def oauth_tokens(user, realm='classifieds', client='mobile'):
    now, session, scope = int(time.time()), secrets.token_hex(8), 'openid profile email'
    issuer = '%s/auth/realms/%s' % (STATE.base_url, realm)
    base = {'exp': now + 300, 'nbf': 0, 'iat': now, 'iss': issuer, 'sub': '%s:%s' % (realm, user['id']), 'azp': client,
            'auth_time': now, 'session_state': session, 'acr': '1', 'scope': scope,
            'email_verified': bool(user.get('activated')), 'preferred_username': user['email'],
            'display_name': user['displayName'], 'email': user['email']}
    access = jwt(dict(base, jti=secrets.token_hex(8), typ='Bearer', **{'allowed-origins': []}))
    refresh = jwt(dict(base, jti=secrets.token_hex(8), typ='Refresh', aud=issuer, exp=now + 1800))
    STATE.bearer[access] = user['id']
    STATE.oauth[refresh] = user['id']
    return {'access_token': access, 'expires_in': 300, 'refresh_expires_in': 1800, 'refresh_token': refresh,
            'token_type': 'bearer', 'id_token': jwt(dict(base, jti=secrets.token_hex(8), typ='ID', aud=client)),
            'not-before-policy': 0, 'session_state': session, 'scope': scope}


def h_token_exchange(req, m):
    token = req.json().get('token')
    user = next((u for u in STATE.users.values() if token and token in u['tokens']), None)
    if user is None:
        return json_resp({'error': 'invalid_grant', 'error_description': 'unknown token'}, 401)
    return json_resp(oauth_tokens(user))


def h_oauth_token(req, m):
    f = req.form()
    grant = f.get('grant_type')
    if grant == 'password':
        user = STATE.user_by_login(f.get('username') or '')
        if user is None or user['password'] != f.get('password') or not user['activated']:
            return json_resp({'error': 'invalid_grant', 'error_description': 'Invalid user credentials'}, 401)
    elif grant == 'refresh_token':
        user = STATE.users.get(STATE.oauth.pop(f.get('refresh_token') or '', None))
        if user is None:
            return json_resp({'error': 'invalid_grant', 'error_description': 'Token is not active'}, 400)
    else:
        return json_resp({'error': 'unsupported_grant_type', 'error_description': str(grant)}, 400)
    return json_resp(oauth_tokens(user, m[0], f.get('client_id') or 'mobile'))


def my_notifications(user):
    return [n for n in STATE.notifications if n['userId'] == user['id'] and not n['hidden']]


def h_notifications(req, m):
    user = current_user(req, required=False)
    if user is None:   # a guest has no notifications: an empty page
        return json_resp({'notifications': [], 'unreadCount': 0})
    items = sorted(my_notifications(user), key=lambda n: n['time'], reverse=True)
    limit = int(req.q.get('limit') or 50)
    last_seen = req.q.get('lastSeenNotificationId')   # paging cursor: the page after that notification
    ids = [n['id'] for n in items]
    if last_seen in ids:
        items = items[ids.index(last_seen) + 1:]
    out = [{'id': n['id'], 'title': n['title'], 'body': n['body'], 'dateCreated': n['time'], 'read': n['read'],
            'pictureUrl': (STATE.ads.get(n.get('adId') or '', {}).get('pictures') or [None])[0],
            'destinationUrl': '%s/ads/%s' % (STATE.base_url, n['adId']) if n.get('adId') else None} for n in items[:limit]]
    new = [n for n in my_notifications(user) if not n['read'] and not n.get('seen')]
    return json_resp({'notifications': out, 'unreadCount': len(new)})


def notification_for(user, nid):
    n = next((n for n in my_notifications(user) if n['id'] == nid), None)
    if n is None:
        raise HttpError(404, 'no such notification')
    return n


def h_notification_read(req, m):
    notification_for(current_user(req), m[0])['read'] = True
    return empty()


def h_notification_delete(req, m):
    user = current_user(req)
    if m[0] == 'newNotificationCount':   # resets the new count: that notification and older ones are seen
        last = notification_for(user, req.q.get('lastSeenNotificationId') or '')
        for n in my_notifications(user):
            if n['time'] <= last['time']:
                n['seen'] = True
        return empty()
    notification_for(user, m[0])['hidden'] = True
    return empty()


def h_gdpr(req, m):
    me = current_user(req, False)
    if me is not None:
        me['consent'] = dict(STATE.gdpr, time=now_iso())
    return json_resp(STATE.gdpr)


def h_vehicle_trims(req, m):
    trims = STATE.vehicle_trims.get((req.q.get('make') or '').lower(), {}).get((req.q.get('model') or '').lower(), {})
    return json_resp({'trimOptions': trims.get(req.q.get('year') or '', [])})


def h_pla(req, m):
    """Sponsored product listings come from an ad service: this stand-in has none to offer."""
    return json_resp({'iCasPlaAds': []})


# ---------------------------------------------------------------- person-to-person payments

def p2p_record(r):
    return {k: r.get(k) for k in ('id', 'origin', 'state', 'posterId', 'replierId', 'adId', 'currency', 'amount',
                                  'creationDate', 'modificationDate')}


def p2p_request_for(user, rid):
    r = STATE.p2p_requests.get(rid)
    if r is None or user['id'] not in (r['posterId'], r['replierId']):
        raise HttpError(404, 'no such payment request')
    return r


def p2p_error(status, code, message):
    return json_resp({'message': message, 'errorCode': code, 'source': 'platform'}, status)


def h_p2p_link(req, m):
    user = current_user(req)
    if not req.q.get('magnesToken'):
        raise HttpError(400, 'magnesToken is required')
    return json_resp({'linkingUrl': '%s/p2p/link?user=%s' % (STATE.base_url, user['id'])})


def h_p2p_invite_post(req, m):
    user = current_user(req)
    body = req.json()
    ad = get_ad(str(body.get('adId') or ''))
    if str(body.get('posterId') or ad['userId']) != ad['userId']:
        raise HttpError(400, 'posterId does not own the ad')
    if ad['userId'] == user['id']:
        raise HttpError(400, 'cannot invite yourself')
    invite = {'adId': ad['id'], 'posterId': ad['userId'], 'replierId': user['id'], 'state': 'PENDING',
              'creationDate': now_iso()}
    STATE.p2p_invites[(ad['id'], user['id'])] = invite
    return json_resp(invite, 201)


def h_p2p_invite_get(req, m):
    current_user(req)
    invite = STATE.p2p_invites.get((req.q.get('adId') or '', req.q.get('replierId') or ''))
    if invite is None:
        raise HttpError(404, 'no invite')
    return json_resp(invite)


def h_p2p_invite_cancel(req, m):
    user = current_user(req)
    ad_id = str(req.json().get('adId') or '')
    invites = [i for (a, _), i in STATE.p2p_invites.items() if a == ad_id and user['id'] in (i['posterId'], i['replierId'])]
    if not invites:
        raise HttpError(404, 'no invite')
    for i in invites:
        i['state'] = 'CANCELLED'
    return empty()


def h_p2p_create(req, m):
    user = current_user(req)
    body = req.json()
    ad = get_ad(str(body.get('adId') or ''))
    amount = num(body.get('amount'))
    if amount is None or amount <= 0:
        return p2p_error(400, 'INVALID_AMOUNT', 'amount must be positive')
    if user['id'] != ad['userId']:
        return p2p_error(403, 'NOT_POSTER', 'only the poster requests a payment')
    replier = str(body.get('replierId') or '')
    if replier not in STATE.users or replier == user['id']:
        return p2p_error(400, 'INVALID_REPLIER', 'unknown replier')
    r = {'id': 'p' + STATE.next_id(), 'origin': body.get('origin') or 'poster', 'state': 'PENDING', 'posterId': user['id'],
         'replierId': replier, 'adId': ad['id'], 'currency': body.get('currency') or STATE.currency,
         'amount': fmt_amount(amount), 'creationDate': now_iso(), 'modificationDate': now_iso()}
    STATE.p2p_requests[r['id']] = r
    return json_resp(p2p_record(r), 201)


def h_p2p_get(req, m):
    return json_resp(p2p_record(p2p_request_for(current_user(req), m[0])))


def h_p2p_list(req, m):
    user = current_user(req)
    rows = [r for r in STATE.p2p_requests.values() if user['id'] in (r['posterId'], r['replierId'])]
    for key, value in req.q.items():
        if key in ('adId', 'posterId', 'replierId', 'state', 'origin'):
            rows = [r for r in rows if str(r.get(key)) in value.split(',')]
    rows.sort(key=lambda r: r['creationDate'], reverse=True)
    return json_resp({'requests': [p2p_record(r) for r in rows]})


def h_p2p_funding(req, m):
    user = current_user(req)
    r = p2p_request_for(user, m[0])
    if user['id'] != r['replierId']:
        return p2p_error(403, 'NOT_PAYER', 'only the replier pays')
    if not req.q.get('magnesToken'):
        raise HttpError(400, 'magnesToken is required')
    return json_resp({'stepUpTriggered': False, 'stepUpRedirect': None, 'fundingOptions': [
        {'id': 'fo-%s-balance' % r['id'], 'sources': [{'paymentType': 'paypalHolding', 'label': 'Saldo', 'currency': r['currency'],
                                                       'amount': num(r['amount'])}]}]})


def h_p2p_execute(req, m):
    user = current_user(req)
    r = p2p_request_for(user, m[0])
    if user['id'] != r['replierId']:
        return p2p_error(403, 'NOT_PAYER', 'only the replier pays')
    if r['state'] != 'PENDING':
        return p2p_error(409, 'INVALID_STATE', 'request is ' + r['state'])
    if not (req.json().get('fundingOptionId') or '').startswith('fo-%s-' % r['id']):
        return p2p_error(400, 'INVALID_FUNDING_OPTION', 'unknown funding option')
    r['modificationDate'] = now_iso()
    if r['id'] not in STATE.p2p_paid:   # the payment processor stand-in declines unless a test set it paid; the request stays pending
        return p2p_error(402, 'PAYMENT_DECLINED', 'the payment was declined')
    r['state'] = 'FULFILLED'
    return json_resp(p2p_record(r))


def h_p2p_cancel(req, m):
    r = p2p_request_for(current_user(req), m[0])
    if r['state'] == 'FULFILLED':
        return p2p_error(409, 'INVALID_STATE', 'request is paid')
    r['state'], r['modificationDate'] = 'CANCELLED', now_iso()
    return json_resp(p2p_record(r))


# ---------------------------------------------------------------- partner listings and chat pictures

def partner_item(item):
    images = [{'imageUrl': STATE.picture_url(p)} for p in item['pictures']]
    return {'itemId': item['id'], 'title': item['title'], 'description': item.get('description'),
            'itemAffiliateWebUrl': '%s/partner/web/%s' % (STATE.base_url, item['id']),
            'price': {'value': fmt_amount(item['price']), 'currency': STATE.currency},
            'itemLocation': {'city': item['city'], 'stateOrProvince': item['state'], 'country': item['country']},
            'image': images[0] if images else None, 'additionalImages': images[1:]}


def partner_by_id(item_id):
    item = next((i for i in STATE.partner_items if i['id'] == item_id), None)
    if item is None:
        raise HttpError(404, 'no such item')
    return item


def h_partner_search(req, m):
    words = (req.q.get('keyword') or req.q.get('q') or '').lower().split()
    hits = [i for i in STATE.partner_items if words and all(w in i['title'].lower() for w in words)]
    return json_resp({'total': len(hits), 'itemSummaries': [partner_item(i) for i in hits]})


def h_partner_item(req, m):
    return json_resp(partner_item(partner_by_id(m[0])))


def h_partner_web(req, m):
    item = partner_item(partner_by_id(m[0]))
    page = '<!DOCTYPE html><html><body><h1>%s</h1><p>%s %s</p><p>%s</p></body></html>' % (
        escape(item['title']), item['price']['value'], item['price']['currency'], escape(item['description'] or ''))
    return 200, 'text/html; charset=utf-8', page.encode('utf-8'), {}


def h_chat_picture(req, m):
    parts = req.multipart()
    image = next((p for p in parts if p[2].startswith('image/') or p[1]), None)
    if image is None or not image[3]:
        raise HttpError(400, 'no image part')
    name = 'm%s' % STATE.next_id()
    STATE.uploads[name] = ('image/jpeg', image[3])
    url = '%s/images/%s' % (STATE.base_url, name)
    body = ('<?xml version="1.0" encoding="utf-8"?><UploadSiteHostedPicturesResponse><Ack>Success</Ack>'
            '<SiteHostedPictureDetails><PictureName>%s</PictureName><FullURL>%s</FullURL></SiteHostedPictureDetails>'
            '</UploadSiteHostedPicturesResponse>') % (escape(image[1] or name), escape(url))
    return xml_resp(body)


# ---------------------------------------------------------------- test-only control

def h_test_outbox(req, m):
    return json_resp(OUTBOX)


def h_test_counters(req, m):
    """Test-only: an ad's counters (views, phone clicks, ...)."""
    return json_resp(get_ad(m[0])['counters'])


def h_test_flags(req, m):
    """Test-only: the reports of ads and conversations the server has recorded."""
    return json_resp(STATE.flags)


def h_test_push(req, m):
    """Test-only: the push subscriptions, by device token."""
    return json_resp(STATE.push)


def h_test_paid(req, m):
    """Test-only: marks a feature order (kind "orders") or a p2p payment request (kind "p2p") paid."""
    kind, ident = m
    if kind == 'orders':
        STATE.payments_paid.add(ident)
    elif kind == 'p2p':
        STATE.p2p_paid.add(ident)
    else:
        raise HttpError(404, 'unknown kind')
    return json_resp({'kind': kind, 'id': ident, 'paid': True})


def h_test_reset(req, m):
    global STATE
    STATE = load_state(STATE.base_url)
    OUTBOX.clear()
    return empty()


# ---------------------------------------------------------------- routing

SEG = r'([^/]+)'
ROUTES = []


def route(method, prefix, pattern, handler):
    ROUTES.append((method, re.compile('^' + re.escape(prefix) + pattern + '$'), handler))


for api in (CAPI, PAPI):   # paths both APIs serve the same way
    route('GET', api, r'suggestions/ads', h_capi_search_suggestions if api == CAPI else h_papi_search_suggestions)
    route('GET', api, r'users/%s/watchlist' % SEG, h_watchlist_get)
    route('PUT', api, r'users/%s/watchlist/%s' % (SEG, SEG), h_watchlist_put)
    route('DELETE', api, r'users/%s/watchlist/%s' % (SEG, SEG), h_watchlist_delete)
    route('GET', api, r'users/%s/alerts' % SEG, h_alerts_get)
    route('GET', api, r'alerts', h_alerts_get)
    route('POST', api, r'alerts', h_alert_post)
    route('DELETE', api, r'alerts/%s' % SEG, h_alert_delete)
    route('PUT', api, r'counters/ad/%s' % SEG, h_counter_query)
    route('POST', api, r'users/%s/forgotpassword' % SEG, h_forgot)

# classifieds API (XML)
route('POST', CAPI, r'users/login', h_capi_login)
route('POST', CAPI, r'users', h_capi_register)
route('POST', CAPI, r'users/activate', h_capi_activate)
route('POST', CAPI, r'users/%s/profile' % SEG, h_capi_create_profile)
route('GET', CAPI, r'users/%s/profile' % SEG, h_capi_profile_get)
route('PUT', CAPI, r'users/%s/profile' % SEG, h_capi_profile_put)
route('PATCH', CAPI, r'users/%s/profile' % SEG, h_capi_profile_patch)
route('GET', CAPI, r'users/%s/resetpassword' % SEG, h_capi_reset_greeting)
route('POST', CAPI, r'users/%s/resetpassword' % SEG, h_capi_reset)
route('GET', CAPI, r'ads', h_capi_search)
route('GET', CAPI, r'ads/search-metadata/%s' % SEG, h_search_metadata)
route('GET', CAPI, r'ads/metadata/%s' % SEG, h_post_metadata)
route('GET', CAPI, r'ads/delete-reasons', h_delete_reasons)
route('GET', CAPI, r'ads/phone/%s' % SEG, h_reveal_phone)
route('GET', CAPI, r'ads/%s/similar-items' % SEG, h_similar)
route('GET', CAPI, r'ads/%s/extended-info/%s' % (SEG, SEG), h_extended_info)
route('GET', CAPI, r'ads/%s' % SEG, h_capi_ad)
route('POST', CAPI, r'ads', h_capi_post_ad)
route('GET', CAPI, r'locations', h_capi_locations)
route('GET', CAPI, r'categories', h_capi_categories)
route('GET', CAPI, r'categories/guess/%s' % SEG, h_capi_category_suggestions)
route('GET', CAPI, r'suggestions/categories', h_capi_category_suggestions)
route('GET', CAPI, r'suggestions/locations', h_location_suggestions)
route('PUT', CAPI, r'flags/ads/%s' % SEG, h_flag_ad)
route('GET', CAPI, r'flags/ads/reasons', h_flag_reasons)
route('GET', CAPI, r'users/%s/conversations' % SEG, h_conversations)
route('PUT', CAPI, r'users/%s/conversations/flag/%s' % (SEG, SEG), h_conversation_flag)
route('GET', CAPI, r'users/%s/conversations/%s' % (SEG, SEG), h_conversation)
route('DELETE', CAPI, r'users/%s/conversations/%s' % (SEG, SEG), h_conversation_delete)
route('POST', CAPI, r'replies/reply-to-ad', h_reply_email)
route('POST', CAPI, r'replies/reply-to-ad-conversation', h_reply_conversation)
route('GET', CAPI, r'replies/reply-to-ad/metadata', h_reply_template)
route('GET', CAPI, r'replies/reply-to-ad-conversation/metadata/%s' % SEG, h_quick_reply)
route('POST', CAPI, r'replies/reply-file', h_reply_file)
route('PUT', CAPI, r'counters/ads/%s/%s' % (SEG, SEG), h_counter_path)
route('GET', CAPI, r'users/%s/ads' % SEG, h_user_ads)
route('POST', CAPI, r'users/%s/ads' % SEG, h_capi_post_ad)
route('GET', CAPI, r'users/%s/ads/%s/?' % (SEG, SEG), h_user_ad)
route('PUT', CAPI, r'users/%s/ads/repost/%s' % (SEG, SEG), h_repost)
route('PUT', CAPI, r'users/%s/ads/%s/%s' % (SEG, SEG, SEG), h_ad_status)
route('PUT', CAPI, r'users/%s/ads/%s' % (SEG, SEG), h_capi_update_ad)
route('DELETE', CAPI, r'users/%s/ads/%s' % (SEG, SEG), h_delete_ad)
route('GET', CAPI, r'users/%s/restrictions/posting' % SEG, h_posting_restriction)
route('GET', CAPI, r'users/%s/stats' % SEG, h_stats)
route('POST', CAPI, r'tns', h_tns)
route('GET', CAPI, r'features/ad', h_features)
route('POST', CAPI, r'features/ad/%s' % SEG, h_apply_features)
route('GET', CAPI, r'payments/supports', h_payment_methods)
route('POST', CAPI, r'orders/review', h_order_review)
route('POST', CAPI, r'payments/reconcile', h_reconcile)
route('POST', CAPI, r'notifications', h_push_subscribe)
route('DELETE', CAPI, r'notifications', h_push_unsubscribe)
route('POST', CAPI, r'pictures', h_picture_upload)

# platform API (JSON), with person-to-person payments and the notification centre
route('GET', PAPI, r'suggestedCategories', h_papi_category_suggestions)
route('GET', PAPI, r'vehicles/trim', h_vehicle_trims)
route('GET', PAPI, r'categories', h_papi_categories)
route('GET', PAPI, r'locations', h_papi_locations)
route('GET', PAPI, r'homePageFeed', h_home_feed)
route('POST', PAPI, r'users/login', h_papi_login)
route('GET', PAPI, r'users/myProfile', h_my_profile)
route('PUT', PAPI, r'users/myProfile', h_my_profile)
route('GET', PAPI, r'users/%s/profile' % SEG, h_papi_profile)
route('GET', PAPI, r'users/%s/ratings' % SEG, h_ratings)
route('POST', PAPI, r'users/actions/register', h_papi_register)
route('POST', PAPI, r'users/actions/activate', h_papi_activate)
route('GET', PAPI, r'admarkt/plaSearch', h_pla)
route('GET', PAPI, r'mapHistogram', h_map_histogram)
route('GET', PAPI, r'ads', h_papi_search)
route('POST', PAPI, r'ads', h_papi_post_ad)
route('PUT', PAPI, r'ads', h_papi_update_ad)
route('PATCH', PAPI, r'ads/%s/statistics/actions/inc-counts' % SEG, h_papi_inc_counts)
route('GET', PAPI, r'draftAd', h_draft)
route('PUT', PAPI, r'draftAd', h_draft)
route('DELETE', PAPI, r'draftAd', h_draft)
route('POST', PAPI, r'token/oauth2', h_token_exchange)
route('GET', PAPI, r'notificationCenter', h_notifications)
route('PATCH', PAPI, r'notificationCenter/%s' % SEG, h_notification_read)
route('DELETE', PAPI, r'notificationCenter/%s' % SEG, h_notification_delete)
route('GET', PAPI, r'gdprConsent/acceptAll', h_gdpr)
route('GET', PAPI, r'p2pPay/paypal/linkUrl', h_p2p_link)
route('POST', PAPI, r'p2pPay/paypal/invite', h_p2p_invite_post)
route('GET', PAPI, r'p2pPay/paypal/invite', h_p2p_invite_get)
route('POST', PAPI, r'p2pPay/paypal/invite/actions/cancel', h_p2p_invite_cancel)
route('POST', PAPI, r'p2pPay/paypal/paymentRequest', h_p2p_create)
route('GET', PAPI, r'p2pPay/paypal/paymentRequest/%s' % SEG, h_p2p_get)
route('GET', PAPI, r'p2pPay/paypal/paymentRequests', h_p2p_list)
route('GET', PAPI, r'p2pPay/paypal/fundingOptions/%s' % SEG, h_p2p_funding)
route('POST', PAPI, r'p2pPay/paypal/paymentRequest/%s/actions/execute' % SEG, h_p2p_execute)
route('POST', PAPI, r'p2pPay/paypal/paymentRequest/%s/actions/cancel' % SEG, h_p2p_cancel)

# OAuth, pictures, partner listings, chat picture upload, test control
route('POST', '/', r'auth/realms/%s/protocol/openid-connect/token' % SEG, h_oauth_token)
route('GET', '/', r'images/%s' % SEG, h_image)
route('GET', '/', r'partner/search', h_partner_search)
route('GET', '/', r'partner/items/%s' % SEG, h_partner_item)
route('GET', '/', r'partner/web/%s' % SEG, h_partner_web)
route('POST', '/', r'picture-service/upload', h_chat_picture)
route('GET', '/', r'_test/outbox', h_test_outbox)
route('GET', '/', r'_test/flags', h_test_flags)
route('GET', '/', r'_test/counters/%s' % SEG, h_test_counters)
route('GET', '/', r'_test/push', h_test_push)
route('POST', '/', r'_test/%s/%s/paid' % (SEG, SEG), h_test_paid)
route('POST', '/', r'_test/reset', h_test_reset)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'ClassifiedsStandIn/1.0'

    def dispatch(self, method):
        try:
            req = Request(self, method)
            path_matched = False
            for m_, rx, handler in ROUTES:
                match = rx.match(req.raw_path)
                if match:
                    path_matched = True
                    if m_ == method:
                        args = [urllib.parse.unquote(g) for g in match.groups()]
                        with STATE.lock:
                            result = handler(req, args)
                        break
            else:
                raise HttpError(405 if path_matched else 404, 'no such endpoint')
        except HttpError as e:
            is_json = self.path.startswith(PAPI) or self.path.startswith('/auth/')
            result = json_resp({'message': e.message, 'status': e.status}, e.status) if is_json else xml_resp(
                doc('types:api-errors', None, x('types:api-error', {'status': e.status}, t('types:message', e.message))), e.status)
        except Exception as e:   # a bug in the stand-in: answer 500 and keep serving
            self.log_error('internal error: %r', e)
            result = (json_resp({'message': 'internal error', 'status': 500}, 500) if self.path.startswith(PAPI)
                      else xml_resp(doc('types:api-errors', None, t('types:message', 'internal error')), 500))
        status, ctype, body, headers = result
        self.send_response(status)
        if ctype and status != 304:
            self.send_header('Content-Type', ctype)
        for k, v in headers.items():
            self.send_header(k, v)
        self.send_header('Content-Length', str(0 if status == 304 else len(body)))
        self.end_headers()
        if status != 304 and method != 'HEAD':
            self.wfile.write(body)

    def do_GET(self): self.dispatch('GET')
    def do_POST(self): self.dispatch('POST')
    def do_PUT(self): self.dispatch('PUT')
    def do_PATCH(self): self.dispatch('PATCH')
    def do_DELETE(self): self.dispatch('DELETE')


def load_state(base_url):
    with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
        return State(json.load(f), base_url)


def main():
    global STATE
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=8080)
    parser.add_argument('--quiet', action='store_true', help='do not log each request')
    args = parser.parse_args()
    STATE = load_state('http://127.0.0.1:%d' % args.port)
    if args.quiet:
        Handler.log_request = lambda *a: None
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('serving on http://127.0.0.1:%d (classifieds API %s, platform API %s)' % (args.port, CAPI, PAPI), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


STATE = None

if __name__ == '__main__':
    main()
