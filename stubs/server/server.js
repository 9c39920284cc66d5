// Stand-in for the app's own private server (REST API, chat API, profile photos, pushes, the call and
// Open Talk sockets and PeerJS signalling), for runs and tests on this machine only. Written from the
// app's code (helpers/NetworkJobs.java and its callers); state is held in memory and built only from
// what clients send. Pushes are queued per device token and read back at GET /_stub/outbox.
// Start: node stubs/server/server.js [port]   (env: PORT, SECRETS_API_KEY, SECRETS_PEER_KEY, PUBLIC_URL)
'use strict';
const http = require('http');
const crypto = require('crypto');
const zlib = require('zlib');
const express = require('express');
const multer = require('multer');
const { ExpressPeerServer } = require('peer');
const { WebSocketServer } = require('ws');

const PORT = Number(process.argv[2] || process.env.PORT || 8080);
const API_KEY = process.env.SECRETS_API_KEY || '';
const PEER_KEY = process.env.SECRETS_PEER_KEY || 'peerjs';
const BASE = (process.env.PUBLIC_URL || `http://127.0.0.1:${PORT}`).replace(/\/$/, '');
const NO_DP = `${BASE}/public_files/dp?user_id=no_dp.png`;
const OT_BAN_MS = 10 * 60 * 1000; // length of the Open Talk ban set by chat/set_ot_ban_time
const WORDS = require('./data/words.json').words;
const POSTS = require('./data/posts.json').posts;

// ---- state -------------------------------------------------------------------------------------
const S = {};
function reset() {
  Object.assign(S, {
    users: new Map(),      // _id -> user
    tokens: new Map(),     // push token -> user _id
    outbox: new Map(),     // push token -> [{data, priority}]
    requests: [],          // buddy requests {_id, from, to, createdAt}
    messages: new Map(),   // messageID -> chat message
    calls: new Map(),      // callId -> {from, to, callType, answeredAt, done}
    history: [],           // finished calls {from, to, createdAt, duration, callType}
    otBans: new Map(),     // deviceId -> ban end (ms)
    files: new Map(),      // uploaded photo name -> {type, buf}
    home: { serverStatus: 'up', error: '', minAppVersion: 0 },
    bannedDevices: new Set(), // deviceIds refused at sign-in (set at /_stub/ban_device)
    chatOffline: '',       // email of a device that can't reach the chat API (set at /_stub/chat_offline)
    purchases: [],         // the store's side of purchases {email, token, sku} (set at /_stub/purchase)
  });
}
reset();

const newId = () => crypto.randomBytes(12).toString('hex');
const byEmail = (email) => [...S.users.values()].find((u) => u.email === email);
const active = (u) => u && u.status === 'active';
const card = (u) => ({ _id: u._id, name: u.name, photo: u.photo, gender: u.gender });
const short = (u) => ({ _id: u._id, name: u.name, photo: u.photo });
const blockedEither = (a, b) => a.blocked.has(b._id) || b.blocked.has(a._id);
const findReq = (from, to) => S.requests.find((r) => r.from === from && r.to === to);
const dropReqs = (a, b) => { S.requests = S.requests.filter((r) => !((r.from === a && r.to === b) || (r.from === b && r.to === a))); };

// credentials as the app sends them; null when refused
function login(email, password) {
  const u = byEmail(email);
  return active(u) && u.password === password ? u : null;
}

// ---- pushes ------------------------------------------------------------------------------------
function push(userId, data, priority = 'normal') {
  const d = {};
  for (const [k, v] of Object.entries(data)) d[k] = v == null ? '' : String(v);
  for (const [token, uid] of S.tokens) {
    if (uid !== userId) continue;
    if (!S.outbox.has(token)) S.outbox.set(token, []);
    S.outbox.get(token).push({ data: { ...d }, priority });
  }
}
const hasToken = (userId) => [...S.tokens.values()].includes(userId);

