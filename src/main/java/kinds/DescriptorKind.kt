package kinds

typealias DescriptorKind = kotlinx.serialization.descriptors.SerialKind
