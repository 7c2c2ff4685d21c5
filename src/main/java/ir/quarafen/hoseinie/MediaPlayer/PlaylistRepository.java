package ir.quarafen.hoseinie.MediaPlayer;

import f.c.o;

/**
 * Lazy singleton that sends playlists to subscribers through a shared subject.
 */
public class PlaylistRepository {
    private static PlaylistRepository instance;
    private f.c.d0.b_2<Playlist> subject = f.c.d0.b_2.b();

    private PlaylistRepository() {
    }

    /**
     * Not synchronized; calls from more than one thread at first use could create two instances.
     */
    public static PlaylistRepository getInstance() {
        if (instance == null) {
            instance = new PlaylistRepository();
        }
        return instance;
    }

    public o<Playlist> getSubject() {
        return subject;
    }

    /**
     * Every subscriber of getSubject receives the published playlist.
     */
    public void publish(Playlist playlist) {
        subject.b(playlist);
    }
}
