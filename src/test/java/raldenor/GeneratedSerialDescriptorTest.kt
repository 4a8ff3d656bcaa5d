/*
 * Checks GeneratedSerialDescriptor's name and index lookups, its string form and its equality,
 * SerialDescriptorBuilder's duplicate check and ContextDescriptor's naming. Descriptors come from
 * point, which adds every given name with one element type under the serial name Point.
 */
package raldenor

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class GeneratedSerialDescriptorTest {

    private fun point(vararg names: String, type: SerialDescriptor = Int.serializer().descriptor): GeneratedSerialDescriptor {
        val builder = SerialDescriptorBuilder("Point")
        names.forEach { builder.addElement(it, type) }
        return GeneratedSerialDescriptor("Point", StructureKind.CLASS, names.size, emptyList(), builder)
    }

    @Test
    fun answersElementNamesAndIndices() {
        val descriptor = point("x", "y")
        assertEquals("y", descriptor.getElementName(1))
        assertEquals(0, descriptor.getElementIndex("x"))
        // A name that is not an element gives CompositeDecoder.UNKNOWN_NAME instead of throwing.
        assertEquals(CompositeDecoder.UNKNOWN_NAME, descriptor.getElementIndex("z"))
        assertEquals(setOf("x", "y"), descriptor.serialNames)
        assertEquals("Point(x: kotlin.Int, y: kotlin.Int)", descriptor.toString())
    }

    @Test
    fun builderRejectsADuplicateName() {
        val builder = SerialDescriptorBuilder("Point")
        builder.addElement("x", Int.serializer().descriptor)
        assertThrows(IllegalArgumentException::class.java) {
            builder.addElement("x", Int.serializer().descriptor)
        }
        // The rejected duplicate leaves the builder holding only the first x.
        assertEquals(1, builder.elementNames.size)
    }

    @Test
    fun equalityFollowsElementTypesNotNames() {
        // Same serial name and the same element types, Int and Int, compare equal and hash alike
        // even though the names differ; changing the type to String makes them differ.
        assertEquals(point("x", "y"), point("a", "b"))
        assertEquals(point("x", "y").hashCode(), point("a", "b").hashCode())
        assertNotEquals(point("x", "y"), point("x", "y", type = String.serializer().descriptor))
    }

    @Test
    fun contextDescriptorNamesItselfAfterTheClass() {
        class Bar
        val descriptor = ContextDescriptor(point("x"), Bar::class)
        // The serial name is the original's followed by the class's simple name in angle brackets.
        // The element count comes from the original, one here.
        assertEquals("Point<Bar>", descriptor.serialName)
        assertEquals(ContextDescriptor(point("a"), Bar::class), descriptor)
        assertNotEquals(ContextDescriptor(point("x"), String::class), descriptor)
        assertEquals(1, descriptor.elementsCount)
    }
}
