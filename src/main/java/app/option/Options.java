/*
 * Stores chosen values for Option settings and exposes them both as lookups and as input to a
 * cache-key digest. getValue answers from the map or falls back to the option's own default, while
 * updateDiskCacheKey walks every stored entry and passes each option with its value to that
 * option's updater. Equality and hashing come entirely from the stored map.
 */
package app.option;

import app.cache.HashCachingMap;

import java.security.MessageDigest;

public final class Options implements CacheKeySource {
   /**
    * Keyed by Option, so entries collapse on equal keys; equals, hashCode and toString all
    * delegate here.
    */
   public final HashCachingMap values;

   public Options() {
      this.values = new HashCachingMap(0);
   }

   /**
    * The key is encoded with CacheKeySource.CHARSET only the first time and stored on the Option,
    * so later digests reuse the same bytes before the updater writes key and value.
    */
   private static void updateDiskCacheKey(Option option, Object value, MessageDigest digest) {
      ElteRenHost updater = option.updater;
      if (option.keyBytes == null) {
         option.keyBytes = option.key.getBytes(CacheKeySource.CHARSET);
      }
      updater.update(option.keyBytes, value, digest);
   }

   /**
    * The default is used only when the map reports no entry for this option.
    */
   public Object getValue(Option option) {
      return this.values.containsKey(option) ? this.values.get(option) : option.defaultValue;
   }

   public boolean equals(Object other) {
      boolean result;
      if (other instanceof Options) {
         result = this.values.equals(((Options)other).values);
      } else {
         result = false;
      }

      return result;
   }

   public int hashCode() {
      return this.values.hashCode();
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Options{values=");
      builder.append(this.values);
      builder.append('}');
      return builder.toString();
   }

   /**
    * Walks the stored entries by index from 0 and hands each option and its value to the helper
    * above.
    */
   public void updateDiskCacheKey(MessageDigest digest) {
      for(int i = 0; i < this.values.c; ++i) {
         updateDiskCacheKey((Option)this.values.g(i), this.values.k(i), digest);
      }

   }
}
