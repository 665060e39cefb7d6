package implementation

/**
 * A version-specific implementation handed out by a provider.
 */
interface Implementation
