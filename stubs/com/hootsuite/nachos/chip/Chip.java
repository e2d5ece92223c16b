package com.hootsuite.nachos.chip;

/**
 * Small stand-in for com.hootsuite.nachos.chip.Chip (not served by any reachable registry),
 * with only the members this app calls.
 */
public interface Chip {

    /** The text shown by this chip. */
    CharSequence getText();
}
