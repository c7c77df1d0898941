/*
 * Serves the messages table through the ContentProvider API, fetching the database from
 * MessageManager.getDatabase on every call. When the URI ends in an id, query, update and delete
 * narrow the caller's selection to that message. Writes that change rows call
 * MessageManager.notifyChanged, and query cursors watch the messages URI. Only the paths messages
 * and messages/<id> are accepted.
 */
package jp.quavalor.popinfo.sdk;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import jp.quavalor.popinfo.sdk.common.MessageContract;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.manager.MessageManager;

/**
 * The message store as a ContentProvider at MessageContract.getMessagesUri
 * (content://&lt;package&gt;.popinfo/messages, one message at .../messages/&lt;id&gt;).
 */
public class PopinfoMessageProvider extends ContentProvider {
    private static final String PATH_MESSAGES = "messages";

    /**
     * Stores the read flag (1 read, 0 unread) of a message and tells the observers.
     *
     * @return true when the message is stored
     */
    public static boolean updateReadFlag(Context context, String messageId, int flag) {
        try {
            // A non-numeric id is logged and answered with false instead of throwing.
            return MessageManager.setReadFlag(context, Long.parseLong(messageId), flag);
        } catch (NumberFormatException e) {
            PLog.e(e);
            return false;
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here, because each call fetches the database when it needs it.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Selection where = new Selection(uri, selection, selectionArgs);
        // Without a sort order, the most recently sent message comes first.
        Cursor cursor = database().query(MessageManager.TABLE, projection, where.selection, where.args, null, null,
                sortOrder != null ? sortOrder : MessageManager.COLUMN_SENT + " DESC");
        // The cursor is registered on the collection URI even for a single-message query, so it
        // watches the whole messages path.
        cursor.setNotificationUri(getContext().getContentResolver(), MessageContract.getMessagesUri(getContext()));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String item = "vnd." + getContext().getPackageName() + ".popinfo.message";
        // For example, .../messages/42 gives the item type and .../messages gives the dir type.
        return messageId(uri) != null ? "vnd.android.cursor.item/" + item : "vnd.android.cursor.dir/" + item;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        // A row with an existing id replaces the old one instead of failing. A negative id means
        // the insert failed, and then no observer is told.
        long id = database().insertWithOnConflict(MessageManager.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        MessageManager.notifyChanged(getContext());
        return ContentUris.withAppendedId(MessageContract.getMessagesUri(getContext()), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Selection where = new Selection(uri, selection, selectionArgs);
        int rows = database().delete(MessageManager.TABLE, where.selection, where.args);
        // Observers are told only when at least one row actually changed.
        if (rows > 0) {
            MessageManager.notifyChanged(getContext());
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Selection where = new Selection(uri, selection, selectionArgs);
        int rows = database().update(MessageManager.TABLE, values, where.selection, where.args);
        if (rows > 0) {
            MessageManager.notifyChanged(getContext());
        }
        return rows;
    }

    private SQLiteDatabase database() {
        return MessageManager.getDatabase(getContext());
    }

    private static void checkUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // For example, messages and messages/42 pass, while an empty path, another first segment
        // or messages/42/x throws. Query, update and delete reach this check through messageId.
        if (segments.isEmpty() || !PATH_MESSAGES.equals(segments.get(0)) || segments.size() > 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String messageId(Uri uri) {
        checkUri(uri);
        List<String> segments = uri.getPathSegments();
        return segments.size() == 2 ? segments.get(1) : null;
    }

    /**
     * The caller's selection, narrowed to the message the URI names.
     */
    private static final class Selection {
        final String selection;
        final String[] args;

        Selection(Uri uri, String selection, String[] selectionArgs) {
            String id = messageId(uri);
            if (id == null) {
                this.selection = selection;
                this.args = selectionArgs;
                return;
            }
            String byId = MessageManager.COLUMN_ID + " = ?";
            // For example, selection read = ? with args [0] on .../messages/42 becomes (read = ?)
            // AND the COLUMN_ID test, with args [0, 42]. The parentheses keep an OR in the
            // caller's part from escaping the id test.
            this.selection = TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
            // A null args array counts as zero entries, so the id becomes the only argument.
            int count = selectionArgs != null ? selectionArgs.length : 0;
            this.args = new String[count + 1];
            if (count > 0) {
                System.arraycopy(selectionArgs, 0, this.args, 0, count);
            }
            this.args[count] = id;
        }
    }
}
