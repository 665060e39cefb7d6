package api34

import implementation.Implementation

/**
 * The implementation for API level 34 (Android 14) and later.
 */
class Api34Implementation : Implementation