// ---- tiny PNGs for the default photos and post thumbnails ---------------------------------------
function png(r, g, b, size = 64) {
  const crcT = Array.from({ length: 256 }, (_, n) => { let c = n; for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1; return c >>> 0; });
  const crc = (buf) => { let c = 0xffffffff; for (const x of buf) c = crcT[(c ^ x) & 0xff] ^ (c >>> 8); return (c ^ 0xffffffff) >>> 0; };
  const chunk = (type, data) => {
    const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
    const td = Buffer.concat([Buffer.from(type), data]);
    const c = Buffer.alloc(4); c.writeUInt32BE(crc(td));
    return Buffer.concat([len, td, c]);
  };
  const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(size, 0); ihdr.writeUInt32BE(size, 4); ihdr[8] = 8; ihdr[9] = 2;
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array(size).fill([r, g, b]).flat())]);
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
const DEFAULT_DP = { 'no_dp.png': png(189, 189, 189), 'no_dp_male.png': png(100, 149, 237), 'no_dp_female.png': png(240, 128, 170) };
const THUMB = png(90, 160, 120, 32);

// ---- REST endpoints ----------------------------------------------------------------------------
// Each handler gets (body, me, query); `me` is the signed-in user for 'user' routes. It returns the
// JSON object to answer with (refusals as {error: ...}, which is how the app's callers read them).
const R = {};
const api = (kind, name, fn) => { R[name] = { kind, fn }; };
const isAdmin = (u) => !!u.admin;
const profileType = (u) => (u.premium ? 1 : 0); // 1 = premium, after a verified purchase

api('key', 'home_request', (b) => {
  const h = S.home;
  if (b.email !== undefined && !login(b.email, b.password)) return { error: 'inactive_account' };
  const u = byEmail(b.email); if (u) u.lastSeen = Date.now();
  if (h.serverStatus === 'down') return { serverStatus: 'down', error: h.error };
  const res = { serverStatus: h.serverStatus, versionDetails: { MIN_APP_VERSION: h.minAppVersion } };
  if (h.error) res.error = h.error;
  return res;
});

api('key', 'user/signin', (b) => {
  if (!b.email || !b.password) return { error: 'missing_credentials' };
  if (S.bannedDevices.has(b.deviceId)) return { error: 'device_banned' };
  let u = byEmail(b.email);
  if (!u) {
    u = {
      _id: newId(), email: b.email, password: b.password, name: b.name || 'Unknown user', photo: b.photo || NO_DP,
      deviceId: b.deviceId || 'null', createdAt: Date.now(), lastSeen: Date.now(), status: 'active', complete: false,
      gender: '', dateOfBirth: null, country: '', nativeLanguage: '', aboutText: '', interests: [],
      friends: new Set(), blocked: new Set(), prefs: { lastSeen: '1', isPrivate: false, age: '1', premiumBrOnly: '0' },
      nameHistory: [{ name: b.name || 'Unknown user', time: Date.now() }], devNotes: '', dictionary: { version: 0, words: [] },
      likes: 0, dislikes: 0, calls: 0, advices: {}, compliments: {}, reportCount: 0, otBuddySort: 0, otBanCount: 0,
      deviceName: '', apiLevel: 0, appVersion: 0, fcmId: '', admin: false,
    };
    S.users.set(u._id, u);
    return { user: short(u) };
  }
  if (u.password !== b.password) return { error: 'wrong_password' };
  u.deviceId = b.deviceId || u.deviceId; u.lastSeen = Date.now();
  if (u.status === 'deleted') { u.status = 'active'; return { info: 'account_reactivated' }; }
  if (!active(u)) return { error: 'inactive_account' };
  if (!u.complete) return { user: short(u) }; // registration not finished: the app opens the welcome screens again
  return { _id: u._id, name: u.name, photo: u.photo };
});

api('user', 'user/signout', (b, me) => {
  for (const [token, uid] of S.tokens) if (uid === me._id) S.tokens.delete(token); // no more pushes to the signed-out device
  return { status: 'signed_out' };
});

