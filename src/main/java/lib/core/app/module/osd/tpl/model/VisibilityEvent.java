/*
 * Carries a widget business type name and whether the widgets of that type are to be shown; both
 * fields are set by the constructor.
 */
package lib.core.app.module.osd.tpl.model;

/**
 * Shows or hides the overlay widgets of one business type (a widget's bzType).
 */
public class VisibilityEvent {
    public String name;
    public boolean visible;

    public VisibilityEvent(String name, boolean visible) {
        this.name = name;
        this.visible = visible;
    }
}
