/*
 * Runs one file transfer over its own encrypted socket connection. A setup method records what to
 * send or fetch and picks a TransferMode, setServer supplies the address, and run connects and
 * then blocks until the connection reports that it has closed. Every packet goes to onData, which
 * decrypts it, answers the key and token packets itself, closes the connection on a nonzero error,
 * starts the heartbeat task on a 1003 packet, and otherwise passes the packet to the handler for
 * the current mode. Each handler is a small state machine keyed on the packet's service code.
 * Downloads request metadata, open a local file, acknowledge every chunk and close the file on the
 * final code. Uploads announce the file, send one chunk per server reply from readNextChunk, and
 * close the source on the final code; results reach the app through EventBus posts, Android
 * notifications and shared counters in SessionState.
 */
package com.pelvomex.officemessenger.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import app.util.JsonReader;
import app.util.JsonWriter;
import app.util.LogUtils;
import app.net.Connection;

import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ChatRoomEvent;
import com.pelvomex.officemessenger.projectlib.event.RoomMessageEvent;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.FileDownloadedEvent;
import com.pelvomex.officemessenger.projectlib.event.FileUploadedEvent;
import com.pelvomex.officemessenger.projectlib.event.UploadedKeyEvent;
import com.pelvomex.officemessenger.projectlib.event.LongChatEvent;
import com.pelvomex.officemessenger.projectlib.event.SendResultEvent;
import com.pelvomex.officemessenger.projectlib.event.MessageSendEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.event.StateChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.UploadFinishedEvent;
import com.pelvomex.officemessenger.projectlib.event.UploadProgressEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.fileexplorer.ActivityFileExplorer;

import de.greenrobot.event.EventBus;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.EventExecutorGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

/**
 * One instance carries the state for a single transfer. Setup methods overwrite only the fields
 * their mode needs, and nothing resets the rest, so fileName, progress, the byte counters and the
 * streams keep whatever an earlier setup call on the same instance left in them. For example,
 * downloadFile leaves fileName as it is, and the download handlers fall back to the server's name
 * only when it is empty.
 */
class ScriptRunnable implements Runnable , Connection.Listener{


    /**
     * Selects the handler that onData dispatches to. NONE stays in place until a setup method
     * succeeds, and it makes run return without connecting. DOWNLOAD_FILE is shared by
     * downloadFile and downloadChatFile, and UPLOAD_FILE is shared by uploadFile and
     * uploadStreamFile. DOWNLOAD_RESERVE_FOLDER_FILE is reached by running downloadFolderFile's
     * setup and then overriding the mode.
     */
    private enum TransferMode {
        NONE,
        DOWNLOAD_FILE,
        DOWNLOAD_MEMBER_PROFILETHUMBNAIL,
        DOWNLOAD_MEMBER_PROFILE,
        DOWNLOAD_ROOM_PROFILE,
        DOWNLOAD_FOLDER,
        DOWNLOAD_FOLDER_FILE,
        UPLOAD_LONGCHAT,
        DOWNLOAD_LONGCHAT,
        UPLOAD_FILE,
        UPLOAD_CHATFILE,
        FORWARDING_FILE,
        UPLOAD_MEMBER_PROFILE,
        UPLOAD_ROOM_PROFILE,
        UPLOAD_RESERVE_FILE,
        DOWNLOAD_RESERVE_FILE,
        DOWNLOAD_RESERVE_FOLDER,
        FORWARDING_RESERVE_FILE,
        DOWNLOAD_RESERVE_FOLDER_FILE
    }
    /**
     * Math.random() is in [0, 1), so the product truncates to 0..999 and the id lands in 1..1000.
     * It identifies this instance's single-file notification and is also the request code of the
     * PendingIntents built for it. The folder handlers post under folderNotificationId instead.
     */
    private final int notificationId = (int)(Math.random()*1000.0)+1;
    /**
     * One codec serves the whole connection. Every received packet is decrypted with it, and every
     * outgoing packet is encrypted with encryptBytes, except the key reply to 1000, which uses
     * encryptSessionKey and encryptFramed. The codec is also handed to each AckTask, so heartbeat
     * packets go through the same object.
     */
    private final CryptoHelper packetCodec = new CryptoHelper();
    /**
     * Count of one, counted down only in onClosed. run parks on it after a successful connect, so
     * run returns only once the connection has reported closing or the waiting thread is
     * interrupted.
     */
    private final CountDownLatch doneLatch = new CountDownLatch(1);
    private String tag = ScriptRunnable.class.getName();
    private Connection connection = null;
    private String host = null;
    private int port = 0;
    private boolean showNotification = false;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;
    /**
     * Set by downloadFile, downloadFolderFile, downloadFolder, downloadReserveFile and
     * downloadReserveFolder. onData reads it only for error 512 in DOWNLOAD_FILE or
     * DOWNLOAD_RESERVE_FILE mode. A chat file fetched through downloadChatFile therefore shows no
     * toast unless an earlier call on this instance set the flag.
     */
    private boolean expireNoticeEnabled = false;
    /**
     * Id of the folder-wide notification, supplied by the caller of downloadFolderFile. Files
     * downloaded with the same id post their progress and the final completion notice under it, so
     * the posts replace each other instead of stacking.
     */
    private int folderNotificationId = 0;
    private TransferMode mode = TransferMode.NONE;
    /**
     * Source of upload chunks, owned by this instance once an upload setup method stores it,
     * including streams passed in by the caller. The upload completion and abort branches close it
     * and set it to null. onClosed closes it if it is still set, and run closes it when connect
     * fails.
     */
    private FileInputStream inputStream = null;
    /**
     * Destination of download chunks. Each download handler's metadata branch opens it, and it is
     * closed either on that mode's final code or in onClosed.
     */
    private FileOutputStream outputStream = null;
    /**
     * Holds a directory for downloads, but the full path of the source file for file-based
     * uploads. Download completion branches join it to fileName by plain string concatenation, so
     * it serves as a path prefix there. Uploads pass it unchanged in FileUploadedEvent, or use it
     * as the file to delete after a room profile upload.
     */
    private String localDir = "";
    private String fileName = "";
    private String folderPath = "";
    /**
     * Total size in bytes: the local length for uploads and the server's FileSize for downloads.
     * It is the denominator of every per-file percent, and for uploads readNextChunk stops once
     * uploadedBytes equals it.
     */
    private long fileSize = 0;
    /**
     * Bytes written so far by the single-file and folder-file download handlers. Only the two
     * single-file handlers divide it by fileSize for the notification bar.
     */
    private long transferredBytes = 0;
    /**
     * Last percent reported. It starts at -1, so the first computed value, even 0, differs and
     * triggers an update. Downloads and uploads both write it, and showNetworkError reads it to
     * tell whether a transfer stopped part-way.
     */
    private int progress = -1;
    /**
     * Starts as the key given to the setup method and is replaced by the key in the server's first
     * reply (FileSessionKey, MemberKey or RoomProfileKey). From then on, every acknowledgement and
     * completion event carries the new value. run uses the final value to look up the member after
     * a profile download.
     */
    private long sessionKey = 0;
    /**
     * Key sent in the folder listing request. It is overwritten with the server's
     * FolderSessionKey, but the folder handlers close the connection right afterwards, and the
     * event they post does not include it.
     */
    private long folderSessionKey = 0;
    /**
     * Caller's id for an upload or forward. It is echoed in UploadFinishedEvent, UploadedKeyEvent,
     * MessageSendEvent and SendResultEvent, and the chat upload abort test looks it up in
     * SessionState's blocked set.
     */
    private int targetId = 0;
    /**
     * Chat id for chat file uploads, echoed in the final MessageSendEvent. For room profile
     * uploads it holds the room key, sent as RoomKey.
     */
    private long chatKey = 0;
    private boolean isThumbnail = false;
    /**
     * Passed through untouched from uploadChatFile or uploadChatStream to the final
     * MessageSendEvent.
     */
    private ArrayList<Long> fileKeyList;
    /**
     * Bytes this instance has read from inputStream. readNextChunk advances it together with
     * SessionState's shared total, and the chat upload percent is based on it.
     */
    private long uploadedBytes = 0;