api('user', 'user/delete_account', (b, me) => {
  me.status = 'deleted';
  for (const id of me.friends) S.users.get(id)?.friends.delete(me._id);
  me.friends.clear();
  S.requests = S.requests.filter((r) => r.from !== me._id && r.to !== me._id);
  push(me._id, { notificationType: 'account_status_change', status: 'deleted' }, 'high');
  return { new_status: 'deleted' };
});

api('user', 'user/get_user', (b, me) => ({ user: { _id: me._id, name: me.name, email: me.email, photo: me.photo } }));

const profile = (u) => {
  const p = { _id: u._id, name: u.name, photo: u.photo, nativeLanguage: u.nativeLanguage, aboutText: u.aboutText, gender: u.gender, country: u.country, interests: u.interests };
  if (u.dateOfBirth != null) p.dateOfBirth = u.dateOfBirth;
  return p;
};
api('user', 'user/get_my_profile', (b, me) => ({ profile: profile(me) }));

api('user', 'user/update', (b, me) => {
  const name = String(b.name || '').trim();
  if (!name) return { error: 'invalid_name' };
  if (name !== me.name) me.nameHistory.push({ name, time: Date.now() });
  Object.assign(me, {
    name, dateOfBirth: Number(b.dob) || null, country: b.country || '', aboutText: b.aboutText || '', gender: b.gender || '',
    nativeLanguage: b.nativeLanguage || '', interests: Array.isArray(b.interests) ? b.interests.map(String) : [], complete: true,
  });
  if (b.photo) me.photo = b.photo;
  return { updatedUser: profile(me) };
});

api('user', 'user/set_dp', (b, me) => {
  if (!b.dp_url) return { error: 'no_dp_url' };
  me.photo = b.dp_url;
  return { status: 'saved' };
});

api('user', 'chat/set_fcm_id', (b, me) => {
  if (b.fcmId) { S.tokens.set(b.fcmId, me._id); me.fcmId = b.fcmId; }
  Object.assign(me, { deviceId: b.deviceId || me.deviceId, deviceName: b.deviceName || '', apiLevel: Number(b.apiLevel) || 0, appVersion: Number(b.appVersion) || 0 });
  return { fcmId: b.fcmId };
});

api('user', 'user/get_prefs', (b, me) => ({ prefs: { ...me.prefs } }));
api('user', 'user/set_prefs', (b, me) => {
  for (const k of ['lastSeen', 'age', 'premiumBrOnly']) if (b[k] !== undefined) me.prefs[k] = String(b[k]);
  if (b.isPrivate !== undefined) me.prefs.isPrivate = String(b.isPrivate) === 'true';
  return { status: 'saved', prefs: { ...me.prefs } };
});

// promo codes and purchases stay in force: the stand-in holds no code, and verifies only a purchase that
// a test recorded as the store's
api('user', 'promo/status', () => ({ status: 'no_active_promo' }));
api('user', 'promo/apply', () => ({ error: 'invalid_code' }));
api('user', 'user/verify_purchase', (b, me) => {
  const p = S.purchases.find((x) => x.email === me.email && x.token === b.pToken && x.sku === b.sku);
  if (!p) return { error: 'purchase_not_verified', isPremium: false, profileType: profileType(me) };
  me.premium = true;
  return { status: 'verified', isPremium: true, profileType: profileType(me) };
});

// -- buddies
api('user', 'user/get_friends', (b, me) => ({
  friends: [...me.friends].map((id) => S.users.get(id)).filter(active).map(card),
  blockList: [...me.blocked].map((id) => S.users.get(id)).filter(Boolean).map(card),
}));

api('user', 'buddy/get_all_requests', (b, me) => {
  const fromMe = b.from_me === true || b.from_me === 'true';
  const rs = S.requests.filter((r) => (fromMe ? r.from : r.to) === me._id);
  return { results: rs.map((r) => ({ _id: r._id, createdAt: r.createdAt, fromUser: short(S.users.get(r.from)), toUser: short(S.users.get(r.to)) })) };
});

api('user', 'user/get_blocklist', (b, me) => ({ blocklist: [...me.blocked].map((id) => S.users.get(id)).filter(Boolean).map(short) }));

