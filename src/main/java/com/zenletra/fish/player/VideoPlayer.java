package com.zenletra.fish.player;

/**
 * A video player view as its controller and screens drive it. Declared in Java so that Kotlin
 * callers can read isPlaying, isEnd, duration, currentPosition and bufferedPosition as properties.
 */
public interface VideoPlayer {

    void changeOrientation();

    /** The controller's back button. */
    void back();

    void setMute(boolean mute);

    boolean isPlaying();

    boolean isEnd();

    void startPlayer();

    void pausePlayer();

    void seekTo(long position);

    long getCurrentPosition();

    long getBufferedPosition();

    long getDuration();

    void addPlayerCallback(PlayerListeners.PlayerControlListener playerControl,
                           PlayerListeners.CompletionListener completion,
                           PlayerListeners.SeekListener seek,
                           PlayerListeners.OrientationListener orientation,
                           PlayerListeners.ErrorClickListener error);

    /**
     * Registers the listener for every player callback kind it implements.
     */
    static VideoPlayer create(VideoPlayer player, Object listener) {
        player.addPlayerCallback(
                listener instanceof PlayerListeners.PlayerControlListener ? (PlayerListeners.PlayerControlListener) listener : null,
                listener instanceof PlayerListeners.CompletionListener ? (PlayerListeners.CompletionListener) listener : null,
                listener instanceof PlayerListeners.SeekListener ? (PlayerListeners.SeekListener) listener : null,
                listener instanceof PlayerListeners.OrientationListener ? (PlayerListeners.OrientationListener) listener : null,
                listener instanceof PlayerListeners.ErrorClickListener ? (PlayerListeners.ErrorClickListener) listener : null);
        return player;
    }

    /**
     * How a player is shown. Replay is the full-screen replay of a live, whose back button closes
     * the screen.
     */
    final class PlayerType {
        private PlayerType() {
        }

        public static int normal() {
            return 0;
        }

        public static int fullScreen() {
            return 1;
        }

        public static int live() {
            return 2;
        }

        public static int replayType() {
            return 20;
        }

        /** Progress-timer ticks spent buffering before a timeout is reported. */
        public static int bufferTimeoutCount() {
            return 250;
        }
    }
}
