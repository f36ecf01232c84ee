/*
 * Gives the app read access to a wine-guide SQLite database that ships as an app asset. On first
 * open the asset is copied into the app's databases directory, and every list or detail screen
 * then reads it through Cursors built from raw SQL on one shared handle. open() must come before
 * any query method, since they all read the db field it sets, and each open() should be matched by
 * one close(). Queries alias the primary key to _id and other columns to the *_KEY names, so
 * callers and cursor adapters read them by those constants. Some join tables differ by edition;
 * checkIsNewConfig chooses between them using the year in the file name.
 */
package it.milato.vini.android.services;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.milato.vini.android.ui.fragment.AllWinesInRankingFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends SQLiteOpenHelper only to create the databases directory and an empty file before the
 * asset copy. onCreate and onUpgrade do nothing, so the schema comes entirely from the bundled
 * file.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Edition-dependent join tables and columns, in OLD/NEW pairs. Queries pick the NEW name when
	 * checkIsNewConfig(dbname) is true and the OLD name otherwise.
	 */
	public static final String WINERY_TABLE_OLD = "Z_12WINERIES";
	public static final String WINERY_TABLE_NEW = "Z_13WINERIES";
	public static final String WINERY_TABLE_FIELD_OLD = "Z_16WINERIES";
	public static final String WINERY_TABLE_FIELD_NEW = "Z_17WINERIES";
	public static final String DENOMINATION_TABLE_OLD = "Z_9DENOMINATIONS";
	public static final String DENOMINATION_TABLE_NEW = "Z_10DENOMINATIONS";
	public static final String DENOMINATION_TABLE_FIELD_OLD = "Z_12DENOMINATIONS";
	public static final String DENOMINATION_TABLE_FIELD_NEW = "Z_13DENOMINATIONS";
	public static final String DENOMINATION1_TABLE_FIELD_OLD = "Z_12DENOMINATIONS1";
	public static final String DENOMINATION1_TABLE_FIELD_NEW = "Z_13DENOMINATIONS1";
	public static final String REGION_TABLE_FIELD_OLD = "Z_9REGIONS";
	public static final String REGION_TABLE_FIELD_NEW = "Z_10REGIONS";
	/**
	 * Column aliases used in SELECT lists, so callers read every cursor column by these constants
	 * rather than by the underlying table column names.
	 */
	public static final String WINERY_ID_KEY = "ZWINERYID";
	public static final String WINE_ID_KEY = "ZWINEID";
	public static final String RANKING_ID_KEY = "ZRANKINGID";
	public static final String ID_KEY = "_id";
	public static final String NAME_KEY = "ZNAME";
	public static final String PLEASENTNESS_KEY="ZFLAG_PLEASANTNESS";
    public static final String BED_KEY="ZFLAG_BED";
    public static final String WINEBAR_KEY="ZFLAG_WINEBAR";
    public static final String SMOKE_KEY="ZFLAG_SMOKE";
    public static final String NEW_KEY="ZFLAG_NEW";
    public static final String BOTTLE_KEY="ZFLAG_BOTTLE";
	
	public static final String EMAIL_KEY = "ZEMAIL";
	public static String RATING_INDEX = "rating_index";
	public static final String RATING_KEY = "ZRATING";
	public static final String HOLIDAYS_KEY = "ZHOLIDAYS";
	public static final String OPENING_KEY = "ZOPENING";
	public static final String FAX_KEY = "ZFAX";
	public static final String PHONE_KEY = "ZPHONE";
	public static final String PRODUCTION_KEY = "ZPRODUCTION";
	public static final String WITH_KEY = "ZWITH";
	public static final String TYPE_KEY = "ZTYPE";
	public static final String STARS_KEY = "ZSTARS";
	public static final String STRENGTH_KEY = "ZSTRENGTH";
	public static final String DESCRIPTION_KEY = "ZDESCRIPTION";
	public static final String DETAIL_KEY = "ZDETAIL";
	public static final String VALUE_KEY = "ZVALUE";
	public static final String WHITESTAR_KEY = "ZWHITESTAR";
	public static final String AVERAGE_PRICE_KEY = "ZAVERAGE_PRICE";
	public static final String COMMENT_KEY = "ZCOMMENT";
	public static final String PRICE_KEY = "ZPRICE";
	public static final String CATEGORY_KEY = "ZCATEGORY";
	public static final String KITCHEN_TYPE_KEY = "ZKITCHENTYPE";
	public static final String PRICE_RANGE_KEY = "ZPRICERANGE";
	public static final String PROVINCIA_TABLE = "ZPROVINCIA";
	public static final String REGIONE_TABLE = "ZREGIONE";
	public static final String CITTA_TABLE = "ZCOMUNE";
	public static final String RISTORANTI_TABLE = "ZRISTORANTE";
	public static final String PREVIOUSVOTE_KEY = "ZPREVIOUSVOTE";
	public static final String VOTE_KEY = "ZVOTE";
	public static final String ICON_KEY = "ZICON";
	public static final String ZIP_KEY = "ZZIP";
	public static final String COMUNE_KEY = "ZCOMUNE";
    public static final String COUNT_KEY = "ZCOUNT";
	public static final String ADDRESS_DETAILS_KEY = "ZADDRESSDETAILS";
	public static final String REGION_KEY = "ZREGION";
	public static final String ADDRESS_KEY = "ZADDRESS";
	public static final String DENOMINATION_KEY = "ZDENOMINATION";
	public static final String VARIETIES_KEY = "ZVARIETIES";
	public static final String TEXT_KEY = "ZTEXT";
	public static final String CODE_KEY = "ZCODE";
	public static final String SITE_KEY = "ZSITE";
	public static final String PLACE_KEY = "ZPLACE";
	public static final String LONGITUDE_KEY = "ZLONGITUDE";
	public static final String LATITUDE_KEY = "ZLATITUDE";
	public static final String ZID_KEY = "ZID";
	public static final String YEAR_KEY = "ZYEAR";
	public static final String CLOSURE_KEY = "ZCLOSURE";
	public static final String WINERY_KEY = "ZWINERY";
	public static final String POSITION_KEY = "ZPOSITION";
	public static final String MINIMUM_PRICE_KEY="ZMINIMUMPRICE";
	public static final String MAXIMUM_PRICE_KEY="ZMAXIMUMPRICE";
	public static final String SECTION_KEY="ZSECTION";
	public static final String FAMILY_KEY="ZFAMILY";
	public static final String SORTABLE_NAME_KEY="ZSORTABLENAME";
	public static final String IMAGECAPTION_KEY="ZIMAGECAPTION";
	public static final String IMAGEPATH_KEY="ZIMAGEPATH";
	public static final String EXTRA_KEY="ZEXTRA";
	/**
	 * The file name is DB_PREFIX, then a year, then DB_SUFFIX. checkIsNewConfig strips both parts
	 * and parses what is left as that year.
	 */
	private static final String DB_PREFIX = "Vini.guidavini";
	private static final String DB_SUFFIX = ".sqlite";
	private static final int DATABASE_VERSION = 1;
    /**
     * Groups by ZNAME, so regions that share a name appear once. ZNAME is also returned a second
     * time as ZICON.
     */
    private static final String REGIONS_QUERY = "SELECT Z_PK as _id, ZNAME, ZNAME AS ZICON, ZTEXT FROM ZREGION GROUP BY ZNAME ORDER BY ZNAME ASC";
	public static final String EMPTY_COMMENT = "empty_comment";
	/**
	 * Files whose year is this value or later use the NEW table names.
	 */
	private static final int newConfigYearStart = 2017;
	private static final int newConfigYearEnd = 2018;
	/**
	 * Both the asset name and the file name under dbpath. The asset is opened under the same name
	 * it is copied to.
	 */
	private String dbname;
	private String dbpath;
	/**
	 * The handle shared by every query method. open() sets it, and close() closes it once the last
	 * unmatched open() is gone. Cursors returned by the query methods read from it, so it must
	 * stay open while they are in use.
	 */
	private SQLiteDatabase db;
	/**
	 * open() calls not yet matched by close(). Lists load beside each other on one helper, so only
	 * the last close() closes the handle that their cursors still read.
	 */
	private int openCount = 0;
	private final Context context;

	/**
	 * Passes DATABASE_VERSION 1 to SQLiteOpenHelper. Since no version change ever happens,
	 * onUpgrade is never reached through the helper.
	 */
	public DBHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
		Log.d("DB", "opening db " + name);
		this.dbname = name;
		// The path is built by hand from the package name, so it has to match the directory
		// SQLiteOpenHelper uses; getReadableDatabase in createDataBase creates that directory.
		this.dbpath = "/data/data/" + context.getPackageName() + "/databases/";
		this.context = context;
	}

	public void onCreate(SQLiteDatabase arg0) {}

	/**
	 * Example: "Vini.guidavini2018.sqlite" loses the prefix and suffix, leaving "2018". That is at
	 * least 2017, so the result is true. For "Vini.guidavini2016.sqlite" the result is false.
	 */
	public static Boolean checkIsNewConfig(String dbName){
	    String yearString =dbName.replace(DBHelper.DB_PREFIX, "");
	    yearString =yearString.replace(DB_SUFFIX,"");
	    // If the name holds anything other than a year between the prefix and suffix, parseInt
	    // throws NumberFormatException. Every query that calls this method would then fail.
	    int year=Integer.parseInt(yearString);
        if(year>=newConfigYearStart)
            return true;
        else
            return false;
    }

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		// No upgrade possible, just retrieve the db from assets.
	}

	/**
	 * Runs only for handles the helper itself opens, such as the one from getReadableDatabase in
	 * createDataBase. It does not run for the handle that open() gets from
	 * SQLiteDatabase.openDatabase.
	 */
	@Override
	public void onOpen(SQLiteDatabase mDB)
	{
		super.onOpen(mDB);
		mDB.disableWriteAheadLogging();

	}

	/**
	 * Must run before any query method, since they all use the handle stored here. It copies the
	 * asset if needed, then opens the file read-write, or keeps the handle already open. A file
	 * SQLite cannot open surfaces as SQLException from openDatabase.
	 */
	public synchronized void open() throws SQLException {
		String myPath = dbpath + dbname;
		try {
			// Runs on every open(). When the file already opens cleanly, it only costs the test
			// open in checkDataBase.
			createDataBase();
		} catch (IOException e) {
			// The IOException becomes an Error, which is unchecked. A caller catching SQLException
			// or IOException will therefore not catch a failed asset copy.
			throw new Error("Unable to create database");
		}
		// When the handle is still open, it is reused, so lists loading side by side share one
		// connection and its cursors.
		if (db == null || !db.isOpen())
			db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		// Counted even when the handle was reused, so close() only closes after the same number of
		// calls.
		openCount++;
	}

	/**
	 * Public, but open() already calls it, so callers need not. The file is replaced only when
	 * checkDataBase cannot open it; a file that opens is never refreshed from the asset.
	 */
	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();
		if (dbExist) {
			//do nothing, db already exists
		} else {
			// SQLiteOpenHelper first creates the databases directory and an empty file, since
			// onCreate does nothing. copyDataBase then overwrites that file with the asset. A
			// failed copy deletes the file, so the next open copies again, and is handed on to
			// open().
			this.getReadableDatabase();
			try {
				this.copyDataBase();
			} catch (IOException e) {
				Log.d("ERROR", "Error copying db");
				// Removing the partial file makes the next checkDataBase report it missing, so the
				// copy is tried again instead of opening a truncated database.
				new File(dbpath + dbname).delete();
				throw e;
			}
		}
	}

	/**
	 * Reports whether the file exists and SQLite can open it read-write. A directory in its place,
	 * a missing file, or a file SQLite rejects all return false.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = dbpath + dbname;
			// A directory at the path is treated as missing. copyDataBase then tries to delete it
			// before writing the file.
			if(new File(myPath).exists() && !new File(myPath).isDirectory())
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

		} catch (SQLiteException e) {
			// Open failures are only logged, which leaves checkDB null. The method then returns
			// false, and createDataBase copies the asset over the bad file.
			e.printStackTrace();
			Log.d("ERROR", "DBFile not found");
		}
		if (checkDB != null) {
			// This handle only tests the file. It is closed so that open() can later open its own
			// connection.
			checkDB.close();
		}
		return checkDB != null;
	}

	/**
	 * Streams the asset named dbname over the file at dbpath + dbname in 1024-byte chunks. read
	 * returns -1 at the end of the stream, which ends the loop. A failure is thrown on, with both
	 * streams closed.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = context.getAssets().open(dbname);
		String outFileName = dbpath + dbname;
		File file = new File(outFileName);
		// File.delete removes only an empty directory. A non-empty one stays, and the
		// FileOutputStream below then fails with an IOException.
		if(file.exists() && file.isDirectory())
			file.delete();
		// Creates the databases directory in case it is still missing.
		if(!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		OutputStream myOutput = null;
		try {
			// FileOutputStream truncates an existing file, so the empty file the helper created is
			// fully replaced by the asset's bytes.
			myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}
	}

	/**
	 * Closes the handle from open() as well as any the helper itself opened, once no other open()
	 * is left unmatched.
	 */
	public synchronized void close() {
		// Example: with two lists open, the count is 2. The first close() makes it 1 and returns
		// early, and the second makes it 0 and closes. With the count already 0, the test is false
		// and closing goes ahead.
		if (openCount > 0 && --openCount > 0)
			return;
		if (db != null)
			db.close();
		// Also closes the handle opened by getReadableDatabase in createDataBase, which is held by
		// the helper rather than by db.
		super.close();
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSqlLiteral(String value) {
		// Example: l'uva becomes l''uva. A null value stays null, and string concatenation in the
		// callers then turns it into the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Takes no input, so the fixed REGIONS_QUERY is run with no bound arguments.
	 */
	public Cursor getRegionsList() {
		Log.e("REGIONS", REGIONS_QUERY);
		Cursor cursor;
		cursor = db.rawQuery(REGIONS_QUERY, null);
		return cursor;
	}

	/**
	 * The region id is turned into text and bound against the ZREGIONE column of ZPROVINCIA. Only
	 * the _id and ZNAME columns are selected.
	 */
	public Cursor getProvinceList(int id) {
		return getAllDataFromTableWhereColumnIsEqual(PROVINCIA_TABLE, new String[] { NAME_KEY }, REGIONE_TABLE, id+"");
	}

	/**
	 * Each branch below calls checkIsNewConfig again. All of them therefore pick the same edition,
	 * since dbname does not change after construction.
	 */
	public Cursor getDenominationsForRegion(String regionId){
		Cursor cursor;
		// Although written as a LEFT JOIN, the WHERE clause on the join table's region column
		// drops denominations that have no link row. The result therefore holds only denominations
		// linked to regionId.
		String query = "SELECT ZWINEDENOMINATION.ZNAME AS "+NAME_KEY+",  ZWINEDENOMINATION.ZCOMMENT AS ZCOMMENT, ZWINEDENOMINATION.ZPRINCIPALVARIETIES AS ZVARIETIES, ZWINEDENOMINATION.Z_PK AS "+ID_KEY+"  FROM ZWINEDENOMINATION  LEFT JOIN "+(checkIsNewConfig(this.dbname)? DENOMINATION_TABLE_NEW : DENOMINATION_TABLE_OLD)+" ON "+(checkIsNewConfig(this.dbname)? DENOMINATION_TABLE_NEW : DENOMINATION_TABLE_OLD)+"."+(checkIsNewConfig(this.dbname)? DENOMINATION_TABLE_FIELD_NEW : DENOMINATION_TABLE_FIELD_OLD)+"=ZWINEDENOMINATION.Z_PK " +
				" WHERE "+(checkIsNewConfig(this.dbname)? DENOMINATION_TABLE_NEW : DENOMINATION_TABLE_OLD)+"."+(checkIsNewConfig(this.dbname)? REGION_TABLE_FIELD_NEW : REGION_TABLE_FIELD_OLD)+" = ? ORDER BY ZWINEDENOMINATION.ZSORTINDEX ASC";
		Log.d("QUERY",query);
		cursor = db.rawQuery(query, new String[] { regionId });
		return cursor;
	}

	/**
	 * Passing an empty column array selects only Z_PK as _id.
	 */
	public Cursor getAllDataFromTableWhereColumnIsEqual(String tableName, String param, String value) {
		return getAllDataFromTableWhereColumnIsEqual(tableName, new String[] {}, param, value);
	}

	/**
	 * Every table passed here must have Z_PK and ZNAME. GROUP BY ZNAME keeps one row for each
	 * name, so two rows with the same name in the matching set come back as a single row.
	 */
	public Cursor getAllDataFromTableWhereColumnIsEqual(String tableName, String[] columns,
			String param, String value) {
		Cursor cursor;
		String query = "SELECT Z_PK as ";
		query += ID_KEY;
		// Picks the separator between _id and the extra columns. Without any extra columns, the
		// SELECT list ends after _id.
		query += (columns.length > 0 ? ", " : " ");
		for (int i = 0; i < columns.length; i++) {
			query += columns[i];
		}
		// Table and column names are spliced into the SQL text, while value is bound through ?, so
		// only value is escaped by SQLite.
		query += "  FROM " + tableName + " WHERE " + param + " = ? GROUP BY ZNAME ORDER BY " + NAME_KEY + " ASC";
		cursor = db.rawQuery(query, new String[] { value });
		return cursor;
	}

	/**
	 * Builds the same SQL as the cursor version but returns it as text. Here value is written
	 * straight into the query unquoted, so it must already be a valid SQL term, such as a number.
	 */
	public String getQueryFromTableWhereColumnIsEqual(String tableName, String[] columns,
												String param, String value) {
		String query = "SELECT Z_PK as ";
		query += ID_KEY;
		query += (columns.length > 0 ? ", " : " ");
		for (int i = 0; i < columns.length; i++) {
			query += columns[i];
		}
		query += "  FROM " + tableName + " WHERE " + param + " = " + value + " GROUP BY ZNAME ORDER BY " + NAME_KEY + " ASC";
		return query;
	}

	/**
	 * Same shape as the filtered version without a WHERE clause. Every ZNAME in the table
	 * therefore appears once.
	 */
	public Cursor getAllDataFromTable(String tableName, String[] columns) {
		Cursor cursor;
		String query = "SELECT Z_PK as ";
		query += ID_KEY;
		query += (columns.length > 0 ? ", " : " ");
		for (int i = 0; i < columns.length; i++) {
			query += columns[i];
		}
		query += "  FROM " + tableName + " GROUP BY ZNAME ORDER BY " + NAME_KEY + " ASC";
		cursor = db.rawQuery(query, null);
		return cursor;
	}

	public Cursor getBestsWines(){

		Cursor cursor;
		// Keeps only wines whose rating value is at least 5. The inner joins also drop wines that
		// lack a rating, winery or category.
		String query = "SELECT ZWINE.ZNAME AS " + NAME_KEY + ", " +
				"ZWINEDENOMINATION.ZNAME AS " + DENOMINATION_KEY + ", " +
				"ZWINERY.ZREGIONNAME  AS " + REGION_KEY + ", " +
				"ZWINE.Z_PK AS " + ID_KEY + ",  " +
				"ZWINERATING.ZVALUE AS " + VALUE_KEY + ", " +
				"(ZWINERY.ZNAME||' - '||ZWINE.ZMINIMUMPRICE||'€/'||ZWINE.ZMAXIMUMPRICE||'€') AS " + DETAIL_KEY + " ,  " +
				"ZWINECATEGORY.ZNAME AS " + CATEGORY_KEY + " " +
				"FROM ZWINE " +
				"LEFT JOIN ZWINEDENOMINATION ON ZWINE.ZDENOMINATION = ZWINEDENOMINATION.Z_PK " +
				"JOIN ZWINERATING ON ZWINERATING.Z_PK = ZWINE.ZRATING " +
				"JOIN ZWINERY ON ZWINERY.Z_PK= ZWINE.ZWINERY " +
				"JOIN ZWINECATEGORY ON ZWINECATEGORY.Z_PK = ZWINE.ZCATEGORY " +
				"where ZWINERATING.ZVALUE >= 5 " +
				"ORDER BY ZWINERY.ZREGIONNAME ASC, ZWINERY.ZSORTINDEX ASC, ZWINE.Z_PK ASC";
		cursor = db.rawQuery(query, null);
		return cursor;
	}

	/**
	 * Lists wines whose ZSPECIALMENTION is 1. Within each region, higher votes come first, and the
	 * last key, Z_PK, makes the order stable.
	 */
	public Cursor getOutsidersWines(){

		Cursor cursor;
		// The detail string uses the winery's short name and the single ZPRICE, unlike
		// getBestsWines, which uses the full name and a price range.
		String query = "SELECT ZWINE.ZNAME AS " + NAME_KEY + ", " +
				" ZWINEDENOMINATION.ZNAME AS " + DENOMINATION_KEY + ", " +
				"ZWINERY.ZREGIONNAME  AS " + REGION_KEY + ", " +
				"ZWINE.Z_PK AS " + ID_KEY + ",  " +
				"ZWINERATING.ZVALUE AS " + VALUE_KEY + ", " +
				"(ZWINERY.ZSHORTNAME||' - '||ZWINE.ZPRICE||'€') AS " + DETAIL_KEY + ", " +
				"ZWINECATEGORY.ZNAME AS " + CATEGORY_KEY + " " +
				"FROM ZWINE " +
				"LEFT JOIN ZWINEDENOMINATION ON ZWINE.ZDENOMINATION = ZWINEDENOMINATION.Z_PK " +
				"JOIN ZWINERATING ON ZWINERATING.Z_PK = ZWINE.ZRATING " +
				"JOIN ZWINERY ON ZWINERY.Z_PK= ZWINE.ZWINERY " +
				"JOIN ZWINECATEGORY ON ZWINECATEGORY.Z_PK = ZWINE.ZCATEGORY " +
				"where ZWINE.ZSPECIALMENTION == 1 " +
				"ORDER BY ZWINERY.ZREGIONNAME ASC, ZWINE.ZVOTE DESC, ZWINEDENOMINATION.ZSORTINDEX ASC, ZWINE.Z_PK ASC";
		cursor = db.rawQuery(query, null);
		return cursor;
	}

	/**
	 * Same columns, joins and ordering as getOutsidersWines, but filtered on ZBESTREGIONPURCHASE
	 * being 1.
	 */
	public Cursor getValueForMoney(){

		Cursor cursor;
		String query = "SELECT ZWINE.ZNAME AS "+NAME_KEY+", " +
				" ZWINEDENOMINATION.ZNAME AS "+DENOMINATION_KEY+", " +
				"ZWINERY.ZREGIONNAME  AS "+REGION_KEY+", " +
				"ZWINE.Z_PK AS "+ID_KEY+",  " +
				"ZWINERATING.ZVALUE AS "+VALUE_KEY+", " +
				"(ZWINERY.ZSHORTNAME||' - '||ZWINE.ZPRICE||'€') AS "+DETAIL_KEY+", " +
				"ZWINECATEGORY.ZNAME AS "+CATEGORY_KEY+" " +
				"FROM ZWINE " +
				"LEFT JOIN ZWINEDENOMINATION ON ZWINE.ZDENOMINATION = ZWINEDENOMINATION.Z_PK " +
				"JOIN ZWINERATING ON ZWINERATING.Z_PK = ZWINE.ZRATING " +
				"JOIN ZWINERY ON ZWINERY.Z_PK= ZWINE.ZWINERY " +
				"JOIN ZWINECATEGORY ON ZWINECATEGORY.Z_PK = ZWINE.ZCATEGORY " +
				"where ZWINE.ZBESTREGIONPURCHASE == 1 " +
				"ORDER BY ZWINERY.ZREGIONNAME ASC, ZWINE.ZVOTE DESC, ZWINEDENOMINATION.ZSORTINDEX ASC, ZWINE.Z_PK ASC";
		Log.d("QUERY",query);
		cursor = db.rawQuery(query, null);
		return cursor;
	}

	/**
	 * Matches the text as a substring of the winery, denomination or wine name. Example: "rosso"
	 * turns into three LIKE '%rosso%' tests joined by OR. SQLite's LIKE ignores ASCII letter case.
	 */
	public Cursor getWinesWithWineryOrDenomination(String request){

		// LIMIT 100 rides at the end of the order string, because getWinesWithConditionAndOrder
		// appends that string right after ORDER BY.
		return getWinesWithConditionAndOrder(
				"ZWINERY.ZNAME  LIKE '%"+ escapeSqlLiteral(request)+"%' OR " +
						"ZWINEDENOMINATION.ZNAME  LIKE '%"+ escapeSqlLiteral(request)+"%' OR " +
						"ZWINE.ZNAME  LIKE '%"+ escapeSqlLiteral(request)+"%'  ",
				"ZWINERY.ZSORTINDEX ASC, " +
						"ZWINEDENOMINATION.ZSORTINDEX ASC," +
						"ZWINE.ZNAME ASC, ZWINE.Z_PK ASC LIMIT 100");

	}

	/**
	 * Both ids are bound in order to the two placeholders. The WHERE clause on the winery and
	 * denomination keys keeps only wines that have both.
	 */
	public Cursor getWinesWithWineryAndDenomination(String idWinery, String idDenomination){

		return getWinesWithConditionAndOrder(
				"ZWINERY.Z_PK =  ? AND " +
						"ZWINEDENOMINATION.Z_PK  = ?",
						"ZWINERY.ZSORTINDEX ASC, " +
						"ZWINEDENOMINATION.ZSORTINDEX ASC," +
						"ZWINE.ZNAME ASC, ZWINE.Z_PK ASC LIMIT 100",
						new String[] { idWinery, idDenomination });

	}

	/**
	 * Orders by the rating key rather than by the rating value, then by name. A null wineId means
	 * no wine is excluded.
	 */
	public Cursor getWinesFromWinery(String wineryId){
		return getWinesFromWineryExceptWine(wineryId,null,"ZWINE.ZRATING DESC, ZWINE.ZNAME ASC ");
	}

	public Cursor getWinesWithDenomination(String denomId){
		return getWinesWithConditionAndOrder("ZWINE.ZDENOMINATION == ?","ZWINE.ZRATING DESC, ZWINE.ZNAME ASC ", new String[] { denomId });
	}

	/**
	 * The condition and the argument array are built from the same null test. A null wineId
	 * therefore gives one placeholder and one argument, while a non-null wineId gives two of each.
	 */
	public Cursor getWinesFromWineryExceptWine(String wineryId, String wineId){
		return getWinesWithConditionAndOrder("ZWINERY.Z_PK == ? "+(wineId ==null ? "":"AND ZWINE.Z_PK != ? "),"ZWINE.Z_PK ASC",
				wineId == null ? new String[] { wineryId } : new String[] { wineryId, wineId });
	}

	public Cursor getWinesFromWineryExceptWine(String wineryId, String wineId, String order){
		return getWinesWithConditionAndOrder("ZWINERY.Z_PK == ? "+(wineId ==null ? "":"AND ZWINE.Z_PK != ? "),order,
				wineId == null ? new String[] { wineryId } : new String[] { wineryId, wineId });
	}

	/**
	 * Runs the condition with no bound arguments, so it must not contain any ? placeholder.
	 */
	public Cursor getWinesWithConditionAndOrder(String condition, String order){
		return getWinesWithConditionAndOrder(condition, order, null);
	}

	/**
	 * Shared by the wine-list queries. condition and order are spliced in as raw SQL text, and
	 * args must supply one value for each ? placeholder in condition, in the same order.
	 */
	private Cursor getWinesWithConditionAndOrder(String condition, String order, String[] args){

		Cursor cursor;
		// Every join is LEFT, so wines missing a denomination, rating, winery, category or year
		// are still listed, with NULL in those columns.
		String query = "SELECT ZWINE.ZNAME AS "+NAME_KEY+", " +
				"ZWINEDENOMINATION.ZNAME AS "+DENOMINATION_KEY+",  " +
				"ZWINE.Z_PK AS "+ID_KEY+",  " +
				"ZWINERATING.ZVALUE AS "+VALUE_KEY+", " +
				"(ZWINE.ZMAXIMUMPRICE||'€') AS "+DETAIL_KEY+" ,  " +
				"ZWINECATEGORY.ZNAME AS "+CATEGORY_KEY+",  " +
				"ZWINERY.ZNAME AS "+WINERY_KEY+", " +
				"ZWINEYEAR.ZNAME AS "+YEAR_KEY+",  " +
				"(ZWINE.ZMAXIMUMPRICE||'€') AS "+PRICE_KEY+" " +
				"FROM ZWINE " +
				"LEFT JOIN ZWINEDENOMINATION ON ZWINE.ZDENOMINATION = ZWINEDENOMINATION.Z_PK " +
				"LEFT JOIN ZWINERATING ON ZWINERATING.Z_PK = ZWINE.ZRATING " +
				"LEFT JOIN ZWINERY ON ZWINERY.Z_PK= ZWINE.ZWINERY " +
				"LEFT JOIN ZWINECATEGORY ON ZWINECATEGORY.Z_PK = ZWINE.ZCATEGORY " +
				"LEFT JOIN ZWINEYEAR ON ZWINEYEAR.Z_PK = ZWINE.ZYEAR " +
				"where "+condition+" " +
				"ORDER BY "+order;
		Log.d("QUERY",query);
		cursor = db.rawQuery(query, args);
		return cursor;
	}

	/**
	 * Chooses the query by ranking id. Ids from the 2019 set sort by vote, while ids from the 2020
	 * and 2021 sets and every other id keep the ranking's own stored order. The 2020 and 2021 ids
	 * go to the same query.
	 */
	public Cursor getWinesInRanking(String rankingId){
	    // equalsIgnoreCase calls are made on rankingId, so a null rankingId throws
	    // NullPointerException before any query runs.
	    if(rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2019.RED.getValue()) ||
               rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2019.WHITE.getValue()) ||
               rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2019.SPUMA.getValue()) ||
               rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2019.ROSE.getValue()) ||
               rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2019.DESSERT.getValue())){
            return getWinesInRanking2019(rankingId);
        } else if(rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2020.RED.getValue()) ||
                rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2020.WHITE.getValue()) ||
                rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2020.SPUMA.getValue()) ||
                rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2020.ROSE.getValue()) ||
				rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2020.DESSERT.getValue()) ||
				rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2020.BELOW_15€.getValue()) ||
				rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2021.RED.getValue()) ||
				rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2021.WHITE.getValue()) ||
				rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2021.SPUMA.getValue()) ||
				rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2021.ROSE.getValue()) ||
				rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2021.DESSERT.getValue()) ||
				rankingId.equalsIgnoreCase(AllWinesInRankingFragment.RankingId2021.BELOW_15€.getValue())){
            return getWinesInRanking2020(rankingId);
        } else
	    {
            Cursor cursor;
            // The same joins and order as getWinesInRanking2020, but without the vote column. A
            // caller reading VALUE_KEY will not find it here.
            String query = "SELECT ZWINE.ZNAME AS " + NAME_KEY + ", " +
                    "ZWINEDENOMINATION.ZNAME AS " + DENOMINATION_KEY + ", " +
                    "ZWINERY.ZNAME AS " + WINERY_KEY + ", " +
                    "(ZWINE.ZMAXIMUMPRICE||'€') AS " + PRICE_KEY + ", " +
                    "ZRANKING.ZNAME AS " + "RANKINGTITLE" + ", " +
                    "ZWINECATEGORY.ZNAME AS " + CATEGORY_KEY + ", " +
                    "ZWINEYEAR.ZNAME AS " + YEAR_KEY + ", " +
                    "ZWINE.Z_PK AS " + ID_KEY + " " +
                    "FROM ZWINE " +
                    "LEFT JOIN Z_9WINES ON Z_9WINES.Z_11WINES = ZWINE.Z_PK " +
                    "LEFT JOIN ZRANKING ON  ZRANKING.Z_PK = Z_9WINES.Z_9RANKINGS " +
                    "LEFT JOIN ZWINEDENOMINATION ON ZWINE.ZDENOMINATION = ZWINEDENOMINATION.Z_PK " +
                    "LEFT JOIN ZWINERY ON ZWINERY.Z_PK= ZWINE.ZWINERY " +
                    "LEFT JOIN ZWINERATING ON ZWINERATING.Z_PK = ZWINE.ZRATING " +
                    "LEFT JOIN ZWINECATEGORY ON ZWINECATEGORY.Z_PK = ZWINE.ZCATEGORY " +
                    "LEFT JOIN ZWINEYEAR ON ZWINEYEAR.Z_PK = ZWINE.ZYEAR " +
                    "WHERE ZRANKING.ZRANKINGID = ? " +
                    "ORDER BY Z_9WINES.Z_FOK_11WINES ASC";
            Log.d("QUERY", query);
            cursor = db.rawQuery(query, new String[] { rankingId });
            return cursor;
        }
	}

	/**
	 * The ORDER BY puts higher votes first, and breaks ties by denomination and wine name joined
	 * by a space. IFNULL keeps a missing denomination from turning the whole sort key into NULL,
	 * and TRIM drops the leading space it would otherwise leave.
	 */
	public Cursor getWinesInRanking2019(String rankingId){

		Cursor cursor;
		String query = "SELECT ZWINE.ZNAME AS " + NAME_KEY + ", " +
				"ZWINEDENOMINATION.ZNAME AS " + DENOMINATION_KEY + ", " +
				"ZWINERY.ZNAME AS " + WINERY_KEY + ", " +
				"(ZWINE.ZMAXIMUMPRICE||'€') AS " + PRICE_KEY + ", " +
				"ZRANKING.ZNAME AS " + "RANKINGTITLE" + ", " +
				"ZWINECATEGORY.ZNAME AS " + CATEGORY_KEY + ", " +
				"ZWINEYEAR.ZNAME AS " + YEAR_KEY + ", " +
				"ZWINE.Z_PK AS " + ID_KEY + ", " +
				"ZWINE.ZVOTE AS " + VALUE_KEY + " " +
				"FROM ZWINE " +
				"LEFT JOIN Z_9WINES ON Z_9WINES.Z_11WINES = ZWINE.Z_PK " +
				"LEFT JOIN ZRANKING ON  ZRANKING.Z_PK = Z_9WINES.Z_9RANKINGS " +
				"LEFT JOIN ZWINEDENOMINATION ON ZWINE.ZDENOMINATION = ZWINEDENOMINATION.Z_PK " +
				"LEFT JOIN ZWINERY ON ZWINERY.Z_PK= ZWINE.ZWINERY " +
				"LEFT JOIN ZWINERATING ON ZWINERATING.Z_PK = ZWINE.ZRATING " +
				"LEFT JOIN ZWINECATEGORY ON ZWINECATEGORY.Z_PK = ZWINE.ZCATEGORY " +
				"LEFT JOIN ZWINEYEAR ON ZWINEYEAR.Z_PK = ZWINE.ZYEAR " +
				"WHERE ZRANKING.ZRANKINGID = ? " +
				"ORDER BY ZWINE.ZVOTE DESC, TRIM(IFNULL(ZWINEDENOMINATION.ZNAME,'') || ' ' || IFNULL(ZWINE.ZNAME,'')) ASC";
		Log.d("QUERY", query);
		cursor = db.rawQuery(query, new String[] { rankingId });
		return cursor;
	}

	public Cursor getWinesInRanking2020(String rankingId){

		Cursor cursor;
		// Sorts by Z_FOK_11WINES of the ranking-to-wine link table, which holds the wines' order
		// within the ranking.
		String query = "SELECT ZWINE.ZNAME AS " + NAME_KEY + ", " +
				"ZWINEDENOMINATION.ZNAME AS " + DENOMINATION_KEY + ", " +
				"ZWINERY.ZNAME AS " + WINERY_KEY + ", " +
				"(ZWINE.ZMAXIMUMPRICE||'€') AS " + PRICE_KEY + ", " +
				"ZRANKING.ZNAME AS " + "RANKINGTITLE" + ", " +
				"ZWINECATEGORY.ZNAME AS " + CATEGORY_KEY + ", " +
				"ZWINEYEAR.ZNAME AS " + YEAR_KEY + ", " +
				"ZWINE.Z_PK AS " + ID_KEY + ", " +
				"ZWINE.ZVOTE AS " + VALUE_KEY + " " +
				"FROM ZWINE " +
				"LEFT JOIN Z_9WINES ON Z_9WINES.Z_11WINES = ZWINE.Z_PK " +
				"LEFT JOIN ZRANKING ON  ZRANKING.Z_PK = Z_9WINES.Z_9RANKINGS " +
				"LEFT JOIN ZWINEDENOMINATION ON ZWINE.ZDENOMINATION = ZWINEDENOMINATION.Z_PK " +
				"LEFT JOIN ZWINERY ON ZWINERY.Z_PK= ZWINE.ZWINERY " +
				"LEFT JOIN ZWINERATING ON ZWINERATING.Z_PK = ZWINE.ZRATING " +
				"LEFT JOIN ZWINECATEGORY ON ZWINECATEGORY.Z_PK = ZWINE.ZCATEGORY " +
				"LEFT JOIN ZWINEYEAR ON ZWINEYEAR.Z_PK = ZWINE.ZYEAR " +
				"WHERE ZRANKING.ZRANKINGID = ? " +
				"ORDER BY Z_9WINES.Z_FOK_11WINES ASC";
		Log.d("QUERY", query);
		cursor = db.rawQuery(query, new String[] { rankingId });
		return cursor;
	}

	/**
	 * Tries denominations linked to the region through rankings first. If that finds nothing, it
	 * closes the empty cursor and falls back to the plain denomination list for the region, so
	 * callers always get a cursor.
	 */
	public Cursor getDenominationsRankingInRegions(String idRegion){
		Cursor cursor;
		String query = "SELECT ZWINEDENOMINATION.ZNAME AS "+NAME_KEY+",  " +
				"ZWINEDENOMINATION.ZCOMMENT AS ZCOMMENT, " +
				"ZWINEDENOMINATION.ZPRINCIPALVARIETIES AS ZVARIETIES, " +
				"ZWINEDENOMINATION.Z_PK AS "+ID_KEY+", " +
				"ZRANKING.ZRANKINGID AS "+RANKING_ID_KEY +" "+
				"FROM ZWINEDENOMINATION "+
				"LEFT JOIN ZRANKING ON ZRANKING.ZDENOMINATION=ZWINEDENOMINATION.Z_PK "+
				"WHERE ZRANKING.ZREGION = ? "+
				"ORDER BY ZWINEDENOMINATION.ZSORTINDEX ASC";
		Log.d("QUERY",query);
		cursor = db.rawQuery(query, new String[] { idRegion });
		// moveToFirst leaves a non-empty cursor on its first row, not before it. Callers iterating
		// with moveToNext would therefore skip that row.
		if(cursor!=null&&cursor.moveToFirst())
			return cursor;
		if(cursor!=null)
			cursor.close();
		return getDenominationsForRegion(idRegion);
	}

	public Cursor getAllWinery(){
		Cursor cursor;
		// The section index is returned as SECTION_KEY, so the list can group wineries by it. Z_PK
		// is the last sort key, which keeps ties in a stable order.
		String query = "SELECT ZWINERY.ZNAME AS "+NAME_KEY+", " +
				"ZWINERYDETAIL.ZADDRESS AS "+ADDRESS_KEY+", " +
				"ZWINERY.ZSECTIONINDEX  AS "+SECTION_KEY+", " +
				"ZWINERY.ZSTARS AS "+STARS_KEY+", " +
				"ZWINERY.ZWHITESTAR AS "+WHITESTAR_KEY+", " +
				"ZWINERY.Z_PK AS "+ID_KEY+" " +
				"FROM ZWINERY "+
				"LEFT JOIN ZWINERYDETAIL ON ZWINERY.ZDETAIL = ZWINERYDETAIL.Z_PK "+
				"ORDER BY ZWINERY.ZSECTIONINDEX ASC, ZWINERY.ZSORTINDEX ASC, ZWINERY.Z_PK ASC";
		cursor = db.rawQuery(query, null);
		return cursor;
	}

	public Cursor getAllWineryWithName(String nameFilter){
		Cursor cursor;
		// The filter is escaped and wrapped in % wildcards, so it matches any winery whose name
		// contains it. Matches sort by section first, then by name.
		String query = "SELECT ZWINERY.ZNAME AS "+NAME_KEY+", " +
				"ZWINERYDETAIL.ZADDRESS AS "+ADDRESS_KEY+", " +
				"ZWINERY.ZSTARS AS "+STARS_KEY+", " +
				"ZWINERY.ZWHITESTAR AS "+WHITESTAR_KEY+", " +
				"ZWINERY.Z_PK AS "+ID_KEY+" " +
				"FROM ZWINERY "+
				"LEFT JOIN ZWINERYDETAIL ON ZWINERY.ZDETAIL = ZWINERYDETAIL.Z_PK "+
				"WHERE ZWINERY.ZNAME LIKE '%"+ escapeSqlLiteral(nameFilter) +"%' "+
				"ORDER BY ZWINERY.ZSECTIONINDEX ASC, ZWINERY.ZNAME ASC, ZWINERY.Z_PK ASC";
		cursor = db.rawQuery(query, null);
		return cursor;
	}

	public Cursor getAllWineryWithDenomination(String idDenomination){
		Cursor cursor;
		// The same id is bound twice: once to the join-table denomination column and once to
		// ZWINE.ZDENOMINATION. COUNT_KEY is then the number of that winery's wines with the
		// denomination. WINE_ID_KEY comes from one row of each group.
		String query = "SELECT ZWINERY.ZNAME AS "+NAME_KEY+", " +
				"ZWINERY.ZSTARS AS "+STARS_KEY+", " +
				"ZWINERY.ZWHITESTAR AS "+WHITESTAR_KEY+", " +
				"ZWINERY.Z_PK AS "+ID_KEY+", " +
				"ZWINE.Z_PK AS "+WINE_ID_KEY+", " +
				"count(ZWINERY.ZNAME) AS "+COUNT_KEY+" " +
				"FROM ZWINERY "+
				"LEFT JOIN ZWINERYDETAIL ON ZWINERY.ZDETAIL = ZWINERYDETAIL.Z_PK "+
				"LEFT JOIN  "+(checkIsNewConfig(this.dbname)? WINERY_TABLE_NEW : WINERY_TABLE_OLD)+" ON "+(checkIsNewConfig(this.dbname)? WINERY_TABLE_NEW : WINERY_TABLE_OLD)+"."+(checkIsNewConfig(this.dbname)? WINERY_TABLE_FIELD_NEW : WINERY_TABLE_FIELD_OLD)+" = ZWINERY.Z_PK "+
				"LEFT JOIN ZWINE ON ZWINE.ZWINERY = ZWINERY.Z_PK "+
				"WHERE "+(checkIsNewConfig(this.dbname)? WINERY_TABLE_NEW : WINERY_TABLE_OLD)+"."+(checkIsNewConfig(this.dbname)? DENOMINATION1_TABLE_FIELD_NEW : DENOMINATION1_TABLE_FIELD_OLD)+" = ? "+
				"AND ZWINE.ZDENOMINATION = ? "+
				"GROUP BY ZWINERY.ZNAME "+
				"ORDER BY ZWINERY.ZNAME ASC";
		Log.d("SQL",query);
		cursor = db.rawQuery(query, new String[] { idDenomination, idDenomination });
		return cursor;
	}

	/**
	 * ZSTARS is returned both as SECTION_KEY and as STARS_KEY, so the list is grouped by star
	 * count. Only wineries with a ZSTARS greater than 0 and less than 4 are included.
	 */
	public Cursor getAllWineryWithStars(){
		Cursor cursor;
		String query = "SELECT ZWINERY.ZNAME AS "+NAME_KEY+", " +
				"ZWINERYDETAIL.ZADDRESS AS "+ADDRESS_KEY+", " +
				"ZWINERY.ZSTARS  AS "+SECTION_KEY+", " +
				"ZWINERY.ZSTARS AS "+STARS_KEY+", " +
				"ZWINERY.ZWHITESTAR AS "+WHITESTAR_KEY+", " +
				"ZWINERY.Z_PK AS "+ID_KEY+" " +
				"FROM ZWINERY "+
				"LEFT JOIN ZWINERYDETAIL ON ZWINERY.ZDETAIL = ZWINERYDETAIL.Z_PK "+
				"WHERE ZWINERY.ZSTARS > 0 " +
				"AND ZWINERY.ZSTARS < 4 " +
				"ORDER BY ZWINERY.ZSTARS ASC, ZWINERY.ZSORTINDEX ASC, ZWINERY.Z_PK ASC";
		cursor = db.rawQuery(query, null);
		return cursor;
	}

	/**
	 * The same star filter as getAllWineryWithStars, plus a name filter. Within each star group,
	 * rows sort by name rather than by sort index.
	 */
	public Cursor getAllWineryWithStarsWithName(String nameFilter){
		Cursor cursor;
		String query = "SELECT ZWINERY.ZNAME AS "+NAME_KEY+", " +
				"ZWINERYDETAIL.ZADDRESS AS "+ADDRESS_KEY+", " +
				"ZWINERY.ZSTARS  AS "+SECTION_KEY+", " +
				"ZWINERY.ZSTARS AS "+STARS_KEY+", " +
				"ZWINERY.ZWHITESTAR AS "+WHITESTAR_KEY+", " +
				"ZWINERY.Z_PK AS "+ID_KEY+" " +
				"FROM ZWINERY "+
				"LEFT JOIN ZWINERYDETAIL ON ZWINERY.ZDETAIL = ZWINERYDETAIL.Z_PK "+
				"WHERE ZWINERY.ZSTARS > 0 " +
				"AND ZWINERY.ZSTARS < 4 " +
				"AND ZWINERY.ZNAME LIKE '%"+ escapeSqlLiteral(nameFilter) +"%' "+
				"ORDER BY ZWINERY.ZSTARS ASC, ZWINERY.ZNAME ASC, ZWINERY.Z_PK ASC";
		cursor = db.rawQuery(query, null);
		return cursor;
	}

	public Cursor getDetailsForWineId(String id){
		Cursor cursor;
		// Returns at most one row, since it filters on the wine's primary key. PRICE_RANGE_KEY
		// shows the minimum and maximum price, while PRICE_KEY shows only the minimum.
		String query = "SELECT ZWINE.ZNAME AS "+NAME_KEY+", " +
				"ZWINEDENOMINATION.ZNAME AS "+DENOMINATION_KEY+", " +
				"ZWINEYEAR.ZNAME AS "+YEAR_KEY+", " +
				"ZWINE.Z_PK AS "+ID_KEY+",  " +
				"ZWINERATING.ZVALUE AS "+VALUE_KEY+", " +
				"ZWINE.ZVOTE AS "+VOTE_KEY+", " +
				"ZWINERY.ZNAME AS "+WINERY_KEY+", " +
				"(ZWINE.ZMINIMUMPRICE||'€/'||ZWINE.ZMAXIMUMPRICE||'€') AS "+PRICE_RANGE_KEY+", " +
				"(ZWINE.ZMINIMUMPRICE||'€') AS "+PRICE_KEY+", " +
				"ZWINEDETAIL.ZAVERAGEANNUALPRODUCTION AS "+PRODUCTION_KEY+", " +
				"ZWINECATEGORY.ZNAME AS "+CATEGORY_KEY+", " +
				"ZWINETYPE.ZNAME AS "+TYPE_KEY+", " +
				"ZWINEDETAIL.ZPRINCIPALVARIETIES AS "+VARIETIES_KEY+", " +
				"ZWINEDETAIL.ZCOMMENT AS "+DESCRIPTION_KEY+", " +
				"ZWINERY.Z_PK AS "+WINERY_ID_KEY+" " +
				"FROM ZWINE " +
				"LEFT JOIN ZWINEDENOMINATION ON ZWINE.ZDENOMINATION = ZWINEDENOMINATION.Z_PK " +
				"LEFT JOIN ZWINEDETAIL ON ZWINEDETAIL.Z_PK = ZWINE.ZDETAIL " +
				"LEFT JOIN ZWINETYPE ON ZWINETYPE.Z_PK = ZWINE.ZTYPE " +
				"LEFT JOIN ZWINERATING ON ZWINERATING.Z_PK = ZWINE.ZRATING " +
				"LEFT JOIN ZWINERY ON ZWINERY.Z_PK= ZWINE.ZWINERY " +
				"LEFT JOIN ZWINECATEGORY ON ZWINECATEGORY.Z_PK = ZWINE.ZCATEGORY " +
				"LEFT JOIN ZWINEYEAR ON ZWINEYEAR.Z_PK = ZWINE.ZYEAR " +
				"where ZWINE.Z_PK = ?";
		Log.d("QUERY",query);
		cursor = db.rawQuery(query, new String[] { id });
		return cursor;
	}

	public Cursor getDetailsForWineryId(String id){
		Cursor cursor;
		// ADDRESS_DETAILS_KEY joins zip, municipality and province index into one string. Under
		// SQLite's || rule, it is NULL if any of the three is missing, while the separate ZIP,
		// COMUNE and ZPROVINCE columns stay available.
		String query = "SELECT  " +
				"ZWINERY.ZNAME AS "+NAME_KEY+",  " +
				"ZWINERY.ZSTARS AS "+STARS_KEY+",   " +
				"ZWINERY.ZWHITESTAR AS "+WHITESTAR_KEY+", " +
				"ZWINERYDETAIL.ZPHONES AS "+PHONE_KEY+",  " +
				"ZWINERYDETAIL.ZEMAILS AS "+EMAIL_KEY+",  " +
				"ZWINERYDETAIL.ZWEBSITES AS "+SITE_KEY+",  " +
				"ZWINERYDETAIL.ZADDRESS AS "+ADDRESS_KEY+",  " +
				"(ZWINERYDETAIL.ZZIP||' '||ZMUNICIPALITY.ZNAME||' ('||ZPROVINCEINDEX||')') AS "+ADDRESS_DETAILS_KEY+",  " +
				"ZWINERYDETAIL.ZZIP AS "+ZIP_KEY+",  " +
				"ZMUNICIPALITY.ZNAME AS "+COMUNE_KEY+",  " +
				"ZPROVINCEINDEX AS ZPROVINCE,  " +
				"ZWINERYDETAIL.ZCOMMENT AS "+COMMENT_KEY+",  " +
				"ZWINERYDETAIL.ZSTRENGTH AS "+STRENGTH_KEY+"  " +
				"FROM ZWINERY "+
				"LEFT JOIN ZWINERYDETAIL ON ZWINERYDETAIL.Z_PK = ZWINERY.ZDETAIL "+
				"LEFT JOIN ZMUNICIPALITY ON ZMUNICIPALITY.Z_PK = ZWINERY.ZMUNICIPALITY "+
				"WHERE ZWINERY.Z_PK = ?";
		cursor = db.rawQuery(query, new String[] { id });
		return cursor;
	}

	/**
	 * Returns every denomination with its section index and sort index, so the list can be shown
	 * in sections.
	 */
	public Cursor getAllDenominations() {
		Cursor cursor;
		String query = "SELECT ZWINEDENOMINATION.ZNAME AS "+NAME_KEY+", " +
				"ZWINEDENOMINATION.ZSECTIONINDEX  AS "+SECTION_KEY+", " +
				"ZWINEDENOMINATION.Z_PK AS "+ID_KEY+", " +
				"ZWINEDENOMINATION.ZCOMMENT AS ZCOMMENT, " +
				"ZWINEDENOMINATION.ZPRINCIPALVARIETIES AS ZVARIETIES " +
				"FROM ZWINEDENOMINATION " +
				"ORDER BY ZWINEDENOMINATION.ZSECTIONINDEX ASC, ZWINEDENOMINATION.ZSORTINDEX ASC, ZWINEDENOMINATION.Z_PK ASC";
		cursor = db.rawQuery(query, null);
		return cursor;
	}

	/**
	 * The definition comes back under VALUE_KEY, and the list is sorted by term name only.
	 */
	public Cursor getGlossary() {
		Cursor cursor;
		String query= "SELECT "+
				" ZNAME, "+
				"ZDEFINITION as "+VALUE_KEY+", "+
				"ZSECTIONINDEX  AS "+SECTION_KEY+", "+
				"Z_PK AS "+ID_KEY+" "+
				" FROM ZGLOSSARY  " +
				"ORDER BY ZNAME ASC";
		cursor = db.rawQuery(query, null);
		return cursor;
	}

	public Cursor getAllCategory(){
		Cursor cursor = db.rawQuery(getCategoryQuery(), null);
		return cursor;
	}

	/**
	 * Each row carries the constant text ZTYPE as its FAMILY_KEY, so rows from this query can be
	 * told apart from price and rating rows once the queries are combined.
	 */
	public String getCategoryQuery() {
		String query="SELECT "+
				"ZWINECATEGORY.ZNAME AS "+NAME_KEY+", "+
				"ZWINECATEGORY.ZNAME AS ZVALUE, "+
				"('"+TYPE_KEY+"') AS "+FAMILY_KEY+", "+
				"ZWINECATEGORY.Z_PK AS "+ID_KEY+" "+
				"FROM ZWINECATEGORY "+
				"ORDER BY ZVALUE" ;

		return query;
	}

	public String getCategoryQueryWithSection(String section,String type) {
		// section is written inside double quotes. SQLite reads a double-quoted word as text
		// unless it names a column, and in that case it returns that column instead. The type
		// argument becomes the entire WHERE clause.
		String query="SELECT "+
				"ZWINECATEGORY.ZNAME AS "+NAME_KEY+", "+
				" "+"(\""+section+"\")"+" AS "+SECTION_KEY+", "+
				"('"+TYPE_KEY+"')"+" AS "+FAMILY_KEY+", "+
				"ZWINECATEGORY.Z_PK AS "+ID_KEY+", "+
				"ZWINECATEGORY.ZNAME AS ZVALUE "+
				"FROM ZWINECATEGORY "+
				"JOIN  ZWINE ON ZWINECATEGORY.Z_PK = ZWINE.ZCATEGORY "+
				"WHERE "+ type+" ";
		return query;
	}

	public Cursor getAllPrices(){
		Cursor cursor = db.rawQuery(getPricesQuery(), null);
		return cursor;
	}

	/**
	 * ZVALUE here is the price band's sort index, so sorting by ZVALUE keeps the bands in their
	 * stored order rather than by name.
	 */
	public String getPricesQuery() {
		String query="SELECT "+
				"ZWINEPRICE.ZNAME AS "+NAME_KEY+", "+
				"ZWINEPRICE.Z_PK AS "+ID_KEY+", "+
				"('"+PRICE_KEY+"')"+" AS "+FAMILY_KEY+",  "+
				"ZWINEPRICE.ZSORTINDEX AS ZVALUE "+
				"FROM ZWINEPRICE " +
				"ORDER BY ZVALUE ASC";
		return query;
	}

	/**
	 * Joins each price band to ZWINE on ZWINE.ZPRICE. Like the category version, it keeps only
	 * bands with wines matching the type condition.
	 */
	public String getPricesQueryWithSection(String section,String  type) {
		String query="SELECT "+
				"ZWINEPRICE.ZNAME AS "+NAME_KEY+", "+
				"(\""+section+"\")"+" AS "+SECTION_KEY+", "+
				"('"+PRICE_KEY+"')"+" AS "+FAMILY_KEY+", "+
				"ZWINEPRICE.Z_PK AS "+ID_KEY+", "+
				"ZWINEPRICE.ZSORTINDEX AS ZVALUE "+
				"FROM ZWINEPRICE "+
				"JOIN  ZWINE ON ZWINEPRICE.Z_PK = ZWINE.ZPRICE "+
				"WHERE "+type+" ";
		return query;
	}

	public Cursor getAllRates(){
		Cursor cursor = db.rawQuery(getRatesQuery(), null);
		return cursor;
	}

	/**
	 * Sorts by ZWINERATING.ZVALUE even though that column is not selected. ZTYPE holds the
	 * constant text ZRATING for every row.
	 */
	public String getRatesQuery() {
		String query="SELECT "+
				"ZWINERATING.ZNAME AS "+NAME_KEY+","+
				"(\""+RATING_KEY+"\") AS ZTYPE, "+
				"ZWINERATING.Z_PK AS "+ID_KEY+" "+
				"FROM ZWINERATING " +
				"ORDER BY ZVALUE DESC";
		return query;
	}

	/**
	 * The ZVALUE column is the rating's own value. A union ordered by ZVALUE ascending therefore
	 * lists lower ratings first, the reverse of getRatesQuery.
	 */
	public String getRatesQueryWithSection(String section, String type) {
		String query="SELECT "+
				"ZWINERATING.ZNAME AS "+NAME_KEY+", "+
				"(\""+section+"\")"+" AS "+SECTION_KEY+", "+
				"('"+RATING_KEY+"')"+" AS "+FAMILY_KEY+", "+
				"ZWINERATING.Z_PK AS "+ID_KEY+", "+
				"ZVALUE "+
				"FROM ZWINERATING "+
				"JOIN  ZWINE ON ZWINERATING.Z_PK = ZWINE.ZRATING "+
				"WHERE "+type +" ";
		return query;
	}

	/**
	 * A null id selects the top-level elements, those with no parent. Otherwise it selects the
	 * children of that element, in their stored order.
	 */
	public Cursor getExtraListWithParent(String id) {
		Cursor cursor;
		String query="SELECT "+
				"ZKNOWLEDGEELEMENT.ZTITLE AS "+NAME_KEY+", "+
				"ZKNOWLEDGEELEMENT.Z_PK as "+ID_KEY+",  "+
				"ZKNOWLEDGETEXT.ZTEXT AS "+VALUE_KEY+",  "+
				"ZKNOWLEDGETEXT.ZIMAGECAPTION AS "+IMAGECAPTION_KEY+", "+
				"ZKNOWLEDGETEXT.ZIMAGEPATH AS "+IMAGEPATH_KEY+" "+
				"FROM ZKNOWLEDGEELEMENT "+
				"JOIN ZKNOWLEDGETEXT ON ZKNOWLEDGEELEMENT.Z_PK = ZKNOWLEDGETEXT.ZELEMENT "+
				"WHERE ZKNOWLEDGEELEMENT.ZPARENT "+((id!=null)? "== ?":"IS NULL")+" "+
				"ORDER BY ZKNOWLEDGEELEMENT.ZORDERINDEX ASC";
		// The argument array is present only when the SQL contains the ? placeholder, keeping the
		// number of placeholders and arguments equal.
		cursor = db.rawQuery(query, id != null ? new String[] { id } : null);
		return cursor;
	}

	/**
	 * Despite the parameter names, both arguments are complete SELECT statements, such as the
	 * output of the *WithSection builders. UNION needs both parts to have the same number of
	 * columns. It also removes duplicate rows, and the ORDER BY needs SECTION_KEY and ZVALUE to be
	 * columns of the result.
	 */
	public Cursor unionOfQuery(String type, String section) {
		Cursor cursor;
		String query = type +
				" UNION "+
				section +
				" ORDER BY "+SECTION_KEY+" ASC, ZVALUE ASC";
		cursor = db.rawQuery(query, null);
		return cursor;
	}

	/**
	 * Returns the ranking id and name for every ranking attached to the denomination.
	 */
	public Cursor getRankingForDenominationId(String id){
		Cursor cursor;
		String query = "SELECT ZRANKINGID, ZNAME FROM ZRANKING WHERE ZDENOMINATION = ?";
		cursor = db.rawQuery(query, new String[] { id });
		return cursor;
	}

	public Cursor getRankingForRegionMix(String regionId){
		Cursor cursor;
		// Only the first word is used when the text contains a space. Example: "Alto Adige"
		// becomes "Alto", giving LIKE '%Mix Alto%', which matches any ranking whose name contains
		// that text.
		String query = "SELECT ZRANKINGID, ZNAME FROM ZRANKING WHERE ZNAME LIKE '%Mix "+ escapeSqlLiteral(regionId.contains(" ") ? regionId.split(" ")[0] : regionId) + "%'";
		Log.d("QUERY",query);
		cursor = db.rawQuery(query, null);
		return cursor;
	}

}
