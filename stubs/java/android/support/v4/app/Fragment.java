package android.support.v4.app;

/**
 * Stand-in for the old support library classes Glide 3 refers to: Glide.with has an overload
 * taking this type, so javac and Glide's instanceof checks need the class to exist. Nothing in
 * the app extends it.
 */
public class Fragment {
}
