/*
 * Names the app sections that can hold focus: tv, movies, series, home, playlist and settings.
 */
package tv.usa.megatv.apps;

public enum FocusStatus {
    tv,
    movies,
    series,
    home,
    playlist,
    settings
}
