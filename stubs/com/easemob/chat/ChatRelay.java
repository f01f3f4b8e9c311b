/*
 * Stand-in for the Easemob chat cloud (the service behind com.easemob.*), which can't be had here:
 * an in-process relay. It knows the chat accounts the backend stand-in issued (through the
 * AccountDirectory the backend sets; EMChatManager.login accepts only those), hands each message
 * to its receiver's signed-in client or holds it until that user signs in, "uploads" message
 * files to a folder of its own, passes delivery and read acks back to senders, and passes call
 * states between the two sides of a call. A test can act as any other user: post messages
 * (message/post, postCmd), take and read what was sent to a user (fetch, messagesTo),
 * ack, call and answer, and cut a user's connection and give it back (dropConnection,
 * restoreConnection).
 */
package com.easemob.chat;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ChatRelay {

    /** A signed-in device, as the relay sees it (EMChatManager). */
    interface Client {
        void deliver(EMMessage message);

        void deliveryAck(String msgId);

        void readAck(String msgId);

        void incomingCall(String from, String type);

        void callStateChanged(String peer, EMCallStateChangeListener.CallState state,
                EMCallStateChangeListener.CallError error);

        void kicked(int errorCode);

        void connectionLost();

        void connectionRestored();
    }

    /** One call between two users; status is ringing, accepted, rejected, busy or ended. */
    private static class Call {
        final String caller;
        final String callee;
        final String type;
        String status = "ringing";

        Call(String caller, String callee, String type) {
            this.caller = caller;
            this.callee = callee;
            this.type = type;
        }

        String peerOf(String user) {
            return user.equals(caller) ? callee : caller;
        }
    }

    private static final ChatRelay INSTANCE = new ChatRelay();

    private final Map<String, String> accounts = new HashMap<String, String>();
    private AccountDirectory directory;
    private final Map<String, Client> online = new HashMap<String, Client>();
    /** Signed-in devices whose connection is down, by user. */
    private final Map<String, Client> offline = new HashMap<String, Client>();
    private final Map<String, List<EMMessage>> held = new HashMap<String, List<EMMessage>>();
    /** Every message the relay passed on, as its receiver got it. */
    private final List<EMMessage> log = new ArrayList<EMMessage>();
    private final Map<String, Call> calls = new HashMap<String, Call>();
    private final List<Call> callLog = new ArrayList<Call>();
    private final File storage = new File(System.getProperty("java.io.tmpdir"), "chat-relay");

    public static ChatRelay getInstance() {
        return INSTANCE;
    }

    private ChatRelay() {
    }

    // ---- accounts

    /** Where the relay finds the chat accounts the backend issued: a user name's password, or null. */
    public interface AccountDirectory {
        String passwordOf(String username);
    }

    /** Takes the accounts the backend (or a test) names as accounts of the relay's own. */
    public synchronized void setAccountDirectory(AccountDirectory directory) {
        this.directory = directory;
    }

    /** An account of the relay's own, beside the directory's (a test's user, say). */
    public synchronized void registerAccount(String username, String password) {
        accounts.put(username, password);
    }

    public boolean hasAccount(String username) {
        return passwordOf(username) != null;
    }

    private String passwordOf(String username) {
        AccountDirectory source;
        synchronized (this) {
            String password = accounts.get(username);
            if (password != null) {
                return password;
            }
            source = directory;
        }
        return source == null || username == null ? null : source.passwordOf(username);
    }

    /** As if username signed in on another device: the client signed in here is pushed out. */
    public void signInElsewhere(String username) {
        Client client;
        synchronized (this) {
            client = online.remove(username);
        }
        if (client != null) {
            client.kicked(com.easemob.EMError.CONNECTION_CONFLICT);
        }
    }

    /** As if username's device lost its network: it stays signed in; messages to it are held. */
    public void dropConnection(String username) {
        Client client;
        synchronized (this) {
            client = online.remove(username);
            if (client != null) {
                offline.put(username, client);
            }
        }
        if (client != null) {
            client.connectionLost();
        }
    }

    /** username's device has its network back: it connects again and gets what was held. */
    public void restoreConnection(String username) {
        Client client;
        synchronized (this) {
            client = offline.remove(username);
        }
        if (client != null) {
            client.connectionRestored();
        }
    }

    boolean authenticate(String username, String password) {
        return password != null && password.equals(passwordOf(username));
    }

    /** Signs client in as username; answers the messages held for it meanwhile, oldest first. */
    synchronized List<EMMessage> connect(String username, Client client) {
        online.put(username, client);
        List<EMMessage> messages = held.remove(username);
        return messages == null ? new ArrayList<EMMessage>() : messages;
    }

    synchronized void disconnect(String username, Client client) {
        if (online.get(username) == client) {
            online.remove(username);
        }
    }

    // ---- messages

    /** A new message from one user to another, for a test to fill (addBody, setAttribute) and post. */
    public static EMMessage message(EMMessage.Type type, String from, String to) {
        EMMessage message = new EMMessage(type);
        message.msgId = UUID.randomUUID().toString();
        message.from = from;
        message.to = to;
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    /** A command message; attribute (if named) carries value, as the app's commands do. */
    public EMMessage postCmd(String from, String to, String action, String attribute, JSONObject value) {
        EMMessage message = message(EMMessage.Type.CMD, from, to);
        message.addBody(new CmdMessageBody(action));
        if (attribute != null) {
            message.setAttribute(attribute, value);
        }
        post(message);
        return message;
    }

    /**
     * Passes message on to its receiver: its file (if any) is uploaded first, then the receiver's
     * signed-in client gets a copy, or the copy is held until the receiver signs in. The sender's
     * client, if signed in, gets the delivery ack.
     */
    public void post(EMMessage message) {
        if (message.body instanceof FileMessageBody) {
            upload(message);
        }
        EMMessage copy = message.copyForReceiver();
        Client receiver;
        Client sender;
        synchronized (this) {
            log.add(copy);
            receiver = online.get(copy.to);
            sender = online.get(copy.from);
            if (receiver == null) {
                List<EMMessage> box = held.get(copy.to);
                if (box == null) {
                    box = new ArrayList<EMMessage>();
                    held.put(copy.to, box);
                }
                box.add(copy);
            }
        }
        if (receiver != null) {
            receiver.deliver(copy);
            if (sender != null) {
                sender.deliveryAck(copy.msgId);
            }
        }
    }

    /**
     * Hands over the messages held for username, as its device would take them on signing in
     * (a test acting as that user); their senders get the delivery acks.
     */
    public List<EMMessage> fetch(String username) {
        List<EMMessage> messages;
        synchronized (this) {
            messages = held.remove(username);
        }
        if (messages == null) {
            return new ArrayList<EMMessage>();
        }
        for (EMMessage m : messages) {
            Client sender;
            synchronized (this) {
                sender = online.get(m.from);
            }
            if (sender != null) {
                sender.deliveryAck(m.msgId);
            }
        }
        return messages;
    }

    /** Every message passed to username, oldest first, as the receiver got it. */
    public synchronized List<EMMessage> messagesTo(String username) {
        List<EMMessage> out = new ArrayList<EMMessage>();
        for (EMMessage m : log) {
            if (username.equals(m.to)) {
                out.add(m);
            }
        }
        return out;
    }

    /** reader has read message msgId, which sender sent: the sender's client is told. */
    public void ackRead(String reader, String sender, String msgId) {
        Client client;
        synchronized (this) {
            for (EMMessage m : log) {
                if (m.msgId.equals(msgId) && reader.equals(m.to)) {
                    m.isAcked = true;
                }
            }
            client = online.get(sender);
        }
        if (client != null) {
            client.readAck(msgId);
        }
    }

    private void upload(EMMessage message) {
        FileMessageBody body = (FileMessageBody) message.body;
        String secret = UUID.randomUUID().toString().replace("-", "");
        File dir = new File(storage, secret);
        dir.mkdirs();
        body.remoteUrl = copy(body.localUrl, dir, secret + "_");
        body.secret = secret;
        if (body instanceof ImageMessageBody) {
            ((ImageMessageBody) body).thumbnailUrl = body.remoteUrl;
        } else if (body instanceof VideoMessageBody) {
            VideoMessageBody video = (VideoMessageBody) body;
            video.thumbnailUrl = copy(video.localThumb, dir, "th" + secret + "_");
        }
        message.progress = 100;
    }

    /** Copies path into dir, its name with prefix in front; answers the copy's path, or null. */
    static String copy(String path, File dir, String prefix) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        File source = new File(path);
        File target = new File(dir, prefix + source.getName());
        dir.mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return target.getAbsolutePath();
    }

    // ---- calls

    /**
     * from calls to (type "video" or "voice"); the callee's client, if signed in, is told.
     * Answers "ringing", "busy" (the callee is in a call already) or "unknown" (to has no account).
     */
    public String call(String from, String to, String type) {
        if (!hasAccount(to)) {
            return "unknown";
        }
        Client callee;
        synchronized (this) {
            Call call = new Call(from, to, type);
            callLog.add(call);
            if (calls.containsKey(to)) {
                call.status = "busy";
                return call.status;
            }
            calls.put(from, call);
            calls.put(to, call);
            callee = online.get(to);
        }
        if (callee != null) {
            callee.incomingCall(from, type);
        }
        return "ringing";
    }

    /** user answers the call ringing for it. */
    public void answerCall(String user) {
        tell(user, "accepted", EMCallStateChangeListener.CallState.ACCEPTED,
                EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    /** user turns down the call ringing for it. */
    public void rejectCall(String user) {
        tell(user, "rejected", EMCallStateChangeListener.CallState.DISCONNNECTED,
                EMCallStateChangeListener.CallError.REJECTED);
    }

    /** user hangs up its call. */
    public void endCall(String user) {
        tell(user, "ended", EMCallStateChangeListener.CallState.DISCONNNECTED,
                EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    /** The status of user's current or last call (ringing, accepted, rejected, busy, ended), or null. */
    public synchronized String callStatus(String user) {
        for (int i = callLog.size() - 1; i >= 0; i--) {
            Call call = callLog.get(i);
            if (user.equals(call.caller) || user.equals(call.callee)) {
                return call.status;
            }
        }
        return null;
    }

    private void tell(String user, String status, EMCallStateChangeListener.CallState state,
            EMCallStateChangeListener.CallError error) {
        Client peer;
        String peerName;
        synchronized (this) {
            Call call = calls.get(user);
            if (call == null) {
                return;
            }
            call.status = status;
            peerName = call.peerOf(user);
            if (state == EMCallStateChangeListener.CallState.DISCONNNECTED) {
                calls.remove(call.caller);
                calls.remove(call.callee);
            }
            peer = online.get(peerName);
        }
        if (peer != null) {
            peer.callStateChanged(user, state, error);
        }
    }

    /** Forgets every account, message and call (between tests). */
    public synchronized void reset() {
        accounts.clear();
        directory = null;
        online.clear();
        offline.clear();
        held.clear();
        log.clear();
        calls.clear();
        callLog.clear();
    }
}
