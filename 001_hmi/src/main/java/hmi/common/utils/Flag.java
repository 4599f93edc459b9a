package hmi.common.utils;

/**
 * Parameter for initialisation and return
 */
public class Flag {
    /**
     * This is a mutable holder, so a callee can hand a boolean back through a parameter.
     */
    public boolean flag;

    public Flag() {
        flag = false;
    }
    public Flag(boolean flag) {
        this.flag = flag;
    }
}