// users `me` may discover: not self, not buddies, not blocked either way, not private, registered
const discoverable = (me) => [...S.users.values()].filter((u) => u !== me && active(u) && u.complete && !u.prefs.isPrivate
  && !me.friends.has(u._id) && !blockedEither(me, u));

api('user', 'user/buddy_suggestions', (b, me) => {
  const pending = (u) => findReq(me._id, u._id) || findReq(u._id, me._id);
  return { suggestions: discoverable(me).filter((u) => !pending(u)).sort((x, y) => y.createdAt - x.createdAt).map(short) };
});

api('user', 'user/buddy_recommendation', (b, me) => {
  if (me.prefs.isPrivate) return { error: 'private_user' };
  const score = (u) => u.interests.filter((i) => me.interests.includes(i)).length
    + (u.nativeLanguage && u.nativeLanguage === me.nativeLanguage ? 2 : 0) + (u.country && u.country === me.country ? 1 : 0);
  return { recommendation: discoverable(me).sort((x, y) => score(y) - score(x) || y.lastSeen - x.lastSeen).map(short) };
});

api('user', 'user/search_users', (b, me) => {
  const q = String(b.query || '').trim();
  if (q.startsWith('uniqueDeviceId')) {
    if (!isAdmin(me)) return { error: 'not_allowed', results: [] };
    const dev = q.slice('uniqueDeviceId'.length);
    return { results: [...S.users.values()].filter((u) => u.deviceId === dev).map(short) };
  }
  if (!q) return { results: [] };
  const ql = q.toLowerCase();
  const hits = [...S.users.values()].filter((u) => u !== me && active(u) && u.complete && !blockedEither(me, u)
    && (!u.prefs.isPrivate || me.friends.has(u._id)) && (u.name.toLowerCase().includes(ql) || u.email.toLowerCase() === ql));
  return { results: hits.map(short) };
});

api('user', 'user/list_user_buddies', (b, me) => {
  const u = S.users.get(b.user_id);
  if (!isAdmin(me)) return { error: 'not_allowed' };
  if (!u) return { error: 'user_not_found' };
  return { buddies: [...u.friends].map((id) => S.users.get(id)).filter(Boolean).map(short) };
});

// target of a buddy action, or a refusal
function other(me, id) {
  const u = S.users.get(id);
  if (!active(u)) return { error: 'user_not_found' };
  if (u === me) return { error: 'own_account' };
  return u;
}

api('user', 'buddy/send_request', (b, me) => {
  const u = other(me, b.to_user); if (u.error) return u;
  if (blockedEither(me, u)) return { error: 'blocked' };
  if (me.friends.has(u._id)) return { error: 'already_buddies' };
  if (findReq(me._id, u._id)) return { error: 'already_requested' };
  if (findReq(u._id, me._id)) return { error: 'request_received' };
  if (u.prefs.isPrivate) return { error: 'private_account' };
  if (u.prefs.premiumBrOnly === '1' && !me.premium) return { error: 'premium_user' };
  S.requests.push({ _id: newId(), from: me._id, to: u._id, createdAt: Date.now() });
  push(u._id, { notificationType: 'buddy_request', name: me.name, userId: me._id, photo: me.photo });
  return { status: 'request_created' };
});

api('user', 'buddy/cancel_request', (b, me) => {
  const r = findReq(me._id, b.to_user);
  if (!r) return { error: 'no_request' };
  S.requests = S.requests.filter((x) => x !== r);
  return { status: 'request_cancelled' };
});

api('user', 'buddy/accept_request', (b, me) => {
  const u = other(me, b.user_id); if (u.error) return u;
  if (!findReq(u._id, me._id)) return { error: 'no_request' };
  dropReqs(me._id, u._id);
  me.friends.add(u._id); u.friends.add(me._id);
  push(u._id, { notificationType: 'buddy_request_accepted', name: me.name, userId: me._id, photo: me.photo });
  return { status: 'request_accepted' };
});

