/*
 * Singleton that passes playlists to subscribers through a PublishSubject. Only those subscribed
 * at the moment of publish receive a playlist, and later subscribers never get earlier playlists.
 */
package ir.quarafen.hoseinie.MediaPlayer;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class PlaylistRepository {
    private static PlaylistRepository instance;
    /**
     * A PublishSubject replays nothing, so a playlist published with no subscribers is dropped.
     */
    private PublishSubject<Playlist> subject = PublishSubject.create();

    private PlaylistRepository() {
    }

    public static PlaylistRepository getInstance() {
        if (instance == null) {
            instance = new PlaylistRepository();
        }
        return instance;
    }

    public Observable<Playlist> getSubject() {
        return subject;
    }

    public void publish(Playlist playlist) {
        subject.onNext(playlist);
    }
}
