/*
 * Wraps a single boolean value in a FlagHolder implementation.
 */
package flags

import rn.FlagHolder

class BooleanFlag(private val enabled: Boolean) : FlagHolder
