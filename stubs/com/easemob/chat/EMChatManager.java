/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): the chat client of this device. It signs in
 * to ChatRelay with an account the backend stand-in issued, keeps each signed-in user's
 * conversations (in memory, for the life of the process), sends messages through the relay with
 * status and callbacks, receives messages, acks and call states from it, and hands events to the
 * registered listeners on the main thread. Calls are a plain stand-in (states only, no media).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager implements ChatRelay.Client {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ChatRelay relay = ChatRelay.getInstance();

    private Context appContext;
    private String currentUser;
    private boolean connected;
    private boolean appInited;
    /** Each user's conversations, by the other user's name (or group id). */
    private final Map<String, Hashtable<String, EMConversation>> stores = new HashMap<String, Hashtable<String, EMConversation>>();
    private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    /** Messages that arrived while signed out, handed over once the app is inited. */
    private final List<EMMessage> offlineMessages = new ArrayList<EMMessage>();

    private final Map<EMEventListener, Set<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private final List<EMCallStateChangeListener> callListeners = new ArrayList<EMCallStateChangeListener>();

    private String callPeer;
    private boolean callIncoming;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    private EMChatManager() {
    }

    /**
     * Starts the SDK for the app process: the listeners of an earlier start (a test's earlier
     * app) are dropped; the signed-in user and the stored conversations stay.
     */
    synchronized void init(Context context) {
        appContext = context;
        listeners.clear();
        connectionListeners.clear();
        callListeners.clear();
        callPeer = null;
        appInited = false;
    }

    synchronized String getCurrentUser() {
        return currentUser;
    }

    // ---- connection

    /**
     * Signs in, as the SDK does, after the caller has returned (on the main thread here): then
     * onSuccess, or onError(EMError.INVALID_PASSWORD_USERNAME, ...) unless the relay knows the account.
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        // Sign-in completes on the main thread here, through the relay's account list, with no
        // network. The real SDK contacts the chat server and calls the EMCallBack on one of its
        // own worker threads, so app code written for it switches to the UI thread itself.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                signIn(username, password, callback);
            }
        });
    }

    private void signIn(String username, String password, EMCallBack callback) {
        if (!relay.authenticate(username, password)) {
            callback.onError(EMError.INVALID_PASSWORD_USERNAME, "invalid user or password");
            return;
        }
        List<EMMessage> held;
        synchronized (this) {
            if (currentUser != null) {
                relay.disconnect(currentUser, this);
            }
            currentUser = username;
            conversations = stores.get(username);
            if (conversations == null) {
                conversations = new Hashtable<String, EMConversation>();
                stores.put(username, conversations);
            }
            for (EMConversation conversation : conversations.values()) {
                conversation.loadLatestPage();
            }
            if (appContext != null) {
                PathUtil.getInstance().initDirs(username, appContext);
            }
            held = relay.connect(username, this);
            connected = true;
        }
        for (EMMessage message : held) {
            receive(message, true);
        }
        for (EMConnectionListener listener : connectionListeners()) {
            listener.onConnected();
        }
        callback.onSuccess();
        handOverOfflineMessages();
    }

    /** Signs out; the user's conversations stay for the next sign-in. */
    public void logout() {
        synchronized (this) {
            if (currentUser != null) {
                relay.disconnect(currentUser, this);
            }
            currentUser = null;
            connected = false;
            conversations = new Hashtable<String, EMConversation>();
            offlineMessages.clear();
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    private synchronized List<EMConnectionListener> connectionListeners() {
        return new ArrayList<EMConnectionListener>(connectionListeners);
    }

    synchronized void onAppInited() {
        appInited = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handOverOfflineMessages();
            }
        });
    }

    private void handOverOfflineMessages() {
        List<EMMessage> messages;
        synchronized (this) {
            if (!appInited || offlineMessages.isEmpty()) {
                return;
            }
            messages = new ArrayList<EMMessage>(offlineMessages);
            offlineMessages.clear();
        }
        fire(EMNotifierEvent.Event.EventOfflineMessage, messages);
    }

    @Override
    public void connectionLost() {
        synchronized (this) {
            connected = false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners()) {
                    listener.onDisconnected(EMError.NOT_CONNECTED);
                }
            }
        });
    }

    @Override
    public void connectionRestored() {
        final List<EMMessage> held;
        synchronized (this) {
            if (currentUser == null) {
                return;
            }
            held = relay.connect(currentUser, this);
            connected = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EMMessage message : held) {
                    receive(message, true);
                }
                for (EMConnectionListener listener : connectionListeners()) {
                    listener.onConnected();
                }
                handOverOfflineMessages();
            }
        });
    }

    @Override
    public void kicked(final int errorCode) {
        synchronized (this) {
            connected = false;
            currentUser = null;
            conversations = new Hashtable<String, EMConversation>();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners()) {
                    listener.onDisconnected(errorCode);
                }
            }
        });
    }

    // ---- conversations

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, false);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Loads each conversation's latest page that isn't loaded yet. */
    public synchronized void loadAllConversations() {
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getMsgCount() == 0) {
                conversation.loadLatestPage();
            }
        }
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<String, EMConversation>(conversations);
    }

    public boolean deleteConversation(String username) {
        return deleteConversation(username, false);
    }

    /**
     * Deletes all the conversation's messages. The emptied conversation stays the one an open
     * chat writes to; conversation lists leave out empty ones.
     */
    public synchronized boolean deleteConversation(String username, boolean isGroup) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        return true;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    // ---- listeners

    public synchronized void registerEventListener(EMEventListener listener) {
        listeners.put(listener, EnumSet.allOf(EMNotifierEvent.Event.class));
    }

    /** Registers listener for these events only (a second registration replaces the first). */
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        listeners.put(listener, EnumSet.copyOf(Arrays.asList(events)));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** Hands the event to every listener registered for it (call on the main thread). */
    private void fire(EMNotifierEvent.Event event, Object data) {
        List<EMEventListener> targets = new ArrayList<EMEventListener>();
        synchronized (this) {
            for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> e : listeners.entrySet()) {
                if (e.getValue().contains(event)) {
                    targets.add(e.getKey());
                }
            }
        }
        for (EMEventListener listener : targets) {
            listener.onEvent(new EMNotifierEvent(event, data));
        }
    }

    // ---- sending

    /** Sends message now; throws when signed out. */
    public void sendMessage(EMMessage message) throws EaseMobException {
        // The blocking send returns at once in this stub, because the relay hands the message over
        // in the same call. The real SDK's blocking send waits on the network and must not be
        // called on the main thread.
        if (!isConnected()) {
            message.status = EMMessage.Status.FAIL;
            throw new EaseMobException(EMError.NOT_CONNECTED, "not connected");
        }
        message.status = EMMessage.Status.INPROGRESS;
        relay.post(message);
        message.status = EMMessage.Status.SUCCESS;
    }

    /**
     * Sends message: its status is INPROGRESS at once, then (on the main thread) SUCCESS with
     * onSuccess, or FAIL with onError when signed out or its file is gone.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        message.status = EMMessage.Status.INPROGRESS;
        message.progress = 0;
        // This stub reports progress once, as onProgress(100, null), and calls onSuccess on the
        // main thread. The real SDK uploads any attached file to the server, reports progress in
        // steps while it does so, and runs the callback on a background thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    message.status = EMMessage.Status.FAIL;
                    callback.onError(EMError.NOT_CONNECTED, "not connected");
                    return;
                }
                if (message.body instanceof FileMessageBody) {
                    String path = ((FileMessageBody) message.body).localUrl;
                    if (path == null || !new File(path).isFile()) {
                        message.status = EMMessage.Status.FAIL;
                        callback.onError(EMError.NOT_CONNECTED, "file not found: " + path);
                        return;
                    }
                }
                relay.post(message);
                message.progress = 100;
                message.status = EMMessage.Status.SUCCESS;
                callback.onProgress(100, null);
                callback.onSuccess();
            }
        });
    }

    /** A message marked silent (boolean attribute "silent") raises no notification. */
    public boolean isSlientMessage(EMMessage message) {
        return message.getBooleanAttribute("silent", false);
    }

    public void setMessageListened(EMMessage message) {
        message.listened = true;
    }

    /** Tells from (the sender) that its message msgId has been read here. */
    public void ackMessageRead(String from, String msgId) throws EaseMobException {
        String me = getCurrentUser();
        if (me == null) {
            throw new EaseMobException(EMError.NOT_CONNECTED, "not connected");
        }
        relay.ackRead(me, from, msgId);
    }

    // ---- receiving (ChatRelay.Client)

    @Override
    public void deliver(final EMMessage message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                receive(message, false);
            }
        });
    }

    private void receive(EMMessage message, boolean offline) {
        if (message.body instanceof FileMessageBody) {
            download(message);
        }
        if (message.type == EMMessage.Type.CMD) {
            fire(EMNotifierEvent.Event.EventNewCMDMessage, message);
            return;
        }
        synchronized (this) {
            String peer = message.chatType == EMMessage.ChatType.GroupChat ? message.to : message.from;
            getConversation(peer).addMessage(message);
            if (offline) {
                offlineMessages.add(message);
            }
        }
        if (!offline) {
            fire(EMNotifierEvent.Event.EventNewMessage, message);
        }
    }

    /** Copies a received message's file from the relay into this user's folders. */
    private void download(EMMessage message) {
        FileMessageBody body = (FileMessageBody) message.body;
        PathUtil paths = PathUtil.getInstance();
        File dir = message.type == EMMessage.Type.VOICE ? paths.getVoicePath()
                : message.type == EMMessage.Type.VIDEO ? paths.getVideoPath() : paths.getImagePath();
        body.localUrl = ChatRelay.copy(body.remoteUrl, dir, "");
        if (body instanceof VideoMessageBody) {
            VideoMessageBody video = (VideoMessageBody) body;
            video.localThumb = ChatRelay.copy(video.thumbnailUrl, paths.getImagePath(), "");
        }
        message.progress = 100;
        EMCallBack callback;
        synchronized (body) {
            body.downloaded = true;
            callback = body.getDownloadCallback();
        }
        if (callback != null) {
            if (body.localUrl != null) {
                callback.onSuccess();
            } else {
                callback.onError(EMError.NOT_CONNECTED, "download failed");
            }
        }
    }

    @Override
    public void deliveryAck(final String msgId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EMMessage message = findMessage(msgId);
                if (message != null) {
                    message.isDelivered = true;
                    fire(EMNotifierEvent.Event.EventDeliveryAck, message);
                }
            }
        });
    }

    @Override
    public void readAck(final String msgId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EMMessage message = findMessage(msgId);
                if (message != null) {
                    message.isAcked = true;
                    fire(EMNotifierEvent.Event.EventReadAck, message);
                }
            }
        });
    }

    private synchronized EMMessage findMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.find(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    // ---- calls

    public synchronized void addVoiceCallStateChangeListener(EMCallStateChangeListener listener) {
        if (!callListeners.contains(listener)) {
            callListeners.add(listener);
        }
    }

    public synchronized void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        callListeners.remove(listener);
    }

    /** The broadcast action an incoming call is announced with (extras "from" and "type"). */
    public String getIncomingCallBroadcastAction() {
        return appContext.getPackageName() + ".action.incomingcall";
    }

    /** Calls peer: CONNECTING, then CONNECTED while it rings there (or DISCONNNECTED with why not). */
    public void makeVideoCall(String peer) throws EMServiceNotReadyException {
        String me;
        synchronized (this) {
            if (!connected) {
                throw new EMServiceNotReadyException("not connected");
            }
            me = currentUser;
            callPeer = peer;
            callIncoming = false;
        }
        callState(EMCallStateChangeListener.CallState.CONNECTING, EMCallStateChangeListener.CallError.ERROR_NONE);
        String status = relay.call(me, peer, "video");
        if ("ringing".equals(status)) {
            callState(EMCallStateChangeListener.CallState.CONNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
        } else {
            synchronized (this) {
                callPeer = null;
            }
            callState(EMCallStateChangeListener.CallState.DISCONNNECTED, "busy".equals(status)
                    ? EMCallStateChangeListener.CallError.ERROR_BUSY
                    : EMCallStateChangeListener.CallError.ERROR_INAVAILABLE);
        }
    }

    /** Answers the incoming call; throws IllegalStateException when there is none. */
    public void answerCall() {
        String me = incomingCallUser();
        relay.answerCall(me);
        callState(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    /** Turns down the incoming call; throws IllegalStateException when there is none. */
    public void rejectCall() {
        String me = incomingCallUser();
        relay.rejectCall(me);
        synchronized (this) {
            callPeer = null;
        }
        callState(EMCallStateChangeListener.CallState.DISCONNNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    /** Hangs up the current call, if any. */
    public void endCall() {
        String me;
        synchronized (this) {
            if (callPeer == null) {
                return;
            }
            callPeer = null;
            me = currentUser;
        }
        if (me != null) {
            relay.endCall(me);
        }
        callState(EMCallStateChangeListener.CallState.DISCONNNECTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    private synchronized String incomingCallUser() {
        if (callPeer == null || !callIncoming || currentUser == null) {
            throw new IllegalStateException("no incoming call");
        }
        return currentUser;
    }

    @Override
    public void incomingCall(final String from, final String type) {
        synchronized (this) {
            callPeer = from;
            callIncoming = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getIncomingCallBroadcastAction());
                intent.setPackage(appContext.getPackageName());
                intent.putExtra("from", from);
                intent.putExtra("type", type);
                appContext.sendBroadcast(intent);
            }
        });
    }

    @Override
    public void callStateChanged(String peer, EMCallStateChangeListener.CallState state,
            EMCallStateChangeListener.CallError error) {
        synchronized (this) {
            if (!peer.equals(callPeer)) {
                return;
            }
            if (state == EMCallStateChangeListener.CallState.DISCONNNECTED) {
                callPeer = null;
            }
        }
        callState(state, error);
    }

    /** Hands a call state to the call listeners on the main thread. */
    private void callState(final EMCallStateChangeListener.CallState state,
            final EMCallStateChangeListener.CallError error) {
        // Call states here come only from this class and ChatRelay. The real SDK reports them from
        // its own call session threads, not through the main thread's Handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EMCallStateChangeListener> targets;
                synchronized (EMChatManager.this) {
                    targets = new ArrayList<EMCallStateChangeListener>(callListeners);
                }
                for (EMCallStateChangeListener listener : targets) {
                    listener.onCallStateChanged(state, error);
                }
            }
        });
    }
}
