/*
 * Predicate over values of type T, with static factories that combine predicates into conjunction,
 * disjunction and negation. The combined forms evaluate their parts in iteration order and stop at
 * the first result that decides the answer.
 */
package hmi.common.base;

import java.util.ArrayList;
import java.util.List;

public abstract class Characteristic<T> {

    public abstract boolean test(T t);

    public static <T> Characteristic<T> and(Iterable<? extends Characteristic<T>> characteristics) {
        return new And<>(characteristics);
    }

    public static <T> Characteristic<T> or(Iterable<? extends Characteristic<T>> characteristics) {
        return new Or<>(characteristics);
    }

    public static <T> Characteristic<T> not(Characteristic<T> characteristic) {
        return new Not<>(characteristic);
    }
    
    protected static class Or<T> extends Characteristic<T> {

        List<Characteristic<T>> characteristics;

        /**
         * Copies the predicates into a new list at construction, so later changes to the iterable
         * are not seen; a null element throws at once.
         */
        Or(Iterable<? extends Characteristic<T>> predicates) {
            characteristics = new ArrayList<>();
            for (Characteristic<T> p : predicates) {
                if (p == null) {
                    throw new IllegalArgumentException("Filter must be non-null");
                }
                characteristics.add(p);
            }
        }

        /**
         * Returns on the first match; with no predicates the result is false.
         */
        @Override
        public boolean test(T t) {
            for (Characteristic<T> p : characteristics) {
                if (p.test(t)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Reuses the parent's list and null check but overrides test, so with no predicates the result
     * is true, while Or gives false.
     */
    private static class And<T> extends Characteristic.Or<T> {

        And(Iterable<? extends Characteristic<T>> filters) {
            super(filters);
        }

        @Override
        public boolean test(T t) {
            for (Characteristic<T> p : characteristics) {
                if (!p.test(t)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Inverts the wrapped predicate's result for every value.
     */
    private static class Not<T> extends Characteristic<T> {

        private final Characteristic<T> c;

        Not(Characteristic<T> c) {
            this.c = c;
        }

        @Override
        public boolean test(T t) {
            return !c.test(t);
        }

    }
}