api('user', 'buddy/reject_request', (b, me) => {
  const r = findReq(b.from_user, me._id);
  if (!r) return { error: 'no_request' };
  S.requests = S.requests.filter((x) => x !== r);
  return { status: 'request_rejected' };
});

api('user', 'user/block_user', (b, me) => {
  const u = other(me, b.userToBlock); if (u.error) return u;
  me.blocked.add(u._id); me.friends.delete(u._id); u.friends.delete(me._id); dropReqs(me._id, u._id);
  return { status: 'blocked' };
});

api('user', 'user/unblock_user', (b, me) => {
  if (!me.blocked.delete(b.userToUnblock)) return { error: 'not_blocked' };
  return { status: 'unblocked' };
});

api('user', 'user/remove_friend', (b, me) => {
  const u = S.users.get(b.friends_id);
  if (!u || !me.friends.has(u._id)) return { error: 'not_buddies' };
  me.friends.delete(u._id); u.friends.delete(me._id);
  return { status: 'removed' };
});

api('user', 'user/get_public_profile', (b, me) => {
  if (!me.complete) return { incompleteReg: true };
  const u = b.user_id === undefined ? me : S.users.get(b.user_id);
  if (!u) return { error: 'user_not_found' };
  const own = u === me;
  if (!own && me.blocked.has(u._id)) return { status: 'user_is_in_block_list' };
  if (!own && u.blocked.has(me._id)) return { status: 'blocked_by_user' };
  const p = {
    ...profile(u), friendsCount: u.friends.size, isMyFriend: me.friends.has(u._id), ownProfile: own,
    likes: u.likes, dislikes: u.dislikes, calls: u.calls, status: u.status, createdAt: u.createdAt, profileType: profileType(u), compliments: { ...u.compliments },
  };
  if (!own && u.prefs.age === '0') delete p.dateOfBirth;
  const r = findReq(me._id, u._id) || findReq(u._id, me._id);
  if (r) p.buddyRequest = { fromUser: r.from, toUser: r.to };
  if (own || isAdmin(me)) p.advices = { ...u.advices };
  if (isAdmin(me)) {
    Object.assign(p, {
      lastSeen: u.lastSeen, manyReported: u.reportCount >= 3, deviceName: u.deviceName, apiLevel: u.apiLevel, email: u.email,
      reportCount: u.reportCount, appVersion: u.appVersion, appliedPromoCode: '', otBan: false, otBanCount: u.otBanCount,
      isPrivate: u.prefs.isPrivate, fcmDeviceId: u.fcmId, uniqueDeviceId: u.deviceId,
    });
  }
  return { publicProfile: p };
});

api('user', 'user/save_user_feedback', (b, me) => {
  const u = other(me, b.userId); if (u.error) return u;
  if (Number(b.like) === 1) u.likes++; else if (Number(b.like) === -1) u.dislikes++;
  for (const n of b.advices || []) u.advices[`adv${n}`] = (u.advices[`adv${n}`] || 0) + 1;
  for (const n of b.compliments || []) u.compliments[`com${n}`] = (u.compliments[`com${n}`] || 0) + 1;
  return { status: 'saved' };
});

api('user', 'user/report_user', (b, me) => {
  const u = other(me, b.userId); if (u.error) return u;
  if (!String(b.comment || '').trim()) return { error: 'empty_comment' };
  u.reportCount++;
  for (const a of S.users.values()) if (a.admin) push(a._id, { notificationType: 'user_report', name: u.name, userId: u._id, photo: u.photo });
  return { status: 'reported' };
});

// admin tools: only for a viewer the server holds as admin
const adminTarget = (me, id) => (!isAdmin(me) ? { error: 'not_allowed' } : S.users.get(id) || { error: 'user_not_found' });
api('user', 'user/get_name_history', (b, me) => {
  const u = adminTarget(me, b.userId); if (u.error) return u;
  return { nameHistory: u.nameHistory.map((h) => `${h.name} (${new Date(h.time).toISOString()})`).join('\n') };
});
api('user', 'user/get_dev_notes', (b, me) => {
  const u = adminTarget(me, b.userId); if (u.error) return u;
  return { devNotes: u.devNotes };
});
api('user', 'user/set_dev_notes', (b, me) => {
  const u = adminTarget(me, b.userId); if (u.error) return u;
  u.devNotes = String(b.devNotes || '');
  return { status: 'saved', devNotes: u.devNotes };
});

