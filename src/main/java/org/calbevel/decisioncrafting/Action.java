package org.calbevel.decisioncrafting;

/**
 * Ordinals follow declaration order, so reordering constants changes ordinal().
 */
public enum Action {
    DELETE,
    RESET_RATINGS,
    DUPLICATE
}
