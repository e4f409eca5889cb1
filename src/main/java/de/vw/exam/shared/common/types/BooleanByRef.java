package de.vw.exam.shared.common.types;

/**
 * Mutable boolean holder, e.g. for handing a result out of a runnable.
 */
public class BooleanByRef {
    private boolean value;

    public BooleanByRef(boolean value) {
        this.value = value;
    }

    public void set(boolean value) {
        this.value = value;
    }

    public boolean toBoolean() {
        return value;
    }
}
