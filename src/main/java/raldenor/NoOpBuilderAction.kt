/*
 * A builder action that leaves the given SerialDescriptorBuilder unchanged.
 */
package raldenor

object NoOpBuilderAction : Function1<SerialDescriptorBuilder, Unit> {
    override fun invoke(builder: SerialDescriptorBuilder) = Unit
}
