/*
 * Declares one size() query for implementers that report an element count.
 */
package app.util4

interface CountProvider
{
    fun size(): Int
}
