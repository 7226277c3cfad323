/*
 * Maps five levels to the ints 1 to 5, so levels can be compared by number through getValue.
 */
package net.rim.service;

/**
 * The place of a layer in the stack, from the lowest transport (LEVEL1, e.g. UDP) to the
 * application layers (LEVEL5, e.g. IPPP). A layer returns its value as its priority, and the
 * graph stops the layers from the highest level down.
 */
public enum ServiceLevel {
    LEVEL1(1),
    LEVEL2(2),
    LEVEL3(3),
    LEVEL4(4),
    LEVEL5(5);

    private final int value;

    private ServiceLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
