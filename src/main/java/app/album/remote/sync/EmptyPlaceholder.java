/*
 * Declares an empty public class with no members of its own.
 */
package app.album.remote.sync;

public class EmptyPlaceholder {
}
