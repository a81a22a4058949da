/*
 * Wraps one shared Smack XMPP connection for the app. The static getInstance(Context, String, int)
 * must run first, because it stores the context, server name and port that the constructor and the
 * lazily built connection read. Account names join the app key from the manifest meta-data to the
 * user name, and login, createAccount and createChat all use that form. login, createAccount,
 * sendF and disconnect do their network work on new threads, and most results are posted with
 * runOnUiThread, so the stored context has to be an Activity. Custom zhuanjie packets and files
 * accepted by incomeFile are passed on as broadcast Intents carrying the constants below.
 */
package com.callatro.elinksmack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.bytestreams.ibb.provider.CloseIQProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.OpenIQProvider;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;

public class ChatManager {

    private final static String TAG = "SMACK";
    private final static String RESOURCE = "Android";

    /**
     * Shared by all callers; getConnection builds it lazily and disconnect sets it back to null,
     * so the next call builds a fresh one.
     */
    private static XMPPConnection connection;
    private static ChatManager instance;
    /**
     * Captured only on the first getInstance(Context, ...) call; later calls keep the first
     * context.
     */
    private static Context context;

    /**
     * Overwritten on every getInstance(Context, ...) call; port is read only when a connection is
     * built, while serviceName is also read by createChat on each call, so a new port takes effect
     * only after disconnect.
     */
    private static String serviceName = "";
    private static int port = -1;

