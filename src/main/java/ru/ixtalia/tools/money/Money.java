/*
 * Holds an amount as a BigDecimal normalised on construction to either a whole number at scale 0
 * or exactly two decimal places; add, subtract and multiply return new Money objects, each
 * normalised again.
 */
package ru.ixtalia.tools.money;

import java.math.BigDecimal;

public class Money {

    private BigDecimal value;

    public Money(BigDecimal value) {
        this.value = value;
        roundOnInit();
    }

    public Money(String value) {
        this.value = new BigDecimal(value);
        roundOnInit();
    }

    public Money(long totalCents) {
        this.value = new BigDecimal(totalCents);
        this.value = value.movePointLeft(2);
        roundOnInit();
    }

    private void roundOnInit() {
        try {
            // setScale(0) throws when it would drop a nonzero fraction, so 12.00 ends at scale 0
            // as 12; otherwise the catch keeps two places rounding away from zero, so 1.005
            // becomes 1.01 and 12.5 becomes 12.50.
            this.value = value.setScale(0);
        } catch (ArithmeticException e) {
            this.value = value.setScale(2, BigDecimal.ROUND_UP);
        }
    }

    public BigDecimal getValue() {
        return value;
    }

    public long getDollars() {
        return value.longValue();
    }

    public long getFractionCents() {
        // With scale 2, 12.34 gives remainder 0.34, moved two places to 34, and getTotalCents then
        // gives 12 * 100 + 34 = 1234; at scale 0 the remainder is 0, so whole amounts report 0
        // cents.
        return value.remainder(BigDecimal.ONE).movePointRight(value.scale()).longValueExact();
    }

    public long getTotalCents() {
        return getDollars() * 100 + getFractionCents();
    }

    public Money add(Money money) {
        return new Money(this.value.add(money.value));
    }

    public Money subtract(Money money) {
        return new Money(this.value.subtract(money.value));
    }

    public Money multiply(int multiplier) {
        return new Money(this.value.multiply(new BigDecimal(multiplier)));
    }
}
