/*
 * Stores the app's lists and settings in one SQLite database with six tables: dialog, music,
 * state, favs, favsv and downloads. Each table has an autoincrement _id key plus one or two NOT
 * NULL text columns. A caller builds a DBAdapter, calls open() to get the writable database, makes
 * insert, query, update or delete calls, and then calls close(). The nested helper creates the
 * tables the first time, and when DATABASE_VERSION rises it drops and recreates every one of them.
 */
package com.midelor.hitbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	public static final String KEY_NAME = "name";
	public static final String KEY_URLV = "urlv";
	/**
	 * Every row-id constant in this class holds "_id", so any of them names the primary key of any
	 * table.
	 */
	public static final String KEY_ROWID = "_id";
	
	public static final String KEY_NAMED = "named";
	public static final String KEY_URLD = "urld";
	public static final String KEY_ROWID6 = "_id";
	
	public static final String KEY_FAVSNAME = "favsname";
	public static final String KEY_FAVSURL = "favsurl";
	public static final String KEY_ROWID4 = "_id";
	
    public static final String KEY_SHOW = "show";
    public static final String KEY_ROWID3 = "_id";
    
    public static final String KEY_URL = "url";
    public static final String KEY_ROWID2 = "_id";
    
    public static final String KEY_STATE = "isplaying";
    public static final String KEY_ROWID5 = "_id";

    private static final String TAG = "DBAdapter";
    
    private static final String DATABASE_NAME = "musicapp";
    private static final String DATABASEDIALOG_TABLE = "dialog";
    private static final String DATABASEMUSIC_TABLE = "music";
    private static final String DATABASESTATE_TABLE = "state";
    private static final String DATABASEFAVS_TABLE = "favs";
    private static final String DATABASE_TABLE = "favsv";    
    private static final String DATABASE_TABLEDOWNLOADS = "downloads";
    
    /**
     * Raising this number makes onUpgrade run on existing installs, and that deletes every stored
     * row.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * Every text column is NOT NULL, so an insert with a null value fails and
     * SQLiteDatabase.insert returns -1.
     */
    private static final String DATABASE_CREATE =
        "create table dialog (_id integer primary key autoincrement, "
        + "show text not null);";
    
    private static final String DATABASE_CREATE2 =
            "create table music (_id integer primary key autoincrement, "
            + "url text not null);";
    
    private static final String DATABASE_CREATE3 =
            "create table state (_id integer primary key autoincrement, "
            + "isplaying text not null);";
    
    private static final String DATABASE_CREATE4 = "create table favs (_id integer primary key autoincrement, " + "favsname text not null, favsurl text not null);";
       
    private static final String DATABASE_CREATE5 =
        "create table favsv (_id integer primary key autoincrement, "
        + "name text not null, urlv text not null);";
    
    private static final String DATABASE_CREATE6 =
            "create table downloads (_id integer primary key autoincrement, "
            + "named text not null, urld text not null);";

    private final Context context; 
    
    private DatabaseHelper DBHelper;
    /**
     * Stays null until open() is called, so any data method called before open() throws a
     * NullPointerException.
     */
    private SQLiteDatabase db;

    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            // Runs only when the database file does not exist yet, and creates all six tables
            // together.
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE2);
            db.execSQL(DATABASE_CREATE3);
            db.execSQL(DATABASE_CREATE4);
            db.execSQL(DATABASE_CREATE5);
            db.execSQL(DATABASE_CREATE6);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            // Upgrading does not migrate anything: it drops all six tables and rebuilds them empty
            // through onCreate.
            Log.w(TAG, "Upgrading database from version " + oldVersion 
                    + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS dialog");
            db.execSQL("DROP TABLE IF EXISTS music");
            db.execSQL("DROP TABLE IF EXISTS state");
            db.execSQL("DROP TABLE IF EXISTS favs");
            db.execSQL("DROP TABLE IF EXISTS favsv");
            db.execSQL("DROP TABLE IF EXISTS downloads");
            onCreate(db);
        }
    }    
    
    //---opens the database---
    public DBAdapter open() throws SQLException 
    {
        // getWritableDatabase may create or upgrade the file on this call. Returning this allows
        // new DBAdapter(ctx).open() as a single expression.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        // Closing the helper closes the database, but db keeps its old reference, so calls made
        // after close fail until open() runs again.
        DBHelper.close();
    }
    
    //---insert a video into the database---
    public long insertVideo(String name, String urlv) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_URLV, urlv);
        // Returns the new row's _id, or -1 if the insert failed.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes all video records---
    
    public void removeAllFavsV() 
    {
    	// A null where clause deletes every row of favsv. Rows in favs are cleared separately by
    	// removeAll.
    	db.delete(DATABASE_TABLE, null, null);
    }
    
    //---retrieves all the videos---
    public Cursor getAllVideos() 
    {
        // Returns all rows in no set order. The caller owns the Cursor and should close it.
        return db.query(DATABASE_TABLE, new String[] {
        		KEY_ROWID, 
                KEY_NAME,
                KEY_URLV}, 
                null, 
                null, 
                null, 
                null, 
                null);
    }

    //---retrieves a particular video---
    public Cursor getVideos(long rowId5) throws SQLException 
    {
        // Filters on _id, the primary key, so the cursor holds at most one row.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                		KEY_ROWID, 
                		KEY_NAME,KEY_URLV}, 
                		KEY_ROWID + "=" + rowId5, 
                		null,
                		null, 
                		null, 
                		null, 
                		null);
        if (mCursor != null) {
            // The result of moveToFirst is ignored. When no row matches, the cursor is empty, so
            // callers need to check getCount() before reading any column.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //---updates a video---
    public boolean updateVideo(long rowId5, String name, String urlv) 
    {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        args.put(KEY_URLV, urlv);
        // Returns true when a row with rowId5 existed and was changed, and false when no such id
        // exists.
        return db.update(DATABASE_TABLE, args, 
                         KEY_ROWID + "=" + rowId5, null) > 0;
    }
    
    //---insert dialog show/hide boolean into the database---
    public long insertdialog(String show) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SHOW, show);
        // Each call adds a new row and never replaces an old one. To change a stored value, call
        // updateDialog with the id that this method returned.
        return db.insert(DATABASEDIALOG_TABLE, null, initialValues);
    }
    
    public long inserturl(String url) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_URL, url);
        // The music table holds single URLs, which are read back only by id through getMusic and
        // changed through updateMusic.
        return db.insert(DATABASEMUSIC_TABLE, null, initialValues);
    }
    
    public long insertstate(String state) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_STATE, state);
        // The state value is stored as text. It is read back through getState and changed through
        // updateState.
        return db.insert(DATABASESTATE_TABLE, null, initialValues);
    }
    
    
    public long insertfav(String favsname, String favsurl) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FAVSNAME, favsname);
        initialValues.put(KEY_FAVSURL, favsurl);
        // Writes to favs, which is a different table from favsv, the one used by insertVideo.
        return db.insert(DATABASEFAVS_TABLE, null, initialValues);
    }
    
