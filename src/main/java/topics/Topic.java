/*
 * Value type for a topic, identified by its taxonomy version, model version and topic code.
 * equals, hashCode and toString all use these three fields.
 */
package topics;


public final class Topic {
    public final long modelVersion;
    public final long taxonomyVersion;
    public final int topicCode;

    public Topic(long taxonomyVersion, long modelVersion, int topicCode) {
        this.taxonomyVersion = taxonomyVersion;
        this.modelVersion = modelVersion;
        this.topicCode = topicCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Topic)) {
            return false;
        }
        Topic topic = (Topic) obj;
        return this.taxonomyVersion == topic.taxonomyVersion && this.modelVersion == topic.modelVersion && this.topicCode == topic.topicCode;
    }

    @Override
    public final int hashCode() {
        long j = this.taxonomyVersion;
        long j2 = this.modelVersion;
        // Each long is folded to an int by XOR-ing its high and low halves, then combined with
        // multiplier 31. For versions 1 and 2 and code 3: (1*31 + 2)*31 + 3 = 1026.
        return (((((int) (j ^ (j >>> 32))) * 31) + ((int) (j2 ^ (j2 >>> 32)))) * 31) + this.topicCode;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("TaxonomyVersion=");
        sb.append(this.taxonomyVersion);
        sb.append(", ModelVersion=");
        sb.append(this.modelVersion);
        sb.append(", TopicCode=");
        // For versions 1 and 2 and code 3, the result is "Topic { TaxonomyVersion=1,
        // ModelVersion=2, TopicCode=3 }".
        return "Topic { " + sb.append(this.topicCode).append(" }").toString();
    }
}
