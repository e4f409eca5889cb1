package de.vw.exam.shared.common.types;

/**
 * Mutable integer holder, e.g. for handing a result out of a runnable.
 */
public class IntegerByRef {
    private int value;

    public IntegerByRef(int value) {
        this.value = value;
    }

    public void set(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
