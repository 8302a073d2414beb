package lib.common.app.ui.ref;

/**
 * Holds a reference to its owner (AbsFragment makes one for itself); it has no behaviour of its own.
 */
public class OwnerHolder<T> {
    public final T owner;

    public OwnerHolder(T owner) {
        this.owner = owner;
    }
}
