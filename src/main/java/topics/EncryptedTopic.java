/*
 * Immutable-reference value holding an encrypted topic, its encapsulated key and a key identifier.
 * Equality and hashing compare array contents rather than array identity, so two instances with
 * equal bytes match in hash-based collections.
 */
package topics;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Objects;

import kotlin.text.Charsets;


public final class EncryptedTopic {
    public final byte[] encapsulatedKey;
    public final byte[] encryptedTopic;
    public final String keyIdentifier;

    /**
     * The arrays are stored as passed, not copied, so later changes by the caller show through.
     */
    public EncryptedTopic(String keyIdentifier, byte[] encryptedTopic, byte[] encapsulatedKey) {
        this.encryptedTopic = encryptedTopic;
        this.keyIdentifier = keyIdentifier;
        this.encapsulatedKey = encapsulatedKey;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EncryptedTopic)) {
            return false;
        }
        EncryptedTopic encryptedTopic = (EncryptedTopic) obj;
        // keyIdentifier is dereferenced here, so equals requires it to be non-null.
        return Arrays.equals(this.encryptedTopic, encryptedTopic.encryptedTopic) && this.keyIdentifier.contentEquals(encryptedTopic.keyIdentifier) && Arrays.equals(this.encapsulatedKey, encryptedTopic.encapsulatedKey);
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode hashes by content, which keeps hashCode consistent with the
        // content-based equals.
        return Objects.hash(Arrays.hashCode(this.encryptedTopic), this.keyIdentifier, Arrays.hashCode(this.encapsulatedKey));
    }

    @Override
    public final String toString() {
        // Both byte arrays are decoded as UTF-8, so bytes that are not valid UTF-8 appear as
        // replacement characters.
        byte[] bArr = this.encryptedTopic;
        Charset charset = Charsets.UTF_8;
        return "EncryptedTopic { " + ("EncryptedTopic=" + new String(bArr, charset) + ", KeyIdentifier=" + this.keyIdentifier + ", EncapsulatedKey=" + new String(this.encapsulatedKey, charset) + " }");
    }
}