api('user', 'user/get_call_history', (b, me) => {
  const id = b.userId || me._id;
  if (!isAdmin(me) && !(me.premium && id === me._id)) return id === me._id ? { error: 'premium_required', callHistory: [] } : { error: 'not_allowed' };
  const otOnly = b.otOnly === true || b.otOnly === 'true';
  const list = S.history.filter((c) => (c.from === id || c.to === id) && (!otOnly || c.callType === 'ot_call'));
  return {
    callHistory: list.slice().reverse().map((c) => ({
      fromUser: short(S.users.get(c.from)), toUser: short(S.users.get(c.to)),
      createdAt: new Date(c.createdAt).toISOString(), duration: c.duration, callType: c.callType,
    })),
  };
});

api('user', 'user/set_ot_buddy_sort', (b, me) => {
  me.otBuddySort = Number(b.otBuddySort) || 0;
  return { status: 'saved', otBuddySort: me.otBuddySort };
});

api('key', 'chat/set_ot_ban_time', (b) => {
  if (!b.deviceId) return { error: 'no_device_id' };
  S.otBans.set(b.deviceId, Date.now() + OT_BAN_MS);
  for (const u of S.users.values()) if (u.deviceId === b.deviceId) u.otBanCount++;
  return { status: 'saved', tr: OT_BAN_MS };
});

// -- learning
api('user', 'user/sync_dictionary', (b, me) => {
  const d = b.dictionary || {};
  const version = Number(d.version) || 0;
  if (version >= me.dictionary.version && Array.isArray(d.words)) {
    me.dictionary = { version, words: d.words };
    return { status: 1, remoteDictionary: { version } };
  }
  return { status: 0, remoteDictionary: me.dictionary };
});

api('key', 'word/find', (b, me, q) => {
  if (S.home.serverStatus === 'down') return { serverStatus: 'down', error: S.home.error }; // as home_request tells it
  const w = WORDS.find((x) => x.word === String(q.word || '').trim().toLowerCase());
  return w || { error: 'word_not_found' };
});

api('key', 'word/samples', () => ({ words: WORDS }));

api('key', 'post/get', (b, me, q) => {
  const page = Math.max(1, parseInt(q.page, 10) || 1);
  const limit = Math.max(1, parseInt(q.limit, 10) || 15);
  const sq = String(q.searchQuery || '*').trim().toLowerCase();
  let list = POSTS.filter((p) => sq === '*' || sq === '' || p.title.toLowerCase().includes(sq) || p.words.includes(sq));
  list = list.slice().sort((x, y) => (q.sortOrder === 'asc' ? 1 : -1) * x.date.localeCompare(y.date));
  return {
    totalPages: Math.max(1, Math.ceil(list.length / limit)),
    posts: list.slice((page - 1) * limit, page * limit).map((p) => ({
      link: `${BASE}/posts/${p.id}`, thumbnail: `${BASE}/public_files/thumb?post=${p.id}`, title: p.title,
      words: p.words, duration: p.duration, postType: p.postType,
    })),
  };
});

