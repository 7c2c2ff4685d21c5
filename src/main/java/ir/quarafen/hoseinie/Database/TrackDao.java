/*
 * Declares the Track operations that TrackDaoImpl implements: insert one ContentItem, aborting on
 * a key clash, read every row, and delete a row by its ID column.
 */
package ir.quarafen.hoseinie.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import ir.quarafen.hoseinie.model.ContentItem;

import java.util.List;

@Dao
public interface TrackDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertTrack( ContentItem testTrack);

    @Query("SELECT * FROM `Track` ")
    List<ContentItem> getAllTracks();

    /**
     * The parameter is compared with the ID key column, not the trackId column.
     */
    @Query("DELETE From `Track` WHERE ID = :trackId")
    void deleteTrackById( int trackId);

}
