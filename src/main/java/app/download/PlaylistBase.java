package app.download;

public abstract class PlaylistBase {
}