public long insertDownload(String named, String urld) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAMED, named);
        initialValues.put(KEY_URLD, urld);
        return db.insert(DATABASE_TABLEDOWNLOADS, null, initialValues);
    }
    
public boolean deleteDownload(long rowId6) 
{
    // Returns true only if a downloads row with that _id was removed.
    return db.delete(DATABASE_TABLEDOWNLOADS, KEY_ROWID6 + 
                     "=" + rowId6, null) > 0;
}

    //---deletes a particular video---
    public boolean deleteFav(long rowId5) 
    {
    // Deletes from favsv, the video table. deletefav, with a lowercase f, deletes from favs
    // instead.
    return db.delete(DATABASE_TABLE, KEY_ROWID5 + 
                     "=" + rowId5, null) > 0;
    }
    
    //---deletes a particular dialog---
    public boolean deletedialog(long rowId) 
    {
    return db.delete(DATABASEDIALOG_TABLE, KEY_ROWID3 + 
                     "=" + rowId, null) > 0;
    }
    
  //---deletes a particular fav---
    public boolean deletefav(long rowId4) 
    {
    // Removes a single row from favs and returns false when the id is not present.
    return db.delete(DATABASEFAVS_TABLE, KEY_ROWID4 + 
                     "=" + rowId4, null) > 0;
    }
    
    //---deletes all fav records---
    public void removeAll() 
    {
    	// Clears only the favs table and leaves favsv untouched.
    	db.delete(DATABASEFAVS_TABLE, null, null);
    }

    //---retrieves all the dialogs---
    public Cursor getAllDialogs() 
    {
        // Returns every dialog row. Because insertdialog never replaces rows, this cursor can hold
        // several rows.
        return db.query(DATABASEDIALOG_TABLE, new String[] {
        		KEY_ROWID3, 
        		KEY_SHOW}, 
                null, 
                null, 
                null, 
                null, 
                null);
    }
    
  //---retrieves all the favs---
    public Cursor getAllFavs() 
    {
        return db.query(DATABASEFAVS_TABLE, new String[] {
        		KEY_ROWID4, 
        		KEY_FAVSNAME,
        		KEY_FAVSURL}, 
                null, 
                null, 
                null, 
                null, 
                null);
    }
    
    public Cursor getAllDownloads() 
    {
        // Returns every download with its _id, name and URL. The caller closes the cursor.
        return db.query(DATABASE_TABLEDOWNLOADS, new String[] {
        		KEY_ROWID6, 
        		KEY_NAMED,
        		KEY_URLD}, 
                null, 
                null, 
                null, 
                null, 
                null);
    }

    //---retrieves a particular dialog---
    public Cursor getDialog(long rowId) throws SQLException 
    {
        Cursor mCursor =
                db.query(true, DATABASEDIALOG_TABLE, new String[] {
                		KEY_ROWID3, 
                		KEY_SHOW}, 
                		KEY_ROWID3 + "=" + rowId, 
                		null,
                		null, 
                		null, 
                		null, 
                		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    //---retrieves a particular fav---
    public Cursor getFav(long rowId4) throws SQLException 
    {
        Cursor mCursor =
                db.query(true, DATABASEFAVS_TABLE, new String[] {
                		KEY_ROWID4, 
                		KEY_FAVSNAME,
                		KEY_FAVSURL}, 
                		KEY_ROWID4 + "=" + rowId4, 
                		null,
                		null, 
                		null, 
                		null, 
                		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
   
    public Cursor getDownload(long rowId6) throws SQLException 
    {
        // Works like getFav, but for the downloads table. When the id is unknown, the cursor comes
        // back empty.
        Cursor mCursor =
                db.query(true, DATABASE_TABLEDOWNLOADS, new String[] {
                		KEY_ROWID6, 
                		KEY_NAMED,
                		KEY_URLD}, 
                		KEY_ROWID6 + "=" + rowId6, 
                		null,
                		null, 
                		null, 
                		null, 
                		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor getMusic(long rowId2) throws SQLException 
    {
        // The music table has no query that returns all rows, so its rows can be read only by id.
        Cursor mCursor =
                db.query(true, DATABASEMUSIC_TABLE, new String[] {
                		KEY_ROWID2, 
                		KEY_URL}, 
                		KEY_ROWID2 + "=" + rowId2, 
                		null,
                		null, 
                		null, 
                		null, 
                		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor getState(long rowId3) throws SQLException 
    {
        // Uses KEY_ROWID3 to name the _id column here. This works because every row-id constant is
        // "_id".
        Cursor mCursor =
                db.query(true, DATABASESTATE_TABLE, new String[] {
                		KEY_ROWID3, 
                		KEY_STATE}, 
                		KEY_ROWID3 + "=" + rowId3, 
                		null,
                		null, 
                		null, 
                		null, 
                		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    

    //---updates a dialog---
    public boolean updateDialog(long rowId, String show) 
    {
        ContentValues args = new ContentValues();
        args.put(KEY_SHOW, show);
        // Builds the selection from KEY_ROWID. It matches the dialog table's _id column because
        // the value is the same.
        return db.update(DATABASEDIALOG_TABLE, args, 
                         KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    //---updates a url---
    public boolean updateMusic(long rowId2, String url) 
    {
        ContentValues args = new ContentValues();
        args.put(KEY_URL, url);
        // For example, updateMusic(1, url) on an empty music table returns false and stores
        // nothing, so the first value must be added with inserturl.
        return db.update(DATABASEMUSIC_TABLE, args, 
                         KEY_ROWID2 + "=" + rowId2, null) > 0;
    }
    
  //---updates state---
    public boolean updateState(long rowId3, String state) 
    {
        ContentValues args = new ContentValues();
        args.put(KEY_STATE, state);
        // Returns false when no state row has id rowId3. In that case no row is created, and
        // insertstate is needed first.
        return db.update(DATABASESTATE_TABLE, args, 
                         KEY_ROWID3 + "=" + rowId3, null) > 0;
    }
}
