/*
 * Room database with a single Track table backed by ContentItem, exposed as one shared instance
 * per process through getInstance, which callers then ask for the TrackDao.
 */
package ir.quarafen.hoseinie.Database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import ir.quarafen.hoseinie.model.ContentItem;

@Database(entities = {ContentItem.class}, version = 1, exportSchema = false)
public abstract class HoseinieDatabase extends RoomDatabase {

    public abstract TrackDao trackDao();


    private static volatile HoseinieDatabase instance = null;

    public static HoseinieDatabase getInstance(Context context) {

        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second null check stops two threads that both saw null from each building a database.
        if (instance == null) {
            synchronized (HoseinieDatabase.class) {
                if (instance == null) {
                    instance = Room
                            .databaseBuilder(context.getApplicationContext(), HoseinieDatabase.class, "HoseinieDatabase")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }

}
