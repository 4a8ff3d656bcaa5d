/*
 * Chooses an iterator for factory by type: 0 walks a PluginDescriptor through ArrayIterator, 1
 * iterates an array directly, 2 wraps the array captured by a CapturingFunction, and any other
 * value takes the last branch.
 */
package raldenor

import functions.CapturingFunction

import kotlin.collections.E_2

import serialinternal.PluginDescriptor

class ArrayIterable(
    val factory: Any,
    val type: Int
):Iterable<Any?>{

    constructor(iteratorFactory: CapturingFunction) : this(
        iteratorFactory,
        2
    )

    override fun iterator(): Iterator<Any?> {
        return when(type){
            0 -> ArrayIterator(factory as PluginDescriptor)
            1 -> (factory as Array<*>).iterator()
            2 -> E_2(((factory as CapturingFunction).captured as Array<*>).iterator())
            else -> kotlin.text.b_2(factory as kotlin.text.c_2)
        }
    }
}
