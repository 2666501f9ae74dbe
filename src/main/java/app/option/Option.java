/*
 * Holds one named setting: its key, default value and the updater that feeds it into a cache-key
 * digest. Identity comes only from the key, so two Options with the same key count as one setting
 * in maps and sets, whatever their defaults or updaters. The key bytes are filled in lazily by
 * Options when a disk cache key is first built. The of factory pairs a default value with the
 * shared defaultUpdater.
 */
package app.option;

import android.text.TextUtils;

import app.callback.IndexedCallback;

public final class Option {
   /**
    * Shared updater given to every Option built through of().
    */
   public static final IndexedCallback defaultUpdater = new IndexedCallback(3);
   public final Object defaultValue;
   public final ElteRenHost updater;
   public final String key;
   // Lazily encoded form of the key, used when building cache keys
   public volatile byte[] keyBytes;

   /**
    * TextUtils.isEmpty is true for both null and "", so either key is rejected; a key is always
    * present because equals, hashCode and the digest all read it.
    */
   public Option(String key, Object defaultValue, ElteRenHost updater) {
      if (!TextUtils.isEmpty(key)) {
         this.key = key;
         this.defaultValue = defaultValue;
         this.updater = updater;
      } else {
         throw new IllegalArgumentException("Must not be null or empty");
      }
   }

   public static Option of(Object defaultValue, String key) {
      return new Option(key, defaultValue, defaultUpdater);
   }

   /**
    * Only the key is compared: Option("a", 1, u1) equals Option("a", 2, u2).
    */
   public boolean equals(Object other) {
      boolean result;
      if (other instanceof Option) {
         result = this.key.equals(((Option)other).key);
      } else {
         result = false;
      }

      return result;
   }

   public int hashCode() {
      return this.key.hashCode();
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Option{key='");
      builder.append(this.key);
      builder.append('\'');
      builder.append('}');
      return builder.toString();
   }
}
