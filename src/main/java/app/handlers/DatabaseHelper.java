/*
 * Wraps a SQLite file bundled in the app's assets and gives small reads and writes on its tables
 * tb_a, tb_b, tb_c and tb_e. copyDatabaseIfMissing copies the asset to the database path the first
 * time. After that, each query method opens the file through getWritableDatabase. onCreate and
 * onUpgrade are empty, so the schema comes only from the asset, plus tb_e, which createEntryTable
 * adds when it is absent. tb_a is only ever touched through its rows id 1 (five settings slots)
 * and id 2 (a flag, a text slot and counters). The query and update methods swallow exceptions and
 * fall back to a default such as "0", 0, false or null, so callers can't tell a missing row from a
 * failure.
 */
package app.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "data.db";
    /**
     * Read-only handle set by openDatabase and released in close(); none of the query methods use
     * it, since they all go through getWritableDatabase.
     */
    public SQLiteDatabase database;
    public final Context context;

    /**
     * True only when tb_a row id 2 exists and its fourth column (index 3) is exactly "1". A NULL
     * there throws inside the try, so the result is false.
     */
    public final Boolean isEnabled(){
        Cursor cursor=null;
        boolean flag = false;
        try {
            cursor=getWritableDatabase().rawQuery("SELECT * FROM tb_a WHERE id='2'", null);
            if (cursor.moveToFirst() && cursor.getString(3).equals("1")) flag=true;
        }catch (Exception ignored){}finally {
            if (cursor!=null) cursor.close();
        }
        return flag;
    }

    /**
     * Returns 1 when some tb_b row has column a equal to str, and 0 when there is none or the
     * query fails.
     */
    public final int existsRecord(String str){
        int aa;
        Cursor cursor=null;
        try {
            cursor = getWritableDatabase().rawQuery("SELECT * FROM tb_b WHERE a=?", new String[]{str});
            aa = cursor.moveToFirst() ? 1:0;
        }catch (Exception e){
            aa =0;
        }finally {
            if (cursor!=null) cursor.close();
        }
        return aa;
    }

    /**
     * Parses the second column (index 1) of the matching tb_c row. A missing row, NULL or
     * non-numeric text all give 0: "12" gives 12, "abc" gives 0.
     */
    public final int getIntValue(String str){
        Cursor v=null;
        int bb=0;
        try {
            v=getWritableDatabase().rawQuery("SELECT * FROM tb_c WHERE id=?", new String[]{str});
            if (v.moveToFirst()) bb=Integer.parseInt(v.getString(1));
        }catch (Exception ignored){}finally {
            if (v!=null) v.close();
        }
        return bb;
    }

    /**
     * Same lookup as getIntValue but returns the raw text. NULL and "" are both turned into "0",
     * so the result is never null or empty.
     */
    public final String getValue(String str){
        Cursor data=null;
        String val="0";
        try {
            data = getWritableDatabase().rawQuery("SELECT * FROM tb_c WHERE id=?", new String[]{str});
            if (data.moveToFirst()) val = data.getString(1);
            if (val == null || val.equals("")) val = "0";
        }catch (Exception ignored){}finally {
            if (data!=null) data.close();
        }
        return val;
    }

    public final String[] getSettings(){
        Cursor data=null;
        // These "0" defaults survive only when the row is missing or the query fails. If the row
        // exists, a NULL column is copied into the array as null.
        String[] aa = new String[]{"0", "0", "0", "0", "0"};
        try{
            data=getWritableDatabase().rawQuery("SELECT * FROM tb_a WHERE id='1'", null);
            if (data.moveToFirst()){
                aa[0] = data.getString(1);
                aa[1] = data.getString(2);
                aa[2] = data.getString(3);
                aa[3] = data.getString(4);
                aa[4] = data.getString(5);
            }
        }catch (Exception ignored){
        }finally {
            if (data!=null) data.close();
        }
        return aa;
    }

    /**
     * Returns column index 1 of up to 20 tb_b rows, newest id first. It returns null, not an empty
     * array, when the table is empty or the query fails.
     */
    public final String[] getRecentRecords(){
        String[] aa=null;
        Cursor v=null;
        try {
            int i = 0;
            v=getWritableDatabase().rawQuery("SELECT * FROM tb_b order by id desc limit 20", null);
            if (v.getCount()!=0) {
                // Sizing from getCount keeps the do-while fill inside the array, because the
                // cursor yields exactly that many rows.
                aa=new String[v.getCount()];
                if (v.moveToFirst()){
                    do {
                        aa[i]=v.getString(1);
                        i++;
                    } while (v.moveToNext());
                }
            }
        }catch(Exception ignored){
        }finally {
            if (v!=null) v.close();
        }
        return aa;
    }

    /**
     * Returns up to five newest tb_e rows as columns a–d. These are indices 1–4, because id is
     * declared first in createEntryTable.
     */
    public final String[][] getRecentEntries(){
        String[][] aa=null;
        Cursor v=null;
        try {
            int i = 0;
            v=getWritableDatabase().rawQuery("SELECT * FROM tb_e ORDER BY id DESC LIMIT 5", null);
            if (v.getCount()!=0) {
                aa=new String[v.getCount()][4];
            }
            // With zero rows aa stays null, but moveToFirst is then false, so the loop never
            // dereferences it and null is returned.
            if (v.moveToFirst()){
                do {
                    aa[i][0]=v.getString(1);
                    aa[i][1]=v.getString(2);
                    aa[i][2]=v.getString(3);
                    aa[i][3]=v.getString(4);
                    i++;
                } while (v.moveToNext());
            }
        }catch(Exception ignored){
        }finally {
            if (v!=null) v.close();
        }
        return aa;
    }

    public final String[][] getRecentNonEmptyEntries(){
        String[][] aa=null;
        Cursor v=null;
        try {
            int i = 0;
            // Rows with a NULL column a are excluded too, because NULL != '' is not true in SQL.
            v=getWritableDatabase().rawQuery("SELECT * FROM tb_e WHERE a != '' ORDER BY id DESC LIMIT 5", null);
            if (v.getCount()!=0) {
                aa=new String[v.getCount()][4];
            }
            if (v.moveToFirst()){
                do {
                    aa[i][0]=v.getString(1);
                    aa[i][1]=v.getString(2);
                    aa[i][2]=v.getString(3);
                    aa[i][3]=v.getString(4);
                    i++;
                } while (v.moveToNext());
            }
        }catch(Exception ignored){
        }finally {
            if (v!=null) v.close();
        }
        return aa;
    }

    /**
     * Parses the third column (index 2) of tb_a row id 2, giving 0 when the row is absent or the
     * text is not numeric.
     */
    public final int getCounterValue(){
        Cursor v=null;
        int counter=0;
        try {
            v = getWritableDatabase().rawQuery("SELECT * FROM tb_a WHERE id='2'", null);
            if (v.moveToFirst()) counter= Integer.parseInt(v.getString(2));
        }catch (Exception ignored){
        }finally {
            if (v!=null) v.close();
        }
        return counter;
    }

    public final void createEntryTable(){
        try {
            SQLiteDatabase bb=getWritableDatabase();
            // Probes sqlite_master so that tb_e is created only when the asset copy lacks it. The
            // other tb_e methods depend on the layout declared here.
            int aa; Cursor v=bb.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='tb_e'", null);
            if (v.getCount()>0){
                aa=1;
                v.close();
            }else{
                aa=0;
                v.close();
            }
            if (aa==0)
                bb.execSQL("CREATE TABLE IF NOT EXISTS tb_e ( id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT, b TEXT, c TEXT, d TEXT)");
        }catch (Exception ignored){
        }
    }

    /**
     * Parses indices 4 and 5 of tb_a row id 2. Any failure zeroes both values even if the first
     * had already parsed: "3" and "x" give [0, 0].
     */
    public final int[] getCounters(){
        int[] listCounter= new int[2];
        Cursor v=null;
        try {
            v=getWritableDatabase().rawQuery("SELECT * FROM tb_a WHERE id='2'", null);
            if (v.moveToFirst()){
                listCounter[0]= Integer.parseInt(v.getString(4));
                listCounter[1]= Integer.parseInt(v.getString(5));
            }
            v.close();
        }catch (Exception e){
            listCounter[0]=0;
            listCounter[1]=0;
        }finally {
            if (v!=null) v.close();
        }
        return listCounter;
    }

    /**
     * update only changes existing rows, so if tb_a row id 2 is missing, nothing is written.
     */
    public final void setSlotB(String str){
        try {
            SQLiteDatabase aa=getWritableDatabase();
            ContentValues data=new ContentValues();
            data.put("b", str);
            aa.update("tb_a", data, "id='2'", null);
        }catch (Exception ignored){
        }
    }

    /**
     * Deletes every tb_b row whose column a equals str; with no match this does nothing.
     */
    public final void removeRecord(String str){
        try {
            getWritableDatabase().execSQL("DELETE FROM tb_b WHERE a=?", new Object[]{str});
        }catch (Exception ignored){
        }
    }

    public final void deleteEntry(String name){
        try {
            getWritableDatabase().execSQL("DELETE FROM tb_e WHERE a=?", new Object[]{name});
        }catch (Exception ignored){
        }
    }

    /**
     * Inserts value into tb_b only when no row has it in column a. A failed lookup counts as
     * absent, so an insert is still tried. The check and the insert are separate statements.
     */
    public final void addIfAbsent(String value){
        boolean res;
        Cursor data =null;
        try {
            data=getWritableDatabase().rawQuery("SELECT * FROM tb_b WHERE a=?", new String[]{value});
            res = !data.moveToFirst();
        }catch (Exception ee){
            res = true;
        }finally {
            if (data !=null) data.close();
        }
        if (res){
            try {
                SQLiteDatabase aa=getWritableDatabase();
                ContentValues values=new ContentValues();
                values.put("a", value);
                aa.insert("tb_b", null, values);
            } catch (Exception ignored){
            }
        }
    }

    /**
     * First removes tb_e rows whose a is empty and whose c and d match, so the new row replaces
     * such a placeholder instead of sitting beside it. The delete has its own try, so its failure
     * doesn't stop the insert.
     */
    public final void replaceEntry(String valueA, String valueB, String valueC, String valueD){
        try {
            getWritableDatabase().execSQL("DELETE FROM tb_e WHERE a='' and c=? and d=?", new Object[]{valueC, valueD});
        }catch (Exception ignored){ }
        try {
            SQLiteDatabase aa=getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("a", valueA);
            cv.put("b", valueB);
            cv.put("c", valueC);
            cv.put("d", valueD);
            aa.insert("tb_e", null, cv);
        }catch (Exception ignored){ }
    }

    /**
     * Writes "0" into columns a–e of row id 1, which matches the defaults getSettings returns for
     * a missing row.
     */
    public final void resetSettings(){
        try {
            SQLiteDatabase aa=getWritableDatabase();
            ContentValues data=new ContentValues();
            data.put("a", "0");
            data.put("b", "0");
            data.put("c", "0");
            data.put("d", "0");
            data.put("e", "0");
            aa.update("tb_a", data, "id='1'", null);
        }catch (Exception ignored){
        }
    }

    /**
     * Sets column a of the tb_c row with this id; no row is created when the id doesn't exist.
     */
    public final void updateRecord(String id, String value){
        try {
            SQLiteDatabase dd=getWritableDatabase();
            ContentValues aa=new ContentValues();
            aa.put("a", value);
            dd.update("tb_c", aa, "id=?", new String[]{id});
        }catch (Exception e){
        }
    }

    /**
     * Touches only a, b and c of row id 1; d and e are written separately by updateExtras.
     */
    public final void updateSettings(String valueA, String valueB, String valueC){
        try {
            SQLiteDatabase data=getWritableDatabase();
            ContentValues cc=new ContentValues();
            cc.put("a", valueA);
            cc.put("b", valueB);
            cc.put("c", valueC);
            data.update("tb_a", cc, "id='1'", null);
        }catch (Exception ignored){
        }
    }

    /**
     * The counters are stored as text, so 7 becomes "7", and readers parse them back with
     * Integer.parseInt.
     */
    public final void updateCounters(int d,int e){
        try {
            SQLiteDatabase cc=getWritableDatabase();
            ContentValues aa=new ContentValues();
            aa.put("d", String.valueOf(d));
            aa.put("e", String.valueOf(e));
            cc.update("tb_a", aa, "id='2'", null);
        }catch (Exception ignored){
        }
    }

    public final void updateExtras(String d, String e){
        try {
            SQLiteDatabase cc=getWritableDatabase();
            ContentValues aa=new ContentValues();
            aa.put("d", d);
            aa.put("e", e);
            cc.update("tb_a", aa, "id='1'", null);
        }catch (Exception ignored){
        }
    }

    /**
     * Streams the bundled data.db asset over the database path in 1 KB chunks. An IOException is
     * not caught here and reaches the caller.
     */
    public final void copyDatabaseFromAssets() throws IOException {
        try {
            InputStream inputStream = this.context.getAssets().open("data.db");
            String outFileName = String.valueOf(this.context.getDatabasePath("data.db"));
            OutputStream outputStream = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            while (true) {
                int length = inputStream.read(buffer);
                // read returns -1 at end of stream; the <= 0 test also ends the copy on a
                // zero-length read.
                if (length <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }catch (SQLiteException ignored){
        }
    }

    public final void copyDatabaseIfMissing() {
        // The copy runs only when no database file exists yet. getReadableDatabase first creates
        // an empty database so the databases directory exists, and close releases it before the
        // asset overwrites the file.
        if (!new File(String.valueOf(this.context.getDatabasePath("data.db"))).exists()) {
            getReadableDatabase();
            try {
                close();
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // Turns the checked IOException into an unchecked Error, so callers need no
                // handler.
                throw new Error("Error copying database");
            }
        }
    }

    public final void openDatabase() {
        try {
            // Opens the copied file read-only into the database field; if opening fails, the field
            // keeps its previous value.
            this.database = SQLiteDatabase.openDatabase(String.valueOf(this.context.getDatabasePath("data.db")), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
    }

    public DatabaseHelper(Context context) {
        // Version 2 is passed, but because onCreate and onUpgrade are empty, a version change
        // never alters the schema.
        super(context, DATABASE_NAME, null, 2);
        this.context = context;
    }

    /**
     * Closes the read-only handle from openDatabase before the helper's own connection.
     */
    @Override
    public final synchronized void close() {
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    /**
     * Kept empty so the blank database created by getReadableDatabase in copyDatabaseIfMissing
     * holds no tables before the asset replaces it.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