// -- chat API (host root, /chat_api/...)
const CHAT = {};
CHAT.send_message = (b, me) => {
  const u = other(me, b.friends_ID); if (u.error) return u;
  if (!me.friends.has(u._id)) return { error: 'not_buddies' };
  if (!b.messageID) return { error: 'no_message_id' };
  if (S.messages.has(b.messageID)) return { error: 'duplicate_key', msg: { messageID: b.messageID } };
  const now = Date.now();
  S.messages.set(b.messageID, { messageID: b.messageID, from: me._id, to: u._id, content: b.content, type: b.type, replyTo: b.replyTo || '', timeSent: b.timeSent, timeServerReceived: now, timeRead: 0 });
  push(u._id, { notificationType: 'message', messageID: b.messageID, fromUser: me._id, senderName: me.name, content: b.content, type: b.type, replyTo: b.replyTo || '', timeSent: b.timeSent }, 'high');
  push(me._id, { notificationType: 'server_receipt', messageID: b.messageID, timeServerReceived: now });
  const replied = b.readMsgId && S.messages.get(b.readMsgId);
  if (replied && replied.to === me._id && !replied.timeRead) {
    replied.timeRead = now;
    push(replied.from, { notificationType: 'read_receipt', messageID: replied.messageID, timeRead: now });
  }
  return { status: 'sent', serverReportObj: { messageID: b.messageID, timeServerReceived: now } };
};
CHAT.mark_as_read = (b, me) => {
  const m = S.messages.get(b.messageID);
  if (!m || m.to !== me._id || m.from !== b.friends_ID) return { error: 'message_not_found' };
  m.timeRead = Number(b.timeRead) || Date.now();
  push(m.from, { notificationType: 'read_receipt', messageID: m.messageID, timeRead: m.timeRead });
  return { status: 'read' };
};
CHAT.delete_message = (b, me) => {
  const m = S.messages.get(b.messageID);
  if (!m || m.from !== me._id || m.to !== b.friends_ID) return { error: 'message_not_found' };
  S.messages.delete(m.messageID);
  push(m.to, { notificationType: 'message_delete_request', messageID: m.messageID }, 'high');
  return { status: 'deleted', messageID: m.messageID };
};

// ---- HTTP wiring -------------------------------------------------------------------------------
const app = express();
const server = http.createServer(app);
app.use(['/api', '/chat_api'], express.json({ limit: '5mb' }));

function answer(res, kind, fn, b, q) {
  b = b || {};
  if (b.api_key !== API_KEY) return res.status(401).json({ error: 'no_data' }); // an app without the current key
  let me = null;
  if (kind === 'user') {
    me = login(b.email, b.password);
    if (!me) return res.status(401).json({ error: 'inactive_account' });
    me.lastSeen = Date.now();
  }
  res.json(fn(b, me, q));
}

const upload = multer({ storage: multer.memoryStorage() });
app.post('/api/files/upload_dp', upload.single('dp'), (req, res) => answer(res, 'user', (b, me) => {
  if (!req.file) return { error: 'no_file' };
  const name = `${me._id}_${Date.now()}.${(req.file.originalname.split('.').pop() || 'jpg').replace(/[^a-z0-9]/gi, '')}`;
  S.files.set(name, { type: req.file.mimetype, buf: req.file.buffer });
  me.photo = `${BASE}/public_files/dp?user_id=${encodeURIComponent(name)}`;
  return { new_dp: me.photo };
}, req.body));

app.all(/^\/api\/(.+)$/, (req, res) => {
  const r = R[req.params[0]];
  if (!r) return res.status(404).json({ error: 'unknown_endpoint' });
  answer(res, r.kind, r.fn, req.body, req.query);
});
app.post('/chat_api/:name', (req, res) => {
  const fn = CHAT[req.params.name];
  if (S.chatOffline && req.body && req.body.email === S.chatOffline) return res.status(503).json({ error: 'server_down' });
  if (!fn) return res.status(404).json({ error: 'unknown_endpoint' });
  answer(res, 'user', fn, req.body, req.query);
});