    // ensure the reconnection manager is loaded
    static {
        // Class.forName runs that class's static initializer before any connection here exists; a
        // failure is only printed and loading of this class goes on.
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception ex) {
            // problem loading reconnection manager
            ex.printStackTrace();
        }
    }

    /**
     * Action of the broadcast for files received in incomeFile; MESSAGE holds the same string.
     */
    public static final String ACTION = "cn.callatro.message";
    /**
     * Action of the broadcast for JSON from a ZhuanJiePacket, with the text under DESC.
     */
    public static final String ACTION_ZJ = "cn.callatro.zhuanjie";
    public static final String MESSAGE = "cn.callatro.message";
    public static final String DESC = "desc";
    public static final String MIMETYPE = "mimetype";
    public static final String FILENAME = "file_name";
    public static final String FROM = "cn.callatro.from";
    public static final String FROM_ = "from";
    public static final String FILE = "file";
    /**
     * Reads the app key from the manifest meta-data entry IM_KEY through the static context, so it
     * depends on getInstance(Context, ...) having set that context first. If the package lookup
     * fails the key becomes temp, and every account name built later carries that prefix.
     */
    public ChatManager() {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("IM_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            key = "temp";
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance and stores the context only once, but updates server name and port on
     * every call. For example, a second call with a new port returns the same object, and that
     * port is used when the connection is next built.
     */
    public static ChatManager getInstance(Context con, String openfire,
                                          int portNum) {
        serviceName = openfire;
        port = portNum;
        if (instance == null) {
            context = con;
            instance = new ChatManager();
        }

        return instance;
    }

    /**
     * Returns null until getInstance(Context, String, int) has run.
     */
    public static ChatManager getInstance() {

        return instance;
    }


    /**
     * Prefix of every account name; set once by the constructor.
     */
    private String key;

    /**
     * Set by login before the attempt, so it holds the last password tried, even if that login
     * failed.
     */
    private String password;

    /**
     * The single listener this class keeps on Smack's chat manager; createChat swaps it on each
     * call.
     */
    private ChatManagerListener chatListener;

    /**
     * String.valueOf turns a null key into the text null, and the whole result is lower-cased,
     * e.g. key App1 and user Bob give app1_bob.
     */
    private String generateOpenfireName(String username) {
        return new StringBuilder(String.valueOf(key)).append("_").append(username)
                .toString().toLowerCase();
    }

    /**
     * Returns the connection's user JID; getConnection may build or connect first.
     */
    public String getAppName() {
        return getConnection().getUser();
    }

    public String getKey() {
        return key;
    }

    /**
     * parseName keeps the part before @, and then everything after the first underscore is
     * returned: app1_bob@host/Android gives app1_bob, then bob. With no underscore, indexOf gives
     * -1, so the whole name is kept.
     */
    public String getUserName() {
        String ret = StringUtils.parseName(getConnection()
                .getUser());
        return ret.substring(ret.indexOf("_") + 1, ret.length());
    }

    public String getPassword() {
        return password;

    }

    /**
     * Neither builds nor connects, unlike the methods that go through getConnection.
     */
    public boolean isConnect() {
        return connection != null && connection.isConnected();
    }

    /**
     * Synchronized on the instance, the same lock disconnect takes, so building and tearing down
     * do not interleave. The object is built once and reused, but a connect is tried on every call
     * while disconnected. Failures are only printed and the unconnected object is still returned,
     * so callers meet the error when they use it.
     */
    private synchronized XMPPConnection getConnection() {
        if (connection == null) {
            // Parsers are registered before the connection is created and starts reading, so
            // file-transfer and zhuanjie IQs are parsed into their classes.
            addProvider();
            ConnectionConfiguration config = new ConnectionConfiguration(
                    serviceName, port);
            config.setDebuggerEnabled(false);
            // With SASL off, login takes the non-SASL path, and security mode disabled turns off
            // TLS on the stream.
            config.setSASLAuthenticationEnabled(false);

            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            config.setSendPresence(true);
            config.setServiceName(serviceName);
            config.setReconnectionAllowed(true);
            // Static setting: every Roster created afterwards accepts all subscription requests
            // automatically.
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);


            connection = new XMPPConnection(config);
            // The filter below lets only ZhuanJiePackets reach this listener, and their JSON is
            // rebroadcast under ACTION_ZJ, posted on the UI thread.
            connection.addPacketListener(new PacketListener() {

                @Override
                public void processPacket(Packet packet) {
                    if (packet instanceof ZhuanJiePacket) {
                        final String json = ((ZhuanJiePacket) packet).getJson();
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                context.sendBroadcast(new Intent(ACTION_ZJ).putExtra(DESC,
                                        json));
                            }
                        });
                    }

                }
            }, new PacketFilter() {

                @Override
                public boolean accept(Packet packet) {
                    return packet instanceof ZhuanJiePacket;
                }
            });
            connection.addPacketSendingListener(new PacketListener() {

                @Override
                public void processPacket(Packet packet) {
                }
            }, new PacketFilter() {

                @Override
                public boolean accept(Packet packet) {
                    return true;
                }
            });
        }

        if (!connection.isConnected())
            try {
                // connect throws when the server cannot be reached; the connection listener is
                // added only after connect succeeded.
                connection.connect();
                if (connection.isConnected()) {
                    connection.addConnectionListener(new ViConnectionListener());
                }
            } catch (XMPPException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        return connection;
    }

    /**
     * May build and connect first, on the caller's thread.
     */
    public void sendPacket(Packet packet) {
        getConnection().sendPacket(packet);
    }

    /**
     * Always reports error code 1 with the given text on the UI thread; a null callback is
     * skipped.
     */
    private void postError(final Callback callback, final String msg) {
        if (callback != null)
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    callback.onError(1, msg);
                }
            });
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, so a name like ../x cannot
     * pass as inside. The separator is appended first, so /data/files2/a does not pass for folder
     * /data/files. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Registers parsers by element name and namespace: stream initiation, service discovery,
     * SOCKS5 bytestreams and in-band bytestreams serve Smack's file transfer, and the last entry
     * maps the zhuanjie element to ZhuanJieProvider.
     */
    private void addProvider() {
        ProviderManager pm = ProviderManager.getInstance();
        pm.addIQProvider("si", "http://jabber.org/protocol/si",
                new StreamInitiationProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
                new DiscoverItemsProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
                new BytestreamsProvider());

        pm.addIQProvider("close", "http://jabber.org/protocol/ibb",
                new CloseIQProvider());
        pm.addIQProvider("data", "http://jabber.org/protocol/ibb",
                new DataPacketProvider());
        pm.addIQProvider("open", "http://jabber.org/protocol/ibb",
                new OpenIQProvider());

        // In-band data can also arrive as a packet extension, so the same parser is registered for
        // that path too.
        pm.addExtensionProvider("data", "http://jabber.org/protocol/ibb",
                new DataPacketProvider());

        pm.addIQProvider("zhuanjie", "zhuanjie", new ZhuanJieProvider());

    }

    /**
     * Needs a non-null callback and an Activity context; it runs on a new thread. The password is
     * stored before the attempt. On success, incomeFile registers the file listener and then
     * onSuccess is posted.
     */
    public void login(final String username, final String password,
                      final Callback callback) {
        new Thread(new Runnable() {

            public void run() {
                try {
                    ChatManager.this.password = password;
                    getConnection().login(generateOpenfireName(username),
                            password, RESOURCE);
                    // Reached only after a successful login; the already-logged-in path below does
                    // not register a file listener.
                    incomeFile();
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final XMPPException e) {
                    String errmsg = e.getLocalizedMessage();
                    // An already-logged-in error counts as success, so a second login still
                    // reports onSuccess.
                    if (errmsg != null
                            && errmsg.contains("Already logged in to server")) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                callback.onError(1, e.getMessage());
                            }
                        });
                    }
                } catch (final IllegalStateException exception) {
                    // Smack's login throws this when the connection is not connected, e.g. after
                    // connect failed in getConnection.
                    exception.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onError(1, exception.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Registers the prefixed, lower-cased name on the server without logging in.
     */
    public void createAccount(final String username, final String password,
                              final Callback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    AccountManager accountManager = getConnection()
                            .getAccountManager();
                    accountManager.createAccount(
                            generateOpenfireName(username), password);
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final XMPPException e) {

                    // A conflict error means the name already exists, and it is reported as
                    // success, so creating an existing user still reaches onSuccess.
                    if (e.getXMPPError() != null
                            && e.getXMPPError()
                            .getCondition()
                            .equals(XMPPError.Condition.conflict.toString())) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });

                    } else {
                        e.printStackTrace();
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                callback.onError(1, e.getMessage());

                            }
                        });
                    }

                } catch (final IllegalStateException exception) {
                    exception.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onError(1, exception.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns at once. The disconnect and the null reset happen on a new thread under the same
     * lock as getConnection, so a later call builds a new connection with the current server name
     * and port.
     */
    public void disconnect() {
        new Thread(new Runnable() {

            public void run() {
                synchronized (ChatManager.this) {
                    if (connection != null)
                        connection.disconnect();
                    connection = null;
                }
            }
        }).start();
    }

    /**
     * Builds the peer JID as generateOpenfireName does, then adds the server name and an optional
     * resource. For example, key app1, user Bob and resource Android give app1_bob@host/Android,
     * while an empty or null resource gives the bare app1_bob@host.
     */
    public Chat createChat(String userid, String resource,
                           MessageListener chatMessageListener) {
        String host = TextUtils.isEmpty(resource) ? (key + "_" + userid)
                .toLowerCase() + "@" + serviceName : (key + "_" + userid).toLowerCase()
                + "@" + serviceName + "/" + resource;
        return createChat(host, chatMessageListener);
    }

    /**
     * Takes a full or bare JID. Only one chat listener is kept, and each call replaces the
     * previous one, so chats opened by other users get the message listener of the latest call.
     * Locally created chats are skipped there because createChat already attaches the listener to
     * them.
     */
    public Chat createChat(String userid,
                           final MessageListener chatMessageListener) {
        org.jivesoftware.smack.ChatManager chatManager = getConnection()
                .getChatManager();
        if (chatListener != null)
            chatManager.removeChatListener(chatListener);
        chatListener = new ChatManagerListener() {

            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                if (!createdLocally)
                    chat.addMessageListener(chatMessageListener);
            }
        };
        chatManager.addChatListener(chatListener);
        Chat chat = chatManager.createChat(userid, chatMessageListener);
        return chat;
    }

    /**
     * Sends to a full JID on a new thread and polls the transfer once a second. onProgress is
     * called on that worker thread, while success and errors are posted to the UI thread.
     */
    public void sendF(final String fullJID, final File file,
                      final String description, final Callback callback) {
        new Thread(new Runnable() {

            public void run() {
                FileTransferManager manager = new FileTransferManager(
                        getConnection());
                OutgoingFileTransfer transfer = manager
                        .createOutgoingFileTransfer(fullJID);
                try {
                    transfer.sendFile(file, description);

                    // Loops until the transfer is done with progress exactly 1.0, or a terminal
                    // status below breaks out. For example, progress 0.42 while in_progress is
                    // reported as 42.
                    while (!transfer.isDone()
                            || transfer.getProgress() != 1.0000) {
                        Log.e("file wile out", transfer.getStatus() + "");
                        if (transfer.getStatus().equals(
                                FileTransfer.Status.in_progress)) {
                            if (callback != null)
                                callback.onProgress(
                                        (int) (transfer.getProgress() * 100),
                                        "");
                        } else if (transfer.getStatus().equals(
                                FileTransfer.Status.error)
                                || transfer.getStatus().equals(
                                FileTransfer.Status.complete)
                                || transfer.getStatus().equals(
                                FileTransfer.Status.refused)
                                || transfer.getStatus().equals(
                                FileTransfer.Status.cancelled)) {
                            // Refused is treated as terminal on the sending side; the receiving
                            // loop in incomeFile does not check it.
                            break;
                        }
                        Thread.sleep(1000);
                    }

                    // Only complete counts as success; any other final status goes to postError
                    // with the status name as the message.
                    if (callback != null
                            && transfer.getStatus().equals(
                            FileTransfer.Status.complete))
                        ((Activity) context).runOnUiThread(new Runnable() {

                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    else
                        postError(callback, String.valueOf(transfer.getStatus()));

                } catch (XMPPException e) {
                    e.printStackTrace();
                    postError(callback, e.getMessage());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    postError(callback, e.getMessage());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    postError(callback, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Registers a listener that accepts every incoming file request automatically and handles each
     * one on its own thread. Files are written into PathUtil's folder; when that folder is null or
     * missing, nothing is received and nothing is reported. login calls this after each successful
     * login.
     */
    public void incomeFile() {
        FileTransferManager manager = new FileTransferManager(getConnection());
        FileTransferListener transferListener = new FileTransferListener() {

            @Override
            public void fileTransferRequest(final FileTransferRequest request) {
                new Thread(new Runnable() {

                    public void run() {

                        IncomingFileTransfer transfer = request.accept();
                        final String from = request.getRequestor();
                        final String description = request.getDescription();
                        // Guessed from the file name's extension; it may be null for an unknown
                        // extension.
                        final String mimetype = URLConnection
                                .guessContentTypeFromName(request.getFileName());
                        try {

                            File files = PathUtil.getInstance().getFilePath();

                            if (files != null && files.exists()) {
                                final File file = new File(
                                        files.getAbsoluteFile(),
                                        transfer.getFileName());
                                // The sender chooses the file name, so a name that resolves
                                // outside the folder is dropped without receiving anything.
                                if (!isInsideFolder(files.getAbsoluteFile(), file)) {
                                    return;
                                }
                                transfer.recieveFile(file);
                                while (!transfer.isDone()
                                        || transfer.getProgress() != 1.0000) {
                                    Log.e("file while input",
                                            transfer.getStatus() + "");
                                    if (transfer.getStatus().equals(
                                            FileTransfer.Status.in_progress)) {
                                        // still receiving, keep waiting
                                    } else if (transfer.getStatus().equals(
                                            FileTransfer.Status.error)
                                            || transfer.getStatus().equals(
                                            FileTransfer.Status.complete)
                                            || transfer.getStatus().equals(
                                            FileTransfer.Status.cancelled)) {
                                        break;
                                    }
                                    Thread.sleep(1000);
                                }

                                // The broadcast carries the description, MIME type, file name,
                                // sender JID and absolute path. It is sent only when the transfer
                                // completed and the file is on disk.
                                if (transfer.getStatus() == FileTransfer.Status.complete
                                        && file.exists())
                                    ((Activity) context)
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    context.sendBroadcast(new Intent(
                                                            ACTION)
                                                            .putExtra(
                                                                    DESC,
                                                                    description)
                                                            .putExtra(MIMETYPE,
                                                                    mimetype)
                                                            .putExtra(
                                                                    FILENAME,
                                                                    file.getName())
                                                            .putExtra(FROM_, from)
                                                            .putExtra(
                                                                    FILE,
                                                                    file.getAbsolutePath()
                                                                            .toString()));

                                                }
                                            });
                            }

                        } catch (XMPPException e) {
                            // Failures are only printed, and no broadcast is sent.
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        };
        manager.addFileTransferListener(transferListener);
    }
}
