package rn

/**
 * Marks a class that holds a fixed feature flag.
 */
interface FlagHolder