app.get('/public_files/dp', (req, res) => {
  const id = String(req.query.user_id || '');
  const f = S.files.get(id);
  if (f) return res.type(f.type).send(f.buf);
  if (DEFAULT_DP[id]) return res.type('png').send(DEFAULT_DP[id]);
  res.status(404).json({ error: 'not_found' });
});
app.get('/public_files/thumb', (req, res) => res.type('png').send(THUMB));
app.get('/posts/:id', (req, res) => {
  const p = POSTS.find((x) => String(x.id) === req.params.id);
  if (!p) return res.status(404).send('not found');
  const esc = (s) => s.replace(/[&<>"]/g, (c) => `&#${c.charCodeAt(0)};`);
  res.type('html').send(`<!doctype html><html><head><meta charset="utf-8"><title>${esc(p.title)}</title></head>`
    + `<body><h1>${esc(p.title)}</h1><p>Words: ${esc(p.words.join(', '))}</p></body></html>`);
});
app.get('/peerjs.min.js', (req, res) => res.sendFile(require.resolve('peerjs/dist/peerjs.min.js')));

// ---- the server's own endpoints for tests ------------------------------------------------------
app.get('/_stub/outbox', (req, res) => {
  const token = String(req.query.token || '');
  const list = S.outbox.get(token) || [];
  S.outbox.delete(token);
  res.json(list);
});
app.post('/_stub/reset', (req, res) => { reset(); res.json({ status: 'reset' }); });
app.use('/_stub', express.json());
// marks a held user as admin (job 27): {email | user_id, admin: true|false}
app.post('/_stub/admin', (req, res) => {
  const u = byEmail(req.body.email) || S.users.get(req.body.user_id);
  if (!u) return res.status(404).json({ error: 'user_not_found' });
  u.admin = req.body.admin !== false;
  res.json({ _id: u._id, admin: u.admin });
});
// a device that can't reach the chat API (job 23: messages that failed to send): {email}, or {} for none
app.post('/_stub/chat_offline', (req, res) => res.json({ offline: (S.chatOffline = req.body.email || '') }));
// what the server's operators send (job 24): an account's new status {user_id, status}, or a notice to
// every user {title, content}
app.post('/_stub/status', (req, res) => {
  const u = S.users.get(req.body.user_id);
  if (!u) return res.status(404).json({ error: 'user_not_found' });
  u.status = String(req.body.status);
  push(u._id, { notificationType: 'account_status_change', status: u.status }, 'high');
  res.json({ _id: u._id, status: u.status });
});
app.post('/_stub/notice', (req, res) => {
  for (const u of S.users.values()) push(u._id, { notificationType: 'generic_notification', title: req.body.title, content: req.body.content });
  res.json({ status: 'sent' });
});
// a purchase as the store holds it (job 12), for user/verify_purchase: {email, token, sku}
app.post('/_stub/purchase', (req, res) => {
  const p = { email: String(req.body.email), token: String(req.body.token), sku: String(req.body.sku) };
  S.purchases.push(p);
  res.json(p);
});
// a device the server's operators banned (job 2): {deviceId}
app.post('/_stub/ban_device', (req, res) => { S.bannedDevices.add(String(req.body.deviceId)); res.json({ banned: req.body.deviceId }); });
// what home_request answers (job 1): {serverStatus: "up"|"down", error: "<text>", minAppVersion: <int>}
app.post('/_stub/home', (req, res) => {
  const b = req.body || {};
  S.home = { serverStatus: b.serverStatus || 'up', error: b.error || '', minAppVersion: Number(b.minAppVersion) || 0 };
  res.json(S.home);
});

// ---- PeerJS signalling at /eb-peer (its WebSocket at /eb-peer/peerjs) ----------------------------
let peerWss = null;
app.use('/eb-peer', ExpressPeerServer(server, {
  path: '/', key: PEER_KEY, allow_discovery: false,
  createWebSocketServer: (o) => (peerWss = new WebSocketServer({ noServer: true, path: o.path })),
}));
server.on('upgrade', (req, socket, head) => {
  if (peerWss && peerWss.shouldHandle(req)) peerWss.handleUpgrade(req, socket, head, (ws) => peerWss.emit('connection', ws, req));
});

require('./sockets')(server, { S, API_KEY, login, push, hasToken, blockedEither, active, profileType, OT_BAN_MS });

app.use((err, req, res, next) => res.status(400).json({ error: 'bad_request' })); // eslint-disable-line no-unused-vars

server.listen(PORT, '127.0.0.1', () => console.log(`stub server listening on ${PORT}`));
