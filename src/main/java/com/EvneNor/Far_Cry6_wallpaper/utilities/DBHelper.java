/*
 * A SQLite store of favourite wallpapers, with one row per image_id holding the same fields as
 * Wallpaper. Callers check a row with isFavoritesExist, write it with addOneFavorite and remove it
 * with deleteFavorites, always keyed by image_id. Each call opens the database through
 * SQLiteOpenHelper, which creates the table on first use.
 */
package com.EvneNor.Far_Cry6_wallpaper.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.EvneNor.Far_Cry6_wallpaper.models.Wallpaper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favorites.db";
    /**
     * Raising this number triggers onUpgrade, which drops the table and so loses every saved
     * favourite.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITES = "favorites";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on image_id keeps at most one row per wallpaper.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (image_id TEXT PRIMARY KEY, image_name TEXT, image_upload TEXT, image_url TEXT, type TEXT, resolution TEXT, size TEXT, mime TEXT, views INTEGER, downloads INTEGER, category_name TEXT, tags TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        onCreate(db);
    }

    public boolean isFavoritesExist(String image_id) {
        // The id is bound as a parameter rather than concatenated; the cursor is closed before the
        // result is returned.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT image_id FROM " + TABLE_FAVORITES + " WHERE image_id = ?", new String[]{image_id});
        boolean exist = cursor.getCount() > 0;
        cursor.close();
        return exist;
    }

    public void addOneFavorite(Wallpaper wallpaper) {
        ContentValues values = new ContentValues();
        values.put("image_id", wallpaper.image_id);
        values.put("image_name", wallpaper.image_name);
        values.put("image_upload", wallpaper.image_upload);
        values.put("image_url", wallpaper.image_url);
        values.put("type", wallpaper.type);
        values.put("resolution", wallpaper.resolution);
        values.put("size", wallpaper.size);
        values.put("mime", wallpaper.mime);
        values.put("views", wallpaper.views);
        values.put("downloads", wallpaper.downloads);
        values.put("category_name", wallpaper.category_name);
        values.put("tags", wallpaper.tags);
        // CONFLICT_REPLACE turns a second add of the same id into an overwrite, so adding twice
        // leaves one row holding the latest fields.
        getWritableDatabase().insertWithOnConflict(TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFavorites(Wallpaper wallpaper) {
        // Deleting an id with no row changes nothing and does not fail.
        getWritableDatabase().delete(TABLE_FAVORITES, "image_id = ?", new String[]{wallpaper.image_id});
    }

}
