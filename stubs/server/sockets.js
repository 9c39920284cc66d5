// Socket.IO part of the stand-in for the app's own private server: the call sockets (CallScreenActivity,
// CallService) and the Open Talk socket (OpenTalkActivity) share this one server, so socket ids resolve
// across them. Conversation topics and questions come from data/topics.json.
'use strict';
const { Server } = require('socket.io');

const TOPICS = require('./data/topics.json').topics.map((t, ti) => ({
  title: t.title, qa: t.questions.map((q, qi) => ({ _id: `q${ti + 1}_${qi + 1}`, topic: t.title, qs: q.qs, ans: q.ans })),
}));
const QUESTIONS = TOPICS.flatMap((t) => t.qa);

module.exports = function attach(server, { S, API_KEY, login, push, hasToken, blockedEither, active, profileType, OT_BAN_MS }) {
  const io = new Server(server, { destroyUpgrade: false });
  const sock = (id) => (id ? io.sockets.sockets.get(String(id)) : undefined);
  const user = (id) => S.users.get(id);
  const otSockets = () => [...io.sockets.sockets.values()].filter((s) => s.data.otUser);

  // every connection presents the app's api key in the handshake's auth
  io.use((socket, next) => (socket.handshake.auth && socket.handshake.auth.api_key === API_KEY ? next() : next(new Error('unauthorized'))));

  // the same event name to the socket named in toSocket, with the sender's id added
  function relay(socket, name, d) {
    const to = sock(d.toSocket);
    if (!to) return;
    const out = { ...d, mySocketId: socket.id };
    delete out.password;
    to.emit(name, out);
  }

  // answered and ended calls become call history and count on both profiles
  function track(d) {
    const c = S.calls.get(d.callId);
    if (!c || c.done) return;
    if (d.event === 'answer' && !c.answeredAt) c.answeredAt = Date.now();
    if ((d.event === 'end' || d.event === 'disconnect') && c.answeredAt) {
      c.done = true;
      const now = Date.now();
      S.history.push({ from: c.from, to: c.to, createdAt: now, duration: now - c.answeredAt, callType: c.callType });
      for (const id of [c.from, c.to]) if (user(id)) user(id).calls++;
    }
  }

  const otCard = (u, socketId) => ({
    _id: u._id, name: u.name, photo: u.photo, gender: u.gender, aboutText: u.aboutText, country: u.country,
    nativeLanguage: u.nativeLanguage, profileType: profileType(u), likes: u.likes, dislikes: u.dislikes, calls: u.calls, publicSocketId: socketId,
  });

  // Open Talk list for `me`: other joined users, one entry each (latest socket), none blocked either way
  function otList(me) {
    const seen = new Map();
    for (const s of otSockets()) {
      const u = user(s.data.otUser);
      if (u && u !== me && active(u) && !blockedEither(me, u)) seen.set(u._id, otCard(u, s.id));
    }
    const list = [...seen.values()];
    const first = { 1: (b) => b.profileType > 0, 2: (b) => b.gender === 'male', 3: (b) => b.gender === 'female' }[me.otBuddySort];
    return first ? list.sort((a, b) => first(b) - first(a)) : list;
  }

  function onCallInit(socket, d) {
    const reply = (event) => socket.emit('call_event', { event, callId: d.callId });
    const me = login(d.email, d.password);
    if (!me) return reply('call_not_allowed');
    socket.data.userId = me._id;
    const callee = user(d.friends_ID);
    if (!active(callee)) return reply('user_offline');
    const ot = !!d.openTalkSocketId;
    if (blockedEither(me, callee) || (!ot && !me.friends.has(callee._id))) return reply('call_not_allowed');
    const req = {
      fromUser: me._id, socket_id: socket.id, callId: d.callId, name: me.name, photo: me.photo,
      time: String(d.time || Date.now()), callType: d.callType || 'voice_call',
    };
    if (ot) {
      const target = sock(d.openTalkSocketId);
      if (!target || target.data.otUser !== callee._id) return reply('user_offline');
      target.emit('open_talk_event', { event: 'call_request', ...req });
    } else {
      if (!hasToken(callee._id)) return reply('user_offline');
      push(callee._id, { notificationType: 'call_request', ...req }, 'high');
    }
    S.calls.set(d.callId, { from: me._id, to: callee._id, callType: ot ? 'ot_call' : 'buddy_call', answeredAt: 0, done: false });
  }

  function onCallEvent(socket, d) {
    const reply = (data) => socket.emit('call_event', { ...data, callId: d.callId });
    switch (d.event) {
      case 'get_topics':
        return reply({ event: 'topics_ready', topics: TOPICS.map((t) => ({ title: t.title })) });
      case 'get_question': {
        if (!login(d.email, d.password)) return reply({ event: 'feature_not_available' });
        let q;
        if (d.qid) q = QUESTIONS.find((x) => x._id === d.qid);
        else q = (TOPICS.find((t) => t.title === d.topic) || { qa: [] }).qa[(Number(d.page) || 1) - 1];
        return reply({ event: 'question_ready', qa: q ? [q] : [] });
      }
      case 'get_random_question': {
        if (!login(d.email, d.password)) return reply({ event: 'feature_not_available' });
        const pool = QUESTIONS.filter((x) => x._id !== d.lastQuestionId);
        return reply({ event: 'random_question_ready', randomQuestion: pool.length ? [pool[Math.floor(Math.random() * pool.length)]] : [] });
      }
      case 'alert_missed_call': {
        // only from the socket that placed a call (call_init_request), for that caller, to a buddy
        const from = user(socket.data.userId);
        if (!from || from._id !== d.fromUser || !from.friends.has(d.toUser)) return;
        return push(d.toUser, { notificationType: 'alert_missed_call', name: d.name || from.name, fromUser: from._id, callType: d.callType, time: d.time }, 'high');
      }
      default:
        track(d);
        relay(socket, 'call_event', d);
    }
  }

  function onOtEvent(socket, d) {
    const emit = (data) => socket.emit('open_talk_event', data);
    switch (d.event) {
      case 'join': {
        const me = login(d.email, d.password);
        if (!me) return emit({ event: 'login_fail' });
        const ban = S.otBans.get(me.deviceId) || 0;
        if (ban > Date.now()) return emit({ event: 'ot_temp_ban', tr: ban - Date.now() });
        socket.data.otUser = me._id;
        emit({ event: 'joined', userId: me._id, myProfileType: profileType(me), otBuddySort: me.otBuddySort });
        const card = otCard(me, socket.id);
        for (const s of otSockets()) {
          const u = user(s.data.otUser);
          if (s !== socket && u && u !== me && !blockedEither(me, u)) s.emit('open_talk_event', { event: 'buddy_join', buddy: card });
        }
        const inOt = new Set(otSockets().map((s) => s.data.otUser));
        for (const id of me.friends) {
          if (!inOt.has(id)) push(id, { notificationType: 'ot_invitation', name: me.name, photo: me.photo, userId: me._id });
        }
        return;
      }
      case 'buddy_list_fetch_request': {
        const me = user(socket.data.otUser);
        if (!me) return emit({ event: 'login_fail' });
        return emit({ event: 'buddy_list_ready', buddies: otList(me) });
      }
      default:
        if (d.event === 'end' || d.event === 'disconnect') track(d);
        relay(socket, 'open_talk_event', d);
    }
  }

  io.on('connection', (socket) => {
    socket.emit('chat_event', { event: 'sign_in_invite' });
    const safe = (fn) => (d) => { try { if (d && typeof d === 'object') fn(socket, d); } catch (e) { console.error(e); } };
    // handled as each packet arrives (onAny): socket.io drops events still being dispatched when the client
    // disconnects, such as the "end" the call screen sends just before it closes its socket
    const handlers = { call_init_request: safe(onCallInit), call_event: safe(onCallEvent), open_talk_event: safe(onOtEvent) };
    socket.onAny((name, d) => handlers[name] && handlers[name](d));
    socket.on('disconnect', () => {
      const id = socket.data.otUser;
      if (!id || otSockets().some((s) => s.data.otUser === id)) return;
      for (const s of otSockets()) s.emit('open_talk_event', { event: 'buddy_exit', userId: id });
    });
  });
  return io;
};
