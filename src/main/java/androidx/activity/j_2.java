/*
 * Consumer that ignores its value and calls c() on the held dispatcher only when
 * SdkVersion.isSupported() returns true.
 */
package androidx.activity;

import functions.ValueConsumer;

import versions.SdkVersion;

public final class j_2 implements ValueConsumer {
   public final OnBackPressedDispatcher a;

   public j_2(OnBackPressedDispatcher a) {
      this.a = a;
   }

   @Override
   public final void accept(Object o) {
      if (SdkVersion.isSupported()) {
         this.a.c();
      }
   }
}
