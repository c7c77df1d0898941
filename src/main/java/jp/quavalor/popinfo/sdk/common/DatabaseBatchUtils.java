/*
 * Inserts a list of rows into one table, wrapping them in a single transaction when there is more
 * than one row and the database has no transaction open.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * <p>
 * トランザクション処理を実装します。
 * </p>
 */
public abstract class DatabaseBatchUtils {
    /**
     * 複数行を挿入する場合はトランザクションで一括処理をします。
     * 
     * @param db データーベースオブジェクト
     * @param table テーブル名
     * @param values レコードデータセット
     */
	public static void insertAll(SQLiteDatabase db, String table, List<ContentValues> values) {
		// With zero or one row, or inside the caller's transaction, rows are inserted directly, so
		// no nested transaction is started and the caller keeps control of the commit.
		if(!db.inTransaction() && values.size() > 1){
			db.beginTransaction();
			try {
				for(ContentValues _values : values)
					db.insertOrThrow(table, null, _values);

				// If any insertOrThrow throws, this is skipped, endTransaction rolls back every
				// row of the batch and the exception propagates.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}else{
			for(ContentValues _values : values)
				db.insertOrThrow(table, null, _values);
		}
	}
}