    /**
     * Turns a transfer notification that stopped part-way into a network-error notice. It reposts
     * under notificationId with the last progress frozen on the bar, the error string as text, and
     * auto-cancel on. Alerting is re-enabled so the change is noticed.
     */
    private void showNetworkError(){

        // Runs only when a transfer reported between 1 and 99 percent and a manager exists. Every
        // assignment of notificationManager sits inside a showNotification block. Upload progress
        // also sets progress, but it never creates the manager, so uploads alone do not reach this
        // branch.
        if (progress > 0 && progress != 100 && notificationManager != null){

            // Cancelling first makes the following notify post a new notification rather than
            // update the ongoing one in place.
            notificationManager.cancel(notificationId);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setOnlyAlertOnce(false);
            notificationBuilder.setProgress(100, progress, false);
            notificationBuilder.setContentText(OMMan.getAppContext().getResources().getString(R.string.Login_NetworkError));
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Downloads one file of a folder into localDir plus the server's FolderPath. 1003 sends the
     * request, 5011 carries metadata and opens the file, and each 5012 carries one chunk and is
     * answered with another 5012. 5013 closes the file and advances the folder-wide counters in
     * SessionState, which are shared across instances.
     */
    private void handleFolderFileDownload(ByteBuf buffer, int type){

        // 1003 reaches this branch after onData has scheduled the heartbeat; it is the only
        // trigger for the first request.
        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("FileSessionKey", sessionKey);
            json.put("StartPos",0);
            json.put("isThumbnail", isThumbnail ? 1 : 0);

            Packet packet = new Packet();
            packet.setHeader(5011, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);
            buf.clear();

        } else if (type == 5011){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            sessionKey = json.getLong("FileSessionKey");
            fileSize = json.getLong("FileSize");
            // A name already set on this instance wins; otherwise the server's original name is
            // used. downloadFolderFile sets no name, so the server's name is used unless an
            // earlier call left one.
            if (fileName.isEmpty())
                fileName = json.getString("OrgFileName");
            folderPath = json.getString("FolderPath");
            // Backslashes in FolderPath become slashes so that File splits the value into
            // directories; for example, docs\img becomes docs/img.
            folderPath = folderPath.replace("\\", "/");

            try {

                // After canonicalisation the folder must be localDir itself or lie below it. A
                // FolderPath such as /../other resolves outside and is refused; the catch then
                // returns before the 5012 acknowledgement, so the exchange goes no further.
                File dir = new File(localDir + folderPath);
                if (!isWithinDir(new File(localDir), dir))
                    throw new IOException("Invalid folder path: " + folderPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // The file must sit directly in that folder. A name containing a separator or ..
                // fails this check and is refused the same way.
                File file = new File(localDir + folderPath, fileName);
                if (!isDirectChild(dir, file))
                    throw new IOException("Invalid file name: " + fileName);
                // An existing file is deleted and recreated empty before the stream opens, so the
                // new content fully replaces it.
                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();
                outputStream = new FileOutputStream(file);

            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }

            // This first 5012 carries only the server's key in the extended header and no body; it
            // acknowledges the metadata.
            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(5012, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);
            buf.clear();

        } else if (type == 5012){

            // offset 16: file key (unused), 24: chunk length, 32: chunk data
            buffer.getLong(16);
            // Bytes go straight from the decrypted buffer into the file and are added to
            // transferredBytes only after the write succeeds. A failed write returns without
            // acknowledging.
            long chunkSize = buffer.getLong(24);
            try {
                buffer.getBytes(32, outputStream, (int)chunkSize);
                transferredBytes += chunkSize;

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Each chunk is answered with an empty 5012 under the same key. The exchange is
            // strictly one chunk per acknowledgement, so leaving out this reply stops the
            // transfer.
            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(5012, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);
            buf.clear();

        } else if (type == 5013){

            // The stream is closed and set to null before the connection closes, so onClosed finds
            // nothing left to close for this transfer.
            try {
                outputStream.close();
                outputStream = null;

            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();
            // Incremented before the comparison below, so the instance that finishes the last file
            // sees done equal to total. The counter is static SessionState data, shared across
            // instances.
            SessionState.incrementFolderDownloadDoneCount();
            // Rebuilt from the same parts used when the file was created, so the media scan points
            // at the file just written.
            String strFilePath= new File(localDir + folderPath, fileName).getPath();
            final File file = new File(strFilePath);
            //update new file in Android gallery
            OMMan.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            if(showNotification) {

                // Only the instance whose increment brings the done count up to the total posts
                // the completion notice and clears the downloading flag; the others post a
                // progress update under the same folder id.
                if(SessionState.getFolderDownloadDoneCount() == SessionState.getFolderDownloadFileCount()) {

                    String contentText = OMMan.getAppContext().getString(R.string.Chat_File_Download_Content);
                    final Intent intent = new Intent(OMMan.getAppContext(), ActivityFileExplorer.class);
                    intent.putExtra("Mode", true);
                    intent.putExtra("FolderName", SessionState.getFolderDownloadName());
                    // The PendingIntent uses this instance's notificationId as its request code
                    // and FLAG_ONE_SHOT, so tapping opens the file explorer on the named folder
                    // once. The notification itself is posted under folderNotificationId.
                    final PendingIntent pendingIntent = PendingIntent.getActivity(OMMan.getAppContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
                    notificationManager = (NotificationManager) OMMan.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationBuilder = NotificationHelper.createBuilder(OMMan.getAppContext(),
                            BitmapFactory.decodeResource(OMMan.getAppContext().getResources(), R.drawable.b_file_folder), SessionState.getFolderDownloadName(), contentText, 0, true);
                    notificationBuilder.setOnlyAlertOnce(false);
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setPriority(Notification.PRIORITY_LOW);
                    notificationBuilder.setOngoing(false);
                    notificationManager.notify(folderNotificationId, notificationBuilder.build());
                    SessionState.setFolderDownloading(false);

                } else {

                    // Share of finished files: with 3 files and 1 done, 1/3*100 = 33.3, truncated
                    // to 33. The string resource receives percent, done and total in that order.
                    int percent = (int)((double)SessionState.getFolderDownloadDoneCount()/(double)SessionState.getFolderDownloadFileCount()*100d);
                    final String contentText = String.format(Locale.getDefault(), OMMan.getAppContext().getString(R.string.Notification_Folder_Download_Content),
                            percent, SessionState.getFolderDownloadDoneCount(), SessionState.getFolderDownloadFileCount());
                    notificationManager = (NotificationManager) OMMan.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationBuilder = NotificationHelper.createBuilder(OMMan.getAppContext(),
                            BitmapFactory.decodeResource(OMMan.getAppContext().getResources(), R.drawable.b_file_folder), SessionState.getFolderDownloadName(), contentText, 0, false);
                    notificationBuilder.setProgress(100, percent, false);
                    notificationBuilder.setOnlyAlertOnce(true);
                    notificationBuilder.setPriority(Notification.PRIORITY_LOW);
                    notificationManager.notify(folderNotificationId, notificationBuilder.build());
                }
            }
        }
    }

    /**
     * Downloads a long chat body into localDir under fileName, which downloadLongChat sets to the
     * chat key. 1003 sends 4010 with the key, and the 4010 reply opens the file. Each 4011 chunk
     * is written and acknowledged, and 4012 closes everything and posts LongChatEvent.
     */
    private void handleLongChatDownload(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("ChatKey", sessionKey);
            json.put("StartPos",0);

            Packet packet = new Packet();
            packet.setHeader(4010, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 4010){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            // sessionKey switches from the chat key to the server's FileSessionKey, which the
            // acknowledgements carry. The chat key for the final event is recovered from fileName
            // instead.
            sessionKey = json.getLong("FileSessionKey");
            fileSize = json.getLong("FileSize");

            try {

                // fileName comes from downloadLongChat rather than the reply. An existing file is
                // reused, and opening it with FileOutputStream truncates it, so none of its old
                // content survives.
                File file = new File(localDir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                outputStream = new FileOutputStream(file);

            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(4011, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 4011){

            // This mode keeps no byte count and posts no progress; each chunk is only written and
            // acknowledged.
            buffer.getLong(16);
            long chunkSize = buffer.getLong(24);
            try {
                buffer.getBytes(32, outputStream, (int)chunkSize);

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(4011, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 4012){

            try{
                outputStream.close();
                outputStream = null;

            }catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();
            // Long.parseLong works because downloadLongChat set fileName to
            // String.valueOf(chatKey). A non-numeric fileName left by other setup would throw
            // NumberFormatException here.
            EventBus.getDefault().post(new LongChatEvent(Long.parseLong(fileName)));
        }
    }

    /**
     * Fetches a member's full profile image (isThumbnail 0) into localDir under the name the
     * server sends. It shares codes 3010 to 3012 with the thumbnail handler and differs only in
     * the request flag and in posting DataChangedEvent alone when done.
     */
    private void handleMemberProfileDownload(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("MemberKey", sessionKey);
            json.put("isThumbnail", 0);

            Packet packet = new Packet();
            packet.setHeader(3010, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 3010){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            // The server's MemberKey replaces sessionKey. run later passes this value to
            // OrganizationCache.getMember, so the member updated after the latch is the one named
            // in the reply.
            sessionKey = json.getLong("MemberKey");
            fileSize = json.getLong("FileSize");
            // Unlike file downloads, the server's FileName always replaces fileName, and it must
            // land directly inside localDir.
            fileName = json.getString("FileName");

            try {

                File file = new File(localDir, fileName);
                if (!isDirectChild(new File(localDir), file))
                    throw new IOException("Invalid file name: " + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                outputStream = new FileOutputStream(file);

            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(3011, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 3011){

            buffer.getLong(16);
            long chunkSize = buffer.getLong(24);

            try {
                buffer.getBytes(32, outputStream, (int)chunkSize);

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(3011, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 3012){

            // The stream is closed and set to null before the connection closes. DataChangedEvent
            // carries the member key from the 3010 reply.
            try {
                outputStream.close();
                outputStream = null;

            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();
            EventBus.getDefault().post(new DataChangedEvent(sessionKey));
        }
    }

    /**
     * Same exchange as the full profile download but with isThumbnail 1. On completion it also
     * posts StateChangedEvent for the same key, and run afterwards calls setDeleted(false) on that
     * member instead of setProfileRequest(false).
     */
    private void handleMemberThumbnailDownload(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("MemberKey", sessionKey);
            json.put("isThumbnail", 1);

            Packet packet = new Packet();
            packet.setHeader(3010, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 3010){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            sessionKey = json.getLong("MemberKey");
            fileSize = json.getLong("FileSize");
            fileName = json.getString("FileName");

            try {

                File file = new File(localDir, fileName);
                // A FileName that would not sit directly in localDir aborts the branch before the
                // 3011 acknowledgement.
                if (!isDirectChild(new File(localDir), file))
                    throw new IOException("Invalid file name: " + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                outputStream = new FileOutputStream(file);

            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(3011, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 3011){

            buffer.getLong(16);
            long chunkSize = buffer.getLong(24);

            try {
                buffer.getBytes(32, outputStream, (int)chunkSize);

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(3011, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 3012){

            try {
                outputStream.close();
                outputStream = null;

            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();
            EventBus.getDefault().post(new DataChangedEvent(sessionKey));
            EventBus.getDefault().post(new StateChangedEvent(sessionKey));
        }
    }

    /**
     * Downloads a reserve file into the temp directory with progress notifications, then moves it
     * to the download directory. The flow mirrors handleDownloadFile with codes 2110 to 2112. Two
     * differences: the metadata reply is not checked for Expired, and the move at the end happens
     * without a directory test.
     */
    private void handleReserveFileDownload(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("FileSessionKey", sessionKey);
            json.put("StartPos",0);
            json.put("isThumbnail", isThumbnail ? 1 : 0);

            Packet packet = new Packet();
            packet.setHeader(2110, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf= packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 2110){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            sessionKey = json.getLong("FileSessionKey");
            fileSize = json.getLong("FileSize");
            if (fileName.isEmpty())
                fileName = json.getString("OrgFileName");

            try {

                File file = new File(localDir, fileName);
                if (!isDirectChild(new File(localDir), file))
                    throw new IOException("Invalid file name: " + fileName);
                if(file.exists()){
                    file.delete();
                }
                file.createNewFile();

                outputStream = new FileOutputStream(file);

            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(2111, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

            // The notification is created only after the first acknowledgement is sent and only
            // when showNotification is set; downloadReserveFile always sets it. Its large icon is
            // chosen from the file extension.
            if(showNotification) {

                String title = fileName;
                String contentText = "Download in progress";
                notificationManager = (NotificationManager) OMMan.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder = NotificationHelper.createBuilder(OMMan.getAppContext(),
                        BitmapFactory.decodeResource(OMMan.getAppContext().getResources(), TextUtil.getFileIconLarge(AppUtils.getFileExtension(fileName))),
                        title, contentText, 0, false);
                notificationBuilder.setProgress(100, 0, false);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setPriority(Notification.PRIORITY_LOW);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

        } else if (type == 2111){

            buffer.getLong(16);
            long chunkSize = buffer.getLong(24);
            try {
                buffer.getBytes(32, outputStream, (int)chunkSize);
                transferredBytes += chunkSize;

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(2111, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

            if(showNotification) {

                // Percent is bytes written over the server's size, so 32,750 of 65,500 bytes gives
                // 50. The bar and text are refreshed only when this integer changes, which gives
                // at most one update per percent value.
                int percent = (int)((double)transferredBytes/(double)fileSize*100d);
                if (progress != percent){

                    progress = percent;
                    notificationBuilder.setProgress(100, progress, false);
                    // The text shows the total size first, then the received size, each formatted
                    // by formatFileSize, then the percent.
                    String progressText = String.format(Locale.getDefault(), "%s/%s(%d%%)",
                            GalleryRepository.getInstance().formatFileSize(fileSize), GalleryRepository.getInstance().formatFileSize(transferredBytes), percent);
                    notificationBuilder.setContentText(progressText);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
            }

        } else if (type == 2112){

            try {
                outputStream.close();
                outputStream = null;

            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();
            // downloadReserveFile set localDir to the temp path, so the file is moved to the
            // download path. localDir is then switched so that the scan, the event and the view
            // intent all use the new location.
            TextUtil.moveFile(localDir + fileName, FilePaths.getDownloadPath() + fileName);
            localDir = FilePaths.getDownloadPath();
            String strFilePath= localDir + fileName;
            final File file = new File(strFilePath);
            //update new file in Android gallery
            OMMan.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            EventBus.getDefault().post(new FileDownloadedEvent(sessionKey, localDir));

            if(showNotification) {

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The viewer receives a content URI from the app's FileProvider, with read access
                // granted through the intent flag. The chooser wrapper lets the user pick the app.
                Uri uri = FileProvider.getUriForFile(OMMan.getAppContext(),
                        "com.pelvomex.officemessenger.solution.provider", file);
                intent.setDataAndType(uri, AppUtils.getMimeType(strFilePath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Request code notificationId with FLAG_ONE_SHOT ties the intent to this
                // notification and lets it fire once.
                PendingIntent pendingIntent = PendingIntent.getActivity(OMMan.getAppContext(), notificationId, Intent.createChooser(intent, null), PendingIntent.FLAG_ONE_SHOT);
                notificationBuilder.setOngoing(false);
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setContentIntent(pendingIntent);

                try {
                    // Holds the thread that delivered the packet for half a second before the
                    // final post. An interrupt only prints the trace, and the post still happens.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    /**
     * Requests a reserve folder's listing and passes the file keys on instead of downloading
     * anything itself. The 5110 reply resets the shared folder counters, closes this connection
     * and posts RoomMessageEvent with the keys, the folder name, a fresh notification id and false
     * as its last argument; handleDownloadFolder posts true there. There is no Expired check on
     * this reply.
     */
    private void handleReserveFolderDownload(ByteBuf buffer, int type){

        if (type == 1003) {

            JsonWriter json = new JsonWriter();
            json.put("FolderSessionKey", folderSessionKey);

            Packet packet = new Packet();
            packet.setHeader(5110, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 5110){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            folderSessionKey = json.getLong("FolderSessionKey");
            final String folderName = json.getString("FolderName");
            SessionState.setFolderDownloadName(folderName);

            // FileKeyList is copied into a new list of longs. Its length becomes the folder's
            // total, so the shared done count must reach exactly this number for the completion
            // notice to appear.
            JsonReader fileKeys = json.getArray("FileKeyList");
            final ArrayList<Long> fileKeyList = new ArrayList<>();
            for (int i=0; i < fileKeys.arrayLength(); i++)
                fileKeyList.add(fileKeys.getArrayLong(i));

            // The connection is closed before the counters are reset and the event is posted; this
            // instance takes no further part in the folder's files.
            connection.close();
            SessionState.setFolderDownloadFileCount(fileKeys.arrayLength());
            SessionState.setFolderDownloadDoneCount(0);
            SessionState.setFolderDownloading(true);
            // This local id shadows the notificationId field. The same random number is used for
            // the progress notification below and is sent in the event, which lets its receiver
            // address the same notification.
            int notificationId = AppUtils.getRandomNumber();
            EventBus.getDefault().post(new RoomMessageEvent(fileKeyList, folderName, notificationId, false));

            if(showNotification) {

                String title = SessionState.getFolderDownloadName();
                String contentText = "Download in progress";
                notificationManager = (NotificationManager) OMMan.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder = NotificationHelper.createBuilder(OMMan.getAppContext(),
                        BitmapFactory.decodeResource(OMMan.getAppContext().getResources(), R.drawable.b_file_folder), title, contentText, 0, false);
                notificationBuilder.setProgress(100, 0, false);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setPriority(Notification.PRIORITY_LOW);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    /**
     * Asks the server to forward an existing reserve file in one round trip. 7001 carries the key,
     * and the reply either reports DiskFull, which posts UploadFinishedEvent with targetId, or
     * returns a new FileSessionKey, posted with targetId in UploadedKeyEvent. Both branches close
     * the connection.
     */
    private void handleForwardingReserveFile(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("FileSessionKey", sessionKey);

            Packet packet = new Packet();
            packet.setHeader(7001, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 7001){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            // A missing DiskFull field counts as false.
            boolean diskFull = json.getBoolean("DiskFull", false);
            if (diskFull){

                EventBus.getDefault().post(new UploadFinishedEvent(targetId));
                connection.close();

            } else {

                sessionKey = json.getLong("FileSessionKey");
                connection.close();

                // The event is posted after closing, and it carries the key from the reply rather
                // than the one given to forwardReserveFile.
                EventBus.getDefault().post(new UploadedKeyEvent(sessionKey, targetId));
            }
        }
    }

    /**
     * Reserve counterpart of handleFolderFileDownload with codes 5111 to 5113; the path checks,
     * counters and notifications follow the same rules. The in-progress update passes true as
     * createBuilder's last argument, where handleFolderFileDownload passes false.
     */
    private void handleReserveFolderFileDownload(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("FileSessionKey", sessionKey);
            json.put("StartPos",0);
            json.put("isThumbnail", isThumbnail ? 1 : 0);

            Packet packet = new Packet();
            packet.setHeader(5111, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf= packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);
            buf.clear();

        } else if (type == 5111){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            sessionKey = json.getLong("FileSessionKey");
            fileSize = json.getLong("FileSize");
            if (fileName.isEmpty())
                fileName = json.getString("OrgFileName");
            folderPath = json.getString("FolderPath");
            folderPath = folderPath.replace("\\", "/");

            try {

                File dir = new File(localDir + folderPath);
                // Same containment rule: the canonical folder must be localDir or below it, or
                // else the branch returns without the 5112 acknowledgement.
                if (!isWithinDir(new File(localDir), dir))
                    throw new IOException("Invalid folder path: " + folderPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // The file must be a direct child of that folder. An existing file is deleted and
                // recreated empty before the stream opens.
                File file = new File(localDir + folderPath, fileName);
                if (!isDirectChild(dir, file))
                    throw new IOException("Invalid file name: " + fileName);
                if(file.exists()){
                    file.delete();
                }
                file.createNewFile();

                outputStream = new FileOutputStream(file);

            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(5112, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);
            buf.clear();

        } else if (type == 5112){

            buffer.getLong(16);
            long chunkSize = buffer.getLong(24);
            try {
                buffer.getBytes(32, outputStream, (int)chunkSize);
                transferredBytes += chunkSize;

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(5112, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);
            buf.clear();

        } else if (type == 5113){

            try {
                outputStream.close();
                outputStream = null;

            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();
            // The shared done count rises before the comparison, so the instance finishing last
            // sees it equal to the file count and posts the completion notice.
            SessionState.incrementFolderDownloadDoneCount();
            String strFilePath= new File(localDir + folderPath, fileName).getPath();
            final File file = new File(strFilePath);
            //update new file in Android gallery
            OMMan.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            if(showNotification) {

                if(SessionState.getFolderDownloadDoneCount() == SessionState.getFolderDownloadFileCount()) {

                    String contentText = OMMan.getAppContext().getString(R.string.Chat_File_Download_Content);
                    final Intent intent = new Intent(OMMan.getAppContext(), ActivityFileExplorer.class);
                    intent.putExtra("Mode", true);
                    intent.putExtra("FolderName", SessionState.getFolderDownloadName());
                    final PendingIntent pendingIntent = PendingIntent.getActivity(OMMan.getAppContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
                    notificationManager = (NotificationManager) OMMan.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationBuilder = NotificationHelper.createBuilder(OMMan.getAppContext(),
                            BitmapFactory.decodeResource(OMMan.getAppContext().getResources(), R.drawable.b_file_folder), SessionState.getFolderDownloadName(), contentText, 0, true);
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setOnlyAlertOnce(false);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setPriority(Notification.PRIORITY_LOW);
                    notificationManager.notify(folderNotificationId, notificationBuilder.build());
                    SessionState.setFolderDownloading(false);

                } else {

                    int percent = (int)((double)SessionState.getFolderDownloadDoneCount()/(double)SessionState.getFolderDownloadFileCount()*100d);
                    final String contentText = String.format(Locale.getDefault(), OMMan.getAppContext().getString(R.string.Notification_Folder_Download_Content),
                            percent, SessionState.getFolderDownloadDoneCount(), SessionState.getFolderDownloadFileCount());
                    notificationManager = (NotificationManager) OMMan.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationBuilder = NotificationHelper.createBuilder(OMMan.getAppContext(),
                            BitmapFactory.decodeResource(OMMan.getAppContext().getResources(), R.drawable.b_file_folder), SessionState.getFolderDownloadName(), contentText, 0, true);
                    notificationBuilder.setProgress(100, percent, false);
                    notificationBuilder.setOnlyAlertOnce(true);
                    notificationBuilder.setPriority(Notification.PRIORITY_LOW);
                    notificationManager.notify(folderNotificationId, notificationBuilder.build());
                }
            }
        }
    }

    /**
     * Downloads a room's profile image. The request always asks for the thumbnail (isThumbnail 1),
     * keyed by RoomKey. The reply's RoomProfileKey becomes sessionKey, and its FileName must sit
     * directly in localDir. Each 6011 chunk is acknowledged one at a time, and 6012 posts
     * ChatRoomEvent.
     */
    private void handleRoomProfileDownload(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("RoomKey", sessionKey);
            json.put("isThumbnail", 1);

            Packet packet = new Packet();
            packet.setHeader(6010, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 6010){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            // From here on sessionKey is the profile key, not the room key, so the ChatRoomEvent
            // at the end carries the profile key.
            sessionKey = json.getLong("RoomProfileKey");
            fileSize = json.getLong("FileSize");
            fileName = json.getString("FileName");

            try {

                File file = new File(localDir, fileName);
                if (!isDirectChild(new File(localDir), file))
                    throw new IOException("Invalid file name: " + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                outputStream = new FileOutputStream(file);

            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(6011, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 6011){

            buffer.getLong(16);
            long chunkSize = buffer.getLong(24);

            try {
                buffer.getBytes(32, outputStream, (int)chunkSize);

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(6011, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 6012){

            try {
                outputStream.close();
                outputStream = null;

            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();
            EventBus.getDefault().post(new ChatRoomEvent(sessionKey));
        }
    }

    /**
     * Forwards an existing file in one round trip with code 7000. It follows the same flow as
     * handleForwardingReserveFile: DiskFull leads to UploadFinishedEvent(targetId), and otherwise
     * UploadedKeyEvent carries the new key.
     */
    private void handleForwardingFile(ByteBuf buffer, int type){

        if (type == 1003){
            JsonWriter json = new JsonWriter();
            json.put("FileSessionKey", sessionKey);

            Packet packet = new Packet();
            packet.setHeader(7000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 7000){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            boolean diskFull = json.getBoolean("DiskFull", false);
            if (diskFull){

                EventBus.getDefault().post(new UploadFinishedEvent(targetId));
                connection.close();

            } else {

                sessionKey = json.getLong("FileSessionKey");
                connection.close();

                EventBus.getDefault().post(new UploadedKeyEvent(sessionKey, targetId));
            }
        }
    }

    /**
     * Uploads a file into a chat. 1003 announces size and name with 2000, and the 2000 reply
     * supplies the session key, after which 2002 asks to start. Each 2002 or 2003 reply triggers
     * the next chunk, and a 2004 is sent once readNextChunk returns null. The 2004 reply closes
     * the stream and posts MessageSendEvent with the key, name, chat key and file key list.
     */
    private void handleChatFileUpload(ByteBuf buffer, int type){
        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("FileSize", fileSize);
            json.put("FileName", fileName);
            Packet packet = new Packet();
            packet.setHeader(2000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 2000){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            // On DiskFull nothing is uploaded. UploadFinishedEvent gets targetId, the connection
            // closes, and the input stream stays set for onClosed to close.
            boolean diskFull = json.getBoolean("DiskFull", false);
            if (diskFull){
                EventBus.getDefault().post(new UploadFinishedEvent(targetId));
                connection.close();
            } else {

                sessionKey = json.getLong("FileSessionKey");

                JsonWriter jsonSend = new JsonWriter();
                jsonSend.put("FileSessionKey", sessionKey);
                // StartPos is always 0, so the server is told the upload begins at the first byte.
                jsonSend.put("StartPos",0);
                Packet packet = new Packet();
                packet.setHeader(2002, 0, 0, 0);
                packet.appendBody(jsonSend.toJsonString().getBytes());
                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
            }

        } else if (type == 2002){

            // The 2002 reply carries nothing the client reads; it only triggers the first chunk. A
            // null from readNextChunk means there is nothing to send, so 2004 goes out instead.
            byte[] chunk = readNextChunk();
            if (chunk == null){

                JsonWriter json = new JsonWriter();
                json.put("FileSessionKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(2004, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);

            } else {

                ExtendedPacket packet = new ExtendedPacket();
                // Chunk packets use the extended header with the session key and the chunk length,
                // followed by the raw bytes.
                packet.setHeader(2003, 0, 0, 0, sessionKey, chunk.length);
                packet.appendBody(chunk);
                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
            }

        } else if (type == 2003){

            // Checked before every further chunk. If targetId is in SessionState's blocked set, or
            // SessionState reports initialized, the stream is closed, the id is removed from the
            // blocked set, and the connection closes without a 2004 or any event.
            if (SessionState.isBlocked(targetId) || SessionState.isInitialized()){
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                SessionState.removeBlockedId(targetId);
                connection.close();
                return;
            }

            // The reply is parsed, but none of its fields is read. A reply that fails to parse
            // ends the exchange here, because no further chunk is sent.
            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            byte[] chunk = readNextChunk();
            if (chunk == null){

                JsonWriter jsonSend = new JsonWriter();
                jsonSend.put("FileSessionKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(2004, 0, 0, 0);
                packet.appendBody(jsonSend.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(2003, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

            // Chat progress is per file: uploadedBytes over fileSize, measured after the chunk
            // just read. With 131,000 of 262,000 bytes sent the percent is 50, and
            // MessageSendEvent is posted only when the integer changes.
            int percent = (int)((double)uploadedBytes/(double)fileSize*100d);
            if (progress != percent){

                progress = percent;
                EventBus.getDefault().post(new MessageSendEvent(targetId, progress, sessionKey));
            }
        } else if (type == 2004){

            // The source closes before the connection, then the server's final key is read from
            // the 2004 reply. If that reply does not parse, no completion event is posted.
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();

            //Notify that File upload is done.
            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            sessionKey = json.getLong("FileSessionKey");
            EventBus.getDefault().post(new MessageSendEvent(targetId, sessionKey, fileName, chatKey, fileKeyList));
        }
    }

    /**
     * General file upload with the same 2000 to 2004 exchange as handleChatFileUpload, but tied to
     * the shared upload state. The abort test is SessionState.isBusy, progress comes from
     * SessionState's uploaded and total bytes, and completion posts FileUploadedEvent with
     * localDir.
     */
    private void handleFileUpload(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("FileSize", fileSize);
            json.put("FileName", fileName);
            Packet packet = new Packet();
            packet.setHeader(2000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 2000){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            boolean diskFull = json.getBoolean("DiskFull", false);
            if (diskFull){
                // This path passes 0 rather than targetId to UploadFinishedEvent.
                EventBus.getDefault().post(new UploadFinishedEvent(0));
                connection.close();
            } else {

                sessionKey = json.getLong("FileSessionKey");

                JsonWriter jsonSend = new JsonWriter();
                jsonSend.put("FileSessionKey", sessionKey);
                jsonSend.put("StartPos",0);
                Packet packet = new Packet();
                packet.setHeader(2002, 0, 0, 0);
                packet.appendBody(jsonSend.toJsonString().getBytes());
                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
            }

        } else if (type == 2002){

            byte[] chunk = readNextChunk();
            if (chunk == null){

                JsonWriter json = new JsonWriter();
                json.put("FileSessionKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(2004, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);

            } else {

                ExtendedPacket packet = new ExtendedPacket();
                packet.setHeader(2003, 0, 0, 0, sessionKey, chunk.length);
                packet.appendBody(chunk);
                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
            }

        } else if (type == 2003){

            // When SessionState reports busy, the upload stops: the stream is closed and the
            // connection dropped without a 2004, and no event is posted.
            if (SessionState.isBusy()){
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                connection.close();
                return;
            }

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            byte[] chunk = readNextChunk();
            if (chunk == null){

                JsonWriter jsonSend = new JsonWriter();
                jsonSend.put("FileSessionKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(2004, 0, 0, 0);
                packet.appendBody(jsonSend.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(2003, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

            // Progress covers every upload counted in SessionState, not this file alone. With
            // 3,000,000 bytes sent of a 12,000,000 total, the percent reads 25 whatever this
            // file's own share is; readNextChunk has just added the current chunk to the shared
            // count.
            int percent = (int)((double)SessionState.getUploadedBytes()/(double)SessionState.getUploadTotalBytes()*100d);
            if (progress != percent){

                progress = percent;
                EventBus.getDefault().post(new UploadProgressEvent(progress));
            }
        } else if (type == 2004){

            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();

            //Notify that File upload is done.
            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            sessionKey = json.getLong("FileSessionKey");
            // localDir is the source file path set by uploadFile. uploadStreamFile does not set
            // it, so for stream uploads the event carries whatever localDir held before.
            EventBus.getDefault().post(new FileUploadedEvent(sessionKey, localDir));
        }
    }

    /**
     * Uploads a member profile image with codes 3000 to 3003. The 3000 reply is not parsed, and
     * the client answers with a 3001 carrying only StartPos. sessionKey is never taken from a
     * reply here, so the chunk headers and the closing 3003 carry whatever value it already held.
     */
    private void handleMemberProfileUpload(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("FileSize", fileSize);
            json.put("FileName", fileName);
            Packet packet = new Packet();
            packet.setHeader(3000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 3000){

            JsonWriter json = new JsonWriter();
            json.put("StartPos",0);
            Packet packet = new Packet();
            packet.setHeader(3001, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 3001){

            // Each 3001 or 3002 reply triggers the next chunk, and a null chunk ends the upload
            // with 3003.
            byte[] chunk = readNextChunk();
            if (chunk == null){
                JsonWriter json = new JsonWriter();
                json.put("FileSessionKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(3003, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(3002, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 3002){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            byte[] chunk = readNextChunk();
            if (chunk == null){
                JsonWriter jsonSend = new JsonWriter();
                jsonSend.put("FileSessionKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(3003, 0, 0, 0);
                packet.appendBody(jsonSend.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);

                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(3002, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 3003){

            try {

                File file = new File(localDir);
                if (file.exists())
                    file.delete();
                file.createNewFile();

            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }

            // After the server's 3003 the source stream is closed and the connection dropped; no
            // event is posted for this mode.
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();
        }
    }

    /**
     * Reserve file upload with codes 2100 to 2104. The flow, the isBusy abort, the shared progress
     * and the closing FileUploadedEvent match handleFileUpload.
     */
    private void handleReserveFileUpload(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("FileSize", fileSize);
            json.put("FileName", fileName);
            Packet packet = new Packet();
            packet.setHeader(2100, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 2100){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            boolean diskFull = json.getBoolean("DiskFull", false);
            if (diskFull){

                // As in handleFileUpload, the disk-full notice passes 0 as the id.
                EventBus.getDefault().post(new UploadFinishedEvent(0));
                connection.close();
            } else {

                sessionKey = json.getLong("FileSessionKey");

                JsonWriter jsonSend = new JsonWriter();
                jsonSend.put("FileSessionKey", sessionKey);
                jsonSend.put("StartPos",0);
                Packet packet = new Packet();
                packet.setHeader(2102, 0, 0, 0);
                packet.appendBody(jsonSend.toJsonString().getBytes());
                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
            }

        } else if (type == 2102){

            byte[] chunk = readNextChunk();
            if (chunk == null){

                JsonWriter json = new JsonWriter();
                json.put("FileSessionKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(2104, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(2103, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 2103) {

            // A busy state ends the upload without a 2104 or any event, after closing the source.
            if (SessionState.isBusy()) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                connection.close();
                return;
            }

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            byte[] chunk = readNextChunk();
            if (chunk == null) {

                JsonWriter jsonSend = new JsonWriter();
                jsonSend.put("FileSessionKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(2104, 0, 0, 0);
                packet.appendBody(jsonSend.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(2103, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

            int percent = (int) ((double) SessionState.getUploadedBytes() / (double) SessionState.getUploadTotalBytes() * 100d);
            if (progress != percent) {

                progress = percent;
                EventBus.getDefault().post(new UploadProgressEvent(progress));
            }
        } else if (type == 2104) {

            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();

            //Notify that File upload is done.
            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            sessionKey = json.getLong("FileSessionKey");
            EventBus.getDefault().post(new FileUploadedEvent(sessionKey, localDir));
        }
    }

    /**
     * Uploads a room's profile image, naming the room through RoomKey taken from chatKey. The 6000
     * reply supplies the RoomProfileKey that replaces sessionKey. That key is echoed in the 6001
     * start request, in every chunk header and in the closing 6003.
     */
    private void handleRoomProfileUpload(ByteBuf buffer, int type){
        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("FileSize", fileSize);
            json.put("FileName", fileName);
            json.put("RoomKey", chatKey);
            Packet packet = new Packet();
            packet.setHeader(6000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 6000){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            sessionKey = json.getLong("RoomProfileKey");

            JsonWriter jsonSend = new JsonWriter();
            jsonSend.put("StartPos",0);
            jsonSend.put("RoomProfileKey", sessionKey);
            Packet packet = new Packet();
            packet.setHeader(6001, 0, 0, 0);
            packet.appendBody(jsonSend.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 6001){

            byte[] chunk = readNextChunk();
            if (chunk == null){

                JsonWriter json = new JsonWriter();
                json.put("RoomProfileKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(6003, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(6002, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 6002){
            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            byte[] chunk = readNextChunk();
            if (chunk == null){

                JsonWriter jsonSend = new JsonWriter();
                jsonSend.put("RoomProfileKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(6003, 0, 0, 0);
                packet.appendBody(jsonSend.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);

                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(6002, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 6003){

            // When the server answers 6003, the uploaded source at localDir, which
            // uploadRoomProfile set to that file's path, is deleted before the stream is closed.
            File file = new File(localDir);
            if (file.exists())
                file.delete();

            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();

        }
    }

    /**
     * Must be called before run, since host and port are read only by connection.connect.
     */
    public void setServer(String host, int port){
        this.host = host;
        this.port = port;
    }

    /**
     * Blocking body of the transfer. With a mode set, it creates the connection, connects and
     * waits on doneLatch. After the wait it updates the member cache for the two member profile
     * modes.
     */
    @Override
    public void run(){

        if (mode == TransferMode.NONE)
            return;

        // The connection reports packets, errors and closure back to this object through
        // Connection.Listener.
        connection = new Connection(this);

        // A failed connect closes any upload source and returns at once. The latch is not awaited,
        // and the member cache is left untouched.
        if (!connection.connect(host, port)) {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            // Interrupting this wait only prints the trace, and execution then continues to the
            // cache update below.
            doneLatch.await();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Clear the flags after the transfer completes.
        if (mode == TransferMode.DOWNLOAD_MEMBER_PROFILE)
            OrganizationCache.getMember(sessionKey).setProfileRequest(false);
        else if (mode == TransferMode.DOWNLOAD_MEMBER_PROFILETHUMBNAIL)
            OrganizationCache.getMember(sessionKey).setDeleted(false);
    }

    /**
     * Network errors only update the notification; they neither close the connection nor release
     * run.
     */
    @Override
    public void onError(String msg) {
        showNetworkError();
    }

    /**
     * Releases run. It first reposts a part-way transfer's notification as an error, closes
     * whichever streams are still set, then counts down the latch. Completion branches set their
     * stream to null after closing it, so a finished transfer has nothing left to close here.
     */
    @Override
    public void onClosed() {

        showNetworkError();

        try {
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The latch is counted down before connection.close, so run can resume while the close is
        // still being issued.
        doneLatch.countDown();
        connection.close();
    }

    /**
     * Requests a folder's listing with 5010. If the reply says Expired, RefreshEvent is posted and
     * the connection closes. Otherwise the file keys are collected, this connection is closed, and
     * the shared counters are reset to 0 of N with the downloading flag set. RoomMessageEvent,
     * with true as its last argument, then passes the keys on.
     */
    private void handleDownloadFolder(ByteBuf buffer, int type) {

        if (type == 1003) {

            JsonWriter json = new JsonWriter();
            json.put("FolderSessionKey", folderSessionKey);

            Packet packet = new Packet();
            packet.setHeader(5010, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 5010){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            // A missing Expired field counts as false.
            boolean expired = json.getBoolean("Expired", false);
            if (expired){

                EventBus.getDefault().post(new RefreshEvent());
                connection.close();

            } else {

                folderSessionKey = json.getLong("FolderSessionKey");
                final String folderName = json.getString("FolderName");
                SessionState.setFolderDownloadName(folderName);

                JsonReader fileKeys = json.getArray("FileKeyList");
                final ArrayList<Long> fileKeyList = new ArrayList<>();
                for (int i=0; i < fileKeys.arrayLength(); i++)
                    fileKeyList.add(fileKeys.getArrayLong(i));

                connection.close();
                SessionState.setFolderDownloadFileCount(fileKeys.arrayLength());
                SessionState.setFolderDownloadDoneCount(0);
                SessionState.setFolderDownloading(true);
                // Local id shadowing the field; it is used both for the progress notification and
                // in the event, so the two refer to one notification.
                int notificationId = AppUtils.getRandomNumber();
                EventBus.getDefault().post(new RoomMessageEvent(fileKeyList, folderName, notificationId, true));

                if(showNotification) {

                    String title = SessionState.getFolderDownloadName();
                    String contentText = "Download in progress";
                    notificationManager = (NotificationManager) OMMan.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationBuilder = NotificationHelper.createBuilder(OMMan.getAppContext(),
                            BitmapFactory.decodeResource(OMMan.getAppContext().getResources(), R.drawable.b_file_folder), title, contentText, 0, false);
                    notificationBuilder.setProgress(100, 0, false);
                    notificationBuilder.setOnlyAlertOnce(true);
                    notificationBuilder.setPriority(Notification.PRIORITY_LOW);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
            }
        }
    }

    /**
     * Entry point for every packet. The frame is copied out and decrypted into a new buffer, then
     * the service code is read from offset 0 and the error from offset 4. 1000 and 1002 are
     * answered here and never reach the error check or a handler. Any other packet is stopped by a
     * nonzero error, or else passed, after any heartbeat setup, to the handler chosen by mode.
     */
    @Override
    public void onData(ChannelHandlerContext channelHandlerContext, ByteBuf buffer) {

        // Copies capacity() bytes, the full allocated size of the received buffer, into an array
        // for the codec.
        byte[] enc = new byte[buffer.capacity()];
        buffer.readBytes(enc);

        buffer = packetCodec.decryptBytes(enc);
        int service = buffer.getInt(0);
        int error = buffer.getInt(4);

        LogUtils.info("FileSocket SocketRead: " + service + " Data: " + error);

        // The server's key is read as a length at offset 16 followed by that many bytes from
        // offset 20. It passes through encryptSessionKey and is sent back as the body of a 1001
        // packet.
        if (service == 1000){

            int keyLen = buffer.getInt(16);
            byte[] sessionkey = new byte[keyLen];

            buffer.getBytes(20, sessionkey);
            sessionkey = packetCodec.encryptSessionKey(sessionkey);

            Packet packet = new Packet();
            packet.setHeader(1001, 0, 0, 0);
            packet.appendBody(sessionkey);
            // This reply goes through encryptFramed; every other outgoing packet in this class
            // uses encryptBytes.
            ByteBuf buf = packetCodec.encryptFramed(packet.toBytes());
            connection.send(buf);
            return;

        } else if (service == 1002){

            // Answers 1002 with the auth token from SessionState under the UUID field, using the
            // same code in the reply.
            JsonWriter json = new JsonWriter();
            json.put("UUID", SessionState.getAuthToken());

            Packet packet = new Packet();
            packet.setHeader(1002, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);
            return;
        }

        // Any nonzero error ends the transfer in every mode by closing the connection, and no
        // handler sees the packet. A toast is shown only for error 512 in the two single-file
        // download modes, and only when expireNoticeEnabled is set.
        if (error != 0){

            // 512: the requested file has expired
            if (mode == TransferMode.DOWNLOAD_FILE || mode == TransferMode.DOWNLOAD_RESERVE_FILE){

                if (error == 512){

                    if (expireNoticeEnabled)
                        AppUtils.showToast(OMMan.getAppContext().getString(R.string.Notification_File_Download_Content_Expire));
                }
            }

            connection.close();
            return;
        }

        // 1003 carries the heartbeat interval; keep-alive packets are sent at 80% of it
        if (service == 1003){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            // Heartbeat is used as seconds. Heartbeat 30 gives 30 * 0.8 = 24.0, cast to 24, so an
            // AckTask built with 9000 runs every 24 seconds after a first wait of 24, on the
            // channel's own executor. The raw value is also stored through setReconnectCount.
            int intervalTime = json.getInt("Heartbeat");
            SessionState.setReconnectCount(intervalTime);
            double scale = 0.8;
            long interval = (int)(intervalTime*scale);
            EventExecutorGroup eventExecutorGroup = channelHandlerContext.executor();
            eventExecutorGroup.scheduleWithFixedDelay(new AckTask(channelHandlerContext, packetCodec, 9000), interval, interval, TimeUnit.SECONDS);
        }

        // There is no return after the heartbeat block, so the same 1003 packet continues here and
        // makes the chosen handler send its first request.
        if (mode == TransferMode.UPLOAD_FILE)
            handleFileUpload(buffer, service);
        else if (mode == TransferMode.UPLOAD_CHATFILE)
            handleChatFileUpload(buffer, service);
        else if (mode == TransferMode.DOWNLOAD_FILE)
            handleDownloadFile(buffer, service);
        else if (mode == TransferMode.DOWNLOAD_FOLDER_FILE)
            handleFolderFileDownload(buffer, service);
        else if (mode == TransferMode.DOWNLOAD_FOLDER)
            handleDownloadFolder(buffer, service);
        else if (mode == TransferMode.FORWARDING_FILE)
            handleForwardingFile(buffer, service);
        else if (mode == TransferMode.UPLOAD_MEMBER_PROFILE)
            handleMemberProfileUpload(buffer, service);
        else if (mode == TransferMode.DOWNLOAD_MEMBER_PROFILETHUMBNAIL)
            handleMemberThumbnailDownload(buffer, service);
        else if (mode == TransferMode.DOWNLOAD_MEMBER_PROFILE)
            handleMemberProfileDownload(buffer, service);
        else if (mode == TransferMode.UPLOAD_LONGCHAT)
            handleLongChatUpload(buffer, service);
        else if (mode == TransferMode.DOWNLOAD_LONGCHAT)
            handleLongChatDownload(buffer, service);
        else if (mode == TransferMode.UPLOAD_ROOM_PROFILE)
            handleRoomProfileUpload(buffer, service);
        else if (mode == TransferMode.DOWNLOAD_ROOM_PROFILE)
            handleRoomProfileDownload(buffer, service);
        else if(mode == TransferMode.UPLOAD_RESERVE_FILE)
            handleReserveFileUpload(buffer, service);
        else if(mode == TransferMode.DOWNLOAD_RESERVE_FILE)
            handleReserveFileDownload(buffer, service);
        else if(mode == TransferMode.DOWNLOAD_RESERVE_FOLDER)
            handleReserveFolderDownload(buffer, service);
        else if(mode == TransferMode.FORWARDING_RESERVE_FILE)
            handleForwardingReserveFile(buffer, service);
        else if (mode == TransferMode.DOWNLOAD_RESERVE_FOLDER_FILE)
            handleReserveFolderFileDownload(buffer, service);
    }

    /**
     * Prepares an upload of an existing, non-empty file. Returns false if the file is missing, has
     * length 0 or cannot be opened. On success, localDir holds the file's full path and the open
     * stream belongs to this instance.
     */
    public boolean uploadFile(String filePath, int targetId){
        try {

            File file = new File(filePath);
            if (!file.exists())
                return false;

            fileSize = file.length();
            if (fileSize == 0)
                return false;

            this.targetId = targetId;
            localDir = file.getPath();
            fileName = file.getName();
            inputStream = new FileInputStream(file);
            mode = TransferMode.UPLOAD_FILE;

        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Takes over a stream from the caller, whose length the caller states; only a fileSize of 0
     * returns false. localDir is not set, so the FileUploadedEvent at the end carries whatever
     * localDir already held.
     */
    public boolean uploadStreamFile(FileInputStream fileStream, String fileName, long fileSize, int targetId){
        try{
            this.fileSize = fileSize;
            if (this.fileSize == 0)
                return false;

            this.targetId = targetId;
            this.fileName = fileName;
            inputStream = fileStream;
            mode = TransferMode.UPLOAD_FILE;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Like uploadFile but for a chat. The chat id and file key list are stored only to be echoed
     * in the final MessageSendEvent, and the mode selects handleChatFileUpload.
     */
    public boolean uploadChatFile(long chatId,String filePath, int targetId, ArrayList<Long> fileKeyList){
        try {

            File file = new File(filePath);
            if (!file.exists())
                return false;

            fileSize = file.length();
            if (fileSize == 0)
                return false;

            this.targetId = targetId;
            this.chatKey = chatId;
            this.fileKeyList = fileKeyList;
            localDir = file.getPath();
            fileName = file.getName();
            inputStream = new FileInputStream(file);
            mode = TransferMode.UPLOAD_CHATFILE;

        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Stream variant of uploadChatFile. fileSize comes from the caller, and 0 is the only value
     * refused.
     */
    public boolean uploadChatStream(long chatId, FileInputStream fileStream, String fileName,
                                    long fileSize, int targetId, ArrayList<Long> fileKeyList) {
        try{
            this.fileSize = fileSize;
            if (this.fileSize == 0)
                return false;

            this.targetId = targetId;
            this.chatKey = chatId;
            this.fileKeyList = fileKeyList;
            this.fileName = fileName;
            inputStream = fileStream;
            mode = TransferMode.UPLOAD_CHATFILE;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Stores the key and target for handleForwardingFile. Nothing here can fail, so it returns
     * true.
     */
    public boolean forwardFile(long sessionKey, int targetId){
        try {
            this.sessionKey = sessionKey;
            this.targetId = targetId;
            mode = TransferMode.FORWARDING_FILE;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sets up a single-file download into the temp path, with notifications as requested and the
     * expiry toast enabled; the file is moved to the download path on completion. Returns false
     * only when creating the download directory throws SecurityException. Any other exception is
     * printed, and true is still returned.
     */
    public boolean downloadFile(long fileKey, boolean bShowNotification){
        try {

            try {
                File file = new File(FilePaths.getDownloadPath());
                if (!file.exists())
                    file.mkdirs();

            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            }

            this.showNotification = bShowNotification;
            this.sessionKey = fileKey;
            localDir = FilePaths.getTempPath();
            mode = TransferMode.DOWNLOAD_FILE;
            expireNoticeEnabled = true;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Prepares one file of a folder download. localDir becomes the download path plus the caller's
     * folderPath, created up front, and notifications are always on and posted under the caller's
     * id. The server's own FolderPath is appended to localDir again when the metadata arrives.
     */
    public boolean downloadFolderFile(long sessionKey, String folderPath, int notificationId){
        try {

            try {
                File file = new File(FilePaths.getDownloadPath() + folderPath + "/");
                if (!file.exists())
                    file.mkdirs();

            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            }

            this.showNotification = true;
            this.folderNotificationId = notificationId;
            this.sessionKey = sessionKey;
            localDir = FilePaths.getDownloadPath() + folderPath;
            mode = TransferMode.DOWNLOAD_FOLDER_FILE;
            expireNoticeEnabled = true;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Reuses downloadFolderFile's setup and only switches the mode, so both folder flavours share
     * the same directories, flags and notification id.
     */
    public boolean downloadReserveFolderFile(long sessionKey, String folderPath, int notificationId){
        if (!downloadFolderFile(sessionKey, folderPath, notificationId))
            return false;
        mode = TransferMode.DOWNLOAD_RESERVE_FOLDER_FILE;
        return true;
    }

    /**
     * Sets up a folder listing request. This mode writes no file itself, but the download
     * directory is still created and localDir is set to it.
     */
    public boolean downloadFolder(long folderKey){
        try {

            try {
                File file = new File(FilePaths.getDownloadPath());
                if (!file.exists())
                    file.mkdirs();

            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            }

            this.showNotification = true;
            this.folderSessionKey = folderKey;
            localDir = FilePaths.getDownloadPath();
            mode = TransferMode.DOWNLOAD_FOLDER;
            expireNoticeEnabled = true;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes the chat text to a new file under the long-chat path, named by
     * AppUtils.getRandomNumber, and prepares that file for upload. The text is encoded with the
     * platform default charset. Empty text yields a 0-byte file and returns false, as does any
     * exception while writing or opening.
     */
    public boolean uploadLongChat(int targetId, String chatData){
        try {

            File dir = new File(FilePaths.getLongChatPath());
            if (!dir.exists())
                dir.mkdirs();

            // localDir holds the new file's path here and is reassigned from file.getPath() once
            // the file is written.
            localDir = FilePaths.getLongChatPath() + AppUtils.getRandomNumber();
            File file = new File(localDir);
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(chatData.getBytes());
            outputStream.close();

            fileSize = file.length();
            if (fileSize == 0)
                return false;

            this.targetId = targetId;
            localDir = file.getPath();
            fileName = file.getName();
            inputStream = new FileInputStream(file);
            mode = TransferMode.UPLOAD_LONGCHAT;

        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Prepares a long chat download into the long-chat path under the chat key's decimal string.
     * handleLongChatDownload later parses that string back for LongChatEvent.
     */
    public boolean downloadLongChat(long chatKey){
        try {

            try {
                File dir = new File(FilePaths.getLongChatPath());
                if (!dir.exists())
                    dir.mkdirs();

            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            }

            this.sessionKey = chatKey;
            localDir = FilePaths.getLongChatPath();
            fileName = String.valueOf(chatKey);
            mode = TransferMode.DOWNLOAD_LONGCHAT;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Prepares a room profile image download into the room profile directory, keyed by roomKey;
     * the file name comes from the server's reply.
     */
    public boolean downloadRoomProfile(long roomKey){
        try {

            String path = FilePaths.getRoomProfilePath();

            try {
                File file = new File(path);
                if (!file.exists())
                    file.mkdirs();

            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            }

            this.sessionKey = roomKey;
            this.localDir = path;
            mode = TransferMode.DOWNLOAD_ROOM_PROFILE;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Fetches a chat attachment or its thumbnail into the chat's directory, under the file key's
     * decimal string. It uses DOWNLOAD_FILE but leaves showNotification and expireNoticeEnabled as
     * they are. Because localDir is not the temp path, the finished file stays where it was
     * written.
     */
    public boolean downloadChatFile(long chatKey, long fileKey, boolean isThumbnail){
        try {

            try {
                File file = new File(FilePaths.getChatFileDirectoryOrThumbnail(chatKey, isThumbnail));
                if (!file.exists())
                    file.mkdirs();

            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            }

            this.sessionKey = fileKey;
            localDir = FilePaths.getChatFileDirectoryOrThumbnail(chatKey, isThumbnail);
            fileName = String.valueOf(fileKey);
            this.isThumbnail = isThumbnail;
            mode = TransferMode.DOWNLOAD_FILE;

        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Prepares a member profile download into the thumbnail or full-image directory. The flag
     * picks both the directory and the mode, which in turn decides the request's isThumbnail value
     * and the cache flag that run clears afterwards.
     */
    public boolean downloadMemberProfile(long memberKey, boolean isThumbnail){
        try {

            String path;
            if(isThumbnail)
                path = FilePaths.getMemberProfileThumbnailPath();
            else
                path = FilePaths.getMemberProfilePath();

            try {
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }catch (SecurityException e){
                e.printStackTrace();
                return false;
            }

            this.sessionKey = memberKey;
            localDir = path;
            if(isThumbnail)
                mode = TransferMode.DOWNLOAD_MEMBER_PROFILETHUMBNAIL;
            else
                mode = TransferMode.DOWNLOAD_MEMBER_PROFILE;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Prepares a member profile upload from an existing, non-empty file. No member key is stored,
     * and the 3000 request carries only size and name.
     */
    public boolean uploadMemberProfile(String originPath){

        try {

            File file = new File(originPath);
            if (!file.exists())
                return false;

            fileSize = file.length();
            if (fileSize == 0)
                return false;

            localDir = file.getPath();
            fileName = file.getName();
            inputStream = new FileInputStream(file);
            mode = TransferMode.UPLOAD_MEMBER_PROFILE;

        } catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Like uploadMemberProfile, but it records roomKey in chatKey, which is sent as RoomKey in the
     * 6000 request. The source file is deleted when the upload completes.
     */
    public boolean uploadRoomProfile(long roomKey, String originPath){
        try {
            File file = new File(originPath);
            if (!file.exists())
                return false;

            fileSize = file.length();
            if (fileSize == 0)
                return false;

            localDir = file.getPath();
            fileName = file.getName();
            chatKey = roomKey;
            inputStream = new FileInputStream(file);
            mode = TransferMode.UPLOAD_ROOM_PROFILE;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reserve variant of uploadFile; it selects handleReserveFileUpload.
     */
    public boolean uploadReserveFile(String filePath, int targetId){
        try {
            File file = new File(filePath);
            if (!file.exists())
                return false;

            fileSize = file.length();
            if (fileSize == 0)
                return false;

            this.targetId = targetId;
            localDir = file.getPath();
            fileName = file.getName();
            inputStream = new FileInputStream(file);
            mode = TransferMode.UPLOAD_RESERVE_FILE;

        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reserve variant of uploadStreamFile; localDir is left unchanged here too.
     */
    public boolean uploadReserveStream(FileInputStream fileStream, String fileName, long fileSize, int targetId){
        try {
            this.fileSize = fileSize;
            if (this.fileSize == 0)
                return false;

            this.targetId = targetId;
            this.fileName = fileName;
            inputStream = fileStream;
            mode = TransferMode.UPLOAD_RESERVE_FILE;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Stores the key and target for handleForwardingReserveFile and always returns true.
     */
    public boolean forwardReserveFile(long sessionKey, int targetId){
        try {
            this.sessionKey = sessionKey;
            this.targetId = targetId;
            mode = TransferMode.FORWARDING_RESERVE_FILE;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Like downloadFile, but notifications are always shown, and handleReserveFileDownload always
     * moves the finished file from the temp path to the download path.
     */
    public boolean downloadReserveFile(long sessionKey){
        try {

            try {
                File file = new File(FilePaths.getDownloadPath());
                if (!file.exists())
                    file.mkdirs();

            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            }

            this.showNotification = true;
            this.sessionKey = sessionKey;
            localDir = FilePaths.getTempPath();
            mode = TransferMode.DOWNLOAD_RESERVE_FILE;
            this.expireNoticeEnabled = true;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sets up a reserve folder listing request with notifications on. Like downloadFolder, this
     * mode writes no file itself.
     */
    public boolean downloadReserveFolder(long sessionKey){
        try {

            try {
                File file = new File(FilePaths.getDownloadPath());
                if (!file.exists())
                    file.mkdirs();

            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            }

            this.showNotification = true;
            this.folderSessionKey = sessionKey;
            localDir = FilePaths.getDownloadPath();
            mode = TransferMode.DOWNLOAD_RESERVE_FOLDER;
            this.expireNoticeEnabled = true;

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    // Reads the next chunk of at most 65500 bytes; null once the whole file has been read or the read fails.
    private byte[] readNextChunk(){

        // The test is equality, not greater-than, so uploadedBytes must land exactly on fileSize;
        // the clamp below makes sure it does.
        if (fileSize == uploadedBytes)
            return null;

        // Example: a 140,000-byte file yields chunks of 65,500, 65,500 and 9,000 bytes, then null.
        long chunkSize = 65500;
        if (fileSize - uploadedBytes < chunkSize)
            chunkSize = fileSize - uploadedBytes;

        byte[] buf = new byte[(int)chunkSize];
        try {
            int read = 0;
            // read may return fewer bytes than asked, so the loop runs until the chunk is full. A
            // stream that ends before fileSize bytes raises IOException.
            while (read < chunkSize) {
                int n = inputStream.read(buf, read, (int)chunkSize - read);
                if (n < 0)
                    throw new IOException("Unexpected end of upload stream");
                read += n;
            }
            // Both counters advance only after the whole chunk is read: this instance's own count
            // and SessionState's shared total, which feeds the percent of the general and reserve
            // uploads.
            uploadedBytes += chunkSize;
            SessionState.addUploadedBytes(chunkSize);

        } catch (IOException e) {
            e.printStackTrace();
            // The connection is closed here, and the returned null reaches the handlers as if the
            // file had ended.
            connection.close();
            return null;
        }
        return buf;
    }

    /**
     * Single-file download with codes 2010 to 2012, used by downloadFile and downloadChatFile. A
     * 2010 reply marked Expired posts RefreshEvent and closes. Otherwise the reply supplies the
     * key, size and an optional name, the file is opened in localDir, and the first 2011
     * acknowledgement goes out. Each 2011 chunk is written, acknowledged and shown in the
     * notification. 2012 closes the file, moves temp downloads, scans the file and posts
     * FileDownloadedEvent.
     */
    private void handleDownloadFile(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("FileSessionKey", sessionKey);
            json.put("StartPos",0);
            json.put("isThumbnail", isThumbnail ? 1 : 0);

            Packet packet = new Packet();
            packet.setHeader(2010, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 2010){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            boolean expired = json.getBoolean("Expired", false);
            if (expired){

                EventBus.getDefault().post(new RefreshEvent());
                connection.close();

            } else {

                sessionKey = json.getLong("FileSessionKey");
                fileSize = json.getLong("FileSize");
                // downloadChatFile always sets fileName to the file key, so the server's
                // OrgFileName is used only for downloads set up without a name.
                if (fileName.isEmpty())
                    fileName = json.getString("OrgFileName");

                try {

                    File file = new File(localDir, fileName);
                    // The name, whether the caller's or the server's, must resolve to a file
                    // directly inside localDir; otherwise the branch returns without
                    // acknowledging.
                    if (!isDirectChild(new File(localDir), file))
                        throw new IOException("Invalid file name: " + fileName);
                    if(file.exists()){
                        file.delete();
                    }
                    file.createNewFile();

                    outputStream = new FileOutputStream(file);

                } catch (IOException e1) {
                    e1.printStackTrace();

                    return;
                }

                ExtendedPacket packet = new ExtendedPacket();
                packet.setHeader(2011, 0, 0, 0, sessionKey, 0);
                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);

                // The notification appears only after the first acknowledgement, titled with the
                // file name and with an icon picked from its extension.
                if(showNotification) {

                    notificationManager = (NotificationManager) OMMan.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationBuilder = NotificationHelper.createBuilder(OMMan.getAppContext(),
                            BitmapFactory.decodeResource(OMMan.getAppContext().getResources(), TextUtil.getFileIconLarge(AppUtils.getFileExtension(fileName))),
                            fileName, "Download in progress", 0, false);
                    notificationBuilder.setProgress(100, 0, false);
                    notificationBuilder.setOnlyAlertOnce(true);
                    notificationBuilder.setPriority(Notification.PRIORITY_LOW);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
            }

        } else if (type == 2011){

            buffer.getLong(16);
            long chunkSize = buffer.getLong(24);
            try {
                buffer.getBytes(32, outputStream, (int)chunkSize);
                transferredBytes += chunkSize;

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(2011, 0, 0, 0, sessionKey, 0);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

            if(showNotification) {

                // Same percent rule as the reserve download: 50,000 of 200,000 bytes gives 25, and
                // the notification is rebuilt only when that integer changes.
                int percent = (int)((double)transferredBytes/(double)fileSize*100d);
                if (progress != percent){

                    progress = percent;

                    String progressText = String.format(Locale.getDefault(), "%s/%s(%d%%)",
                            GalleryRepository.getInstance().formatFileSize(fileSize), GalleryRepository.getInstance().formatFileSize(transferredBytes), percent);
                    // Alert again once the download is complete
                    if(percent == 100) {
                        notificationBuilder.setOnlyAlertOnce(false);
                    }
                    notificationBuilder.setProgress(100, progress, false);
                    notificationBuilder.setContentText(progressText);
                    notificationManager.notify(notificationId, notificationBuilder.build());

                }
            }

        } else if (type == 2012){

            try {
                outputStream.close();
                outputStream = null;

            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();

            // Chat images (thumbnail or full) stay in the room's chat file folder, where the chat views look for them.
            if (localDir.equals(FilePaths.getTempPath())) {
                // Only downloads set up by downloadFile start in the temp path. They are moved,
                // and localDir follows, so the scan and the event below use the final location.
                TextUtil.moveFile(localDir + fileName, FilePaths.getDownloadPath() + fileName);
                localDir = FilePaths.getDownloadPath();
            }
            String strFilePath= localDir + fileName;
            final File file = new File(strFilePath);
            //update new file in Android gallery
            OMMan.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            // FileDownloadedEvent carries the final key and directory. It is posted for every
            // completed download in this mode, with or without a notification.
            EventBus.getDefault().post(new FileDownloadedEvent(sessionKey, localDir));

            if(showNotification) {

                // The finished notification opens a chooser that views the file through a
                // FileProvider content URI with read permission, and its text switches to the
                // completion string.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileProvider.getUriForFile(OMMan.getAppContext(),
                        "com.pelvomex.officemessenger.solution.provider", file);
                intent.setDataAndType(uri, AppUtils.getMimeType(strFilePath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                PendingIntent pendingIntent = PendingIntent.getActivity(OMMan.getAppContext(), notificationId, Intent.createChooser(intent, null), PendingIntent.FLAG_ONE_SHOT);
                notificationBuilder.setOngoing(false);
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setPriority(Notification.PRIORITY_LOW);
                notificationBuilder.setContentText(OMMan.getAppContext().getString(R.string.Notification_File_Download_Content));
                notificationBuilder.setContentIntent(pendingIntent);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    /**
     * Uploads the long chat file written by uploadLongChat with codes 4000 to 4004. It announces
     * size and name, takes FileSessionKey from the 4000 reply, starts with 4002, sends a chunk on
     * each 4002 or 4003 reply, and finishes with 4004. There is no DiskFull check, no abort test
     * and no progress event.
     */
    private void handleLongChatUpload(ByteBuf buffer, int type){

        if (type == 1003){

            JsonWriter json = new JsonWriter();
            json.put("FileSize", fileSize);
            json.put("FileName", fileName);
            Packet packet = new Packet();
            packet.setHeader(4000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 4000){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            sessionKey = json.getLong("FileSessionKey");

            JsonWriter jsonSend = new JsonWriter();
            jsonSend.put("FileSessionKey", sessionKey);
            jsonSend.put("StartPos",0);
            Packet packet = new Packet();
            packet.setHeader(4002, 0, 0, 0);
            packet.appendBody(jsonSend.toJsonString().getBytes());

            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 4002){

            byte[] chunk = readNextChunk();
            if (chunk == null){

                JsonWriter json = new JsonWriter();
                json.put("FileSessionKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(4004, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);
                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(4003, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 4003){

            String strData = readPayloadString(buffer);
            JsonReader json = new JsonReader();
            if (!json.parse(strData)) return;

            byte[] chunk = readNextChunk();
            if (chunk == null){

                JsonWriter jsonSend = new JsonWriter();
                jsonSend.put("FileSessionKey", sessionKey);
                Packet packet = new Packet();
                packet.setHeader(4004, 0, 0, 0);
                packet.appendBody(jsonSend.toJsonString().getBytes());

                ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
                connection.send(buf);

                return;
            }

            ExtendedPacket packet = new ExtendedPacket();
            packet.setHeader(4003, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf buf = packetCodec.encryptBytes(packet.toBytes());
            connection.send(buf);

        } else if (type == 4004){

            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            connection.close();
            // SendResultEvent pairs targetId with the session key from the 4000 reply; the
            // long-chat file on disk is not removed here.
            EventBus.getDefault().post(new SendResultEvent(targetId, sessionKey));
        }
    }

    // True if dir is base itself or lies below it.
    private static boolean isWithinDir(File base, File dir) throws IOException {
        // Both paths are canonicalised first, which resolves .. segments and, where the file
        // system allows, symbolic links before the comparison.
        String basePath = base.getCanonicalPath();
        String dirPath = dir.getCanonicalPath();
        // The separator is appended so that a sibling sharing the prefix does not pass. With base
        // /data/dl, the path /data/dl2 fails, while /data/dl/x and /data/dl itself pass.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return dirPath.equals(basePath) || dirPath.startsWith(prefix);
    }

    // True if file lies directly inside dir.
    private static boolean isDirectChild(File dir, File file) throws IOException {
        // Compares the canonical parent of file with the canonical dir. dir/a.txt passes, while
        // dir/sub/a.txt and dir/../a.txt fail, and a file with no parent fails too.
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    // Returns the payload after the 16-byte header, without its last byte.
    private String readPayloadString(ByteBuf buffer){

        // Example: a 40-byte buffer yields the 23 bytes at offsets 16 to 38, decoded with the
        // platform default charset. A buffer of 16 bytes or fewer gives an empty string.
        if (buffer.capacity() > 16){
            byte[] payload = new byte[buffer.capacity() - 16 - 1];
            buffer.getBytes(16, payload, 0, payload.length);
            return new String(payload);
        }
        return "";
    }
}
