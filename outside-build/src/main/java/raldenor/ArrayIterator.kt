/*
 * Iterates one of several array kinds, chosen by a type code that each public constructor fixes.
 * Signed byte, int, long and short arrays yield their unsigned counterparts, and object arrays
 * yield their elements. index is the only cursor: hasNext compares it against the array's bound,
 * and next reads at it and moves it.
 */
package raldenor

import kotlin.collections.f_2

import serialinternal.PluginDescriptor

class ArrayIterator private constructor(private val type:Int, private val array:Any, private var index : Int):Iterator<Any?>{


    /**
     * The descriptor case starts index at elementsCount and counts down, which is why its hasNext
     * tests index > 0.
     */
    constructor(
        array:PluginDescriptor
    ):this(0, array, array.elementsCount)

    constructor(array: ByteArray):this(1, array, 0)

    constructor(array: IntArray):this(2, array, 0)

    constructor(array: LongArray):this(3, array, 0)

    constructor(array: ShortArray):this(4, array, 0)

    constructor(array: f_2):this(5, array, 0)

    constructor(array: Array<*>):this(6, array, 0)

    override fun hasNext(): Boolean {
        return when(type){
            0 -> index > 0
            1 -> index < (array as ByteArray).size
            2 -> index < (array as IntArray).size
            3 -> index < (array as LongArray).size
            4 -> index < (array as ShortArray).size
            5 -> index < (array as f_2).a()
            else -> index < (array as Array<Any?>).size
        }
    }

    override fun next(): Any? {
        when(type){
            0 -> {
                array as PluginDescriptor
                // Maps the falling index to ascending positions: with elementsCount 3, index goes
                // 3, 2, 1 and reads elements[0], elements[1], elements[2].
                return array.elements[array.elementsCount - index--]
            }
            1 -> {
                // The bounds check runs before the read, so an exhausted array throws
                // NoSuchElementException carrying the index. Each byte becomes a UByte, so -1
                // comes out as 255.
                if (index >= (array as ByteArray).size)
                    throw NoSuchElementException(index.toString())
                return array[index++].toUByte()
            }
            2 -> {
                // The Int, Long and Short cases follow the same pattern; for example, -1 becomes
                // 4294967295 as a UInt.
                if (index >= (array as IntArray).size)
                    throw NoSuchElementException(index.toString())
                return array[index++].toUInt()
            }
            3 -> {
                if (index >= (array as LongArray).size)
                    throw NoSuchElementException(index.toString())
                return array[index++].toULong()
            }
            4 -> {
                if (index >= (array as ShortArray).size)
                    throw NoSuchElementException(index.toString())
                return array[index++].toUShort()
            }
            5 -> {
                if (!hasNext())
                    throw NoSuchElementException()
                return (array as f_2).get(index++)
            }
            else -> {
                // The object case reads first and relies on ArrayIndexOutOfBoundsException. index
                // is stepped back so that a failed call leaves the cursor at the size, and the
                // error is rethrown as NoSuchElementException.
                try {
                    return (array as Array<Any?>)[index++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    index--
                    throw NoSuchElementException(e.message)
                }
            }
        }
    }

}
