package raldenor

/**
 * Collects the elements of a serial descriptor.
 */
class SerialDescriptorBuilder(@PublishedApi internal val serialName: String) {
    /**
     * Annotations on the serializable type.
     */
    public var annotations: List<Annotation> = emptyList()

    /**
     * The element lists run in parallel: index i of each list describes the same element.
     */
    @PublishedApi
    internal val elementNames: MutableList<String> = ArrayList<String>()

    @PublishedApi
    internal val uniqueElementNames: HashSet<String> = HashSet<String>()

    @PublishedApi
    internal val elementDescriptors: MutableList<SerialDescriptor> =
        ArrayList<SerialDescriptor>()

    @PublishedApi
    internal val elementAnnotations: MutableList<List<Annotation>> =
        ArrayList<List<Annotation>>()

    @PublishedApi
    internal val elementOptional: MutableList<Boolean> = ArrayList<Boolean>()

    /**
     * Adds a non-optional element without annotations.
     * Throws if [elementName] is already registered.
     */
    fun addElement(elementName: String, descriptor: SerialDescriptor) {
        // The name is checked first, so a duplicate throws before any list changes and the lists
        // stay the same length.
        require(uniqueElementNames.add(elementName)) { "Element with name '$elementName' is already registered in $serialName" }
        elementNames.add(elementName)
        elementDescriptors.add(descriptor)
        elementAnnotations.add(emptyList())
        // Elements added here are never optional.
        elementOptional.add(false)
    }
}
