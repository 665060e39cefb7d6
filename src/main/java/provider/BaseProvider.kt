package provider

import implementation.Implementation

/**
 * Hands out the implementation for platforms without a more specific one; subclasses override
 * provide for newer platforms.
 */
open class BaseProvider {
    open fun provide(): Implementation = BASE

    private companion object {
        val BASE = object : Implementation {}
    }
}
