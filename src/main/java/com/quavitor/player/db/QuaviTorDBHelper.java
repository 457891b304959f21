package com.quavitor.player.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavitor.player.db.QuaviTorContract.*;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.log.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.quavitor.player.db.QuaviTorContract.getTableName;

/**
 * The job of this class is to create tables and views as needed. It uses reflection to find all of
 * the Table and View definitions in QuaviTorContract.
 */
public class QuaviTorDBHelper extends SQLiteOpenHelper{

	private static final String TAG = QuaviTorDBHelper.class.getName();


    /**
     * Used to read the stored user name during the version 4 upgrade.
     */
    private Context context;

    /**
     * Raising this value requires a matching guarded block in onUpgrade.
     */
    private static final int DATABASE_VERSION = 19;
    private static final String DATABASE_NAME = "QuaviTor.db";

    public QuaviTorDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
    
    /**
     * Only fresh installs reach this method, and it builds the current schema straight from the
     * contract. The contract must therefore match what the upgrade blocks produce.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Tables are created before views so that the tables the views select from already exist.
    	for (Class<Table> tableDefinition : getTables()) {
    		db.execSQL(getTableDDL(tableDefinition));
    	}

        for (Class<View> viewDefinition : getViews()) {
            db.execSQL(getViewDDL(viewDefinition));
        }

    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block runs when oldVersion < N <= newVersion (the version 9 block only when
		// oldVersion >= 7), so an upgrade from 4 to 19 applies the blocks from 5 through 19 in
		// order, except 9. Versions 6 and 11 have no block.
		if (newVersion >= 2 && oldVersion < 2) {
			db.execSQL("alter table " + getTableName(WorkoutDrillHistoryTable.class) + " add column IS_SHOOT_AROUND  INTEGER  default 0");
			db.execSQL("alter table " + getTableName(WorkoutTable.class) + " add column IS_SHOOT_AROUND  INTEGER  default 0");
			db.execSQL("alter table " + getTableName(WorkoutTable.class) + " add column IS_LOCAL_ONLY  INTEGER  default 0");
			db.execSQL("alter table " + getTableName(DrillDefinitionTable.class) + " add column VIDEO_URL  TEXT  default null");
			db.execSQL("alter table " + getTableName(WorkoutDefinitionTable.class) + " add column VIDEO_URL  TEXT  default null");
		}

		if (newVersion >= 3 && oldVersion < 3) {
			// Recreates this table from the current contract. Available definitions are deleted
			// along with it.
			db.execSQL("drop table " + getTableName(WorkoutDrillsDefinitionsTable.class));
			db.execSQL("delete from " + getTableName(DrillDefinitionTable.class) + " where IS_AVAILABLE = 1");
			db.execSQL("delete from " + getTableName(WorkoutDefinitionTable.class) + " where IS_AVAILABLE = 1");
			db.execSQL(getTableDDL(WorkoutDrillsDefinitionsTable.class));
		}

		if (newVersion >= 4 && oldVersion < 4){
          //add zip string column to user table
          db.execSQL("alter table " + getTableName(UsersTable.class) + " add column ZIP_CODE  TEXT  default null");
          // Copies the existing numeric ZIP into the new text column.
          db.execSQL("update " + getTableName(UsersTable.class) + " set ZIP_CODE =  cast(ZIP as text) ");

          //add description col to shot profiles
          db.execSQL("alter table " + getTableName(ShotProfilesTable.class) + " add column PROFILE_DESCRIPTION  TEXT  default null");

          //add multiplayer stuff to workout table
          db.execSQL("alter table " + getTableName(WorkoutTable.class) + " add column MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID  INTEGER  default null");
          db.execSQL("alter table " + getTableName(WorkoutTable.class) + " add column MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID  TEXT  default null");
          db.execSQL("alter table " + getTableName(WorkoutTable.class) + " add column IS_MULTIPLAYER  INTEGER  default 0");
          // The default is fixed when the column is added. Existing workouts, and later inserts
          // without USER_NAME, get the name stored at upgrade time.
          String userName = STSharedPreferences.getInstance(context).getUserName();
          // quotes in the user name are doubled so the default stays one SQL literal
          db.execSQL("alter table " + getTableName(WorkoutTable.class) + " add column USER_NAME  TEXT  default " + (userName == null ? "null" : "'" + userName.replace("'", "''") + "'"));

          //add multiplayer and sync columns to workout drill history table
          db.execSQL("alter table " + getTableName(WorkoutDrillHistoryTable.class) + " add column MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID  INTEGER  default null");
          db.execSQL("alter table " + getTableName(WorkoutDrillHistoryTable.class) + " add column MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID  TEXT  default null");
          db.execSQL("alter table " + getTableName(WorkoutDrillHistoryTable.class) + " add column IS_MULTIPLAYER  INTEGER  default 0");
          db.execSQL("alter table " + getTableName(WorkoutDrillHistoryTable.class) + " add column IS_SYNCED  INTEGER  default 0");
          // Rows that already have a WORKOUT_SYSTEM_ID are marked as synced.
          db.execSQL("update " + getTableName(WorkoutDrillHistoryTable.class) + " set IS_SYNCED = 1 where WORKOUT_SYSTEM_ID is not null ");

		}

        if (newVersion >= 5 && oldVersion < 5){
             //clear workout_drill_history table and add user_id column to it
            db.execSQL("delete from " + getTableName( WorkoutDrillHistoryTable.class));
            db.execSQL("alter table " + getTableName( WorkoutDrillHistoryTable.class) + " add column USER_ID  INTEGER ");
        }

		if (newVersion >= 7 && oldVersion < 7) {
			//add is_manual to workout and drill history tables, phone number to user table
			try {
				// A failure in any of these three statements skips the rest of this try block, but
				// the upgrade carries on.
				db.execSQL("alter table " + getTableName(WorkoutTable.class) + " add column IS_MANUAL  INTEGER  default 0");
				db.execSQL("alter table " + getTableName(WorkoutDrillHistoryTable.class) + " add column IS_MANUAL  INTEGER  default 0");
				db.execSQL("alter table " + getTableName(UsersTable.class) + " add column PHONE_NUMBER TEXT default null" );
			}catch (Exception e) {} // the columns may already exist

			//add virtual camp table
			db.execSQL(getTableDDL(VirtualCampTable.class) );

			//rebuild player assigned table with unique id and virtual camp id
			db.execSQL(getTableDDL(PlayerAssignedTable.class, "TEMP_PLAYER_ASSIGNED_TABLE"));
			// Existing rows are copied into the rebuilt table. UNIQUE_ID becomes SCHEDULE_ID and
			// DATE_TO_COMPLETE joined by an underscore, e.g. 42 and 1500 give "42_1500".
			// VIRTUAL_CAMP_ID starts as null.
			db.execSQL( "insert into TEMP_PLAYER_ASSIGNED_TABLE ( " +
					 													"DATE_TO_COMPLETE," +
																		"SCHEDULE_ID," +
																		"DESCRIPTION," +
																		"NAME," +
																		"DRILL_DEFINITION_ID," +
																		"WORKOUT_DEFINITION_ID," +
																		"IMAGE_PATH," +
																		"UNIQUE_ID," +
																		"VIRTUAL_CAMP_ID," +
																		"TEAM_ID," +
																		"TEAM_NAME" +
																		")  " +
								" select " + getTableName(PlayerAssignedTable.class) + ".DATE_TO_COMPLETE," +
											getTableName(PlayerAssignedTable.class) + ".SCHEDULE_ID," +
											getTableName(PlayerAssignedTable.class) + ".DESCRIPTION," +
											getTableName(PlayerAssignedTable.class) + ".NAME," +
											getTableName(PlayerAssignedTable.class) + ".DRILL_DEFINITION_ID," +
											getTableName(PlayerAssignedTable.class) + ".WORKOUT_DEFINITION_ID," +
											getTableName(PlayerAssignedTable.class) + ".IMAGE_PATH," +
											//unique id built from schedule id and completion date
											getTableName(PlayerAssignedTable.class) + ".SCHEDULE_ID || '_' || " + getTableName(PlayerAssignedTable.class) + ".DATE_TO_COMPLETE," +
											"null" + " ," +
											getTableName(PlayerAssignedTable.class) + ".TEAM_ID," +
											getTableName(PlayerAssignedTable.class) + ".TEAM_NAME from " +
											getTableName(PlayerAssignedTable.class) );

			// The old table is dropped only after the copy, and the rebuilt table then takes its
			// name.
			db.execSQL(" drop table " + getTableName(PlayerAssignedTable.class)); //drop the old table
			db.execSQL(" alter table " + "TEMP_PLAYER_ASSIGNED_TABLE" + " rename to " + getTableName(PlayerAssignedTable.class));  //move the rebuilt table into place

			//add virtual camp id to workout hist
			db.execSQL(" alter table " +  getTableName(WorkoutDrillHistoryTable.class ) + " add column VIRTUAL_CAMP_ID  INTEGER " );

			//add unique id column to Workout
			db.execSQL(" alter table " +  getTableName(WorkoutTable.class ) + " add column ASSIGNED_UNIQUE_ID  INTEGER ");

		}

		if (newVersion >= 8 && oldVersion < 8) {
			//add is_fully_loaded column to wkt and drill definition tables
			db.execSQL(" alter table " +  getTableName(WorkoutDefinitionTable.class ) + " add column IS_FULLY_LOADED  INTEGER ");
			db.execSQL(" alter table " +  getTableName(DrillDefinitionTable.class ) + " add column IS_FULLY_LOADED  INTEGER ");
		}

        if (newVersion >= 9 && oldVersion < 9 && oldVersion >= 7) {
           //adds can_register col to virtual camp tbl
            db.execSQL(" alter table " +  getTableName(VirtualCampTable.class ) + " add column CAN_REGISTER  INTEGER ");
        }

		if (newVersion >= 10 && oldVersion < 10) {
			//add image id to workouts
			db.execSQL(" alter table " +  getTableName(WorkoutTable.class ) + " add column IMAGE_ID  TEXT ");

			//add extra data columns and table to home court
			db.execSQL(" alter table " +  getTableName(HomeCourtMessageTable.class ) + " add column MESSAGE_DATA_JSON  TEXT ");
			db.execSQL(" alter table " +  getTableName(HomeCourtMessageTable.class ) + " add column MESSAGE_GROUP  TEXT ");
			db.execSQL(getTableDDL(HomeCourtExtraMessageDataTable.class));
		}

        if (newVersion >= 12 && oldVersion < 12) {
           //add challenge table, add title image path to workout def
            db.execSQL(getTableDDL(ChallengeTable.class));
            db.execSQL(" alter table " +  getTableName(WorkoutDefinitionTable.class ) + " add column TITLE_IMAGE_PATH  TEXT ");
        }

        if (newVersion >= 13 && oldVersion < 13) {
            //add email reminder flag and update timestamp to settings table
            db.execSQL(" alter table " +  getTableName(SettingsTable.class) + " add column ENABLE_EMAIL_REMINDERS  INTEGER ");
            db.execSQL(" alter table " + getTableName(SettingsTable.class) + " add column DATE_TS_UPDATED  INTEGER ");
        }

        if (newVersion >= 14 && oldVersion < 14) {
           //drop loc type table, recreate it
            db.execSQL(" drop table "+ getTableName(LocationTypeTable.class));
            db.execSQL(getTableDDL(LocationTypeTable.class));
        }

		if (newVersion >= 15 && oldVersion < 15) {
			//add ts_created and difficulty to drill and wkt def table
			db.execSQL(" alter table " + getTableName(DrillDefinitionTable.class) + " add column TS_CREATED  INTEGER ");
			db.execSQL(" alter table " + getTableName(DrillDefinitionTable.class) + " add column DIFFICULTY  TEXT ");
			db.execSQL(" alter table " + getTableName(WorkoutDefinitionTable.class) + " add column TS_CREATED  INTEGER ");
			db.execSQL(" alter table " + getTableName(WorkoutDefinitionTable.class) + " add column DIFFICULTY  TEXT ");
		}

		if (newVersion >= 16 && oldVersion < 16) {
			//add shoot around locations flag to workout drill history table
			db.execSQL(" alter table " + getTableName(WorkoutDrillHistoryTable.class) + " add column IS_SHOOT_AROUND_LOCATIONS  INTEGER ");
		}

        if (newVersion >= 17 && oldVersion < 17) {
            //recreate logger table
            db.execSQL(" drop table if exists " + getTableName(LoggerTable.class));
            db.execSQL(getTableDDL(LoggerTable.class));
        }

        if (newVersion >= 18 && oldVersion < 18) {
            //add field goal to shot summary table
            db.execSQL(" alter table " + getTableName(ShotSummaryTable.class) + " add column FIELD_GOAL  INTEGER ");
        }

        if (newVersion >= 19 && oldVersion < 19) {
            //recreate home court message table
            db.execSQL(" drop table if exists " + getTableName(HomeCourtMessageTable.class));
            db.execSQL(getTableDDL(HomeCourtMessageTable.class));
        }

	}


	@SuppressWarnings("unchecked")
	private List<Class<Table>> getTables() {

        ArrayList<Class<Table>> tableClasses = new ArrayList<>();
		// getDeclaredClasses returns only the contract's direct nested classes, in no guaranteed
		// order. The Table marker itself is excluded below.
		Class<?>[] contractClasses = QuaviTorContract.class.getDeclaredClasses();

		for(Class<?> contractClass : contractClasses) {
			if(Table.class.isAssignableFrom(contractClass) && !contractClass.equals(Table.class)) {
				tableClasses.add((Class<Table>) contractClass);
			}
		}

		return tableClasses;
	}

    @SuppressWarnings("unchecked")
    private List<Class<View>> getViews() {

        ArrayList<Class<View>> viewClasses = new ArrayList<>();
        Class<?>[] contractClasses = QuaviTorContract.class.getDeclaredClasses();

        for(Class<?> contractClass : contractClasses) {
            if(View.class.isAssignableFrom(contractClass) && !contractClass.equals(View.class)) {
                viewClasses.add((Class<View>) contractClass);
            }
        }

        return viewClasses;
    }
	
	private String getTableDDL(Class<? extends Table> clazz) {
		return getTableDDL(clazz, QuaviTorContract.getTableName(clazz));
	}

	/**
	 * tableName lets a definition be built under another name, as in the version 7 rebuild of the
	 * assigned table.
	 */
	private String getTableDDL(Class<? extends Table> clazz, String tableName){
		
		StringBuilder sql = new StringBuilder(128);
		sql.append("create table ").append(tableName).append(" (");
		for(Field field : clazz.getFields()) {
			// A column is a public String field whose name has no leading underscore, is not
			// @Deprecated and is not "$change". Underscore fields carry metadata such as
			// _SQL_<name>_TYPE and _PK_COMPOSITE.
			if(field.getType() == String.class && !field.getName().startsWith("_") && !field.isAnnotationPresent(Deprecated.class) && !"$change".equals(field.getName())) {
				// Add name of column
				try {
					// The column name is the static field's value, not the field's name.
					sql.append(field.get(null));
				} catch(Exception e) { /* ignore */ }
				// Add type of column
				try {
					// The type comes from a field named after the column field, e.g. NAME looks up
					// _SQL_NAME_TYPE. getDeclaredField only sees fields declared on this class.
					// With no such field the column falls back to TEXT.
					Field field_column_type = clazz.getDeclaredField("_SQL_" + field.getName() + "_TYPE");
					sql.append(' ').append(field_column_type.get(null));
				} catch(Exception e) {
					sql.append(" TEXT"); // add a generic type
				}
				sql.append(',');
			}
		}
		
		// Check if PRIMARY KEY was defined & add it into the SQL
		try {
			// Composite keys are appended after all columns, as table constraints must follow the
			// column list.
			Field primary_key = clazz.getDeclaredField("_PK_COMPOSITE");
			sql.append("PRIMARY KEY(").append(primary_key.get(null)).append(")").append(',');
		} catch(Exception e) { /* ignore */ }
		
		// Check if UNIQUE KEY was defined & add it into the SQL
		try {
			Field unique_key = clazz.getDeclaredField("_UNIQUE_COMPOSITE");
			sql.append("UNIQUE(").append(unique_key.get(null)).append(")").append(',');
		} catch(Exception e) { /* ignore */ }
		
		// Every piece appended above ends with a comma, so dropping one character removes the last
		// separator. This relies on at least one column or key having been appended.
		sql.setLength(sql.length() - 1); // remove last comma
		sql.append(')');
		
		Log.v(TAG, "DDL for " + clazz.getSimpleName() + ": " + sql);

		return sql.toString();
	}

    /**
     * The view body is the static _SQL_VIEW_QUERY of the view class.
     */
    private String getViewDDL(Class<View> clazz){

        StringBuilder sql = new StringBuilder(128);
        sql.append("create view ").append(QuaviTorContract.getTableName(clazz)).append(" as ");
        try {
            Field view = clazz.getDeclaredField("_SQL_VIEW_QUERY");
            sql.append(view.get(null));
        } catch(Exception e) {  }


        Log.v(TAG, "DDL for " + clazz.getSimpleName() + ": " + sql);

        return sql.toString();
    }

}
