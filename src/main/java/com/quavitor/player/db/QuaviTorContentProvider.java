/*
 * Exposes the app's SQLite database through a ContentProvider whose URI paths are the simple names
 * of contract entity classes. A static UriMatcher turns each path into an integer code, and a
 * SparseArray turns that code back into the entity class, so every CRUD method first resolves the
 * class from the URI. Queries take one of three routes: raw-query entities get hand-built SQL,
 * join entities query their join clause, and other entities query their table. Writes send change
 * notifications unless the URI fragment is "skip-notify", and the bulk and batch paths run inside
 * a single transaction.
 */
package com.quavitor.player.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;

public class QuaviTorContentProvider extends ContentProvider {

	/**
	 * Reserved code for the wipe-out URI; match() therefore hands out entity codes starting at 1.
	 */
	private static final int MATCH_WIPE_OUT = 0;
	
	private QuaviTorDBHelper db;
	
	private ContentResolver resolver; 
	
	@Override
	public boolean onCreate() {
		Context ctx = getContext();
		db = new QuaviTorDBHelper(ctx);	
		resolver = ctx.getContentResolver();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result;
		// An unregistered URI yields null here, and the isAssignableFrom call below then throws
		// NullPointerException.
		Class<? extends QuaviTorContract.SqlEntity> entity = getSqlEntityClass(uri);
		if (QuaviTorContract.RawQuery.class.isAssignableFrom(entity)) {
			String sql = QuaviTorContract.RawQuery.getQueryString((Class) entity);
			String where = QuaviTorContract.RawQuery.getWhereString((Class) entity);
			String orderBy = QuaviTorContract.RawQuery.getOrderByString((Class) entity);

			StringBuilder builder = new StringBuilder(sql);
			// The entity's fixed WHERE and the caller's selection are joined with AND, e.g. where
			// "a=1" and selection "b=?" give " WHERE a=1 AND b=?".
			if (where != null || !TextUtils.isEmpty(selection)) {
				builder.append(" WHERE ");
			}
			
			if(where != null) {
				builder.append(where);
				
				if (!TextUtils.isEmpty(selection)) {					
					builder.append(" AND ");
					builder.append(selection);
				}
			} else {
				if (selection != null) {
					builder.append(selection);
				}
			}			
			
			// The entity's own ORDER BY takes precedence, so the caller's sortOrder is used only
			// when the entity defines none.
			if (orderBy != null) {
				builder.append(" ORDER BY ");
				builder.append(orderBy);
			} else if(sortOrder != null) {
				builder.append(" ORDER BY ");
				builder.append(sortOrder);
			}
			
			SQLiteDatabase database =  db.getReadableDatabase();
			// The projection is ignored on this path, and selectionArgs bind in order to every ?
			// in the fixed WHERE and then in the selection.
			result = database.rawQuery(builder.toString(), selectionArgs);
		} else {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();						
			if (QuaviTorContract.Join.class.isAssignableFrom(entity)) {
				sqb.setTables(QuaviTorContract.Join.getJoinTable((Class) entity));
			} else {
				sqb.setTables(QuaviTorContract.getTableName(entity));	
			}
			
			result = sqb.query(db.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		}
		
		// Lets cursor observers re-query when notifyChange is later called for this URI.
		if (isNotifyEnabled(uri)) {
			result.setNotificationUri(resolver, uri);
		}
		
		return result;
	}

	@Override
	public String getType(Uri uri) {
		// The MIME string is derived from the entity's table name, so the URI must match an entity
		// with a table name.
		return new StringBuilder("vnd.android.cursor.item/vnd.com.quavitor.player.")
			.append(QuaviTorContract.getTableName(getSqlEntityClass(uri)))
			.append(".dir")
			.toString();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return insert(uri, values, isNotifyEnabled(uri));
	}

	/**
	 * modeNotify is false only when called from bulkInsert, which sends one notification for the
	 * whole batch instead of one per row.
	 */
	private Uri insert(Uri uri, ContentValues values, boolean modeNotify) {
		Class<? extends QuaviTorContract.SqlEntity> clazz = getSqlEntityClass(uri);
		
		// Only Table entities accept inserts; joins and raw queries fail here.
		if (!QuaviTorContract.Table.class.isAssignableFrom(clazz)) {
			throw new RuntimeException("Cannot insert!");
		}
		
		SQLiteDatabase database =  db.getWritableDatabase();
		// insertWithOnConflict returns -1 on failure, and that -1 is still appended to the
		// returned URI below.
		long id = database.insertWithOnConflict(QuaviTorContract.getTableName(clazz), null, values, getConflictAlgorithm(uri));		
		
		if (-1L != id && modeNotify) {
			resolver.notifyChange(uri, null);
		}
		
		return ContentUris.withAppendedId(uri, id);
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase database = db.getWritableDatabase();
		database.beginTransaction();
		// The returned count is values.length, whatever each individual insert returned.
		int n = values.length;
		try {
			for (ContentValues value : values) {
				insert(uri, value, false);
			}
			// Without this call, endTransaction rolls back every insert made in the loop.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			
			if (n != 0 && isNotifyEnabled(uri)) {
				resolver.notifyChange(uri, null);
			}
		}
		return n;
	}
	
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		ContentProviderResult[] results;
		SQLiteDatabase database = db.getWritableDatabase();
		// The set ensures each distinct URI is notified once after the batch, even if many
		// operations share it.
		HashSet<Uri> uris = new HashSet<Uri>();
		try {
			database.beginTransaction();
			int n = operations.size();
			results = new ContentProviderResult[n];
			for (int i = 0; i < n; ++i) {
				uris.add(operations.get(i).getUri());
				// Passing the results array lets an operation refer back to the outcome of earlier
				// operations in the same batch.
				results[i] = operations.get(i).apply(this, results, i);
			}
			database.setTransactionSuccessful();
			return results;
		} finally {
			database.endTransaction();
			
			// These notifications ignore the skip-notify fragment and come on top of any that the
			// individual operations already sent through insert, update or delete.
			for (Uri uri : uris) {
				resolver.notifyChange(uri, null);
			}
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Wiping closes the helper and deletes the whole database file, then reports 1 without
		// counting any rows.
		if (MATCH_WIPE_OUT == matcher.match(uri)) {
			db.close();			
			getContext().deleteDatabase("QuaviTor.db");				
			return 1;
		}
		
		Class<? extends QuaviTorContract.SqlEntity> clazz = getSqlEntityClass(uri);
		
		SQLiteDatabase database =  db.getWritableDatabase();
		int result = database.delete(QuaviTorContract.getTableName(clazz), selection, selectionArgs);	
		
		if (result > 0 && isNotifyEnabled(uri)) {
			resolver.notifyChange(uri, null);
		}	
		
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Class<? extends QuaviTorContract.SqlEntity> clazz = getSqlEntityClass(uri);
		
		SQLiteDatabase database =  db.getWritableDatabase();
		// The table name comes from the entity, so update and delete address the underlying table
		// even when the URI names a join.
		int result = database.update(QuaviTorContract.getTableName(clazz), values, selection, selectionArgs);	
		
		if (result > 0 && isNotifyEnabled(uri)) {
			resolver.notifyChange(uri, null);
		}	
		
		return result;
	}
	
	private Class<? extends QuaviTorContract.SqlEntity> getSqlEntityClass(Uri uri) {
		// An unmatched URI gives UriMatcher.NO_MATCH (-1), which has no entry, so null is
		// returned.
		return entities.get(matcher.match(uri));
	}
	
	private int getConflictAlgorithm(Uri uri) {
		// The parameter holds a numeric SQLiteDatabase conflict constant, e.g.
		// "?sqlite.conflict=5" selects CONFLICT_REPLACE; a non-numeric value makes parseInt throw
		// NumberFormatException.
		String param = uri.getQueryParameter("sqlite.conflict");
		if (TextUtils.isEmpty(param)) {
			return SQLiteDatabase.CONFLICT_NONE;
		}
		
		return Integer.parseInt(param);
	}
	
	private boolean isNotifyEnabled(Uri uri) {
		return ! "skip-notify".equals(uri.getFragment());
	}
	
	/**
	 * The matcher and the entities array are filled once in the static initializer below and are
	 * only read afterwards.
	 */
	private final static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final SparseArray<Class<? extends QuaviTorContract.SqlEntity>> entities = new SparseArray<Class<? extends QuaviTorContract.SqlEntity>>();	
	
	static {
		// A URI with the path "_wipe_/_out_" is recognized only by delete.
		matcher.addURI("com.quavitor.player", "_wipe_/_out_", MATCH_WIPE_OUT);
		
		// Codes follow registration order, e.g. UsersTable gets 1 and PositionTypeTable gets 2, so
		// reordering these lines changes which code maps to each class.
		match(QuaviTorContract.UsersTable.class);
		match(QuaviTorContract.PositionTypeTable.class);
		match(QuaviTorContract.PlayerBiometricsTable.class);
		match(QuaviTorContract.PlayerGearTable.class);
		match(QuaviTorContract.PlayerTeamTable.class);
		match(QuaviTorContract.PlayerGoalTable.class);
		match(QuaviTorContract.PlayerGoalPerformanceTable.class);
		match(QuaviTorContract.PlayerProfileJoin.class);
		match(QuaviTorContract.PlayerOverviewTable.class);
		match(QuaviTorContract.PlayerStatisticsOverviewJoin.class);
		match(QuaviTorContract.PlayerAvailableWorkoutTable.class);
		match(QuaviTorContract.WorkoutDrillHistoryTable.class);
		match(QuaviTorContract.WorkoutDefinitionTable.class);
		match(QuaviTorContract.DrillShotDetailsTable.class);
		match(QuaviTorContract.DrillDefinitionTable.class);
		match(QuaviTorContract.DrillDefinitionPositionsTable.class);
		match(QuaviTorContract.WorkoutDrillsDefinitionsTable.class);
		match(QuaviTorContract.WorkoutDrillsDefinitionsJoin.class);
		match(QuaviTorContract.PlayerAssignedTable.class);
		match(QuaviTorContract.AssignedTeamsFilterQuery.class);
		match(QuaviTorContract.AssignedTeamsFilterQueryModified.class);
		match(QuaviTorContract.WorkoutDrillsDefinitionsFullJoin.class);
		match(QuaviTorContract.WorkoutTable.class);
		match(QuaviTorContract.DrillTable.class);
		match(QuaviTorContract.ShotSummaryTable.class);
		match(QuaviTorContract.WorkoutDetailsJoin.class);
		match(QuaviTorContract.WorkoutDefinitionTablePositionsJoin.class);
		match(QuaviTorContract.DrillDefinitionTablePositionsJoin.class);
		match(QuaviTorContract.DrillDetailsJoin.class);
		match(QuaviTorContract.DrillShortDetailsJoin.class);
		match(QuaviTorContract.ManualWorkoutTable.class);
		match(QuaviTorContract.ManualWorkoutShotsTable.class);
		
		match(QuaviTorContract.LocationTypeTable.class);
				
		match(QuaviTorContract.FollowingTable.class);		
		match(QuaviTorContract.FollowedUsersJoin.class);
		match(QuaviTorContract.FollowersUsersJoin.class);			
		match(QuaviTorContract.OtherPlayerProfileOverviewJoin.class);
		
		match(QuaviTorContract.SettingsTable.class);
		match(QuaviTorContract.GearTypeTable.class);
		
		match(QuaviTorContract.ShotTable.class);	
		match(QuaviTorContract.ShotProfilesTable.class);
		match(QuaviTorContract.WorkoutResultsRawQuery.class);
		
		match(QuaviTorContract.HomeCourtMessageTable.class);		
		match(QuaviTorContract.BLEDataTable.class);
		match(QuaviTorContract.VirtualCampTable.class);
		match(QuaviTorContract.HomeCourtExtraMessageDataTable.class);	
		match(QuaviTorContract.HomecourtMessagesExtRawQuery.class);
		
		match(QuaviTorContract.ChallengeTable.class);
		match(QuaviTorContract.ChallengeWorkoutTable.class);
		match(QuaviTorContract.LoggerTable.class);
		   
		match(QuaviTorContract.SharingPlayerWorkoutDataQueryByActiveID.class);
		match(QuaviTorContract.SharingPlayerWorkoutDataQueryBySystemID.class);
		match(QuaviTorContract.SharingPlayerShootAroundDataQueryByActiveID.class);
		match(QuaviTorContract.SharingPlayerShootAroundDataQueryBySystemID.class);
		
	}
	
	// Registers the entity under its simple class name; codes start at 1 since 0 is the wipe-out match
	private static void match(Class<? extends QuaviTorContract.SqlEntity> entityClazz) {
		// Entries are never removed, so size()+1 is always the next unused code.
		int n = entities.size() + 1;
		matcher.addURI("com.quavitor.player", entityClazz.getSimpleName(), n);
		entities.put(n, entityClazz);
	}
}
